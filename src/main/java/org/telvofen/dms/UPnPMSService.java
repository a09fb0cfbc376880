/*
 * Keeps a UPnP media server started or stopped to follow network connectivity and a few settings,
 * as a sticky Android service that cannot be bound. onCreate starts a thread that prepares a
 * Looper, fetches the MediaServerManager singleton and registers three broadcast receivers. Each
 * receiver only posts a what code to mDMSStateHandler, whose switch calls the matching event
 * method. Those methods move mDmsStatus through the DmsState values and ask MediaServerManager to
 * start or stop. Anything they cannot act on yet is kept in the restart and pending flags. The
 * serverStarted and serverStopped callbacks settle the state in dmsstatuschanged, which replays
 * those flags, so a restart is a stop followed by a start issued from the stopped callback.
 */
package org.telvofen.dms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;

/**
 * Implements Runnable so the service itself is the body of mThread. Implements
 * IUPnPMediaServerCallbacks so startServer can register it with MediaServerManager for start and
 * stop notices.
 */
public class UPnPMSService extends Service implements Runnable, IUPnPMediaServerCallbacks {
    private final static String TAG = "DMS/UPnPMSService";
    private final static String CLASSNAME = "DMS/UPnPMSService";
    private Thread mThread;
    private MediaServerManager mMediaServer = null;
    /**
     * Link kind read only by startServer, to choose which log line to write.
     */
    private enum Nettype{ NET_NONE, NET_WIRED, NET_WIFI };

    /**
     * Fetched lazily and cached by isActiveInterfaceAvailable on its first call.
     */
    private ConnectivityManager cm =null;

    /**
     * Friendly name taken at the last startServer; friendlyNamechanged compares the current name
     * against it to decide on a restart.
     */
    private String mTvName=null;
    /**
     * Last known link state, set from isActiveInterfaceAvailable at init and from each network
     * message; smartScreenStatusChanged and wowStatusChanged do nothing while it is false.
     */
    private boolean mNetworkStatus=false;
    /**
     * Set when a change needs the server stopped and started again. dmsrestart acts on it from
     * dmsstatuschanged and clears it only when it starts the server from EDMS_OFF.
     */
    private boolean mDMSRestartRequired=false;
    /**
     * Set when the link drops while a start is in flight; dmsstatuschanged stops the server once
     * it reports on, and serverUnInitialized clears it.
     */
    private boolean mNetworkstatusChangePending=false;
    /**
     * Wake-on-LAN switch taken from getWakeupSetting by wowStatusChanged; startServer only logs
     * it.
     */
    private boolean mSwitchWowStatus=false;
    /**
     * Set when a smart-screen change arrives while the state does not allow it; dmsstatuschanged
     * retries the change after the next start or stop report.
     */
    private boolean mWifiSmartScreenStatusChangePending=false;
    /**
     * Starts at EDMS_OFF; the server is first started by netchangeevent when a link-up message
     * arrives.
     */
    private DmsState mDmsStatus = DmsState.EDMS_OFF;
    private Nettype mNetworktype = Nettype.NET_NONE;

    /**
     * Kept in a field so onDestroy can unregister it; the other two receivers are held in locals.
     */
    private BroadcastReceiver mWifiStateReceiver = null;

    /**
     * Markers searched for in a scan result's capabilities string by getWifiState.
     */
    private final static String SECURITY_WEP = "WEP";
    private final static String SECURITY_PSK = "PSK";
    private final static String SECURITY_EAP = "EAP";

    /**
     * What codes of the messages dispatched by mDMSStateHandler's switch; the receivers here send
     * only NOTIFY_NETWORK_CHANGE and NOTIFY_RECORD_ADDED.
     */
    private static final int NOTIFY_FRIENDLYNAME_CHANGE = 2;
    private static final int NOTIFY_WIFISMARTSCREEN_CHANGE = 3;
    private static final int NOTIFY_WOWLAN_CHANGE = 4;
    private static final int NOTIFY_MENULANGUAGE_CHANGE = 5;
    private static final int NOTIFY_INSTALLATIONMODE_CHANGE=6;
    private static final int NOTIFY_NETWORK_CHANGE = 7;
    private static final int NOTIFY_POWER_CHANGE = 8;
    private static final int NOTIFY_CHANNELFILTERTC_CHANGE = 9;
    private static final int NOTIFY_CHANNELFILTERSATELLITE_CHANGE = 10;
    private static final int NOTIFY_RECORD_ADDED = 11;

