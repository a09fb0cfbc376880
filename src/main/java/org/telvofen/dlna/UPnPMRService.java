/*
 * An Android service that, when created, builds the UPnP init object and the media renderer, works
 * out a local address, copies the web assets to internal storage and hands all of these to a
 * UPnPMediaRendererBinder. Clients get that binder from onBind. Unbinding shuts the binder down
 * and clears it, so onBind returns null for the rest of this instance's life. onDestroy only
 * reaches the binder if no unbind cleared it first.
 */
package org.telvofen.dlna;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.Collection;

public class UPnPMRService extends Service {
	private static final String TAG = "DLNA/UPnPMRService";
	private static final String FILESYSTEM_WEBSITE_DIR = "web";
	private static final String ASSET_WEBSITE_DIR = "web"; 

	private UPnPMediaRendererBinder mBinder = null;
	private UPnPInit mUPnPInit = null;
	private UPnPMediaRenderer mMediaRenderer = null;
	private ConnectivityManager mConManager = null;
	private String mWebDir = null;

	@Override
	public void onCreate() {
		Log.i(TAG, "DLNA: onCreate1");
		super.onCreate();
		Log.i(TAG, "Before UPnPInit");
		mUPnPInit = new UPnPInit();
		Log.i(TAG, "After UPnPInit");
		mMediaRenderer = new UPnPMediaRenderer();
		Log.i(TAG, "After UPnPMediaRenderer");
		// getPreferredIPaddress also assigns mConManager, which getLinkProperties reads, so the
		// address must be resolved before any call to getLinkProperties.
		String WifiIP = getPreferredIPaddress();
		// The directory is null when the copy failed, and it is passed to the binder unchecked.
		mWebDir = CopyAssetsToInternalStorage(ASSET_WEBSITE_DIR, FILESYSTEM_WEBSITE_DIR);
		Log.e(TAG,"Starting UPnPMediaRendererBinder:");
		mBinder = new UPnPMediaRendererBinder(mMediaRenderer, WifiIP, mUPnPInit, mWebDir);
	}

	private LinkProperties getLinkProperties() {
		// Reads the Ethernet link properties through mConManager, which is null until
		// getPreferredIPaddress has run.
		LinkProperties lnProp = (LinkProperties) mConManager.getLinkProperties(ConnectivityManager.TYPE_ETHERNET);
		return lnProp;
	}

	/** Get preferred ipaddress from android default connectivity manager
	 * 
	 * @return preferred ipAddress
	 */
	private String getPreferredIPaddress() {
		Log.i(TAG, "getPreferredIPaddress");
		String ipAddress = "";
		mConManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		NetworkInfo ethInfo = mConManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo wlanInfo = mConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is checked first and Ethernet second, so when both are connected the Ethernet
		// address overwrites the Wi-Fi one; with neither connected the result is "".
		if (wlanInfo != null && wlanInfo.getState() == NetworkInfo.State.CONNECTED) {
			Log.i(TAG, "getPreferredIPaddress : Active interface WIFI");
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// An int address of 0 means none is assigned, so ipAddress keeps its previous value.
			if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
				ipAddress = intToIp(wifiInfo.getIpAddress());
			}
		}
		if (ethInfo != null && ethInfo.getState() == NetworkInfo.State.CONNECTED) {
			Log.i(TAG, "getPreferredIPaddress : Active interface ETHERNET");
			LinkProperties lnProp = getLinkProperties();
			Collection<LinkAddress> adds = lnProp.getLinkAddresses();
			// The first IPv4 entry is used; without one, the last entry in the collection is
			// used. An empty collection keeps the Wi-Fi address or "".
			for (LinkAddress la : adds) {
				ipAddress = la.getAddress().getHostAddress();
				if (la.getAddress() instanceof Inet4Address) {
					break;
				}
			}
		}

		Log.i(TAG, "getPreferredIPaddress: " + ipAddress);
		return ipAddress;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	private String CopyAssetsToInternalStorage(String Src, String InternalDest) {
		AssetCopier assetCopier = new AssetCopier();
		String intDir = null;
		try{
			intDir = assetCopier.copyToInternalStorage(getApplicationContext(), Src, InternalDest);
			Log.e(TAG,"copied asset files to " + intDir);
		}catch (IOException e) {
			// On IOException intDir is still null, so both this message and the return value carry
			// null.
			Log.e(TAG,"Fatal error : Could not copy asset files to " + intDir);
		}
		return intDir;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "DLNA: in onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {	
		Alog.d("DLNA/ALOG_APP" , "MRService", "DLNA: in onUnbind");
		if (mBinder != null) {
			// Shut down here rather than only in onDestroy, so the binder stops as soon as the
			// client unbinds.
			mBinder.shutdown();
			mBinder = null;
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Alog.d("DLNA/ALOG_APP" , "MRService", "DLNA: in onDestroy");
		super.onDestroy();

		// Skipped when onUnbind has already shut the binder down and cleared it.
		if (mBinder != null)
			mBinder.onDestroy();

		mBinder = null;
		mUPnPInit = null;
	}
}
