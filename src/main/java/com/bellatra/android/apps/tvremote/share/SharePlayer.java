/*
 * Drives playback of a playlist on the selected renderer through SimplyShareInterface and reports
 * state to one optional SharePlayerInterface screen. Commands such as setPlayList, playNext,
 * playPre and the seek methods move the index mIdx and ask the interface to load or control an
 * item. Results come back through the DlnaCallBack methods, which re-enable the screen's controls,
 * start or stop position polling and report errors. Three runnables on one Handler share the
 * fields: position polling every 500 ms, volume polling and slide-show advance. When a position
 * report shows an item has ended, mRepeatType decides whether to replay it, move on, pick at
 * random or stop.
 */
package com.bellatra.android.apps.tvremote.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.share.SimplyShareInterface.DlnaCallBack;

import java.util.ArrayList;
import java.util.List;

public class SharePlayer implements DlnaCallBack {

    private static final String TAG = "sharePlayer";
    
    /**
     * Values for mRepeatType; any other value takes the default branch in onGetPositionReturn,
     * which stops at the end of the item just like REPEAT_NONE.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_RANDOM = 2;
    public static final int REPEAT_ONE = 3;
    
    private SimplyShareInterface mInterface;
    private Context mContext;
    private SharePlayerInterface mCallBack;
    private SharedPreferences mInfo = null;
    
    private ArrayList<MediaFileInfoParcel> mPlayList;
    /**
     * Types 0 and 1 get position and volume polling and a time display. Type 2 is ignored by
     * onGetPositionReturn and shows now-playing only during a slide show.
     */
    private int mMediaType;
    /**
     * Index into mPlayList; playNext and playPre keep it in range by wrapping, which requires a
     * non-empty list.
     */
    private int mIdx;
    
    /**
     * Both are in milliseconds, parsed from the renderer's HH:MM:SS strings. mTotalTime stays 0
     * until the first position report, and the seek methods do nothing while it is 0.
     */
    private int mTotalTime;
    private int mPassTime;
    private boolean mIsPlay;
    
    private int mRepeatType;
    private boolean mIsSlideShow;
    private boolean mIsNeedShowNowPlay;
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this player and all three runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Requests the position every 500 ms; the answer arrives in onGetPositionReturn. It is started
     * after a successful set-URL or play for types 0 and 1, and removed on pause, seek start,
     * track change and exit.
     */
    private Runnable mProgressRunnable = new Runnable(){

        @Override
        public void run() {
            mInterface.getPostionInfo();
            mHandler.postDelayed(this, 500);
        }
        
    };
    
    /**
     * Polls the volume every 3000 ms. It is started only when a screen attaches while audio or
     * video plays, and stopped when the callback is cleared.
     */
    private Runnable mVolRunnable = new Runnable(){

        @Override
        public void run() {
            Log.v(TAG, "                  mVolRunnable to get volume");
            mInterface.getVolume();
            mHandler.postDelayed(this, 3000);
        }
        
    };
    
    /**
     * The constructor overwrites this with the preference value, which is in seconds: the default
     * of 10 gives a delay of 10 * 1000 = 10000 ms.
     */
    private int mSlideShowTime = 5000;
    
    /**
     * Re-reads the interval on each run, so a changed setting applies from the next advance.
     * Posting it runs it at once, so starting a slide show moves to the next item immediately.
     */
    private Runnable mSlideShowRunnable = new Runnable(){

        @Override
        public void run() {
            mSlideShowTime = mInfo.getInt("PicturePlayInterval", 10);
            Log.w(TAG, "--------------------------------mSlideShowTime:"+mSlideShowTime);
            playNext();
            mHandler.postDelayed(this, mSlideShowTime * 1000);
        }
        
    };

    public SharePlayer(Context c,SimplyShareInterface itf){
        mContext = c;
        mInterface = itf;
        mInterface.setPlayerCallBack(this);
        mInfo = c.getSharedPreferences("SimplyShare_info", Context.MODE_PRIVATE);
        mSlideShowTime = mInfo.getInt("PicturePlayInterval", 10);
    }
    
    /**
     * Attaching a screen starts volume polling only for types 0 and 1, and detaching stops it.
     * Position polling and the slide show keep running with no screen attached.
     */
    public void setCallBack(SharePlayerInterface c){
        mCallBack = c;
        if(mCallBack == null){
            mHandler.removeCallbacks(mVolRunnable);
        }else{
            if(mMediaType == 0 || mMediaType == 1){
                mHandler.post(mVolRunnable);
            }
        }
    }
    