    /**
     * Object IDs are built by joining parts with the separator; for example,
     * TELEV_CURRENT_OBJECTID is "0/TROOT/TCURRENT".
     */
    private static final String UCH_SEPERATOR = "/";
    private static final String TELEV_ROOT = "0/TROOT";
    private static final String TELEV_CURRENT_OBJECTID = TELEV_ROOT+UCH_SEPERATOR+"TCURRENT";
    private static final String TELEV_WATCHTV_OBJECTID = TELEV_ROOT+UCH_SEPERATOR+"WatchTV";
    private static final String TELEV_WATCHFAVTV_OBJECTID = TELEV_ROOT+UCH_SEPERATOR+"WatchFavTV";

    public final static int CHANNEL_TV_CACHE = 1;
    public final static int CHANNEL_FAV_TV_CACHE = 3;

    /**
     * Returns at once; init runs on mThread after that thread prepares its Looper.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    /**
     * Looper.prepare must come before anything on this thread needs a Looper, and Looper.loop
     * blocks for the thread's life, so init runs between the two.
     */
    public void run() {
        Looper.prepare();
        init();
        Looper.loop();
    }

    /**
     * initMediaServerState sets mMediaServer before the receivers are registered; startServer
     * still checks it for null.
     */
    private void init() {
        Log.i(TAG, "init : Thread start DMS");
        initMediaServerState();
        // The server is not started here: mDmsStatus stays EDMS_OFF until the first network-change
        // message reaches netchangeevent with the link up.
        registerWifiStateChange();
        registerForNetworkChangeEvents();
        registerForRecordingCompletedEvents();
    }

    /**
     * Fills mMediaServer and the starting link state that smartScreenStatusChanged and
     * wowStatusChanged check.
     */
    void initMediaServerState()
    {
        mMediaServer = MediaServerManager.getInstance(this);
        mNetworkStatus = isActiveInterfaceAvailable();
    }

    /**
     * Every caller sets EDMS_ON_INPROGRESS first, and the state becomes EDMS_ON only when
     * serverStarted arrives. When the smart-screen setting reads 0, nothing starts and the state
     * is left as the caller set it. On each start, the service registers itself as the callback
     * after starting the manager.
     */
    private void startServer() {
        mTvName = getTVName();
        // Now proceed with bringing up the server
		if(getWifiSmartScreenSetting() != 0)
        {
            Log.i(TAG, "StartServer calling StartMediaServerManager");
            // These branches differ only in their log text; the start itself does not depend on
            // mNetworktype or mSwitchWowStatus.
            if (mNetworktype == Nettype.NET_WIFI && mSwitchWowStatus == true) {
                Log.i(TAG, "DLNA:onCreate mNetworktype = wifi mSwitchWowStatus " + mSwitchWowStatus);
            } else if (mNetworktype == Nettype.NET_WIRED && mSwitchWowStatus == true) {
                Log.i(TAG, "DLNA:onCreate mNetworktype = wired mSwitchWowStatus " + mSwitchWowStatus);
            }
            else {
                Log.i(TAG, "DLNA:onCreate mNetworktype =" + mNetworktype + " mSwitchWowStatus " + mSwitchWowStatus);
            }
            if (mMediaServer != null) {
                mMediaServer.startMediaServerManager();
                mMediaServer.registerCallback(this);
            }
        }
        else {
            Log.e(TAG, "WifiSmartScreen is OFF in settings, change it to ON to start the server");
        }
    }

