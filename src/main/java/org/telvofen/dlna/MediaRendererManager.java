/*
 * Connects a bound Android media renderer service with a registered content-explorer callback, in
 * both directions. Renderer requests such as DMR_Play, playlist and transform calls are forwarded
 * to m_MRCallback; exceptions are caught and logged, and a fixed default is returned when no
 * callback is registered. Calls from the application side, such as SetPlayState, startMR and
 * subtitle notifications, go to the renderer object from mWrapper, but only once the wrapper
 * reports it is bound. The expected order is getInstance(Context) to store the static context,
 * then StartMediaRendererManager to bind the service on a worker thread, then
 * registerRendererCallBack so that forwarded requests get real results. The singleton and the
 * context are static and shared by every caller.
 */
package org.telvofen.dlna;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import org.telvofen.contentexplorer.dlna.IUPnPRendererCallbacks;

/**
 * Media Renderer Manager implementation
 */
public class MediaRendererManager implements Handler.Callback, Runnable, IUPnPMRCallbacks {
		
	/** Log Tag: DLNA/MRManager **/
	private final static String TAG = "DLNA/MRManager";
	
	/** Name of the thread that starts the MR service */
	private final static String LOG = MediaRendererManager.class.getSimpleName();
	
	
	/**
	 * Lazily created shared instance, set by whichever getInstance overload runs first; the
	 * constructor is public, so other instances can still be made directly.
	 */
	private static MediaRendererManager m_instance = null;
    private Thread m_thread;

	/**
	 * Serves both as the ServiceConnection given to bindService and unbindService and as the
	 * source of the renderer object; getMediaRenderer is only called after isBinded returns true.
	 */
	private UPnPMRWrapper mWrapper = null;
	
	private boolean isDMRRunning = false;

	// This calback is the CE callback
	private IUPnPRendererCallbacks m_MRCallback = null;

	

	 
	/**
	 * Static, so it is shared by every instance; only getInstance(Context) assigns it, and while
	 * it is null both binding and unbinding just log and return.
	 */
	private static Context m_Context = null;
	
	/* DMR Transport Event Codes */
	private final static int TRANSITION_NOT_AVAILABLE = 701;
	
    /** Media Renderer Controller public constructor */
	public MediaRendererManager() {
    	
    	// The wrapper is created in the constructor and receives this manager as its callbacks
    	// object, so mWrapper is already non-null before any bind is attempted.
    	mWrapper = new UPnPMRWrapper(this);
		
	}

        /**
         * Binding is handed to a new thread whose name comes from LOG, so the caller returns at
         * once; whether binding worked can only be seen later through mWrapper.isBinded().
         */
        public void StartMediaRendererManager(){

         	Log.i(TAG, "StartMediaRendererManager");

		if(!isDMRRunning){
                	Log.i(TAG,"DLNA: starting new Thread");
                	// The thread's target is this object, so the thread executes run(), which
                	// calls startMRService.
                	m_thread = new Thread(this, LOG);
                	m_thread.start();
		}
        }
		
	 /**
	  * Unbinds with the same wrapper that was used for binding; the callback and the singleton are
	  * left as they are.
	  */
	 public void StopMediaRendererManager(){
		if(null == m_Context){
			Log.e(TAG, "StopMediaRendererManager, context is NULL");
		}
		else if(null != mWrapper){
		    try {
		        // Android throws IllegalArgumentException when this connection is not registered,
		        // for example when stop comes before any bind or is called twice; that case is
		        // logged here rather than passed to the caller.
		        m_Context.unbindService(mWrapper);
		    } catch (IllegalArgumentException e) {
		        Log.e(TAG, "StopMediaRendererManager, service not bound:" + e.getMessage());
		    }
		}
	}
	/** 
	 * Get this Media Renderer Controller instance from private 
	 * Factory method initialization 
	 */
	public static MediaRendererManager getInstance(){
		// This overload never touches m_Context, so the instance keeps whatever context an earlier
		// getInstance(Context) stored, possibly none.
		if(m_instance == null)
			m_instance = new MediaRendererManager();
		
		return m_instance;
	}

