package org.telvofen.dms;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.telvofen.dms.log.Alog;

/**
 * Binder that drives the Media Server lifecycle. Start and stop may run on worker threads, while
 * client callbacks run on mCallbackHandler's thread. Every query method checks
 * mIsMediaServerRunning before using mMediaServer.
 */
public class UPnPMediaServerBinder extends Binder {
	private static final String CLASSNAME = "DMS/MSBinder";

  	// Message codes used by mCallbackHandler
    private static final int NOTIFY_INITIALIZED = 0;
    private static final int NOTIFY_UPNP_MEDIA_SERVER_STARTED = 1;
    private static final int NOTIFY_UPNP_MEDIA_SERVER_STOPPED = 2;
    private static final int NOTIFY_ILLEGAL = 3;
    private static final int NOTIFY_UNINITIALIZED = 10;
    
    private String mWebDir = null;
  	private String mDbDir = null;
  	private String mMacAddress = null;
  	private UPnPMediaServer mMediaServer = null;
  	private UPnPInit mUPnPInit = null;
    private String mIpAddress = null;
  	private String mTvName = null;
  	private boolean mIsMediaServerRunning = false;
  	private boolean mCanCreateDMSDatabase = false;
  	private boolean isNeedSend = false;
  	public boolean dms_error = false;

  	/**
  	 * Status values are a separate range from the notification codes above and must not be mixed
  	 * with them.
  	 */
  	private static final int SERVER_STARTING = 6;
  	private static final int SERVER_STARTED = 7;
  	private static final int SERVER_STOPPED = 8;
  	private int mMediaServerStatus = SERVER_STOPPED;

  	/** Managed at runtime with {@link #registerMediaServerCallback} and
    * {@link #unregisterMediaServerCallback} methods. */
  	private final ArrayList<IUPnPMediaServerCallbacks> mCallbackList =
        new ArrayList<IUPnPMediaServerCallbacks>();

    /**
     * Handler to implement callback to notify the state of the Media Server.
     * Messages sent to it are forwarded to the registered callback routines
     * in mCallbackList.
     */
    private final Handler mCallbackHandler = new Handler() {
        /**
         * Send update messages to all clients from the calling thread. Clients
         * should not block and not call any UpnP methods
         */
        public void handleMessage(Message msg) {
        	// The Handler is created without an explicit Looper, so this runs on the looper of the
        	// thread that constructed the binder.
        	int i = 0;
        	int N = mCallbackList.size();
            Log.i(CLASSNAME, "handleMessage, msg.what: "+msg.what+", mCallbackList.size(): "+mCallbackList.size());
            // No client was notified, so a later registration resends the state
            if(N==0)
            	isNeedSend = true;
            else
            	isNeedSend = false;
           switch (msg.what) {
              case NOTIFY_UNINITIALIZED:
                 for (i = 0; i < N; i++) {
                     mCallbackList.get(i).serverUnInitialized();
                 }
                 break;

                  case NOTIFY_UPNP_MEDIA_SERVER_STARTED:
                 for (i = 0; i < N; i++) {
                     mCallbackList.get(i).serverStarted();
                 }
                 break;

                  case NOTIFY_UPNP_MEDIA_SERVER_STOPPED:
                 for (i = 0; i < N; i++) {
                     mCallbackList.get(i).serverStopped();
                 }
                 break;

             default:
                 break;
            }
        }
    };
    
    /**
     * Constructs the Media Server binder and starts the Media Server
     * asynchronously when a database directory is given.
     *
     * @param mediaServerInstance Media Server instance
     */
    UPnPMediaServerBinder(UPnPMediaServer mediaServerInstance, String webDir,
        		String dbDir, UPnPInit uPnPInit, String ipAddress, String macAddress, String dmsname) {
     	 // Without a database directory nothing is stored. mMediaServer stays null and
     	 // mCanCreateDMSDatabase stays false, so start calls do nothing and each registration gets
     	 // NOTIFY_ILLEGAL.
     	 if(dbDir != null){ 
    		mIpAddress = ipAddress;
         	mMediaServer = mediaServerInstance;
         	mUPnPInit = uPnPInit;
         	mWebDir = webDir;
         	mDbDir = dbDir;
         	mMacAddress = macAddress;
         	mCanCreateDMSDatabase = true;
			mTvName = dmsname;
			Log.i(CLASSNAME,"UPnPMediaServerBinder : NetworkName: TVNAME from Settings: "+mTvName);
		// The fallback name is used only for this first start. mTvName itself stays null, so later
		// start() and startAsync() pass null.
		if(mTvName != null){
			startMediaServerAsync(mTvName);
		}else{
			startMediaServerAsync("Example TV");
		}
       }
    }

