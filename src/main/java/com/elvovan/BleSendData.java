/*
 * Builds one report string from a BleVM list: a header with the IMEI and the current UTC time, a
 * position block with the given latitude and longitude among fixed values, then a BLE block whose
 * layout type selects, closed by the sequence number and '$'.
 */
package com.elvovan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BleSendData {
    private List<BleVM> bleVMList;
    Settings mSettings;

    public BleSendData(List<BleVM> bleVMList) {
        this.bleVMList = bleVMList;
        mSettings = new Settings();
    }

    /**
     * Type "S1" writes address, id and RSSI per device, and any other value writes ids only. One
     * S1 device gives
     * RBRES:imei,time,4.10,99,0;GPS,1,1,13,lat,lng,135.046;BLE,S1,1,addr,id,rssi;seq$.
     */
    public String getStringFromList(String imei,String lat,String lng,String type,int seq){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> data = new ArrayList<>();

        data.add("RBRES:" + imei);
        data.add(sdf.format(new Date(System.currentTimeMillis())));
        data.add("4.10");
        data.add("99");
        data.add("0");
        data.add("GPS");
        data.add("1");
        data.add("1");
        data.add("13");
        data.add(lat);
        data.add(lng);
        data.add("135.046");

        if (type.equals("S1")) {
            data.add("BLE");
            data.add("S1");
            data.add(bleVMList.size() + "");
            for (int i = 0; i < bleVMList.size(); i++) {
                data.add(bleVMList.get(i).getBleAddress() ); //MAC Address
                data.add(bleVMList.get(i).getBleId());
                data.add(bleVMList.get(i).getRssi() +"");

            }
            data.add(seq + "$");
        }else{

            data.add("BLE");
            data.add("SN");
            data.add(bleVMList.size() + "");
            for (int i = 0; i < bleVMList.size(); i++) {
                data.add(bleVMList.get(i).getBleId());
            }
            data.add(seq + "$");
        }

        StringBuffer s = new StringBuffer();
        String separator = "";
        int listSize = data.size();

        // Header, position block and sensor block are separated by ';', fields by ','
        for (int i = 0; i < listSize; i++) {
            s.append(separator).append(data.get(i));
            // Index 4 is the last header field and index 11 the last position field, so ';'
            // follows each.
            separator = i == 4 ? ";" : ",";
            if (i == 11) {
                separator = ";";
            }
            // The element before last is the final device field, so the sequence number gets its
            // own ';' segment.
            if (i == listSize - 2) {
                separator = ";";
            }
        }

        return s.toString();
    }
}
