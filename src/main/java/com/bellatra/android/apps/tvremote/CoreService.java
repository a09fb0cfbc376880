package com.bellatra.android.apps.tvremote;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.anymote.AnymoteClient;
import com.google.anymote.Messages;
import com.bellatra.android.apps.tvremote.protocol.AnymoteSender;
import com.bellatra.android.apps.tvremote.protocol.ICommandReceiver;
import com.bellatra.android.apps.tvremote.protocol.ProtocolConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The connection manager that the activities bind: keeps the target TV and the recently connected
 * ones, connects to the target (pairing first when the TV asks for it), and turns the TV's replies
 * into the broadcasts the screens listen for.
 */
public class CoreService extends Service implements ICommandReceiver {

	private static final String LOG_TAG = "CoreService";
	private static final String PREFS_NAME = "core_service";
	private static final String PREF_RECENT = "recently_connected";
	private static final String PREF_CLIENT_ID = "client_id";

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<RemoteDevice> mRecentlyConnected = new ArrayList<RemoteDevice>();
	private SharedPreferences mPrefs = null;
	private String mClientId = null;
	private RemoteDevice mTarget = null;
	private AnymoteSender mSender = null;
	private boolean mConnecting = false;
	private boolean mFinderShown = false;
	private boolean mKeepConnected = false;

