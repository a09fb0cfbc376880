/*
 * Shows the now-playing screen for a video and turns its buttons and bars into requests on the
 * shared SimplyShareData instance, which holds the playing list, the current file, the times, the
 * volume and the play state. prepareShow fills every widget from that data, setPlayFileInfo
 * refreshes it after the file changes, and setPlayTime, setPlayState, setAlbumImg and setVol each
 * update one part. User actions write fields such as isPlay, playingFile and playAction and start
 * tasks on mData. haveNewPlayAction works as a busy flag: while it is set, each action only shows
 * the folder view's wait dialog. setfolderRootView must be called before any such action, because
 * the handlers use that view.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

public class VideoPlayerView extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = "VideoPlayerView";
    private TextView mBackText = null;
    private TextView mVideoName = null;
    private ImageView mAlbumImage = null;
    private TextView mTrackNum = null;
    private SeekBar mTrackTime = null;
    private TextView mTrackTimeTotal = null;
    private TextView mTrackTimeLeft = null;
    private ImageButton mPlayPause = null;
    private ImageButton mPrev = null;
    private ImageButton mNext = null;
    private SeekBar mVolume = null;
    private LinearLayout mBackToContent = null;
    /**
     * Supplies the wait dialog; it stays null until setfolderRootView is given a non-null view.
     */
    private folderRootView mfolderRootView = null;
    private ImageView mBackImg = null;
    
    /**
     * Field initializers run after super() and before the constructor body, so getContext()
     * already returns the context passed in.
     */
    SimplyShareData mData = SimplyShareData.getInstance(getContext().getApplicationContext());

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_player_view, this);
        mBackText = (TextView) findViewById(R.id.back_text);
        mBackImg = (ImageView) findViewById(R.id.back_image);
        // Stays hidden until setBackTitle finds no directory to name.
        mBackImg.setVisibility(View.GONE);
        mVideoName = (TextView) findViewById(R.id.video_name);
        mAlbumImage = (ImageView) findViewById(R.id.album_image);
        mTrackNum = (TextView) findViewById(R.id.track_number);
        mTrackTime = (SeekBar) findViewById(R.id.track_time);
        mTrackTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This only warns; the seek itself is sent when the finger lifts.
                if (mData.haveNewPlayAction) {
                    mfolderRootView.showWaitDialog();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the bar position as the seek target and sets the pending flag. While the
                // flag stays set, every other control only shows the wait dialog.
                if (mData.haveNewPlayAction) {
                    mfolderRootView.showWaitDialog();
                } else {
                    mData.haveNewPlayAction = true ;
                    mData.startSeekTask(mTrackTime.getProgress());
                }
            }
        });
        mTrackTimeTotal = (TextView) findViewById(R.id.track_time_total);
        mTrackTimeLeft = (TextView) findViewById(R.id.track_time_passed);
        mPlayPause = (ImageButton) findViewById(R.id.button_play_pause);
        mPlayPause.setOnClickListener(this);
        mPrev = (ImageButton) findViewById(R.id.button_prev);
        mPrev.setOnClickListener(this);
        mNext = (ImageButton) findViewById(R.id.button_next);
        mNext.setOnClickListener(this);
        mVolume = (SeekBar) findViewById(R.id.volume);
        // The bar runs from 0 to 100, and each progress value is stored as mData.vol as it is.
        mVolume.setMax(100);
        mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Only drags by the user send volume. setVol moves the bar from code and must not
                // start a volume task. preVol keeps the old level before vol takes the new one.
                if (fromUser) {
                    mData.preVol = mData.vol ;
                    mData.vol = progress ;
                    mData.startSetVolTask() ;
                }
            }
        });
        mBackToContent = (LinearLayout) findViewById(R.id.back_to_content);
        mBackToContent.setOnClickListener(this);
    }
    

    /**
     * Fills every widget from mData; playingFile must be non-null. The track number counts from 1:
     * the 2nd of 5 files shows "2 of 5", and a file missing from the list shows "0 of 5".
     */
    void prepareShow() {
        setBackTitle() ;
        int index = mData.playingList.indexOf(mData.playingFile);
        mTrackNum.setText((index+1) +" of " + mData.playingList.size());
        String m_title=mData.playingFile.getTitle();
        mVideoName.setText(m_title);
        setPlayTime() ;
        setAlbumImg(mData.albumDrawble) ;
        setPlayState(mData.isPlay) ;
        setVol(mData.vol) ;
    }
    
    /**
     * Labels the back control with the title of the last entry in directoryList. When there are no
     * directories, the image is shown instead of the text.
     */
    private void setBackTitle() {
        if (mData.directoryList == null ||
                mData.directoryList.size() == 0) {
            mBackText.setVisibility(View.GONE);
            mBackImg.setVisibility(View.VISIBLE);
            return ;
        }
        mBackImg.setVisibility(View.GONE);
        mBackText.setText(mData.directoryList.get(
                mData.directoryList.size() - 1).getTitle());
        mBackText.setVisibility(View.VISIBLE);
    }
    
    void setPlayTime() {
        setPlayInfo(mData.playPassTime, mData.playTotalTime) ;
    }
    
    /**
     * Picks the button drawable by level: 1 while playing, 0 when paused.
     */
    void setPlayState(boolean isPlaying) {
        if (isPlaying) {
            mPlayPause.setImageLevel(1);
        } else {
            mPlayPause.setImageLevel(0);
        }
    }
    
    /**
     * Runs after playingFile changes. Unlike prepareShow, it also resets both times in mData to
     * the placeholder and clears albumDrawble, so nothing from the previous file stays on screen;
     * the volume and back title are left as they are.
     */
    void setPlayFileInfo() {
        int index = mData.playingList.indexOf(mData.playingFile);
        mTrackNum.setText((index+1) +" of " + mData.playingList.size());
        String m_title=mData.playingFile.getTitle();
        mVideoName.setText(m_title);
        mData.playPassTime = constType.DEFAULT_TIME_VALUE ;
        mData.playTotalTime = constType.DEFAULT_TIME_VALUE ;
        setPlayTime() ;
        mData.albumDrawble =   null ;
        setAlbumImg(null) ;
        setPlayState(mData.isPlay) ;
    }
    
    void setAlbumImg(Bitmap drawble) {
        if (drawble != null) {
            mAlbumImage.setImageBitmap(drawble);
        } else {
            // With no bitmap, the default video background is shown.
            DeviceImage deviceImage = new DeviceImage();
            mAlbumImage.setImageBitmap(deviceImage.readLocalBitmap(getContext(),
                    R.drawable.default_video_background));
        }
    }
    
    void setVol(int vol) {
        mVolume.setProgress(vol) ;
    }
    
    /**
     * Both strings are shown as given. The bar position comes from PlayProgress over the same two
     * strings, and a result of -1 puts the bar at 0.
     */
    private void setPlayInfo(String passTime, String totalTime) { 
        mTrackTimeTotal.setText(totalTime);
        mTrackTimeLeft.setText(passTime);
        PlayProgress playProgress = new PlayProgress(passTime, totalTime);
        int posPercent = playProgress.getProgress();
        if (posPercent != -1) {
            mTrackTime.setProgress(posPercent);
        } else {
            mTrackTime.setProgress(0);
        }
    }
    
    

    @Override
    public void onClick(View v) {
        if (v == mPlayPause) {
            if (mData.haveNewPlayAction) {
                mfolderRootView.showWaitDialog();
            } else {
                // The icon flips at once. The request itself is only recorded in playAction,
                // together with the pending flag.
                mData.isPlay = !mData.isPlay ;
                setPlayState(mData.isPlay) ;
                mData.haveNewPlayAction = true ;
                mData.playAction = SimplyShareData.PlayActionEnum.PlayPausePress ;
            }
        } else if (v == mPrev) {
            if (mData.haveNewPlayAction) {
                mfolderRootView.showWaitDialog();
            } else {                
                // Index 0, or a file not found in the list (-1), wraps to the last item.
                int fileIndex = mData.playingList.indexOf(mData.playingFile) ;
                if (fileIndex <= 0) {
                    fileIndex = mData.playingList.size() - 1 ;
                } else {
                    fileIndex -- ;
                }
                mData.playingFile = mData.playingList.get(fileIndex) ;
                // A newly chosen file always starts as playing.
                mData.isPlay = true ;
                setPlayFileInfo() ;
                mData.haveNewPlayAction = true ;
                mData.playAction = SimplyShareData.PlayActionEnum.PrePlay ;
                // Started only after the new file is stored in mData.playingFile.
                mData.startGetPictureFromWebTask() ;
            }
        } else if (v == mNext) {
            if (mData.haveNewPlayAction) {
                mfolderRootView.showWaitDialog();
            } else {                
                // The last item wraps to 0. A file not in the list (-1) also lands on 0 through
                // the increment.
                int fileIndex = mData.playingList.indexOf(mData.playingFile) ;
                if (fileIndex == mData.playingList.size() - 1) {
                    fileIndex = 0;
                } else {
                    fileIndex ++ ;
                }
                mData.playingFile = mData.playingList.get(fileIndex);
                mData.isPlay = true ;
                setPlayFileInfo() ;
                mData.haveNewPlayAction = true ;
                mData.playAction = SimplyShareData.PlayActionEnum.PrePlay ;
                mData.startGetPictureFromWebTask() ;
            }
        } else if (v == mBackToContent) {
            Log.w(TAG, " click back ----------------------");
            // Hides this view and shows the folder views through folderRootView's static fields,
            // so those statics must already hold their views.
            this.setVisibility(GONE);
            folderRootView.mFolderViewFrame.setVisibility(VISIBLE);
            folderRootView.mFolderRootView.setVisibility(VISIBLE);
            folderRootView.mNowPlayingButton.setVisibility(VISIBLE);
            folderRootView.mFirstNowPlayingButton.setVisibility(VISIBLE);
            mData.needShowNowPlaying = true ;
        }
    }


    /**
     * A null argument is ignored and keeps any view set earlier.
     */
    void setfolderRootView(folderRootView folderRootView) {
        if (folderRootView != null) {
            mfolderRootView = folderRootView ;
        }
    }
}
