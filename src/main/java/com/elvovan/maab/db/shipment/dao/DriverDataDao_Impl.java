/*
 * Keeps the driver_data table, which pairs a driver name with a device name, and serves it to
 * Kotlin suspend functions. An insert replaces any row it clashes with on a key, the delete
 * empties the whole table, and the lookup returns the first row whose driver_name matches, or
 * null. All three methods pass their work and the Continuation to CoroutinesRoom.execute. The two
 * writes run in a transaction, and the insert adapter and delete statement are created once in the
 * constructor and reused by every call.
 */
package com.elvovan.maab.db.shipment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvovan.maab.model.shipment.DriverData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DriverDataDao_Impl implements DriverDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DriverData> __insertionAdapterOfDriverData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDriverData;

  public DriverDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameter order follows the column list in createQuery: 1 is driver_name and 2 is
    // device_name. A null value is bound as SQL NULL.
    this.__insertionAdapterOfDriverData = new EntityInsertionAdapter<DriverData>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DriverData value) {
        if (value.getDriverName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDriverName());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE: storing a driver whose key is already present deletes the old row first, so
        // a repeated insert does not fail on that key.
        return "INSERT OR REPLACE INTO `driver_data` (`driver_name`,`device_name`) VALUES (?,?)";
      }
    };
    this.__preparedStmtOfDeleteAllDriverData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM driver_data";
        return _query;
      }
    };
  }

  @Override
  public Object insertDriverData(final DriverData driverData,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
        // nothing is committed and the exception reaches the coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDriverData.insert(driverData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllDriverData(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired outside the transaction and released in the outer
        // finally, so it returns to the pool on both success and failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDriverData.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row; the returned row count is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllDriverData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDriverData(final String name, Continuation<? super DriverData> continuation) {
    final String _sql = "SELECT * FROM driver_data WHERE driver_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and driver_name = NULL matches no row in SQL, so the caller gets
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A read outside a transaction, which the cancellation signal can abort when the coroutine is
    // cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DriverData>() {
      @Override
      public DriverData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
          final DriverData _result;
          // Only the first matching row is mapped; any further rows with the same driver name are
          // ignored.
          if(_cursor.moveToFirst()) {
            _result = new DriverData();
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _result.setDriverName(_tmpDriverName);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _result.setDeviceName(_tmpDeviceName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled statement are released even if the mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Both columns are strings, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