    /**
     * On unintialize of Dms Comp, this function stops the media server and
     * releases its objects
     */
    public synchronized void shutdown(){ 
    	Log.i(CLASSNAME, "DMS: Shutdown");
		// Stops synchronously and de-initializes the UPnP stack before the references are dropped.
		// After this, start does nothing and addContent returns null.
		if (mMediaServer != null){
    		stopMediaServer(true);
    		mMediaServer = null;
    		mUPnPInit = null;
    	}
		// dms_error is cleared only here, so a failed initialization stays reported until
		// shutdown.
		dms_error = false;
    }


    /**
     * @return HostAddress of the first local IPv4 address, or "" if none
     */
    private String getAddr () {
		String hostAddress= "";
		// Only IPv4 addresses are requested. The first one in interface enumeration order is used,
		// and "" means none was found.
		List<InetAddress> arrayIPAddress = getLocalInetAddresses(true, false, false);
		 if (arrayIPAddress == null || arrayIPAddress.size() == 0) {
			 Log.i(CLASSNAME,"getLocalInetAddresses is null");
			 return hostAddress;
		 }
		 else {
			 hostAddress = arrayIPAddress.get(0).getHostAddress();
		 }
		 return hostAddress;
	}
	
	/**
     * returns the addresses of the local interfaces that are up and are not
     * loopback, point-to-point or virtual
     * @param getIPv4  true if caller wants to include IPv4 addresses in the list
     * @param getIPv6  true if caller wants to include IPv6 addresses in the list 
     * @param sortIPv4BeforeIPv6 if true and both kinds are requested, IPv4 addresses come first
     * @return list of InetAddress
     */
    private List<InetAddress> getLocalInetAddresses(boolean getIPv4, boolean getIPv6, boolean sortIPv4BeforeIPv6){  
    	    	  
    	List<InetAddress> arrayIPAddress = new ArrayList<InetAddress>();
    	Enumeration<NetworkInterface> card;
    	int lastIPv4Index=0;
    	try {
    		  card = NetworkInterface.getNetworkInterfaces();
    		  
    		  if (card == null) {
    			  return arrayIPAddress;
    		  }
    		  
    		  while (card.hasMoreElements()) {
    			  NetworkInterface cardElementObject = card.nextElement();
    			  try {
    				    if (cardElementObject.isLoopback() || 
    				        cardElementObject.isPointToPoint() || 
    				        cardElementObject.isVirtual() ||
    				        !cardElementObject.isUp()) {
    				      continue;
    				    }
    			  } catch (SocketException e) {
    				    continue;
    			  }

    			  Enumeration<InetAddress> address = cardElementObject.getInetAddresses(); 

    			  if (address != null) {
    				  while (address.hasMoreElements()) {
    					  InetAddress inetAddress = address.nextElement();
    					        
    					  // Addresses are appended by default; only IPv4 addresses in sorted mode
    					  // are inserted ahead of the IPv6 ones.
    					  int insertIndex = arrayIPAddress.size();

    					  if (getIPv4 && getIPv6) {
    						  if (sortIPv4BeforeIPv6 && Inet4Address.class.isInstance(inetAddress)) {
    							  // lastIPv4Index counts the IPv4 addresses placed so far.
    							  // Example: arrival v6a, v4a, v6b, v4b gives [v4a, v6a], then
    							  // [v4a, v6a, v6b], then v4b at 1, ending [v4a, v4b, v6a, v6b].
    							  insertIndex = lastIPv4Index;
    							  lastIPv4Index++;
    						  } 
    					  } 
    					  else if ( 	(getIPv4 && !Inet4Address.class.isInstance(inetAddress)) ||
    							        (getIPv6 && !Inet6Address.class.isInstance(inetAddress))){
    						  continue;
                         }
    					  arrayIPAddress.add(insertIndex, inetAddress);
    				  }
    			  }
    		  }
    	  }catch (SocketException e) {
    			//ignore
    	  }
    	  // Never null; empty when enumeration fails or no interface qualifies.
    	  return arrayIPAddress;
    }

    /**
     * Initializes the UPnP layer.
     *
     * @return true if UPnP layer was successfully initialized.
     */
    private boolean initializeUPnP() {
	boolean initStatus = mUPnPInit.isInitialized();
	String address = getAddr();
	Log.i(CLASSNAME,"initializeUPnP "+address);
	// Init is attempted only when the stack is not yet initialized and an IPv4 address exists. An
	// already initialized stack returns true even without an address.
	if (address != null && (!initStatus) && (!address.equals("")))
	    initStatus = mUPnPInit.init(address, 0);
	Log.i(CLASSNAME,"initializeUPnP returned "+Boolean.toString(initStatus));
	return initStatus;
    }

