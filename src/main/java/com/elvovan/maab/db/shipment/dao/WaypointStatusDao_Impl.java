/*
 * Keeps one status row per waypoint name in a SQLite table through Room, for Kotlin suspend
 * callers. A row is written whole through an insert-or-replace adapter. Afterwards, four shared
 * UPDATE statements keyed on waypoint_name each change one column, and a fifth shared statement
 * empties the table. Writes run inside explicit transactions, and reads run as single queries with
 * a cancellation signal. An update for a name with no row changes nothing, so a row must be
 * inserted before its scan count or times can be set; reads of a missing name return null or 0.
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

import com.elvovan.maab.model.shipment.WaypointStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WaypointStatusDao_Impl implements WaypointStatusDao {
  // The database that every statement runs on; it also begins and ends the transactions the write
  // methods open.
  private final RoomDatabase __db;

  // Binds the six WaypointStatus fields in the column order of its INSERT text, turning the
  // boolean has_reached into an integer.
  private final EntityInsertionAdapter<WaypointStatus> __insertionAdapterOfWaypointStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWaypointStatus;

  // Each of the four update statements binds the new value at placeholder 1 and the waypoint name
  // at placeholder 2, and is acquired and released around a single call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateScanCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEntryTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateExitTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReportedOn;

  // Only pairs each shared statement and the adapter with its SQL text; no statement runs while
  // the object is built.
  public WaypointStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaypointStatus = new EntityInsertionAdapter<WaypointStatus>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, WaypointStatus value) {
        if (value.getWaypointName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWaypointName());
        }
        // The three times and the scan count come from primitive getters and are bound as longs
        // with no null check; an int scan count such as 3 is widened to 3L.
        stmt.bindLong(2, value.getReportedOn());
        stmt.bindLong(3, value.getEntryTime());
        stmt.bindLong(4, value.getExitTime());
        stmt.bindLong(5, value.getScanCounts());
        // has_reached is an INTEGER column holding 1 for true and 0 for false.
        final int _tmp = value.getHasReached() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }

      @Override
      protected String createQuery() {
        // waypoint_name is the primary key, so a status stored again replaces the earlier row.
        return "INSERT OR REPLACE INTO `waypoint_status` (`waypoint_name`,`reported_on`,`entry_time`,`exit_time`,`scan_counts`,`has_reached`) VALUES (?,?,?,?,?,?)";
      }
    };
    // A DELETE with no WHERE and no arguments, reused unchanged on each call.
    this.__preparedStmtOfDeleteAllWaypointStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM waypoint_status";
        return _query;
      }
    };
    // The table keys rows by waypoint_name and stores the count in scan_counts; there are no
    // name or scan_count columns.
    this.__preparedStmtOfUpdateScanCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE waypoint_status SET scan_counts = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
    // Same shape as the scan count update, but it sets entry_time; the exit time and reported_on
    // statements below differ only in the column they set.
    this.__preparedStmtOfUpdateEntryTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE waypoint_status SET entry_time = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExitTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE waypoint_status SET exit_time = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportedOn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE waypoint_status SET reported_on = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
  }

  // Because of the REPLACE in the adapter's query, inserting a status for a name already stored
  // swaps the whole row, so every column, scan_counts and the times included, takes the new
  // object's values.
  @Override
  public Object insertWaypointStatus(final WaypointStatus waypointStatus,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // As in the other writes, endTransaction in the finally block rolls back unless
        // setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWaypointStatus.insert(waypointStatus);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the rows of every waypoint at once; afterwards getWaypointStatus returns null and
  // getScanCount returns 0 for any name.
  @Override
  public Object deleteAllWaypointStatus(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWaypointStatus.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllWaypointStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  // Overwrites scan_counts with scanCount instead of adding to it, so passing 4 stores 4 whatever
  // count was there before.
  @Override
  public Object updateScanCount(final int scanCount, final String waypointName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The arguments are bound after acquire on every call, so values from an earlier call
        // never carry over.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScanCount.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, scanCount);
        _argIndex = 2;
        // A null name binds NULL, which matches no row, so the update changes nothing and raises
        // no error.
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is not returned, so an update for a name without a row
            // goes unnoticed by the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateScanCount.release(_stmt);
        }
      }
    }, continuation);
  }

  // Follows the same acquire, bind, transaction and release steps as updateScanCount, writing
  // entryTime into entry_time for the named row.
  @Override
  public Object updateEntryTime(final long entryTime, final String waypointName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEntryTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, entryTime);
        _argIndex = 2;
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateEntryTime.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps again, writing exitTime into exit_time for the named row only.
  @Override
  public Object updateExitTime(final long exitTime, final String waypointName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExitTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, exitTime);
        _argIndex = 2;
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateExitTime.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps, writing reportedOn into reported_on; this column is stored per waypoint, apart
  // from any other table.
  @Override
  public Object updateReportedOn(final long reportedOn, final String waypointName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportedOn.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reportedOn);
        _argIndex = 2;
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateReportedOn.release(_stmt);
        }
      }
    }, continuation);
  }

  // Reads the whole row for a name and returns null when no row matches, which includes every call
  // with a null name.
  @Override
  public Object getWaypointStatus(final String name,
      Continuation<? super WaypointStatus> continuation) {
    final String _sql = "SELECT * FROM waypoint_status WHERE waypoint_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<WaypointStatus>() {
      @Override
      public WaypointStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are found by name before reading, so a missing column throws instead of
          // reading the wrong value.
          final int _cursorIndexOfWaypointName = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_name");
          final int _cursorIndexOfReportedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_on");
          final int _cursorIndexOfEntryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_time");
          final int _cursorIndexOfExitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exit_time");
          final int _cursorIndexOfScanCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_counts");
          final int _cursorIndexOfHasReached = CursorUtil.getColumnIndexOrThrow(_cursor, "has_reached");
          final WaypointStatus _result;
          if(_cursor.moveToFirst()) {
            _result = new WaypointStatus();
            final String _tmpWaypointName;
            if (_cursor.isNull(_cursorIndexOfWaypointName)) {
              _tmpWaypointName = null;
            } else {
              _tmpWaypointName = _cursor.getString(_cursorIndexOfWaypointName);
            }
            _result.setWaypointName(_tmpWaypointName);
            final long _tmpReportedOn;
            _tmpReportedOn = _cursor.getLong(_cursorIndexOfReportedOn);
            _result.setReportedOn(_tmpReportedOn);
            final long _tmpEntryTime;
            _tmpEntryTime = _cursor.getLong(_cursorIndexOfEntryTime);
            _result.setEntryTime(_tmpEntryTime);
            final long _tmpExitTime;
            _tmpExitTime = _cursor.getLong(_cursorIndexOfExitTime);
            _result.setExitTime(_tmpExitTime);
            final int _tmpScanCounts;
            _tmpScanCounts = _cursor.getInt(_cursorIndexOfScanCounts);
            _result.setScanCounts(_tmpScanCounts);
            final boolean _tmpHasReached;
            final int _tmp;
            // Any nonzero value reads as true: 1 or 2 both give true and 0 gives false, mirroring
            // the 1 or 0 that the adapter writes.
            _tmp = _cursor.getInt(_cursorIndexOfHasReached);
            _tmpHasReached = _tmp != 0;
            _result.setHasReached(_tmpHasReached);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Selects only scan_counts for the name; a missing row, a null name and a stored count of 0 all
  // give the same 0.
  @Override
  public Object getScanCount(final String name, Continuation<? super Integer> continuation) {
    final String _sql = "SELECT scan_counts FROM waypoint_status WHERE waypoint_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The Kotlin return type is a non-null Int, which the caller unboxes, so a missing row
          // gives 0 rather than null.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = 0;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because the one boolean is converted inline and the other fields are strings and
  // numbers, so no converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
