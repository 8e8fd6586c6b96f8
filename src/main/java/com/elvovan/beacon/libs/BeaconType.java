/*
 * Decodes sensor readings from a beacon advertisement that is held as a lowercase hex string with
 * no separators, two characters per byte. A BeaconType is built around that string and a beacon
 * id. extractData then picks one private parser by a two-character type code. Each parser slices
 * fixed character ranges, converts them through Utils and fills a new BeaconDevice. getBeaconBlack
 * and getIBeacon instead read a live ScanResult. No parser checks the length first, so a string
 * that is too short throws StringIndexOutOfBoundsException.
 */
package com.elvovan.beacon.libs;

import android.os.ParcelUuid;
import android.util.Log;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * This helper class identifies the beacon type based on first byte and
 * assign it to the correct sensor element in beacon class
 */
public class BeaconType {

    /**
     * Static and not final, so every parser overwrites it, and the last one called sets the log
     * tag for all instances in the process.
     */
    public static String TAG = "beacon_type";

    /**
     * Hex payload that the parsers index into; offsets count characters, so character 32 is byte
     * 16.
     */
    private String rawData;

    String beaconId;

    /**
     * @param contents Scan result raw data
     */
    public BeaconType(String contents,String beaconId) {
        // No validation is done here: contents is kept as given and is only checked when a parser
        // slices it.
        this.rawData = contents;
        this.beaconId = beaconId;
    }

    /**
     * This method identifies the correct beacon type
     *
     * @param type beaconType in hex string
     * @return Object for Beacon with its sensor
     * @throws Exception
     */
    public BeaconDevice extractData(String type) throws Exception {
        // Matches the code against Constants.BEACON_TYPE_B0 to B8, the strings "00" to "08". An
        // unknown code, including uppercase or one-digit forms, falls to default and yields null,
        // so callers must check for null. A null type throws NullPointerException from the string
        // switch.
        BeaconDevice b = null;

        switch (type) {
            case Constants.BEACON_TYPE_B0:
                b = getBeaconType0();
                break;

            case Constants.BEACON_TYPE_B1:
                b = getBeaconType1();
                break;

            case Constants.BEACON_TYPE_B2:
                b = getBeaconType2();
                break;

            case Constants.BEACON_TYPE_B3:
                b = getBeaconType3();
                break;

            case Constants.BEACON_TYPE_B4:
                b = getBeaconType4();
                break;

            case Constants.BEACON_TYPE_B5:
                b = getBeaconType5();
                break;

            case Constants.BEACON_TYPE_B6:
                b = getBeaconType6();
                break;
            case Constants.BEACON_TYPE_B7:
                b = getBeaconType7();
                break;
            case Constants.BEACON_TYPE_B8:
                b = getBeaconType8();
                break;

            default:
                b = null;
        }

        return b;
    }

    /**
     * A Method For Parsing The Data Recevied From The Black Beacon
     *
     * @param result
     * @return
     */
    public BeaconDevice getBeaconBlack(ScanResult result) {
        BeaconDevice beaconDevice = new BeaconDevice();
        TAG = "beacon_black";
        Log.i(TAG, "In Black Beacon");
        // Converts the record bytes to the same colon-free hex form the other parsers use; for
        // example, bytes 0x52 and 0x42 become "5242".
        byte[] bytes = result.getScanRecord().getBytes();
        List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
        String rawData = Utils.getString(bytes).replaceAll(":", "");
        // Characters 18-22 are record bytes 9 and 10; frame type and product model are the single
        // bytes that follow them.
        String scanCode = rawData.substring(18, 22);
        String frameType = rawData.substring(22, 24);
        String productModel = rawData.substring(24, 26);
        // Unlike the fields above, sendData is cut from the string passed to the constructor, not
        // from this scan record, so both must be present and long enough.
        String sendData = this.rawData.substring(24, 30);

        Log.e(TAG, sendData + " Send Data " + result.getDevice());
        beaconDevice.setServiceUuids(serviceUuids);
        beaconDevice.setScanCode(scanCode);
        beaconDevice.setFrameType(frameType);
        beaconDevice.setProductModel(productModel);
        beaconDevice.setSendData(sendData);

        return beaconDevice;

    }

    public  BeaconDevice getIBeacon(ScanResult result){
        BeaconDevice device = new BeaconDevice();
        String string = Utils.getString(result.getScanRecord().getBytes()).replaceAll(":", "");

        return device;

    }

    private BeaconDevice getBeaconType0() throws Exception {
        TAG = "beacon_type0";
        BeaconDevice beaconDevice = new BeaconDevice();

        // Type 0 carries no decoded reading; the 14 bytes starting at character 30 are forwarded
        // as sendData.
        String sendData = this.rawData.substring(30, 58);

        beaconDevice.setSendData(sendData);

        return beaconDevice;
    }

    private BeaconDevice getBeaconType1() throws Exception {
        TAG = "beacon_type1";

        BeaconDevice beaconDevice = new BeaconDevice();

        //temperature data in 4 chars [32-36]
        String temperature = rawData.substring(32, 36);
        // Two bytes, a signed whole part followed by a byte of hundredths: "1905" gives 25 and 5,
        // which is read as 25.05.
        beaconDevice.setTempperature(Utils.hexBytesToDec(temperature));
        // One unsigned byte, so "ff" gives 255; characters 36-38 are skipped.
        String light = rawData.substring(38, 40);
        beaconDevice.setLight(Utils.getHexToDecimal(light));

        // sendData spans bytes 15-19, which covers the readings above.
        String sendData = this.rawData.substring(30, 40);
        beaconDevice.setSendData(sendData);
        return beaconDevice;
    }

