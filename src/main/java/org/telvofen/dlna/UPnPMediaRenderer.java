/*
 * The Java side of a native media renderer. Requests coming from native code for volume, mute,
 * transport, playlists and transforms are forwarded to one listener, and when no listener is set
 * they return -1, null or 0 instead. Calls going the other way use the native methods declared at
 * the end: most Set and Event methods start a new thread per call and return 0 at once, while the
 * playlist, play and subtitle notifications call native code on the caller's thread. startMR and
 * stopMR keep the started flag in step with the native StartMR and StopMR calls. SetStateVar reads
 * that flag and does nothing while the renderer is stopped.
 */
package org.telvofen.dlna;

import android.os.Handler;
import android.util.Log;

public class UPnPMediaRenderer implements IUPnPMediaRendererEvents {
	private static final String TAG = "DLNA/UPnPMR";
	/**
	 * Service and variable indices for the native state-variable call; sendMuteLastChange passes
	 * the service index and the mute index.
	 */
	private static int MR_SERVICE_RCS = 0;
	private static int MR_RCS_VAR_Volume = 7;
	private static int MR_RCS_VAR_Mute = 9;

	/**
	 * Set from the native StartMR result and cleared by stopMR; it gates repeated starts and stops
	 * and all SetStateVar calls.
	 */
	private boolean started = false;
	/**
	 * A single listener; addUPnPEventListener replaces any previous one and
	 * removeUPnPEventListener clears it.
	 */
	private IUPnPMediaRendererEvents eventlistener;
	private AudioManagerReceiver mAudio = new AudioManagerReceiver();
	private Handler handle = new Handler();


	/**
	 * Each call starts its own thread that passes the three values back to native
	 * eventThreadHandler and returns at once, so two quick calls may reach native code in either
	 * order.
	 */
	public void javaThreadHandler(int dmr_event, long data, int delay) {
		Log.i(TAG, "javaThreadHandler");
		callbackThread callback = new callbackThread(dmr_event,data,delay);
		Thread t = new Thread(callback);
		t.start();
	}

	/**
	 * A null name skips the native call and returns 0; otherwise the native SetName result is
	 * returned.
	 */
	public int setFriendlyName(String name) {
		int ret = 0;
		if (name != null) {
			Log.i(TAG, "Calling  SetName, name: " + name);
			ret = SetName(name);
			Log.i(TAG, "return from SetName =" + ret);
		}
		return ret;
	}

	public String getFriendlyName() {
		Log.i(TAG, "getFriendlyName");
		String name = GetName();
		Log.i(TAG, "getFriendlyName Name = " + name);
		return name;
	}

	/**
	 * Native StartMR runs only while not started; a false result leaves started false so a later
	 * call retries, and once started, the new arguments are ignored and true is returned.
	 */
	public boolean startMR(String ipAddress, String webDirectory, String TvName) {
		Log.i(TAG, "Begin startMR, ipAddress: " + ipAddress + ", webDirectory: " + webDirectory + ", TvName: "	+ TvName);

		if (started == false) {
			Log.i(TAG, "Inside if before startMR");
			started = StartMR(ipAddress, webDirectory, TvName);
			Log.i(TAG, "Inside if after startMR");
		}
		Log.i(TAG, "End startMR");
		return started;
	}

	public boolean isDMRStarted() {
		return started;
	}

	public void stopMR() {
		// Only calls native StopMR after a successful start, so repeated stops are harmless.
		if (started == true) {
			Log.i(TAG, "StopMR");
			StopMR();
			started = false;
		}
	}

	@Override
	public int getVolume() {
		Log.i(TAG, "getVolume");
		int volume;
		// -1 tells the caller that no listener is available to supply the volume.
		if (eventlistener == null) {
			Log.i(TAG, "eventlistener is null");
			volume = -1;
		} else {
			volume = eventlistener.getVolume();
		}
		return volume;
	}

	@Override
	public void setVolume(int newVolume) {
		Log.i(TAG, "setVolume = " + newVolume);
		if (eventlistener == null) {
			Log.i(TAG, "eventlistener is null");
		}else {
			eventlistener.setVolume(newVolume);
		}
	}

	/**
	 * Sends the mute value as decimal text, for example 1 becomes "1", with notify flag 1; it is
	 * silently dropped if the renderer is not started, because SetStateVar checks that.
	 */
	public void sendMuteLastChange(int mute){
		Log.i(TAG," sendMuteLastChange = "+mute);
		String temp = "" + mute;
		SetStateVar(MR_SERVICE_RCS, MR_RCS_VAR_Mute, temp, 1);
	}

	@Override
	public int getMute() {
		int mute;
		if (eventlistener == null) {
			Log.i(TAG, "eventlistener is null");
			mute = -1;
		} else {
			mute = eventlistener.getMute();
		}
		return mute;
	}