    /**
     * Initializes the UPnP runtime and starts the Media Server.
     *
     * @param friendlyName Friendly name of the Media Server
     */
  	private synchronized void startMediaServer(String friendlyName) {

  		Log.i(CLASSNAME, "startMediaServer");

  		// Does nothing when the server is already running or the constructor got no database
  		// directory.
  		if ((!mIsMediaServerRunning) && (mMediaServer != null)) {

  			mMediaServerStatus = SERVER_STARTING;

  			if (initializeUPnP() && (mWebDir != null)) {
  				if ((mMediaServer.start(friendlyName, mWebDir,mDbDir,mMacAddress,true))) {
  					Log.i(CLASSNAME, "media server started");

  					mIsMediaServerRunning = true;

  					mMediaServerStatus = SERVER_STARTED;
  					// The started notification is posted before the initial container id is sent,
  					// so callbacks may run before that send finishes.
  					mCallbackHandler
  						.sendEmptyMessage(NOTIFY_UPNP_MEDIA_SERVER_STARTED);
  					/** send ContainerID*/
  					mMediaServer.sendInitialContainerId(mWebDir + "/UpdateId.txt");
  				} else {
  					mMediaServerStatus = SERVER_STOPPED; 
  					/*Media Server start failed, notify illegal state*/
  					mCallbackHandler.sendEmptyMessage(NOTIFY_ILLEGAL);
  					Log.i(CLASSNAME, "Could not start Media Server.");
  				}
  			} else {
  				// Init failure and a null web dir are treated alike: clients get
  				// NOTIFY_UNINITIALIZED and dms_error is set.
  				Log.i(CLASSNAME,"Unable to Start the Server. Initi Failed or mWebDir is NULL:" + mWebDir);
  				/*Initialization failed so setting NOTIFY_UNINITIALIZED*/
  				mCallbackHandler.sendEmptyMessage(NOTIFY_UNINITIALIZED);
  				dms_error = true;
  			}
  		}

  	}
  	
  	private void startMediaServerAsync(String friendlyName) {

  		// friendlyName is captured by the anonymous thread, so it must stay effectively final.
  		Thread startUPnPMediaServerThread = new Thread() {
  			public void run() {
  				startMediaServer(friendlyName);
  			}
  		};

  		// run the start thread with the lowest priority
  		startUPnPMediaServerThread.setPriority(Thread.MIN_PRIORITY);
  		startUPnPMediaServerThread.start();
  	}

  	/**
  	 * Stops the Media Server interface. Optionally stops the UpnP Runtime.
  	 */
  	private synchronized void stopMediaServer(boolean deInitUPnPStack) {
  		// Only a running server is stopped. The UPnP stack is de-initialized after the server, and
  		// only on request. Clients are notified after the flags are reset.
  		if (mIsMediaServerRunning) {
  			mMediaServer.stop();
  			if (deInitUPnPStack) {
  				mUPnPInit.deInit();
  			}
  			mMediaServerStatus = SERVER_STOPPED; 
  			mIsMediaServerRunning = false;
  			mCallbackHandler.sendEmptyMessage(NOTIFY_UPNP_MEDIA_SERVER_STOPPED);
  		}
  	}
  
  	public boolean isdmserror(){
  		return dms_error;
  	}
  	/**
  	 * Stops the Media Server on a separate thread.
  	 */
  	private void stopMediaServerAsync(final boolean deInitUPnPStack) {

  		Thread stopUPnPMediaServerThread = new Thread("DMS/MSBinder_2") {
  			public void run() {
  				stopMediaServer(deInitUPnPStack);
  			}
  		};

  		stopUPnPMediaServerThread.start();
  	}

    /**
     * Registers a callback to be invoked when the state of the MediaServer
     * changes. (eg: an application can disable its UI if it finds a Media
     * Server is not running; and vice-versa)
     *
     * @param cb Media Server callback
     */
    public void registerMediaServerCallback(IUPnPMediaServerCallbacks cb) {
      	// The callback is added before any message is posted, so a resent state reaches it too.
      	// Adding the same callback twice makes it notified twice.
      	mCallbackList.add(cb); 
      	if (!mCanCreateDMSDatabase) {
        	mCallbackHandler.sendEmptyMessage(NOTIFY_ILLEGAL);
        }else{
        	Log.i(CLASSNAME, "registerMediaServerCallback, isNeedSend: "+isNeedSend);
      		// isNeedSend is true only when the last handled message found no clients. The resent
      		// state goes to every registered callback, not only this one.
      		if(isNeedSend == true){
      			if(mIsMediaServerRunning){
      				mCallbackHandler.sendEmptyMessage(NOTIFY_UPNP_MEDIA_SERVER_STARTED);
      			}else{
      				mCallbackHandler.sendEmptyMessage(NOTIFY_UNINITIALIZED);
      			}
      		}
        }
    }

