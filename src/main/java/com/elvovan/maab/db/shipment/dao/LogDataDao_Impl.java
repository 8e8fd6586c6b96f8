/*
 * Writes and reads the log table, whose entries each hold an id, their text and a created_at time,
 * for Kotlin coroutine callers. Insert and delete-all run in transactions. getLogData returns
 * every row in no stated order, while getLatestLogs returns the newest rows by created_at. Every
 * method defers to CoroutinesRoom.execute with the Continuation. The insert adapter and the delete
 * statement are built once in the constructor and shared by all calls, while each read acquires
 * its own query and releases it in a finally block.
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

import com.elvovan.maab.model.shipment.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDataDao_Impl implements LogDataDao {
  private final RoomDatabase __db;

  // Binds log_id, log_data and created_at into parameters 1 to 3 of the insert.
  private final EntityInsertionAdapter<LogData> __insertionAdapterOfLogData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLog;

  public LogDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogData = new EntityInsertionAdapter<LogData>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, LogData value) {
        if (value.getLogId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogId());
        }
        if (value.getLogData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLogData());
        }
        // created_at is a primitive long, so it is bound directly without a null check.
        stmt.bindLong(3, value.getCreatedAt());
      }

      @Override
      protected String createQuery() {
        // Plain @Insert: a log_id already stored makes the insert throw.
        return "INSERT OR ABORT INTO `log` (`log_id`,`log_data`,`created_at`) VALUES (?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteAllLog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log";
        return _query;
      }
    };
  }

  @Override
  public Object insertLogData(final LogData logData, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A duplicate log_id makes insert throw before setTransactionSuccessful. endTransaction
        // then rolls back, and the exception surfaces in the calling coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLogData.insert(logData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllLog(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before and released after the transaction, in the outer finally, so a failed
        // delete still returns the shared statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLog.acquire();
        try {
          __db.beginTransaction();
          try {
            // Clears the whole table; the count of deleted rows is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllLog.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLogData(Continuation<? super List<LogData>> continuation) {
    final String _sql = "SELECT * FROM log";
    // The query takes no arguments, so it is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LogData>>() {
      @Override
      public List<LogData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table gives an empty list, never null.
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          final int _cursorIndexOfLogData = CursorUtil.getColumnIndexOrThrow(_cursor, "log_data");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // Sized from the cursor's row count, so the list does not grow while filling.
          final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
          // moveToNext starts before the first row, so every row, including the first, is mapped
          // once.
          while(_cursor.moveToNext()) {
            final LogData _item;
            _item = new LogData();
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            _item.setLogId(_tmpLogId);
            final String _tmpLogData;
            if (_cursor.isNull(_cursorIndexOfLogData)) {
              _tmpLogData = null;
            } else {
              _tmpLogData = _cursor.getString(_cursorIndexOfLogData);
            }
            _item.setLogData(_tmpLogData);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getLatestLogs(final int limit, Continuation<? super List<LogData>> continuation) {
    // The table stores the time in created_at; there is no timestamp column.
    final String _sql = "SELECT * FROM log ORDER BY created_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound as a number. For example, 20 returns at most the 20 rows with the largest
    // created_at, newest first, and 0 returns an empty list. SQLite reads a negative LIMIT as no
    // limit, so -1 returns every row.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LogData>>() {
      @Override
      public List<LogData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
          final int _cursorIndexOfLogData = CursorUtil.getColumnIndexOrThrow(_cursor, "log_data");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // As in getLogData, an empty result is an empty list, not null.
          final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LogData _item;
            _item = new LogData();
            final String _tmpLogId;
            if (_cursor.isNull(_cursorIndexOfLogId)) {
              _tmpLogId = null;
            } else {
              _tmpLogId = _cursor.getString(_cursorIndexOfLogId);
            }
            _item.setLogId(_tmpLogId);
            final String _tmpLogData;
            if (_cursor.isNull(_cursorIndexOfLogData)) {
              _tmpLogData = null;
            } else {
              _tmpLogData = _cursor.getString(_cursorIndexOfLogData);
            }
            _item.setLogData(_tmpLogData);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the statement are freed whether or not mapping succeeds.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The three columns are strings and a long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
