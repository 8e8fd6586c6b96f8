/*
 * Stores one location packet as a flat Sugar ORM row, holding device info, GPS fix, cell identity
 * and metadata, plus a sent flag. The view-model constructor flattens a nested BeeLocationPacketVM
 * into these columns, and toBeeLocationPacketVM rebuilds the nested objects from them. Static
 * helpers work off the sent flag: they list, count, chunk or delete unsent rows, or delete sent
 * rows older than a cutoff. Every static helper except getUnsentCount catches its own exceptions
 * and returns an empty list, null or nothing instead of throwing.
 */
package com.elvovan.maab.db;

import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.CellLocationStateVM;
import com.elvovan.maab.model.DeviceInfoStateVM;
import com.elvovan.maab.model.GpsLocationStateVM;

import java.util.ArrayList;
import java.util.List;

public class BeeLocationPacketDB extends SugarRecord {

    private Long createdAt;
    //Device Info
    private String userId;
    private String iccId;
    private String line1PhoneNumber;
    private Float batteryPercentage;
    private Integer mcc;
    private Integer mnc;
    private Integer phoneType;
    //GPS Info
    private Float accuracy;
    private Float speed;
    private Double altitude;
    private Double longitude;
    private Double latitude;
    //CELL ID
    private Integer cid;
    private Integer lac;

    //METADATA
    private String sequenceNumber;
    private boolean isFromCache;
    private String bleList;
    private String stations;

    /**
     * Starts false, so a new row matches the "sent = 0" queries until setSent(true) is called and
     * the row is saved again.
     */
    private Boolean sent = false;

    public BeeLocationPacketDB(){}
    /**
     * Copies every field out of the view model before any save, so the row is complete when save()
     * is called.
     */
    public BeeLocationPacketDB(BeeLocationPacketVM beeLocationPacketVM){
        this();
        fromBeeLocationPacketVM(beeLocationPacketVM);
    }

