/*
 * Keeps the DLNA control point running while the device has network. onCreate publishes the
 * service as a static context, starts a looper thread whose handler starts or stops the control
 * point, registers the Wi-Fi and power receivers, fetches the control-point and renderer manager
 * singletons and starts the control point. Wi-Fi broadcasts become NOTIFY_NET_CONNECTED or
 * NOTIFY_NET_DISCONNECTED messages, so startDlnaService and stopDlnaService run on that background
 * thread rather than the main thread. Both check the control point's current state first, so a
 * repeated connect or disconnect event does not start or stop it twice.
 */
package org.telvofen.dlna;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

public class UPnPService extends Service {
	private static final String TAG = "DLNA/UPnPService";

	private ControlPointManager mControlPoint = null;
	private MediaRendererManager mMediaRenderer = null;
	/**
	 * Created on the looper thread in createHandler, not in the constructor, so it stays null
	 * until that thread has run.
	 */
	Handler mThreadHandler = null;

	/**
	 * Static, so code holding no reference to this service can still reach its context.
	 */
	public static Context mContext;
	private ConnectivityManager cm;
	private BroadcastReceiver mWifiStateReceiver = null;
	private static final int NOTIFY_NET_DISCONNECTED = 0;
	private static final int NOTIFY_NET_CONNECTED = 1;

	/**
	 * Shares the value 1 with NOTIFY_NET_CONNECTED, but the two go to different handlers, so they
	 * never collide.
	 */
	private static final int NOTIFY_POWERSTATE_CHANGE = 1;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the service.
	 */
	private final Handler mDLNAPowerStateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_POWERSTATE_CHANGE:
				Log.i(TAG, "PowerState:mDLNAPowerStateHandler-NOTIFY_POWERSTATE_CHANGE");
				powerStateChanged();
				break;

			default:
				Log.e(TAG, "PowerState:mDLNAPowerStateHandler - Default case");
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// The context and the handler thread are set up before the receivers are registered,
		// because the Wi-Fi receiver posts to mThreadHandler.
		setContext(this);
		createHandler();
		registerForPowerChangeEvents();
		registerWifiStateChange();
		// create dmc
		mControlPoint = ControlPointManager.getInstance(this);
		mMediaRenderer = MediaRendererManager.getInstance(this);

