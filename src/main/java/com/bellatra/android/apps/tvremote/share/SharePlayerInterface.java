/*
 * Receives updates from SharePlayer: locking and unlocking controls, time and volume display, play
 * and now-playing state, the current file, error messages and leaving playback.
 */
package com.bellatra.android.apps.tvremote.share;

public interface SharePlayerInterface {

    public void enableAllAction();
    public void disableAllAction();
    public void updateTime(String duration, String timeStamp);
    public void updateVol(int vol);
    public void setPlayState(boolean isPlay);
    public void setFileName(String fileName,int idx,int size);
    public void onError(String msg);
    public void setNowPlayState(boolean isShow);
    public void exitPlay();
}
