/*
 * Drives DLNA playback and browsing on a chosen remote renderer and server, and runs a local media
 * server whose on/off state and name persist in shared preferences. A control point manager
 * discovers devices and reports them through mCPCallback, which keeps mDmsList and mDmrList filled
 * and picks the first entry of each as the selected server and renderer. Public calls check that
 * DLNA has started and a renderer is selected, then run the blocking control point call on a
 * cached thread pool and report an integer result through the UI and player callbacks. Volume and
 * seek requests are routed through mHandler, which queues values and lets only one request run at
 * a time. Browsing pages through a folder in a cancellable runnable, and a breadcrumb of visited
 * folders is kept alongside.
 */
package com.bellatra.android.apps.tvremote.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.telvofen.contentexplorer.dlna.IUPnPControlPointCallbacks;
import org.telvofen.dlna.ControlPointManager;
import org.telvofen.dlna.UPnPAVObject;
import org.telvofen.dlna.UPnPDeviceInfo;
import org.telvofen.dms.MediaServerManager;

public class SimplyShareImpl implements SimplyShareInterface{
    private static final String TAG = "SimplyShareImpl";
    /**
     * Used for the shared preferences and to obtain the control point and media server singletons;
     * released only through the static release calls in exit.
     */
    private Context mContext;
    private ControlPointManager mCPManager = null;
    /**
     * Every blocking control point, browse and media server call runs here; once exit shuts it
     * down, setVolume and seek stop submitting work.
     */
    private ExecutorService mExecutors = Executors.newCachedThreadPool();
    private List<DlnaDeviceInfo> mDmsList;
    private List<DlnaDeviceInfo> mDmrList;
    /**
     * Listener for the browsing and device UI; it receives browse results, device loss and every
     * render result passed through setActionResult.
     */
    private DlnaCallBack mCallBack;
    /**
     * Listener for the player screen; only this one gets position results, and the ByPlayer checks
     * report failures only to it.
     */
    private DlnaCallBack mPlayerCallBack;
    
    private DlnaDeviceInfo mSelectedServer;
    private DlnaDeviceInfo mSelectedRender;
    /**
     * Set solely by the dlnaStarted callback; until it is true every action reports failure and
     * browsing reports an error.
     */
    private boolean mDlnaStarted;
    
    /**
     * Breadcrumb of folders the user has entered, root first, maintained by
     * browse(MediaFileInfoParcel).
     */
    private List<MediaFileInfoParcel> mFolderFootPrintList;
    
    /**
     * The browse task that was last submitted, kept so a newer browse can cancel it.
     */
    private BrowseRunnable mBrowseRunnable;
    
    private MediaServerManager mMSManager = null;
    /**
     * Each of the next four flags is true when no request of its kind is in flight; each is
     * cleared before work is queued and set back when the work finishes, so at most one request of
     * each kind runs at a time.
     */
    private boolean mIsPosInfoGot = true;
    private boolean mIsVolGot = true;
    private boolean mIsVolSetted = true;
    private boolean mIsSeeked = true;
    private SharedPreferences mInfo = null;
    /**
     * True between startServer or stopServer being called and the background task finishing, so
     * callers can poll getServerActioning.
     */
    private boolean serverActioning = false;
    private boolean settingServerName = false;
    /**
     * Set once bootupServer's task has booted the media server; start, stop and rename report -1
     * until then.
     */
    private boolean mServerBootUped = false;
    private DmsCallBack mDmsCallBack;
    /**
     * Pending volume values, touched only from mHandler's thread; the head is sent next once the
     * previous setVolume call has finished.
     */
    private List<Integer> mVolList;
    
    /**
     * Message codes for mHandler; the VOL codes drive the volume queue and the SEEK codes drive
     * the seek queue.
     */
    private static final int VOL_SETTED = 0;
    private static final int VOL_START_TRACK = 1;
    private static final int VOL_PROGRESS_CHANGE = 2;
    private static final int VOL_STOP_TRACK = 3;
    private static final int SEEK_END = 4;
    private static final int SEEK_START = 5;
    private static final int SEEK_TIME = 6;
    private static final int SEEK_STOP = 7;
    /**
     * Pending seek targets in milliseconds, handled like mVolList but drained by seek.
     */
    private List<Integer> mTimeList;
    private ArrayList<MediaFileInfoParcel> mPlayList;
    
    /**
     * Starts the control point and the media server before the device lists are created, so the
     * lists exist only once the constructor returns.
     */
    public SimplyShareImpl(Context c){
        mContext = c;

        // Holds the persisted keys DmsState and ServerName that bootupServer, startServer,
        // stopServer and setServerName read and write.
        mInfo = mContext.getSharedPreferences("SimplyShare_info",0);

        dlnaInit();
        dmsInit();
        mDmsList = new ArrayList<DlnaDeviceInfo>();
        mDmrList = new ArrayList<DlnaDeviceInfo>();
        mFolderFootPrintList = new ArrayList<MediaFileInfoParcel>();
        mVolList = new ArrayList<Integer>();
        mTimeList = new ArrayList<Integer>();
    }
    
    /**
     * Tears down in order: drops the UI callback so late results go nowhere, stops device
     * notifications, interrupts queued and running tasks with shutdownNow, then releases both
     * manager singletons; the instance is not meant to be reused afterwards.
     */
    public void exit(){
        setCallBack(null);
        mCPManager.unregisterCECallBack();
        mExecutors.shutdownNow();
        ControlPointManager.releasegetInstance();
        MediaServerManager.releasegetInstance();
    }
    
    /**
     * Stores a copy, so later changes to the caller's list don't affect the stored one; a null
     * list throws NullPointerException from the ArrayList copy constructor.
     */
    @Override
    public void setPlayList(ArrayList<MediaFileInfoParcel> list){
        mPlayList = new ArrayList<MediaFileInfoParcel>(list);
    }
    
    @Override
    public ArrayList<MediaFileInfoParcel> getPlayList(){
        return mPlayList;
    }