	@Override
	public void setMute(int mute) {
		Log.i(TAG, "setMute value = " + mute);
		if (eventlistener == null) {
			Log.i(TAG, "eventlistener is null");
		}else {
			eventlistener.setMute(mute);
		}
	}

	public void initialzeStack(String webDirectory) {
		Log.i(TAG, "initialzeStack ");
		InitialzeStack(webDirectory);
	}

	public void addUPnPEventListener(IUPnPMediaRendererEvents listener) {
		Log.i(TAG, "addUPnPEventListener");
		eventlistener = listener;
	}

	public void removeUPnPEventListener() {
		Log.i(TAG, "removeUPnPEventListener");
		eventlistener = null;
	}

	@Override
	public int Stop(int instanceID) {
		Log.i(TAG, "Stop");
		// -1 is returned when no listener is set; the same default is used by Play, Pause, Seek,
		// next, previous and the playlist methods.
		int ret = -1;
		if(eventlistener!= null){
			Log.i(TAG, "Stop inside eventlistener ");
			ret = eventlistener.Stop(instanceID);
		}else{
			Log.i(TAG, "Stop else of eventlistener");
		}
		return ret;
	}

	@Override
	public int Play(int instanceID, int Speed) {
		Log.i(TAG, "Play Speed = " + Speed);
		int ret = -1;	
		if(eventlistener!= null){
			Log.i(TAG, "Speed inside eventlistener ");  
			ret = eventlistener.Play(instanceID, Speed);   
		}else{
			Log.i(TAG, "Play else of eventlistener");
		}
		return ret;

	}

	@Override
	public int Pause(int instanceID) {	
		Log.i(TAG, "Pause");
		int ret = -1;

		if(eventlistener!= null){
			Log.i(TAG, "Pause inside eventlistener ");  
			ret = eventlistener.Pause(instanceID);  
			Log.i(TAG, "Pause ret = "+ ret);
		}else{
			Log.i(TAG, "Pause else of eventlistener");
		}
		return ret;

	}

	@Override
	public int createPlayList(UPnPAVObject[] playList, int numItems) {
		Log.e(TAG, "PlayList: createPlayList Call received at JAVA:"+ numItems);
		return  (eventlistener != null) ?  eventlistener.createPlayList(playList,numItems) : -1;
	}

	@Override
	public int addToPlayList(UPnPAVObject[] playList, int numItems) {
		Log.e(TAG, "PlayList: addToPlayList Call received at JAVA:"+ numItems);
		return ( eventlistener != null) ? eventlistener.addToPlayList(playList, numItems) : -1;
	}

	@Override
	public int resetPlayList() {
		Log.e(TAG, "PlayList: resetPlayList Call received at JAVA:");
		return  (eventlistener != null) ? eventlistener.resetPlayList() : -1;
	}

	@Override
	public int[] SetAVTransportUrl(int instanceID, String url,UPnPAVObject cpmsObject) {
		Log.i(TAG,"SetAVTransportUrl Url = "+ url);
		// Without a listener the caller gets this new two-element array of zeros; with one, the
		// listener's array is returned, and it must have at least two entries because the log
		// reads ret[0] and ret[1].
		int[] ret = new int[2];
		if(eventlistener!= null){
			Log.i(TAG, "SetAVTransportUrl inside eventlistener Url = "+ url);
			ret = eventlistener.SetAVTransportUrl(instanceID,url,cpmsObject);
			Log.i(TAG, "SetAVTransportUrl returning to jni ret0=" + ret[0]+ "ret1="+ret[1]);
		}
		return ret;
	}

	@Override
	public int Seek(int instanceID, int seekMode, String target,int len) {
		Log.i(TAG,"Seek");
		int ret = -1;
		if(eventlistener != null){
			Log.i(TAG, "Seek inside eventlistener ");  
			Log.i(TAG,"InstanceID="  + instanceID + "+SeekMode" + seekMode + " Target=" + target + " len=" + len);
			ret = eventlistener.Seek(instanceID,seekMode,target,len); 
		}else{
			Log.i(TAG, "Seek else of eventlistener");
		}
		return ret;
	}

	@Override
	public int next(int instanceID) {
		Log.i(TAG,"Next request received from JNI");
		return (eventlistener != null) ? eventlistener.next(instanceID) : -1;
	}

	@Override
	public int previous(int instanceID) {
		Log.i(TAG,"Previous request received from JNI");
		return (eventlistener != null) ? eventlistener.previous(instanceID) : -1;
	}

	/**
	 * Returns 0 before the thread has run; the native DMRSetPlayState result is only logged.
	 */
	public int SetPlayState(int playState) {
		int ret = 0;

		Log.i(TAG, "setPlayState = " + playState);
		PlayerState p = new PlayerState(playState);
		Thread t = new Thread(p);
		t.start();
		return ret;
	}

