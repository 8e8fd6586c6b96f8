/*
 * String and counter helpers for BLE addresses: colon stripping, last-six extraction, timestamp
 * formatting and a per-instance sequence counter starting at 10000.
 */
package com.elvovan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Settings {
    private int mSequence = 10000;

    public String getLastSix(String ble){
        int bleCount = ble.length();
        if (bleCount == 6){
           return ble;
        }
        else if(bleCount >= 12){
            return ble.substring(ble.length() - 6);
        }
        else {
            throw new IllegalArgumentException("word has less than 3 characters!");
        }

    }

    public String removeChar(String address) {
        return address.replaceAll(":", "");
    }

    /**
     * Formats in the default time zone, not in UTC as BleSendData does.
     */
    public String getSendTime(long timeStamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date netDate = (new Date(timeStamp));
        return simpleDateFormat.format(netDate);
    }

    public int getSequence(){
        // Post-increment: the first call returns 10000 and the next 10001.
        return mSequence ++;
    }
}
