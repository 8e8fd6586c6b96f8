/*
 * Builds a delimited location report from a BeeLocationPacketVM, adding optional cell-tower, GPS
 * and beacon sections, and sends it to the configured listener over UDP or TCP. doSend is the
 * entry point: it picks sendSync or sendTcpSync from the settings, and each of those calls
 * getBeeLocationPacketString, which also advances the stored MAAB sequence for packets not taken
 * from the cache. The built string is kept in sendString, which sendSync reads for its log lines.
 * After a successful send, setLastPing records the local time in the settings and pushes it to the
 * application's observer.
 */
package com.elvovan.maab.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvovan.beacon.libs.BeaconDevice;
import com.elvovan.beacon.libs.BeaconSendData;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.model.BaseStation;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The AsyncTask callbacks do no sending; the work runs synchronously on whatever thread calls
 * doSend.
 */
public class SendUpdateTask extends AsyncTask<BeeLocationPacketVM, String, Boolean> {

    private static final String TAG = "Debug";
    private int packetLength;

    /**
     * Only sendSync assigns this field; it is kept here so onCancelled can close a datagram socket
     * that is still open.
     */
    private DatagramSocket socket;

    private InetAddress dest = null;

    private SendUpdateTask() {
    }

    private String sendString = "";
    private boolean isUdp = true;

    private MaabSettings mMaabSettings=null;
    /**
     * Settings come from the application-wide holder returned by TheApplication.getSettings().
     */
    public SendUpdateTask(Context context) {
        mMaabSettings= TheApplication.getSettings();
    }

