/*
 * Provides the concrete Room database behind seven SQLite tables: shipment_payload, shipment_data,
 * cases, waypoint, waypoint_status, driver_data and log. Room calls createOpenHelper, whose
 * RoomOpenHelper delegate creates the tables on first open, drops them on destructive migration,
 * notifies registered callbacks and checks the live schema against the expected one.
 * createInvalidationTracker lists the same tables so observers hear about writes, and
 * clearAllTables empties them in one transaction. Each DAO getter lazily builds one implementation
 * bound to this database and shares it with every caller. The table names recur in the create,
 * drop, validate, tracker and clear code, and all five places must stay in step.
 */
package com.elvovan.maab.db.shipment;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.elvovan.maab.db.shipment.dao.CasesDao;
import com.elvovan.maab.db.shipment.dao.CasesDao_Impl;
import com.elvovan.maab.db.shipment.dao.DriverDataDao;
import com.elvovan.maab.db.shipment.dao.DriverDataDao_Impl;
import com.elvovan.maab.db.shipment.dao.LogDataDao;
import com.elvovan.maab.db.shipment.dao.LogDataDao_Impl;
import com.elvovan.maab.db.shipment.dao.ShipmentDataDao;
import com.elvovan.maab.db.shipment.dao.ShipmentDataDao_Impl;
import com.elvovan.maab.db.shipment.dao.ShipmentPayloadDao;
import com.elvovan.maab.db.shipment.dao.ShipmentPayloadDao_Impl;
import com.elvovan.maab.db.shipment.dao.WaypointDao;
import com.elvovan.maab.db.shipment.dao.WaypointDao_Impl;
import com.elvovan.maab.db.shipment.dao.WaypointStatusDao;
import com.elvovan.maab.db.shipment.dao.WaypointStatusDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deprecation warnings are suppressed for the whole class because several RoomDatabase members it
 * overrides or touches, such as mCallbacks and the open-helper API, are marked deprecated.
 */
@SuppressWarnings("deprecation")
public final class ShipmentDatabase_Impl extends ShipmentDatabase {
  /**
   * The seven DAO fields are volatile so the unlocked null check in each getter sees a fully built
   * instance published by another thread. Each field stays null until its getter first runs.
   */
  private volatile ShipmentPayloadDao _shipmentPayloadDao;

  private volatile ShipmentDataDao _shipmentDataDao;

  private volatile CasesDao _casesDao;

  private volatile WaypointDao _waypointDao;

  private volatile WaypointStatusDao _waypointStatusDao;

  private volatile DriverDataDao _driverDataDao;