	/** 
	 * Get this Media Renderer Controller instance from public
	 * Factory method initialization 
	 */
	public static MediaRendererManager getInstance(Context context){
		// The context is replaced on every call, even when the instance already exists, so later
		// bind and unbind calls use the context from the most recent caller.
		m_Context = context;
		if(m_instance == null)
			m_instance = new MediaRendererManager();
		
		return m_instance;
	}
	/**
	 * Implementing Runnable. This method is called asynchronously to bind the MR service
	 */
	public void run() {
		
		Log.d(TAG, "run");
		// Without a context the worker thread ends quietly; startMRService checks for null again
		// in case it is called by another path.
		if(null != m_Context)
		{
		
			// Any exception thrown while binding, such as a SecurityException from bindService, is
			// logged and the worker thread then finishes.
			try
			{
				Log.d(TAG, "calling StartMRService");
				startMRService();
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception while Startinf MR Service:"+e.getMessage());
		    }
		}
	}
	
	private void startMRService(){
		Log.d(TAG, "StartMRService");
		if(null == m_Context){
			Log.e(TAG, "startMRService, context is NULL");
		}
		else if(null != mWrapper)
		{
			Log.d(TAG, "StartMRService calling BindService");
			//Service type intent to start the Service
			Intent mrServiceIntent = new Intent(m_Context, UPnPMRService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running; the connection is
			// reported to mWrapper asynchronously, after this call has returned.
			m_Context.bindService(mrServiceIntent, mWrapper, Context.BIND_AUTO_CREATE);	
		}
		else{
		   Log.d(TAG, "UPnPMRWrapper is NULL");
		}
	}
				
	/**
	 * Messages are not handled here
	 */
	public boolean handleMessage(Message arg0) {	   
		// Returning false tells a Handler that uses this callback that the message was not
		// consumed.
		return false;
	}



    

        /**
         * Forwards the transport URL and the item metadata to the callback and returns its array
         * as is. When there is no callback, or the call throws before assigning, the result is the
         * fresh two-element array, which holds {0, 0}.
         */
        public int[] DMR_SetAVTransportUrl(int InstanceID, String Url, UPnPAVObject MyObject) 
	{
                 int[] ret = new int[2];
                 if(m_MRCallback != null) {
                      try {
                	   Log.e(TAG, "DMR_SetAVTransportUrl sending callback to CE");
                	   ret = m_MRCallback.DMR_SetAVTransportUrl(InstanceID, Url, MyObject);   
                      
                	   Log.e(TAG, "DMR_SetAVTransportUrl returned from CE 0="+ret[0]+"1="+ret[1]);
                      } catch (RemoteException e) {
                	  Log.e(TAG, "Exception in DMR_SetAVTransportUrl:"+e.getMessage());
                      } catch (Exception e) {
                	  Log.e(TAG, "General Exception in DMR_SetAVTransportUrl:"+e.getMessage());
                      } 
                 } else {
                	 Log.e(TAG, "DMR_SetAVTransportUrl m_MRCallback is null");
                 }	
                 return ret;
        }
	/**
	 * Returns the callback's status, or -1 when no callback is registered or the call throws.
	 * Stop, Pause, Seek and the playlist methods below follow the same pattern.
	 */
	public int DMR_Play(int InstanceID, int Speed) 
	{
        int ret = -1;
        if(m_MRCallback != null)
        {
          try 
          {
        	   Log.i(TAG, "DMR_Play sending callback to CE");
        	   ret = m_MRCallback.DMR_Play(InstanceID,Speed);   
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in DMR_Play:"+e.getMessage());
          }catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in DMR_Play:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "DMR_Play m_MRCallback is null");
        }	
		return ret;
	}
	public int DMR_Stop(int InstanceID) 
	{
        int ret = -1;
        if(m_MRCallback != null)
        {
          try 
          {
        	   Log.i(TAG, "DMR_Stop sending callback to CE");
        	   ret = m_MRCallback.DMR_Stop(InstanceID);   
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in DMR_Stop:"+e.getMessage());
          }catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in DMR_Stop:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "DMR_Stop m_MRCallback is null");
        }	
		return ret;
	}
	public int DMR_Pause(int InstanceID) 
	{
        int ret = -1;
        if(m_MRCallback != null)
        {
          try 
          {
        	   Log.i(TAG, "DMR_Pause sending callback to CE");
        	   ret = m_MRCallback.DMR_Pause(InstanceID);
        	   Log.e("MediaRendererManager", "DMR_Pause ret = "+ret);
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in DMR_Pause:"+e.getMessage());
          }catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in DMR_Pause:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "DMR_Pause m_MRCallback is null");
        }	
		
		
		return ret;
	}	

	


	/**
	 * SeekMode, Target and len are passed through unchanged; this class does not interpret them.
	 */
	public int DMR_Seek(int InstanceID, int SeekMode, String Target, int len) 
	{
        int ret = -1;
        if(m_MRCallback != null)
        {
          try 
          {
        	   Log.i(TAG, "DMR_Seek sending callback to CE");
        	   ret = m_MRCallback.DMR_Seek(InstanceID, SeekMode, Target, len);   
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in DMR_Seek:"+e.getMessage());
          }catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in DMR_Seek:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "DMR_Seek m_MRCallback is null");
        }	
		
		
		return ret;
	}
	
	
	/**
	 * The array and size are forwarded without any check that size matches playlist.length.
	 */
	public int createPlayList(UPnPAVObject[] playlist, int size) {
		int ret = -1;
		if(m_MRCallback != null)
        {
          Log.e(TAG, "Playlist: createPlayList sending callback to CE new");
          try 
          {
              ret = m_MRCallback.DMR_CreatePlayList(playlist, size);
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in createPlayList"+e.getMessage());
          } catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in CreatePlaylist:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "createPlayList m_MRCallback is null");
        }	
		
		
		return ret;
	}
	public int addToPlayList(UPnPAVObject[] playlist, int size) {
		int ret = -1;
		if(m_MRCallback != null)
        {
          Log.e(TAG, "Playlist: addToPlayList sending callback to CE");
          try 
          {
              ret = m_MRCallback.DMR_AddToPlayList(playlist, size);
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in addToPlayList"+e.getMessage());
          } catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in addToPlaylist:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "addToPlayList m_MRCallback is null");
        }	
		
		
		return ret;
	}
	/**
	 * Asks the callback to clear its playlist; -1 means there was no callback or the call failed.
	 */
	public int resetPlayList() {
		int ret = -1;
		if(m_MRCallback != null)
        {
          Log.e(TAG, "Playlist: resetPlayList sending callback to CE");
          try 
          {
              ret = m_MRCallback.DMR_ResetPlayList();
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in resetPlayList"+e.getMessage());
          } catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in resetPlaylist:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "Playlist:resetPlayList m_MRCallback is null");
        }	
		
		
		return ret;
	}
	
	/**
	 * Replaces any earlier callback; all DMR_ forwarding and the transform queries return their
	 * defaults until this has been called.
	 */
	public void registerRendererCallBack(IUPnPRendererCallbacks cb)
	{
		Log.e(TAG, "registerRendererCallBack");
		this.m_MRCallback = cb;
	}
	
	/**
	 * After this, forwarded requests return their defaults again, for example -1, 701 or null.
	 */
	public void unregisterRendererCallBack()
	{
		Log.e(TAG, "unregisterRendererCallBack");
	    m_MRCallback=null;	
	}
	
	/**
	 * Always returns 0 and does not consult the callback, unlike DMR_getVolume, which asks it.
	 */
	public int getVolume()
	{
		Log.e(TAG, "getVolume");
		return 0;
	}

    public void serviceEnabled () {
    }
	
	public void serviceDisabled () {
    }
	
	/**
	 * Sets the play state
	 * @param playState
	 * @return An error code;
	 */
	public int SetPlayState(int playState) throws RemoteException {
		Log.e(TAG, "SetPlayState = " + playState);
		// Calls the renderer only when the wrapper is bound and otherwise returns 0 without doing
		// anything; the other renderer-side setters below use the same guard.
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().SetPlayState(
				playState) : 0);
	}

	/**
	 * Set the Speed of Play mainly to manage trick play
	 * @param playSpeed
 	 * @return An error code;
	 */
	public int SetPlaySpeed(int playSpeed) {
		Log.e(TAG, "SetPlaySpeed" + playSpeed);
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().SetPlaySpeed(
				playSpeed) : 0);
	}

	/**
	 * Set the Play State progress.
	 * @param trackTime
	 *            : Current Progress Time
 	 * @param trackDuration
	 *            : Total Duration of current Track
	 * @param readBytes
	 *            : Bytes read so far
	 * @param trackBytes
	 *            : Total bytes of current Track
	 * @return An error code.
	 */
	public int SetPlayProgressState(int trackTime, int trackDuration,
			int readBytes, int trackBytes) {
		Log.e(TAG, "SetPlayProgressState" );
		// All four progress values are forwarded together; this class keeps none of them.
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().SetPlayProgressState(
				trackTime, trackDuration, readBytes, trackBytes) : 0);
	}

	/**
	 * This function is used to intimate the last event.
 	 * @return An error code.
	 */
	public int EventLastChange(int isGenaSupport) {
		Log.e(TAG, "EventLastChange" );
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().EventLastChange(
				isGenaSupport) : 0);
	}

	/**
	 * This function removed pause and seek Actions.
	 * @return An error code.
	 */
	public int RemovePauseSeek(int isPauseSupport, int isSeekSupport) {
		Log.e(TAG, "RemovePauseSeek" );
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().RemovePauseSeek(
				isPauseSupport, isSeekSupport) : 0);
	}

        
	/**
	 * set the DMR state variable
	 * @param Value
	 *            : string value of the state variable
	 * @return An error code.
	 */
	public int SetStateVar(int servType, int varType, String Value, int sendNotify) {
		Log.e(TAG, "SetStateVar" );
		// servType and varType select which state variable the renderer updates; sendNotify is
		// forwarded unchanged.
		return ((mWrapper != null && mWrapper.isBinded()) ? mWrapper.getMediaRenderer().SetStateVar(servType,
				varType, Value, sendNotify) : 0);
	}


	public int setFriendlyName(String friendlyName)
	{
		Log.e(TAG, "setFriendlyName" );
	    // Returns the renderer's result when bound, otherwise 0 after logging.
	    if(mWrapper != null && mWrapper.isBinded())
	    	{
	    		return mWrapper.getMediaRenderer().setFriendlyName(friendlyName);
	    	}
	    Log.i(TAG,"mWrapper is null");
        return 0;
	}

	public void startMR() {
		Log.e(TAG, "startMR" );
	    // When unbound, the start request is only logged and is not stored or repeated once
	    // binding completes.
	    if(mWrapper != null && mWrapper.isBinded())
	    	{
	    		mWrapper.getMediaRenderer().startMR();
	    	}
	    else
	    	Log.i(TAG,"mWrapper is null");
	}
	
	public void stopMR() {
		Log.e(TAG, "stopMR" );
	    // When unbound, the stop request is only logged and nothing is recorded for later.
	    if(mWrapper != null && mWrapper.isBinded())
	    	{
	    		mWrapper.getMediaRenderer().stopMR();
	    	}
	    else
	    	Log.i(TAG,"mWrapper is null, take effect latter, appDMRstate = false");
	}


	/**
	 * Returns null when there is no callback or the call throws, so callers must handle a null
	 * array.
	 */
	public UPnPTransform[] getAllAvailableTransforms()
	{
		if(m_MRCallback != null)
		{
			Log.i(TAG, "Transform: getAllAvaialableTransform sending callback to CE");
			try {
				return m_MRCallback.DMR_getAllAvaiableTransforms();
			} catch (RemoteException e) 
			{
				Log.e(TAG, "Transform:Exception in MediaRendererManager getAllAvailableTransforms");
			} catch (Exception e) 
			{
				Log.e(TAG, "Transform:General Exception in getAllAvailableTransforms:"+e.getMessage());
			}
		}
		return null;
	}
	/**
	 * Returns 0 when there is no callback or the call throws; otherwise it returns the callback's
	 * value.
	 */
	public int getAllowedTransform()
	{
		if(m_MRCallback != null)
		{
			Log.e(TAG, "Transform: getAllowedTransform sending callback to CE");
			try {
				return m_MRCallback.DMR_getAllowedTransforms();
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "Transform:Exception in getAllowedTransform"+e.getMessage());
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "Transform:General Exception in getAllowedTransform:"+e.getMessage());
			} 
		}else
		{
			Log.e(TAG, "Transform: getAllowedTransform m_MRCallback is null");
		}	
		return 0;
	}
	/**
	 * Returns the callback's subtitle list, or null on a missing callback or an exception.
	 */
	public UPnPTransformSetting[] getAllowedSubtitleList()
	{    		
		if(m_MRCallback != null)
		{
		         Log.e(TAG, "Transform: getAllowedSubtitleList sending callback to CE");
			try {
				return m_MRCallback.DMR_getSupportedSubtitleList();
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "Transform:Exception in getRendererItemInfo"+e.getMessage());
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "Transform:General Exception in getRendererItemInfo:"+e.getMessage());
			} 
		}else
		{
			Log.e(TAG, "Transform:getRendererItemInfo m_MRCallback is null");
		}
		return null;
	}
	
	public UPnPTransformSetting getRendererItemInfo(UPnPAVObject obj)
	{		
		if(m_MRCallback != null)
		{
           
			// obj is dereferenced here for the log message before the try block.
			Log.e(TAG, "Transform: getRendererItemInfo sending callback to CE:"+obj.getSubtitleList());
			try {
				return m_MRCallback.DMR_generateSupportedExternalSubtitleList(obj);
			} 
			catch (RemoteException e) 
			{
				Log.e(TAG, "Transform:Exception in getRendererItemInfo"+e.getMessage());
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "Transform:General Exception in getRendererItemInfo:"+e.getMessage());
			} 
		}else
		{
			Log.e(TAG, "Transform:getRendererItemInfo m_MRCallback is null");
		}
		return null;
		
	}
	/**
	 * Returns the callback's current transforms, or null on a missing callback or an exception.
	 */
	public UPnPTransformSetting[] getTransform() 
	{
		
    	if(m_MRCallback != null)
    	{
    		try {
    			return m_MRCallback.DMR_getCurrentTransformsList();
    		} catch (RemoteException e) {
    			Log.e(TAG, "Exception in MediaRendererManager getTransform");
    		} catch (Exception e) {
    			Log.e(TAG, "General Exception in getTransform:"+e.getMessage());
    		} 
    	}
		return null;
	}
	public int setTransform(UPnPTransformSetting [] transformsList,int size)
	{
                
		// Reads entries 0 through size-1 of transformsList, logging each entry's string values 0
		// and 1 as name and value, so the array must hold at least size entries before the
		// callback is even checked.
		for (int i = 0; i < size ; i++ ) {
		   Log.e(TAG, "Transform: SetTransform Name:"+transformsList[i].getStringValue(0)+"  Value:"+transformsList[i].getStringValue(1));
		}
		if(m_MRCallback != null)
    	{
    		try {
    	   	         Log.e(TAG, "setTransform sending callback to CE");
    			 return m_MRCallback.DMR_setTransform(transformsList,size);
    		} catch (RemoteException e) {
    			Log.e(TAG, "Exception in MediaRendererManager setTransform");
    		} catch (Exception e) {
    			Log.e(TAG, "General Exception in setTransform:"+e.getMessage());
    		} 
    	}
		// Returns TRANSITION_NOT_AVAILABLE, which is 701, when there is no callback or the
		// forwarded call fails.
		return TRANSITION_NOT_AVAILABLE;
	}
	
	public void setSupportedSubtitleList(final UPnPTransformSetting[] subtitleTransformObject) 
	{
		// Runs on a new thread so the caller is not blocked by the renderer call. The thread is
		// not joined, so the order of two quick notifications is not guaranteed, and the bound
		// check happens when the thread runs, not at call time.
		Thread t = new Thread("setSupportedSubtitleList") {
			public void run() {
				if(mWrapper != null && mWrapper.isBinded())
				{
					mWrapper.getMediaRenderer().setSupportedSubtitleList(subtitleTransformObject);
				}			         
		          }
		     };
		     t.start();


	}
	/**
	 * Same detached-thread pattern: the selected subtitle is sent only if the wrapper is bound
	 * when the thread runs.
	 */
	public void subtitleSelected(final UPnPTransformSetting subtitleTransformObject)
	{
		Thread t = new Thread("subtitleSelected") {
			public void run() {
				if(mWrapper != null && mWrapper.isBinded())
				{
					mWrapper.getMediaRenderer().subtitleSelected(subtitleTransformObject);
				}

			          }
			     };
			     t.start();

	}
	/**
	 * status is captured as a final value and reported to the renderer from a new thread if it is
	 * bound by then.
	 */
	public void setTransformDone(final int status)
	{
		Thread t = new Thread("setTransformDone") {
			public void run() {
				if(mWrapper != null && mWrapper.isBinded())
				{
					mWrapper.getMediaRenderer().setTransformDone(status);
				}
			          }
			     };
			     t.start();
	    
	}
	 /**
	 * @return if DMR started
     */
	public boolean isDMRStarted()
	{
		// Short-circuit order matters: getMediaRenderer is only called after both the null check
		// and isBinded succeed, and false is returned otherwise.
		return mWrapper != null && mWrapper.isBinded() && mWrapper.getMediaRenderer().isDMRStarted();
	}
	public void playlistCleared()
	{
		
		// The playlist-cleared notice is dropped if the wrapper is not bound when the thread runs.
		Thread t = new Thread("playlistCleared") {
			public void run() {
				if(mWrapper != null && mWrapper.isBinded())
				{
					mWrapper.getMediaRenderer().playlistCleared();
				}
			      }
			     };
			     t.start();	
	}
	public void onPlayCallback(final int index)
	{
		// index is forwarded to the renderer from a new thread; this class does not check its
		// range.
		Thread t = new Thread("onPlayCallback") {
			public void run() {
				if(mWrapper != null && mWrapper.isBinded())
				{
					mWrapper.getMediaRenderer().onPlayCallback(index);
				}
			      }
			     };
			     t.start();		
	}
