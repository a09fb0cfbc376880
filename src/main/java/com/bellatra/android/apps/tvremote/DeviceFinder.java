package com.bellatra.android.apps.tvremote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Finds the TVs on the network and lists them. It sends a discovery request to the address of the
 * "tvremote.tv.address" setting (127.0.0.1 by default; never a broadcast address), port
 * "tvremote.discovery.port" (9101), again each broadcast_timeout until it is stopped. A TV answers
 * with four lines: its name, its Anymote port, its version and its MAC address.
 */
public class DeviceFinder {
	public static final String LOG_TAG = "DeviceFinder";
	private static final String DISCOVERY_REQUEST = "DISCOVER tvremote";

	private ArrayAdapter<RemoteDevice> mAdapter = null;
	private DatagramSocket mSocket = null;
	private volatile boolean mStopped = false;

	/**
	 * Lists every TV that answers; target and recentlyConnected are not used (the screen lists
	 * those itself). The search starts when aSearch is set.
	 */
	public void loadDeviceListFromMainView(final Activity activity, ListView list, RemoteDevice target,
			ArrayList<RemoteDevice> recentlyConnected, boolean aSearch) {
		mAdapter = new ArrayAdapter<RemoteDevice>(activity, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ListEntryView view = convertView instanceof ListEntryView ? (ListEntryView) convertView
						: (ListEntryView) LayoutInflater.from(getContext()).inflate(
								R.layout.device_list_item_layout, parent, false);
				view.setDevice(getItem(position));
				return view;
			}
		};
		list.setAdapter(mAdapter);
		if (!aSearch) {
			return;
		}
		try {
			mSocket = new DatagramSocket();
			mSocket.setSoTimeout(activity.getResources().getInteger(R.integer.broadcast_timeout));
		} catch (SocketException e) {
			Log.e(LOG_TAG, "no discovery socket", e);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				search(activity);
			}
		}).start();
	}

	public void setOnStop() {
		mStopped = true;
		if (mSocket != null) {
			mSocket.close();
		}
	}

	private void search(Activity activity) {
		byte[] request = DISCOVERY_REQUEST.getBytes(StandardCharsets.UTF_8);
		byte[] buffer = new byte[1024];
		try {
			InetAddress address = InetAddress.getByName(System.getProperty("tvremote.tv.address", "127.0.0.1"));
			int port = Integer.getInteger("tvremote.discovery.port", 9101);
			while (!mStopped) {
				mSocket.send(new DatagramPacket(request, request.length, address, port));
				try {
					while (true) {
						DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
						mSocket.receive(answer);
						String[] lines = new String(answer.getData(), 0, answer.getLength(),
								StandardCharsets.UTF_8).split("\n");
						if (lines.length < 4) {
							continue;
						}
						final RemoteDevice device;
						try {
							device = new RemoteDevice(lines[0], answer.getAddress(),
									Integer.parseInt(lines[1].trim()), lines[2], lines[3]);
						} catch (NumberFormatException e) {
							continue;
						}
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (mAdapter.getPosition(device) < 0) {
									mAdapter.add(device);
								}
							}
						});
					}
				} catch (SocketTimeoutException e) {
					// no more answers this round
				}
			}
		} catch (IOException e) {
			if (!mStopped) {
				Log.e(LOG_TAG, "discovery failed", e);
			}
		}
	}

	/**
	 * A found TV in the list: its name and address.
	 */
	public static class ListEntryView extends LinearLayout {
		public ListEntryView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setDevice(RemoteDevice device) {
			((TextView) findViewById(R.id.device_list_item_name)).setText(device.getName());
			((TextView) findViewById(R.id.device_list_target_addr)).setText(device.getAddress().getHostAddress());
		}
	}
}