    public void setDmsCallBack(DmsCallBack c) {
        mDmsCallBack = c;
    }
    
    private void dlnaInit() {
        Log.i(TAG, "dlna_init");
        mCPManager = ControlPointManager.getInstance(mContext);
        mCPManager.registerCECallBack(mCPCallback);
        mCPManager.dlna_bootup();
    }

    private void dmsInit() {
        mMSManager = MediaServerManager.getInstance(mContext);
        bootupServer();
    }
    
    public boolean getServerActioning(){
        return serverActioning;
    }
    public boolean getSettingServerName(){
        return settingServerName;
    }
    
    @Override
    public void setPlayUrl(String url,String title){
        setUrl(url,title);
    }
    
    @Override
    public void setPlayObject(Object obj){
        setObj(obj);
    }
    
    /**
     * Registers the local path with the media server manager to obtain a URL the renderer can
     * fetch, then follows the same path as setPlayUrl.
     */
    @Override
    public void setPlayUrlByPath(String path,String title){
        String url = mMSManager.addContent(path);
        setUrl(url,title);
    }
    
    /**
     * Builds a minimal DIDL-Lite document holding only a title; setUrlReal and playReal store it
     * in string slot 6 of the AV object sent to the renderer.
     */
    private static String get_metadata(String name)
    {
        String metadata = "<DIDL-Lite><item><dc:title>" + name + "</dc:title></item></DIDL-Lite>";
        Log.i(TAG, "get_metadata, metadata: " + metadata);
        return metadata;
    }
    