	public class LocalBinder extends Binder {
		CoreService getService() {
			return CoreService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mClientId = mPrefs.getString(PREF_CLIENT_ID, null);
		if (mClientId == null) {
			mClientId = UUID.randomUUID().toString();
			mPrefs.edit().putString(PREF_CLIENT_ID, mClientId).apply();
		}
		for (String line : mPrefs.getString(PREF_RECENT, "").split("\n")) {
			String[] f = line.split("\t", -1);
			try {
				if (f.length == 5) {
					mRecentlyConnected.add(new RemoteDevice(f[0], InetAddress.getByName(f[1]),
							Integer.parseInt(f[2]), f[3], f[4]));
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "bad recent device " + line);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * With no activity bound, the connection ends unless it is to be kept.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		if (!mKeepConnected) {
			disconnect();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	public RemoteDevice getTarget() {
		return mTarget;
	}

	public void setTarget(RemoteDevice target) {
		mTarget = target;
	}

	/** Most recent first, at most R.integer.recently_connected_count, kept across starts. */
	public ArrayList<RemoteDevice> getRecentlyConnected() {
		return mRecentlyConnected;
	}

	public void setKeepConnected(boolean keepConnected) {
		mKeepConnected = keepConnected;
	}

	/** The device finder is up; a failed connection may show it again. */
	public void deviceFinderFinished() {
		mFinderShown = false;
	}

	public boolean isConnected() {
		return mSender != null && mSender.isConnected();
	}

	/**
	 * Connects to the target, or else to the last connected TV; with neither, the listener loads the
	 * device list. The result reaches the listener on the main thread: onConnectionSuccessful, the
	 * pairing dialog when the TV asks for a PIN, or the device list when the TV can't be reached.
	 * A connection to another TV than the target (the connected TV heads the recent list) ends.
	 */
	public void connect(final BaseActivity listener) {
		if (isConnected() && (mTarget == null || mTarget.equals(mRecentlyConnected.get(0)))) {
			final AnymoteSender sender = mSender;
			mHandler.post(new Runnable() {
				public void run() {
					listener.onConnectionSuccessful(sender);
				}
			});
			return;
		}
		disconnect();
		if (mTarget == null && !mRecentlyConnected.isEmpty()) {
			mTarget = mRecentlyConnected.get(0);
		}
		if (mTarget == null) {
			showDeviceFinder(listener);
			return;
		}
		if (mConnecting) {
			return;
		}
		mConnecting = true;
		final RemoteDevice device = mTarget;
		new Thread(new Runnable() {
			public void run() {
				final AnymoteSender sender = new AnymoteSender(CoreService.this);
				Boolean opened;
				try {
					opened = sender.connect(device.getAddress(), device.getPort(), mClientId);
				} catch (IOException e) {
					Log.e(LOG_TAG, "cannot connect to " + device.getName(), e);
					opened = null;
				}
				final Boolean result = opened;
				mHandler.post(new Runnable() {
					public void run() {
						mConnecting = false;
						if (result == null) {
							mTarget = null;
							showDeviceFinder(listener);
						} else if (result) {
							mSender = sender;
							addRecentlyConnected(device);
							listener.onConnectionSuccessful(sender);
						} else {
							listener.showPairingDialog();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the PIN that the TV shows for the target; the result reaches the listener's
	 * onPairingResult on the main thread.
	 */
	void pair(final String pin, final BaseActivity listener) {
		final RemoteDevice device = mTarget;
		new Thread(new Runnable() {
			public void run() {
				boolean paired;
				try {
					paired = AnymoteClient.pair(device.getAddress(), device.getPort(), mClientId, pin);
				} catch (IOException e) {
					paired = false;
				}
				final boolean result = paired;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onPairingResult(result);
					}
				});
			}
		}).start();
	}

	public void disconnect() {
		if (mSender != null) {
			mSender.close();
			mSender = null;
		}
	}

	private void showDeviceFinder(BaseActivity listener) {
		if (!mFinderShown) {
			mFinderShown = true;
			listener.onLoadDeviceList();
		}
	}

	private void addRecentlyConnected(RemoteDevice device) {
		mRecentlyConnected.remove(device);
		mRecentlyConnected.add(0, device);
		int count = getResources().getInteger(R.integer.recently_connected_count);
		while (mRecentlyConnected.size() > count) {
			mRecentlyConnected.remove(count);
		}
		StringBuilder lines = new StringBuilder();
		for (RemoteDevice recent : mRecentlyConnected) {
			lines.append(recent.getName()).append('\t').append(recent.getAddress().getHostAddress())
					.append('\t').append(recent.getPort()).append('\t').append(recent.getVersion())
					.append('\t').append(recent.getMacAddress()).append('\n');
		}
		mPrefs.edit().putString(PREF_RECENT, lines.toString()).apply();
	}

	public void onReceivedFlingRes(Messages.FlingResult flingRes, Integer err) {
		boolean success = flingRes.getResult() == Messages.FlingResult.Result.SUCCESS;
		sendBroadcast(new Intent("com.xmic.remote.onflingresult").putExtra("com.xmic.remote.result",
				success ? "com.xmic.remote.onflingresult.suc" : "com.xmic.remote.onflingresult.fail"));
	}

	/**
	 * action is the data type of the TV's reply.
	 */
	public void onReceivedData(String action, String data) {
		Intent intent = null;
		if (ProtocolConstants.COMMAND_PULL_URL.equals(action)) {
			intent = new Intent("com.xmic.remote.pulledurl").putExtra("com.xmic.remote.pulledurl.key", data);
		} else if (ProtocolConstants.ENABLE_MYREMOTE_SENSOR_SUC.equals(action)) {
			intent = new Intent("com.xmic.remote.sensorenable").putExtra("com.xmic.remote.sensorenable.key",
					"com.xmic.remote.sensorenable.suc");
		} else if (ProtocolConstants.ENABLE_MYREMOTE_SENSOR_FAIL.equals(action)) {
			intent = new Intent("com.xmic.remote.sensorenable").putExtra("com.xmic.remote.sensorenable.key",
					"com.xmic.remote.sensorenable.fail");
		} else if (ProtocolConstants.NEED_SENSOR_DATA.equals(action)) {
			// "type,rate"
			String[] typeAndRate = data.split(",");
			intent = new Intent("com.xmic.remote.sensor.regis")
					.putExtra("com.xmic.remote.sensorregi.type", Integer.parseInt(typeAndRate[0]))
					.putExtra("com.xmic.remote.sensorregi.rate", Integer.parseInt(typeAndRate[1]));
		} else if (ProtocolConstants.NOT_NEED_SENSOR_DATA.equals(action)) {
			intent = new Intent("com.xmic.remote.sensor.unregis");
		} else if (XMICCommand.COMMAND_OF_XMIC.equals(action)) {
			XMICCommand command = XMICCommand.fromString(data);
			if (command.getAction() == XMICCommand.ACTION_GET_AMBILIGHT_STATE) {
				intent = new Intent(XMICCommand.EXTRA_AMBILIGHT_STATE).putExtra(XMICCommand.EXTRA_AMBILIGHT_STATE,
						command.getBooleanExtra(XMICCommand.EXTRA_AMBILIGHT_STATE));
			} else if (command.getAction() == XMICCommand.ACTION_GET_AMBILIGHT_BRIGHTNESS) {
				intent = new Intent(XMICCommand.EXTRA_AMBILIGHT_BRIGHTNESS).putExtra(
						XMICCommand.EXTRA_AMBILIGHT_BRIGHTNESS,
						command.getIntExtra(XMICCommand.EXTRA_AMBILIGHT_BRIGHTNESS));
			}
		} else if (ProtocolConstants.COMMAND_GET_TVINFO.equals(action)) {
			intent = new Intent(ProtocolConstants.COMMAND_GET_TVINFO).putExtra(ProtocolConstants.EXTRA_SYSTEM_INFO,
					data);
		}
		if (intent != null) {
			sendBroadcast(intent);
		} else {
			Log.i(LOG_TAG, "reply not handled: " + action + " " + data);
		}
	}
}
