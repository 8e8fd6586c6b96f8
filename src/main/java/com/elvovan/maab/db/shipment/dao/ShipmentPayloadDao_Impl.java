/*
 * Stores and reads shipment payload rows in a SQLite table through Room, for Kotlin suspend
 * callers. The constructor prepares one insert adapter and one shared DELETE statement, both tied
 * to the given database. The two write methods run their statement inside an explicit transaction.
 * Each read binds its argument, runs one query with a cancellation signal, and copies cursor
 * columns into ShipmentPayload objects field by field. Two reads select by alert_uuid, one counts
 * the rows for an event, and one returns the event of the row with the highest reported_on. Every
 * cursor and query object is closed or released in a finally block, so a failing mapping step does
 * not leave them open.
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

import com.elvovan.maab.model.shipment.ShipmentPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShipmentPayloadDao_Impl implements ShipmentPayloadDao {
  // The database that every statement and query in this class runs against; it also begins and
  // ends the transactions of the write methods.
  private final RoomDatabase __db;

  // Holds the INSERT text and binds a ShipmentPayload's eleven stored fields to its placeholders,
  // in the column order listed in that text.
  private final EntityInsertionAdapter<ShipmentPayload> __insertionAdapterOfShipmentPayload;

  // One DELETE statement shared by every call; acquire hands it out and release gives it back, so
  // each use must pair the two.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllShipmentPayloads;

  // Only wires the adapter and the shared statement to __db with their SQL text; nothing is read
  // or written here.
  public ShipmentPayloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShipmentPayload = new EntityInsertionAdapter<ShipmentPayload>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, ShipmentPayload value) {
        // shipmentData and driverData are not columns and are not stored.
        if (value.getShipmentUUID() == null) {
          // Placeholder 1 takes shipment_uuid; a null getter result is stored as SQL NULL through
          // bindNull instead of being passed to bindString, and every string field below follows
          // the same rule.
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getShipmentUUID());
        }
        if (value.getAlertUUID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlertUUID());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEvent());
        }
        if (value.getFacilityUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFacilityUUID());
        }
        // has_acknowledge comes from a primitive getter, so it is bound as a number with no null
        // check; an int such as 1 is widened to the long 1.
        stmt.bindLong(5, value.getHasAcknowledge());
        if (value.getLabel() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLabel());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPriority());
        }
        // reported_on is the value that getEvent sorts by, highest first, so it decides which row
        // counts as the newest.
        stmt.bindLong(8, value.getReportedOn());
        if (value.getText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getText());
        }
        if (value.getShipmentName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShipmentName());
        }
        if (value.getDriverName() == null) {
          stmt.bindNull(11);
        } else {
          // This is the last bind: the indices 1 to 11 must match the positions of the columns in
          // createQuery's column list, or values land in the wrong columns.
          stmt.bindString(11, value.getDriverName());
        }
      }

      @Override
      protected String createQuery() {
        // Plain @Insert: a repeated alert_uuid, or a repeated event (the event index is unique),
        // makes the insert throw.
        return "INSERT OR ABORT INTO `shipment_payload` (`shipment_uuid`,`alert_uuid`,`event`,`facility_uuid`,`has_acknowledge`,`label`,`priority`,`reported_on`,`text`,`shipment_name`,`driver_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Takes no arguments, so the same statement can be executed again on each call without any
    // binding.
    this.__preparedStmtOfDeleteAllShipmentPayloads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM shipment_payload";
        return _query;
      }
    };
  }

  // Hands a transaction-wrapped insert to CoroutinesRoom.execute with inTransaction set to true;
  // the Object returned is the form a suspend function's result takes when seen from Java.
  @Override
  public Object insertShipmentPayload(final ShipmentPayload shipmentPayload,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Begin, mark successful, end: if the insert throws, for instance on an aborted
        // constraint, setTransactionSuccessful is skipped and endTransaction rolls the insert back
        // before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfShipmentPayload.insert(shipmentPayload);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Empties the table with one statement; on an already empty table it changes nothing and raises
  // no error.
  @Override
  public Object deleteAllShipmentPayloads(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to the shared slot even when the delete or the commit fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllShipmentPayloads.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of removed rows that this call returns is discarded; callers only get
            // Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllShipmentPayloads.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getShipmentPayloads(final String uuid,
      Continuation<? super List<ShipmentPayload>> continuation) {
    // The table has no uuid column; the payload is identified by alert_uuid, its primary key.
    final String _sql = "SELECT * FROM shipment_payload WHERE alert_uuid = ?";
    // Takes a query object sized for one argument; it has to be released once the cursor is read,
    // which the finally block in call does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds NULL, and alert_uuid = NULL is never true in SQL, so the result is an
    // empty list rather than an error.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // Passed to execute so that cancelling the calling coroutine can also cancel the running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // inTransaction is false because this single SELECT needs no transaction of its own.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShipmentPayload>>() {
      @Override
      public List<ShipmentPayload> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the order in which
          // SELECT * returns the columns does not matter; a missing column throws here instead of
          // reading the wrong one.
          final int _cursorIndexOfShipmentUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_uuid");
          final int _cursorIndexOfAlertUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_uuid");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfFacilityUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "facility_uuid");
          final int _cursorIndexOfHasAcknowledge = CursorUtil.getColumnIndexOrThrow(_cursor, "has_acknowledge");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReportedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_on");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfShipmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_name");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
          // The list is presized to the cursor's row count; with no matching row the count is 0
          // and the caller gets an empty list, not null.
          final List<ShipmentPayload> _result = new ArrayList<ShipmentPayload>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShipmentPayload _item;
            // A new object is made for each row and filled through setters, so no two list entries
            // share an instance.
            _item = new ShipmentPayload();
            final String _tmpShipmentUUID;
            if (_cursor.isNull(_cursorIndexOfShipmentUUID)) {
              _tmpShipmentUUID = null;
            } else {
              _tmpShipmentUUID = _cursor.getString(_cursorIndexOfShipmentUUID);
            }
            _item.setShipmentUUID(_tmpShipmentUUID);
            final String _tmpAlertUUID;
            if (_cursor.isNull(_cursorIndexOfAlertUUID)) {
              _tmpAlertUUID = null;
            } else {
              _tmpAlertUUID = _cursor.getString(_cursorIndexOfAlertUUID);
            }
            _item.setAlertUUID(_tmpAlertUUID);
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            _item.setEvent(_tmpEvent);
            final String _tmpFacilityUUID;
            if (_cursor.isNull(_cursorIndexOfFacilityUUID)) {
              _tmpFacilityUUID = null;
            } else {
              _tmpFacilityUUID = _cursor.getString(_cursorIndexOfFacilityUUID);
            }
            _item.setFacilityUUID(_tmpFacilityUUID);
            final int _tmpHasAcknowledge;
            // has_acknowledge is read with getInt and no null check, matching the primitive setter
            // it feeds.
            _tmpHasAcknowledge = _cursor.getInt(_cursorIndexOfHasAcknowledge);
            _item.setHasAcknowledge(_tmpHasAcknowledge);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            _item.setLabel(_tmpLabel);
            final String _tmpPriority;
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            }
            _item.setPriority(_tmpPriority);
            final long _tmpReportedOn;
            // reported_on is read as a long, the same width the insert adapter bound it with.
            _tmpReportedOn = _cursor.getLong(_cursorIndexOfReportedOn);
            _item.setReportedOn(_tmpReportedOn);
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            _item.setText(_tmpText);
            final String _tmpShipmentName;
            if (_cursor.isNull(_cursorIndexOfShipmentName)) {
              _tmpShipmentName = null;
            } else {
              _tmpShipmentName = _cursor.getString(_cursorIndexOfShipmentName);
            }
            _item.setShipmentName(_tmpShipmentName);
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _item.setDriverName(_tmpDriverName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and then the query object released, whether the mapping finished
          // or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Runs the same SELECT as getShipmentPayloads but keeps only the first row, so the caller gets
  // one object or null instead of a list.
  @Override
  public Object getShipmentPayloadByUuid(final String uuid,
      Continuation<? super ShipmentPayload> continuation) {
    final String _sql = "SELECT * FROM shipment_payload WHERE alert_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ShipmentPayload>() {
      @Override
      public ShipmentPayload call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfShipmentUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_uuid");
          final int _cursorIndexOfAlertUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_uuid");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final int _cursorIndexOfFacilityUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "facility_uuid");
          final int _cursorIndexOfHasAcknowledge = CursorUtil.getColumnIndexOrThrow(_cursor, "has_acknowledge");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfReportedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_on");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfShipmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_name");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
          final ShipmentPayload _result;
          // moveToFirst returns false when no row matches; a null uuid always ends here, since a
          // comparison with NULL never matches.
          if(_cursor.moveToFirst()) {
            _result = new ShipmentPayload();
            final String _tmpShipmentUUID;
            if (_cursor.isNull(_cursorIndexOfShipmentUUID)) {
              _tmpShipmentUUID = null;
            } else {
              _tmpShipmentUUID = _cursor.getString(_cursorIndexOfShipmentUUID);
            }
            _result.setShipmentUUID(_tmpShipmentUUID);
            final String _tmpAlertUUID;
            if (_cursor.isNull(_cursorIndexOfAlertUUID)) {
              _tmpAlertUUID = null;
            } else {
              _tmpAlertUUID = _cursor.getString(_cursorIndexOfAlertUUID);
            }
            _result.setAlertUUID(_tmpAlertUUID);
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            _result.setEvent(_tmpEvent);
            final String _tmpFacilityUUID;
            if (_cursor.isNull(_cursorIndexOfFacilityUUID)) {
              _tmpFacilityUUID = null;
            } else {
              _tmpFacilityUUID = _cursor.getString(_cursorIndexOfFacilityUUID);
            }
            _result.setFacilityUUID(_tmpFacilityUUID);
            final int _tmpHasAcknowledge;
            _tmpHasAcknowledge = _cursor.getInt(_cursorIndexOfHasAcknowledge);
            _result.setHasAcknowledge(_tmpHasAcknowledge);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            _result.setLabel(_tmpLabel);
            final String _tmpPriority;
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            }
            _result.setPriority(_tmpPriority);
            final long _tmpReportedOn;
            _tmpReportedOn = _cursor.getLong(_cursorIndexOfReportedOn);
            _result.setReportedOn(_tmpReportedOn);
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            _result.setText(_tmpText);
            final String _tmpShipmentName;
            if (_cursor.isNull(_cursorIndexOfShipmentName)) {
              _tmpShipmentName = null;
            } else {
              _tmpShipmentName = _cursor.getString(_cursorIndexOfShipmentName);
            }
            _result.setShipmentName(_tmpShipmentName);
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _result.setDriverName(_tmpDriverName);
          } else {
            // When no payload has this alert_uuid the caller receives null, not an exception.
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

  // Returns a row count, not a boolean: for example 0 when no row has this event and 2 when two
  // rows do.
  @Override
  public Object isShipmentActive(final String event, Continuation<? super Integer> continuation) {
    // COUNT(1) counts the matching rows; a null event binds NULL, which matches nothing, so the
    // count is 0.
    final String _sql = "SELECT COUNT(1) FROM shipment_payload WHERE event = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (event == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT always yields one row; the fallback 0 keeps the non-null Int contract anyway.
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

  // Reads only the event column of a single row; the other columns are never loaded.
  @Override
  public Object getEvent(Continuation<? super String> continuation) {
    // The newest payload by reported_on; rows with equal reported_on have no defined order.
    final String _sql = "SELECT event FROM shipment_payload ORDER BY reported_on DESC LIMIT 1";
    // Sized for zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // An empty table and a newest row whose event is NULL both give null, so the caller
          // cannot tell those two cases apart.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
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

  // Empty because every field is bound and read by hand as a string, int or long, so no converter
  // class is listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
