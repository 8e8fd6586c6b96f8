/*
 * Persists one BLE-related log line with a type, a message, a sent flag and a creation time set
 * when the object is built. It offers only age-based deletion, which also removes unsent entries,
 * and save returns -1 instead of throwing.
 */
package com.elvovan.maab.db;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;

import java.util.Date;

public class BleLogDB extends SugarRecord {
    /**
     * Package-private fields with defaults: unsent, TYPE_DEBUG, and the construction time in
     * milliseconds.
     */
    Boolean sent = false;
    Integer type = TYPE_DEBUG;
    String message;
    Long createdAt = new Date().getTime();

    public static final int TYPE_DEBUG = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * Failures are swallowed and reported as -1 instead of a row id.
     */
    @Override
    public long save() {
        try {
            return super.save();
        }catch (Exception e){
            return -1;
        }
    }

    public BleLogDB(){

    }

    /**
     * Takes the message first and the type second, the reverse of BeeLogDB's constructor.
     */
    public BleLogDB(String message, Integer type){
        this();
        this.message = message;
        this.type = type;
    }

    /**
     * Deletes by creation time alone; errors go to Crashlytics and are not rethrown.
     */
    public static void deleteOlderThan(Long timeInMillis){
        try {
            BleLogDB.deleteAll(BleLogDB.class, "created_at < ?", Long.toString(timeInMillis));
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public Long getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSent() {
        return sent;
    }

    public Integer getType() {
        return type;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
