/*
 * Collects app-wide tuning values for activity detection, chunking, alert limits, signal strength
 * defaults, waypoint scans and notification ids.
 */
package com.elvovan.maab;

public class Constants {
    public final static String BROADCAST_DETECTED_ACTIVITY = "activity_intent";
    // The desired time between activity detections. Larger values will result in fewer activity
    // detections while improving battery life. A value of 0 will result in activity detections
    // at the fastest possible rate.
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 1000 * 30; // 30 sec
    // The minimum confidence level for displaying an activity, one of 0..100.
    public static  final int CONFIDENCE = 70;

    public static final int ITINERARY_MESSAGE_TIME_OUT=10;

    public static final int MAX_CHUNK_SIZE = 75;
    public static final int MAX_ALERTS_COUNT = 2;
    /**
     * MIN_RSSI_DEFAULT below is -99, so together the two defaults bound the range -99 to -1.
     */
    public static final int MAX_RSSI_DEFAULT = -1;

    public static final int MAX_BLE_PORT_SWITCH_SIZE = 20;
    public static final int MIN_RSSI_DEFAULT = -99;
    public static final int WAYPOINT_SCAN_COUNTS = 3;
    public static final int CACHE_LIMIT_NOTI_ID = 1;
    public static final int COMMON_ALERT_NOTI_ID = 2;
}