    private String getBeeLocationPacketString(BeeLocationPacketVM block, List<BeaconDevice> beaconList, List<BaseStation> baseStations) {
      return   getBeeLocationPacketString(mMaabSettings,block,beaconList,baseStations);
    }
    /**
     * Fields are collected in order: a header ("RBRES:"+userId, UTC time, "4", battery, "0"), PRF
     * with the alarm interval in seconds, "NM", then optional TOW, GPS, optional BLE, DEV with the
     * version name, and finally the sequence followed by "$". The joining loop then chooses the
     * separator before each field.
     */
    private String getBeeLocationPacketString(MaabSettings settings, BeeLocationPacketVM block, List<BeaconDevice> beaconList, List<BaseStation> baseStations) {

        StringBuffer buffer = new StringBuffer();

        String seperator = "";
        // The pattern yields 14 digits with no separators, formatted in UTC so the value does not
        // depend on the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        List<String> paramList = new ArrayList<>();
        paramList.add(("RBRES:" + block.deviceInfoState.get().userId.get()));
        paramList.add(format.format(new Date(block.createdAt.get())));
        paramList.add("4");
        // A missing battery reading is sent as "0.0"; otherwise Float.toString is used, so 87.5f
        // becomes "87.5".
        paramList.add(block.deviceInfoState.get().batteryPercentage.get() == null ? "0.0" : Float.toString(block.deviceInfoState.get().batteryPercentage.get()));
        paramList.add("0");
        paramList.add("PRF");
        // Integer division drops the fraction, so 90000 ms becomes "90" and 1500 ms becomes "1".
        paramList.add(settings.getPeriodicLocationAlarmInterval() / 1000 + "");
        paramList.add("NM");

        // The TOW section is added only for a non-empty list: "TOW", "1", the tower count, then
        // the comma-joined tower fields.
        if (baseStations != null && baseStations.size() > 0) {
            paramList.add("TOW");
            paramList.add("1");
            paramList.add(baseStations.size() + "");
            paramList.add(getTowerString(baseStations));
        }

        paramList.add("GPS");
        paramList.add("1");
        // With no GPS state or no latitude, the section becomes "GPS,1,0,00". Otherwise it becomes
        // "1","0" followed by latitude, longitude, altitude and accuracy, each formatted with up
        // to four decimals; a missing value is sent as "0.0".
        if (block.gpsLocationState.get() == null || block.gpsLocationState.get().latitude.get() == null) {
            paramList.add("0");
            paramList.add("00");
        } else {
            paramList.add("1");
            paramList.add("0");
            paramList.add(block.gpsLocationState.get().latitude.get() == null ? "0.0" : getDecimalFormat(block.gpsLocationState.get().latitude.get().doubleValue()));
            paramList.add(block.gpsLocationState.get().longitude.get() == null ? "0.0" : getDecimalFormat(block.gpsLocationState.get().longitude.get().doubleValue()));
            paramList.add(block.gpsLocationState.get().altitude.get() == null ? "0.0" : getDecimalFormat(block.gpsLocationState.get().altitude.get().doubleValue()));
            paramList.add(block.gpsLocationState.get().accuracy.get() == null ? "0.0" : getDecimalFormat(block.gpsLocationState.get().accuracy.get()));
        }


        // An empty beacon list still passes this check; only a null list or BLE turned off leaves
        // the section out. Loco scan forces the "SL" send type whatever type is configured.
        if (settings.isBleOn() && beaconList != null) {
            BeaconSendData data = new BeaconSendData(beaconList);
            paramList.add(data.getStringFromList(settings.isLocoScan()?"SL":settings.getBleSendType()));
        }

        // The nine empty strings after "DEV","1" produce runs of consecutive commas in the output,
        // which keep the version name at a fixed field position.
        paramList.add("DEV");
        paramList.add("1");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add("");
        paramList.add(settings.getVersionName());
        paramList.add(block.sequenceNumber.get() + "$");

        // The sequence is read as hexadecimal, incremented and stored as lowercase hex with no
        // padding, so "0A" becomes "b" and "ff" becomes "100". A value that is not valid hex
        // throws NumberFormatException here. sendTcpSync catches it in its general handler, while
        // sendSync catches only IOException.
        if (!block.isFromCache.get()) {
            int seq = Integer.parseInt("" + block.sequenceNumber.get(), 16) + 1;
            String newHex = Integer.toHexString(seq);

            /**
             * advance the MAAB sequence for packets not taken from the cache.
             * */
            settings.setMaabSequence(newHex);

        }

        // The separator written before a field is decided after the previous field. ";" goes
        // before TOW, GPS, DEV, PRF and a beacon string starting with "BLE,", and "," goes before
        // everything else. A minimal packet therefore reads like
        // "RBRES:7,<time>,4,87.5,0;PRF,300,NM;GPS,1,0,00;DEV,1,,,,,,,,,,<version>;1a$".
        for (int i = 0; i < paramList.size(); i++) {
            buffer.append(seperator).append(paramList.get(i));

            if (i == paramList.size() - 1) {
                seperator = ",";
            } else if (paramList.get(i + 1).equalsIgnoreCase("tow")) {
                seperator = ";";
            } else if (paramList.get(i + 1).startsWith("BLE,")) {
                seperator = ";";
            } else if (paramList.get(i + 1).equalsIgnoreCase("gps")) {
                seperator = ";";
            } else if (paramList.get(i + 1).startsWith("DEV")) {
                seperator = ";";
            } else if (paramList.get(i + 1).startsWith("PRF")) {
                seperator = ";";
            } else {
                seperator = ",";
            }

            // This override always puts ";" before the last field, so the sequence and its "$" are
            // set apart from the version name.
            seperator = (i == paramList.size() - 2) ? ";" : seperator;
        }

        sendString = buffer.toString();
        Log.i("response_string", sendString);
        return buffer.toString();
    }

    private String getDecimalFormat(double number) {
        // At most four fractional digits are kept and trailing zeros are dropped, so 12.345678
        // becomes "12.3457" and 5.0 becomes "5". The decimal point is always ".", whatever the
        // default locale, since "," separates the packet's fields.
        DecimalFormat decimalFormat = new DecimalFormat("##.####", DecimalFormatSymbols.getInstance(Locale.US));
        return decimalFormat.format(number);
    }

