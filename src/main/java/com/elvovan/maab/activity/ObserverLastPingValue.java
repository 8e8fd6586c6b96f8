/*
 * Holds the last ping value as an Observable, seeded from
 * TheApplication.mMaabSettings.getLastBlePing() when an instance is built.
 */
package com.elvovan.maab.activity;

import com.elvovan.maab.TheApplication;

import java.util.Observable;

public class ObserverLastPingValue extends Observable {
    private String value;

    public void setValue(String data) {
        value = data;
        // Without setChanged, notifyObservers does nothing. Observers receive no argument and read
        // getValue.
        setChanged();
        notifyObservers();
    }

    public String getValue() {
        return value;
    }

    {
        this.value = TheApplication.mMaabSettings.getLastBlePing();
    }
}
