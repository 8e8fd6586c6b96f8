/*
 * Deletes records older than a configured age as a WorkManager job. startWorker reads the delete
 * type and age setting, turns the age text into days, and enqueues this worker under one unique
 * name: periodic when the day count is positive, and once otherwise. doWork reads those two inputs
 * back and computes a cutoff that many days before now. It then deletes records before that cutoff
 * from the BLE store, the MAAB store or both, and from BeeLocationPacketDB in every case.
 */
package com.elvovan.maab.service

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.elvovan.maab.TheApplication
import com.elvovan.maab.db.BeeLocationPacketDB
import com.elvovan.maab.db.BeeLogDB
import com.elvovan.maab.db.BleLogDB
import com.elvovan.maab.util.getToInt
import com.elvovan.maab.util.getToString

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class ClearLogWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // A missing or non-string type falls back to ALL; an unknown string matches no branch
        // below, so only location packets get deleted.
        val type: String =
                if (inputData.hasKeyWithValueOfType(ClearType.KEY, String::class.java)) inputData.getString(ClearType.KEY) ?: ClearType.ALL
                else ClearType.ALL
        // Data stores the count as a boxed Integer, so the check needs javaObjectType; the
        // primitive Int class would never match and the day count would read as 0.
        val time =
                if (inputData.hasKeyWithValueOfType(ClearTime.KEY, Int::class.javaObjectType)) inputData.getInt(ClearTime.KEY, 0) else 0

        try {
            val cal = Calendar.getInstance()
            // For example, time 15 moves the cutoff 15 days back; time 0 leaves it at the current
            // moment, so everything stored before now is deleted.
            if (time > 0) cal.add(Calendar.DAY_OF_YEAR, -time)
            val timeTo = cal.timeInMillis

            when (type) {
                ClearType.BLE -> BleLogDB.deleteOlderThan(timeTo)
                ClearType.MAAB -> BeeLogDB.deleteOlderThan(timeTo)
                ClearType.ALL -> {
                    BleLogDB.deleteOlderThan(timeTo)
                    BeeLogDB.deleteOlderThan(timeTo)
                }
            }
            // Runs whatever the type is, and only if the deletes above did not throw.
            BeeLocationPacketDB.deleteOlderThan(timeTo)
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage.getToString())
        }

        // Reports success even after an exception, so WorkManager does not retry a failed run.
        return Result.success()
    }

    object ClearType {
        const val KEY = "Type"
        const val ALL = "ALL"
        const val MAAB = "MAAB"
        const val BLE = "BLE"
    }

    /**
     * These texts are the setting values that getLogDays parses; the value under KEY is the
     * resulting day count as an int, not one of these strings.
     */
    object ClearTime {
        const val KEY = "Time"

        const val _15Days = "15 Days"
        const val _1Month = "1 Month"
        const val _3Month = "3 Month"
        const val _6Month = "6 Month"
        const val _1Year = "1 Year"
        const val _7Days = "7 Days"
    }

    companion object {
        const val TAG = "ClearLogWorker"

        // Converts a setting such as "15 Days" or "1 Year" into a number of days
        private fun getLogDays(str: String): Int {
            val year = Calendar.getInstance()[Calendar.YEAR]
            // The leap test uses the current calendar year, so "1 Year" is 366 days in a leap year
            // and 365 otherwise.
            val isLeap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0
            // For example, "3 Month" splits into "3" and "Month", and the month branch returns 3 *
            // 30 = 90.
            val strings = str.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strings.size == 2) {
                val day = strings[0]
                // Lowercasing and prefix matching let "Day", "Days" and "days" all take the same
                // branch.
                val unit = strings[1].lowercase(Locale.getDefault())
                when {
                    unit.startsWith("day") -> {
                        return day.getToInt()
                    }
                    unit.startsWith("month") -> {
                        return day.getToInt() * 30
                    }
                    unit.startsWith("year") -> {
                        return if (isLeap) day.getToInt() * 366 else day.getToInt() * 365
                    }
                }
            }
            // Any text that is not two words, or whose unit is not day, month or year, gives 0,
            // which leads to a one-time run with the cutoff at now.
            return 0
        }

        fun startWorker(context: Context) {
            val logDeleteType = TheApplication.getSettings().logDeleteType
            val logDeleteTime = TheApplication.getSettings().logDeleteTime
            var duration = getLogDays(logDeleteTime)

            val workManager = WorkManager.getInstance(context)

            workManager.cancelAllWorkByTag(TAG)

            val data = Data.Builder()
                    .putInt(ClearTime.KEY, duration)
                    .putString(ClearType.KEY, logDeleteType)
                    .build()

            // With a positive count, the period and the cutoff age are the same number. For
            // example, "15 Days" repeats every 15 days and deletes records older than 15 days.
            // CANCEL_AND_REENQUEUE swaps out any period scheduled earlier.
            if (duration > 0) {
                val workRequest = PeriodicWorkRequest.Builder(ClearLogWorker::class.java, duration.toLong(), TimeUnit.DAYS)
                        .setInputData(data)
                        .build()
                workManager.enqueueUniquePeriodicWork(
                        TAG,
                        ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                        workRequest
                )
            } else {
                val workRequest = OneTimeWorkRequest.Builder(ClearLogWorker::class.java)
                        .setInputData(data)
                        .build()
                // REPLACE cancels any pending run under the same unique name and queues this one.
                workManager.enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest)
            }
        }
    }
}
