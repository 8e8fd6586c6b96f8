package com.elvovan.maab.task;

import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServerTask {
	AsyncTask<String, String, String> outter_su;
	//This is used for UDP
	private AsyncTask<Void, Void, Void> async;
	private volatile boolean serverActive = true;

	public void runUdpServer() {

		async = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				byte[] lMsg = new byte[4096];
				DatagramPacket dp = new DatagramPacket(lMsg, lMsg.length);
				DatagramSocket ds = null;
				try {
					// The listener binds fixed port 8600. If the port is already bound, the
					// constructor throws and the loop never runs.
					ds = new DatagramSocket(8600);

					// Clearing serverActive only takes effect after receive returns, so a stop
					// waits for the next incoming packet.
					while (serverActive) {
						ds.receive(dp);
						byte[] data = dp.getData();
						// Only the received bytes are decoded. The buffer is reused for each packet,
						// so bytes past that length are left over from earlier packets.
						String msg = new String(data, 0, dp.getLength());
						Log.i("UDPServerTask", "UDP Packet length:" + dp.getLength() + " Data:" + msg);

						if (msg.regionMatches(0, "UPDATE", 0,6)) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (ds != null) {
						ds.close();
					}
				}

				return null;
			}
		};
		// The thread-pool executor keeps this blocking loop from occupying the serial AsyncTask
		// executor.
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void stop_UDP_Server() {
        serverActive = false;
	}

}
