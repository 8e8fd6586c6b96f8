/*
 * Static hex and time helpers for beacon data. getString turns record bytes into colon-separated
 * hex, callers strip the colons, and the conversion methods decode slices of that text. A shared
 * counter hands out sequence numbers.
 */
package com.elvovan.beacon.libs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * @param hex
     * @return integer value of the hex bytes
     */

    public static Integer signedHexToDec(String hex) {
        // Reads the hex as two's complement of its own width: "ff" is 255, which is above 16^2/2-1
        // = 127, so it becomes 255-256 = -1, while "7f" stays 127.
        if(hex == null) return 0;

        int decValue = Integer.parseInt(hex,16);
        if (decValue > java.lang.Math.pow(16, hex.length()) / 2 - 1) {
            return (int) (decValue - java.lang.Math.pow(16, hex.length()));
        }
        return decValue;
    }

    public static float hexBytesToDec(String hex){

        if(hex == null) return 0;

        // Needs at least four characters. The first byte is the signed whole part and the second,
        // unsigned, the hundredths, which take the sign of the whole part: "1932" is 25.5, "1905"
        // is 25.05 and "ff32" is -1.5.
        String leftHex = hex.substring(0, 2);
        String rightHex = hex.substring(2, 4);

        int left = signedHexToDec(leftHex);
        int hundredths = getHexToDecimal(rightHex);
        return (left * 100 + (left < 0 ? -hundredths : hundredths)) / 100f;
    }


    public static int getHexToDecimal(String hex){
        return Integer.parseInt(hex, 16);
    }


    private static int mSequence = 10000;

    public static String getString(byte[] bytes)
    {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            if (result.length() > 0) {
                result.append(':');
            }
            // A byte formatted with %x is taken as unsigned, so -1 prints as ff.
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

    /**
     * Returns the string of the device id provided in hex
     *
     * @param scanRecord The six bytes device id in lowercase
     * @return Device Id in lowerCase
     */
    public static String getDeviceId(String scanRecord)
    {
        //format the recieved data to string removing all :
        String strData = scanRecord.replaceAll(":","");

        // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" and the method returns "ddeeff"; shorter
        // input comes back whole.
        return strData.length() >= 12 ? strData.substring(6, 12) : strData;
    }

    public static String getSendTime(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(time);

        return sdf.format(date);
    }

    public static int getSequence(){
        // Post-increment, so the first call returns 10000 and the next returns 10001.
        return mSequence++;
    }
}
