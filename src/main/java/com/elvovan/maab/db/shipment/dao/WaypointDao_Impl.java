/*
 * Stores and reads Waypoint rows in one SQLite table, "waypoint", through Room, and exposes each
 * operation as a suspend-style method that takes a Continuation and hands its work to
 * CoroutinesRoom.execute. The writes are an insert-or-replace, two timestamp updates keyed by
 * waypoint name, and a delete of every row; each runs between beginTransaction and endTransaction
 * on the shared database. The update and delete statements are compiled once, kept in fields, and
 * acquired, bound, executed and released on each call. The reads bind a RoomSQLiteQuery, resolve
 * column indices by name, copy each column into a new Waypoint through its setters, and close the
 * cursor and release the query in a finally block.
 */
package com.elvovan.maab.db.shipment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvovan.maab.model.shipment.Waypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Builds the four reusable statements once, in the constructor, around a single database handle;
 * every public method below routes its work through that handle.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WaypointDao_Impl implements WaypointDao {
  // Serves as the target of every transaction and query here and as the owner of the insertion
  // adapter and the three shared statements.
  private final RoomDatabase __db;

  // Turns one Waypoint into the 13-placeholder insert. Its bind positions must follow the column
  // order written in createQuery, or values land in the wrong columns.
  private final EntityInsertionAdapter<Waypoint> __insertionAdapterOfWaypoint;

  // Holds one compiled UPDATE of actual_arrival, reused across calls through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWaypointArrival;

  // Does the same as the arrival statement, but writes actual_departure.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWaypointDept;

  // Wraps the unconditional DELETE, reused through acquire and release like the update statements.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWaypoints;

  // Only creates the adapter and statement wrappers; the SQL strings are read later, when a
  // statement is first needed.
  public WaypointDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaypoint = new EntityInsertionAdapter<Waypoint>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final Waypoint value) {
        // Each nullable String field is checked first because Android's bindString does not accept
        // null; a null field is stored as SQL NULL.
        if (value.getWaypointId() == null) {
          stmt.bindNull(1);
        } else {
          // Position 1 is waypoint_id, the first column named in the INSERT list. Positions 2 to
          // 13 continue in that same order.
          stmt.bindString(1, value.getWaypointId());
        }
        if (value.getWaypointName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWaypointName());
        }
        if (value.getBeaconName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBeaconName());
        }
        if (value.getBeaconImei() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBeaconImei());
        }
        if (value.getBeaconLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBeaconLocation());
        }
        if (value.getDeliveryInstruction() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeliveryInstruction());
        }
        // The two int values, service time and stop number, are bound with no null check, so these
        // columns always receive a number.
        stmt.bindLong(7, value.getServiceTimeMinutes());
        stmt.bindLong(8, value.getStopNo());
        if (value.getLat() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLat());
        }
        if (value.getLng() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLng());
        }
        // Position 11 is actual_arrival and position 12 is actual_departure, matching the
        // getArrival and getDept values. The field names differ from the column names, which
        // matters when renaming either.
        stmt.bindLong(11, value.getArrival());
        stmt.bindLong(12, value.getDept());
        // caseIds is written into the column named case_id, and getWaypoints and the single-row
        // reads read it back from that same name.
        if (value.getCaseIds() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCaseIds());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Uses OR REPLACE, so when a new row collides with an existing row on a uniqueness
        // constraint, SQLite removes the old row and inserts this one. All 13 columns, including
        // both timestamps, then come from the new object.
        return "INSERT OR REPLACE INTO `waypoint` (`waypoint_id`,`waypoint_name`,`beacon_name`,`beacon_imei`,`beacon_location`,`delivery_instruction`,`service_time_minutes`,`stop_no`,`lat`,`lng`,`actual_arrival`,`actual_departure`,`case_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfUpdateWaypointArrival = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new timestamp and the second is the name. Every row whose
        // waypoint_name equals the name is updated, whether that is zero, one or several rows.
        final String _query = "UPDATE waypoint SET actual_arrival = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWaypointDept = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Mirrors the arrival update but sets actual_departure; its bind order is also timestamp
        // first, name second.
        final String _query = "UPDATE waypoint SET actual_departure = ? WHERE waypoint_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllWaypoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole waypoint table.
        final String _query = "DELETE FROM waypoint";
        return _query;
      }
    };
  }

  // Passes true to CoroutinesRoom.execute to mark the block as a write transaction, and resumes
  // the continuation with Unit once the insert commits.
  @Override
  public Object insertWaypoint(final Waypoint waypoint,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only after the insert returns. If insert throws,
        // endTransaction in the finally block rolls the change back and the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWaypoint.insert(waypoint);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Sets actual_arrival on the rows matching waypointName. The statement is bound before the
  // transaction opens, and the number of changed rows is discarded.
  @Override
  public Object updateWaypointArrival(final String waypointName, final long arrival,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands back the shared compiled statement when it is free, or a new one while
        // another call holds it. The outer finally releases it even if binding or execution fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaypointArrival.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, arrival);
        _argIndex = 2;
        // A null name is bound as SQL NULL. Because "waypoint_name = NULL" is never true in SQL, a
        // null name updates no rows.
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the count of changed rows, but the count is ignored
            // here, so an unknown name finishes silently with no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateWaypointArrival.release(_stmt);
        }
      }
    }, continuation);
  }

  // Does the same as updateWaypointArrival, but writes the departure timestamp into
  // actual_departure.
  @Override
  public Object updateWaypointDept(final String waypointName, final long dept,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Uses the same acquire-then-release pattern as the arrival update; release happens after
        // endTransaction because of the nested finally blocks.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaypointDept.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dept);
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
          __preparedStmtOfUpdateWaypointDept.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes every waypoint row inside one transaction and resumes with Unit. Calling it on an
  // empty table succeeds and changes nothing.
  @Override
  public Object deleteAllWaypoints(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWaypoints.acquire();
        try {
          __db.beginTransaction();
          try {
            // Takes no arguments, so the shared statement is executed as it was acquired, with
            // nothing bound.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllWaypoints.release(_stmt);
        }
      }
    }, continuation);
  }

  // Passes false because this read is not a write transaction. The cancellation signal is handed
  // to CoroutinesRoom.execute so the coroutine's cancellation can reach the query work.
  @Override
  public Object getWaypoints(final Continuation<? super List<Waypoint>> continuation) {
    // Returns rows in ascending stop_no order. The SQL sets no order for rows that share a
    // stop_no.
    final String _sql = "SELECT * FROM waypoint ORDER BY stop_no";
    // Acquires a pooled query object with zero bind arguments; it goes back to the pool in the
    // finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Waypoint>>() {
      @Override
      public List<Waypoint> call() throws Exception {
        // Runs the query with false, so the cursor is not copied into memory, and passes null in
        // place of a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looks up each column index once, by name, before the loop. getColumnIndexOrThrow
          // throws if the table lacks a column, which stops the read instead of mapping wrong
          // data.
          final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_id");
          final int _cursorIndexOfWaypointName = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_name");
          final int _cursorIndexOfBeaconName = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_name");
          final int _cursorIndexOfBeaconImei = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_imei");
          final int _cursorIndexOfBeaconLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_location");
          final int _cursorIndexOfDeliveryInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_instruction");
          final int _cursorIndexOfServiceTimeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "service_time_minutes");
          final int _cursorIndexOfStopNo = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_no");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfArrival = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_arrival");
          final int _cursorIndexOfDept = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_departure");
          final int _cursorIndexOfCaseIds = CursorUtil.getColumnIndexOrThrow(_cursor, "case_id");
          // Presizes the list to the row count. An empty table yields an empty list, never null.
          final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Waypoint _item;
            _item = new Waypoint();
            final String _tmpWaypointId;
            if (_cursor.isNull(_cursorIndexOfWaypointId)) {
              _tmpWaypointId = null;
            } else {
              _tmpWaypointId = _cursor.getString(_cursorIndexOfWaypointId);
            }
            _item.setWaypointId(_tmpWaypointId);
            final String _tmpWaypointName;
            if (_cursor.isNull(_cursorIndexOfWaypointName)) {
              _tmpWaypointName = null;
            } else {
              _tmpWaypointName = _cursor.getString(_cursorIndexOfWaypointName);
            }
            _item.setWaypointName(_tmpWaypointName);
            final String _tmpBeaconName;
            if (_cursor.isNull(_cursorIndexOfBeaconName)) {
              _tmpBeaconName = null;
            } else {
              _tmpBeaconName = _cursor.getString(_cursorIndexOfBeaconName);
            }
            _item.setBeaconName(_tmpBeaconName);
            final String _tmpBeaconImei;
            if (_cursor.isNull(_cursorIndexOfBeaconImei)) {
              _tmpBeaconImei = null;
            } else {
              _tmpBeaconImei = _cursor.getString(_cursorIndexOfBeaconImei);
            }
            _item.setBeaconImei(_tmpBeaconImei);
            final String _tmpBeaconLocation;
            if (_cursor.isNull(_cursorIndexOfBeaconLocation)) {
              _tmpBeaconLocation = null;
            } else {
              _tmpBeaconLocation = _cursor.getString(_cursorIndexOfBeaconLocation);
            }
            _item.setBeaconLocation(_tmpBeaconLocation);
            final String _tmpDeliveryInstruction;
            if (_cursor.isNull(_cursorIndexOfDeliveryInstruction)) {
              _tmpDeliveryInstruction = null;
            } else {
              _tmpDeliveryInstruction = _cursor.getString(_cursorIndexOfDeliveryInstruction);
            }
            _item.setDeliveryInstruction(_tmpDeliveryInstruction);
            final int _tmpServiceTimeMinutes;
            // Reads service time and stop number with getInt and reads no null flag for them, so
            // each item always gets a number for these two fields.
            _tmpServiceTimeMinutes = _cursor.getInt(_cursorIndexOfServiceTimeMinutes);
            _item.setServiceTimeMinutes(_tmpServiceTimeMinutes);
            final int _tmpStopNo;
            _tmpStopNo = _cursor.getInt(_cursorIndexOfStopNo);
            _item.setStopNo(_tmpStopNo);
            final String _tmpLat;
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getString(_cursorIndexOfLat);
            }
            _item.setLat(_tmpLat);
            final String _tmpLng;
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getString(_cursorIndexOfLng);
            }
            _item.setLng(_tmpLng);
            final long _tmpArrival;
            // Reads the two timestamps from actual_arrival and actual_departure as longs, and
            // passes them to setArrival and setDept.
            _tmpArrival = _cursor.getLong(_cursorIndexOfArrival);
            _item.setArrival(_tmpArrival);
            final long _tmpDept;
            _tmpDept = _cursor.getLong(_cursorIndexOfDept);
            _item.setDept(_tmpDept);
            final String _tmpCaseIds;
            if (_cursor.isNull(_cursorIndexOfCaseIds)) {
              _tmpCaseIds = null;
            } else {
              _tmpCaseIds = _cursor.getString(_cursorIndexOfCaseIds);
            }
            _item.setCaseIds(_tmpCaseIds);
            // Adds items in cursor order, so the list keeps the stop_no ordering from the SQL.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor before releasing the query back to the pool; both steps run whether
          // mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Binds the name before CoroutinesRoom.execute starts, so the bound query is ready when the
  // callable runs. A null name binds NULL, matches nothing, and the result is null.
  @Override
  public Object getWaypoint(final String name, final Continuation<? super Waypoint> continuation) {
    // Uses exact equality on waypoint_name, so names that differ only in spacing or case do not
    // match unless the column's collation says otherwise.
    final String _sql = "SELECT * FROM waypoint WHERE waypoint_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Waypoint>() {
      @Override
      public Waypoint call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_id");
          final int _cursorIndexOfWaypointName = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_name");
          final int _cursorIndexOfBeaconName = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_name");
          final int _cursorIndexOfBeaconImei = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_imei");
          final int _cursorIndexOfBeaconLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_location");
          final int _cursorIndexOfDeliveryInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_instruction");
          final int _cursorIndexOfServiceTimeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "service_time_minutes");
          final int _cursorIndexOfStopNo = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_no");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfArrival = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_arrival");
          final int _cursorIndexOfDept = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_departure");
          final int _cursorIndexOfCaseIds = CursorUtil.getColumnIndexOrThrow(_cursor, "case_id");
          final Waypoint _result;
          // Only the first row is mapped. If several rows share the name, the rest are ignored,
          // and which row comes first is not fixed because the query has no ORDER BY.
          if(_cursor.moveToFirst()) {
            _result = new Waypoint();
            final String _tmpWaypointId;
            if (_cursor.isNull(_cursorIndexOfWaypointId)) {
              _tmpWaypointId = null;
            } else {
              _tmpWaypointId = _cursor.getString(_cursorIndexOfWaypointId);
            }
            _result.setWaypointId(_tmpWaypointId);
            final String _tmpWaypointName;
            if (_cursor.isNull(_cursorIndexOfWaypointName)) {
              _tmpWaypointName = null;
            } else {
              _tmpWaypointName = _cursor.getString(_cursorIndexOfWaypointName);
            }
            _result.setWaypointName(_tmpWaypointName);
            final String _tmpBeaconName;
            if (_cursor.isNull(_cursorIndexOfBeaconName)) {
              _tmpBeaconName = null;
            } else {
              _tmpBeaconName = _cursor.getString(_cursorIndexOfBeaconName);
            }
            _result.setBeaconName(_tmpBeaconName);
            final String _tmpBeaconImei;
            if (_cursor.isNull(_cursorIndexOfBeaconImei)) {
              _tmpBeaconImei = null;
            } else {
              _tmpBeaconImei = _cursor.getString(_cursorIndexOfBeaconImei);
            }
            _result.setBeaconImei(_tmpBeaconImei);
            final String _tmpBeaconLocation;
            if (_cursor.isNull(_cursorIndexOfBeaconLocation)) {
              _tmpBeaconLocation = null;
            } else {
              _tmpBeaconLocation = _cursor.getString(_cursorIndexOfBeaconLocation);
            }
            _result.setBeaconLocation(_tmpBeaconLocation);
            final String _tmpDeliveryInstruction;
            if (_cursor.isNull(_cursorIndexOfDeliveryInstruction)) {
              _tmpDeliveryInstruction = null;
            } else {
              _tmpDeliveryInstruction = _cursor.getString(_cursorIndexOfDeliveryInstruction);
            }
            _result.setDeliveryInstruction(_tmpDeliveryInstruction);
            final int _tmpServiceTimeMinutes;
            _tmpServiceTimeMinutes = _cursor.getInt(_cursorIndexOfServiceTimeMinutes);
            _result.setServiceTimeMinutes(_tmpServiceTimeMinutes);
            final int _tmpStopNo;
            _tmpStopNo = _cursor.getInt(_cursorIndexOfStopNo);
            _result.setStopNo(_tmpStopNo);
            final String _tmpLat;
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getString(_cursorIndexOfLat);
            }
            _result.setLat(_tmpLat);
            final String _tmpLng;
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getString(_cursorIndexOfLng);
            }
            _result.setLng(_tmpLng);
            final long _tmpArrival;
            _tmpArrival = _cursor.getLong(_cursorIndexOfArrival);
            _result.setArrival(_tmpArrival);
            final long _tmpDept;
            _tmpDept = _cursor.getLong(_cursorIndexOfDept);
            _result.setDept(_tmpDept);
            final String _tmpCaseIds;
            if (_cursor.isNull(_cursorIndexOfCaseIds)) {
              _tmpCaseIds = null;
            } else {
              _tmpCaseIds = _cursor.getString(_cursorIndexOfCaseIds);
            }
            _result.setCaseIds(_tmpCaseIds);
          } else {
            // No matching row resumes the continuation with null instead of throwing.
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

  // Finds a waypoint whose beacon_imei holds the given value as one entry of a comma-separated
  // list. A null imei makes the pattern NULL, so it matches nothing and the result is null.
  @Override
  public Object getWaypointByIMEI(final String imei, final Continuation<? super Waypoint> continuation) {
    // Wraps both the stored list and the argument in commas so that only whole entries match. For
    // example, stored "111,222,333" becomes ",111,222,333," and argument "222" becomes the pattern
    // "%,222,%", which matches, while "22" becomes "%,22,%", which does not. A stored list with
    // spaces, such as "111, 222", does not match "222". Letters compare without case.
    final String _sql = "\n        SELECT * FROM waypoint \n        WHERE (',' || beacon_imei || ',') LIKE '%' || "
        + "',' || ? || ',' || '%' \n        COLLATE NOCASE\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imei == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imei);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Waypoint>() {
      @Override
      public Waypoint call() throws Exception {
        // Maps the row in the same way as getWaypoint. Only the WHERE clause and its bound
        // argument differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_id");
          final int _cursorIndexOfWaypointName = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_name");
          final int _cursorIndexOfBeaconName = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_name");
          final int _cursorIndexOfBeaconImei = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_imei");
          final int _cursorIndexOfBeaconLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "beacon_location");
          final int _cursorIndexOfDeliveryInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_instruction");
          final int _cursorIndexOfServiceTimeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "service_time_minutes");
          final int _cursorIndexOfStopNo = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_no");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfArrival = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_arrival");
          final int _cursorIndexOfDept = CursorUtil.getColumnIndexOrThrow(_cursor, "actual_departure");
          final int _cursorIndexOfCaseIds = CursorUtil.getColumnIndexOrThrow(_cursor, "case_id");
          final Waypoint _result;
          // Several rows can hold the same IMEI in their lists. Only the first row the cursor
          // returns is used, and with no ORDER BY that row is not fixed.
          if(_cursor.moveToFirst()) {
            _result = new Waypoint();
            final String _tmpWaypointId;
            if (_cursor.isNull(_cursorIndexOfWaypointId)) {
              _tmpWaypointId = null;
            } else {
              _tmpWaypointId = _cursor.getString(_cursorIndexOfWaypointId);
            }
            _result.setWaypointId(_tmpWaypointId);
            final String _tmpWaypointName;
            if (_cursor.isNull(_cursorIndexOfWaypointName)) {
              _tmpWaypointName = null;
            } else {
              _tmpWaypointName = _cursor.getString(_cursorIndexOfWaypointName);
            }
            _result.setWaypointName(_tmpWaypointName);
            final String _tmpBeaconName;
            if (_cursor.isNull(_cursorIndexOfBeaconName)) {
              _tmpBeaconName = null;
            } else {
              _tmpBeaconName = _cursor.getString(_cursorIndexOfBeaconName);
            }
            _result.setBeaconName(_tmpBeaconName);
            final String _tmpBeaconImei;
            if (_cursor.isNull(_cursorIndexOfBeaconImei)) {
              _tmpBeaconImei = null;
            } else {
              _tmpBeaconImei = _cursor.getString(_cursorIndexOfBeaconImei);
            }
            _result.setBeaconImei(_tmpBeaconImei);
            final String _tmpBeaconLocation;
            if (_cursor.isNull(_cursorIndexOfBeaconLocation)) {
              _tmpBeaconLocation = null;
            } else {
              _tmpBeaconLocation = _cursor.getString(_cursorIndexOfBeaconLocation);
            }
            _result.setBeaconLocation(_tmpBeaconLocation);
            final String _tmpDeliveryInstruction;
            if (_cursor.isNull(_cursorIndexOfDeliveryInstruction)) {
              _tmpDeliveryInstruction = null;
            } else {
              _tmpDeliveryInstruction = _cursor.getString(_cursorIndexOfDeliveryInstruction);
            }
            _result.setDeliveryInstruction(_tmpDeliveryInstruction);
            final int _tmpServiceTimeMinutes;
            _tmpServiceTimeMinutes = _cursor.getInt(_cursorIndexOfServiceTimeMinutes);
            _result.setServiceTimeMinutes(_tmpServiceTimeMinutes);
            final int _tmpStopNo;
            _tmpStopNo = _cursor.getInt(_cursorIndexOfStopNo);
            _result.setStopNo(_tmpStopNo);
            final String _tmpLat;
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getString(_cursorIndexOfLat);
            }
            _result.setLat(_tmpLat);
            final String _tmpLng;
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getString(_cursorIndexOfLng);
            }
            _result.setLng(_tmpLng);
            final long _tmpArrival;
            _tmpArrival = _cursor.getLong(_cursorIndexOfArrival);
            _result.setArrival(_tmpArrival);
            final long _tmpDept;
            _tmpDept = _cursor.getLong(_cursorIndexOfDept);
            _result.setDept(_tmpDept);
            final String _tmpCaseIds;
            if (_cursor.isNull(_cursorIndexOfCaseIds)) {
              _tmpCaseIds = null;
            } else {
              _tmpCaseIds = _cursor.getString(_cursorIndexOfCaseIds);
            }
            _result.setCaseIds(_tmpCaseIds);
          } else {
            // No row containing the IMEI resumes the continuation with null.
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

  // Returns an empty list because every column here is read and written as a plain String, int or
  // long, with no type converter involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
