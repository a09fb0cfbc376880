/*
 * Runs UPnP device discovery and one mirror connection through the shared
 * MultiScreenControlService. A caller first calls initDiscovery, which binds the service, builds
 * the access listener and starts a background handler thread. It then calls prepareDiscovery to
 * register listeners and queue a search, and ends with releaseDiscovery, which stops the service
 * and quits that thread. connectMirrorDevice records a desired IP and connects at once if that
 * device is already listed; otherwise the device-add listener connects when a device with that
 * address announces itself. Keep-alive and access events become messages on AccessEventHandler,
 * whose handlers stop pinging, may say bye, clear the current device and report through
 * IMirrorDiscoverCallbacks.
 */
package com.selnelor.multiscreen.mybox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.multiscreen.controller.AccessUpnpController;
import com.selnelor.multiscreen.controller.IAccessListener;
import com.selnelor.multiscreen.mybox.interfaces.IMirrorDiscoverCallbacks;
import com.selnelor.multiscreen.protocol.utils.HostNetInterface;
import com.selnelor.multiscreen.protocol.utils.LogTool;
import com.selnelor.multiscreen.protocol.utils.ServiceUtil;
import com.selnelor.multiscreen.upnputils.MultiScreenDeviceList;
import com.selnelor.multiscreen.upnputils.UpnpDeviceListHandler;

import java.lang.ref.SoftReference;

import org.cybergarage.upnp.Device;

public class MirrorDeviceDiscovery {


    /**
     * Bundle keys under which a MSG_MSEARCH_DELAY message carries the retries left and the delay
     * that was used to schedule it.
     */
    private final static String MSG_DATA_KEY_RETRY_TIMES = "MSEARCH_RETRY_TIMES";
    private final static String MSG_DATA_KEY_DELAY_TIME = "MSEARCH_DELAY_TIME";

    public final static long SEARCH_DELAY_MILLIS = 50;
    public final static long SHOWLIST_DELAY_MILLIS = 50;
    /**
     * Added to the delay before each follow-up search, so a chain started with 50 waits 50, then
     * 2050, then 4050.
     */
    public final static long RE_SEARCH_DELAY_MILLIS = 2000;
    public final static long CONNECT_DELAY_MILLIS = 50;

    /**
     * Both are passed to accessHello as its connect and read timeout arguments.
     */
    public static final int READ_TIMEOUT = 3000;
    public static final int ACCESS_CONNECT_TIMEOUT = 3000;

    /**
     * Full retry count. While the service runs, retrySearchDelay schedules only with this count,
     * and the search log numbers each attempt as this value minus retries left plus one.
     */
    public static final int MSEARCH_RETRY_TIMES = 3;

    /**
     * What codes for ListHandler: MSG_MESARCH triggers a single search, MSG_MSEARCH_DELAY a
     * counted search that can reschedule itself, and MSG_SHOWLIST_DELAY a list refresh.
     */
    public static final int MSG_MESARCH = 300;
    public static final int MSG_SHOWLIST_DELAY = 100;
    public static final int MSG_MSEARCH_DELAY = 200;

    /**
     * What codes for mAccessEventHandler, one for each IAccessListener event.
     */
    public static final int KEEP_ALIVE_PACKET_LOSS = 10;
    public static final int KEEP_ALIVE_FAILED = 20;
    public static final int ACCESS_REAVED = 30;
    public static final int STB_LEAVE = 40;
    public static final int STB_SUSPEND = 80;

    /**
     * Static, so a value written by disconnectOnUi is shared by every instance.
     */
    public static String mDisonnectText = null;

