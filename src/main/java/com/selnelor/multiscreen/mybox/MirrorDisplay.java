/*
 * Wraps the multiscreen control service so a screen can mirror its display to a set-top box and
 * react when that session ends. The expected order is initMirrorDisplay (load native library,
 * fetch service, sync state and set mirror parameters), then startMirrorDisplay (register
 * listeners and act on the current client state), then stopMirrorDisplay and releaseMirrorDisplay.
 * Listener events from the service are turned into Message codes and posted to AccessEventHandler,
 * which calls the matching deal method. Each deal method tears the session down, updates the
 * control point's device list and notifies the IMirrorDisplayCallbacks, if one is set.
 */
package com.selnelor.multiscreen.mybox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnelor.multiscreen.controller.IAccessListener;
import com.selnelor.multiscreen.controller.IAccessListener.Caller;
import com.selnelor.multiscreen.mirror.MirrorView;
import com.selnelor.multiscreen.mybox.MultiScreenControlService.ClientState;
import com.selnelor.multiscreen.mybox.interfaces.IMirrorDisplayCallbacks;
import com.selnelor.multiscreen.protocol.message.TouchRequest;
import com.selnelor.multiscreen.protocol.remote.RemoteControlCenter;
import com.selnelor.multiscreen.protocol.remote.RemoteKeyboard;
import com.selnelor.multiscreen.protocol.remote.RemoteTouch;
import com.selnelor.multiscreen.protocol.utils.LogTool;
import com.selnelor.multiscreen.protocol.utils.ServiceUtil;
import com.selnelor.multiscreen.scene.ISceneListener;
import com.selnelor.multiscreen.scene.SceneType;

import java.lang.ref.SoftReference;

public class MirrorDisplay {
    /**
     * Message codes posted to AccessEventHandler; the handler's switch routes each value to a deal
     * method, and codes it does not list are ignored.
     */
    public static final int KEEP_ALIVE_PACKET_LOSS = 10;
    public static final int KEEP_ALIVE_FAILED = 20;
    public static final int ACCESS_REAVED = 30;
    public static final int STB_LEAVE = 40;
    public static final int START_SYNC_STB_INFO = 50;
    public static final int STOP_SYNC_STB_INFO = 60;
    public static final int STB_SUSPEND = 80;

    /**
     * Static, so every MirrorDisplay shares the centre and keyboard set by initRemoteCenter, and
     * deInitRemoteCenter clears the centre for all of them.
     */
    public static RemoteControlCenter mRemoteControlCenter = null;
    public static RemoteKeyboard mRemoteKeyboard = null;
    private MultiScreenControlService mMultiScreenControlService = null;
    public MirrorView mMirrorView = null;

    /**
     * Public and set by the caller; initMirror applies it to mMirrorView only when both are
     * non-null at that moment.
     */
    public LinearLayout mLayout = null;
    private int mLayoutWidth = 0;
    private int mCloseWidth = 0;
    
    private boolean remote_game_flag = false;
    
    /**
     * Set only after a native library loads without UnsatisfiedLinkError, so a failed load is
     * retried on the next loadMirrorLibs call.
     */
    private static boolean sLoaded = false;

    private static final int MAX_STB_TOUCH_WIDTH = 1279;
    private static final int MAX_STB_TOUCH_HEIGHT = 719;
    private DisplayMetrics dm = null;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private RemoteTouch mRemoteTouch = null;
    private TouchRequest mTouchInfo = new TouchRequest();
    private static final boolean FINGER_PRESSED = true;
    private static final boolean FINGER_UP = false;

    private int countMove = 0;

    private IAccessListener mAccessListener = null;
    private ISceneListener mSceneListener = null;
    private AccessEventHandler mAccessEventHandler = null;
    private Context mContext = null;
    private IMirrorDisplayCallbacks mMirrorDispCB = null;

    private RelativeLayout mControl_layout;
    private Button mControl_close;
    private Button mControl_more;
    private Button mControl_pop_home;
    private Button mControl_pop_vol;
    private Button mControl_pop_game;
    private Button mControl_pop_menu;
    private View parent;
    private Button mControl_back;

    private int currentX;
    private int currentY;
    
	private boolean vime_status = false;

