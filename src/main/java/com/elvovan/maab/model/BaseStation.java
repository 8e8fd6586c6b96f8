package com.elvovan.maab.model;

/**
 * One visible cell tower (MCC, MNC, LAC/TAC, cell id, signal in dBm); Gson-serialised into a packet's station list.
 */
public class BaseStation {
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
    private int dbm;

    public BaseStation(int mcc, int mnc, int lac, int cid, int dbm) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.dbm = dbm;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public int getLac() {
        return lac;
    }

    public int getCid() {
        return cid;
    }

    public int getDbm() {
        return dbm;
    }
}