    /**
     * Removes a previously added callback interface
     *
     * @param cb Media Server callback
     */
    public void unregisterMediaServerCallback(IUPnPMediaServerCallbacks cb) {
    	Log.i(CLASSNAME, "unregisterMediaServerCallback");
        // ArrayList.remove drops only the first matching entry.
        mCallbackList.remove(cb);
    }

    /**
     * API for starting the MediaServer without name change and on same thread
     */
    public void start() {
        startMediaServer(mTvName);
    }

    /**
     * API for stopping the MediaServer for initialization or unitialization
     * without name change and on same thread
     */
    public void stop(boolean deInitStatus) {
        stopMediaServer(deInitStatus);
    }

    /**
     * API for starting the MediaServer without name change, run on seperate
     * thread
     */
    public void startAsync() {
        startMediaServerAsync(mTvName);
    }

    /**
     * API for stopping the MediaServer without name change, for initialization
     * or uninitialization, run on seperate thread
     */
    public void stopAsync(boolean deInitStatus) {
        stopMediaServerAsync(deInitStatus);
    }

    /**
     * API for setting Name to the running Media Server
     *
     * @param mNewName new name
     */
    public void setName(String mNewName) {
    	// Renaming applies only to a running server; otherwise mTvName keeps its old value and the
    	// new name is dropped.
    	if (mNewName != null && mIsMediaServerRunning) {
			/*don't set the name again when it is the same as the previous one*/
			if(mNewName.equals(mTvName)){
				Log.i(CLASSNAME,"friendlyNamechanged: Name same as Previous, name: "+mNewName);
			}else{
				mTvName = mNewName; 
				mMediaServer.setServerName(mNewName);
			}
		} else {
			Log.i(CLASSNAME,"error, name is null");
		}
    }

    /**
     * API for getting the Name which is set to the UPnP Runtime
     *
     * @return Name of the Media Server, or null if it is not running
     */
    public String getName() {
        String name = null;
		if (mIsMediaServerRunning){
            name = mMediaServer.getServerName();
        }
        return name;
    }

    /**
     * Post the Watch-along data
     *
     * @param m byte array
     * @param Len int length
     * @return boolean true if posted successfully
     */
    public boolean postData(byte[] m, int Len) {
    	
    	Alog.e(Alog.APP_TAG, CLASSNAME, "PostData");
        return mIsMediaServerRunning ? mMediaServer.postData(m,Len) : false;

    }

    /**
     * Get the state of mediaserver
     *
     * @return int status, 0 if running, 1 otherwise
     */
  	public int getState() {
  		return mIsMediaServerRunning ? 0 : 1;
  	}

    /**
     * Use this API to determine MediaServer state before invoking other APIs
     * 
     * @return boolean running state
     */
    public boolean isMSStarted() {
        return mIsMediaServerRunning;

    }

    /**
     * Adds a file path to the MediaServer
     *
     * @param Path file path
     * @return String Return the id to which each ADD FilePath is mapped.
     */
    public String addContent(String Path) {
        // Needs only a server instance, not a running one. Returns null after shutdown or when no
        // database directory was given.
        return (mMediaServer == null) ? null : mMediaServer.addFilePath(Path);
    }
    /**
     * WatchAlong entry point; does nothing here.
     */
    public void enableWatchAlong() {
    }

    /**
     * API to return the TV Name
     *
     * @return string default TV name
     */
    private String getTVName(){
    	Log.i(CLASSNAME, "getTvName");
		String TvName = "MyDevice"; // default 
		Log.i(CLASSNAME, "setTvName string = "+TvName);
        return TvName;
    }
    
    /**
     * API for sending container update id, in-order to inform renderer that MediaServer
     * will have refresh/update containers
     * 
     * @param containerPath Container path which will be refreshed/updated
     * @param oldId update id of the container
     */
	public void sendContainerUpdateID(String containerPath, int oldId) {
		// Updates are dropped while the server is stopped and logged only when an instance exists.
		if(mMediaServer != null){
			if(mIsMediaServerRunning){
				mMediaServer.sendContainerUpdateID(containerPath, oldId);
			}else{
				Log.i(CLASSNAME,"Not sending container update mIsMediaServerRunning = "+mIsMediaServerRunning);
			}
		}
	}

}
