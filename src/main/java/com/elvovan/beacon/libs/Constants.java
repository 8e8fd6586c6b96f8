/*
 * Holds package-private codes that BeaconType.extractData switches on: two-character lowercase hex
 * type codes, plus the scan-code strings. NEW_SCAN_CODE and OLD_SCAN_CODE are not final, so any
 * class in the package can reassign them.
 */
package com.elvovan.beacon.libs;

public abstract class Constants {
    public static final String EXTRA_SCAN_DEVICE = "Scan-device";
    public static final String ACTION_SEARCH = "action_search";

    static String NEW_SCAN_CODE = "5242";
    static String OLD_SCAN_CODE = "e1ff";

    static final String ELVOVAN_SCAN_CODE = "5242";

    static final String BEACON_TYPE_B0 = "00";
    static final String BEACON_TYPE_B1 = "01";
    static final String BEACON_TYPE_B2 = "02";
    static final String BEACON_TYPE_B3 = "03";
    static final String BEACON_TYPE_B4 = "04";
    static final String BEACON_TYPE_B5 = "05";
    static final String BEACON_TYPE_B6 = "06";
    static final String BEACON_TYPE_B7 = "07";
    static final String BEACON_TYPE_B8 = "08";

}