    private MultiScreenControlService mMultiScreenControlService = null;
    private DeviceChildView mDevice_child;
    /**
     * Static and replaced on each initDiscovery call, so every instance uses the most recent
     * caller's context for service and Wi-Fi lookups.
     */
    private static Context mContext = null;
    private RelativeLayout mDevice_title_select;
    private ImageView mDeVice_title_disconnected;
    private TextView mDevice_title_info;
    private Button mDevice_setting;
    private AccessUpnpController mAccessController = null;
    private AccessEventHandler mAccessEventHandler = null;
    private IAccessListener mAccessListener = null;
    private HandlerThread mHandlerThread = null;
    /**
     * Bound to mHandlerThread's looper, so searches and list syncs run off the thread that called
     * initDiscovery.
     */
    private Handler ListHandler = null;
    private Runnable mDisconnectOnUiRunnable;
    private int displayWidth = 0;
    private MultiScreenDeviceList devList = null;
    private DeviceListHandler mShowDeviceListHandler = null;
    /**
     * Set false when myHandler receives what 6; volatile so a write on one thread is seen by
     * others.
     */
    private volatile boolean canDestroy = false;
    /**
     * Static IP taken from the connected device's location URI in connectSuccess.
     */
    public static String save_ip = null;
    /**
     * True between beginManualConnect and endManualConnect; while it is set, isReadyForAutoConnect
     * returns false.
     */
    private boolean isManualConnecting = false;

    /**
     * IP the caller asked for. It is kept even when no matching device is listed yet, so deviceAdd
     * can connect later; disconnectMirrorDevice resets it.
     */
    private String mDesiredDevIP = null;
    /**
     * Set only by connectDevcie after a successful hello, and cleared by clearCurrentDevice.
     */
    private boolean isDesiredDevConnected = false;
    private Device mMirrorDevice = null;
    private IMirrorDiscoverCallbacks mMirrorCB = null;

    /**
     * Order matters: the context must be stored before initData checks the service with it, and
     * initHandler creates ListHandler, which prepareDiscovery and retrySearchDelay post to.
     * Calling prepareDiscovery before this dereferences a null service field.
     */
    public void initDiscovery(Context ctx){
        mContext = ctx;
        setStrictMode();
        initData();
        initHandler();
    }

    public void prepareDiscovery(){
        // Marks discovery as the top activity and points the service's listeners at this instance.
        // It then refreshes the shown name of any current device and queues a search after
        // SEARCH_DELAY_MILLIS.
        mMultiScreenControlService.setTopActivity(MultiScreenControlService.TopActivity.discovery);
        resetAccessListener();
        clearSceneListener();
        checkCurrentDevice();
        searchDelay();
        showListDelay();
    }

    /**
     * Stops the service, then drops pending list and search messages and quits the handler thread.
     * ListHandler is not rebuilt here, so another round needs initDiscovery again.
     */
    public void releaseDiscovery(){
        ServiceUtil.stopMultiScreenControlService(mContext);
        deInitHandler();
    }

    /**
     * Example: reSearchDevice(3, 50) passes the running-service check because 3 equals
     * MSEARCH_RETRY_TIMES, and it queues a counted search after 50; a count of 2 returns without
     * scheduling while the service runs.
     */
    public void reSearchDevice(int trytimes,long delaytime){
        retrySearchDelay(trytimes, delaytime);
    }


    /**
     * There are three cases. If the same IP is already connected, the call only logs. If it is the
     * same IP but not connected, the device is looked up again and connected if found. For a new
     * IP, it becomes the desired one before the lookup.
     */
    public void connectMirrorDevice(String IPaddr){
        if(IPaddr != null){

            if((mDesiredDevIP != null) && (mDesiredDevIP.equals(IPaddr))){
                if(isDesiredDevConnected){
                    Log.i("mirror_dev_log","Desired device is Connected");
                }else{
                    mMirrorDevice = mMultiScreenControlService.getDeviceDiscover().getDeviceByIP(IPaddr) ;
                    if(mMirrorDevice != null){
                        manualConnectDevice(mMirrorDevice);
                    }

                }
            }else{
                // Stored before the lookup so that, when the device is not listed yet, deviceAdd
                // can match its SSDP address later and connect.
                mDesiredDevIP = IPaddr;
                mMirrorDevice = mMultiScreenControlService.getDeviceDiscover().getDeviceByIP(mDesiredDevIP);
                if(mMirrorDevice != null){
                    Log.i("mirror_dev_log","find mirror device in devlist");
                    manualConnectDevice(mMirrorDevice);
                }
            }
        }else{
            Log.e("mirror_dev_log","connectMirrorDevice , IPaddr is null ");
        }
    }