	@Override
	public UPnPTransformSetting getRendererItemInfo(UPnPAVObject obj) {
		Log.e(TAG,"Subtitle: getRendererItemInfo call received at Java layer");
		// The transform and subtitle getters return null when no listener is set.
		return (eventlistener != null) ? eventlistener.getRendererItemInfo(obj) : null;
	}

	@Override
	public UPnPTransform[] getAllAvailableTransforms() {	
		Log.e(TAG,"Subtitle:getAllAvailableTransforms call received in Java");	  
		return (eventlistener != null) ? eventlistener.getAllAvailableTransforms() : null;
	}
	@Override
	public UPnPTransformSetting[] getAllowedSubtitleList() {
		Log.e(TAG,"Subtitle:getAllowedSubtitleList call received in Java");
		return (eventlistener != null) ? eventlistener.getAllowedSubtitleList() : null;
	}
	@Override
	public UPnPTransformSetting[] getTransform() {
		Log.e("UPnPMediaRenderer:","Transform: getTransform call received in Java");
		return (eventlistener != null) ?  eventlistener.getTransform() : null;
	}
	@Override
	public int setTransform(UPnPTransformSetting transformsList[], int size) {
		Log.i(TAG, "Transform: setTransform call received in Java, size:" +size);
		// setTransform and getAllowedTransform fall back to 0 rather than -1 when no listener is
		// set.
		return (eventlistener != null) ?  eventlistener.setTransform(transformsList,size) : 0;
	}
	@Override
	public int getAllowedTransform() {
		Log.i(TAG, "Transform: getAllowedTransform call recevied in JAVA");
		return (eventlistener != null) ? eventlistener.getAllowedTransform() : 0;
	}
	public int SetPlaySpeed(int playSpeed) {
		int ret = 0;

		Log.i(TAG, "SetPlaySpeed = " + playSpeed);
		PlayerSpeed pSpeed = new PlayerSpeed(playSpeed);
		Thread t = new Thread(pSpeed);
		t.start();
		return ret;
	}

	/**
	 * While not started the request is dropped without a thread and 0 is still returned, so
	 * callers cannot tell a dropped update from a sent one.
	 */
	public int SetStateVar(int servId, int varId, String value,int sendNotify) {
		int ret = 0;
		Log.i(TAG, "SetStateVar ");
		if(isDMRStarted()){
			StateVariable s = new StateVariable(servId,varId,value,sendNotify);
			Thread t = new Thread(s);
			t.start();
		}
		return ret;
	}

	/**
	 * The int arguments are widened to long in PlayProgress to fit the native signature; as with
	 * the other threaded calls, 0 is returned before native code runs.
	 */
	public int SetPlayProgressState(int seconds, int totaltime,
			int readbytes, int totalbytes) {
		PlayProgress pp = new PlayProgress(seconds, totaltime, readbytes,totalbytes);
		Thread t = new Thread(pp);
		t.start();
		return 0;
	}

	/**
	 * The parameter is final so the anonymous thread can capture it; the native result is
	 * discarded.
	 */
	public int EventLastChange(final int service) {
		Thread lastChange = new Thread("DMREventLastChangethread") {
            public void run() {
				DMREventLastChange(service);
            }  
        };
        lastChange.start();
		return 0;
	}

	/**
	 * Runs native DMRRemovePauseSeek on its own named thread with both flags and returns 0 without
	 * waiting.
	 */
	public int RemovePauseSeek(final int removePause,final int removeSeek) {
		Thread removePauseSeek = new Thread("DMRRemovePauseSeek") {
            public void run() {
				DMRRemovePauseSeek(removePause,removeSeek);
            }  
        };
        removePauseSeek.start();
		return 0;
	}

	/**
	 * Unlike the threaded Set methods, this and the following notifications call native code
	 * directly on the caller's thread.
	 */
	public void playlistCleared() {
		Log.i(TAG, "playlistCleared calling JNI MEthod");
		PlaylistCleared();
	}
    public void onPlayCallback(int index) {
    	Log.i(TAG, "onPlayCallback calling JNI MEthod");
    	OnPlayCallback(index);
    }
    public void setSupportedSubtitleList(UPnPTransformSetting subtitleTransformObject[]){
    	Log.i(TAG, "Transform:setSupportedSubtitleList calling JNI MEthod");
    	SetSupportedSubtitleList(subtitleTransformObject);
    }
    public void subtitleSelected(UPnPTransformSetting subtitleTransformObject) {
    	Log.i(TAG, "Transform:subtitleSelected calling JNI MEthod");
    	SubtitleSelected(subtitleTransformObject);

    }
    public void setTransformDone(int status) {
        	Log.i(TAG, "Transform:setTransformDone calling JNI MEthod");
        	SetTransformDone(status);
    }
    