    /**
     * Action guard used by the URL and object setters: when DLNA hasn't started it reports result
     * 1000 for actionType to both callbacks and returns false.
     */
    private boolean checkDlnaStarted(int actionType){
        if(!mDlnaStarted){
            if(mPlayerCallBack != null){
                mPlayerCallBack.onRenderActionReturned(actionType, 1000);
            }
            if(mCallBack != null){
                mCallBack.onRenderActionReturned(actionType, 1000);
            }
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Like checkDlnaStarted but tests that a renderer with a non-blank udn is selected; a udn of
     * spaces only counts as missing.
     */
    private boolean checkHaveRender(int actionType){
        if(mSelectedRender == null || mSelectedRender.udn == null || mSelectedRender.udn.trim().isEmpty()){

            if(mPlayerCallBack != null){
                mPlayerCallBack.onRenderActionReturned(actionType, 1000);
            }
            if(mCallBack != null){
                mCallBack.onRenderActionReturned(actionType, 1000);
            }
            return false;
        }else{
        	return true;
        }
    }
    
    /**
     * Sends one action result to the player callback first, then to the UI callback; either may be
     * null.
     */
    private void setActionResult(int type,int result){
        if(mPlayerCallBack != null){
            mPlayerCallBack.onRenderActionReturned(type, result);
        }
        if(mCallBack != null){
            mCallBack.onRenderActionReturned(type, result);
        }
    }
    
    /**
     * Player-only variants of the guards above, used by play, pause, seek, volume and mute, so
     * failures reach only mPlayerCallBack.
     */
    private boolean checkDlnaStartedByPlayer(int actionType){
        if(!mDlnaStarted){
            if(mPlayerCallBack != null){
                mPlayerCallBack.onRenderActionReturned(actionType, 1000);
            }
            return false;
        }else{
            return true;
        }
    }
    
    private boolean checkHaveRenderByPlayer(int actionType){
    	    if(mSelectedRender == null || mSelectedRender.udn == null || mSelectedRender.udn.trim().isEmpty()){
                 if(mPlayerCallBack != null){
                     mPlayerCallBack.onRenderActionReturned(actionType, 1000);
                 }
                 return false;
             }else{
             	return true;
             }
    }
    
    private void setActionResultByPlayer(int type,int result){
        if(mPlayerCallBack != null){
            mPlayerCallBack.onRenderActionReturned(type, result);
        };
    }
    
    /**
     * Both guards run on the caller's thread so a failure is reported at once; the render check
     * repeats inside the task because mediaRendererDeviceLeaving can clear mSelectedRender before
     * the task runs.
     */
    private void setObj(final Object obj){
        if(!checkDlnaStarted(0)){
            return;
        }else if(!checkHaveRender(0)){
            return;
        }
        
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                Log.v(TAG, "set url start");
                if(checkHaveRender(0)){
                    setObjReal(obj);
                }
            }});
     }
    
    /**
     * Hands the AV object to the renderer; if that fails the renderer is stopped and the set is
     * retried once, then playback starts at normal speed. A play result of 701 is reported as 0,
     * and the result goes to both callbacks as action 0.
     */
    private void setObjReal(Object obj){
        // The udn is read once, so a renderer change during the calls below doesn't mix two
        // devices.
        String udn = mSelectedRender.udn;
        int result = mCPManager.setUrl_byObject(udn, (UPnPAVObject)obj);
        if(result != 0){
            mCPManager.stop(udn);
            result = mCPManager.setUrl_byObject(udn, (UPnPAVObject)obj);
        }
        
        if(result == 0){
            result = mCPManager.play(udn, 0, 1);
            if(result == 701){
                result = 0;
            }
        }
        
        Log.v(TAG, "set url result:"+result);
        setActionResult(0, result);
    }
    
    /**
     * Same flow as setObj but builds a new AV object from the URL and title inside setUrlReal.
     */
    private void setUrl(final String url,final String title){
        if(!checkDlnaStarted(0)){
            return;
        }else if(!checkHaveRender(0)){
            return;
        }
        
        Log.v(TAG, "setUrl   udn:"+mSelectedRender.udn+",url:"+url+",render name:"+mSelectedRender.Name);
        mExecutors.execute(new Runnable(){
           @Override
           public void run() {
               Log.v(TAG, "set url start");
				if(checkHaveRender(0)){
					setUrlReal(url,title);
				}
           }});
    }
    
    /**
     * Unlike setObjReal there is no stop-and-retry: a failed set skips play and its code is
     * reported as is.
     */
    private void setUrlReal(String url,String title){
        String udn = mSelectedRender.udn;
        UPnPAVObject obj = new UPnPAVObject(url);
        obj.setStringValue(6,get_metadata(title));
        int result = mCPManager.setUrl_byObject(udn, obj);
        if(result == 0){
            result = mCPManager.play(udn, 0, 1);
        }
        
        Log.v(TAG, "set url result:"+result);
        setActionResult(0, result);
    }
    
 
	/**
	 * Public play always uses instance 0 at speed 1; public pause always uses instance 0.
	 */
	@Override
	public void play(MediaFileInfoParcel file){
        play(0,1,file);
    }
    
    @Override
    public void pause(){
        pause(0);
    }
    
    private void play(final int instanceID,final int playspeed,final MediaFileInfoParcel file){
        if(!checkDlnaStartedByPlayer(1)){
            return;
        }else if(!checkHaveRenderByPlayer(1)){
            return;
        }
        
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                Log.v(TAG, "play start");
				if(checkHaveRenderByPlayer(1)){
					playReal(instanceID,playspeed,file);
				}
            }});
    }
    
    /**
     * Chooses between resuming and restarting from the first transport state string. If the
     * transport query returns null or an empty array, no call is made and the initial 1000 is
     * reported as action 1.
     */
    private void playReal(int instanceID,int playspeed,MediaFileInfoParcel file){
        String udn = mSelectedRender.udn;
        int result = 1000;
        
        String[] states = mCPManager.getTransportInfo(udn, 0);
        if(states != null){
            int i = 0;
            // The loop only logs each transport field.
            for(String string : states){
                Log.d(TAG, "getTransportInfo" + i + ":" + string);
                i ++;
            }
            if(states.length > 0){
                // a paused render is resumed, otherwise the file is set again
                if(states[0].trim().equals(String.valueOf(2))){
                    result = mCPManager.play(udn, instanceID, playspeed);
                }else{
                    // The file's URL and name are resent as a fresh AV object, and play is sent
                    // only if the set returned 0.
                    UPnPAVObject obj = new UPnPAVObject(file.getUrl());
                    obj.setStringValue(6,get_metadata(file.getName()));
                    result = mCPManager.setUrl_byObject(udn, obj);
                    
                    if(result == 0){
                        result = mCPManager.play(udn, 0, 1);
                    }
                }
            }
        }
        
        Log.v(TAG, "play result:"+result);
        setActionResultByPlayer(1, result);
    }
    
    /**
     * The guards report only to the player callback, but the pause result itself goes through
     * setActionResult to both callbacks.
     */
    private void pause(final int instanceID){
        if(!checkDlnaStartedByPlayer(2)){
            return;
        }else if(!checkHaveRenderByPlayer(2)){
            return;
        }
        
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                if(checkHaveRenderByPlayer(2)){
                    String udn = mSelectedRender.udn;
                    int result;
                    Log.v(TAG, "pause start");
                    result = mCPManager.pause(udn, instanceID);
                    Log.v(TAG, "pause result:"+result);
                    setActionResult(2, result);
                }
            }});
    }
    
    /**
     * Fetches one folder's children from the selected server in pages and delivers them all in one
     * onBrowseCompleted call; cancel sets a flag that is checked before and after each request and
     * before each item, so a superseded task stops without reporting.
     */
    class BrowseRunnable implements Runnable{
        private String mUdn;
        private int mChildCount;
        private String mId;
        private int mStartIdx;
        private int mRequestCount;
        private boolean mIsCanceled;
        
        /**
         * The startIdx argument is not stored: paging always starts at 0, with a default page size
         * of 50.
         */
        public BrowseRunnable(String udn,String id,int startIdx,int childCount){
            mUdn = udn;
            mId = id;
            mStartIdx = 0;
            mRequestCount = 50;
            mChildCount = childCount;
        }
        
        public boolean isCanceled(){
            // Written by cancel from the browsing thread and read by run on a pool thread.
            return mIsCanceled;
        }
        
        public void cancel(){
            mIsCanceled = true;
        }
        
        @Override
        public void run() {
            if(mIsCanceled){
                return;
            }
            Log.v(TAG, "browse run mUdn:"+mUdn+",mId:"+mId);
            List<MediaFileInfoParcel> l = new ArrayList<MediaFileInfoParcel>();
            // the root is fetched in one request, other folders in pages of mRequestCount
            int time;
            if(mId.equals("0"))
            {
                time = 1;
                mRequestCount = mChildCount;
            }else{
                // Page count is childCount divided by page size, rounded up: for 120 children and
                // pages of 50, 120/50 gives 2, the remainder 20 adds one, so three requests start
                // at 0, 50 and 100.
                time = mChildCount/mRequestCount;
                if(mChildCount % mRequestCount != 0){
                    time ++;
                }
            }
            for(int i=0;i<time;i++){
                if(mIsCanceled){
                    return;
                }
                // Each request asks for mRequestCount items from mStartIdx and the index advances
                // even if fewer come back.
                UPnPAVObject[] result = mCPManager.browse(mUdn, 
                                    mId,
                                    1, "*", mStartIdx, mRequestCount, "");
                mStartIdx += mRequestCount; 
                if(mIsCanceled){
                    return;
                }
                // A null page ends the browse with onBrowseCompleted(null), dropping any items
                // from earlier pages.
                if(result == null){
                    if(mCallBack != null){
                        mCallBack.onBrowseCompleted(null);
                    }
                    return;
                }else if(result.length == 1){
                    int errorCode = result[0].getIntegerValue(50);
                    if(errorCode != 0){
                        if(mCallBack != null){
                            mCallBack.onBrowseError();
                        }
                        return;
                    }
                }
                for(UPnPAVObject object : result){
                	if(mIsCanceled){
                		return;
                	}
                    // Items whose class maps to no known type come back null and are skipped, so
                    // the delivered list can be shorter than childCount.
                    MediaFileInfoParcel info = getMediaFileInfo(object);
                    if(info != null){
                        l.add(info);
                    }
                }
                Log.v(TAG, "browse run time:"+time+",i:"+i+",mChildCount:"+mChildCount+",get count:"+l.size());
            }
            
            if(mCallBack != null){
                mCallBack.onBrowseCompleted(l);
            }   
        }
    }
    
    
    /**
     * Posted when a volume request ends, success or not, so mHandler clears the busy flag and
     * sends the next queued value.
     */
    private void sendVolSetted(){
        Message msg = new Message();
        msg.what = VOL_SETTED;
        mHandler.sendMessage(msg);
    }

    
    /**
     * Dragging starts: mHandler empties any values still queued from an earlier drag.
     */
    @Override
    public void startVolTrack() {
        Message msg = new Message();
        msg.what = VOL_START_TRACK;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Drag ends: queued values are replaced by this final one, so the renderer always ends at the
     * value where the user let go.
     */
    @Override
    public void stopVolTrack(int vol){
        Message msg = new Message();
        msg.what = VOL_STOP_TRACK;
        msg.arg1 = vol;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Each progress value is queued; while a request is in flight later values wait. Example:
     * values 10, 20, 30 arrive during the call for 10; after it ends 20 is sent, then 30.
     */
    @Override
    public void volProgressChange(int vol){
        Message msg = new Message();
        msg.what = VOL_PROGRESS_CHANGE;
        msg.arg1 = vol;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Runs only on mHandler's thread, which owns mVolList; it sends the head of the queue and
     * returns if a request is already in flight or the pool is shut down.
     */
    private void setVolume(){
        if(!mIsVolSetted || mExecutors.isShutdown() || mVolList == null || mVolList.isEmpty()){
            return;
        }
        final int vol = mVolList.get(0);
        mVolList.remove(0);
        
        // Set before the guards so that even a failed guard goes through sendVolSetted, which
        // resets the flag and drains the next value.
        mIsVolSetted = false;

        Log.d(TAG, "-----------1111-----------------setVolume:"+vol);
        if(!checkDlnaStartedByPlayer(4) || !checkHaveRenderByPlayer(4)){
            sendVolSetted();
            return;
        }
        
        Log.d(TAG, "-----------2222-----------------setVolume:"+vol);
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                if(!checkHaveRenderByPlayer(4)){
                    sendVolSetted();
                    return;
                }
                String udn = mSelectedRender.udn;
                int result;
                Log.v(TAG, "set volume start, vol:"+vol);
                result = mCPManager.setVolume(udn, vol);
                Log.v(TAG, "set volume result:"+result);
                // The renderer's result is reported as action 4 to both callbacks, and
                // sendVolSetted follows so the queue moves on.
                setActionResult(4, result);
                sendVolSetted();
            }});
    }
    
    /**
     * Mute requests are not queued or gated; each call submits its own task and reports as action
     * 5.
     */
    @Override
    public void setMute(final boolean mute) {
        if(!checkDlnaStartedByPlayer(5)){
            return;
        }else if(!checkHaveRenderByPlayer(5)){
            return;
        }
        
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                Log.v(TAG, "set mute start");
                if(checkHaveRenderByPlayer(5)){
					String udn = mSelectedRender.udn;
					int result;
					result = mCPManager.setMute(udn, mute);
					Log.v(TAG, "set mute result:"+result);
					setActionResult(5, result);
                }
            }});
    }

    /**
     * Returns -1 when a volume set is in flight or a guard fails, otherwise 0; the real volume
     * arrives later as the result of action 6 through the callbacks. While a query is pending,
     * further calls return 0 without queuing another.
     */
    @Override
    public int getVolume() {
        int result = -1;
        if(!mIsVolSetted || !checkDlnaStartedByPlayer(6)
                || !checkHaveRenderByPlayer(6)){
            return result;
        }
        
        if(mIsVolGot){
            mIsVolGot = false;
            mExecutors.execute(new Runnable(){
                @Override
                public void run() {
                    // With no player callback the query is skipped and only the busy flag is
                    // reset.
                    if(mPlayerCallBack != null){
                        if(!checkHaveRenderByPlayer(6)){
                            mIsVolGot = true;
                            return;
                        }
						String udn = mSelectedRender.udn;
						int result;
						Log.v(TAG, "get volume start");
						result = mCPManager.getVolume(udn);
						Log.v(TAG, "get volume result:"+result);
						setActionResult(6, result);
						mIsVolGot = true;
					}else{
						mIsVolGot = true;
					}
                }});
        }
        return 0;
    }
    
    /**
     * Fixed scale; callers can treat volumes as 0 to 100.
     */
    @Override
    public int getMaxVolume() {
        return 100;
    }
    
    /**
     * Silently ignored, with no callback, while a position query or seek is in flight, before DLNA
     * starts, or with no renderer; a seek in flight blocks it so a stale position doesn't pull a
     * progress bar back.
     */
    @Override
    public void getPostionInfo(){
        if(!mIsPosInfoGot || !mIsSeeked || !mDlnaStarted || mSelectedRender == null 
                || mSelectedRender.udn == null || mSelectedRender.udn.trim().isEmpty()){
            return;
        }
        
        mIsPosInfoGot = false;
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                if(mSelectedRender != null && mSelectedRender.udn != null
                        && !mSelectedRender.udn.trim().isEmpty()){
                    getPositionReal();
                }else{
                    mIsPosInfoGot = true;
                }
             }});
     }
    
    /**
     * First polls the transport state up to five times, stopping early as soon as it reads a state
     * other than 3 or 6, then queries position once. The status passed to onGetPositionReturn is
     * 20 when the last poll read 3 or 6, else 0 if the position reply has at least three fields,
     * else 1000.
     */
    private void getPositionReal(){
        String udn = mSelectedRender.udn;
        boolean isStop = false;
        
        Log.v(TAG, "get positioninfo start");
        // asks up to five times while the render reports stopped or no media
        for(int i = 0;i<5;i++){
            String[] states = mCPManager.getTransportInfo(udn, 0);
            if(states == null){
                isStop = false;
            }else{
                int j = 0;
                for(String string : states){
                    Log.d(TAG, "getTransportInfo" + j + ":" + string);
                    j ++;
                }
                if(states.length > 0){
                    if(states[0].trim().equals(String.valueOf(3))
                            || states[0].trim().equals(String.valueOf(6))){
                        isStop = true;
                    }else{
                        isStop = false;
                    }
                }else{
                    isStop = false;
                }
            }
            
            if(!isStop){
                break;
            }
        }
        
        String current;
        String total;
        // A usable reply has total at index 1 and current at index 2; index 0 is overwritten with
        // the status code above.
        String[] result = mCPManager.getPositionInfo(udn);
        if(result == null || result.length < 3){
            total = null;
            current = null;
            if(isStop){
                // Without a usable reply, total and current are passed as null and a new array
                // just carries the status code.
                result = new String[1];
                result[0] = String.valueOf(20);
            }else{
	            result = new String[2];
	            result[0] = String.valueOf(1000);
            }
        }else{
            total = result[1];
            current = result[2];
            if(isStop){
                result[0] = String.valueOf(20);
            }else{
                result[0] = String.valueOf(0);
            }
        }
        Log.v(TAG, "------------------------------------getPositionInfo current:"+current+",total:"+total);
        if(mPlayerCallBack != null){
            // The status code is parsed back from the string form it was put into above.
            mPlayerCallBack.onGetPositionReturn(total, current, Integer.parseInt(result[0]));
        }
        
        // mIsPosInfoGot is set back once the query ends, so the next getPostionInfo waits for this one.
        mIsPosInfoGot = true;
    }
    
    /**
     * Same scheme as the volume queue: starting a drag drops queued seek targets.
     */
    @Override
    public void startSeek(){
        Message msg = new Message();
        msg.what = SEEK_START;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Ending a drag keeps only this final target and tries to send it.
     */
    @Override
    public void stopSeek(int time){
        Message msg = new Message();
        msg.what = SEEK_STOP;
        msg.arg1 = time;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Posted when a seek ends, successful or not, so mHandler resets mIsSeeked and sends any
     * queued target.
     */
    private void sendSeekEnd(){
        Message msg = new Message();
        msg.what = SEEK_END;
        mHandler.sendMessage(msg);
    }

    /**
     * Runs only on mHandler's thread and sends the head of mTimeList, converting milliseconds to
     * whole seconds by integer division: 95500 becomes 95.
     */
    private void seek(){
        if(!mIsSeeked  || mExecutors.isShutdown() || mTimeList == null || mTimeList.isEmpty()){
            return;
        }
        final int time = mTimeList.get(0)/1000;
        mTimeList.remove(0);
        mIsSeeked = false;
        Log.d(TAG, "-----------1111-----------------seek:"+time);
        if(!checkDlnaStartedByPlayer(3) || !checkHaveRenderByPlayer(3)){
            sendSeekEnd();
            return;
        }
        
        Log.v(TAG, "--------------------------1111111 seek start,seek to time:"+time);
        mExecutors.execute(new Runnable(){
            @Override   
            public void run() {
                // With no player callback the seek is not sent, but sendSeekEnd still runs so the
                // queue is not stuck.
                if(mPlayerCallBack != null){
                    if(!checkHaveRenderByPlayer(3)){
                        sendSeekEnd();
                        return;
                    }
                    String udn = mSelectedRender.udn;
                    int result;
                    Log.v(TAG, "seek start,seek to time:"+time);
                    // Seeks instance 0 by relative time in seconds; the result is reported as
                    // action 3 to both callbacks.
                    result = mCPManager.seek(udn,0, "REL_TIME", time);
                    Log.v(TAG, "------------------------seek result:"+result+",seek time:"+time);
                    setActionResult(3, result);
                    sendSeekEnd();
                }else{
                    sendSeekEnd();
                }
            }});
    }
    
    /**
     * Each target is queued rather than sent, so rapid calls collapse into one request at a time.
     */
    @Override
    public void seek(int time){
        Message msg = new Message();
        msg.what = SEEK_TIME;
        msg.arg1 = time;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object; every change to mVolList, mTimeList and the two busy flags that gate
     * them passes through here, one message at a time.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case VOL_SETTED:
                mIsVolSetted = true;
                setVolume();
                break;
            case VOL_START_TRACK:
                mVolList.clear();
                break;
            case VOL_STOP_TRACK:
                mVolList.clear();
                mVolList.add(msg.arg1);
                setVolume();
                break;
            case VOL_PROGRESS_CHANGE:
                mVolList.add(msg.arg1);
                setVolume();
                break;
            case SEEK_START:
                mTimeList.clear();
                break;
            case SEEK_END:
                mIsSeeked = true;
                seek();
                break;
            case SEEK_STOP:
                mTimeList.clear();
                mTimeList.add(msg.arg1);
                seek();
                break;
            case SEEK_TIME:
                mTimeList.add(msg.arg1);
                seek();
                break;
            }
        }
    };
    
    

    /**
     * Always boots the media server with the saved name, default "MyDevice", then stops it right
     * away unless DmsState was saved as true, so the persisted on/off state is restored at start.
     */
    private void bootupServer(){
        mExecutors.execute(new Runnable(){
            @Override
            public void run() {
                Log.i(TAG, "---------------------------------bootupServer 111111111");
                boolean needStartDms = mInfo.getBoolean("DmsState", false);
				String name = mInfo.getString("ServerName", "MyDevice");
                
                mMSManager.dms_bootup(name);
                if(!needStartDms){
                    mMSManager.stopDMS();
                }

                mServerBootUped = true;
                
                Log.i(TAG, "---------------------------------bootupServer 222222222"+" server name:"+name+"  ,needStartDms:"+needStartDms);
            }});
    }
    
	/**
	 * Reports -1 at once if boot has not finished; otherwise starts the server off the calling
	 * thread, saves DmsState as true, and reports 0 only if isMSStarted confirms it.
	 */
	public void startServer(){
		if(!mServerBootUped){
		    if(mDmsCallBack != null){
		        mDmsCallBack.startServerReturned(-1);
		    }
		    return;
		}
		serverActioning = true;
		
		mExecutors.execute(new Runnable(){
			@Override
			public void run() {
				Log.i(TAG, "---------------------------------startServer 111111111");
				mMSManager.startDMS();

				// The preference is saved before the started check, so DmsState is true even if
				// the start did not take.
				SharedPreferences.Editor edit = mInfo.edit();
				edit.putBoolean("DmsState", true);
				edit.commit();
				serverActioning = false;

				if(mDmsCallBack != null){
				    mDmsCallBack.startServerReturned(mMSManager.isMSStarted() ? 0 : -1);
				}

				Log.i(TAG, "---------------------------------startServer 222222222");
			}});
	}

	/**
	 * Same scheme as startServer, but the result is 0 unless stopDMS or saving the preference
	 * throws, in which case -1 is reported.
	 */
	public void stopServer(){
		if(!mServerBootUped){
            if(mDmsCallBack != null){
                mDmsCallBack.stopServerReturned(-1);
            }
            return;
        }
        serverActioning = true;
        
		mExecutors.execute(new Runnable(){
			@Override
			public void run() {
				Log.i(TAG, "---------------------------------stopServer 11111111");
				int result = 0;
				try{
					mMSManager.stopDMS();

					SharedPreferences.Editor edit1 = mInfo.edit();
					edit1.putBoolean("DmsState", false);
					edit1.commit();
					serverActioning = false;
				}catch(Exception e){
				    Log.e(TAG, e.getMessage());
				    result = -1;
				}
				
				if(mDmsCallBack != null){
                    mDmsCallBack.stopServerReturned(result);
                }
				Log.i(TAG, "---------------------------------stopServer 222222222");
			}});
	}

	/**
	 * Applies the new name to the running server and saves it as ServerName so the next boot uses
	 * it; reports 0 once done, or -1 before boot.
	 */
	public void setServerName(final String name){
		if(!mServerBootUped){
            if(mDmsCallBack != null){
                mDmsCallBack.setServerNameReturned(-1);
            }
            return;
        }
        settingServerName = true;
        
		mExecutors.execute(new Runnable(){
			@Override
			public void run() {
				Log.i(TAG, "---------------------------------setServerName 11111111");
				mMSManager.setMediaServerName(name);
				SharedPreferences.Editor edit = mInfo.edit();
				edit.putString("ServerName", name);
				edit.commit();
				settingServerName = false;

				if(mDmsCallBack != null){
                    mDmsCallBack.setServerNameReturned(0);
                }
				Log.i(TAG, "---------------------------------setServerName 22222222");
			}});
	}

    
    /**
     * Returns the live list that the device callbacks and selection swaps change, not a copy.
     */
    @Override
    public List<DlnaDeviceInfo> getDmsList() {
        return mDmsList;
    }
    
    @Override
    public List<DlnaDeviceInfo> getDmrList() {
        return mDmrList;
    }
    
    /**
     * Builds a fresh list from the control point's current servers; returns null when DLNA is not
     * started, none are found, or the call throws RemoteException, so callers must check for null
     * as well as empty.
     */
    private List<DlnaDeviceInfo> getServerList() throws RemoteException{
        if(!mDlnaStarted){
            return null;
        }
        
        try {

            UPnPDeviceInfo[] list = mCPManager.getServerList();
            if(list != null && list.length > 0){
                List<DlnaDeviceInfo> l = new ArrayList<DlnaDeviceInfo>();
                for(UPnPDeviceInfo info : list){
                    DlnaDeviceInfo device = new DlnaDeviceInfo();
                    device.Name = info.getFriendlyName();
                    device.udn = info.getUdn();
                    l.add(device);
                    Log.d(TAG, "getDmsList device name:"+device.Name+",device.udn:"+device.udn+"\n");
                }
                
                return l;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Renderer counterpart of getServerList, with the same null cases.
     */
    private List<DlnaDeviceInfo> getRenderList() throws RemoteException{
        if(!mDlnaStarted){
            return null;
        }
        
        try {

            UPnPDeviceInfo[] list = mCPManager.getRendererList();
            if(list != null && list.length > 0){
                List<DlnaDeviceInfo> l = new ArrayList<DlnaDeviceInfo>();
                for(UPnPDeviceInfo info : list){
                    DlnaDeviceInfo device = new DlnaDeviceInfo();
                    device.Name = info.getFriendlyName();
                    device.udn = info.getUdn();
                    l.add(device);
                    Log.d(TAG, "getDmrList device name:"+device.Name+",device.udn:"+device.udn+"\n");
                }
                
                return l;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // maps the object's class hint to the app's file type: 3 folder, 0, 1, 2 media, -1 other
    private int getFileType(UPnPAVObject object){
        // Integer slot 9 holds the object's class hint; values 1 and 5 and up fall through to -1.
        int temp = object.getIntegerValue(9);
        int type;
        switch(temp){
        case 0:
            type = 3;
            break;
        case 2:
            type = 0;
            break;
        case 3:
            type = 1;
            break;
        case 4:
            type = 2;
            break;
        default:
            type = -1;
            break;
        }
        return type;
    }
    
    /**
     * Updates the breadcrumb and then browses the folder. Browsing id "0" restarts the trail;
     * browsing the folder already last in the trail doesn't add it twice. Example: trail [root,
     * A]; browsing A leaves it, browsing B makes [root, A, B]. The trail is updated even when no
     * server is selected and an error is then reported.
     */
    @Override
    public void browse(MediaFileInfoParcel folder){
        if(folder == null){
            if(mCallBack != null){
                mCallBack.onBrowseError();
            }
            return;
        }
        if(folder.getId().equals("0")){
            mFolderFootPrintList.clear();
        }
        
        int size = mFolderFootPrintList.size();
        boolean isNeedAdd = true;
        if(size > 0){
            if(mFolderFootPrintList.get(size - 1).getId().equals(folder.getId())){
                isNeedAdd = false;
            }
        }
        if(isNeedAdd){
            mFolderFootPrintList.add(folder);
        }
        for(MediaFileInfoParcel f : mFolderFootPrintList){
            Log.i(TAG, "browse folder "+f.getName());
        }
        
        if(mSelectedServer == null){
            if(mCallBack != null){
                mCallBack.onBrowseError();
            }
            return;
        }
        browse(folder.getId(),0,folder.getChildCount());
    }
    
    /**
     * Cancels any browse still running so only the newest one delivers results, then starts a new
     * task for the selected server's udn.
     */
    public void browse(String id,int startIdx,int childCount){
        if(!mDlnaStarted){
            if(mCallBack != null){
                mCallBack.onBrowseError();
            }
        }else{
            if(mBrowseRunnable != null){
                mBrowseRunnable.cancel();
            }
            
            mBrowseRunnable = new BrowseRunnable(mSelectedServer.udn,id,startIdx,childCount);
            mExecutors.execute(mBrowseRunnable);
        }
    }
    
    /**
     * Moves the chosen server to the front of mDmsList and selects it, putting the old selection
     * where the chosen one was. Example: [A, B, C] with A selected, choosing C finds index 2,
     * writes A there and C at 0, giving [C, B, A]. Nothing happens if the server isn't listed or
     * none is selected.
     */
    @Override
    public void onServerChangedByUser(DlnaDeviceInfo server) {
        if(server == null){
            return;
        }
        
        int idx = -1;
        DlnaDeviceInfo tmp = null;
        
        for(DlnaDeviceInfo device : mDmsList){
            idx ++;
            if(device.udn.equals(server.udn)){
                tmp = device;
                break;
            }
        }
        
        if(tmp != null && mSelectedServer != null){
            mDmsList.set(idx, mSelectedServer);
            mDmsList.set(0, tmp);
            mSelectedServer = tmp;
            Log.v(TAG, "tmp udn "+tmp.udn);
        }
    }
    
    /**
     * Same front swap for renderers; later actions target the new mSelectedRender.
     */
    @Override
    public void onRenderChangedByUser(DlnaDeviceInfo render) {
        if(render == null){
            return;
        }
        
        int idx = -1;
        DlnaDeviceInfo tmp = null;
        for(DlnaDeviceInfo device : mDmrList){
            idx ++;
            if(device.udn.equals(render.udn)){
                tmp = device;
                break;
            }
        }
        
        if(tmp != null && mSelectedRender != null){
            mDmrList.set(idx, mSelectedRender);
            mDmrList.set(0, tmp);
            mSelectedRender = tmp;
        }
    }
    
    @Override
    public void setCallBack(DlnaCallBack c){
        mCallBack = c;
    }
    
    @Override
    public DlnaDeviceInfo getSelectedSever(){
        return mSelectedServer;
    }
    
    @Override
    public DlnaDeviceInfo getSelectedRender(){
        return mSelectedRender;
    }
    
    /**
     * Returns the live breadcrumb list, which browse changes in place.
     */
    @Override
    public List<MediaFileInfoParcel> getFolderFootPrintList(){
        return mFolderFootPrintList;
    }
    
    /**
     * Converts one browse result into the app's file record, or null for unsupported types.
     * Folders take their child count from integer slot 49, which BrowseRunnable later uses to size
     * its pages; other types get -1.
     */
    private MediaFileInfoParcel getMediaFileInfo(UPnPAVObject object){
        MediaFileInfoParcel info = null;
        int fileType = getFileType(object);
        if(fileType == 0
                || fileType == 1
                || fileType == 2
                || fileType == 3){
            info = new MediaFileInfoParcel();
            info.setId(object.getStringValue(7));
            info.setName(object.toString());
            info.setUrl(object.getPreviewURL());
            info.setThumbUrl(object.getThumbnailURL());
            info.setType(fileType);
            info.setObj(object);
            if(fileType == 3){
                info.setChildCount(object.getIntegerValue(49));
            }else{
                info.setChildCount(-1);
            }
            
            Log.i(TAG, "id:"+info.getId()+",name:"+info.getName()+",url:"+info.getUrl()
                    +"thumbUrl:"+info.getThumbUrl()+",filetype:"+fileType+",childCount:"+info.getChildCount()+"\n");
        }
        return info;
    }

    /**
     * Receives control point events; the handlers update the device lists and selections shared
     * with the action methods and run on whatever thread the control point uses.
     */
    private IUPnPControlPointCallbacks mCPCallback = new IUPnPControlPointCallbacks(){
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void deviceArriving(String UDN, String friendlyName, String manufacturer, 
        			String model, String WowMethod,int isSearchSupported, 
        			final int isSubtitleSupported) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, deviceArriving UDN: " + UDN + ", friendlyName: " + friendlyName
            		+",WowMethod:"+WowMethod+",manufacturer:"+manufacturer
            		+",isSearchSupported:"+isSearchSupported+",isSubtitleSupported:"+isSubtitleSupported);
        }

        @Override
        public void deviceLeaving(String UDN, String friendlyName,String manufacturer, 
        				String model, String WowMethod)
                throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, deviceLeaving UDN: " + UDN + ", friendlyName: " + friendlyName);
        }

        // Rebuilds both device lists from scratch on every start or stop report and selects the
        // first of each, so a stop leaves both lists empty and nothing selected.
        @Override
        public void dlnaStarted(boolean status) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, dlnaStarted status: " + status);
            
            mDlnaStarted = status;
            
            mDmsList.clear();
            mDmrList.clear();
            mSelectedServer = null;
            mSelectedRender = null;
            
            if(mDlnaStarted){
                List<DlnaDeviceInfo> l = getServerList();
                if(l != null && !l.isEmpty()){
                    mDmsList.addAll(l);
                }
                
                l = getRenderList();
                if(l != null && !l.isEmpty()){
                    mDmrList.addAll(l);
                }
            }

            
            if(!mDmsList.isEmpty()){
                mSelectedServer = mDmsList.get(0);
            }
            if(!mDmrList.isEmpty()){
                mSelectedRender = mDmrList.get(0);
            }
            for(DlnaDeviceInfo info:mDmsList){
                Log.v(TAG, "dlnaStarted mDmsList :"+info.toString());
            }
        }

        @Override
        public void msearchEnded() throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, msearchEnded");
        }

        @Override
        public void msearchStarted() throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, msearchStarted");
        }

        // Adds the renderer unless its udn is already listed or blank, and selects it when nothing
        // was selected, so the first renderer to appear becomes the target.
        @Override
        public void mediaRendererDeviceArriving(UPnPDeviceInfo arg0) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, mediaRendererDeviceArriving UDN: " + arg0.getUdn() + ", friendlyName: " + arg0.getFriendlyName());

            boolean isFound = false;
            for(DlnaDeviceInfo info:mDmrList){
                if(info.udn.equals(arg0.getUdn())){
                    isFound = true;
                    break;
                }
            }
            if(!isFound){
                DlnaDeviceInfo info = new DlnaDeviceInfo();
                info.udn = arg0.getUdn();
                info.Name = arg0.getFriendlyName();
                if(info.udn != null && !info.udn.trim().isEmpty()){
                    mDmrList.add(info);
                }
            }
            
            if(mSelectedRender == null){
                if(!mDmrList.isEmpty()){
                    mSelectedRender = mDmrList.get(0);
                }
            }
        }

        // Drops the leaving renderer; if it was selected, falls back to the first one left, or
        // null, before telling both callbacks that the selection was lost.
        @Override
        public void mediaRendererDeviceLeaving(UPnPDeviceInfo arg0) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, mediaRendererDeviceLeaving UDN: " + arg0.getUdn() + ", friendlyName: " + arg0.getFriendlyName());
            for(DlnaDeviceInfo info:mDmrList){
                if(info.udn.equals(arg0.getUdn())){
                    mDmrList.remove(info);
                    break;
                }
            }
            
            
            if(mSelectedRender != null && mSelectedRender.udn.equals(arg0.getUdn())){
                mSelectedRender = null;
                if(!mDmrList.isEmpty()){
                    mSelectedRender = mDmrList.get(0);
                }
                Log.w(TAG, "---------------------------on selected render lost");
                if(mCallBack != null){
                    mCallBack.onSelectedRenderLost();
                }
                if(mPlayerCallBack != null){
                    mPlayerCallBack.onSelectedRenderLost();
                }
            }
        }

        // Server counterpart of mediaRendererDeviceArriving: duplicates and blank udns are ignored
        // and the first server becomes the selection when none is set.
        @Override
        public void mediaServerDeviceArriving(UPnPDeviceInfo arg0) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, mediaServerDeviceArriving UDN: " + arg0.getUdn() + ", friendlyName: " + arg0.getFriendlyName());
            
            boolean isFound = false;
            for(DlnaDeviceInfo info:mDmsList){
                if(info.udn.equals(arg0.getUdn())){
                    isFound = true;
                    break;
                }
            }
            if(!isFound){
                DlnaDeviceInfo info = new DlnaDeviceInfo();
                info.udn = arg0.getUdn();
                info.Name = arg0.getFriendlyName();
                if(info.udn != null && !info.udn.trim().isEmpty()){
                    mDmsList.add(info);
                }
            }
            
            if(mSelectedServer == null){
                if(!mDmsList.isEmpty()){
                    mSelectedServer = mDmsList.get(0);
                }
            }

            for(DlnaDeviceInfo info:mDmsList){
                Log.v(TAG, "mediaServerDeviceArriving mDmsList :"+info.toString());
            }
        }

        // Unlike the renderer case, the lost callbacks run while mSelectedServer is still null,
        // and the fallback to the first remaining server happens after them.
        @Override
        public void mediaServerDeviceLeaving(UPnPDeviceInfo arg0) throws RemoteException {
            Log.i(TAG, "REC-DMC-MSG, mediaServerDeviceLeaving UDN: " + arg0.getUdn() + ", friendlyName: " + arg0.getFriendlyName());
            
            for(DlnaDeviceInfo info:mDmsList){
                if(info.udn.equals(arg0.getUdn())){
                    mDmsList.remove(info);
                    break;
                }
            }
            
            if(mSelectedServer != null && mSelectedServer.udn.equals(arg0.getUdn())){
                mSelectedServer = null;
                if(mCallBack != null){
                    mCallBack.onSelectedServerLost();
                }
                if (mPlayerCallBack != null) {
                    mPlayerCallBack.onSelectedServerLost();
                }
                
                if(!mDmsList.isEmpty()){
                    mSelectedServer = mDmsList.get(0);
                }
            }
            for(DlnaDeviceInfo info:mDmsList){
                Log.v(TAG, "mediaServerDeviceLeaving mDmsList :"+info.toString());
            }
        }
    };

	@Override
	public void setPlayerCallBack(DlnaCallBack c) {
		mPlayerCallBack = c;
	}

    /**
     * Asks the control point to restart; the device lists are rebuilt when the next dlnaStarted
     * report arrives.
     */
    @Override
    public void reStartDMC() {
        Log.i(TAG,"reStartDMC()");
        if(mCPManager == null) {
            Log.i(TAG,"reStartDMC() ==> mCPManager is NULL");
        }else{
            mCPManager.dmc_restart(); 
        }
    }
}