    /**
     * Pinging stops with NETWORK_LOST and bye is sent on a background thread. Unlike the
     * network-lost event path, the device stays in the control point's list.
     */
    public void disconnectMirrorDevice(){
        deInitNetworkChecker(IAccessListener.Caller.Others, MultiScreenControlService.ClientState.NETWORK_LOST);
        sendByeToSTB(MultiScreenControlService.ClientState.NETWORK_LOST);
        clearCurrentDevice();

        // Forgetting the desired IP stops deviceAdd from reconnecting when the same device
        // announces again.
        mDesiredDevIP = null;
        isDesiredDevConnected = false;
    }

    public void registerMirrorDiscoverCallback(IMirrorDiscoverCallbacks cb){
        mMirrorCB = cb;
    }


    /**
     * Checks the service with the stored context before taking the singleton, so mContext must
     * already be set.
     */
    private void initData() {
        LogTool.d("initData");

        ServiceUtil.checkMultiScreenControlService(mContext);
        mMultiScreenControlService = MultiScreenControlService.getInstance();
        mAccessController = new AccessUpnpController();
        mAccessEventHandler = new AccessEventHandler(this);
        // Each callback only posts a message, so handling runs on mAccessEventHandler's looper and
        // not on the thread that raised the event.
        mAccessListener = new IAccessListener() {
            @Override
            public void dealNetWorkNotWellEvent() {
                mAccessEventHandler.sendEmptyMessage(KEEP_ALIVE_PACKET_LOSS);
            }

            @Override
            public void dealNetWorkLostEvent(Caller caller) {
                LogTool.d("Keep alive fail.");
                sendAccessStatusMessage(caller, KEEP_ALIVE_FAILED);
            }

            @Override
            public void dealReaveEvent(Caller caller) {
                LogTool.d("Be reaved.");
                sendAccessStatusMessage(caller, ACCESS_REAVED);
            }

            @Override
            public void dealSTBLeaveEvent(Caller caller) {
                LogTool.d("STB leave.");
                sendAccessStatusMessage(caller, STB_LEAVE);
            }

            @Override
            public void dealSTBSuspendEvent(Caller caller) {
                LogTool.d("STB suspend.");
                sendAccessStatusMessage(caller, STB_SUSPEND);
            }

            // The Caller travels in obj so the handler can hand it to stopPing.
            private void sendAccessStatusMessage(Caller caller, int what) {
                Message msg = mAccessEventHandler.obtainMessage();
                msg.obj = caller;
                msg.what = what;
                msg.sendToTarget();
            }
        };
    }

    private boolean isTarget(String uuid) {
        return false;
    }

    private boolean isFirst() {
        return false;
    }

    private boolean isSaved(String uuid) {
        return false;
    }

    private void checkCurrentDevice() {
        // Acts only when the service exists, is not reaved and is running; the name is then posted
        // through updateDeviceName.
        if ((null == mMultiScreenControlService || !mMultiScreenControlService.isReaved())
                && mMultiScreenControlService != null && mMultiScreenControlService.isRunning()) {
            Device currentDevice = mMultiScreenControlService.getControlPoint().getCurrentDevice();
            if (null != currentDevice) {
                updateDeviceName(currentDevice.getFriendlyName());
            }
        }
    }

    private void dealPacketLoss() {
    }

    /**
     * On network loss, pinging stops, bye is sent in the background, and the device is dropped
     * from the control point's list before it is cleared.
     */
    private void dealNetfailedStatus(IAccessListener.Caller caller) {
        deInitNetworkChecker(caller, MultiScreenControlService.ClientState.NETWORK_LOST);
        sendByeToSTB(MultiScreenControlService.ClientState.NETWORK_LOST);
        removeInvalidDevice();
    }

