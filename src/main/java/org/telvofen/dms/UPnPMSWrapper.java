/*
 * Connects a client to the media server's local binder. On connection it keeps the binder and
 * registers the listener passed to the constructor as a media-server callback; on disconnection it
 * unregisters that listener and drops the binder.
 */
package org.telvofen.dms;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class UPnPMSWrapper implements ServiceConnection{
    private static final String TAG = "DMS/UPnPMSWrapper";
    private UPnPMediaServerBinder mBinder=null;
    private IUPnPMediaServerCallbacks mListener=null;
    private boolean mIsMediaServerBinded = false;
    public UPnPMSWrapper(IUPnPMediaServerCallbacks aListener)
    {
        Log.i(TAG, "UPnPMSWrapper");
        mListener = aListener;

    }
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(TAG, "onServiceConnected");
        // The cast succeeds only when the service returns a UPnPMediaServerBinder instance, which
        // needs a same-process binder.
        mBinder = (UPnPMediaServerBinder)iBinder;
        mIsMediaServerBinded = true;
        mBinder.registerMediaServerCallback(mListener);
    }

    public void onServiceDisconnected(ComponentName componentName) {
        Log.i(TAG, "onServiceDisconnected");
        mIsMediaServerBinded = false;
        mBinder.unregisterMediaServerCallback(mListener);
        mBinder = null;
    }

    public boolean isBinded()
    {
        return mIsMediaServerBinded;
    }
    /**
     * Returns null before onServiceConnected and after onServiceDisconnected.
     */
    public UPnPMediaServerBinder getMediaServer()
    {
        return mBinder;
    }

}