@Override
public int DMR_Previous(int instanceID) 
{
        // Defaults to 701 instead of -1 when there is no callback or the call fails; instanceID is
        // not passed on to the callback.
        int ret = TRANSITION_NOT_AVAILABLE;
        Log.i(TAG, "DMR_Previous");
   
        if(m_MRCallback != null)
       {
          Log.e(TAG, "DMR_Seek sending callback to CE");
          try 
          {
       	    ret = m_MRCallback.DMR_Previous();   
          }catch (RemoteException e) 
          {
        	  Log.e(TAG, "Exception in DMR_Previous:"+e.getMessage());
          }catch (Exception e) 
          {
        	  Log.e(TAG, "General Exception in DMR_Previous:"+e.getMessage());
          } 
        }else
        {
        	 Log.e(TAG, "DMR_Seek m_MRCallback is null");
        }	
		return ret;
	
}
@Override
public int DMR_Next(int instanceID) 
{
	 // Same 701 default as DMR_Previous; the final log records the value returned on either path.
	 int ret = TRANSITION_NOT_AVAILABLE;
     Log.i(TAG, "DMR_Next");

     if(m_MRCallback != null)
   {
       Log.e(TAG, "DMR_Seek sending callback to CE");
       try 
       {
    	    ret = m_MRCallback.DMR_Next();   
    	    Log.i(TAG, "DMR_Next CE returned "+ret);
       }catch (RemoteException e) 
       {
     	  Log.e(TAG, "Exception in DMR_Next:"+e.getMessage());
       }catch (Exception e) 
       {
     	  Log.e(TAG, "General Exception in DMR_Next:"+e.getMessage());
       } 
     }else
     {
     	 Log.e(TAG, "DMR_Seek m_MRCallback is null");
     }	
	
     Log.i(TAG,"DMR_Next returning "+ret); 
		return ret;

	
}
@Override
public void DMR_setVolume(int NewVolume)
{
	// The new volume is forwarded without any range check; failures are only logged because the
	// method returns nothing.
	if (m_MRCallback == null) {
		Log.e(TAG, "m_MRCallback is null");
	} else {
		try {
			Log.i(TAG, "DMR_setVolume sending callback to CE, newVolume: " + NewVolume);
			m_MRCallback.DMR_setVolume(NewVolume);
		} catch (RemoteException e) {
			Log.e(TAG, "Exception in DMR_setVolume:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "General Exception in DMR_setVolume:" + e.getMessage());
		}
	}
}

@Override
public int DMR_getVolume()
{
	// -1 means there was no callback or the call threw; any other value comes from the callback.
	int ret = -1;
	if (m_MRCallback == null) {
		Log.e(TAG, "m_MRCallback is null");
	} else {
		try {
			Log.i(TAG, "DMR_getVolume sending callback to CE");
			ret = m_MRCallback.DMR_getVolume();
		} catch (RemoteException e) {
			Log.e(TAG, "Exception in DMR_getVolume:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "General Exception in DMR_getVolume:" + e.getMessage());
		}
		Log.e(TAG, "DMR_getVolume, ret = "+ret);
	}
	return ret;
}

@Override
public void DMR_setMute(int NewMute) {
	// The mute value is forwarded unchanged; errors are logged and not reported to the caller.
	if (m_MRCallback == null) {
		Log.e(TAG, "m_MRCallback is null");
	} else {
		try {
			Log.i(TAG, "DMR_setMute sending callback to CE, Mute: " + NewMute);
			m_MRCallback.DMR_setMute(NewMute);
		} catch (RemoteException e) {
			Log.e(TAG, "Exception in DMR_setMute:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "General Exception in DMR_setMute:" + e.getMessage());
		}
	}
}


@Override
public int DMR_getMute()
{
	// -1 means there was no callback or the call failed; otherwise the callback's mute value is
	// returned.
	int ret = -1;
	if (m_MRCallback == null) {
		Log.e(TAG, "m_MRCallback is null");
	} else {
		try {
			Log.i(TAG, "DMR_getMute sending callback to CE");
			ret = m_MRCallback.DMR_getMute();
		} catch (RemoteException e) {
			Log.e(TAG, "Exception in DMR_getMute:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "General Exception in DMR_getMute:" + e.getMessage());
		}
		Log.i(TAG, "DMR_getMute, ret = "+ret);
	}
	return ret;
}


}
