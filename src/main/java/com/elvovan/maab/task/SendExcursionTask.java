/*
 * Builds a 21-field excursion text packet from a location packet, the stored settings and the
 * ExcursionVM, then sends it over UDP with sendSync or over TCP with sendTcpSync. Both send paths
 * build the packet first, which advances the hex sequence number in MaabSettings and stores the
 * text in the static sendString that later log and notification messages read. Each outcome,
 * success or IOException, is saved as a NotificationDB row plus a BeeLogDB entry, and the method
 * returns true or false. The send methods run synchronously on the caller's thread, and
 * onCancelled closes only the UDP socket field.
 */
package com.elvovan.maab.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.db.NotificationDB;
import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.ExcursionVM;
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
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SendExcursionTask extends AsyncTask<BeeLocationPacketVM, String, Boolean> {
    /**
     * Static, so it holds the last packet built by any instance of this task, not only this one.
     */
    static String sendString = "";
    /**
     * This is a field rather than a local so that onCancelled can close the UDP socket of a send
     * in progress.
     */
    DatagramSocket socket;
    int packetLength;
    InetAddress dest = null;
    private Context mContext;
    /**
     * Set to true by the UDP path and to false by the TCP path at the start of each send.
     */
    boolean isUdp = true;
    MaabSettings mMaabSettings = null;
    ExcursionVM excursionVM;


    private static final String TAG = "send_excursion_task";

    /**
     * Settings are fetched once here; excursionVM supplies fields 14 and 17 to 19 of every packet
     * this task builds.
     */
    public SendExcursionTask(Context context, ExcursionVM excursionVM) {
        mContext = context;
        this.excursionVM = excursionVM;
        mMaabSettings = TheApplication.getSettings(mContext);
    }

    /**
     * Uses this task's own settings, so both send paths advance the same stored sequence.
     */
    private String  getBeeLocationPacketString(BeeLocationPacketVM beeLocationPacket) {


        return getBeeLocationPacketString(mMaabSettings, beeLocationPacket);
    }

    /**
     * Each call sends the stored sequence number and advances it, as the location packets do, so
     * building a packet twice consumes two numbers.
     */
    public String  getBeeLocationPacketString(MaabSettings settings, BeeLocationPacketVM beeLocationPacket) {

        String response = "";

        // Field 1 is 14 digits from year to second, always in UTC whatever the device zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Sequence number is stored as hex and advanced by one per packet
        String maab_seq = settings.getMaabSequence();
        Log.i("seq_num", maab_seq + " Prev");
        // Example: stored "ff" is sent, parses to 255, becomes 256 and is written back as "100". A
        // value that is not hex throws NumberFormatException.
        Integer hex_mabb = Integer.parseInt("" + maab_seq, 16);
        int decimal = hex_mabb + 1;
        String hex_response_mabb = Integer.toHexString(decimal);
        Log.i("seq_num", hex_response_mabb + " ***After ");

        List<String> field = new ArrayList<String>();


        // The location state must be present: it is dereferenced here, so a missing state throws
        // NullPointerException before any field is built.
        Log.i("test_loc", String.valueOf(beeLocationPacket.gpsLocationState.get().latitude.get()) + " , " + String.valueOf(beeLocationPacket.gpsLocationState.get().longitude.get()));



        //field 0
        field.add("RBRES:" + settings.getBeeIMEI());

        //field 1
        field.add(format.format(new Date(beeLocationPacket.createdAt.get())));

        //field 2
        field.add("4");

        //field 3 ... batteary %
        field.add(beeLocationPacket.deviceInfoState.get().batteryPercentage.get() == null ? "0.0" : Float.toString(beeLocationPacket.deviceInfoState.get().batteryPercentage.get()));

        //field 4
        field.add("0");

        //field 5
        field.add("GPS");

        //field 6
        field.add("1");

        //field 7
        field.add("1");

        //field 8
        field.add("0");

        //field 9
        field.add(beeLocationPacket.gpsLocationState.get().latitude.get() == null ? "0.0" : Double.toString(beeLocationPacket.gpsLocationState.get().latitude.get()));

        //field 10
        field.add(beeLocationPacket.gpsLocationState.get().longitude.get() == null ? "0.0" : Double.toString(beeLocationPacket.gpsLocationState.get().longitude.get()));

        //field 11
        field.add(beeLocationPacket.gpsLocationState.get().altitude.get() != null ? Double.toString(beeLocationPacket.gpsLocationState.get().altitude.get()) : "0.0");

        //field 12
        field.add("EXC");

        //field 13
        field.add("1");

        //field 14
        field.add(excursionVM.getExcursionType());

        //field 15
        field.add("BLE");

        //field 16
        field.add("3");

        //field 17
        field.add(excursionVM.getImei().toUpperCase());

        //field 18
        field.add(excursionVM.getSensorValue());

        //field 19
        field.add(excursionVM.getGradientTime());

        //field 20
        field.add(maab_seq + "$");

        // The sequence is written back only after every field is built, so an exception above
        // leaves the stored number unchanged.
        settings.setMaabSequence(hex_response_mabb);

        String strr = "";
        StringBuffer data = new StringBuffer();


        Log.i("sent_str", field.toString());

        // Fields are comma separated; sections end after fields 4, 11 and 19 with ';'
        for (int i = 0; i < field.size(); i++) {
            // The separator chosen at index i goes in front of field i+1, so field 0 has no
            // leading separator, and index 20 leaves nothing trailing; the result reads
            // f0,f1,f2,f3,f4;f5,…,f11;f12,…,f19;f20.
            data.append(strr);
            data.append(field.get(i));

            if (i == 0) strr = ",";
            if (i == 1) strr = ",";
            if (i == 2) strr = ",";
            if (i == 3) strr = ",";
            if (i == 4) strr = ";";
            if (i == 5) strr = ",";
            if (i == 6) strr = ",";
            if (i == 7) strr = ",";
            if (i == 8) strr = ",";
            if (i == 9) strr = ",";
            if (i == 10) strr = ",";
            if (i == 11) strr = ";";
            if (i == 12) strr = ",";
            if (i == 13) strr = ",";
            if (i == 14) strr = ",";
            if (i == 15) strr = ",";
            if (i == 16) strr = ",";
            if (i == 17) strr = ",";
            if (i == 18) strr = ",";
            if (i == 19) strr = ";";
            if (i == 20) strr = "";
        }

        // After this line, sendString equals the packet just returned, which is what the send
        // paths quote in their messages.
        sendString = data.toString();

        Log.i(TAG, "excursion seq_num" + settings.getMaabSequence() + " After");

        Log.i(TAG, "excursion response_string " + sendString);

        return data.toString();
    }

    /**
     * Sends one datagram to the listener host on getServerPort and returns true once send returns;
     * there is no reply or acknowledgement step.
     */
    public boolean sendSync(BeeLocationPacketVM beeLocationPacket){
        NotificationDB notificationDB = new NotificationDB();
        notificationDB.setReceived(false);
        try{
            isUdp = true;

            Log.i("server_link", mMaabSettings.getListener() + "/" + mMaabSettings.getServerPort());

            // The packet is built before any network step, so the sequence advances even when the
            // send then fails. A non-hex stored sequence throws NumberFormatException, which is
            // not an IOException and escapes without a notification.
            String toSend = getBeeLocationPacketString(beeLocationPacket);
            // The bytes use the platform default charset.
            byte[] data = toSend.getBytes();

            // Host lookup failure raises UnknownHostException, an IOException, so it lands in the
            // failure branch below.
            this.dest = InetAddress.getByName(mMaabSettings.getListener());

            // A new socket is opened on every call and closed when the call ends; onCancelled also
            // closes it.
            this.socket = new DatagramSocket();

            Log.i("cash_sync", toSend + " :: TCP :: Excursion");
            DatagramPacket packet = new DatagramPacket(data, data.length, this.dest, mMaabSettings.getServerPort());
            Log.d(TAG, "sending...");
            this.socket.send(packet);
            new BeeLogDB(BeeLogDB.TYPE_INFO, "Sent: "+sendString).save();
            Log.d(TAG, "sent!");

            notificationDB.setMessage("Excursion sent : "+sendString);
            notificationDB.setCreateAt(System.currentTimeMillis());
            notificationDB.setSuccess(true);
            notificationDB.save();

            return true;
        } catch (IOException e) {
            Log.d(TAG, "failed!");

            Logger.log("Sever Type : UDP : ");
            Logger.log("Failed to send the packet. reason: " + e.getMessage());
            notificationDB.setMessage("Failed to send Excursion sent : "+sendString+" :: beacuse of "+e.toString());
            notificationDB.setCreateAt(System.currentTimeMillis());
            notificationDB.setSuccess(false);
            notificationDB.save();

            new BeeLogDB(BeeLogDB.TYPE_ERROR, "Failed to send the packet. reason: " + e.getMessage()).save();
            return false;
        } finally {
            // This runs on success and on failure, closing the socket opened above.
            if (this.socket != null) this.socket.close();
        }
    }

    /**
     * Opens a TCP connection to the listener on getTcpServerPort, writes one packet and closes the
     * connection, returning true once the write has been flushed.
     */
    public boolean sendTcpSync(BeeLocationPacketVM beeLocationPacket){

        NotificationDB notificationDB = new NotificationDB();
        notificationDB.setReceived(false);
        Socket socket = null;

        try{
            isUdp = false;

            Log.i("server_link", mMaabSettings.getListener() + "/" + mMaabSettings.getTcpServerPort() + " Tcp :: Excursion");
            String data = getBeeLocationPacketString(beeLocationPacket);

            // Permitting all StrictMode checks on the calling thread lets the connect run even on
            // the main thread without NetworkOnMainThreadException; the relaxed policy stays on
            // that thread after return.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            socket = new Socket();
            // A connect that takes longer than 5000 ms throws SocketTimeoutException, an
            // IOException, which is handled as a failure.
            socket.connect(
                    new InetSocketAddress(mMaabSettings.getListener(), mMaabSettings.getTcpServerPort()), 5000);

            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

            // The packet is written as is, with no line terminator added; flush pushes the
            // buffered characters out before success is recorded.
            output.write(data);
            output.flush();
            new BeeLogDB(BeeLogDB.TYPE_INFO, "Sent: "+sendString).save();
            Log.i(TAG, "sent TCP : " + data);
            Log.i("exc_sent_message", data);
            Logger.log("Sever Type : TCP");
            Logger.log("sent : " + sendString);

            notificationDB.setMessage("Excursion sent : "+sendString);
            notificationDB.setCreateAt(System.currentTimeMillis());
            notificationDB.setSuccess(true);
            notificationDB.save();

            // Closed here on success; on an exception the finally block below closes it.
            socket.close();
            return true;
        }catch (IOException e){
            Log.e("exc_sent_message", e.toString() + " Excursion sent error");
            Log.e(TAG, "sent TCP Fail: " + e.toString());

            Logger.log("Sever Type : TCP");
            Logger.log("Failed to send the packet. reason: "+e.getMessage());
            notificationDB.setMessage("Failed to send Excursion sent : "+sendString+" :: beacuse of "+e.toString());
            notificationDB.setCreateAt(System.currentTimeMillis());
            notificationDB.setSuccess(false);
            notificationDB.save();
            new BeeLogDB(BeeLogDB.TYPE_ERROR, "Failed to send the packet. reason: " + e.getMessage()).save();

            e.printStackTrace();

            return false;
        } finally {
            if (socket != null) {
                // An error while closing is ignored, so the true or false result already chosen
                // stands.
                try { socket.close(); } catch (IOException ignored) { }
            }
        }
    }

    @Override
    protected Boolean doInBackground(BeeLocationPacketVM... params) {

        if(this.isCancelled()){
            return null;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Only the UDP socket is closed here; the TCP socket is local to sendTcpSync and is closed
        // there.
        if(this.socket != null){
            this.socket.close();
        }
        super.onCancelled();
    }

}