    public void setRepeatType(int type){
        mRepeatType = type;
    }
    
    public int getPlayMediaType(){
        return mMediaType;
    }
    
    /**
     * Fails when no playlist has been set, unlike getFileName, which returns null in that case.
     */
    public String getPlayFileUrl(){
        return mPlayList.get(mIdx).getUrl();
    }
    
    public boolean getIsNowPlay(){
        return mIsNeedShowNowPlay;
    }
    
    public void setSlideShowState(boolean isShow){
        mIsSlideShow = isShow;
        if(isShow){
            mHandler.post(mSlideShowRunnable);
        }else{
            mHandler.removeCallbacks(mSlideShowRunnable);
            setNowPlayState(false);
        }
    }
    
    public boolean getSlideShowState() {
        return mIsSlideShow;
    }
    
    /**
     * Resets the player for a new list. Polling and the slide show stop before the type changes,
     * the item at idx is loaded, and the times reset so seeking stays off until the next position
     * report. The screen is not refreshed here.
     */
    public void setPlayList(ArrayList<MediaFileInfoParcel> playList,int idx,int type){
        mHandler.removeCallbacks(mProgressRunnable);
        setSlideShowState(false);
        mPlayList = playList;
        mIdx = idx;
        mMediaType = type;
        mInterface.setPlayObject(mPlayList.get(mIdx).getObj());
        setNowPlayState(true);
        mIsPlay = true;
        mTotalTime = 0;
        mPassTime = 0;
    }
    
    /**
     * Now-playing is never shown for type 2 outside a slide show, whatever isShow says; the screen
     * is told the adjusted value.
     */
    private void setNowPlayState(boolean isShow){
        mIsNeedShowNowPlay = isShow;
        if(isShow && mMediaType == 2 && !mIsSlideShow){
            mIsNeedShowNowPlay = false;
        }
        if(mCallBack != null){
            mCallBack.setNowPlayState(mIsNeedShowNowPlay);
        }
    }
    
    public void play(){
        mInterface.play(mPlayList.get(mIdx));
        mIsPlay = true;
    }
    
    public void pause(){
        mInterface.pause();
        mIsPlay = false;
    }
    
    /**
     * Wraps from the first item to the last: with 5 items, index 0 becomes -1 and then 4.
     */
    public void playPre(){
        mTotalTime = 0;
        mPassTime = 0;
        mHandler.removeCallbacks(mProgressRunnable);
        mIdx --;
        if(mIdx == -1){
            mIdx = mPlayList.size() - 1;
        }
        mInterface.setPlayObject(mPlayList.get(mIdx).getObj());
        mIsPlay = true;
        setNowPlayState(true);
        setPlayInfo();
    }
    
    /**
     * Wraps from the last item to the first: with 5 items, index 4 becomes 5 and then 0. The slide
     * show and REPEAT_ALL advance through this same method.
     */
    public void playNext(){
        mTotalTime = 0;
        mPassTime = 0;
        mHandler.removeCallbacks(mProgressRunnable);
        mIdx ++;
        if(mIdx == mPlayList.size()){
            mIdx = 0;
        }
        mInterface.setPlayObject(mPlayList.get(mIdx).getObj());
        mIsPlay = true;
        setNowPlayState(true);
        setPlayInfo();
    }
    
    /**
     * Stops position polling so reports don't move the progress display while the user drags;
     * stopSeek restarts polling if the item is playing.
     */
    public void startSeek(){
        if(mTotalTime>0){
            Log.e(TAG, "-----------------------startSeek---------------------------");
            mHandler.removeCallbacks(mProgressRunnable);
            mInterface.startSeek();
        }
    }
    
    public void stopSeek(int progress){
        if(mTotalTime>0){
            if(mIsPlay){
                mHandler.post(mProgressRunnable);
            }
            // progress is a percentage: with mTotalTime at 180000 ms and progress at 25, the
            // target is 45000 ms.
            int time = (int) (mTotalTime * (progress)*1.0/100);
            Log.e(TAG, "-----------------------stopSeek time:"+time+"---------------------------");
            mInterface.stopSeek(time);
        }
    }
    