    /**
     * For each tower it emits MCC, MNC, LAC, CID and dBm, joined by commas into one flat list. LAC
     * and CID are uppercase hex, so 4660 becomes "1234" and -1 becomes "FFFFFFFF". An exception
     * from a tower's getters is printed and the loop moves on to the next tower.
     */
    private String getTowerString(List<BaseStation> towers) {
        String seperator = "";
        StringBuffer buffer = new StringBuffer();
        List<String> paramList = new ArrayList<>();
        for (int i = 0; i < towers.size(); i++) {
            BaseStation baseStation = towers.get(i);
            try {

                paramList.add(baseStation.getMcc() + "");
                paramList.add(baseStation.getMnc() + "");
                paramList.add(Integer.toHexString(baseStation.getLac()).toUpperCase());
                paramList.add(Integer.toHexString(baseStation.getCid()).toUpperCase());
                paramList.add(baseStation.getDbm() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < paramList.size(); i++) {
            buffer.append(seperator).append(paramList.get(i));
            seperator = ",";
        }

        return buffer.toString();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

    /**
     * This releases a datagram socket that sendSync may still hold open, so a cancelled task does
     * not leave it bound.
     */
    @Override
    protected void onCancelled() {
        if (socket != null)
            socket.close();
        super.onCancelled();
    }

    /**
     * The last-ping timestamp is written before the attempt, so it changes whether or not the send
     * succeeds. A server type equal to "udp" in any letter case selects UDP; every other value
     * selects TCP.
     */
    public boolean doSend(BeeLocationPacketVM block, List<BeaconDevice> beaconList, List<BaseStation> baseStations) {
        /**
         * Send over UDP or TCP depending on the configured server type
         * and return the success/failure.
         * */
        mMaabSettings.setLastPingTimestamp(System.currentTimeMillis());
        if (mMaabSettings.getSendServerType().toLowerCase().equals( "udp")) {
            return sendSync(block, beaconList, baseStations);
        } else {
            return sendTcpSync(block, beaconList, baseStations);
        }
    }

    /**
     * The listener host name is resolved on each call and a new socket on an ephemeral local port
     * sends one datagram. The packet string is encoded with the platform default charset.
     */
    public boolean sendSync(final BeeLocationPacketVM block, List<BeaconDevice> beaconList, List<BaseStation> baseStations) {

        try {
            isUdp = true;
            Log.i("server_link", mMaabSettings.getListener() + "/" + mMaabSettings.getServerPort());

            Logger.log("listener info: " + mMaabSettings.getListener() + "/" + mMaabSettings.getServerPort() + " UDP");

            byte[] buffer = getBeeLocationPacketString(block, beaconList, baseStations).getBytes();

            dest = InetAddress.getByName(mMaabSettings.getListener());
            // The socket is kept in a field so onCancelled can close it; it is closed after the
            // send either way.
            socket = new DatagramSocket();
            Log.i("cash_sync",getBeeLocationPacketString(block, beaconList, baseStations) +" :: UDP");

            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, dest, mMaabSettings.getServerPort());
            Log.d(TAG, "sending...");
            // UDP gives no delivery confirmation, so a true result only means the datagram was
            // handed to the socket without an IOException.
            socket.send(packet);

            new BeeLogDB(BeeLogDB.TYPE_INFO, "Sent: " + sendString).save();

            Log.d(TAG, "sent!");
            setLastPing();
            Logger.log("sent : " + sendString);
            return true;

        } catch (IOException e) {
            Log.d(TAG, "failed!");
            Logger.log("Sever Type : UDP : ");
            Logger.log("Failed to send the packet. reason: " + e.getMessage());
            mMaabSettings.showNotification("Sync Failed",e.getLocalizedMessage(),2);
            new BeeLogDB(BeeLogDB.TYPE_ERROR, "Failed to send the packet. reason: " + e.getMessage()).save();
        } finally {
            if (socket != null) socket.close();
        }
        return false;
    }

    /**
     * The port defaults to the TCP server port, but more than 20 beacons switch it to the router
     * port (25 beacons go to the router, 20 do not). Loco scan then overrides both the host and
     * the port: 30500 on staging, 30000 otherwise. Connect and read timeouts are both 30 seconds.
     */
    public boolean sendTcpSync(BeeLocationPacketVM block, List<BeaconDevice> beaconList, List<BaseStation> baseStations) {
        java.net.Socket client = null;
        BufferedWriter out = null;
        BufferedReader in = null;

        try {
            if (block.isFromCache.get()) {
            }
            String packetString=getBeeLocationPacketString(block, beaconList, baseStations);
            int listenerPort = mMaabSettings.getTcpServerPort();
            String listenerAddress = mMaabSettings.getListener();
            if (beaconList != null && !beaconList.isEmpty()) {
                listenerPort = beaconList.size() > 20 ? mMaabSettings.getTcpRouterServerPort() : mMaabSettings.getTcpServerPort();
            }

            if (mMaabSettings.isLocoScan()) {
                if (mMaabSettings.isStaging()) {
                    listenerAddress = mMaabSettings.getLocoListener();
                    listenerPort = 30500;
                }else {
                    listenerAddress = mMaabSettings.getLocoListener();
                    listenerPort = 30000;

                }
            }

            Log.i("server_link", listenerAddress + ":" + listenerPort + " TCP");

            long startTime = System.currentTimeMillis();
            client = new java.net.Socket();
            client.setSoTimeout(30000); // 30 seconds
            client.connect(new InetSocketAddress(listenerAddress, listenerPort), 30000); // 30 seconds timeout
            long connectTime = System.currentTimeMillis();

            out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
            in = new BufferedReader(new InputStreamReader(client.getInputStream()));

            // The packet is written with no line terminator and no reply is read, so success means
            // only that the flush completed.
            out.write(packetString);
            out.flush();

            new BeeLogDB(BeeLogDB.TYPE_INFO, "Sent From TCP: " + packetString).save();
            setLastPing();
            Logger.log("Sent: " + packetString);

            return true;

        } catch (SocketTimeoutException ste) {
            Log.e(TAG, "TCP Connection Timeout: " + ste.getMessage());
            Logger.log("TCP Timeout while connecting or sending: " + ste.getMessage());
            mMaabSettings.showNotification("Sync Timeout", "TCP connection timed out", 2);
            new BeeLogDB(BeeLogDB.TYPE_ERROR, "TCP Timeout: " + ste.getMessage()).save();

        } catch (IOException e) {
            Log.e(TAG, "TCP I/O Error: " + e.getMessage(), e);
            Logger.log("Failed to send packet (I/O): " + e.getMessage());
            mMaabSettings.showNotification("Sync Failed", e.getLocalizedMessage(), 2);
            new BeeLogDB(BeeLogDB.TYPE_ERROR, "I/O Error: " + e.getMessage()).save();

        } catch (Exception e) {
            Log.e(TAG, "TCP Error: " + e.getMessage(), e);
            Logger.log("Unexpected TCP error: " + e.getMessage());
            mMaabSettings.showNotification("Sync Error", e.getLocalizedMessage(), 2);
            new BeeLogDB(BeeLogDB.TYPE_ERROR, "Unexpected Error: " + e.getMessage()).save();

        } finally {
            // Errors raised while closing are ignored, so they cannot change the result that has
            // already been chosen.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (client != null && !client.isClosed()) client.close();

                Log.d(TAG, "TCP socket closed");
            } catch (IOException e) {

            }
        }

        return false;
    }

    /**
     * The time uses the default locale and local time zone, for example "5-03-…", with no zero
     * padding on the day. It is called only after a successful send.
     */
    private void setLastPing(){
        SimpleDateFormat dateformatJava = new SimpleDateFormat("d-MM-yyyy HH:mm:ss", Locale.getDefault());
        final String lastPingTime=dateformatJava.format(new Date());
        mMaabSettings.setLastBlePing(lastPingTime);
        TheApplication.getInstance().getObserver().setValue(lastPingTime);
    }

    @Override
    protected Boolean doInBackground(BeeLocationPacketVM... params) {
        isCancelled();
        return null;
    }
}