  private volatile LogDataDao _logDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 8 given to the delegate is the schema version. Any change to a CREATE statement or to
    // the expected TableInfo below needs a new version, or existing installs will fail the schema
    // check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      // Runs once, when the database file has no tables yet. Every statement uses IF NOT EXISTS,
      // so a partly created file does not make it fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are keyed by alert_uuid, not by shipment_uuid, so one shipment can own many payload
        // rows. Every column is NOT NULL, so an insert with a null field fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shipment_payload` (`shipment_uuid` TEXT NOT NULL, `alert_uuid` TEXT NOT NULL, `event` TEXT NOT NULL, `facility_uuid` TEXT NOT NULL, `has_acknowledge` INTEGER NOT NULL, `label` TEXT NOT NULL, `priority` TEXT NOT NULL, `reported_on` INTEGER NOT NULL, `text` TEXT NOT NULL, `shipment_name` TEXT NOT NULL, `driver_name` TEXT NOT NULL, PRIMARY KEY(`alert_uuid`))");
        // The unique index makes event a second key. Inserting two payloads with the same event
        // text conflicts even when their alert_uuid values differ, and the DAO's conflict strategy
        // decides what happens next.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_shipment_payload_event` ON `shipment_payload` (`event`)");
        // One row per shipment_uuid. driver_name and waypoint_name are plain text, with no foreign
        // key to driver_data or waypoint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shipment_data` (`shipment_name` TEXT NOT NULL, `db_key` TEXT NOT NULL, `facility_uuid` TEXT NOT NULL, `account_uuid` TEXT NOT NULL, `shipment_uuid` TEXT NOT NULL, `bee_name` TEXT NOT NULL, `device_imei` TEXT NOT NULL, `scheduled_departure_origin` INTEGER NOT NULL, `driver_name` TEXT NOT NULL, `waypoint_name` TEXT NOT NULL, `access_token` TEXT NOT NULL, PRIMARY KEY(`shipment_uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cases` (`case_id` TEXT NOT NULL, `product_detail` TEXT NOT NULL, PRIMARY KEY(`case_id`))");
        // The key is waypoint_name, not waypoint_id, so two waypoints with the same name cannot
        // coexist. case_id is free text with no foreign key to cases.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint` (`waypoint_id` TEXT NOT NULL, `waypoint_name` TEXT NOT NULL, `beacon_name` TEXT NOT NULL, `beacon_imei` TEXT NOT NULL, `beacon_location` TEXT NOT NULL, `delivery_instruction` TEXT NOT NULL, `service_time_minutes` INTEGER NOT NULL, `stop_no` INTEGER NOT NULL, `lat` TEXT NOT NULL, `lng` TEXT NOT NULL, `actual_arrival` INTEGER NOT NULL, `actual_departure` INTEGER NOT NULL, `case_id` TEXT NOT NULL, PRIMARY KEY(`waypoint_name`))");
        // Keyed by waypoint_name, the same key as waypoint, so each waypoint has at most one
        // status row. has_reached is stored as INTEGER because SQLite has no boolean type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint_status` (`waypoint_name` TEXT NOT NULL, `reported_on` INTEGER NOT NULL, `entry_time` INTEGER NOT NULL, `exit_time` INTEGER NOT NULL, `scan_counts` INTEGER NOT NULL, `has_reached` INTEGER NOT NULL, PRIMARY KEY(`waypoint_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driver_data` (`driver_name` TEXT NOT NULL, `device_name` TEXT NOT NULL, PRIMARY KEY(`driver_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log` (`log_id` TEXT NOT NULL, `log_data` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`log_id`))");
        // Room keeps its bookkeeping row here. INSERT OR REPLACE on the fixed id 42 keeps exactly
        // one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string stored here is the same literal passed as the first hash argument to
        // RoomOpenHelper, and the two must stay identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b330e3359d7504ddcea2c3c42d38661')");
      }

      // Called when Room rebuilds the database instead of migrating it. The tables have no foreign
      // keys between them, so the drop order does not matter.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `shipment_payload`");
        _db.execSQL("DROP TABLE IF EXISTS `shipment_data`");
        _db.execSQL("DROP TABLE IF EXISTS `cases`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoint`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoint_status`");
        _db.execSQL("DROP TABLE IF EXISTS `driver_data`");
        _db.execSQL("DROP TABLE IF EXISTS `log`");
        // mCallbacks is null when no callbacks were registered on the builder. Each callback hears
        // about the destructive migration only after all seven tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // The tables already exist when this runs, so callbacks may seed data into them.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before the invalidation tracker starts, because the tracker runs its
      // own setup against this connection. The callbacks run last, so they see a fully working
      // database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes the full-text-search sync triggers before any migration runs, so migrations that
      // alter tables do not trip over them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No extra work is done once migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds the schema each table should have and compares it with what TableInfo.read finds
      // on disk. It stops at the first table that differs and returns a failure whose message
      // shows both sides. The tables are checked in the same order they are created.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized to the 11 columns below. In each Column, the fourth argument is the
        // column's position in the primary key: 1 for the single key column and 0 for the rest.
        // For example, alert_uuid is 1 here, which matches PRIMARY KEY(alert_uuid) in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsShipmentPayload = new HashMap<String, TableInfo.Column>(11);
        _columnsShipmentPayload.put("shipment_uuid", new TableInfo.Column("shipment_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("alert_uuid", new TableInfo.Column("alert_uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("facility_uuid", new TableInfo.Column("facility_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("has_acknowledge", new TableInfo.Column("has_acknowledge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("reported_on", new TableInfo.Column("reported_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("shipment_name", new TableInfo.Column("shipment_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentPayload.put("driver_name", new TableInfo.Column("driver_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShipmentPayload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShipmentPayload = new HashSet<TableInfo.Index>(1);
        // Must match the CREATE UNIQUE INDEX statement exactly: same name, unique, on event only,
        // ascending. Changing one side without the other makes validation fail.
        _indicesShipmentPayload.add(new TableInfo.Index("index_shipment_payload_event", true, Arrays.asList("event"), Arrays.asList("ASC")));
        final TableInfo _infoShipmentPayload = new TableInfo("shipment_payload", _columnsShipmentPayload, _foreignKeysShipmentPayload, _indicesShipmentPayload);
        final TableInfo _existingShipmentPayload = TableInfo.read(_db, "shipment_payload");
        if (! _infoShipmentPayload.equals(_existingShipmentPayload)) {
          return new RoomOpenHelper.ValidationResult(false, "shipment_payload(com.elvovan.maab.model.shipment.ShipmentPayload).\n"
                  + " Expected:\n" + _infoShipmentPayload + "\n"
                  + " Found:\n" + _existingShipmentPayload);
        }
        // shipment_uuid gets primary key position 1, and no indices are expected. An extra index
        // added by hand on disk would therefore fail this check.
        final HashMap<String, TableInfo.Column> _columnsShipmentData = new HashMap<String, TableInfo.Column>(11);
        _columnsShipmentData.put("shipment_name", new TableInfo.Column("shipment_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("db_key", new TableInfo.Column("db_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("facility_uuid", new TableInfo.Column("facility_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("account_uuid", new TableInfo.Column("account_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("shipment_uuid", new TableInfo.Column("shipment_uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("bee_name", new TableInfo.Column("bee_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("device_imei", new TableInfo.Column("device_imei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("scheduled_departure_origin", new TableInfo.Column("scheduled_departure_origin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("driver_name", new TableInfo.Column("driver_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("waypoint_name", new TableInfo.Column("waypoint_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentData.put("access_token", new TableInfo.Column("access_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShipmentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShipmentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShipmentData = new TableInfo("shipment_data", _columnsShipmentData, _foreignKeysShipmentData, _indicesShipmentData);
        final TableInfo _existingShipmentData = TableInfo.read(_db, "shipment_data");
        if (! _infoShipmentData.equals(_existingShipmentData)) {
          return new RoomOpenHelper.ValidationResult(false, "shipment_data(com.elvovan.maab.model.shipment.ShipmentData).\n"
                  + " Expected:\n" + _infoShipmentData + "\n"
                  + " Found:\n" + _existingShipmentData);
        }
        // Only case_id is a key column. Both columns are NOT NULL, so a null value in either one
        // stops validation from passing.
        final HashMap<String, TableInfo.Column> _columnsCases = new HashMap<String, TableInfo.Column>(2);
        _columnsCases.put("case_id", new TableInfo.Column("case_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCases.put("product_detail", new TableInfo.Column("product_detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCases = new TableInfo("cases", _columnsCases, _foreignKeysCases, _indicesCases);
        final TableInfo _existingCases = TableInfo.read(_db, "cases");
        if (! _infoCases.equals(_existingCases)) {
          return new RoomOpenHelper.ValidationResult(false, "cases(com.elvovan.maab.model.shipment.Cases).\n"
                  + " Expected:\n" + _infoCases + "\n"
                  + " Found:\n" + _existingCases);
        }
        // The key is waypoint_name (position 1), and waypoint_id is an ordinary column (position
        // 0), mirroring the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsWaypoint = new HashMap<String, TableInfo.Column>(13);
        _columnsWaypoint.put("waypoint_id", new TableInfo.Column("waypoint_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("waypoint_name", new TableInfo.Column("waypoint_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("beacon_name", new TableInfo.Column("beacon_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("beacon_imei", new TableInfo.Column("beacon_imei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("beacon_location", new TableInfo.Column("beacon_location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("delivery_instruction", new TableInfo.Column("delivery_instruction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("service_time_minutes", new TableInfo.Column("service_time_minutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("stop_no", new TableInfo.Column("stop_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("lat", new TableInfo.Column("lat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("lng", new TableInfo.Column("lng", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("actual_arrival", new TableInfo.Column("actual_arrival", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("actual_departure", new TableInfo.Column("actual_departure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoint.put("case_id", new TableInfo.Column("case_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypoint = new TableInfo("waypoint", _columnsWaypoint, _foreignKeysWaypoint, _indicesWaypoint);
        final TableInfo _existingWaypoint = TableInfo.read(_db, "waypoint");
        if (! _infoWaypoint.equals(_existingWaypoint)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint(com.elvovan.maab.model.shipment.Waypoint).\n"
                  + " Expected:\n" + _infoWaypoint + "\n"
                  + " Found:\n" + _existingWaypoint);
        }
        // Shares its key column name with waypoint. Both tables are checked on their own, with no
        // foreign key expected between them.
        final HashMap<String, TableInfo.Column> _columnsWaypointStatus = new HashMap<String, TableInfo.Column>(6);
        _columnsWaypointStatus.put("waypoint_name", new TableInfo.Column("waypoint_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointStatus.put("reported_on", new TableInfo.Column("reported_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointStatus.put("entry_time", new TableInfo.Column("entry_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointStatus.put("exit_time", new TableInfo.Column("exit_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointStatus.put("scan_counts", new TableInfo.Column("scan_counts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointStatus.put("has_reached", new TableInfo.Column("has_reached", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypointStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypointStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypointStatus = new TableInfo("waypoint_status", _columnsWaypointStatus, _foreignKeysWaypointStatus, _indicesWaypointStatus);
        final TableInfo _existingWaypointStatus = TableInfo.read(_db, "waypoint_status");
        if (! _infoWaypointStatus.equals(_existingWaypointStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint_status(com.elvovan.maab.model.shipment.WaypointStatus).\n"
                  + " Expected:\n" + _infoWaypointStatus + "\n"
                  + " Found:\n" + _existingWaypointStatus);
        }
        // The two-column table keys on driver_name alone.
        final HashMap<String, TableInfo.Column> _columnsDriverData = new HashMap<String, TableInfo.Column>(2);
        _columnsDriverData.put("driver_name", new TableInfo.Column("driver_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverData.put("device_name", new TableInfo.Column("device_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverData = new TableInfo("driver_data", _columnsDriverData, _foreignKeysDriverData, _indicesDriverData);
        final TableInfo _existingDriverData = TableInfo.read(_db, "driver_data");
        if (! _infoDriverData.equals(_existingDriverData)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_data(com.elvovan.maab.model.shipment.DriverData).\n"
                  + " Expected:\n" + _infoDriverData + "\n"
                  + " Found:\n" + _existingDriverData);
        }
        // Validation of the log table is the last check. created_at is INTEGER, so the DAO layer
        // supplies a numeric timestamp.
        final HashMap<String, TableInfo.Column> _columnsLog = new HashMap<String, TableInfo.Column>(3);
        _columnsLog.put("log_id", new TableInfo.Column("log_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("log_data", new TableInfo.Column("log_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLog.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLog = new TableInfo("log", _columnsLog, _foreignKeysLog, _indicesLog);
        final TableInfo _existingLog = TableInfo.read(_db, "log");
        if (! _infoLog.equals(_existingLog)) {
          return new RoomOpenHelper.ValidationResult(false, "log(com.elvovan.maab.model.shipment.LogData).\n"
                  + " Expected:\n" + _infoLog + "\n"
                  + " Found:\n" + _existingLog);
        }
        // Reached only when all seven tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b330e3359d7504ddcea2c3c42d38661", "33e6723b4beb8f5d3709beb2af081dc8");
    // The helper is configured with the file name from the builder and the callback above.
    // Android's SQLite helper treats a null name as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration builds the actual helper, so a custom
    // SupportSQLiteOpenHelper factory set on the builder is used here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * There are no FTS shadow tables and no views, so both maps are empty. The seven names must
   * match the real table names, or writes to an unlisted table will not notify observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "shipment_payload","shipment_data","cases","waypoint","waypoint_status","driver_data","log");
  }

  /**
   * Deletes every row from every table but keeps the schema. assertNotMainThread throws when
   * called on the main thread, unless the builder allowed main-thread queries.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction, so a failure partway through rolls them all back
      // when endTransaction runs without a success mark.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `shipment_payload`");
      _db.execSQL("DELETE FROM `shipment_data`");
      _db.execSQL("DELETE FROM `cases`");
      _db.execSQL("DELETE FROM `waypoint`");
      _db.execSQL("DELETE FROM `waypoint_status`");
      _db.execSQL("DELETE FROM `driver_data`");
      _db.execSQL("DELETE FROM `log`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, the
      // nested endTransaction leaves it active and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that every needed converter was supplied when the database was built.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ShipmentPayloadDao.class, ShipmentPayloadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ShipmentDataDao.class, ShipmentDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CasesDao.class, CasesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WaypointDao.class, WaypointDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WaypointStatusDao.class, WaypointStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriverDataDao.class, DriverDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LogDataDao.class, LogDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns a new, empty set, so no auto-migration spec classes need to be provided.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * The map argument is never read. The returned list is always empty, so Room adds no
   * auto-migrations for this database.
   */
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Uses double-checked locking. The first unlocked read handles the common case cheaply. The
   * check inside the lock stops two threads that both saw null from creating two instances.
   * Locking on this means all seven getters share one monitor.
   */
  @Override
  public ShipmentPayloadDao shipmentPayloadDao() {
    if (_shipmentPayloadDao != null) {
      return _shipmentPayloadDao;
    } else {
      synchronized(this) {
        if(_shipmentPayloadDao == null) {
          // The implementation gets this database, so its queries run through this instance's open
          // helper and invalidation tracker.
          _shipmentPayloadDao = new ShipmentPayloadDao_Impl(this);
        }
        return _shipmentPayloadDao;
      }
    }
  }

  /**
   * Follows the same lazy, single-instance pattern. Once set, the shipment data DAO is never
   * replaced for the life of this database object.
   */
  @Override
  public ShipmentDataDao shipmentDataDao() {
    if (_shipmentDataDao != null) {
      return _shipmentDataDao;
    } else {
      synchronized(this) {
        if(_shipmentDataDao == null) {
          _shipmentDataDao = new ShipmentDataDao_Impl(this);
        }
        return _shipmentDataDao;
      }
    }
  }

  /**
   * Builds the cases DAO on the first call only. Later calls skip the lock entirely.
   */
  @Override
  public CasesDao casesDao() {
    if (_casesDao != null) {
      return _casesDao;
    } else {
      synchronized(this) {
        if(_casesDao == null) {
          _casesDao = new CasesDao_Impl(this);
        }
        return _casesDao;
      }
    }
  }

  /**
   * A thread that loses the race for the lock reads the instance the winner stored, so every
   * caller gets the same waypoint DAO.
   */
  @Override
  public WaypointDao waypointDao() {
    if (_waypointDao != null) {
      return _waypointDao;
    } else {
      synchronized(this) {
        if(_waypointDao == null) {
          _waypointDao = new WaypointDao_Impl(this);
        }
        return _waypointDao;
      }
    }
  }

  /**
   * The status DAO is created separately from the waypoint DAO, even though their tables share the
   * same key column.
   */
  @Override
  public WaypointStatusDao waypointStatusDao() {
    if (_waypointStatusDao != null) {
      return _waypointStatusDao;
    } else {
      synchronized(this) {
        if(_waypointStatusDao == null) {
          _waypointStatusDao = new WaypointStatusDao_Impl(this);
        }
        return _waypointStatusDao;
      }
    }
  }

  /**
   * The driver DAO is bound to this database the same way as the others.
   */
  @Override
  public DriverDataDao driverDataDao() {
    if (_driverDataDao != null) {
      return _driverDataDao;
    } else {
      synchronized(this) {
        if(_driverDataDao == null) {
          _driverDataDao = new DriverDataDao_Impl(this);
        }
        return _driverDataDao;
      }
    }
  }

  /**
   * Returns the single shared DAO for the log table. Like the rest, it is created on first use,
   * under the shared lock.
   */
  @Override
  public LogDataDao logDataDao() {
    if (_logDataDao != null) {
      return _logDataDao;
    } else {
      synchronized(this) {
        if(_logDataDao == null) {
          _logDataDao = new LogDataDao_Impl(this);
        }
        return _logDataDao;
      }
    }
  }
}
