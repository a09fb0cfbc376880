package com.bellatra.android.apps.tvremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.myremote.DeviceConnectActivity;
import com.bellatra.android.apps.tvremote.protocol.ForwardingSender;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;

import java.util.ArrayList;

/**
 * Base of the screens that work the TV: binds the CoreService, connects to the TV and holds the
 * command sender of the screen.
 */
public class BaseActivity extends Activity implements KeyCodeButton.KeyCodeHandler {

	private static final String LOG_TAG = "BaseActivity";

	/** Request code of the device finder screen, as the callers' onActivityResult expect. */
	private static final int REQUEST_DEVICE_FINDER = 4;

	/**
	 * TV versions by phase, read by EbonyUIActivity.getCurrentVersion. The TV models of each phase
	 * are not in the code, so each table holds the version named after it.
	 */
	protected static final String[] phase_1_devices = {"1"};
	protected static final String[] phase_1_devices_PDL6550 = {"1_PDL6550"};
	protected static final String[] phase_1_6940 = {"1_6940"};
	protected static final String[] phase_2_X730 = {"2_X730"};
	protected static final String[] phase_2_653X = {"2_653X"};
	protected static final String[] phase_3_devices = {"3"};
	protected static final String[] phase_3_devices_9340 = {"3_9340"};
	protected static final String[] phase_3_devices_6000 = {"3_6000"};
	protected static final String[] phase_3_devices_5840 = {"3_5840"};
	protected static final String[] phase_3_devices_PDL = {"3_PDL"};
	protected static final String[] phase_3_devices_6640 = {"3_6640"};
	protected static final String[] phase_3_devices_6540 = {"3_6540"};
	protected static final String[] phase_3_devices_PDL660 = {"3_PDL660"};

	/** Forwards to the sender of the current connection; with none, nothing is sent. */
	protected final ForwardingSender commands = new ForwardingSender();

	private CoreService mCoreService = null;
	private final ArrayList<Runnable> mWaitingForService = new ArrayList<Runnable>();
	private Dialog mPendingDialog = null;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCoreService = ((CoreService.LocalBinder) service).getService();
			ArrayList<Runnable> waiting = new ArrayList<Runnable>(mWaitingForService);
			mWaitingForService.clear();
			for (Runnable runnable : waiting) {
				runnable.run();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mCoreService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, CoreService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		dismissPendingDialog();
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	public ICommandSender getCommands() {
		return commands;
	}

	/** Registers a receiver of this app's own broadcasts; from Android 13 other apps can't reach it. */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/** Null until the service is bound. */
	public CoreService getConnectionManager() {
		return mCoreService;
	}

	public RemoteDevice getTarget() {
		return mCoreService == null ? null : mCoreService.getTarget();
	}

	/**
	 * Connects to the current or the last TV; with none, the device finder opens.
	 */
	public void initconnect() {
		executeWhenCoreServiceAvailable(new Runnable() {
			public void run() {
				mCoreService.connect(BaseActivity.this);
			}
		});
	}

	public void disconnect() {
		commands.setSender(null);
		if (mCoreService != null) {
			mCoreService.disconnect();
		}
	}

	public void onConnectionSuccessful(ICommandSender sender) {
		commands.setSender(sender);
		dismissPendingDialog();
		logConnectionStatus("Connected");
	}

	public boolean getIsConnected() {
		return mCoreService != null && mCoreService.isConnected();
	}

	/**
	 * Ends pairing. After RESULT_OK the TV knows this phone, and the connection is made.
	 */
	public void finishPairing(int aResult) {
		logConnectionStatus("Pairing finished: " + aResult);
		if (aResult == RESULT_OK && mCoreService != null) {
			mCoreService.connect(this);
		}
	}

	/**
	 * Starts a connection round from this screen: the device list loads once the service is bound.
	 */
	public void setOnConnect() {
		executeWhenCoreServiceAvailable(new Runnable() {
			public void run() {
				onLoadDeviceList();
			}
		});
	}

	/**
	 * Shows the TVs to choose from: the device finder screen. DeviceConnectActivity lists them in
	 * place.
	 */
	public void onLoadDeviceList() {
		startActivityForResult(new Intent(this, DeviceConnectActivity.class), REQUEST_DEVICE_FINDER);
	}

	/** Screens that run a device finder stop it here. */
	public void stopDiscovery() {
	}

	public void executeWhenCoreServiceAvailable(Runnable runnable) {
		if (mCoreService != null) {
			runnable.run();
		} else {
			mWaitingForService.add(runnable);
		}
	}

	public void logConnectionStatus(String status) {
		Log.i(LOG_TAG, getClass().getSimpleName() + ": " + status + ", connected " + getIsConnected());
	}

	public void showPendingDialog(String title) {
		dismissPendingDialog();
		mPendingDialog = new Dialog(this, R.style.PendingDialog);
		mPendingDialog.setContentView(R.layout.ebony_pending_dialog);
		((TextView) mPendingDialog.findViewById(R.id.connect_pending_title)).setText(title);
		mPendingDialog.findViewById(R.id.pending_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPendingDialog();
			}
		});
		mPendingDialog.show();
	}

	public void dismissPendingDialog() {
		if (mPendingDialog != null) {
			mPendingDialog.dismiss();
			mPendingDialog = null;
		}
	}

	/**
	 * Asks for the PIN that the TV shows, and sends it.
	 */
	void showPairingDialog() {
		dismissPendingDialog();
		final View view = getLayoutInflater().inflate(R.layout.pairing, null);
		new AlertDialog.Builder(this).setTitle(R.string.pairing_label).setView(view).setCancelable(false)
				.setPositiveButton(R.string.pairing_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPendingDialog(getString(R.string.pairing_waiting));
						String pin = ((EditText) view.findViewById(R.id.pairing_pin_entry)).getText().toString();
						mCoreService.pair(pin, BaseActivity.this);
					}
				}).setNegativeButton(R.string.pairing_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishPairing(RESULT_CANCELED);
					}
				}).show();
	}

	void onPairingResult(boolean paired) {
		dismissPendingDialog();
		Toast.makeText(this, paired ? R.string.pairing_succeeded_toast : R.string.pairing_failed_toast,
				Toast.LENGTH_SHORT).show();
		finishPairing(paired ? RESULT_OK : RESULT_CANCELED);
	}

	/** A key button pressed: its key goes down on the TV. */
	public void onTouch(Key.Code keyCode) {
		getCommands().key(keyCode, Key.Action.DOWN);
	}

	/** A key button released: its key goes up. */
	public void onRelease(Key.Code keyCode) {
		getCommands().key(keyCode, Key.Action.UP);
	}

	public void showActivity(Class<?> activity) {
		startActivity(new Intent(this, activity));
	}

	/**
	 * Lets go of the drawables and children of a view tree, so a destroyed screen frees them.
	 */
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public boolean isBelongTo(String[] devices, String version) {
		for (String device : devices) {
			if (device.equals(version)) {
				return true;
			}
		}
		return false;
	}
}