    /**
     * Unlike stopSeek, this also shows the target time on the screen at once instead of waiting
     * for the next position report.
     */
    public void seek(int progress){
        if(mTotalTime>0){
            int time = (int) (mTotalTime * (progress)*1.0/100);
            Log.e(TAG, "-----------------------Seek time:"+time+"---------------------------");
            mInterface.seek(time);
            if(mCallBack!=null){
                mCallBack.updateTime(constType.converMsToHHMMSS(mTotalTime), constType.converMsToHHMMSS(time));
            }            
        }
    }
    
    public void startVolTrack(){
        mInterface.startVolTrack();
    }
    
    public void stopVolTrack(int vol){
        mInterface.stopVolTrack(vol);
    }
    
    public void volProgressChange(int vol){
        mInterface.volProgressChange(vol);
    }
    
    public String getFileName(){
        return mPlayList==null?null:mPlayList.get(mIdx).getName();
    }
    
    @Override
    public void onBrowseCompleted(List<MediaFileInfoParcel> result) {
    }

    @Override
    public void onBrowseError() {
    }
    
    /**
     * Used for both server loss and renderer loss. It also resets repeat to REPEAT_NONE and tells
     * the screen to leave playback.
     */
    private void exitPlay(){
        mHandler.removeCallbacks(mProgressRunnable);
        setSlideShowState(false);
        setNowPlayState(false);
        mRepeatType = REPEAT_NONE;
        if(mCallBack != null){
            mCallBack.exitPlay();
        }
    }

    @Override
    public void onSelectedServerLost() {
        exitPlay();
    }

    @Override
    public void onSelectedRenderLost() {
        exitPlay();
    }

