package org.telvofen.dlna;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.net.Inet6Address;
import java.util.Collection;

public class UPnPCPService extends Service  {

	/** LOG TAG **/
	private static final String TAG = "DLNA/UPnPCPService";
	private  UPnPControlPointBinder mBinder = null;
	private UPnPInit mUPnPInit = null;
	private UPnPControlPoint mControlPoint = null;
	private ConnectivityManager mConManager = null;

	/*
	 * Called when service is first created.
	 * @see android.app.Service#onCreate()
	 */

		@Override
		public void onCreate() {
			Log.i(TAG,"DLNA: UPnPCPService onCreate");
			super.onCreate();


			Alog.e(TAG,"UPnPControlPointService", "Starting Control Point Local Service");

			mUPnPInit = new UPnPInit();
			
			mControlPoint = new UPnPControlPoint();
			
			// The address is read once, at creation. The binder keeps this value even if the
			// network changes later.
			String WifiIP = getPreferredIPaddress();
			Log.i(TAG, "getPreferredIPaddress, WifiIP: " + WifiIP);
			Alog.e(TAG,"UPnPControlPointService", "DLNA:Starting UPnPControlPointBinder:" + WifiIP);
			// An empty string is passed when neither Wi-Fi nor Ethernet is connected.
			mBinder = new UPnPControlPointBinder(mControlPoint,WifiIP,mUPnPInit);	
		
		}

		/**
		 * This relies on mConManager, which is only set in getPreferredIPaddress, so it must run
		 * after that method.
		 */
		private LinkProperties getLinkProperties() {
		        LinkProperties lnProp = mConManager.getLinkProperties(ConnectivityManager.TYPE_ETHERNET);
		        return lnProp;
		    }

		private String getPreferredIPaddress() {
			Log.i(TAG, "getPreferredIPaddress");
			String ipAddress = "";
		    mConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ethInfo = mConManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo wlanInfo = mConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	/*	 If Wi-Fi is connected, take the address from the WifiManager. If Ethernet is
	 * 	 connected too, its address from the link properties overrides the Wi-Fi one.
	 */
			if((wlanInfo != null && wlanInfo.getState() == NetworkInfo.State.CONNECTED)){
				
				Log.i(TAG, "getPreferredIPaddress : Active interface WIFI");
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);				
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();			
				// Zero means Wi-Fi has no address yet. ipAddress then stays empty unless Ethernet
				// supplies one.
				if( wifiInfo != null && wifiInfo.getIpAddress() != 0 )
	        	{	        		
					ipAddress = intToIp(wifiInfo.getIpAddress());
                }
			} 
			if ((ethInfo != null && ethInfo.getState() == NetworkInfo.State.CONNECTED)){
					
       		Log.i(TAG, "getPreferredIPaddress : Active interface ETHERNET");
       		LinkProperties lnProp = getLinkProperties();           
       		Collection<LinkAddress> adds = lnProp.getLinkAddresses();
       		// Each address overwrites the previous one, so the last link address listed wins.
       		// IPv6 link-local addresses are skipped.
       		for(LinkAddress la : adds){          		
           		if (la.getAddress() instanceof Inet6Address && la.getAddress().isLinkLocalAddress()) {
           			continue;
           		}
           		ipAddress = la.getAddress().getHostAddress();
       			}
       		} 						
			
			  Log.i(TAG, "getPreferredIPaddress: " + ipAddress);
			  return ipAddress;
			}


		private static String intToIp(int address)
	    {
	        // The Wi-Fi address int holds the first octet in its low byte, so 0x0101A8C0 gives
	        // 192.168.1.1.
	        return ( address & 0xFF ) 
	            + "." + ( (address >> 8 ) & 0xFF)
	            + "." + ( (address >> 16 ) & 0xFF)
	            + "." + ( (address >> 24 ) & 0xFF)
	        ;
	    }
		
		/**
		 * 1) startId - A unique integer representing this specific request to start. 
		 * 				Use with stopSelfResult(int).
		 * 2) intent  - The Intent supplied to startService(Intent), as given. This 
		 * 				may be null if the service is being restarted after its process
		 *  			has gone away, and it had previously returned anything except 
		 *  			START_STICKY_COMPATIBILITY.
		 */	
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i(TAG,"onStartCommand");
			
			// START_STICKY asks the system to recreate the service after it is killed. The intent
			// may then be null, which does no harm because it is not read.
			return START_STICKY;
		}
	
		/*
		 * This is called when a client binds to the service. Returns the control point binder.
		 */ 	
	    @Override
	    public IBinder onBind(Intent intent) {
	    	 Log.i(TAG, "DLNA: in onBind");
	 
	    	return mBinder;
	    }
	    
	 	/**
		 * Called when all clients have unbound. The binder is kept for later binds.
		*/
		
		@Override
		public boolean onUnbind(Intent intent) {
			Alog.d("DLNA/ALOG_APP", "CPService", "DLNA: in onUnbind");
			return super.onUnbind(intent);
		}
		
		
		/*
		 * Called when the service is destroyed. Releases the UPnPInit reference.
		 */
	    @Override
	    public void onDestroy() {
			Alog.d("DLNA/ALOG_APP", "CPService", "DLNA: in onDestroy");
			super.onDestroy();
		    if (mBinder != null) {		    	
		    	mBinder.shutdown();
		    	mBinder = null;
		    }
			mUPnPInit = null;
	    }

}