    /**
     * Unregisters the Wi-Fi receiver held in mWifiStateReceiver, then asks the manager to stop.
     * Any exception from the stop is logged and dropped. mMediaServer is then nulled, so handler
     * cases that check it are skipped.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mWifiStateReceiver != null) {
            unregisterReceiver(mWifiStateReceiver);
            mWifiStateReceiver = null;
        }

        super.onDestroy();
        try {
            mMediaServer.stopMediaServerManager();
        }
        catch (Exception e)
        {
            Log.e(TAG,"stopMediaServerManager throws exception");
        }
        mMediaServer = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The null check makes a second call a no-op, so at most one Wi-Fi receiver is registered.
     */
    private void registerWifiStateChange(){
        if(mWifiStateReceiver == null){
            IntentFilter intentFilter = new IntentFilter();
            // This action string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, whose
            // EXTRA_NETWORK_INFO extra is read below.
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            mWifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    Log.i(TAG,"DMS Network changed: " + intent.getAction());
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra){
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        Log.i(TAG, "Broadcast netInfo: "+networkInfo);
                        if (networkInfo != null){
                            final State state = networkInfo.getState();
                            // Only CONNECTED and DISCONNECTED are forwarded; arg1 is 0 only when no
                            // link remains. Other states such as CONNECTING are dropped.
                            if (state == State.CONNECTED){
                                Message message = new Message();
                                message.what = NOTIFY_NETWORK_CHANGE;
                                message.arg1 = 1;
                                mDMSStateHandler.sendMessage(message);
                            }
                            else if (state == State.DISCONNECTED){
                                Message message = new Message();
                                message.what = NOTIFY_NETWORK_CHANGE;
                                // A Wi-Fi disconnect need not mean that no link remains. For
                                // example, if Wi-Fi drops while Ethernet is connected, arg1 is 1,
                                // so netchangeevent treats it as a link-up change and cycles a
                                // running server.
                                message.arg1 = isActiveInterfaceAvailable() ? 1 : 0;
                                mDMSStateHandler.sendMessage(message);
                            }
                        }
                    }
                }
            };
            Log.i(TAG,"registerWifiStateChange");
            registerReceiver(mWifiStateReceiver, intentFilter);
        }
    }

    /**
     * Posts a network-change message on each connectivity broadcast, with arg1 taken from the
     * actual interface state rather than from the intent. Together with the Wi-Fi receiver, one
     * link change can yield two messages.
     */
    private void registerForNetworkChangeEvents() {
        IntentFilter intentFilter =      new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver networkChangeIntentReceiver =   new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent arg1) {
                Log.i(TAG, "registerForNetworkChangeEvents");
                Message message = new Message();
                message.what = NOTIFY_NETWORK_CHANGE;
                message.arg1 = isActiveInterfaceAvailable() ? 1 : 0;
                mDMSStateHandler.sendMessage(message);
            }
        };
        registerReceiver(networkChangeIntentReceiver, intentFilter);
    }

    /**
     * Listens for the custom recording-end action and forwards it to the handler as
     * NOTIFY_RECORD_ADDED.
     */
    private void registerForRecordingCompletedEvents() {
        IntentFilter intentFilter =      new IntentFilter("org.telvofen.playtv.REC_END_NOTIFY");
        BroadcastReceiver recordaddedIntentReceiver =   new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent arg1) {
                Log.i(TAG, "registerForRecordingCompletedEvents : onReceive");
                mDMSStateHandler.sendEmptyMessage(NOTIFY_RECORD_ADDED);
            }
        };
        registerReceiver(recordaddedIntentReceiver, intentFilter);
    }

    /**
     * Only writes a log line, and only when mMediaServer is set; it changes no state.
     */
    private void recordaddedevent()
    {
        if (mMediaServer != null)
        {
            Log.i(TAG, "onReceive : Sending container update for Recordings");
        }
    }

    /**
     * Any nonzero state counts as link up. With the link up, a running server is cycled, an off
     * server is started, and a start or stop in flight just sets the restart flag. With the link
     * down, a running server is stopped without a restart, and a start in flight is marked so that
     * dmsstatuschanged stops it once it is up. EDMS_OFF, EDMS_OFF_INPROGRESS and
     * EDMS_WAIT_FOR_STOPTAD need nothing on link down.
     */
    private void netchangeevent(int state)
    {
        Log.i(TAG, "netchangeevent, state = "+state);
        if(state == 0)
        {
            mNetworkStatus = false;
            Log.i(TAG, "##netchangeevent, mNetworkStatus is not connected, mDmsStatus="+mDmsStatus);
        }
        else
        {
            mNetworkStatus = true;
            Log.i(TAG, "##netchangeevent, mNetworkStatus is connected,     mDmsStatus="+mDmsStatus);
        }
        if(mNetworkStatus)
        {
            if(mDmsStatus == DmsState.EDMS_ON_INPROGRESS)
            {
                mDMSRestartRequired=true;
            }
            else if(mDmsStatus == DmsState.EDMS_ON)
            {
                // With TAD reported as 0 the manager is stopped at once; otherwise stopTad is
                // called and the state waits in EDMS_WAIT_FOR_STOPTAD.
                if(getTADStatus()==0)
                {
                    mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                    // Example, link up while EDMS_ON: the state becomes EDMS_OFF_INPROGRESS with
                    // the flag set. serverStopped then calls dmsstatuschanged(false), which sets
                    // EDMS_OFF, and dmsrestart clears the flag, sets EDMS_ON_INPROGRESS and calls
                    // startServer.
                    mDMSRestartRequired = true;
                    try {
                        mMediaServer.stopMediaServerManager();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"stopMediaServerManager throws exception");
                    }
                }
                else
                {
                    // For now , we stop TAD synchronously
                    mDmsStatus = DmsState.EDMS_WAIT_FOR_STOPTAD;
                    mDMSRestartRequired = true;
                    stopTad();

                }
            }
            else if(mDmsStatus == DmsState.EDMS_OFF)
            {
                mDmsStatus = DmsState.EDMS_ON_INPROGRESS;
                startServer();
            }
            else if (mDmsStatus == DmsState.EDMS_OFF_INPROGRESS)
            {
                mDMSRestartRequired=true;
            }
        }
        else
        {
            if(mDmsStatus == DmsState.EDMS_ON_INPROGRESS)
            {
                // A stop cannot be issued in the middle of a start, so it is deferred until
                // dmsstatuschanged sees EDMS_ON.
                mNetworkstatusChangePending=true;
            }
            else if(mDmsStatus == DmsState.EDMS_ON)
            {
                if(getTADStatus()==0)
                {
                    // No restart flag is set here, so the server stays off after serverStopped
                    // until a later link-up message.
                    mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                    try {
                        mMediaServer.stopMediaServerManager();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"stopMediaServerManager throws exception");
                    }
                }
                else
                {
                    // For now , we stop TAD synchronously
                    mDmsStatus = DmsState.EDMS_WAIT_FOR_STOPTAD;

                    stopTad();
                }
            }
        }
    }

    /**
     * Restarts only when the server is on and getTVName returns a non-null name that differs from
     * mTvName. A rename during a start just sets the restart flag, and in other states the event
     * is dropped.
     */
    private void friendlyNamechanged()
    {
        Log.i(TAG, "friendlyNamechanged mDmsStatus = "+ mDmsStatus);
        if(mDmsStatus == DmsState.EDMS_ON)
        {
            String TvName = getTVName();
            // Example: mTvName "A" and new name "B" differ, so the flag is set and the manager is
            // stopped; the new start comes from the serverStopped path.
            if(TvName != null && (mTvName == null || !mTvName.equals(TvName)))
            {
                mDMSRestartRequired = true;
                mTvName = TvName;
                if(getTADStatus()==0)
                {
                    mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                    try {
                        Log.i(TAG, "friendlyNamechanged Stopping Media Server");
                        mMediaServer.stopMediaServerManager();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"stopMediaServerManager throws exception");
                    }
                }
                else
                {
                    // For now , we stop TAD synchronously
                    mDmsStatus = DmsState.EDMS_WAIT_FOR_STOPTAD;
                    stopTad();
                }
            }
        }
        else if(mDmsStatus == DmsState.EDMS_ON_INPROGRESS)
        {
            mDMSRestartRequired=true;
        }
    }

    /**
     * Ignored while the link is down. Setting 0 stops a running server without a restart, and a
     * non-zero setting starts an off server. Any other combination, including EDMS_OFF with
     * setting 0, leaves the request in mWifiSmartScreenStatusChangePending for dmsstatuschanged.
     */
    private void smartScreenStatusChanged()
    {
        Log.i(TAG,"SmartScreenStatusChanged ");
        if(mNetworkStatus)
        {
            if(getWifiSmartScreenSetting() == 0)
            {
                Log.i(TAG,"SmartScreenStatusChanged getWifiSmartScreenSetting = 0");
                if(mDmsStatus == DmsState.EDMS_ON)
                {
                    // TAD status 1 means it must be stopped first; any other value stops the
                    // manager directly.
                    if(getTADStatus()==1)
                    {
                        mDmsStatus = DmsState.EDMS_WAIT_FOR_STOPTAD;

                        // For now , we stop TAD synchronously
                        stopTad();
                    }
                    else
                    {
                        mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                        try {
                            mMediaServer.stopMediaServerManager();
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG,"stopMediaServerManager throws exception");
                        }
                    }
                }
                else
                {
                    mWifiSmartScreenStatusChangePending = true;
                }
            }
            else
            {
                Log.i(TAG,"SmartScreenStatusChanged getWifiSmartScreenSetting = 1");
                if(mDmsStatus == DmsState.EDMS_OFF)
                {
                    mDmsStatus = DmsState.EDMS_ON_INPROGRESS;
                    startServer();
                }
                else
                {
                    mWifiSmartScreenStatusChangePending = true;
                }
            }
        }
        else
        {
            Log.i(TAG, "SmartScreenStatusChanged mNetworkStatus = " + mNetworkStatus);
        }

    }

    /**
     * While the link is up, a running server records the current wake-on-LAN setting and is cycled
     * through stop and restart, and a start in flight only sets the restart flag. Other states,
     * and a down link, drop the event.
     */
    private void wowStatusChanged()
    {
        Log.i(TAG,"dmsrestart : WOWStatusChanged ");
        if(mNetworkStatus)
        {
            if(mDmsStatus == DmsState.EDMS_ON)
            {
                // 0 turns the switch off; any other value turns it on.
                if(getWakeupSetting() == 0)
                {
                    mSwitchWowStatus = false;
                }
                else
                {
                    mSwitchWowStatus = true;
                }
                mDMSRestartRequired = true;
                mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                try {
                    mMediaServer.stopMediaServerManager();
                }
                catch (Exception e)
                {
                    Log.e(TAG,"stopMediaServerManager throws exception");
                }
            }
            else if(mDmsStatus == DmsState.EDMS_ON_INPROGRESS)
            {
                mDMSRestartRequired = true;
            }
        }
    }

    /**
     * Runs from serverStarted and serverStopped and replays deferred work in this order. First, a
     * link-down that arrived during a start stops the now-running server. Next, a pending restart
     * runs. Last, a pending smart-screen change is applied if the state allows it.
     */
    private void dmsstatuschanged(Boolean dmsactive)
    {
        Log.i(TAG, "##dmsstatuschanged : dmsactive =" + dmsactive);

        // Update the state
        if (dmsactive==true)
            mDmsStatus=DmsState.EDMS_ON;
        else
            mDmsStatus=DmsState.EDMS_OFF;

        Log.i(TAG, "mNetworkstatusChangePending: " + mNetworkstatusChangePending + ", mWifiSmartScreenStatusChangePending" + mWifiSmartScreenStatusChangePending);
        if ((mNetworkstatusChangePending == true) && (mDmsStatus == DmsState.EDMS_ON))
        {
            // set the dms state to be off inprogress
            mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
            mNetworkstatusChangePending = false;
            try {
                mMediaServer.stopMediaServerManager();
            }
            catch (Exception e)
            {
                Log.e(TAG,"stopMediaServerManager throws exception");
            }
        }

        Log.i(TAG, "mDMSRestartRequired =" + mDMSRestartRequired);

        if(mDMSRestartRequired)
        {
            dmsrestart();
        }

        // Setting 1 needs EDMS_OFF and any other setting needs EDMS_ON; otherwise the flag stays
        // set for the next call. If a restart was just issued, the state is still in transit and
        // this step waits.
        if(mWifiSmartScreenStatusChangePending)
        {
            if(getWifiSmartScreenSetting() == 1)
            {
                if(mDmsStatus == DmsState.EDMS_OFF)
                {
                    mDmsStatus = DmsState.EDMS_ON_INPROGRESS;
                    mWifiSmartScreenStatusChangePending = false;
                    startServer();
                }
            }
            else
            {
                if(mDmsStatus == DmsState.EDMS_ON)
                {
                    mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                    mWifiSmartScreenStatusChangePending = false;
                    try {
                        mMediaServer.stopMediaServerManager();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"stopMediaServerManager throws exception");
                    }
                }
            }
        }
    }

    /**
     * From EDMS_ON it stops the server and keeps the flag, so the following serverStopped call
     * comes back here to start it. From EDMS_OFF it clears the flag and starts the server. In the
     * in-progress and TAD-wait states it does nothing, and the flag remains.
     */
    private void dmsrestart()
    {
        if(mDMSRestartRequired)
        {
            Log.i(TAG, "dmsrestart : mDmsStatus =" + mDmsStatus);
            if(mDmsStatus == DmsState.EDMS_ON)
            {
                mDMSRestartRequired = true;
                mDmsStatus = DmsState.EDMS_OFF_INPROGRESS;
                try {
                    mMediaServer.stopMediaServerManager();
                }
                catch (Exception e)
                {
                    Log.e(TAG,"stopMediaServerManager throws exception");
                }
            }
            else if(mDmsStatus == DmsState.EDMS_OFF)
            {
                mDMSRestartRequired = false;
                mDmsStatus = DmsState.EDMS_ON_INPROGRESS;
                startServer();
            }
        }
    }

    /**
     * Created when the service object is constructed, so the no-argument constructor binds it to
     * the Looper of the constructing thread, not to mThread's. Every event method below runs on
     * that thread.
     */
    private final Handler mDMSStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mDMsStateHandler::handleMessage:"+msg.what);
            switch(msg.what)
            {
                case NOTIFY_NETWORK_CHANGE:
                    netchangeevent(msg.arg1);
                    break;
                case NOTIFY_FRIENDLYNAME_CHANGE:
                    friendlyNamechanged();
                    break;
                case NOTIFY_WIFISMARTSCREEN_CHANGE:
                    smartScreenStatusChanged();
                    break;
                case NOTIFY_WOWLAN_CHANGE:
                    wowStatusChanged();
                    break;
                case NOTIFY_INSTALLATIONMODE_CHANGE:
                    // The installation-mode and menu-language codes are accepted and ignored.
                    break;
                case NOTIFY_MENULANGUAGE_CHANGE:
                    break;
                case NOTIFY_RECORD_ADDED:
                    recordaddedevent();
                    break;
                // The channel-filter codes forward to favcheck: true for the TC code and false for
                // the satellite code.
                case NOTIFY_CHANNELFILTERTC_CHANGE:
                    if(mMediaServer != null )
                        mMediaServer.favcheck(true);
                    break;
                case NOTIFY_CHANNELFILTERSATELLITE_CHANGE:
                    if(mMediaServer != null )
                        mMediaServer.favcheck(false);
                    break;
                default:
                    Log.i(TAG, "mDMSStateHandler received "+ msg.what);
                    break;
            }
        }
    };

    /**
     * Ethernet is checked before Wi-Fi, and either one in CONNECTED counts; a null NetworkInfo for
     * a type counts as not connected.
     */
    private boolean isActiveInterfaceAvailable() {
        Log.i(TAG, "DMS:isActiveInterfaceAvailable ");
        boolean status = false;
        if(cm == null)
            cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo_eth0 = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo nInfo_wlan0 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((nInfo_eth0 != null) && (nInfo_eth0.getState() == State.CONNECTED)) {
            Log.i(TAG,"DLNA:isActiveInterfaceAvailable eth0");
            status = true;
        } else if ((nInfo_wlan0  != null) && (nInfo_wlan0.getState() == State.CONNECTED)) {
            Log.i(TAG,"DLNA:isActiveInterfaceAvailable wlan0");
            status = true;
        }
        return status;
    }

    /**
     * Finds the first scan result whose BSSID equals bssid and returns true if its capabilities
     * contain EAP, PSK or WEP, checked in that order. A null or empty list, no match, or a match
     * with none of those markers gives false. Example: "[WPA2-PSK-CCMP][ESS]" contains "PSK" and
     * gives true, while "[ESS]" gives false.
     */
    private boolean getWifiState(String bssid, WifiManager wifiManager) {
        List<ScanResult> mScanResultList = wifiManager.getScanResults();
        if (mScanResultList != null && mScanResultList.size() > 0)
        {
            int scanResultListSize = mScanResultList.size();
            Log.i(TAG,"getWifiState : mScanResultList.size ="+scanResultListSize);
            for (int i = 0; i < scanResultListSize; i++) {
                ScanResult result = mScanResultList.get(i);
                Log.i(TAG,"getWifiState : Before if"+result.BSSID);
                if (result.BSSID.equals(bssid)) {
                    Log.i(TAG,"getWifiState bssid="+bssid+" result = "+result.BSSID);
                    String cap = result.capabilities.toString();
                    Log.i(TAG,"getWifiState : capabilities "+cap);
                    String[] secureSettings = {SECURITY_WEP, SECURITY_PSK, SECURITY_EAP};
                    for(int iter = (secureSettings.length -1); iter >= 0; iter--) {
                        if(cap.contains(secureSettings[iter])){
                            Log.i(TAG,"getWifiState : Inside cap");
                            return true;
                        }
                        Log.i(TAG,"getWifiState : else of capabilities " );
                    }
                    // Only the first matching BSSID is examined.
                    break;
                }
                Log.i(TAG,"getWifiState : else of bssid");
            }
        }
        Log.i(TAG,"getWifiState : final false");
        return false;
    }

    public DmsState getdmsstate()
    {
        return mDmsStatus;
    }

    public void serverInitialized()
    {

    }

    /**
     * Sets EDMS_ON before dmsstatuschanged, which sets it again and then replays the pending
     * flags.
     */
    public void serverStarted()
    {
        Log.i(TAG, "serverStarted");
        mDmsStatus=DmsState.EDMS_ON;
        dmsstatuschanged(true);
    }

    /**
     * Sets EDMS_OFF before dmsstatuschanged, which is where a pending restart issues its start.
     */
    public void serverStopped()
    {
        Log.i(TAG, "serverStopped");
        mDmsStatus=DmsState.EDMS_OFF;
        dmsstatuschanged(false);
    }

    public void serverIllegalState()
    {

    }

    public void folderScanStarted(String UDN, String folderName){

    }
    /**
     * Asks the manager to stop, forces EDMS_OFF and drops a pending link-down stop.
     * mDMSRestartRequired and the smart-screen flag are kept, and nothing here starts the server
     * again.
     */
    public void serverUnInitialized()
    {
        Log.i(TAG, "serverUnInitialized");
        try {
            mMediaServer.stopMediaServerManager();
        }
        catch (Exception e)
        {
            Log.e(TAG,"stopMediaServerManager throws exception");
        }
        mDmsStatus = DmsState.EDMS_OFF;
        Log.i(TAG, "mNetworkstatusChangePending: " + mNetworkstatusChangePending);
        if(mNetworkstatusChangePending)
        {
            mNetworkstatusChangePending = false;
        }

        Log.i(TAG, "mDMSRestartRequired =" + mDMSRestartRequired);

    }

    private void stopTad()
    {

    }

    public void tadStopped()
    {
    }
    public void tadStarted()
    {
    }


    /**
     * Callers read 0 as off. startServer treats any non-zero value as on, while dmsstatuschanged
     * applies a pending start only for exactly 1. This method returns 1.
     */
    private int getWifiSmartScreenSetting()
    {
        return 1;
    }


    /**
     * wowStatusChanged reads 0 as wake-on-LAN off; this method returns 1.
     */
    private int getWakeupSetting()
    {
        return 1;
    }


    /**
     * The name compared by friendlyNamechanged against mTvName; a fixed string is returned.
     */
    private String getTVName()
    {
        Log.i(TAG,"getTvName");
         return "Example TV";
    }


    /**
     * 0 means there is no TAD to stop, which sends each caller down the direct
     * stopMediaServerManager path.
     */
    private int getTADStatus()
    {
        return 0;
    }


    /**
     * The two in-progress values cover the time between a start or stop request and the manager's
     * callback. EDMS_WAIT_FOR_STOPTAD is entered instead of a stop when the TAD status asks for
     * stopTad.
     */
    private enum DmsState{
        EDMS_ON,
        EDMS_ON_INPROGRESS,
        EDMS_OFF,
        EDMS_OFF_INPROGRESS,
        EDMS_WAIT_FOR_STOPTAD
    };

}