		isActiveInterfaceAvailable();
		Log.i(TAG, "onCreate calling StartControlPointManager");
		mControlPoint.StartControlPointManager();
	}

	private static void setContext(Context mContext) {
		UPnPService.mContext = mContext;
	}

	/*
	 * Start the DLNA Dmc
	 */
	private void startDlnaService() {

		// Falls back to the no-argument getInstance when onCreate has not yet filled the field.
		if (mControlPoint == null) {
			mControlPoint = ControlPointManager.getInstance();
		}
		// startdmc is called only when the control point reports itself closed; otherwise the
		// event is just logged.
		if (mControlPoint != null && mControlPoint.isDlnaClosed()) {
			Log.i(TAG, "startDlnaService -- StartControlPointManager");
			mControlPoint.startdmc();
		} else {
			Log.i(TAG, "dlna is started!");
		}
	}

	/**
	 * Stop the DLNA DMC
	 */
	private void stopDlnaService() {

		if (mControlPoint == null) {
			mControlPoint = ControlPointManager.getInstance();
		}
		// stopdmc is called only when the control point reports itself started, and any exception
		// from it is logged so the handler thread keeps running.
		if (mControlPoint != null && mControlPoint.isDlnaStarted()) {
			Log.i(TAG, "stopDlnaService -- StopControlPointManager");
			try {
				mControlPoint.stopdmc();
			} catch (Exception e) {
				Log.e(TAG, "CP:Exception while StopControlPointManager:" + e.getMessage());
			}
		} else {
			Log.i(TAG, "dlna is stopped!");
		}
	}

	/*
	 * register network change events
	 */
	private void registerForNetworkChangeEvents() {
		// Acts on connectivity broadcasts directly in the receiver, so start and stop would run on
		// the main thread.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, "onRceive..Network has changed:" + intent.getAction() + "  " + intent.getData() + " " + intent.getDataString());
				NetworkInfo linfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				Log.i(TAG, "Broadcast Intent NetworkInfo: " + linfo);

				if (linfo != null && linfo.isConnected()) {
					Log.e(TAG, "Active interface is available...Starting DLNA Service");
					startDlnaService();
				} else {
					Log.e(TAG, "Active interface is not available...Stopping DLNA Service");
					stopDlnaService();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/*
	 * Register Wifi State Change
	 */

	private void registerWifiStateChange() {
		if (mWifiStateReceiver == null) {
			IntentFilter intentrfilter = new IntentFilter();
			intentrfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mWifiStateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.e(TAG, "onRceive..Network has changed: " + intent.getAction());
					Parcelable info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					if (info != null) {
						NetworkInfo linfo = (NetworkInfo) info;
						Log.i(TAG, "Broadcast Intent NetworkInfo: " + linfo);

						// A receiver that fires before the looper thread has built mThreadHandler
						// returns early, and that network event is lost.
						if (linfo != null) {
							if (mThreadHandler == null) {
								Log.i(TAG, "mThreadHandler is null");
								return;
							}

							NetworkInfo.State state = linfo.getState();
							// States other than CONNECTED and DISCONNECTED, such as CONNECTING,
							// send no message.
							if (state == NetworkInfo.State.CONNECTED) {
								Log.i(TAG, "Active interface is available...Starting DLNA Service");
								mThreadHandler.sendEmptyMessage(NOTIFY_NET_CONNECTED);
							} else if (state == NetworkInfo.State.DISCONNECTED) {
								Log.i(TAG, "Active interface is not available...Stopping DLNA Service");
								mThreadHandler.sendEmptyMessage(NOTIFY_NET_DISCONNECTED);
							}
						}
					}
				}
			};

			Log.i(TAG, "registerWifiStateChange");
			registerReceiver(mWifiStateReceiver, intentrfilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (mWifiStateReceiver != null) {
			// Nulling the field lets registerWifiStateChange register a fresh receiver if it is
			// called again.
			unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
		super.onDestroy();
	}

	/*
	 * Check Active interface is available
	 */

	private boolean isActiveInterfaceAvailable() {
		Log.i(TAG, "DLNA:isActiveInterfaceAvailable ");
		boolean status = false;
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Network types 9 and 1 are the platform's ethernet and Wi-Fi types; ethernet is checked
		// first, so when both are connected only the ethernet branch runs.
		NetworkInfo mEthState = cm.getNetworkInfo(9);// ETHERNET
		NetworkInfo mWifiState = cm.getNetworkInfo(1);// WIFI

		if (mEthState != null && mEthState.getState() == NetworkInfo.State.CONNECTED) {
			Log.i(TAG, "DLNA:isActiveInterfaceAvailable eth0");
			status = true;
		} else if (mWifiState != null && mWifiState.getState() == NetworkInfo.State.CONNECTED) {
			Log.i(TAG, "DLNA:isActiveInterfaceAvailable wlan0");
			status = true;
		} else {
			status = false;
		}

		return status;
	}

	/**
	 * The filter has no actions added, so the receiver registered here matches no broadcast by
	 * action.
	 */
	private void registerForPowerChangeEvents() {
		IntentFilter logfilter = new IntentFilter();
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				mDLNAPowerStateHandler.sendEmptyMessage(NOTIFY_POWERSTATE_CHANGE);
			}
		}, logfilter);
	}

	private void powerStateChanged() {
	}

	/*
	 * create handler to handle en/disabling dlna
	 */
	public void createHandler() {

		Log.i(TAG, "createHandler");
		Thread lthread = new Thread("DLNA/UPnPService_2") {
			public void run() {
				// Looper.prepare must come before the Handler is created, so the handler attaches
				// to this thread's looper; Looper.loop then blocks and processes messages for the
				// life of the thread.
				Looper.prepare();

				mThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Log.i(TAG, ">>handleMessage, msg.what: " + msg.what);
						switch (msg.what) {
						case NOTIFY_NET_DISCONNECTED:
							stopDlnaService();
							break;

						case NOTIFY_NET_CONNECTED:
							startDlnaService();
							break;
						default:
							Log.e(TAG, "Default case");
						}
					}
				};
				Looper.loop();
			}
		};

		lthread.start();
	}
}
