/*
 * Exposes the media-renderer manager to a bound client through a remote binder interface. onCreate
 * fetches the shared MediaRendererManager singleton, and each binder method logs, forwards its
 * arguments to that manager and returns the manager's int or boolean result unchanged. onBind
 * hands the same binder object to every client. onDestroy unregisters the callback and clears the
 * playlist before dropping the manager reference. Binder calls therefore depend on onCreate having
 * run first.
 */
package org.telvofen.dlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.telvofen.contentexplorer.dlna.IUPnPRendererCallbacks;

public class UPnPMediaRendererService extends Service {
	private static final String TAG = "DLNA/UPnPMRService1";
	/**
	 * Set in onCreate and cleared in onDestroy; every binder method dereferences it, so it must be
	 * non-null whenever a client calls in.
	 */
	private MediaRendererManager mMRManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		// Initialise manager
		mMRManager = MediaRendererManager.getInstance();
	}

	/**
	 * Binder to received calls from the CE app
	 */
	private final IRemoteUPnPMediaRendererService.Stub mRendererBinder = new IRemoteUPnPMediaRendererService.Stub() {

		// Passes the client's callback object to the manager, which uses it to report renderer
		// events back to the client.
		@Override
		public void registerRendererCallback(IUPnPRendererCallbacks cb) throws RemoteException {
			Log.i(TAG, "DLNA:registerRendererCallback");
			mMRManager.registerRendererCallBack(cb);

		}

		// Takes no argument, so the client does not name which callback to drop.
		@Override
		public void unregisterRendererCallback() throws RemoteException {
			Log.i(TAG, "DLNA:unregisterRendererCallback");
			mMRManager.unregisterRendererCallBack();
		}

		// The int returned by this and the other int DMR_ methods is the manager's own status
		// code, handed back to the remote caller without interpretation.
		@Override
		public int DMR_SetPlayState(int PlayState) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_SetPlayState");
			return mMRManager.SetPlayState(PlayState);
		}

		@Override
		public int DMR_SetPlaySpeed(int PlaySpeed) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_SetPlaySpeed");
			return mMRManager.SetPlaySpeed(PlaySpeed);
		}

		@Override
		public int DMR_SetPlayProgressState(int seconds, int totaltime, int readbytes, int totalbytes) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_SetPlayProgressState");
			return mMRManager.SetPlayProgressState(seconds, totaltime, readbytes, totalbytes);
		}

		@Override
		public int DMR_EventLastChange(int Service) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_EventLastChange");
			return mMRManager.EventLastChange(Service);
		}

		@Override
		public int DMR_RemovePauseSeek(int removePause, int removeSeek) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_RemovePauseSeek");
			return mMRManager.RemovePauseSeek(removePause, removeSeek);
		}

		@Override
		public int DMR_SetStateVar(int servId, int varId, String Value, int sendNotify) throws RemoteException {
			Log.i(TAG, "DLNA:DMR_SetStateVar");
			return mMRManager.SetStateVar(servId, varId, Value, sendNotify);
		}

		// The playlist and transform methods below are one-way notifications from the client; they
		// return nothing and only update the manager.
		@Override
		public void DMR_PlayListCleared() throws RemoteException {
			Log.i(TAG, "Playlist:DMR_PlayListCleared notification received from CE");
			mMRManager.playlistCleared();
		}

		@Override
		public void DMR_OnPlayCallback(int index) throws RemoteException {
			Log.i(TAG, "Playlist:DMR_OnPlayCallback notification received from CE, index:" + index);
			mMRManager.onPlayCallback(index);
		}

		// The array is forwarded as it arrived over the binder.
		@Override
		public void DMR_SetSupportedSubtitleList(UPnPTransformSetting[] subtitleTransformObject) throws RemoteException {
			Log.i(TAG, "Transform:DMR_SetSupportedSubtitleList notification received from CE");
			mMRManager.setSupportedSubtitleList(subtitleTransformObject);
		}

		@Override
		public void DMR_subtitleSelected(UPnPTransformSetting subtitle) throws RemoteException {
			Log.i(TAG, "Transform:DMR_subtitleSelected notification received from CE");
			mMRManager.subtitleSelected(subtitle);
		}

		@Override
		public void DMR_SetTransformDone(int status) throws RemoteException {
			Log.i(TAG, "Transform:DMR_subtitleSelected notification received from CE");
			mMRManager.setTransformDone(status);

		}

		@Override
		public int DMR_SetFriendlyName(String name) throws RemoteException {
			Log.i(TAG, "DLNA:setFriendlyName, name: " + name);
			return mMRManager.setFriendlyName(name);
		}

		// Start, stop and started-query map directly onto the manager's renderer lifecycle.
		@Override
		public void DMR_Start() throws RemoteException {
			Log.i(TAG, "DMR_Start");
			mMRManager.startMR();
		}

		@Override
		public void DMR_Stop() throws RemoteException {
			Log.i(TAG, "DMR_Stop");
			mMRManager.stopMR();

		}

		@Override
		public boolean DMR_isStarted() throws RemoteException {
			Log.i(TAG, "DMR_isStarted");
			return mMRManager.isDMRStarted();
		}

	};

	/**
	 * The intent is ignored, so every bind gets the same binder regardless of what was requested.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");
		return mRendererBinder;
	}

	/**
	 * The callback is unregistered and the playlist cleared while the manager is still reachable,
	 * because the field is nulled right after.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy unBind Service happened");
		mMRManager.unregisterRendererCallBack();
		mMRManager.playlistCleared();
		mMRManager = null;
	}
}
