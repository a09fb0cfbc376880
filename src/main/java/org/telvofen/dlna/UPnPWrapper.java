/*
 * Keeps the control-point binder handed over when a service connects, registering the listener on
 * connect and unregistering it on disconnect. The cast in onServiceConnected works only if the
 * service returns its UPnPControlPointBinder object itself, as it does within the same process.
 */
package org.telvofen.dlna;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class UPnPWrapper implements ServiceConnection {

	private UPnPControlPointBinder mBinder = null;
	private IUPnPCPCallbacks mListener = null;
	private boolean mIsControlPointBinded = false;

	public UPnPWrapper(IUPnPCPCallbacks listener) {
		this.mListener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Alog.e("DLNA/ALOG_APP", "UPnPWrapper", "Service connected");
		mBinder = (UPnPControlPointBinder) binder;
		mIsControlPointBinded = true;
		mBinder.registerControlPointCallback(mListener);

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Alog.e("DLNA/ALOG_APP", "UPnPWrapper", "Service disconnected");
		mBinder.unregisterControlPointCallback(mListener);
		mBinder = null;
		mIsControlPointBinded = false;

	}

	public boolean isBinded() {
		return mIsControlPointBinded;
	}

	/**
	 * Returns null before connection and after disconnection, so check isBinded first.
	 */
	public UPnPControlPointBinder getControlPoint() {
		return mBinder;
	}


}
