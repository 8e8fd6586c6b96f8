/*
 * Persists a single tracking message with its creation time, taken when the object is built, and a
 * failed save returns -1 instead of throwing.
 */
package com.elvovan.maab.db;

import com.orm.SugarRecord;

import java.util.Date;

public class TrackLogDB extends SugarRecord {
    public static final int TYPE_DEBUG = 0;

    public TrackLogDB() {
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

    public TrackLogDB(String message){
        this();
        this.message = message;
    }
    String message;
    /**
     * Set when the object is constructed, so it records creation time rather than save time.
     */
    Long createdAt = new Date().getTime();

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }



    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