    /**
     * For a reave, no bye is sent and the device stays listed; only pinging stops and the current
     * device is cleared.
     */
    private void dealAccessByeForReave(IAccessListener.Caller caller) {
        deInitNetworkChecker(caller, MultiScreenControlService.ClientState.REAVED);
        clearCurrentDevice();
    }

    private void dealSTBLeave(IAccessListener.Caller caller) {
        deInitNetworkChecker(caller, MultiScreenControlService.ClientState.STB_LEAVE);
        sendByeToSTB(MultiScreenControlService.ClientState.STB_LEAVE);
        removeInvalidDevice();
    }

    /**
     * A suspend keeps the device listed and sends no bye, unlike dealSTBLeave.
     */
    private void dealSTBSuspend(IAccessListener.Caller caller) {
        deInitNetworkChecker(caller, MultiScreenControlService.ClientState.STB_SUSPEND);
        clearCurrentDevice();
    }

    /**
     * Reads the current device before clearCurrentDevice sets it to null; reversing the two calls
     * would pass null to removeCannotAccessDevice.
     */
    private void removeInvalidDevice() {
        mMultiScreenControlService.getControlPoint().removeCannotAccessDevice(
                mMultiScreenControlService.getControlPoint().getCurrentDevice());
        clearCurrentDevice();
    }

    /**
     * Every disconnect path and a failed access end here, so this is where the connected flag
     * drops and the callback hears of a disconnect.
     */
    private void clearCurrentDevice() {
        mMultiScreenControlService.getControlPoint().setCurrentDevice(null);
        isDesiredDevConnected = false;

        if( mMirrorCB != null ){
            mMirrorCB.onMirrorDevDisconnected();
        }
    }

    private void deInitNetworkChecker(IAccessListener.Caller caller,
            MultiScreenControlService.ClientState clientState) {
        mMultiScreenControlService.stopPing(caller, clientState);
    }

    /**
     * For REAVED nothing is sent. Otherwise a new thread calls accessByebye, which keeps network
     * work off the caller's thread, and tries once more if the first call returns false. The
     * second result is not checked.
     */
    private void sendByeToSTB(final MultiScreenControlService.ClientState clientState) {
        if (clientState != MultiScreenControlService.ClientState.REAVED) {
            new Thread() {
                @Override
                public void run() {
                    boolean isByebye = MultiScreenControlService.getInstance().accessByebye();
                    if (!isByebye) {
                        LogTool.d("AccessByebye failed and try again!");
                        MultiScreenControlService.getInstance().accessByebye();
                    }
                }
            }.start();
        }
    }

    private void resetAccessListener() {
        mMultiScreenControlService
                .setOriginalDeviceListListener(mIOriginalDeviceListListener);
        mMultiScreenControlService.setAllAccessListener(mAccessListener);
    }

    private void clearSceneListener() {
        mMultiScreenControlService.setSceneListener(null);
    }

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive. DeviceListHandler instead uses the looper of the thread calling initDiscovery.
     */
    private void initHandler() {
        mHandlerThread = new HandlerThread("DiscoveryHandlerThread");
        mHandlerThread.start();
        ListHandler = new SyncListHandler(mHandlerThread.getLooper());
        mShowDeviceListHandler = new DeviceListHandler(this);
    }

    /**
     * Pending list and search messages are removed before the looper quits, so no queued search
     * runs afterwards.
     */
    private void deInitHandler() {
        if (mHandlerThread != null) {
            clearShowListMessage();
            clearSearchMessage();
            mHandlerThread.getLooper().quit();
        }
    }

    private void clearShowListMessage() {
        if (ListHandler.hasMessages(MSG_SHOWLIST_DELAY )) {
            ListHandler.removeMessages(MSG_SHOWLIST_DELAY );
        }
    }


