/*
 * Persists a timestamped title as a Sugar ORM row, and a failed save returns -1 instead of
 * throwing.
 */
package com.elvovan.maab.db;

import com.orm.SugarRecord;

public class BleDB extends SugarRecord {
    private long date;
    private String title;

    @Override
    public long save() {
        try {
            return super.save();
        }catch (Exception e){
            return -1;
        }
    }
    /**
     * An object built with this constructor keeps date 0 until setDate is called.
     */
    public BleDB(){
        date = 0;
    }
    public BleDB(long date, String title) {
        this.date = date;
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
