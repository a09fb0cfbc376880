package org.telvofen.dms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/***
 * This class implements the most of the Media Server lifecycle. Application developer must not bind to
 * UPnPMSLocalService service manually, this class does the binding. To listen the call back 
 * application can register a callback Interface IUPnPMediaServerCallbacks and implement the  functions.
 * Callback functions implemented by external application
 * serverStarted:  Callback function for Server Started event
 * serverStopped:  Callback function for Server Stopped event
 * serverUnInitialized: Callback function for Server UnInitialized event
 */


public class MediaServerManager implements IUPnPMediaServerCallbacks, Runnable {
	private Thread mThread;
	private UPnPMSWrapper mWrapper = null;
	private boolean isMSRunning = false;
	private static MediaServerManager m_instance= null;//for singleton
	private static Context m_Context =null;
	private Uri mUri = null;
	private static final String TELEV_WATCHTV_OBJECTID = "0/TROOT/WatchTV";
	private static final String TELEV_WATCHSAT_OBJECTID = "0/TROOT/WatchSat";
	private static final String TELEV_WATCHFAVTV_OBJECTID = "0/TROOT/WatchFavTV";
	private static final String TELEV_WATCHFAVSAT_OBJECTID = "0/TROOT/WatchFavSat";
	private static final String TELEV_WATCHREC_OBJECTID = "0/TROOT/WatchRecordings";
	private static final String TAG= "DMS/MSManager";
	private int mTCMajVersion=0;
	private int mTCFavVersion=0;
	private int mSatMajVersion=0;
	private int mSatFavVersion=0;
	private int mRecVersion=0;
	private IUPnPMediaServerCallbacks mCallbackHandle=null;
	public static final int CHANNEL_ALL = 0;
	public static final int CHANNEL_TV_CACHE = 1;
	public static final int CHANNEL_SAT_CACHE = 2;
	public static final int CHANNEL_FAV_TV_CACHE = 3;
	public static final int CHANNEL_FAV_SAT_CACHE = 4;
	public static final int CHANNEL_REC_CACHE = 5;

	public static final int MEDIUM_DVBS = 0;
	public static final int MEDIUM_DVBC = 1;
	public static final int MEDIUM_DVBT = 2;
	private static final int NOTIFY_UNINITIALIZED = 10;	
	private static final int RECORDINGS_ON_CHANGE = 4;
	private static final int CONTENT_BROWSER_ON_CHANGE = 3; 	
	private String mdmsName=null;
	
