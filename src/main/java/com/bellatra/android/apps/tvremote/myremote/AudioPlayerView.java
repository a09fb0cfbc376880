/*
 * Now-playing screen for audio. It shows the current track, its position and time, artwork,
 * repeat, shuffle, play state and volume, all read from the shared SimplyShareData object, and
 * turns button and slider input back into changes of that same object. prepareShow fills every
 * control, while the narrower setters refresh one part. Seek, play/pause, previous and next are
 * gated by haveNewPlayAction: when the flag is already set, the folderRootView wait dialog is
 * shown instead; otherwise the action is recorded and the flag set, and this class never clears
 * it. Volume changes bypass the gate.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;

public class AudioPlayerView extends RelativeLayout implements View.OnClickListener{
	private final static String TAG = "AudioPlayerView";
	
	private TextView mBackText = null;
	private TextView mTrackArtist = null;
	private TextView mTrackTitle = null;
	private TextView mTrackAlbum = null;
	private ImageView mAlbumImage = null;
	private TextView mTrackNum = null;
	private SeekBar mTrackTime = null;
    private ImageButton mRepeat = null;
    private ImageButton mShuffle = null;
	private TextView mTrackTimeTotal = null;
	private TextView mTrackTimeLeft = null;
	private ImageButton mPlayPause = null;
	private ImageButton mPrev = null;
	private ImageButton mNext = null;
	private SeekBar mVolume = null;
	private folderRootView mfolderRootView = null;
	private String mAlbumStr = null;
	private String mTitleStr = null;
	private String mArtistStr = null;
	private ImageView mBackImg = null;

	/**
	 * Field initializers run after the super constructor returns, so getContext() is already valid
	 * here. The data object is looked up with the application context, not the view's own context.
	 */
	SimplyShareData mData = SimplyShareData.getInstance(getContext().getApplicationContext());
	
	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.w(TAG, "=======================AudioPlayerView init start=========================");
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.audio_player_view, this);
        Log.w(TAG, "=======================AudioPlayerView init start 2=========================");

        mBackText = (TextView)findViewById(R.id.back_text);
		mBackImg = (ImageView)findViewById(R.id.back_image);
		mBackImg.setVisibility(View.GONE);
		mTrackArtist = (TextView)findViewById(R.id.track_artist);
		mTrackTitle = (TextView)findViewById(R.id.track_title);
		mTrackAlbum = (TextView)findViewById(R.id.track_album);
		mAlbumImage = (ImageView)findViewById(R.id.album_image);
		mTrackNum = (TextView)findViewById(R.id.track_number);
		mTrackTime = (SeekBar) findViewById(R.id.track_time);
		// Seek positions run from 0 to 100, and the value at release is what startSeekTask
		// receives.
		mTrackTime.setMax(100);
		mTrackTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is sent only when the finger lifts. If an earlier action is still
				// pending, the wait dialog appears and the seek is dropped, even though the bar
				// has already moved.
				if(mData.haveNewPlayAction)
				{
					mfolderRootView.showWaitDialog();
				}
				else
				{
					mData.haveNewPlayAction = true;
					mData.startSeekTask(mTrackTime.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Warns as soon as dragging starts while an action is pending; the same check is
				// repeated on release.
				if(mData.haveNewPlayAction)
				{
					mfolderRootView.showWaitDialog();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
        mRepeat = (ImageButton)findViewById(R.id.repeat);
        mRepeat.setOnClickListener(this);
        mShuffle = (ImageButton)findViewById(R.id.shuffle);
        mShuffle.setOnClickListener(this);
		mTrackTimeTotal = (TextView)findViewById(R.id.track_time_total);
		mTrackTimeLeft = (TextView)findViewById(R.id.track_time_passed);
        mPlayPause = (ImageButton)findViewById(R.id.button_play_pause);
        mPlayPause.setOnClickListener(this);
        mPrev = (ImageButton)findViewById(R.id.button_prev);
        mPrev.setOnClickListener(this);
        mNext = (ImageButton)findViewById(R.id.button_next);
        mNext.setOnClickListener(this);
        mVolume = (SeekBar) findViewById(R.id.volume);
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
				
				// Only user drags are sent. setVol moves the bar with fromUser false, so filling
				// the screen sends no volume change. The old value is kept in preVol before the
				// new one is stored.
				if(fromUser){
					mData.preVol = mData.vol;
					mData.vol = progress;
					mData.startSetVolTask();
				}
			}
		});
        mBackText.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        
        Log.w(TAG, "=======================AudioPlayerView init end=========================");

	}
	
	/**
	 * Refreshes every control from the shared data. The track number is the 1-based index: index 2
	 * in a list of 5 reads "3 of 5", and a file missing from the list gets indexOf -1 and reads "0
	 * of 5".
	 */
	void prepareShow(){
		setBackTitle();
		int pos = mData.playingList.indexOf(mData.playingFile);
		mTrackNum.setText(""+(pos+1)+" of "+mData.playingList.size());
		
		mAlbumStr = mData.playingFile.getAlbumname();
		mTitleStr = mData.playingFile.getTitle();
		mArtistStr = mData.playingFile.getCreator();
		Log.w(TAG, "creator:"+mData.playingFile.getCreator()
						+",Author:"+mData.playingFile.getAuthor()
						+",Actor:"+mData.playingFile.getActor()
						+",Genre:"+mData.playingFile.getGenre());
		
		mTrackAlbum.setText(mAlbumStr);
		mTrackArtist.setText(mArtistStr);
		mTrackTitle.setText(mTitleStr);
		
		setPlayTime();
        changeRepeatState(mData.repeatState);
		changeShuffleStateOff(mData.isShuffleOff);
		setAlbumImg(mData.albumDrawble);
		setPlayState(mData.isPlay);
		setVol(mData.vol);
	}
	
	private void setBackTitle(){
		// With an empty or null directoryList, only the back image is shown. Otherwise the back
		// text shows the title of the last entry in directoryList.
		if(mData.directoryList == null || mData.directoryList.size() == 0){
			mBackText.setVisibility(View.GONE);
			mBackImg.setVisibility(View.VISIBLE);
		}
		else{
			mBackImg.setVisibility(View.GONE);
			mBackText.setText(mData.directoryList.get(mData.directoryList.size()-1).getTitle());
			mBackText.setVisibility(View.VISIBLE);
		}
	}
	void setPlayTime(){
		Log.w(TAG, "=======================setPlayTime=========================");
		setPlayInfo(mData.playPassTime, mData.playTotalTime);
	}
	void setPlayState(boolean play){
		Log.w(TAG, "=======================setPlayState=========================");
		if(play)
			mPlayPause.setImageLevel(1);
		else
			mPlayPause.setImageLevel(0);
	}
	/**
	 * Called right after playingFile changes. It updates the track number and tags, and resets the
	 * shared pass and total times to "--:--:--" and the artwork to null, so the previous track's
	 * values are not shown. Repeat, shuffle and volume are left as they are.
	 */
	void setPlayFileInfo(){
        int pos = mData.playingList.indexOf(mData.playingFile);
        mTrackNum.setText(""+(pos+1)+" of "+mData.playingList.size());
        mAlbumStr = mData.playingFile.getAlbumname();
        mTitleStr = mData.playingFile.getTitle();
        mArtistStr = mData.playingFile.getCreator();
        Log.w(TAG, "creator:"+mData.playingFile.getCreator()
                        +",Author:"+mData.playingFile.getAuthor()
                        +",Actor:"+mData.playingFile.getActor()
                        +",Genre:"+mData.playingFile.getGenre());
        
        mTrackAlbum.setText(mAlbumStr);
        mTrackArtist.setText(mArtistStr);
        mTrackTitle.setText(mTitleStr);
        
        mData.playPassTime = "--:--:--";
        mData.playTotalTime = "--:--:--";
        setPlayTime();
        mData.albumDrawble = null;
        setAlbumImg(null);
        setPlayState(mData.isPlay);
	}
	
	void setAlbumImg(Bitmap img){
        // A null bitmap, as set by setPlayFileInfo, falls back to the bundled default music
        // background.
        if(img != null){
            mAlbumImage.setImageBitmap(img);
        }
        else{
            DeviceImage image = new DeviceImage();
            mAlbumImage.setImageBitmap(image.readLocalBitmap(getContext(), R.drawable.default_music_background));
        }
	}
	
	void setVol(int vol){
		mVolume.setProgress(vol);
	}
	/**
	 * The first argument fills the passed-time view. When PlayProgress returns -1, the bar is
	 * reset to 0 rather than left at the previous position.
	 */
	private void setPlayInfo(String leftTime, String totalTime) {
		mTrackTimeTotal.setText(totalTime);
		mTrackTimeLeft.setText(leftTime);
		PlayProgress p = new PlayProgress(leftTime,totalTime);
		int progress = p.getProgress();
		if(progress != -1)
			mTrackTime.setProgress(progress);
        else
            mTrackTime.setProgress(0);
	}

    /**
     * Image levels 0, 1 and 2 stand for off, one and all. Any other value, including null, leaves
     * the image as it is.
     */
    void changeRepeatState(SimplyShareData.RepeatState state) {
        if (state == SimplyShareData.RepeatState.Repeat_off) {
            mRepeat.setImageLevel(0);
        } else if (state == SimplyShareData.RepeatState.Repeat_one) {
            mRepeat.setImageLevel(1);
        } else if (state == SimplyShareData.RepeatState.Repeat_all) {
            mRepeat.setImageLevel(2);
        }
    }


	/**
	 * The parameter is true when shuffle is off, which maps to level 0.
	 */
	void changeShuffleStateOff(boolean state){
		if(state){
			mShuffle.setImageLevel(0);
		}
		else{
			mShuffle.setImageLevel(1);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mRepeat){
            // Repeat cycles off, one, all and back to off, updating the stored state and the image
            // level together.
            if (mData.repeatState == SimplyShareData.RepeatState.Repeat_off) {
                mData.repeatState = SimplyShareData.RepeatState.Repeat_one;
                mRepeat.setImageLevel(1);
            } else if (mData.repeatState == SimplyShareData.RepeatState.Repeat_one) {
                mData.repeatState = SimplyShareData.RepeatState.Repeat_all;
                mRepeat.setImageLevel(2);
            } else if (mData.repeatState == SimplyShareData.RepeatState.Repeat_all) {
                mData.repeatState = SimplyShareData.RepeatState.Repeat_off;
                mRepeat.setImageLevel(0);
            }
		}
		else if(v == mShuffle){
			// Turning shuffle on builds a new order from the existing shuffleList. Turning it off
			// leaves shuffleList as it is.
			if(mData.isShuffleOff){
				mData.isShuffleOff = false;
				mShuffle.setImageLevel(1);
				mData.shuffleList = constType.getShuffleList(mData.shuffleList);
			}
			else{
				mData.isShuffleOff = true;
				mShuffle.setImageLevel(0);
			}
		}
		else if(v == mPlayPause){
			if(mData.haveNewPlayAction)
			{
				mfolderRootView.showWaitDialog();
			}
			else
			{
				// The icon flips at once, before any result comes back. After that, the gate and
				// the PlayPausePress kind are stored in the shared data.
				mData.isPlay = !mData.isPlay;
				setPlayState(mData.isPlay);
				if(mData.isPlay)
					Log.w(TAG, "==============================press play=====================");
				else
					Log.w(TAG, "==============================press pause=====================");
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PlayPausePress;
			}
		}
		else if(v == mPrev){
			Log.i(TAG, "play prev");
			if(mData.haveNewPlayAction)
			{
				mfolderRootView.showWaitDialog();
			}
			else
			{
				int pos = 0;
				// Going back from the first track, or from one not in the list, wraps to the last,
				// e.g. index 0 of 5 becomes 4.
				// The same list that is active for playback is used for the lookup.
				if(mData.isShuffleOff){
					pos = mData.playingList.indexOf(mData.playingFile);
					if(pos <= 0)
						pos = mData.playingList.size()-1;
					else
						pos--;
					mData.playingFile = mData.playingList.get(pos);
				}
				else{
					pos = mData.shuffleList.indexOf(mData.playingFile);
					if(pos <= 0)
						pos = mData.shuffleList.size()-1;
					else
						pos--;
					mData.playingFile = mData.shuffleList.get(pos);
				}
				// Changing track always starts playback: isPlay is forced true and the display is
				// reset for the new file. Then PrePlay is recorded and the artwork fetch is
				// started.
				mData.isPlay = true;
				setPlayFileInfo();
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();
			}
		}
		else if(v == mNext){
			Log.i(TAG, "play next");
			if(mData.haveNewPlayAction)
			{
				mfolderRootView.showWaitDialog();
			}
			else
			{
				int pos = 0;
				// Moving forward wraps from the last index to 0, so index 4 of 5 becomes 0. A file
				// missing from the list has index -1 and steps to 0.
				if(mData.isShuffleOff){
					pos = mData.playingList.indexOf(mData.playingFile);
					if(pos == mData.playingList.size()-1)
						pos = 0;
					else
						pos++;
					mData.playingFile = mData.playingList.get(pos);
				}
				else{
					pos = mData.shuffleList.indexOf(mData.playingFile);
					if(pos == mData.shuffleList.size()-1)
						pos = 0;
					else
						pos++;
					mData.playingFile = mData.shuffleList.get(pos);
					// reshuffle once the last track of the shuffled list is reached
					if(pos ==  mData.shuffleList.size()-1)
						mData.shuffleList = constType.getShuffleList(mData.shuffleList);
				}
				mData.isPlay = true;
				setPlayFileInfo();
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();
			}
		}
		else if(v == mBackText || v == mBackImg){
			Log.w(TAG, " mBackText click ----------------------");
			// Returns to the folder browser. It hides this view and shows the folder frame, the
			// folder list and both now-playing buttons through static fields of folderRootView,
			// then flags that the now-playing entry should be shown.
			this.setVisibility(View.GONE);
			folderRootView.mFolderViewFrame.setVisibility(View.VISIBLE);
			folderRootView.mFolderRootView.setVisibility(View.VISIBLE);
			folderRootView.mNowPlayingButton.setVisibility(View.VISIBLE);
			folderRootView.mFirstNowPlayingButton.setVisibility(View.VISIBLE);
			mData.needShowNowPlaying = true;
		}
	}
	void setfolderRootView(folderRootView v){
		// A null argument is ignored and the previous view is kept. This must be called before any
		// gated action can find a pending flag, because the wait-dialog path calls into
		// mfolderRootView.
		if(v != null)
			mfolderRootView = v;
	}

}