    /**
     * initData must run before syncInfo because it assigns mMultiScreenControlService, which
     * syncInfo and every later call use.
     */
    public void initMirrorDisplay(Context ctx) {
        mContext = ctx;
        loadMirrorLibs();
        setStrictMode();
        initData();
        syncInfo();
    }
    
    /**
     * Requires initMirrorDisplay first. resetAccessListener must come before checkState, because
     * checkState may post to mAccessEventHandler, which resetAccessListener creates.
     */
    public void startMirrorDisplay() {
    	mMultiScreenControlService.setTopActivity(MultiScreenControlService.TopActivity.mirror);
        resetAccessListener();
        resetSceneListener();
        checkState();
    }
    
    /**
     * The scene listener is detached first. onMirrorStopped fires only when stopMirror actually
     * asked the service to stop and it reported success.
     */
    public void stopMirrorDisplay() {
    	clearSceneListener();
    	if (stopMirror() && (null != mMirrorDispCB)) {
        	mMirrorDispCB.onMirrorStopped();
        }
    }

    /**
     * Only drops the view and context references; service listeners and the handler are untouched.
     */
    public void releaseMirrorDisplay() {
        doFinishWork();
    }
    
    public void setMirrorView(MirrorView mirrorView) {
        mMirrorView = mirrorView;
    }
    
    /**
     * Requires setMirrorView to have been called, since it dereferences mMirrorView directly.
     */
    public void setMirrorViewLayout(LinearLayout layout) {
        mMirrorView.setViewLayout(layout);
    }
    
    public void setMirrorDisplayCallback(IMirrorDisplayCallbacks callback) {
        mMirrorDispCB = callback;
    }

    private void doFinishWork() {
       mMirrorView = null;
       mContext = null;
    }
    