	private static final int NOTIFY_UPNP_MEDIA_SERVER_STARTED = 1;
	private static final int NOTIFY_UPNP_MEDIA_SERVER_STOPPED = 2;
	/**
	 * Handler() binds to the Looper of the thread that creates the singleton. Registered callbacks
	 * run there, not on the thread that reported the event. Creating the first instance on a
	 * thread without a Looper throws. Messages other than these three are dropped.
	 */
	private final Handler mCallbackHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Log.i(TAG, "handleMessage, msg.what: " + msg.what);
			if (mCallbackHandle == null)
				return;
			switch (msg.what) 
			{					
			// Events reported before registerCallback is called are dropped.
			case NOTIFY_UPNP_MEDIA_SERVER_STARTED:
				mCallbackHandle.serverStarted();
				break;
			case NOTIFY_UPNP_MEDIA_SERVER_STOPPED:
				mCallbackHandle.serverStopped();
				break;			
			case NOTIFY_UNINITIALIZED:
				mCallbackHandle.serverUnInitialized();
				break;	
			}
		}
	};
	private boolean mIsObserverRegistered = false;

	private MediaServerManager()
	{	
		// The wrapper gets this manager as its callback target. It is also the ServiceConnection
		// used for bindService and unbindService.
		mWrapper = new UPnPMSWrapper(this);		
	}

	public static MediaServerManager getInstance( )
	{
		if(m_instance== null)
		{
			m_instance= new MediaServerManager();
		}
		return m_instance;
	}
	
	/**
	 * Replaces the stored context on every call, even when the instance already exists; the
	 * no-argument overload leaves it unchanged.
	 */
	public static MediaServerManager getInstance( Context applicationContext)
	{
		m_Context = applicationContext;
		if(m_instance== null)
		{
			m_instance= new MediaServerManager();
		}
		return m_instance;
	}
	/**
	 * Only clears the static reference; the context, any binding and the started service stay as
	 * they are.
	 */
	public static void releasegetInstance()
	{
		m_instance=null;
	}
	/**
	 * Bootup the DMS subsystem. This method starts the DMS service.
	 */
	public void dms_bootup(String dmsname)
	{
		Log.i(TAG,"##dms_bootup: "+dmsname);
		// A null name falls back to "MyDevice". The name is stored even without a context and is
		// sent as the dms_name extra on the next bind.
		if(dmsname==null)
			mdmsName= "MyDevice";
		else
		mdmsName=dmsname;
		if (m_Context == null)
		{
			Log.i(TAG,"m_Context is null");
			return;
		}

		// This starts UPnPMSService, which is separate from the UPnPMSLocalService bound in
		// startMSService.
		Intent intent = new Intent(m_Context, UPnPMSService.class);
		m_Context.startService(intent);

	}
	
	public void dms_destroy()
	{
		Log.i(TAG,"##dms_destroy");
		
		if (m_Context == null)
		{
			Log.i(TAG,"m_Context is null");
			return;
		}
		// Stops UPnPMSService only; the local-service binding is released by
		// stopMediaServerManager.
		Intent intent = new Intent(m_Context, UPnPMSService.class);
	    m_Context.stopService(intent);

	}
	public void stopDMS()
	{		
		Log.i(TAG,"stopDMS");		
		// Start and stop both need a live binding; without one the request is logged and dropped.
		if ((null != mWrapper) && mWrapper.isBinded()) {
			mWrapper.getMediaServer().stop(true);			
		} else {
			Log.i(TAG,"mWrapper is null");
		}			

	}
	public void startDMS()
	{		
		Log.i(TAG,"startDMS");
		if ((null != mWrapper) && mWrapper.isBinded()) {
			mWrapper.getMediaServer().start();			
		} else {
			Log.i(TAG,"mWrapper is null");
		}					
	}
	/**
	 *  This method starts the thread that binds the media server service.
	 */
	public void startMediaServerManager()
	{
		// isMSRunning stays false within this class, so each call spawns a new thread that binds
		// again.
		if(!isMSRunning)
		{//start the thread
			mThread = new Thread(this, "DMS/MSManager");
			mThread.start();
		}
	}
	public Context getApplicationContext()
	{	
		return m_Context;
	}
	/**
	 *  This method unbinds from the media server service
	 */
	public void stopMediaServerManager()throws Exception
	{	
		// Throws instead of returning quietly, unlike dms_bootup and dms_destroy.
		if(m_Context == null)
		{
			throw new Exception("Context can't be NULL");
		}

		if (null != mWrapper) 
		{
			// Android's unbindService throws IllegalArgumentException if this connection is not
			// currently bound.
			m_Context.unbindService(mWrapper);
			Log.i(TAG, "unbindService over");
		}
	}
	
	public void run() 
	{
		// Does nothing without a context. Bind failures are only logged, since run cannot throw
		// checked exceptions.
		if(m_Context != null)
		{
			try 
			{
				startMSService();
			} catch (Exception e) 
			{
				Log.e(TAG, "startMSService throws exception");
			}	
		}		
	}
	/**
	 * This internal function starts the MS service. 
	 */
	private void startMSService() throws Exception
	{
		if(m_Context == null)
		{
			Log.e(TAG, "context is null, throwing exception");
			throw new Exception("Context can't be NULL");
		}

		if (null != mWrapper) {

			Log.d(TAG, "startMSService calling BindService");
			UPnPMediaServerBinder localBinder = mWrapper.getMediaServer();
			if (null != localBinder) 
			{
				// An existing binder in an error state is restarted asynchronously; bindService
				// below is issued in every case.
				if(localBinder.isdmserror()){
				Log.i(TAG, "is binded, dms error");	
				localBinder.startAsync();
				}
				else
				{
					Log.i(TAG, "is binded, dms nomal");
				}
			} 
			else 
			{
				Log.i(TAG, "is not binded");
			}
			// BIND_AUTO_CREATE creates the local service if needed. dms_name is null if dms_bootup
			// was never called.
			Intent service = new Intent(m_Context, UPnPMSLocalService.class);
			//Add the MEDIASERVER NAME
			service.putExtra("dms_name", mdmsName);

			m_Context.bindService(service, mWrapper, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "bindService over");
		} else {			
			Log.e(TAG, "mWrapper is null, unable to start the server");
		}
	}	
	/**
	 * @param name
	 * Set the global name for the MediaServer.
	 */
	public void setMediaServerName(String name)
	{
		if((null!=mWrapper) && mWrapper.isBinded())
		{
			Log.d(TAG, "setMediaServerName: "+"setting MediaServer name to  = "+name);						
			mWrapper.getMediaServer().setName(name);

		}else
		{
			Log.d(TAG,"setMediaServerName: "+"can't set name");
		}
	}
	
	
	/**
	 * @return
	 * Get the global MediaServer name
	 */
	public String getMediaServerName()
	{
		// Returns an empty string, not null, when unbound.
		String res="";
		if((null!=mWrapper) && mWrapper.isBinded())
		{					
			res= mWrapper.getMediaServer().getName();
		}
		return res;
	}
	//implementation for IUPnPMediaServerCallbacks callbacks
	/**
	 * Implementation of IUPnPMediaServerCallbacks serverInitialized() interface method
	 */
	public void serverInitialized()
	{
	}
	/**
	 * Implementation of IUPnPMediaServerCallbacks serverIllegalState() interface method
	 */
	public void serverIllegalState()
	{
	}
	
	/**
	 * Implementation of IUPnPMediaServerCallbacks serverStarted() interface method
	 */
	public void serverStarted()
	{
		Log.e(TAG, "DMS: Server Started" );
		// Hands the event to the Handler's thread, where the registered callback is invoked.
		mCallbackHandler.sendEmptyMessage(NOTIFY_UPNP_MEDIA_SERVER_STARTED);
	}
	/**
	 * Implementation of IUPnPMediaServerCallbacks serverStopped() interface method
	 */
	public void serverStopped()
	{
		Log.i(TAG,"DMS: serverStopped");
		mCallbackHandler.sendEmptyMessage(NOTIFY_UPNP_MEDIA_SERVER_STOPPED);		
	}
	/**
	 * Implementation of IUPnPMediaServerCallbacks serverUnInitialized() interface method
	 */
	public void serverUnInitialized()
	{
		Log.i(TAG,"DMS: serverUnInitialized");
		mCallbackHandler.sendEmptyMessage(NOTIFY_UNINITIALIZED);		
	}
	/**
	 * Implementation of IUPnPMediaServerCallbacks folderScanStarted() interface method
	 */
	public void folderScanStarted(final String folderIdStr,final String Path)
	{
	}
	/*
	 * Checks whether mediaserver is started or not.
	 */
	public boolean isMSStarted()
	{		
		boolean res=false;
		// Checks only that a binder exists, not isBinded as startDMS and stopDMS do.
		if((null!=mWrapper) && (null!=mWrapper.getMediaServer())){
		res= mWrapper.getMediaServer().isMSStarted();
		}else
			Log.i(TAG, "isMSStarted: instance is null");
		return res;
	}	
	public String addContent( String Path)
	{
		// Stays null when no binder is available.
		String url =null;		
		Log.i(TAG, "addContent IN, Path: "+Path);
		if((null!=mWrapper) && (null!=mWrapper.getMediaServer())){
			url= mWrapper.getMediaServer().addContent(Path);
			Log.i(TAG, "addContent IN, url: "+url);
		}else {
			Log.e(TAG, "mWrapper is null or mWrapper.getMediaServer() is null");
		}
		return url;
	}
	

	public void favcheck(boolean isTER)
	{
		// Only logs when no binder exists; isTER is not read.
		if (mWrapper == null  || mWrapper.getMediaServer() == null)
			{
			Log.i(TAG, "mediaserver not started " );
		}
	}
	/**
	 * Method API to register MediaServer Interface.
	 * @param callback
	 */
	public void registerCallback(IUPnPMediaServerCallbacks callback)
	{
		// Single slot: a later registration replaces the earlier one.
		mCallbackHandle = callback;
	}


}
