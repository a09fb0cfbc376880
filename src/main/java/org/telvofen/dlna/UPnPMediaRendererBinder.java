/*
 * Runs a UPnP media renderer and passes messages between it and the client callbacks registered on
 * this Android Binder. The renderer's requests come in through mMediaRendererEvents and are
 * answered at once by the first registered callback, which supplies the return value.
 * Notifications go through mCallbackHandler, which hands each one to every callback. Two fields
 * hold the renderer's state, mIsMediaRendererRunning and mrStatus: each start path sets
 * START_INPROGRESS before it starts the renderer and then sets the final state from the result.
 * The constructor starts the renderer when the setting reads 1, and shutdown stops it on a new
 * thread, which also deinitialises UPnP and posts a disabled notice.
 */
package org.telvofen.dlna;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class UPnPMediaRendererBinder extends Binder
{
	/**
	 * Used as the log tag and as the prefix of the stop thread's name.
	 */
	private static final String TAG = "DLNA/UPnPMRB2014111212";
	// Message IDs for the callback Handler
	private static final int NOTIFY_UPNP_ENABLED = 0;
	/**
	 * These two ids are handled by mCallbackHandler, which calls serviceEnabled or serviceDisabled
	 * on every registered callback.
	 */
	private static final int NOTIFY_UPNP_DISABLED = 1;
	
	//Events from Service
	private static final int NOTIFY_SET_AVTRANSPORT = 3;
	/**
	 * Ids 2 to 7 are handled by mCallbackHandler, and 8 and 9 by mDMRStateHandler, so ids must
	 * stay distinct within each handler.
	 */
	private static final int RCS_GET_VOLUME = 2;
	private static final int NOTIFY_PLAY = 5;
	private static final int NOTIFY_PAUSE = 6;
	private static final int NOTIFY_STOP = 4;
	private static final int NOTIFY_SEEK = 7;
	private static final int NOTIFY_FRIENDLYNAME_CHANGE = 8;
	private static final int NOTIFY_DMRSTATE_CHANGE = 9;
	/**
	 * These are values of mrStatus, not message ids. They reuse the numbers 0 to 2 but are never
	 * compared with message.what.
	 */
	private static final int MEDIA_RENDERER_STOPPED = 0;
	private static final int MEDIA_RENDERER_START_INPROGRESS = 1;
	private static final int MEDIA_RENDERER_STARTED = 2;

	
	// local variables
	private String mTvName = null;
	/**
	 * Set by the constructor and set to null by onDestroy. The forwarding methods from
	 * SetPlayState onward call it without checking for null, so they may only be used before
	 * onDestroy.
	 */
	private UPnPMediaRenderer mMediaRenderer = null; 
	private UPnPInit m_UPnPInit = null;
	private String mIpAddress = null;
	private String mWebDirectory = null;

	/**
	 * Set to true only after a start is confirmed, and to false only after a stop is confirmed.
	 * isDMRStarted() returns this flag.
	 */
	private boolean mIsMediaRendererRunning = false; //This is to track Actual status of DMR
	
	/**
	 * Each start path requires STOPPED, which stops a second start. If a stop is not confirmed,
	 * the value stays STARTED.
	 */
	private int mrStatus = MEDIA_RENDERER_STOPPED;
	
	
	// list of current callbacks
	private final ArrayList<IUPnPMRCallbacks> mCallbackList = new ArrayList<IUPnPMRCallbacks>();
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this binder. Callbacks
	 * therefore run on that thread, even when the message is sent from the stop thread.
	 */
	private final Handler mCallbackHandler = new Handler(){
		public void handleMessage(Message message)
		{
			// The list size is read when the message is handled, not when it is sent, so callbacks
			// registered in between are included.
			final int N = mCallbackList.size();
			
			switch(message.what)
			{
				case NOTIFY_UPNP_ENABLED:
				{					
					// Callbacks are notified in the order they were registered. The log line runs
					// once for each callback.
					for(int i = 0; i<N; i++)
					{
						Log.d(TAG,"DLNA: startMediaRenderer N= " + N);
						((IUPnPMRCallbacks)mCallbackList.get(i)).serviceEnabled();
					}
				}
					break;
				case NOTIFY_UPNP_DISABLED:
				{					
					for(int i = 0; i<N; i++)
					{
						Log.d(TAG,"DLNA: stopMediaRenderer N= " + N);
						((IUPnPMRCallbacks)mCallbackList.get(i)).serviceDisabled();
					}
				}
					break;
				// Unlike the other cases, this one asks the renderer itself and notifies no
				// callbacks.
				case RCS_GET_VOLUME:
				{                
					Log.i(TAG, "RCS_GET_VOLUME calling mMediaRenderer.getVolume");
					mMediaRenderer.getVolume();
				}
					break;
				case NOTIFY_SET_AVTRANSPORT:
				{					
					Log.i(TAG, "SET_AVTRANSPORT calling mMediaRenderer.DMR_SetAVTransportUrl");
					// The Bundle keys must match the sender's. A missing int reads as 0 and a
					// missing String or Parcelable as null. The callbacks' return values are
					// ignored here, unlike in mMediaRendererEvents.
					String url = message.getData().getString("URL");
					int instanceID = message.getData().getInt("INSTANCE");
					UPnPAVObject myObject = (UPnPAVObject)message.getData().getParcelable("UPNP_OBJ");
							
					for(int i = 0; i<N; i++)
					{
						((IUPnPMRCallbacks)mCallbackList.get(i)).DMR_SetAVTransportUrl(instanceID, url, myObject);
					}     
				}
					break;
				case NOTIFY_STOP:
				{					
					Log.i(TAG, "NOTIFY_STOP calling mMediaRenderer.DMR_Stop");
					int instanceID = message.getData().getInt("INSTANCE");
							
					for(int i = 0; i<N; i++)
					{
						((IUPnPMRCallbacks)mCallbackList.get(i)).DMR_Stop(instanceID);
					}     
				}
					break;
					
				case NOTIFY_PLAY:
				{					
					Log.i(TAG, "NOTIFY_PLAY calling mMediaRenderer.DMR_Play");
					int instanceID = message.getData().getInt("INSTANCE");
					int speed = message.getData().getInt("SPEED");

							
					for(int i = 0; i<N; i++)
					{
						((IUPnPMRCallbacks)mCallbackList.get(i)).DMR_Play(instanceID, speed);
					}     
				}
					break;
					
				case NOTIFY_PAUSE:
				{					
					Log.i(TAG, "NOTIFY_PAUSE calling mMediaRenderer.DMR_Pause");
					int instanceID = message.getData().getInt("INSTANCE");
							
					for(int i = 0; i<N; i++)
					{
						((IUPnPMRCallbacks)mCallbackList.get(i)).DMR_Pause(instanceID);
					}     
				}
					break;
					
				case NOTIFY_SEEK:
				{					
					// A seek needs four values from the Bundle: INSTANCE, SEEKMODE, TARGET and
					// LEN.
					Log.i(TAG, "NOIFY_SEEK calling mMediaRenderer.DMR_Seek");
					int instanceID = message.getData().getInt("INSTANCE");
					int seekMode = message.getData().getInt("SEEKMODE");
					String target = message.getData().getString("TARGET");
					int len = message.getData().getInt("LEN");
							
					for(int i = 0; i<N; i++)
					{
						((IUPnPMRCallbacks)mCallbackList.get(i)).DMR_Seek(instanceID, seekMode, target, len);
					}     
				}
					break;
			
					
			}
			
		}
	
	};
	
	/**
	 * This handler is bound to the same thread as mCallbackHandler. NOTIFY_FRIENDLYNAME_CHANGE is
	 * accepted but does nothing, because name changes come through setFriendlyName. Any other id
	 * is logged as an error.
	 */
	private final Handler mDMRStateHandler = new Handler(){
		public void handleMessage(Message message)
		{
			Log.i(TAG, "mDMRStateHandler::handleMessage");
			switch(message.what)
			{
				case NOTIFY_DMRSTATE_CHANGE:
				{	
					dmrSettingsChanged();
				}
					break;
				case NOTIFY_FRIENDLYNAME_CHANGE:
				{
				}
					break;	
				default:
					Log.e("DMRStateHandler", "Default case");
			}
		}
	};
	
	/**
	 * Reads the setting again and compares it with the tracked state: 0 stops a running renderer,
	 * 1 starts a stopped one, and any other value does nothing. Success is judged by asking
	 * isDMRStarted() after the call, not by the call's return value.
	 */
	protected void dmrSettingsChanged(){
		int dmrTvSetting = getDMRSetting() ;//read prefs again
		Log.i(TAG, "dmrSettingsChanged, DMR Setting Value:"+dmrTvSetting);
		if (dmrTvSetting == 0)
		{//DMR is off, stop it
			if(this.mIsMediaRendererRunning && this.mMediaRenderer != null)
			{
				Log.i(TAG,"dmrSettingsChanged: DMR OFF, Stopping DMR");
				this.mMediaRenderer.stopMR();
				// If the renderer still reports started, both fields keep saying it runs, so a
				// later call tries the stop again.
				if(!this.mMediaRenderer.isDMRStarted()){	
					this.mIsMediaRendererRunning = false;
					this.mrStatus = MEDIA_RENDERER_STOPPED;
				}
				else{
					Log.i(TAG,"dmrSettingsChanged: StopMR Failed");
				}
			}
		}
		else if (dmrTvSetting == 1)
		{//DMR is on, start it
			// All three conditions must hold. If mMediaRenderer is null or a start is in progress,
			// the call is skipped.
			if(!this.mIsMediaRendererRunning && this.mMediaRenderer != null && this.mrStatus == MEDIA_RENDERER_STOPPED)
			{
				Log.i(TAG,"dmrSettingsChanged: DMR ON, Starting MR");
				this.mrStatus = MEDIA_RENDERER_START_INPROGRESS;
				this.mMediaRenderer.startMR(mIpAddress, mWebDirectory, mTvName);
				if(this.mMediaRenderer.isDMRStarted()){	
					this.mIsMediaRendererRunning = true;
					this.mrStatus = MEDIA_RENDERER_STARTED;
				}
				else{
					Log.i(TAG,"dmrSettingsChanged: StartMR Failed");
					this.mrStatus = MEDIA_RENDERER_STOPPED;
				}
			}
		}
	}
	
	/**
	 * A null name or an unchanged name is ignored. Otherwise the new name is stored, and if the
	 * renderer is running it is stopped and started again with the new name. If it is stopped, the
	 * name is only stored and is used at the next start.
	 */
	protected void friendlyNamechanged(String newName){

		if(newName == null){
			Log.i(TAG, "newName == null");
		}
		else{
			Log.i(TAG, "friendlyNamechanged, oldName: "+this.mTvName+", newName: "+newName);
			if(newName.equals(mTvName)){
				Log.i(TAG, "friendlyNamechanged: Name same as Previous"); 
			}
			else{
				this.mTvName = newName;
				if (this.mIsMediaRendererRunning && this.mMediaRenderer != null){
					this.mMediaRenderer.stopMR();
					if(!this.mMediaRenderer.isDMRStarted()){
						Log.i(TAG, "friendlyNamechanged: DMR Stopped");
						this.mIsMediaRendererRunning = false;
						// The status goes from STARTED straight to START_INPROGRESS without
						// passing STOPPED, because this restart does not use the STOPPED check of
						// the other start paths.
						this.mrStatus = MEDIA_RENDERER_START_INPROGRESS;
						this.mMediaRenderer.startMR(mIpAddress, mWebDirectory, mTvName);
						if(this.mMediaRenderer.isDMRStarted()){
							this.mIsMediaRendererRunning = true;
							this.mrStatus = MEDIA_RENDERER_STARTED;
							Log.i(TAG, "friendlyNamechanged: DMR Started");
						}
						else{
							Log.i(TAG, "friendlyNamechanged: StartMR failed");
							this.mrStatus = MEDIA_RENDERER_STOPPED;
						}
					}
					else{
						Log.i(TAG, "friendlyNamechanged: StopMR failed");
					}
				}
				else
					Log.i(TAG, "friendlyNamechanged: DMR is in Stop State, no need to restart"); 
			}
		}
	}
	/**
	 * Overwrites mTvName with a fixed value. startMediaRenderer calls it, so a name set earlier
	 * through setFriendlyName is replaced at that point.
	 */
	private void getTvName(){

		Log.i(TAG, "getTvName");
		mTvName = "Living Room Display";

	}
	/**
	 * Returns 1 in every case, so the constructor always starts the renderer and
	 * dmrSettingsChanged only ever takes its start branch.
	 */
	private int getDMRSetting(){
		return 1;
	}	
    /**
     * Runs in this order: initialise the UPnP stack, set the name, attach the event listener, then
     * start. Unlike the other start paths, success here is taken from the boolean that startMR
     * returns.
     */
    private void startMediaRenderer()
    {
    	String directory = mWebDirectory;
		Log.i(TAG,"startMediaRenderer");
    	if(mIsMediaRendererRunning == false)
    	{
			// initializeUPnP() is first in the && chain, so it runs even when mMediaRenderer is
			// null or mrStatus is not STOPPED.
			if(initializeUPnP() == true && mMediaRenderer != null && mrStatus == MEDIA_RENDERER_STOPPED)
			{	
				Log.i(TAG,"Inside if initialize UpnP");

				getTvName();
				// The listener is attached before startMR, and stopMediaRenderer removes it before
				// stopMR. startMR() and stopMR() leave it in place.
				mMediaRenderer.addUPnPEventListener(mMediaRendererEvents); 
					
				this.mrStatus = MEDIA_RENDERER_START_INPROGRESS;
				if(mMediaRenderer.startMR(mIpAddress,directory,mTvName) == true ) {				
					Alog.i(TAG,TAG,"media renderer started");
					// registerAudioManager has an empty body, so a successful start only updates
					// the two state fields.
					registerAudioManager();
							
					mIsMediaRendererRunning = true;
					this.mrStatus = MEDIA_RENDERER_STARTED;
				}
				else{
					Alog.e(TAG,TAG,"Could not start MediaRenderer.");
					this.mrStatus = MEDIA_RENDERER_STOPPED;
				}
			}
			else{
				Alog.e(TAG,TAG,"initializeUPnP failed or mMediaRenderer is null:"+mMediaRenderer);
			}		
    	}
    	else
    	{
			Alog.i(TAG,TAG,"media renderer already running");
    	}
	
	}
    
	private void registerAudioManager(){
	}
		
    /**
     * If UPnP is already initialised, that result is returned without calling Init again. Init
     * runs only for a non-null, non-empty address. For example, a null address with no earlier
     * init returns false, and startMediaRenderer then logs the failure.
     */
    private boolean initializeUPnP()
    {
    	boolean init = m_UPnPInit.isInitialized();
        
        Log.i(TAG, "InitializeUPnP:" + mIpAddress);
        if( mIpAddress != null && init == false && mIpAddress.equals("") == false )
        {        
        	Log.i(TAG, "InitializeUPnP calling UPnPInit");
        	init = m_UPnPInit.Init(mIpAddress, 0);
        }
        
        return init;
    }
    

    /**
     * ArrayList.add accepts duplicates, so a callback added twice gets every notice twice. When
     * the renderer is running, the ENABLED message queued here reaches all callbacks again, not
     * only the new one, and it arrives later on the handler's thread.
     */
    public void registerMediaRendererCallback(IUPnPMRCallbacks cb)
    {
    	Alog.i(TAG,TAG,"registerMediaRendererCallback");
        mCallbackList.add(cb);
        // initial update of the callback
        if(mIsMediaRendererRunning == true)
        {                
            Message msg = Message.obtain(); 
			msg.what = NOTIFY_UPNP_ENABLED;
			mCallbackHandler.sendMessage(msg);
        }
    }

    public void unregisterMediaRendererCallback(IUPnPMRCallbacks cb)
    {
		Alog.i(TAG,TAG,"unregisterMediaRendererCallback");
        // Removes only the first equal entry, and does nothing if the callback is not in the list.
        mCallbackList.remove(cb);
    }
    
   
    
    // Renderer events are forwarded to the first registered callback
    private final IUPnPMediaRendererEvents mMediaRendererEvents = new IUPnPMediaRendererEvents()
    {
    	// When no callback is registered, each method returns a fallback instead of forwarding:
    	// null for objects and arrays, -1 for most ints, 0 for volume and mute, {0,0} for
    	// SetAVTransportUrl. The two setters do nothing.
    	public UPnPTransformSetting getRendererItemInfo(UPnPAVObject obj){
    		if (mCallbackList.size() == 0){
    			return null;
    		}else{
    			return ((IUPnPMRCallbacks)mCallbackList.get(0)).getRendererItemInfo(obj);
    		}
    	}
    	public UPnPTransformSetting[] getAllowedSubtitleList(){
    		if (mCallbackList.size() == 0){
    			return null;
    		}else{
    			return ((IUPnPMRCallbacks)mCallbackList.get(0)).getAllowedSubtitleList();
    		}
    	}
    	public UPnPTransformSetting[] getTransform(){
    		if (mCallbackList.size() == 0){
    			return null;
    		}else{
    			return ((IUPnPMRCallbacks)mCallbackList.get(0)).getTransform();
    		}
    	}
    	public int getAllowedTransform(){
    		if (mCallbackList.size() == 0){
    			return -1;
    		}else{
    			return ((IUPnPMRCallbacks)mCallbackList.get(0)).getAllowedTransform();
    		}
    	}
    	public UPnPTransform[] getAllAvailableTransforms(){
    		if (mCallbackList.size() == 0){
    			return null;
    		}else{
    			return ((IUPnPMRCallbacks)mCallbackList.get(0)).getAllAvailableTransforms();
    		}
    	}
    	public int setTransform(UPnPTransformSetting[] transformsList, int size){
    		if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).setTransform(transformsList,size);
    		}
    	}
    	
    	public int next(int instanceID){
    		if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Next(instanceID);
    		}
    	}
    	public int previous(int instanceID){
    		if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Previous(instanceID);
    		}
    	}
    	// Here the fallback for an empty list is the two-element array {0,0}, not -1.
    	public int[] SetAVTransportUrl(int instanceID, String url, UPnPAVObject cpmsObject)
		{
			Log.i(TAG, "SetAVTransportUrl" + url);
            
			if (mCallbackList.size() == 0){
    			return new int[] {0,0};
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_SetAVTransportUrl(instanceID, url, cpmsObject);
    		}
		}
		public int Stop(int instanceID) 
		{
			Log.i(TAG, "Stop");

			if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Stop(instanceID);
    		}
		}
		
		public int Play(int instanceID, int speed)
		{
			Log.i(TAG, "Play");
			if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Play(instanceID, speed);
    		}
		}
		
		public int Pause(int instanceID)
		{
			Log.i(TAG, "Pause");
			if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Pause(instanceID);
    		}
		}

		
		public int Seek(int instanceID, int seekMode, String target, int len)
		{
			Log.i(TAG, "Seek");
			if (mCallbackList.size() == 0){
    			return -1;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_Seek(instanceID, seekMode, target, len);
    		}

		}

		// Here the fallback for an empty list is 0, not -1, so the renderer reads volume 0, and
		// mute 0 in getMute.
		public int getVolume()
		{						
			if (mCallbackList.size() == 0){
    			return 0;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_getVolume();
    		}
		}
		
		public int getMute()
		{	
			if (mCallbackList.size() == 0){
    			return 0;
    		} else {
    			return ((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_getMute();
    		}
		}
		
		public void setVolume(int volume)
		{	
			if (mCallbackList.size() == 0){
    			return ;
    		} else {
    			((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_setVolume(volume);
    		}
		}
		
		public void setMute(int mute)
		{	
			if (mCallbackList.size() == 0){
    			return ;
    		} else {
    			((IUPnPMRCallbacks) mCallbackList.get(0)).DMR_setMute(mute);
    		}
		}
		// The three playlist methods return -1 when no callback exists. Otherwise they return the
		// callback's own result.
		public int createPlayList(final UPnPAVObject[] playList, final int size) {
				int ret;
				if (mCallbackList.size() == 0){
					ret = -1;
				}else{
					Log.e(TAG,"UPnPMediaRendererBinder: createPlayList Size:"+size);
					ret = ((IUPnPMRCallbacks) mCallbackList.get(0)).createPlayList(playList, size);
				}
				return ret;
    	}

    	public int addToPlayList(final UPnPAVObject[] playList, final int size){
    		int ret;
    		if (mCallbackList.size() == 0){
    			ret = -1;
    		} else{
    			Log.e(TAG,"UPnPMediaRendererBinder: addToPlayList Size:"+size);
    			ret = ((IUPnPMRCallbacks) mCallbackList.get(0)).addToPlayList(playList, size);
    		}
    		return ret;
    	}

    	public int resetPlayList(){
    		int ret;
    		if (mCallbackList.size() == 0){
    			ret = -1;
    		} else{
    			Log.e(TAG,"UPnPMediaRendererBinder: resetPlayList ");
    			ret = ((IUPnPMRCallbacks) mCallbackList.get(0)).resetPlayList();
    		}
    		return ret;
    		
    	}
		
    };
	
	/**
	 * The fields are assigned before the setting is checked because startMediaRenderer reads
	 * mIpAddress, mWebDirectory and m_UPnPInit. The start runs synchronously on the constructing
	 * thread, the same thread both Handlers bind to.
	 */
	UPnPMediaRendererBinder(UPnPMediaRenderer object, String ipaddress, UPnPInit upnpinitobj, String webdirectory)
	{
		Alog.e("DLNA/ALOG_APP", TAG, "onCreate");
        
    	mMediaRenderer = object;
		mIpAddress = ipaddress;
        mWebDirectory = webdirectory;

        m_UPnPInit = upnpinitobj;  
		int dmrTvSetting = getDMRSetting();
		Log.i(TAG,"Constructor, DMR Setting Value:"+dmrTvSetting );
		if(dmrTvSetting == 1)
		{
			startMediaRenderer();//start mediaRenderer only if setting is ON
		}
		else{
			Alog.i(TAG, TAG, "TV DMR setting turned off");
		}
	}
	
	
	/**
	 * synchronized with onDestroy, so the stop thread and onDestroy cannot run together. Once the
	 * outer check passes, Deinit and the DISABLED notice happen even if the renderer still reports
	 * started.
	 */
	private synchronized void stopMediaRenderer()
	{
		Log.i(TAG, "stopMediaRenderer");
        if(mMediaRenderer != null && mIsMediaRendererRunning == true)
        {
			Alog.i("DLNA/ALOG_APP", "MR", "DLNA: stopping MR");

			mMediaRenderer.removeUPnPEventListener();
            mMediaRenderer.stopMR();
			if(mMediaRenderer.isDMRStarted() == false){
				mIsMediaRendererRunning = false;
				mrStatus = MEDIA_RENDERER_STOPPED;
			}
            m_UPnPInit.Deinit();  
			Message msg = Message.obtain(); 
			msg.what = NOTIFY_UPNP_DISABLED;
			mCallbackHandler.sendMessage(msg);
        }
        
	}
	
	/**
	 * Returns at once; the stop itself runs on a separate thread.
	 */
	public void shutdown() {
		Alog.i("DLNA/ALOG_APP", "CP", "DLNA: CP Binder shutdown shutdown");
		stopMediaRendererAsync();
	}
	
	/**
	 * Each call starts a new thread. Concurrent stops run one after another through the
	 * synchronized stopMediaRenderer, and after a confirmed stop later ones find the flag false
	 * and do nothing.
	 */
	public void stopMediaRendererAsync()
	{
		
		Thread t = new Thread(TAG + "_2")
		{
			public void run()
			{
				stopMediaRenderer();
			}
		};
		t.start();
	}
    /**
     * This method and the five after it pass their arguments straight to the renderer and return
     * its result unchanged.
     */
    public int SetPlayState(final int state)
    {
    	Log.i(TAG,"SetPlayState");
    	return mMediaRenderer.SetPlayState(state);
    }
    
    public int SetPlaySpeed(final int speed)
    {
    	Log.i(TAG,"SetPlaySpeed");
    	return mMediaRenderer.SetPlaySpeed(speed);
    }   
    
    public int SetPlayProgressState( final int currPosition,final int totalTime,final int readBytes, final int totalBytes )
    {
     	Log.i(TAG,"SetPlayProgressState");
    	return mMediaRenderer.SetPlayProgressState(currPosition,totalTime,readBytes,totalBytes);
    }
    
    public int EventLastChange(final int service)
    {
    	Log.i(TAG,"EventLastChange");
    	return mMediaRenderer.EventLastChange(service);
    }
    
    public int RemovePauseSeek(final int removePause, final int removeSeek)
    {
    	Log.i(TAG,"RemovePauseSeek");
    	return mMediaRenderer.RemovePauseSeek(removePause,removeSeek);
    }
    
    public int SetStateVar(final int serviceId, final int eventId, final String value, int evented)
    {
    	Log.i(TAG,"SetStateVar");
    	return mMediaRenderer.SetStateVar(serviceId,eventId,value,evented);
    }
    
    
    /**
     * Returns 0 whether or not the restart in friendlyNamechanged succeeds.
     */
    int setFriendlyName(String newName)
    {
		friendlyNamechanged(newName);
    	return 0;
    }
    
    /**
     * Same as the start branch of dmrSettingsChanged but without reading the setting. It does not
     * call initializeUPnP or addUPnPEventListener, which happen only in startMediaRenderer.
     */
    void startMR()
    {
		Log.i(TAG,"startMR");
		
		if(mIsMediaRendererRunning == false && this.mMediaRenderer != null && this.mrStatus == MEDIA_RENDERER_STOPPED)
		{//DMR is off, start it
			Log.i(TAG,"dmrSettingsChanged: DMR ON, Starting DMR");
			this.mrStatus = MEDIA_RENDERER_START_INPROGRESS;
			this.mMediaRenderer.startMR(mIpAddress, mWebDirectory, mTvName);
			if(this.mMediaRenderer.isDMRStarted()){	
				this.mIsMediaRendererRunning = true;
				this.mrStatus = MEDIA_RENDERER_STARTED;
				Log.i(TAG,"dmrSettingsChanged: StartMR Successful");
			}
			else{
				Log.i(TAG,"dmrSettingsChanged: StartMR Failed");
				this.mrStatus = MEDIA_RENDERER_STOPPED;
			}
		}
		
    }
    
    /**
     * Unlike stopMediaRenderer, this keeps the event listener and the UPnP init and posts no
     * DISABLED notice, so startMR() can start the renderer again.
     */
    void stopMR()
    {
		Log.i(TAG,"stopMR");
		if (this.mIsMediaRendererRunning && this.mMediaRenderer != null)
		{//DMR is on, stop it
			Log.i(TAG,"dmrSettingsChanged: DMR OFF, Stopping DMR");
			this.mMediaRenderer.stopMR();
			if(this.mMediaRenderer.isDMRStarted() == false){	
				this.mIsMediaRendererRunning = false;
				this.mrStatus = MEDIA_RENDERER_STOPPED;
				Log.i(TAG,"dmrSettingsChanged: StopMR Successful");
			}
			else{
				Log.i(TAG,"dmrSettingsChanged: StopMR Failed");
			}
		}
	
    }
    
	public void playlistCleared() {
		Log.i(TAG,"playlistCleared");
		this.mMediaRenderer.playlistCleared();
	}
	public void onPlayCallback(int retVal) {
		Log.i(TAG,"onPlayCallback");
		this.mMediaRenderer.onPlayCallback(retVal);
	}

	public void setSupportedSubtitleList(UPnPTransformSetting[] subSettings){
		Log.i(TAG,"Transform:setSupportedSubtitleList");
		this.mMediaRenderer.setSupportedSubtitleList(subSettings);
	}
	
	public void subtitleSelected(UPnPTransformSetting selectedSubSetting){
		Log.i(TAG,"Transform:subtitleSelected");
		this.mMediaRenderer.subtitleSelected(selectedSubSetting);
	}

	public void setTransformDone(int status) {
		Log.i(TAG,"Transform:setTransformDone");
		this.mMediaRenderer.setTransformDone(status);
	}
    

	/**
	 * Returns the tracked flag rather than asking the renderer.
	 */
	public boolean isDMRStarted() {
		return mIsMediaRendererRunning;
	}

	/**
	 * Deinitialises UPnP without stopping the renderer first and posts DISABLED to the callbacks.
	 * After mMediaRenderer is set to null, the forwarding methods must not be called.
	 */
	public synchronized void onDestroy(){
		if (m_UPnPInit !=null)
			m_UPnPInit.Deinit();
		if (mCallbackHandler !=null)
			mCallbackHandler.sendEmptyMessage(NOTIFY_UPNP_DISABLED);
		mMediaRenderer = null;
		
	}
}