    private void showListDelay() {
        clearShowListMessage();
    }


    /**
     * Runs on the handler thread; the discovery list is ordered first, so updateDeviceList picks
     * up the ordered list.
     */
    private void showList() {
        mMultiScreenControlService.getDeviceDiscover().syncOrderingList();
        mDeviceListHandler.updateDeviceList();
    }

    private void hideList() {
    }

    private void clearSearchMessage() {
        if (ListHandler.hasMessages(MSG_MSEARCH_DELAY)) {
            ListHandler.removeMessages(MSG_MSEARCH_DELAY);
        }
        if (ListHandler.hasMessages(MSG_MESARCH)) {
            ListHandler.removeMessages(MSG_MESARCH);
        }
    }

    private void retrySearchDelay(int retryTimes, long delayTime) {
        // While the service is running, only a full retry count schedules a new search.
        if (mMultiScreenControlService.isRunning() && retryTimes < MSEARCH_RETRY_TIMES) {
            return;
        }
        // A zero or negative count or delay is only logged, which also ends a retry chain.
        if (retryTimes <= 0 || delayTime <= 0) {
            LogTool.e("Arguments are error!");
        } else {
            // Removing both search messages first means at most one search or retry chain is
            // pending.
            clearSearchMessage();
            Message msg = ListHandler.obtainMessage(MSG_MSEARCH_DELAY);
            Bundle data = new Bundle();
            data.putInt(MSG_DATA_KEY_RETRY_TIMES, retryTimes);
            data.putLong(MSG_DATA_KEY_DELAY_TIME, delayTime);
            msg.setData(data);
            ListHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Cancels any pending search or counted retry chain and queues one single search.
     */
    private void searchDelay() {
        clearSearchMessage();
        Message msg = ListHandler.obtainMessage(MSG_MESARCH);
        ListHandler.sendMessageDelayed(msg, SEARCH_DELAY_MILLIS);
    }

    private void showListView() {
    }

    private void updateDeviceName(String name) {

        // Posts the name as obj with what 5; myHandler's switch acts only on 6, so this message
        // reaches its default branch.
        Message msg = myHandler.obtainMessage(5, name);
        myHandler.sendMessage(msg);
    }

    private void connectDelay(String uuid){
        // Schedules only when isTarget accepts the uuid. Any earlier auto-connect message is
        // removed first, so at most one waits.
        if(isTarget(uuid)) {
            clearConnectMessage();
            Message msg = mShowDeviceListHandler.obtainMessage(DeviceListHandler.MSG_AUTO_CONNECT, uuid);
            mShowDeviceListHandler.sendMessageDelayed(msg, CONNECT_DELAY_MILLIS);
        }
    }

    private void clearConnectMessage() {
        if (mShowDeviceListHandler.hasMessages(DeviceListHandler.MSG_AUTO_CONNECT)) {
            mShowDeviceListHandler.removeMessages(DeviceListHandler.MSG_AUTO_CONNECT);
        }
    }

    private void autoConnectDevice(String uuid){
        // Skips while a manual connect runs or the service is not ready, which keeps auto and
        // manual connects from overlapping.
        if(!isReadyForAutoConnect()){
            LogTool.d("It is not ready for auto connect, try manual connect.");
        }else if(isTarget(uuid)) {
            Device device =  mMultiScreenControlService.
                    getDeviceDiscover().getDeviceByUUID(uuid);
            // Starts as "", so a missing current device counts as different and leads to a
            // connect. The same device only has its name refreshed, and only while the service
            // runs.
            String currUuid = "";
            if(device == null) {
                LogTool.e("Device is null!");
            }else {
                Device currentDevice = mMultiScreenControlService.getControlPoint().getCurrentDevice();
                if(currentDevice != null){
                    currUuid = currentDevice.getUDN();
                }
                if (!uuid.equals(currUuid)) {
                    connectDevcie(device);
                }else {
                    if(mMultiScreenControlService.isRunning()) {
                        updateDeviceName(device.getFriendlyName());
                    }
                }
            }
        }
    }

    /**
     * Synchronized because both connectMirrorDevice and deviceAdd reach it. The manual flag is set
     * first and cleared on every exit path, including the early return for an already connected
     * device.
     */
    private synchronized void manualConnectDevice(Device device){
        beginManualConnect(device);
        // A null device posts MSG_DEVICE_ERROR, which DeviceListHandler only logs; a device with
        // no services is logged and left alone.
        if (null == device) {
            LogTool.e("device info is null!");
            mShowDeviceListHandler.sendEmptyMessage(DeviceListHandler.MSG_DEVICE_ERROR);
            endManualConnect();
        } else if(device.getServiceList().isEmpty()) {
            LogTool.e("Device Service is null");
            endManualConnect();
        } else {
            String currentUuid = null;
            Device currentDevice = mMultiScreenControlService.getControlPoint().getCurrentDevice();
            if (currentDevice != null) {
                currentUuid = currentDevice.getUDN();
                // While the service runs, the same UDN only refreshes the name. A different one
                // stops pinging with DEINIT and clears the old device, firing the disconnect
                // callback, before the new connect. When the service is not running, the current
                // device is just unset with no callback.
                if (mMultiScreenControlService.isRunning()) {
                    if (currentUuid.equals(device.getUDN())) {
                        updateDeviceName(device.getFriendlyName());
                        endManualConnect();
                        return;
                    }
                    deInitNetworkChecker(IAccessListener.Caller.Others, MultiScreenControlService.ClientState.DEINIT);
                    clearCurrentDevice();
                } else {
                    mMultiScreenControlService.getControlPoint().setCurrentDevice(null);
                }
            }

            if (!connectDevcie(device)) {
                Log.e("mirror_dev_log","connectDevcie fail, can not access STB.");
            }
            endManualConnect();
        }
    }


    /**
     * Removes any queued auto-connect so it cannot fire during the manual one.
     */
    private void beginManualConnect(Device device){
        isManualConnecting = true;
        clearConnectMessage();

    }

    private void endManualConnect(){
        isManualConnecting = false;
        hideList();
    }

    private boolean isReadyForAutoConnect(){
        return !isManualConnecting && mMultiScreenControlService.isReady();
    }

    /**
     * On a successful hello, the service is set up, the name and save_ip are updated, the
     * connected flag is set, and the callback fires. On failure, the device is cleared and removed
     * from the discovery list, so it must announce again to be chosen. A null device returns false
     * with no side effects.
     */
    private boolean connectDevcie(Device device){
        if(device == null){
            LogTool.e("device is null!");
            return false;
        }
		boolean isAccess;
        if(canAccess(device)){
            initLocalState();
            connectSuccess(device);
            isAccess = true;
            isDesiredDevConnected = true;
            if( mMirrorCB != null ){
                mMirrorCB.onMirrorDevConnected();
            }
        } else {
            LogTool.d("Access failed: remove device.");
            clearCurrentDevice();
            mMultiScreenControlService.getDeviceDiscover().removeCannotAccessDevice(device);
            isAccess = false;
        }
        return isAccess;
    }

    /**
     * The control point holds this device and remote id as current before the hello answers;
     * connectDevcie clears the device again when the hello fails.
     */
    private boolean canAccess(Device device) {

        LogTool.d("Try to access device.");
        String remoteId = getRemoteId();
        String localIP = getWifiIpAddress();
        mMultiScreenControlService.getControlPoint().setCurrentDevice(device);
        mMultiScreenControlService.getControlPoint().setRemoteId(remoteId);
        boolean retCanAccess = mAccessController.accessHello(remoteId, localIP,
                ACCESS_CONNECT_TIMEOUT, READ_TIMEOUT);
        LogTool.i("Access STB is " + retCanAccess);
        return retCanAccess;
    }

    /**
     * init runs before syncInfo, which reads isRunning and canSyncInfo; the access listener is
     * registered in between so ping events reach this instance.
     */
    private void initLocalState() {
        mMultiScreenControlService.init();
        mMultiScreenControlService.setAccessControllerListener(mAccessListener);
        syncInfo();
    }

    private void connectSuccess(Device device) {
        save_ip = HostNetInterface.uri2Ip(device.getLocation());
        updateDeviceName(device.getFriendlyName());
    }

    /**
     * If the service is already running, it is only logged. Otherwise, if sync succeeds, pinging
     * starts; if it fails, the state is set to NETWORK_LOST and no ping starts.
     */
    private void syncInfo() {
        if (mMultiScreenControlService.isRunning()) {
            LogTool.d("Resume Activity from HOME.");
        } else if (mMultiScreenControlService.canSyncInfo()) {
            initNetworkChecker();
        } else {
            LogTool.e("sync STB info failed!");
            mMultiScreenControlService.setState(MultiScreenControlService.ClientState.NETWORK_LOST);
        }
    }

    private void initNetworkChecker() {
        LogTool.d("initNetworkChecker");
        mMultiScreenControlService.startPing();
    }


    private void disconnectOnUi(String titleText) {
        mDisonnectText = titleText;
    }

    private void disconnectOnUi() {

    }



    private void reavedOnUi() {
	}

    @SuppressLint("NewApi")
    private void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
    }


    /**
     * The remote id is the Wi-Fi MAC; it is null when there is no Wi-Fi manager or connection
     * info.
     */
    private String getRemoteId() {
        String mac = getMacAddress();
        return mac;
    }

    private String getMacAddress() {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * int2Ip turns WifiInfo's integer address into a string; the result is null under the same
     * conditions as getMacAddress.
     */
    private String getWifiIpAddress() {
        String ipAddress = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            ipAddress = HostNetInterface.int2Ip(info.getIpAddress());
        }
        return ipAddress;
    }

    private void sendConnectionStateBroadcast(boolean state){
    }

    private void sendBroadcast(String type){
        System.out.println("come into send broadcast!"+type);
        Intent intent = new Intent();
        intent.setAction("com.device.access");
        intent.putExtra("Type", type);
    }

    /**
     * Static, holding the discovery object through a soft reference, so queued messages do not
     * keep it strongly reachable; a message arriving after it is collected is dropped.
     */
    private static class AccessEventHandler extends Handler{
        SoftReference<MirrorDeviceDiscovery> mClassReference = null;

        AccessEventHandler(MirrorDeviceDiscovery discClass){
            mClassReference = new SoftReference<MirrorDeviceDiscovery>(discClass);
        }

        @Override
        public void handleMessage(Message msg) {
            MirrorDeviceDiscovery discClass = mClassReference.get();
            super.handleMessage(msg);
            if (discClass != null) {
                switch (msg.what) {
                    case KEEP_ALIVE_PACKET_LOSS:
                        LogTool.e("keep alive packet loss!");
                        discClass.dealPacketLoss();
                        break;
                    case KEEP_ALIVE_FAILED:
                        // Every event except packet loss carries its Caller in obj, as
                        // sendAccessStatusMessage sets it.
                        IAccessListener.Caller caller = (IAccessListener.Caller) msg.obj;
                        discClass.dealNetfailedStatus(caller);
                        break;
                    case ACCESS_REAVED:
                        caller = (IAccessListener.Caller) msg.obj;
                        discClass.dealAccessByeForReave(caller);
                        break;
                    case STB_LEAVE:
                        caller = (IAccessListener.Caller) msg.obj;
                        discClass.dealSTBLeave(caller);
                        break;
                    case STB_SUSPEND:
                        caller = (IAccessListener.Caller) msg.obj;
                        discClass.dealSTBSuspend(caller);
                        break;
                }
            }
        }
    }

    /**
     * Inner class so it calls this instance's methods directly; it runs on mHandlerThread.
     */
    private class SyncListHandler extends Handler {
        public SyncListHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOWLIST_DELAY:
                    showList();
                    break;
                case MSG_MSEARCH_DELAY:

                    // Trace: with 3 retries and delay 50, this searches, logs attempt 1 and calls
                    // retrySearchDelay(2, 2050). That call returns at once while the service runs.
                    // Otherwise searches follow after 2050 and then 4050, logged as 2 and 3, and
                    // the chain ends when retries reach 0.
                    int retryTimes = msg.getData().getInt(MSG_DATA_KEY_RETRY_TIMES);
                    long delayTime = msg.getData().getLong(MSG_DATA_KEY_DELAY_TIME);

                    mMultiScreenControlService.getDeviceDiscover().msearch();
                    LogTool.d("Do msearch " + (MSEARCH_RETRY_TIMES - retryTimes + 1) + " times");
                    --retryTimes;
                    if (retryTimes > 0) {
                        delayTime += RE_SEARCH_DELAY_MILLIS;
                        retrySearchDelay(retryTimes, delayTime);
                    }
                    break;
                // A single search with no rescheduling; it falls through into default, which only
                // breaks.
                case MSG_MESARCH:
                    mMultiScreenControlService.getDeviceDiscover().msearch();
                default:
                    break;
            }
        }
    }


    /**
     * updateDeviceList replaces devList while holding mSyncDevList. That field is declared below,
     * but it is read only when the method runs, after construction has set it.
     */
    public UpnpDeviceListHandler mDeviceListHandler = new UpnpDeviceListHandler(){


        @Override
        public void updateDeviceList() {
            synchronized (mSyncDevList) {
                devList = mMultiScreenControlService.getDeviceDiscover().
                        getDeviceList();
            }
        }
    };

    private Object mSyncDevList = new Object();

    /**
     * Holds the discovery object through a soft reference, like AccessEventHandler. It is created
     * in initHandler, so it runs on the looper of the thread that called initDiscovery.
     */
    private static class DeviceListHandler extends Handler {
        public static final int MSG_AUTO_CONNECT = 4;

        public static final int MSG_DEVICE_ERROR = 2;

        public static final int MSG_IP_ADRESS_ERROR = 3;

        SoftReference<MirrorDeviceDiscovery> mClassReference = null;

        DeviceListHandler(MirrorDeviceDiscovery mirrorclass){
            mClassReference = new SoftReference<MirrorDeviceDiscovery>(mirrorclass);
        }

        @Override
        public void handleMessage(Message msg) {
            MirrorDeviceDiscovery thisClass = mClassReference.get();
            if(thisClass == null) {
                LogTool.e("get activity fail.");
            } else {
                switch (msg.what) {
                    case MSG_AUTO_CONNECT:
                        String uuid = (String) msg.obj;
                        thisClass.autoConnectDevice(uuid);
                        break;
                    case MSG_DEVICE_ERROR:
                        LogTool.e("device info is null!");
                        break;
                    case MSG_IP_ADRESS_ERROR:
                        LogTool.e("Ip address is invalid!");
                        break;
                }
            }
        }
    }

    /**
     * Registered by resetAccessListener. deviceAdd connects when the desired IP is still
     * unconnected and equals the announcing device's SSDP remote address.
     */
    private IOriginalDeviceListListener mIOriginalDeviceListListener =
            new IOriginalDeviceListListener(){
                @Override
                public void deviceAdd(Device device) {

                    if( (mDesiredDevIP != null) && !isDesiredDevConnected ){
                        if( mDesiredDevIP.equals(device.getSSDPPacket().getRemoteAddress()) ){
                            manualConnectDevice(device);
                        }
                    }
                    showListDelay();
                }

                @Override
                public void deviceRemoved(Device device) {
                    showListDelay();
                }
            };



    /**
     * Created during construction with the no-argument Handler constructor, so it uses the looper
     * of the constructing thread, which must have one.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    canDestroy = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
