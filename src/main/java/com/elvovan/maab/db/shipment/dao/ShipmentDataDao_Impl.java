/*
 * Implements ShipmentDataDao with Room against the shipment_data table, running every operation as
 * a suspending call through CoroutinesRoom.execute on the RoomDatabase passed to the constructor.
 * Inserts and the three bulk statements run inside explicit database transactions, while the two
 * reads take only the first row and return null when the table is empty. The prepared statements
 * are built once in the constructor and shared by every call, so each write method acquires a
 * statement, binds it, runs it and releases it in a finally block. The updates carry no WHERE
 * clause, and the reads use LIMIT 1, so callers get consistent results only while the table holds
 * a single shipment row.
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

import com.elvovan.maab.model.shipment.ShipmentData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShipmentDataDao_Impl implements ShipmentDataDao {
  // Database that owns every statement below; each query and transaction in this class runs
  // against it.
  private final RoomDatabase __db;

  // Binds a ShipmentData into the eleven-column INSERT OR REPLACE, so inserting a row whose key
  // matches an existing one overwrites that row instead of failing.
  private final EntityInsertionAdapter<ShipmentData> __insertionAdapterOfShipmentData;

  // Shared compiled UPDATE statements and the DELETE statement; each is reused across calls and
  // must be released after use so the next caller can acquire it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWaypointName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAccessToken;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllShipmentData;

  public ShipmentDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind positions below must stay in the same order as the column list in createQuery;
    // swapping either side would store values in the wrong columns without any error.
    this.__insertionAdapterOfShipmentData = new EntityInsertionAdapter<ShipmentData>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, ShipmentData value) {
        // Each nullable string field binds SQL NULL explicitly, because bindString cannot take a
        // null value.
        if (value.getShipmentName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getShipmentName());
        }
        if (value.getDbKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDbKey());
        }
        if (value.getFacilityUUID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFacilityUUID());
        }
        if (value.getAccountUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountUUID());
        }
        if (value.getShipmentUUID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShipmentUUID());
        }
        if (value.getBeeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBeeName());
        }
        if (value.getDeviceImei() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceImei());
        }
        // The departure value is a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(8, value.getScheduledDepartureOrigin());
        if (value.getDriverName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDriverName());
        }
        if (value.getWaypointName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWaypointName());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAccessToken());
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique or primary key and inserts the new
        // one; this is how a repeated insert replaces the stored shipment.
        return "INSERT OR REPLACE INTO `shipment_data` (`shipment_name`,`db_key`,`facility_uuid`,`account_uuid`,`shipment_uuid`,`bee_name`,`device_imei`,`scheduled_departure_origin`,`driver_name`,`waypoint_name`,`access_token`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // The next three statements take at most one argument, bound by each caller before execution.
    this.__preparedStmtOfUpdateWaypointName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so the new waypoint name is written to every row; with a single stored
        // shipment this sets its current waypoint.
        final String _query = "UPDATE shipment_data SET waypoint_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAccessToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Like the waypoint update, this rewrites the token on every row in the table.
        final String _query = "UPDATE shipment_data SET access_token = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllShipmentData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the whole table; the two reads return null until a new insert follows.
        final String _query = "DELETE FROM shipment_data";
        return _query;
      }
    };
  }

  @Override
  public Object insertShipmentData(final ShipmentData shipmentData,
      Continuation<? super Unit> continuation) {
    // The true flag tells Room this callable is already transactional, so it is run on Room's
    // transaction dispatcher and suspends the caller until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction only commits when setTransactionSuccessful runs; if insert throws,
        // endTransaction rolls it back and the exception reaches the coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfShipmentData.insert(shipmentData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCurrentWaypoint(final String waypointName, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire before binding; the shared statement may be handed out again only after release
        // in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaypointName.acquire();
        // The query has a single placeholder, so index 1 is the only one bound.
        int _argIndex = 1;
        // A null name is stored as SQL NULL rather than rejected.
        if (waypointName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waypointName);
        }
        // The outer try makes sure the statement is released even when beginTransaction or the
        // update throws.
        try {
          __db.beginTransaction();
          try {
            // Returns the count of changed rows, which is ignored; updating an empty table still
            // completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateWaypointName.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateAccessToken(final String accessToken, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, bind, transact and release sequence as updateCurrentWaypoint, applied to
        // the access_token column.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAccessToken.acquire();
        int _argIndex = 1;
        if (accessToken == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, accessToken);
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
          __preparedStmtOfUpdateAccessToken.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllShipmentData(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No arguments to bind, so the statement goes straight into the transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllShipmentData.acquire();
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
          __preparedStmtOfDeleteAllShipmentData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAccessToken(Continuation<? super String> continuation) {
    // LIMIT 1 means only the first row is read; if several rows exist, which one is returned
    // depends on SQLite's scan order.
    final String _sql = "SELECT access_token FROM shipment_data LIMIT 1";
    // Zero bind arguments; the acquired query object is returned to Room's pool in the finally
    // block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a read that is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        // The false argument asks DBUtil not to copy the cursor into memory first, so the cursor
        // must be closed here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Two cases give null: no row at all, or a row whose access_token is NULL; callers
          // cannot tell them apart from the result.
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

  @Override
  public Object getShipmentData(Continuation<? super ShipmentData> continuation) {
    // Selects every column, so the code below finds each one by name rather than relying on column
    // order.
    final String _sql = "SELECT * FROM shipment_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ShipmentData>() {
      @Override
      public ShipmentData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails here, before any row is read, if the table schema lacks
          // one of the expected columns.
          final int _cursorIndexOfShipmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_name");
          final int _cursorIndexOfDbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "db_key");
          final int _cursorIndexOfFacilityUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "facility_uuid");
          final int _cursorIndexOfAccountUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "account_uuid");
          final int _cursorIndexOfShipmentUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "shipment_uuid");
          final int _cursorIndexOfBeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "bee_name");
          final int _cursorIndexOfDeviceImei = CursorUtil.getColumnIndexOrThrow(_cursor, "device_imei");
          final int _cursorIndexOfScheduledDepartureOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled_departure_origin");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_name");
          final int _cursorIndexOfWaypointName = CursorUtil.getColumnIndexOrThrow(_cursor, "waypoint_name");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final ShipmentData _result;
          // With an empty table the method returns null instead of a ShipmentData with default
          // fields.
          if(_cursor.moveToFirst()) {
            // Fields are filled through setters one column at a time, each nullable string copied
            // as null when the column is NULL.
            _result = new ShipmentData();
            final String _tmpShipmentName;
            if (_cursor.isNull(_cursorIndexOfShipmentName)) {
              _tmpShipmentName = null;
            } else {
              _tmpShipmentName = _cursor.getString(_cursorIndexOfShipmentName);
            }
            _result.setShipmentName(_tmpShipmentName);
            final String _tmpDbKey;
            if (_cursor.isNull(_cursorIndexOfDbKey)) {
              _tmpDbKey = null;
            } else {
              _tmpDbKey = _cursor.getString(_cursorIndexOfDbKey);
            }
            _result.setDbKey(_tmpDbKey);
            final String _tmpFacilityUUID;
            if (_cursor.isNull(_cursorIndexOfFacilityUUID)) {
              _tmpFacilityUUID = null;
            } else {
              _tmpFacilityUUID = _cursor.getString(_cursorIndexOfFacilityUUID);
            }
            _result.setFacilityUUID(_tmpFacilityUUID);
            final String _tmpAccountUUID;
            if (_cursor.isNull(_cursorIndexOfAccountUUID)) {
              _tmpAccountUUID = null;
            } else {
              _tmpAccountUUID = _cursor.getString(_cursorIndexOfAccountUUID);
            }
            _result.setAccountUUID(_tmpAccountUUID);
            final String _tmpShipmentUUID;
            if (_cursor.isNull(_cursorIndexOfShipmentUUID)) {
              _tmpShipmentUUID = null;
            } else {
              _tmpShipmentUUID = _cursor.getString(_cursorIndexOfShipmentUUID);
            }
            _result.setShipmentUUID(_tmpShipmentUUID);
            final String _tmpBeeName;
            if (_cursor.isNull(_cursorIndexOfBeeName)) {
              _tmpBeeName = null;
            } else {
              _tmpBeeName = _cursor.getString(_cursorIndexOfBeeName);
            }
            _result.setBeeName(_tmpBeeName);
            final String _tmpDeviceImei;
            if (_cursor.isNull(_cursorIndexOfDeviceImei)) {
              _tmpDeviceImei = null;
            } else {
              _tmpDeviceImei = _cursor.getString(_cursorIndexOfDeviceImei);
            }
            _result.setDeviceImei(_tmpDeviceImei);
            final int _tmpScheduledDepartureOrigin;
            // Read with getInt and no null check, so a NULL in this column comes back as 0.
            _tmpScheduledDepartureOrigin = _cursor.getInt(_cursorIndexOfScheduledDepartureOrigin);
            _result.setScheduledDepartureOrigin(_tmpScheduledDepartureOrigin);
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            _result.setDriverName(_tmpDriverName);
            final String _tmpWaypointName;
            if (_cursor.isNull(_cursorIndexOfWaypointName)) {
              _tmpWaypointName = null;
            } else {
              _tmpWaypointName = _cursor.getString(_cursorIndexOfWaypointName);
            }
            _result.setWaypointName(_tmpWaypointName);
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            _result.setAccessToken(_tmpAccessToken);
          } else {
            // Null here is the empty-table result that callers of getShipmentData need to handle.
            _result = null;
          }
          // The cursor and statement are released in finally whether mapping succeeded or threw.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list: no type converters are needed, since every column maps directly to a
  // string or a number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
