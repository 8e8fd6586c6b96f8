/*
 * Takes a snapshot of the radio cells visible when the object is built. The constructor does all
 * the work: it walks the platform's cell list once and passes each GSM, WCDMA or LTE cell's
 * identity and signal to add, which appends to the stations list. Cells of any other technology
 * are skipped. getStations only returns what the constructor collected, so a fresh object is
 * needed for a new reading.
 */
package com.elvovan.maab.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cell towers the phone currently sees (GSM, WCDMA, LTE) into BaseStations.
 * The list is null without the location permission or when the platform reports no cell info.
 */
public class CellInfo {

    /**
     * Stays null when the constructor returns early; otherwise it is a list that is empty if every
     * reported cell was skipped.
     */
    private List<BaseStation> stations;

    public CellInfo(Context context) {
        // getAllCellInfo needs ACCESS_FINE_LOCATION.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<android.telephony.CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        if (cellInfos == null) {
            return;
        }

        // The list is created only after both early returns. Null therefore means no cell data
        // could be read, while empty means cells were reported but none was kept.
        stations = new ArrayList<>();
        for (android.telephony.CellInfo cellInfo : cellInfos) {
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm identity = ((CellInfoGsm) cellInfo).getCellIdentity();
                add(identity.getMcc(), identity.getMnc(), identity.getLac(), identity.getCid(),
                        ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm());
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma identity = ((CellInfoWcdma) cellInfo).getCellIdentity();
                add(identity.getMcc(), identity.getMnc(), identity.getLac(), identity.getCid(),
                        ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm());
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte identity = ((CellInfoLte) cellInfo).getCellIdentity();
                // LTE uses its tracking area code and cell identity in the same BaseStation slots
                // as LAC and cell id. BaseStation has no field for the radio type, so an LTE entry
                // cannot be told apart from a GSM or WCDMA one.
                add(identity.getMcc(), identity.getMnc(), identity.getTac(), identity.getCi(),
                        ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm());
            }
        }
    }

    /**
     * Relies on stations being non-null, which holds because it is only called from the
     * constructor loop after the list is created.
     */
    private void add(int mcc, int mnc, int lac, int cid, int dbm) {
        // Neighbour cells often report no identity (UNAVAILABLE); such a cell names no tower.
        if (cid == android.telephony.CellInfo.UNAVAILABLE) {
            return;
        }
        stations.add(new BaseStation(mcc, mnc, lac, cid, dbm));
    }

    public List<BaseStation> getStations() {
        return stations;
    }
}