    /**
     * Any persistence failure is swallowed and reported as -1 instead of a row id, so callers must
     * check for -1 to detect a failed save.
     */
    @Override
    public long save() {
        try {
            return super.save();
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * Removes only rows that are both older than the cutoff and already sent; unsent rows survive
     * however old they are. SQLite errors are only printed, and other exceptions go to
     * Crashlytics.
     */
    public static void deleteOlderThan(Long timeInMillis){
        try {
            deleteAll(BeeLocationPacketDB.class, "created_at < ? AND sent = 1", Long.toString(timeInMillis));
        } catch(SQLiteException ex) {
            ex.printStackTrace();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Drops every row still marked unsent, whatever its age.
     */
    public static void deleteUnSent(){
        try {
            deleteAll(BeeLocationPacketDB.class, "sent = ?", "0");
        }catch (SQLiteException e){
            e.printStackTrace();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts from an empty list so a failed query returns an empty list rather than null.
     */
    public static List<BeeLocationPacketDB> getUnSent(){
        List<BeeLocationPacketDB> unsent = new ArrayList<>();
        try {
            unsent = BeeLocationPacketDB.find(BeeLocationPacketDB.class, "sent = ?", "0");
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return unsent;
    }

    /**
     * Not wrapped in try/catch, so a database error reaches the caller, unlike the other helpers.
     */
    public static long getUnsentCount(){
        return BeeLocationPacketDB.count(BeeLocationPacketDB.class, "sent = ?", new String[]{"0"});
    }

    /**
     * Returns up to limit unsent rows, newest first; for example limit 50 appends "LIMIT 50" to
     * the SQL. In SQLite a negative LIMIT means no bound, so -1 returns all unsent rows. Older
     * unsent rows are reached only after newer ones are marked sent.
     */
    public static List<BeeLocationPacketDB> getUnSentChunk(int limit){
        List<BeeLocationPacketDB> unsent = new ArrayList<>();
        try {
            unsent = BeeLocationPacketDB.findWithQuery(BeeLocationPacketDB.class, "SELECT * FROM BEE_LOCATION_PACKET_DB WHERE sent = 0 ORDER BY CREATED_AT DESC LIMIT "+limit);
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return unsent;
    }

    /**
     * Looks at sent and unsent rows alike and returns null both when the table is empty and when
     * the query throws.
     */
    public static BeeLocationPacketDB getMostRecent(){
        List<BeeLocationPacketDB> beeLocations;
        try {
            beeLocations = BeeLocationPacketDB.findWithQuery(BeeLocationPacketDB.class, "select * from BEE_LOCATION_PACKET_DB ORDER BY created_at desc limit 1");
            if(beeLocations != null && beeLocations.size() > 0)
                return beeLocations.get(0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null where-clause and arguments mean no filter and no order, so rows come back in the
     * database's own order.
     */
    public static List<BeeLocationPacketDB> getAll(){
        List<BeeLocationPacketDB> cacheData = new ArrayList<>();
        try {
            cacheData = BeeLocationPacketDB.find(BeeLocationPacketDB.class, null, null);
        } catch(SQLiteException ex) {
            ex.printStackTrace();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return cacheData;
    }

    /**
     * Each nested state is copied only when its holder is non-null; otherwise that group of fields
     * keeps its previous value, which is null on a fresh object.
     */
    private void fromBeeLocationPacketVM(BeeLocationPacketVM beeLocationPacketVM) {
        createdAt = beeLocationPacketVM.createdAt.get();

        DeviceInfoStateVM deviceInfoState = beeLocationPacketVM.deviceInfoState.get();
        if(deviceInfoState != null) {
            userId = deviceInfoState.userId.get();
            iccId = deviceInfoState.iccId.get();
            line1PhoneNumber = deviceInfoState.line1PhoneNumber.get();
            batteryPercentage = deviceInfoState.batteryPercentage.get();
            mcc = deviceInfoState.mcc.get();
            mnc = deviceInfoState.mnc.get();
            phoneType = deviceInfoState.phoneType.get();
        }

        GpsLocationStateVM gpsLocationState = beeLocationPacketVM.gpsLocationState.get();
        if(gpsLocationState != null) {
            accuracy = gpsLocationState.accuracy.get();
            speed = gpsLocationState.speed.get();
            altitude = gpsLocationState.altitude.get();
            longitude = gpsLocationState.longitude.get();
            latitude = gpsLocationState.latitude.get();
        }

        CellLocationStateVM cellLocationState = beeLocationPacketVM.cellLocationState.get();
        if(cellLocationState != null){
            cid = cellLocationState.cid.get();
            lac = cellLocationState.lac.get();
        }

        if(beeLocationPacketVM != null){
            sequenceNumber = beeLocationPacketVM.sequenceNumber.get();
            isFromCache = beeLocationPacketVM.isFromCache.get();
            bleList = beeLocationPacketVM.bleList.get();
        }

        // The stations holder itself can be null, so it is checked before get() is called.
        if(beeLocationPacketVM != null && beeLocationPacketVM.stations != null){
            stations = beeLocationPacketVM.stations.get();
        }
    }

    /**
     * Always creates all three nested state objects, so a row saved with no GPS state comes back
     * with a non-null GpsLocationStateVM whose values are all null.
     */
    public BeeLocationPacketVM toBeeLocationPacketVM(){
        BeeLocationPacketVM packetVM =  new BeeLocationPacketVM();
        packetVM.createdAt.set(createdAt);

        DeviceInfoStateVM deviceInfoState = new DeviceInfoStateVM();

        deviceInfoState.userId.set(userId);
        deviceInfoState.iccId.set(iccId);
        deviceInfoState.line1PhoneNumber.set(line1PhoneNumber);
        deviceInfoState.batteryPercentage.set(batteryPercentage);
        deviceInfoState.mcc.set(mcc);
        deviceInfoState.mnc.set(mnc);
        deviceInfoState.phoneType.set(phoneType);

        packetVM.deviceInfoState.set(deviceInfoState);

        GpsLocationStateVM gpsLocationState = new GpsLocationStateVM();

        gpsLocationState.accuracy.set(accuracy);
        gpsLocationState.speed.set(speed);
        gpsLocationState.altitude.set(altitude);
        gpsLocationState.longitude.set(longitude);
        gpsLocationState.latitude.set(latitude);

        packetVM.gpsLocationState.set(gpsLocationState);

        CellLocationStateVM cellLocationState = new CellLocationStateVM();
        cellLocationState.cid.set(cid);
        cellLocationState.lac.set(lac);

        packetVM.cellLocationState.set(cellLocationState);
        packetVM.sequenceNumber.set(sequenceNumber);
        packetVM.isFromCache.set(isFromCache);
        packetVM.bleList.set(bleList);
        packetVM.stations.set(stations);
        return packetVM;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getBleList() {
        return bleList;
    }

    public Integer getCid() {
        return cid;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getIccId() {
        return iccId;
    }

    public Integer getLac() {
        return lac;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLine1PhoneNumber() {
        return line1PhoneNumber;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getMcc() {
        return mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public Integer getPhoneType() {
        return phoneType;
    }

    public Boolean getSent() {
        return sent;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public Float getSpeed() {
        return speed;
    }

    public String getStations() {
        return stations;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A primitive boolean, so a row saved without it reads back as false rather than null.
     */
    public boolean isFromCache() {
        return isFromCache;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setBatteryPercentage(Float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setBleList(String bleList) {
        this.bleList = bleList;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLine1PhoneNumber(String line1PhoneNumber) {
        this.line1PhoneNumber = line1PhoneNumber;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMcc(Integer mcc) {
        this.mcc = mcc;
    }

    public void setMnc(Integer mnc) {
        this.mnc = mnc;
    }

    public void setPhoneType(Integer phoneType) {
        this.phoneType = phoneType;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setStations(String stations) {
        this.stations = stations;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
