/*
 * Runs the local media server as a bound Android service. onCreate copies the website assets to
 * internal storage, picks a database directory when free space allows, and creates the UPnPInit
 * and UPnPMediaServer objects. onBind hands these, with the web and database paths, to a
 * UPnPMediaServerBinder and registers a media broadcast receiver. onUnbind removes that receiver
 * and shuts the binder down. The mount, unmount and scan methods call the media server on
 * low-priority background threads and share mLastFolderUnMounted, so a folder just unmounted is
 * not rescanned until it is mounted again.
 */
package org.telvofen.dms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.InterfaceConfiguration;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.Collection;

import org.telvofen.dms.asset.AssetCopier;
import org.telvofen.dms.log.Alog;

public class UPnPMSLocalService extends Service {
	private static final String CLASSNAME = "DMS/MSLocalService";

	private static final String ASSET_WEBSITE_DIR        = "web";	// the directory in the apk that contains the website
	
	private static final String FILESYSTEM_WEBSITE_DIR   = "web";	// the directory in the filesystem where the website files will be copied to
	
	private UPnPMediaServerBinder mBinder = null;
	private UPnPMediaServer mMediaServer = null;
	
	private UPnPInit mUPnPInit = null;
	/**
	 * Set by an unmount thread and reset to empty by a mount thread for the same folder;
	 * scanWatchFolder skips any folder equal to it.
	 */
	private String mLastFolderUnMounted = "";
	/**
	 * Assigned only in getPreferredIPaddress; getLinkProperties depends on that assignment having
	 * happened.
	 */
	private ConnectivityManager mConManager = null;

	private String mWebDir = null;
	private String mDescFile = null;
	/**
	 * Filled by getPreferredIPaddress from the Wi-Fi or eth0 interface, but onBind overwrites it
	 * with "none" before passing it on.
	 */
	private String mMacAdress = null;
	private String mDbDir = null;

	/**
	 * Compared in whole megabytes against the rounded-down free space in initDatabaseDirectory,
	 * which must be strictly greater.
	 */
	private final int mMininumSpaceRequiredForDB = 5; // No database directory if free space is 5 mega or lower

	/**
	 * Updated only by getPreferredIPaddress; other active network types, such as mobile, leave the
	 * previous value in place.
	 */
	private int mNettype = 0; // 0=no network: 1=wifi : 2=wired
		
	/* ---------------------------------------------------------------------------------------- */
	/* ---                                  Public interface                                --- */
	/* ---------------------------------------------------------------------------------------- */

	public UPnPMSLocalService() {		
		super();
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(CLASSNAME,"onCreate : Starting Media Server Local Service");

		// Either path may end up null, on a copy failure or low space, and both are passed
		// unchanged to the binder in onBind.
		mWebDir = copyAssetsToInternalStorage(ASSET_WEBSITE_DIR, FILESYSTEM_WEBSITE_DIR);
		// Make sure there is enough space for a database.
		mDbDir = initDatabaseDirectory();

		mUPnPInit = new UPnPInit();
		mMediaServer = new UPnPMediaServer();		

		// Runs while mNettype is still 0, but because getWowSetting returns 0 the result is
		// nmsDescription.xml either way.
		mDescFile = getDescriptionFile();
	}

	/**
	 * With the setting at 1, the file follows the network type: Wi-Fi (1) and wired (2) each get
	 * their own description, and no network (0) gives null.
	 */
	private String getDescriptionFile() {
		
		String mDescFileName = null;
		Log.i(CLASSNAME, "getDescriptionFile net_type = "+mNettype);
		if(getWowSetting() == 1){		
			if(mNettype==1)
			{
				Log.i(CLASSNAME, "getDescriptionFile nmsDescription-Wifi.xml");
				mDescFileName = "nmsDescription-Wifi.xml";
			}else if (mNettype==2){
				Log.i(CLASSNAME, "getDescriptionFile nmsDescription-Wired.xml");
				mDescFileName = "nmsDescription-Wired.xml";
			}
		}else{
			Log.i(CLASSNAME, "getDescriptionFile nmsDescription.xml");
			mDescFileName = "nmsDescription.xml";

		}		
		return mDescFileName;
	}

