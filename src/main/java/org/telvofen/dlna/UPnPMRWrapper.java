/*
 * A ServiceConnection that, on connect, casts the received IBinder to UPnPMediaRendererBinder and
 * registers the caller's callbacks with it. On disconnect it unregisters those callbacks and drops
 * the binder, and isBinded and getMediaRenderer report that state.
 */
package org.telvofen.dlna;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class UPnPMRWrapper implements ServiceConnection {
	private UPnPMediaRendererBinder mBinder = null;
	private IUPnPMRCallbacks mListener = null;
	private boolean mIsMediaRendererBinded = false;

	public UPnPMRWrapper(IUPnPMRCallbacks listener) {
		mListener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Alog.e("DLNA/ALOG_APP", "UPnPMRWrapper", "Service connected");
		// The cast holds only when the service hands back its own UPnPMediaRendererBinder object
		// in the same process; any other binder throws ClassCastException.
		mBinder = (UPnPMediaRendererBinder) binder;
		mIsMediaRendererBinded = true;
		mBinder.registerMediaRendererCallback(mListener);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Alog.e("DLNA/ALOG_APP", "UPnPMRWrapper", "Service disconnected");
		// Depends on an earlier onServiceConnected having set mBinder.
		mBinder.unregisterMediaRendererCallback(mListener);
		mBinder = null;
		mIsMediaRendererBinded = false;
	}

	public boolean isBinded() {
		return mIsMediaRendererBinded;
	}

	public UPnPMediaRendererBinder getMediaRenderer() {
		return mBinder;
	}
}
