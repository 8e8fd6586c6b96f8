package com.elvovan.maab.util;

import android.content.Context;
import android.util.Log;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.shipment.ShipmentDBHelper;
import com.elvovan.maab.model.shipment.LogData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's persistent log: each line goes to the day's log file in the internal files folder
 * (shown and shared from Settings) and into the Room log table that LogUploadWorker uploads.
 */
public class Logger {

    private static final String TAG = "Logger";
    private static final String LOG_FOLDER = "MaaB";

    private static ShipmentDBHelper dbHelper;
    /**
     * Path of the file written last; the settings are updated only when it changes (a new day).
     */
    private static String currentFilePath;

    public static synchronized void log(String message) {
        Log.i(TAG, message);
        Context context = TheApplication.getContext();
        if (context == null) {
            // Before the application has started there is nowhere to write.
            return;
        }
        long now = System.currentTimeMillis();
        String line = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(new Date(now))
                + " : " + message;

        writeToFile(context, now, line);

        if (dbHelper == null) {
            dbHelper = new ShipmentDBHelper(context);
        }
        dbHelper.insertLogData(new LogData(UUID.randomUUID().toString(), line, now));
    }

    /**
     * One file per day, e.g. files/MaaB/MaaB_Log_18-12-2026.txt. Settings keep the name without
     * ".txt" (the screen appends it) and the full path.
     */
    private static void writeToFile(Context context, long now, String line) {
        String fileName = "MaaB_Log_" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(now));
        File folder = new File(context.getFilesDir(), LOG_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName + ".txt");

        if (!file.getAbsolutePath().equals(currentFilePath)) {
            MaabSettings settings = TheApplication.getSettings(context);
            settings.setFileName(fileName);
            settings.setFilePath(file.getAbsolutePath());
            currentFilePath = file.getAbsolutePath();
        }

        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(line).append('\n');
        } catch (IOException e) {
            Log.e(TAG, "Could not write the log file: " + e.getMessage());
        }
    }
}