    private BeaconDevice getBeaconType2() {
        TAG = "beacon_type2";
        BeaconDevice beaconDevice = new BeaconDevice();

        String temperature = rawData.substring(32, 36);
        beaconDevice.setTempperature(Utils.hexBytesToDec(temperature));

        // Humidity uses the same two-byte whole.fraction form as temperature, at characters 38-42
        // after a skipped byte; sendData covers bytes 15-21.
        String humidity = rawData.substring(38, 42);
        beaconDevice.setHumidity(Utils.hexBytesToDec(humidity));

        String sendData = this.rawData.substring(30, 44);
        beaconDevice.setSendData(sendData);
        return beaconDevice;

    }

    private BeaconDevice getBeaconType3() {
        TAG = "beacon_type3";
        BeaconDevice beaconDevice = new BeaconDevice();

        String temperature = rawData.substring(32, 36);
        beaconDevice.setTempperature(Utils.hexBytesToDec(temperature));

        // Distance is decoded with the same whole.fraction scheme, so "0a0c" becomes 10.12.
        String distance = rawData.substring(38, 42);
        beaconDevice.setDistance(Utils.hexBytesToDec(distance));


        String sendData = this.rawData.substring(30, 44);
        beaconDevice.setSendData(sendData);
        return beaconDevice;
    }

    private BeaconDevice getBeaconType4() {
        TAG = "beacon_type4";
        BeaconDevice beaconDevice = new BeaconDevice();
        // Type 4 packs six fields back to back with no gaps: temperature 2 bytes, battery 1, light
        // 1, humidity 2, pressure 2 and gas 2.
        String strTemp = rawData.substring(32, 36);
        Log.i(TAG, strTemp + " Temperature");
        // Battery is only logged and is never stored on the device object.
        String strBat = rawData.substring(36, 38);
        Log.i(TAG, strBat + " Battery");
        String strLight = rawData.substring(38, 40);
        Log.i(TAG, strLight + " Light");
        String strHum = rawData.substring(40, 44);
        String strPres = rawData.substring(44, 48);
        String strGas = rawData.substring(48, 52);
        Log.e(TAG, Utils.getHexToDecimal(strGas) + " Converted Gas");
        String sendData = this.rawData.substring(30, 52);

        beaconDevice.setTempperature(Utils.hexBytesToDec(strTemp));
        beaconDevice.setLight(Utils.getHexToDecimal(strLight));
        beaconDevice.setHumidity(Utils.hexBytesToDec(strHum));
        // Pressure and gas are plain unsigned 16-bit values, so "03e8" gives 1000; humidity, by
        // contrast, uses the whole.fraction form.
        beaconDevice.setPressure(Utils.getHexToDecimal(strPres));
        beaconDevice.setGas(Utils.getHexToDecimal(strGas));
        beaconDevice.setSendData(sendData);

        return beaconDevice;

    }

    private Integer unHex(String strTo) {
        int res = 0;
        for (int i = 0; i < strTo.length(); i += 2) {
            res = Integer.parseInt(strTo.substring(i, i + 2), 16);
        }
        return res;

    }


    private BeaconDevice getBeaconType5() throws Exception {
        TAG = "beacon_type5";
        BeaconDevice beaconDevice = new BeaconDevice();

        // Parsed like type 1, but sendData runs to character 46, which is three bytes more than
        // type 1.
        String temperature = rawData.substring(32, 36);
        beaconDevice.setTempperature(Utils.hexBytesToDec(temperature));

        String light = rawData.substring(38, 40);
        beaconDevice.setLight(Utils.getHexToDecimal(light));

        String sendData = this.rawData.substring(30, 46);

        beaconDevice.setSendData(sendData);

        return beaconDevice;
    }

    private BeaconDevice getBeaconType6() {
        TAG = "beacon_type6";
        BeaconDevice beaconDevice = new BeaconDevice();

        // The lock byte is kept as its two hex characters and is not converted to a number.
        String lock = rawData.substring(32, 34);
        beaconDevice.setLock(lock);

        String sendData = this.rawData.substring(30, 38);
        beaconDevice.setSendData(sendData);

        return beaconDevice;
    }

    private BeaconDevice getBeaconType7() {
        TAG = "beacon_type7";
        BeaconDevice beaconDevice = new BeaconDevice();

        //temperature data in 4 chars [32-36]
        String temperature = rawData.substring(32, 36);
        // Same layout and ranges as type 1.
        beaconDevice.setTempperature(Utils.hexBytesToDec(temperature));
        String light = rawData.substring(38, 40);
        beaconDevice.setLight(Utils.getHexToDecimal(light));

        String sendData = this.rawData.substring(30, 40);
        beaconDevice.setSendData(sendData);
        return beaconDevice;
    }

    private BeaconDevice getBeaconType8() {
        TAG = "beacon_type8";

        BeaconDevice beaconDevice = new BeaconDevice();

        // Type 8 forwards bytes 15-25 without decoding them.
        String sendData = this.rawData.substring(30, 52);
        beaconDevice.setSendData(sendData);

        return beaconDevice;
    }
}
