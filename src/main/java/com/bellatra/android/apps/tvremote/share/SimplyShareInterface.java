/*
 * Declares the media-sharing operations: listing and choosing servers and renderers, browsing
 * folders, and controlling playback, seeking and volume on the selected renderer. Several void
 * calls report their results later through DlnaCallBack or DmsCallBack, and the constants below
 * label render actions and return codes.
 */
package com.bellatra.android.apps.tvremote.share;

import java.util.ArrayList;
import java.util.List;

public interface SimplyShareInterface {

    public void reStartDMC();
    /**
     * A DlnaCallBack registration separate from setPlayerCallBack; SharePlayer uses only
     * setPlayerCallBack.
     */
    public void setCallBack(DlnaCallBack callBack);
    public List<DlnaDeviceInfo> getDmsList();
    public List<DlnaDeviceInfo> getDmrList();
    public DlnaDeviceInfo getSelectedSever();
    public DlnaDeviceInfo getSelectedRender();
    public void onServerChangedByUser(DlnaDeviceInfo device);
    public void onRenderChangedByUser(DlnaDeviceInfo device);
    public void setPlayList(ArrayList<MediaFileInfoParcel> playList);
    public ArrayList<MediaFileInfoParcel> getPlayList();
    public void setPlayObject(Object obj);
    public void browse(MediaFileInfoParcel file);
    public List<MediaFileInfoParcel> getFolderFootPrintList();
    public void play(MediaFileInfoParcel file);
    public void setPlayUrl(String uri,String meta);
    public void setPlayUrlByPath(String path,String name);
    public void pause();
    public void setMute(boolean mute);
    /**
     * Returns nothing; SharePlayer reads the position from onGetPositionReturn as HH:MM:SS strings
     * and parses them.
     */
    public void getPostionInfo();
    public void startSeek();
    /**
     * SharePlayer passes target times in milliseconds, computed from the parsed total.
     */
    public void stopSeek(int time);
    public void seek(final int time);
    public void startVolTrack();
    public void stopVolTrack(int vol);
    public void volProgressChange(int vol);
    /**
     * SharePlayer ignores this return value and takes the volume from a
     * RENDER_ACTION_TYPE_GETVOLUME result instead.
     */
    public int getVolume();
    public int getMaxVolume();
    
    public void setPlayerCallBack(DlnaCallBack callBack);
    
    public interface DlnaCallBack{
        public void onBrowseCompleted(List<MediaFileInfoParcel> result);
        public void onBrowseError();
        /**
         * SharePlayer treats 0 as success; for GETVOLUME the code carries the volume instead.
         */
        public void onRenderActionReturned(int actionType,int returnCode);
        /**
         * Here returnCode is a play state, which SharePlayer compares with
         * RENDER_PLAY_STATE_STOPPED.
         */
        public void onGetPositionReturn(String total,String current,int returnCode);
        public void onSelectedServerLost();
        public void onSelectedRenderLost();
    }
    
    public interface DmsCallBack{
        public void startServerReturned(int result);
        public void stopServerReturned(int result);
        /**
         * SetServerNameActivity treats a result of 0 as success.
         */
        public void setServerNameReturned(int result);
    }
    
    /**
     * Passed as actionType to onRenderActionReturned.
     */
    public static final int RENDER_ACTION_TYPE_SETURL = 0;
    public static final int RENDER_ACTION_TYPE_PLAY = 1;
    public static final int RENDER_ACTION_TYPE_PAUSE = 2;
    public static final int RENDER_ACTION_TYPE_SEEK = 3;
    public static final int RENDER_ACTION_TYPE_SETVOLUME = 4;
    public static final int RENDER_ACTION_TYPE_SETMUTE = 5;
    public static final int RENDER_ACTION_TYPE_GETVOLUME = 6;
    public static final int RENDER_ACTION_TYPE_GETPOSITION = 7;
    
    public static final int RENDER_ACTION_RETURN_SUCCESS = 0;
    /**
     * Accompanies GETVOLUME when no volume value was obtained.
     */
    public static final int RENDER_ACTION_RETURN_ERROR_NULL = 1000;
    
    public static final int RENDER_PLAY_STATE_STOPPED = 20;
    
}