    /**
     * For GETVOLUME, returnCode carries the volume itself, except RENDER_ACTION_RETURN_ERROR_NULL,
     * which means no value was read.
     */
    @Override
    public void onRenderActionReturned(final int actionType, final int returnCode) {
        if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_GETVOLUME){
            if(returnCode != SimplyShareInterface.RENDER_ACTION_RETURN_ERROR_NULL && mCallBack != null){
                mCallBack.updateVol(returnCode);
            }
        }
        // These four actions follow setPlayInfo, which disables the screen's controls, so every
        // result re-enables them.
        if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PLAY || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PAUSE
                || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SETURL || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SEEK){
            if(mCallBack != null){
                mCallBack.enableAllAction();
            }
            // On failure, set-URL, play and seek leave the item not playing, and set-URL and play
            // also hide now-playing. A failed pause leaves it playing. The screen receives the
            // resulting state and an error message containing the code.
            if(returnCode != 0){
                if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SETURL || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PLAY 
                        || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SEEK){
                    mIsPlay = false;
                    if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SETURL || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PLAY){
                        setNowPlayState(false);
                    }
                    if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SEEK){
                        showErrDialog(String.format(mContext.getResources().getString(R.string.seek_error),returnCode));
                    }else{
                        showErrDialog(String.format(mContext.getResources().getString(R.string.play_error),returnCode));
                    }
                }else if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PAUSE){
                    mIsPlay = true;
                    showErrDialog(String.format(mContext.getResources().getString(R.string.pause_error),returnCode));
                }
                if(mCallBack != null){
                    mCallBack.setPlayState(mIsPlay);
                }
            }else{
                // On success, set-URL or play starts position polling for types 0 and 1, and pause
                // stops it; a successful seek changes nothing here.
                if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_SETURL || actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PLAY){
                    if(mMediaType == 0 || mMediaType == 1){
                        mHandler.post(mProgressRunnable);
                    }
                }else if(actionType == SimplyShareInterface.RENDER_ACTION_TYPE_PAUSE){
                    mHandler.removeCallbacks(mProgressRunnable);
                }
            }
        }
    }

    /**
     * Type 2 items are skipped. The raw strings go to the screen before parsing, and the previous
     * pass and total times are kept so that an end reported after the renderer resets its position
     * can still be recognised.
     */
    @Override
    public void onGetPositionReturn(String total, String current, int returnCode) {
        if(mMediaType != 2){
            if(mCallBack != null){
                mCallBack.updateTime(total,current);
            }
            boolean isPlayEnd = false;
            int prePassTime = mPassTime;
            int preTotalTime = mTotalTime;
            mPassTime = constType.converHHMMSSToMs(current);
            mTotalTime = constType.converHHMMSSToMs(total);
            System.out.println("play positon return code:"+returnCode);
            if(mTotalTime>0){
                // Entered when the renderer reports RENDER_PLAY_STATE_STOPPED or the position
                // reaches the total; polling stops in both cases.
                if(returnCode == SimplyShareInterface.RENDER_PLAY_STATE_STOPPED || (mTotalTime>0&&mTotalTime == mPassTime)){
                    mHandler.removeCallbacks(mProgressRunnable);
                    // An end is a position within 100 ms of the total, or a reset to 0 right after
                    // a sample within 100 ms of the end; for example, 179950 of 180000 followed by
                    // 0 counts. A stop elsewhere, say at 90000, is treated as a stop rather than
                    // an end.
                    if((mTotalTime > 0 && Math.abs(mTotalTime-mPassTime)<=100) || (mPassTime == 0 && prePassTime != 0 && Math.abs(preTotalTime-prePassTime)<=100)){
                        isPlayEnd = true;
                        System.out.println("play positon set play is end true:"+returnCode +" "+(mTotalTime-mPassTime)+"  "+(preTotalTime-prePassTime));
                    }
                    if(!isPlayEnd){
                        setNowPlayState(false);
                        mIsPlay = false;
                        if(mCallBack != null){
                            mCallBack.setPlayState(false);
                        }
                    }
                }
                Log.d(TAG, "                 isPlayEnd: "+isPlayEnd+"  ,totalTime:"+mTotalTime+"  ,mPassTime:"+mPassTime+" ,preTotalTime:"+preTotalTime+" ,prePassTime:"+prePassTime);
                if(isPlayEnd){
                    // REPEAT_ONE reloads the same item and REPEAT_ALL moves on with wrapping.
                    // REPEAT_RANDOM picks any index from 0 to size - 1, possibly the same one. Any
                    // other value stops playback.
                    switch(mRepeatType){
                    case REPEAT_ONE:
                        Log.d(TAG, "                 REPEAT_ONE ");
                        mIsPlay = true;
                        mPassTime = 0;
                        mTotalTime = 0;
                        mInterface.setPlayObject(mPlayList.get(mIdx).getObj());
                        setPlayInfo();
                        break;
                    case REPEAT_ALL:
                        Log.d(TAG, "                 REPEAT_ALL ");
                        mPassTime = 0;
                        mTotalTime = 0;
                        playNext();
                        break;
                    case REPEAT_RANDOM:
                        mIsPlay = true;
                        mPassTime = 0;
                        mTotalTime = 0;
                        mIdx = (int) (Math.random()*mPlayList.size());
                        Log.d(TAG, "                 REPEAT_RANDOM ,index:"+mIdx + "   total size:"+mPlayList.size());
                        mInterface.setPlayObject(mPlayList.get(mIdx).getObj());
                        setPlayInfo();
                        break;
                        default:
                            setNowPlayState(false);
                            mIsPlay = false;
                            if(mCallBack != null){
                                mCallBack.setPlayState(false);
                            }
                            break;
                    }
                }
            }
        }
    }

    
    /**
     * Called after each track change. It disables the controls until onRenderActionReturned
     * reports back, then shows the name and list position, plus times and play state for types 0
     * and 1.
     */
    private void setPlayInfo(){
        if(mCallBack!=null){
            mCallBack.disableAllAction();
            mCallBack.setFileName(mPlayList.get(mIdx).getName(),mIdx,mPlayList.size());
            if(mMediaType == 0 || mMediaType == 1){
                mCallBack.updateTime(constType.converMsToHHMMSS(mTotalTime), constType.converMsToHHMMSS(mPassTime));
                mCallBack.setPlayState(mIsPlay);
            }
        }
    }
    
    /**
     * Same as the private version, but it disables the controls only when isByPlay is true, so a
     * screen can refresh its display without locking itself.
     */
    public void setPlayInfo(boolean isByPlay){
        if(mCallBack!=null){
            if(isByPlay){
                mCallBack.disableAllAction();
            }
            mCallBack.setFileName(mPlayList.get(mIdx).getName(),mIdx,mPlayList.size());
            if(mMediaType == 0 || mMediaType == 1){
                mCallBack.updateTime(constType.converMsToHHMMSS(mTotalTime), constType.converMsToHHMMSS(mPassTime));
                mCallBack.setPlayState(mIsPlay);
            }
        }
    }
    
    /**
     * With no screen attached, the error is only logged.
     */
    private void showErrDialog(String msg){
        Log.i(TAG, "                    showErrDialog with  msg:"+msg);
        if(mCallBack != null){
            mCallBack.onError(msg);
        }
    }

}
