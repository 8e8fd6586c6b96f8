/*
 * Formats a BeaconDevice list as one comma-separated BLE block, choosing the layout from a type
 * matched without regard to case. S2 and SL write id, payload and RSSI per device, SN writes ids
 * only, and S1 returns an empty string. Unlike BleSendData, no header, time or sequence is added.
 */
package com.elvovan.beacon.libs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BeaconSendData {
    List<BeaconDevice> beaconDeviceList;

    public BeaconSendData(List<BeaconDevice> beaconList) {
        this.beaconDeviceList = beaconList;
    }

    /**
     * A null type throws at toLowerCase, and a type matching none of the four ends in a
     * NullPointerException at the last line.
     */
    public String getStringFromList(String dataType){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> data = new ArrayList<>();

        if (dataType.toLowerCase().equals("S1".toLowerCase())) {
            data.add("BLE");
            data.add("S1");

            StringBuffer sb = new StringBuffer();
            return sb.toString();
        } else if (dataType.toLowerCase().equals("S2".toLowerCase())) {

            data.add("BLE"); // Sensor type
            data.add("S2");
            // The count comes before the devices and equals the list size, since every device is
            // written.
            data.add(beaconDeviceList.size() + ""); //Sensor No.

            // One device with id AABBCC, payload 0A1B33 and RSSI -60 gives
            // BLE,S2,1,aabbcc,0a1b33,-60. The id and payload are lowercased, and a null id throws.
            for (int i = 0; i < beaconDeviceList.size(); i++) {
                data.add(beaconDeviceList.get(i).getId().toLowerCase()); //MAC Address
                if (beaconDeviceList.get(i).getSendData() != null) {
                    data.add(beaconDeviceList.get(i).getSendData().toLowerCase());
                } else {
                    // A null payload is stored as null, and StringBuffer appends it as the text
                    // null.
                    data.add(beaconDeviceList.get(i).getSendData());
                }
                data.add(beaconDeviceList.get(i).getRssi() + "");
            }

            StringBuffer sb = new StringBuffer();
            String separator = "";
            int totalItem = data.size();

            for (int i = 0; i < totalItem; i++) {

                sb.append(separator).append(data.get(i));

                // Set after the first append, so the output has no leading comma.
                separator = ",";

            }
            return sb.toString();
        } else if (dataType.toLowerCase().equals("SL".toLowerCase())) {
            data.add("BLE"); // Sensor type
            data.add("SL");
            data.add(beaconDeviceList.size() + ""); //Sensor No.

            for (int i = 0; i < beaconDeviceList.size(); i++) {
                data.add(beaconDeviceList.get(i).getId().toLowerCase()); //MAC Address
                if (beaconDeviceList.get(i).getSendData() != null) {
                    data.add(beaconDeviceList.get(i).getSendData().toLowerCase());
                } else {
                    data.add(beaconDeviceList.get(i).getSendData());
                }
                data.add(beaconDeviceList.get(i).getRssi() + "");
            }

            StringBuffer sb = new StringBuffer();
            String separator = "";
            int totalItem = data.size();

            for (int i = 0; i < totalItem; i++) {

                sb.append(separator).append(data.get(i));

                separator = ",";

            }
            return sb.toString();
        } else if (dataType.toLowerCase().equals("SN".toLowerCase())) {
            // Two devices give BLE,SN,2,id1,id2, with the ids lowercased.
            data.add("BLE");
            data.add("SN");
            data.add(beaconDeviceList.size() + ""); //Sensor No.
            for (int i = 0; i < beaconDeviceList.size(); i++) {
                data.add(beaconDeviceList.get(i).getId().toLowerCase());
            }

            StringBuffer sb = new StringBuffer();
            String separator = "";
            int totalItem = data.size();

            for (int i = 0; i < totalItem; i++) {
                sb.append(separator).append(data.get(i));
                separator = ",";
            }
            return sb.toString();
        }
        StringBuffer sb = null;
        return sb.toString();
    }
}
