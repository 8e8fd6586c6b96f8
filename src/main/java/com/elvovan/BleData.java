/*
 * Turns one Visybl reading into a BleVM holding the last six characters of the colon-free device
 * address, the RSSI and a six-character id cut from the raw data, and reduces a BleVM list to one
 * entry per id. getUniqueList is static and also removes the duplicates from the list it is given.
 */
package com.elvovan;

import com.visybl.api.Visybl;

import java.util.ArrayList;
import java.util.List;

public class BleData {
    Visybl vis;
    Settings mSettings;
    public static String TAG = "";

    public BleData(Visybl visybl) {
        this.vis = visybl;
        mSettings = new Settings();

    }

    /**
     * Returns null when the raw data has fewer than 12 characters. getLastSix throws
     * IllegalArgumentException when the stripped address is neither 6 characters nor at least 12.
     */
    public BleVM getBleVMData() {
        BleVM bleVM = new BleVM();
        // Colons are stripped first, so an address like "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"
        // and getLastSix returns "DDEEFF".
        bleVM.setBleAddress(mSettings.getLastSix(mSettings.removeChar(vis.getDeviceAddress())));
        bleVM.setRssi(vis.getRssi());

        if (vis.getRawData().length() >= 12) {
            bleVM.setBleId(vis.getRawData().substring(6, 12));
        } else {
            bleVM.setBleId("");
            return null;
        }

        return bleVM;
    }

    /**
     * Keeps the first entry for each id, in order: ids A,B,A,C give A,B,C, and the caller's list
     * is left as A,B,C too. An empty list returns null, not an empty list, and a null list throws
     * at size().
     */
    public static List<BleVM> getUniqueList(List<BleVM> vmList) {

        if (vmList.size() > 0) {
            List<BleVM> filterList = new ArrayList<>();

            try {
                List<String> ids = new ArrayList<>();
                for (int a = 0; a < vmList.size(); a++) {
                    if (a != 0) {
                        if (!ids.contains(vmList.get(a).getBleId())) {
                            ids.add(vmList.get(a).getBleId());
                            filterList.add(vmList.get(a));
                        } else {
                            // Stepping a back after the removal makes the next pass read the
                            // element that slid into this index.
                            vmList.remove(a);
                            a--;
                        }
                    } else {
                        ids.add(vmList.get(a).getBleId());
                        filterList.add(vmList.get(a));
                    }
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return filterList;
        }


        return null;
    }
}
