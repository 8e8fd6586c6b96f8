/*
 * Persists one app log line with a severity type, a message, a sent flag and a creation time taken
 * when the object is constructed. Static helpers remove old entries whatever their sent flag, list
 * unsent entries, or list everything oldest first, sending failures to Crashlytics and returning
 * an empty list.
 */
package com.elvovan.maab.db;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeeLogDB extends SugarRecord {
    /**
     * Severity codes stored in the type column; TYPE_DEBUG is also the default.
     */
    public static final int TYPE_DEBUG = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ERROR = 2;

    public BeeLogDB() {
    }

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

    public BeeLogDB(int type, String message){
        this();
        this.type = type;
        this.message = message;
    }

    private String message;
    private Boolean sent = false;
    private Integer type = TYPE_DEBUG;
    /**
     * Stamped when the Java object is created, not when it is saved, so a delayed save keeps the
     * earlier time.
     */
    private Long createdAt = new Date().getTime();

    /**
     * Unlike BeeLocationPacketDB, this also deletes entries that were never sent.
     */
    public static void deleteOlderThan(Long timeInMillis){
        try {
            BeeLogDB.deleteAll(BeeLogDB.class, "created_at < ?", Long.toString(timeInMillis));
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static List<BeeLogDB> getUnSent(){
        List<BeeLogDB> unsent = new ArrayList<>();
        try {
            unsent = find(BeeLogDB.class, "sent = ?",
                    "0");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return unsent;
    }

    /**
     * Null selection arguments mean no filter, and "created_at asc" returns the oldest entry
     * first.
     */
    public static List<BeeLogDB> getAll(){
        List<BeeLogDB> allLogs = new ArrayList<>();
        try {
            allLogs = find(BeeLogDB.class, null,
                    null, null,"created_at asc", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return allLogs;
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