    /**
     * The handler and listener are created once and reused, so repeated starts register the same
     * listener object with the service again. Each listener callback only posts a message, so the
     * deal methods run on the handler's thread.
     */
    private void resetAccessListener() {
        if (mAccessEventHandler == null) {
            mAccessEventHandler = new AccessEventHandler(this);
        }

        if (mAccessListener == null) {
            mAccessListener = new IAccessListener() {
                @Override
                public void dealNetWorkNotWellEvent() {
                    // Packet loss carries no Caller, unlike the other events, because
                    // dealPacketLoss only notifies the callback.
                    mAccessEventHandler.sendEmptyMessage(KEEP_ALIVE_PACKET_LOSS);
                }

                @Override
                public void dealNetWorkLostEvent(Caller caller) {
                    LogTool.d("keep alive fail.");
                    sendAccessStatusMessage(caller, KEEP_ALIVE_FAILED);
                }

                @Override
                public void dealReaveEvent(Caller caller) {
                    LogTool.d("be reaved.");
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
            };
        }

        mMultiScreenControlService.setAllAccessListener(mAccessListener);
    }

    private void clearAccessListener() {
        mMultiScreenControlService.setAllAccessListener(null);
    }
    
    private void resetSceneListener() {
        if (mSceneListener == null) {
            mSceneListener = new ISceneListener() {
                @Override
                public void sceneChanged(SceneType sceneType) {
                    dealSceneChanged(sceneType);
                }
            };
        }

        mMultiScreenControlService.setSceneListener(mSceneListener);
    }
    
    private void clearSceneListener() {
        mMultiScreenControlService.setSceneListener(null);
    }
 
    /**
     * Every scene type falls through to default, so scene changes currently have no effect.
     */
    private void dealSceneChanged(SceneType sceneType) {
        switch (sceneType) {
        default:
            break;
        }
    }

    private void finishCurActivity(ClientState clientState) {
        finishCurActivity(Caller.Others, clientState);
    }

    /**
     * Detaches the access listener, stops the ping with the state that ended the session, then
     * says goodbye to the box; the goodbye is skipped for REAVED inside sendByeToSTB.
     */
    private void finishCurActivity(Caller caller, ClientState clientState) {
        clearAccessListener();
        deInitNetworkChecker(caller, clientState);
        sendByeToSTB(clientState);
    }

    private boolean startMirror() {
        LogTool.d("Start mirror.");
        // On failure this posts KEEP_ALIVE_FAILED with no Caller, so dealNetfailedStatus receives
        // a null caller and passes it on to stopPing.
        boolean isOK = mMultiScreenControlService.startMirror(2);
        if (!isOK) {
            LogTool.e("Start mirror failed.");
            mAccessEventHandler.sendEmptyMessage(KEEP_ALIVE_FAILED);
        }

        return isOK;
    }

    private boolean stopMirror() {
        LogTool.d("Stop mirror.");
        boolean isOK = false;
        // Stop is requested only while the service is running or after the network was lost; in
        // any other state this returns false and no stop callback follows.
        if (mMultiScreenControlService.isRunning()
                || (mMultiScreenControlService.getState() == ClientState.NETWORK_LOST)) {
            isOK = mMultiScreenControlService.stopMirror(1);
            if (!isOK) {
                LogTool.w("Fail to stop mirror.");
            }
        }
        return isOK;
    }

    private void dealPacketLoss() {
    	Log.w("chenqiao_log", "dealPacketLoss ------");
        if (null != mMirrorDispCB) {
        	mMirrorDispCB.onNetworkNotWell();
        }
    }

    /**
     * Network loss and STB leave mark the current device as unreachable, while reave and suspend
     * only clear the current device and keep it listed.
     */
    private void dealNetfailedStatus(Caller caller) {
        finishCurActivity(caller, ClientState.NETWORK_LOST);
        removeInvalidDevice();
        Log.e("chenqiao_log", "dealNetfailedStatus ------");
        if (null != mMirrorDispCB) {
        	mMirrorDispCB.onMirrorStopped();
        	mMirrorDispCB.onNetworkLost();
        }
    }

    private void dealAccessByeForReave(Caller caller) {
        finishCurActivity(caller, ClientState.REAVED);
        clearCurrentDevice();
        Log.w("chenqiao_log", "dealAccessByeForReave ------");
        if (null != mMirrorDispCB) {
        	mMirrorDispCB.onMirrorStopped();
        	mMirrorDispCB.onTVReaved();
        }
    }

    private void dealSTBLeave(Caller caller) {
        finishCurActivity(ClientState.STB_LEAVE);
        removeInvalidDevice();
        Log.w("chenqiao_log", "dealSTBLeave ------");
        if (null != mMirrorDispCB) {
        	mMirrorDispCB.onMirrorStopped();
        	mMirrorDispCB.onTVLeave();
        }
    }

    private void dealSTBSuspend(Caller caller) {
        finishCurActivity(caller, ClientState.STB_SUSPEND);
        clearCurrentDevice();
        Log.w("chenqiao_log", "dealSTBSuspend ------");
        if (null != mMirrorDispCB) {
        	mMirrorDispCB.onMirrorStopped();
        	mMirrorDispCB.onTVSuspend();
        }
    }

    /**
     * Reads the current device before clearCurrentDevice nulls it; reversing these two calls would
     * pass null to removeCannotAccessDevice.
     */
    private void removeInvalidDevice() {
        mMultiScreenControlService.getControlPoint().removeCannotAccessDevice(
                mMultiScreenControlService.getControlPoint().getCurrentDevice());
        clearCurrentDevice();
    }

    private void clearCurrentDevice() {
        mMultiScreenControlService.getControlPoint().setCurrentDevice(null);
    }
    
    private static boolean loadMirrorLibs() {
        if (!sLoaded) {
            boolean err = false;
            String ver = "lib";
            try {
                // Build.VERSION.SDK is the API level as a string, parsed here with
                // Integer.valueOf. For example "19" fails the < 19 test and passes < 21, so
                // mirror44_jni is loaded.
                String OsVersion = Build.VERSION.SDK;
                // pick the JNI library matching the SDK level
                if (Integer.valueOf(OsVersion) >= 14) {
                    // API 14 to 18
                    if (Integer.valueOf(OsVersion) < 19) {
                        ver = "libmirror40_jni.so";
                        LogTool.d("load " + ver);
                        System.loadLibrary("mirror40_jni");
                    } else if (Integer.valueOf(OsVersion) < 21) {
                        // API 19 to 20
                        ver = "libmirror44_jni.so";
                        LogTool.d("load " + ver);
                        System.loadLibrary("mirror44_jni");
                    } else {
                        // API 21 and above
                        ver = "libmirror50_jni.so";
                        LogTool.d("load " + ver);
                        System.loadLibrary("mirror50_jni");
                    }
                } else {
                    // Levels below 14 use the oldest library.
                    ver = "libmirror23_jni.so";
                    LogTool.d("load " + ver);
                    System.loadLibrary("mirror23_jni");
                }                 
            } catch (UnsatisfiedLinkError e) {
                err = true;
                LogTool.e("Error when Loading our lib: " + e.getMessage());
            }
            if (!err) {
                sLoaded = true;
            }
        }
        return sLoaded;
    }

    private void sendByeToSTB(ClientState clientState) {
        // A reaved client does not send goodbye. Otherwise the goodbye runs on a new thread, off
        // the caller's thread, and is retried exactly once if the first attempt returns false.
        if (clientState != ClientState.REAVED) {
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

    @SuppressLint("NewApi")
    private void setStrictMode() {
        //StrictMode detect
        LogTool.d("setStrictMode");
        // The thread policy only logs disk and network access on the calling thread. The VM policy
        // logs a leaked SQLite object and then kills the process because of penaltyDeath.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyLog().penaltyDeath().build());
    }

    private void initData() {
        LogTool.d("initData");
        ServiceUtil.checkMultiScreenControlService(mContext);
        mMultiScreenControlService = MultiScreenControlService.getInstance();
    }

    private void initView() {
        LogTool.d("initView");
    }

    private void syncInfo() {
        // INIT with syncable info starts the ping and sets up mirroring. INIT without it is marked
        // NETWORK_LOST, which checkState later turns into a KEEP_ALIVE_FAILED message. RUNNING
        // only sets up mirroring again, and any other state is just logged.
        ClientState state = mMultiScreenControlService.getState();
        switch (state) {
        case INIT:
            if (mMultiScreenControlService.canSyncInfo()) {   
                mMultiScreenControlService.startPing();
                initModules();
            } else {
                LogTool.e("sync STB info failed!");
                mMultiScreenControlService.setState(ClientState.NETWORK_LOST);
            }
            break;
        case RUNNING:
            LogTool.d("Resume MultiScreenActivity from HOME.");
            initModules();
            break;
        default:
            LogTool.e("The client state is " + state.toString() + " when activity on create.");
            break;
        }
    }

    private void initModules() {
        LogTool.d("initModules");
        initMirror();
    }
    
    private void deInitNetworkChecker(Caller caller, ClientState clientState) {
        mMultiScreenControlService.stopPing(caller, clientState);
    }

    private void initRemoteCenter() {
        LogTool.d("initRemoteCenter");
        // Requires the service to return a non-null remote control centre, since its keyboard is
        // fetched straight away.
        mRemoteControlCenter = MultiScreenControlService.getInstance().getRemoteControlCenter();
        mRemoteKeyboard = mRemoteControlCenter.getRemoteKeyboard();
    }

    private void deInitRemoteCenter() {
        LogTool.d("destroy remote control center.");
        if (mRemoteControlCenter != null) {
            mRemoteControlCenter.destroy();
            mRemoteControlCenter = null;
        }
    }
    /**
     * Depends on initRemoteCenter having set mRemoteControlCenter first.
     */
    private void initTouch() {
        LogTool.d("initTouch");
        mRemoteTouch = mRemoteControlCenter.getRemoteTouch();
    }

    private void initMirror() {
        LogTool.d("initMirror");
        // A failed parameter call is only logged; the library load and layout steps still run.
        if (!initMirrorServer()) {
            LogTool.e("Fail to set mirror parameter.");
        }

        // Loading here is a no-op when initMirrorDisplay already loaded the library, because
        // sLoaded short-circuits it.
        loadMirrorLibs();
        
        if ((mMirrorView != null) && (mLayout != null)) {
        	mMirrorView.setViewLayout(mLayout);
        }
    }

    private boolean initMirrorServer() {
        return mMultiScreenControlService.setDefaultMirrorParameter(2);
    }

    private void initVIME() {
        LogTool.d("initVIME");
    }
    /**
     * Ignores both arguments and always returns true.
     */
    private boolean readStatusPreference(String statusKey, boolean defValue) {
		return true;
	}

    private void writeStatusPreference(String statusKey, boolean isOpened) {
	}


	private void deInitVIMEService() {
		LogTool.v("stopService VImeClientControlService.");
	}

    private void startGsensor() {
        LogTool.d("Start gsensor service.");
    }
    
    private void stopGsensor() {
        LogTool.v("Stop gsensor service.");
    }
    
    private void initGsensor() {
    }
    
    private void deInitSensorService() {
    }
    
    /**
     * Maps the service state to the same message codes the listener would send, so a state reached
     * while no listener was registered is still handled. KEEP_ALIVE_FAILED is sent with
     * Caller.KeepAlive, and the box states with Caller.AccessPing. RUNNING starts mirroring
     * directly, and any unlisted state is treated as a keep-alive failure from Caller.Others.
     */
    private void checkState() {
        switch (mMultiScreenControlService.getState()) {
        case RUNNING:
            LogTool.d("check state RUNNING.");
            if (startMirror() && (null != mMirrorDispCB)) {
            	mMirrorDispCB.onMirrorStarted();
            }
            break;
        case NETWORK_LOST:
            LogTool.d("check state NETWORK_LOST.");
            sendAccessStatusMessage(Caller.KeepAlive, KEEP_ALIVE_FAILED);
            break;
        case REAVED:
            LogTool.d("check state REAVED.");
            sendAccessStatusMessage(Caller.AccessPing, ACCESS_REAVED);
            break;
        case STB_LEAVE:
            LogTool.d("check state STB_LEAVE.");
            sendAccessStatusMessage(Caller.AccessPing, STB_LEAVE);
            break;
        case STB_SUSPEND:
            LogTool.d("check state STB_SUSPEND.");
            sendAccessStatusMessage(Caller.AccessPing, STB_SUSPEND);
            break;
        default:
            LogTool.e("check state error: " + mMultiScreenControlService.getState().toString());
            sendAccessStatusMessage(Caller.Others, KEEP_ALIVE_FAILED);
            break;
        }
    }

    private void handleIntent() {
    }
  
    /**
     * The Caller travels in msg.obj and AccessEventHandler casts it back; every code it casts for
     * must be sent through this method or carry a null obj.
     */
    private void sendAccessStatusMessage(Caller caller, int what) {
        Message msg = mAccessEventHandler.obtainMessage();
        msg.obj = caller;
        msg.what = what;
        msg.sendToTarget();
    }
 
    private void gotoDeviceDiscovery() {
    }
    
    /**
     * Static nested class with a SoftReference, so queued messages do not hold MirrorDisplay
     * strongly. If the reference has been cleared, messages are consumed without action. The
     * handler is built with no Looper argument, so it runs on the looper of the thread that first
     * calls startMirrorDisplay.
     */
    private static class AccessEventHandler extends Handler {
        SoftReference<MirrorDisplay> mClassReference = null;

        AccessEventHandler(MirrorDisplay activity) {
            mClassReference = new SoftReference<MirrorDisplay>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MirrorDisplay activity = mClassReference.get();
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                case KEEP_ALIVE_PACKET_LOSS:
                    LogTool.e("keep alive packet loss!");
                    activity.dealPacketLoss();
                    break;
                case KEEP_ALIVE_FAILED:
                    // msg.obj may be null when the message came from startMirror, and it is passed
                    // on unchanged.
                    Caller nfCaller = (Caller) msg.obj;
                    activity.dealNetfailedStatus(nfCaller);
                    break;
                case ACCESS_REAVED:
                    Caller reaveCaller = (Caller) msg.obj;
                    activity.dealAccessByeForReave(reaveCaller);
                    break;
                case STB_LEAVE:
                    Caller leaveCaller = (Caller) msg.obj;
                    activity.dealSTBLeave(leaveCaller);
                    break;
                case STB_SUSPEND:
                    Caller suspendCaller = (Caller) msg.obj;
                    activity.dealSTBSuspend(suspendCaller);
                    break;
                default:
                    break;
                }
            }
        }
    }

}