	/**
	 * Fixed at 0, so getDescriptionFile always takes the plain nmsDescription.xml branch.
	 */
	private int getWowSetting() {
		return 0;
	}

	/**
	 * mConManager must already be set; getPreferredIPaddress sets it before calling this.
	 */
	private LinkProperties getLinkProperties() {
		LinkProperties lnProp = mConManager.getLinkProperties(ConnectivityManager.TYPE_ETHERNET);
		return lnProp;
	}
	
	/**
	 * Asks the system network management service for the eth0 configuration and returns its
	 * hardware address; a RemoteException from the service propagates to the caller.
	 */
	public String getEthMacAddress() throws RemoteException 
	{
		
		INetworkManagementService service = INetworkManagementService.Stub.asInterface(ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));
        InterfaceConfiguration config = service.getInterfaceConfig("eth0");
		String lMAcAddr = config.getHardwareAddress();
		return lMAcAddr;
	}

	/**
	 * Returns null with no active network. Otherwise it returns the Wi-Fi or chosen Ethernet
	 * address, or the empty string when Wi-Fi has no address, Ethernet lists none, or another
	 * network type is active. It also updates mNettype and, when it finds one, mMacAdress.
	 */
	private String getPreferredIPaddress() {
		Log.i(CLASSNAME, "getPreferredIPaddress");
		String ipAddress = "";
		mConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = mConManager.getActiveNetworkInfo();
		Log.i(CLASSNAME, "getPreferredIPaddress activeNet = "+activeNet);
		if (activeNet == null) {
			Log.i(CLASSNAME, "No Active interface");
			mNettype = 0; // no network
			ipAddress = null;
		}else{
			String str = activeNet.getTypeName();
			Log.i(CLASSNAME, "getPreferredIPaddress str = "+str);
			if (str.equals("WIFI")) {
				Log.i(CLASSNAME, "getPreferredIPaddress : Active interface WIFI");
				mNettype =1; //Wifi
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// A zero address means Wi-Fi has no IP assigned, so the result stays empty.
				if ((wifiInfo != null) && (wifiInfo.getIpAddress() !=0))
				{
					ipAddress = intToIp(wifiInfo.getIpAddress());
					mMacAdress = wifiInfo.getMacAddress();
				}
			} else if (str.equals("ETHERNET")) {
				Log.i(CLASSNAME, "getPreferredIPaddress : Active interface ETHERNET");
				mNettype = 2; // Ethernet

				LinkProperties lnProp =  getLinkProperties();
			    Collection<LinkAddress> adds = lnProp.getLinkAddresses();
			    // The first IPv4 address is used; without one, the last listed address wins.
			    for (LinkAddress la : adds) {
			    	 // An empty address list never enters the loop, which leaves ipAddress as the
			    	 // empty string.
			    	 ipAddress = la.getAddress().getHostAddress();
			    	 if (la.getAddress() instanceof Inet4Address) {
			    		 break;
			    	 }
			    }
			    
			    // A failed MAC lookup is only logged; the address is still returned and mMacAdress
			    // keeps its earlier value.
			    try{
			    	mMacAdress = getEthMacAddress();
			    }catch(Exception e){
			    	Log.e(CLASSNAME,"getEthMacAddress throws exception");			    			    	
			    }			   
			}
		}
		return ipAddress;
	}

	/** 
	 * Convert an IPv4 address from an integer to its dotted string form.
	 * @param i an int corresponding to the IPv4 address in little-endian order.
	 * @return the dotted address string
	 */
	private static String intToIp(int i) {
		return (i & 0xFF ) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				( i >> 24 & 0xFF) ;
	}
	
	private String initDatabaseDirectory() {

		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The available block count is cast to long before multiplying, so the product is computed
		// as a long. The division truncates: 4096-byte blocks times 2,000 free blocks is 8,192,000
		// bytes, which gives 7 MB.
		long megAvailable = stat.getBlockSize() * ((long) stat.getAvailableBlocks()) / (1024 * 1024);
		boolean mInternalStorageHasEnoughSpace=true;
		// The comparison is strict: exactly 5 MB counts as too little, while 6 MB is enough.
		if(megAvailable> mMininumSpaceRequiredForDB){
			mInternalStorageHasEnoughSpace = true;
		}else{
			mInternalStorageHasEnoughSpace = false;
		}
		Alog.e(Alog.APP_TAG, "LocalServer, internal storage", "Megs :" + megAvailable);		
		
		String dbDir = null;
		if (mInternalStorageHasEnoughSpace) {
			// The database goes in the app's private files directory; with too little space, dbDir
			// stays null.
			dbDir = getFilesDir().getAbsolutePath();
		}
		else {
			Alog.e(Alog.APP_TAG, "LocalServer, internal storage", "Not enough space: clean up needed!!!");
		}
		
		if (dbDir != null) {
			Alog.e(Alog.APP_TAG, "LocalServer", dbDir);
		}
	
		return dbDir;
    }
	
    /** 
     * Copies the web directory, src, from the apk to the internal storage directory, dest.
     * 
     * @param src the directory in the apk containing the website 
     * @param dest the destination directory for the website copied from the apk 
     * 
	 * @return the path of the absolute destination directory.
     */
    private String copyAssetsToInternalStorage(String src, String dest) {
		AssetCopier assetCopier = new AssetCopier();
		String dstDirPath = null;
		
		try {
			// On an IOException, dstDirPath is still null, so both the error log and the return
			// value carry null.
			dstDirPath = assetCopier.copyToInternalStorage(getApplicationContext(), src, dest);
			Alog.w(Alog.APP_TAG, CLASSNAME, "copied asset files to " + dstDirPath);
		} catch (IOException e) {
			Alog.e(Alog.APP_TAG, CLASSNAME, "Fatal error : Could not copy asset files to " + dstDirPath);
		}
		
		return dstDirPath;
	}
	

	    
	@Override
	public IBinder onBind(Intent intent) {
		
		Log.i(CLASSNAME,"onBind");  
		
		// This is null if the binding intent has no dms_name extra; it is passed through as given.
		String dmsname = intent.getStringExtra("dms_name");
		Log.i(CLASSNAME,"getStringExtra, dmsname = "+dmsname); 
		// Whatever getPreferredIPaddress stored is replaced here, so the IP and MAC given to the
		// binder are both the literal "none".
		mMacAdress = "none";
		Log.i(CLASSNAME,"OnCreate passing to UPnPMediaServerBinder IP = "+"none"+", mDescFile = "+mDescFile+" MACADDRESS = "+mMacAdress);
		mBinder = new UPnPMediaServerBinder(mMediaServer, mWebDir, mDbDir, mUPnPInit, "none", mMacAdress, dmsname);
		
		// Called on every bind, but the null check inside means a second bind without an unbind
		// adds no second receiver.
		registerMediaScannerListener();

		return mBinder;
	}

	@Override
    public boolean onUnbind(Intent intent) {
        Log.i(CLASSNAME,"onUnbind");
        // A non-null mBinder marks a completed onBind, which is also when the receiver was
        // registered. Clearing the receiver field lets the next onBind register a fresh one.
        if (mBinder != null) {
             unregisterReceiver(mMediaScannerReceiver);
	         mMediaScannerReceiver = null;
             mBinder.shutdown();
             mBinder = null;
        }
        return super.onUnbind(intent);
    }
	
	@Override
	public void onDestroy()
	{
		Log.i(CLASSNAME,"onDestroy"); 
		super.onDestroy();
	}
	
	private BroadcastReceiver mMediaScannerReceiver = null;

	/**
	 * Creates and registers the receiver only when none exists; onUnbind unregisters it and clears
	 * the field.
	 */
	public void registerMediaScannerListener() {

		if(mMediaScannerReceiver == null){
			mMediaScannerReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The receiver only logs the action and data string; it does not call the
					// watch-folder methods below.
					String action = intent.getAction();					

					if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
						Alog.e(Alog.APP_TAG, CLASSNAME, "folder " + intent.getDataString()	+ " MEDIA_SCANNER_FINISHED");
					}
					else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						Alog.e(Alog.APP_TAG, CLASSNAME, "folder " + intent.getDataString()	+ " mounted");
					}
					else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
						Alog.e(Alog.APP_TAG, CLASSNAME, "folder " + intent.getDataString()	+ " removed");
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// With a data scheme set, only intents carrying file: data match, and this applies to
			// all three actions.
			intentFilter.addDataScheme("file");
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			registerReceiver(mMediaScannerReceiver, intentFilter);
		}
	}
	
	/**
	 * Returns at once. The background thread records folderName as the last unmounted folder
	 * before asking the media server to unmount it.
	 */
	public void unmountWatchFolder(final String folderName) {

		Thread startUnMountWatchFloder = new Thread(CLASSNAME) {

			public void run()
			{
				Alog.e(Alog.APP_TAG, "MS", "DLNA: in ACTION_MEDIA_REMOVED");				
				mLastFolderUnMounted = folderName;
				if(mMediaServer != null)
				{
					int res = mMediaServer.unmountWatchFolder(folderName);
					Alog.e(Alog.APP_TAG, "MS", "DLNA: unmountWatchFolder returned " + res);		
				}
			}
		};
		// Each call starts its own minimum-priority thread, so calls made in quick succession are
		// not guaranteed to run in call order.
		startUnMountWatchFloder.setPriority(Thread.MIN_PRIORITY);
		startUnMountWatchFloder.start();		
	}

	/**
	 * Mounts the folder, clears the last-unmounted marker when it matches, and then scans the
	 * folder whatever mountWatchFolder returned.
	 */
	public void mountWatchFolder(final String folderName) {
		Thread startMountWatchFloder = new Thread(CLASSNAME) {
			public void run()
			{
				Alog.e(Alog.APP_TAG, "MS", "DLNA: in ACTION_MEDIA_MOUNTED");
				if(mMediaServer != null)
				{
					int res = mMediaServer.mountWatchFolder(folderName);
					if(mLastFolderUnMounted.equals(folderName))
					{
						mLastFolderUnMounted = "";
					}
					Alog.e(Alog.APP_TAG, "MS", "DLNA: mountWatchFolder returned " + res);

					mMediaServer.scanWatchFolder(folderName);	
				}
			}
		};
		startMountWatchFloder.setPriority(Thread.MIN_PRIORITY);
		startMountWatchFloder.start();
	}

	/**
	 * Skips the scan when folderName equals the last unmounted folder. After "/mnt/usb" is
	 * unmounted, its scan requests are ignored until mountWatchFolder("/mnt/usb") clears the
	 * marker, while other folders scan normally.
	 */
	public void scanWatchFolder(final String folderName) {
		Thread startScanWatchFloder = new Thread(CLASSNAME) {
			public void run()
			{
				Alog.e(Alog.APP_TAG, "MS", "DLNA: in ACTION_MEDIA_SCANNER_FINISHED");
				if(mMediaServer != null && ! mLastFolderUnMounted.equals(folderName))
				{
					mMediaServer.scanWatchFolder(folderName);
				}
			}
		};
		startScanWatchFloder.setPriority(Thread.MIN_PRIORITY);
		startScanWatchFloder.start();
	}
}