	/**
	 * Holds one progress update for a worker thread; the values are stored as long because
	 * DMRSetPlayProgressState takes longs.
	 */
	class PlayProgress implements Runnable {
		private long mSeconds;
		private long mTotaltime;
		private long mReadbytes;
		private long mTotalbytes;

		PlayProgress(int seconds, int totaltime, int readbytes,int totalbytes) {
			mSeconds = seconds;
			mTotaltime = totaltime;
			mReadbytes = readbytes;
			mTotalbytes = totalbytes;
		}
		public void run() {
			Log.i(TAG, "Calling  DMRSetPlayProgressState m_seconds="
					+ mSeconds + " m_totaltime=" + mTotaltime
					+ " m_readbytes" + mReadbytes + " m_totalbytes" + mTotalbytes);
			int ret = DMRSetPlayProgressState(mSeconds, mTotaltime, mReadbytes,
					mTotalbytes);
			Log.i(TAG, "return from DMRSetPlayProgressState =" + ret);
		}
	}

	/**
	 * Carries one state-variable update to a worker thread, which makes a single native
	 * DMRSetStateVar call.
	 */
	class StateVariable implements Runnable{
		private int mServId;
		private int mVarId;
		private String mValue;
		private int mSendNotify;

		StateVariable(int servId, int varId, String value, int sendNotify){
			mServId = servId;
			mVarId = varId;
			mValue = value;
			mSendNotify = sendNotify;
		}
		public void run(){
			Log.i(TAG, "Calling  DMRSetStateVar");
			int ret = DMRSetStateVar(mServId,mVarId,mValue,mSendNotify);
			Log.i(TAG, "return from DMRSetStateVar =" + ret);		}
	}

	/**
	 * Carries a play speed to a worker thread that calls native DMRSetPlaySpeed once.
	 */
	class PlayerSpeed implements Runnable{
		private int mplaySpeed;

		PlayerSpeed(int playSpeed){
			mplaySpeed = playSpeed;
		}
		public void run() {
			Log.i(TAG, "Calling  DMRSetPlayState = " + mplaySpeed);
			int ret = DMRSetPlaySpeed(mplaySpeed);
			Log.i(TAG, "return from DMRSetPlayState =" + ret);
		}
	}

	/**
	 * Carries a play state to a worker thread that calls native DMRSetPlayState once.
	 */
	class PlayerState implements Runnable {
		private int mplayState;

		PlayerState(int playState) {
			mplayState = playState;
		}

		public void run() {
			Log.i(TAG, "Calling  DMRSetPlayState = " + mplayState);
			int ret = DMRSetPlayState(mplayState);
			Log.i(TAG, "return from DMRSetPlayState =" + ret);
		}
	}


	/**
	 * The Runnable that javaThreadHandler runs on a new thread; it passes its event, data and
	 * delay back to native eventThreadHandler unchanged.
	 */
	class callbackThread implements Runnable {
		private int m_dmr_event;
		private long m_data;
		private int m_delay;

		callbackThread(int dmr_event,long data,int delay){
			m_dmr_event = dmr_event;
			m_data = data;
			m_delay = delay;
		}
		
		public void run() {
			Log.i("callbackThread", "Calling  eventThreadHandler m_dmr_event="
					+ m_dmr_event + " m_data="+ m_data+ " m_delay="	+ m_delay);

			eventThreadHandler(m_dmr_event, m_data,m_delay);
			Log.i("callbackThread", "return from eventThreadHandler");

		}
	}
	/**
	 * Native methods implemented outside Java; the library providing them must be loaded before
	 * any of them is called, or the call throws UnsatisfiedLinkError.
	 */
	private native void eventThreadHandler(int dmr_event, long data,int delay);
	private native String GetName();
	private native int SetName(String name);
	private native void InitialzeStack(String webDirectory);
	private native int DMRSetPlaySpeed(int playSpeed);
	private native int DMRSetPlayState(int playState);
	private native int DMRSetStateVar(int servId, int varId, String value,int sendNotify);
	private native int DMRSetPlayProgressState(long seconds, long totaltime,long readbytes, long totalbytes);
	private native int DMREventLastChange(int service);
	private native int DMRRemovePauseSeek(int removePause,int removeSeek);
	private native boolean StartMR(String ipAddress, String webDirectory,String TvName);
	private native void StopMR();
	private native void PlaylistCleared();
    private native void OnPlayCallback(int index);
    private native void SetSupportedSubtitleList(UPnPTransformSetting subtitleTransformObject[]);
    private native void SubtitleSelected(UPnPTransformSetting subtitleTransformObject);
    private native void SetTransformDone(int status);
}
