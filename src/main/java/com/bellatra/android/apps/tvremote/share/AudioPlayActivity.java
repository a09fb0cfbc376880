/*
 * Portrait audio-player screen that shows and drives a shared player taken from the application
 * object. onCreate finds the views, wires button and seek-bar listeners to the player and rescales
 * the layout. onResume registers the activity as the player's callback and either hands it a new
 * playlist or asks for the current play info; onPause unregisters it. The player reports back
 * through the SharePlayerInterface methods, each of which posts its view changes with
 * runOnUiThread. Transport buttons are disabled on click, and enableAllAction is the only place
 * that turns them back on.
 */
package com.bellatra.android.apps.tvremote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.TextSeekBar;
import com.bellatra.android.apps.tvremote.myremote.constType;

public class AudioPlayActivity extends Activity
implements View.OnClickListener, SharePlayerInterface{

	private static final String TAG = "AudioPlayActivity";
	
	
	private RelativeLayout mTitleBar;
	private ImageButton mBack;
	private TextView mTitle;
	
	private RelativeLayout mTimeBar;
	private TextView mPassTime;
	private TextSeekBar mTimeSeekBar;
	private TextView mTotalTime;
	
	private ImageView mAlbumImg;
	
	private RelativeLayout mControlBar;
	private ImageButton mPreBtn;
	private ImageButton mPlayBtn;
	private ImageButton mNextBtn;
	private ImageButton mShuffleBtn;
	
	private RelativeLayout mVolBar;
	private TextSeekBar mVolSeekBar;
	
	private SharePlayer mPlayer;
	
	/**
	 * Last state applied by setPlayState; it decides whether the play button pauses or plays, and
	 * whether updateTime may enable the time seek bar.
	 */
	private boolean mIsPlay;
	/**
	 * Mode code 1, 2 or 3 as mapped in setRepeatType; the shuffle button cycles through it.
	 */
	private int mRepeatType;
	
	/**
	 * True when the launching intent asked to start a playlist; onPause clears it so a later
	 * onResume only refreshes play info instead of restarting the list.
	 */
	private boolean mPlayRequest;
	
	private SimplyShareInterface mInterface;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        Log.v(TAG, "---------------------------onCreate---------------");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_audio_play);
        
        mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);

        mTimeBar = (RelativeLayout) findViewById(R.id.timeBar);
        mPassTime = (TextView) findViewById(R.id.passTime);
        mTimeSeekBar = (TextSeekBar) findViewById(R.id.seek);
        // A drag is bracketed by startSeek and stopSeek, and the final progress is sent on
        // release; only user-made changes are forwarded, so the setProgress calls in updateTime do
        // not echo back to the player.
        mTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPlayer.stopSeek(mTimeSeekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		        mPlayer.startSeek();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser)
					mPlayer.seek(progress);
				
			}
        	
        });
        mTotalTime = (TextView) findViewById(R.id.totalTime);
  
        mAlbumImg = (ImageView) findViewById(R.id.albumImg);
        
        mControlBar = (RelativeLayout) findViewById(R.id.controlBar);
        mPreBtn = (ImageButton) findViewById(R.id.pre);
        mPreBtn.setOnClickListener(this);
        mPlayBtn = (ImageButton) findViewById(R.id.play);
        mPlayBtn.setOnClickListener(this);
        mNextBtn = (ImageButton) findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
        mShuffleBtn = (ImageButton) findViewById(R.id.shuffle);
        mShuffleBtn.setOnClickListener(this);
        
        mVolBar = (RelativeLayout) findViewById(R.id.volBar);
        mVolSeekBar = (TextSeekBar) findViewById(R.id.volume);
        // Same pattern as the time bar; updateVol's programmatic setProgress arrives with fromUser
        // false and is not sent back to the player.
        mVolSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPlayer.stopVolTrack(mVolSeekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mPlayer.startVolTrack();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					Log.v(TAG,"                   onProgressChanged with progress:"+progress);
					mPlayer.volProgressChange(progress);
				}
			}
        	
        });
        
        // Must run after every view above is found, because it reads and rewrites their layout
        // params.
        multiScreenSupport();
        
        // Both bars use 0..100; the time bar holds a percentage of the track, and the volume bar
        // holds the value exchanged with the player as is.
        mVolSeekBar.setMax(100);
        mTimeSeekBar.setMax(100);
        mPlayer = ((MyRemoteApplication)getApplication()).getSharePlayer();
        // Must follow the mPlayer assignment, since setRepeatType forwards the mode to the player
        // and would hit a null reference earlier.
        setRepeatType(1);
        mPlayRequest = getIntent().getBooleanExtra("play_request", false);
        mInterface = ((MyRemoteApplication)getApplication()).getDlnaImpl();
    }
    
    /**
     * Turns fixed design-pixel values into screen sizes through constType; heights mostly go
     * through getYValue and widths through getXValue. The album image and the four control buttons
     * use getXValue for both sides, so the 200x200 buttons stay square.
     */
    private void multiScreenSupport(){
        LayoutParams rlp = (LayoutParams) mTitleBar.getLayoutParams();
        rlp.height = constType.getYValue(184);
        mTitleBar.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mBack.getLayoutParams();
        rlp.width = constType.getYValue(192);
        rlp.height = constType.getYValue(184);
        mBack.setLayoutParams(rlp);
        mBack.setPadding(constType.getYValue(64),constType.getYValue(60),constType.getYValue(64),constType.getYValue(60));

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(60));
        
        rlp = (LayoutParams) mTimeBar.getLayoutParams();
        rlp.height = constType.getYValue(192);
        mTimeBar.setLayoutParams(rlp);
        
        mPassTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(36));
        
        rlp = (LayoutParams) mTimeSeekBar.getLayoutParams();
        rlp.width = constType.getXValue(600);
        rlp.leftMargin = constType.getXValue(40);
        rlp.rightMargin = constType.getXValue(40);
        mTimeSeekBar.setLayoutParams(rlp);
        
        mTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(36));
        
        rlp = (LayoutParams) mAlbumImg.getLayoutParams();
        rlp.width = constType.getXValue(248);
        rlp.height = constType.getXValue(160);
        rlp.leftMargin = constType.getXValue(416);
        rlp.topMargin = constType.getYValue(416);
        mAlbumImg.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mPlayBtn.getLayoutParams();
        rlp.width = constType.getXValue(200);
        rlp.height = constType.getXValue(200);
        rlp.leftMargin = constType.getXValue(56);
        mPlayBtn.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mPreBtn.getLayoutParams();
        rlp.width = constType.getXValue(200);
        rlp.height = constType.getXValue(200);
        rlp.leftMargin = constType.getXValue(56);
        mPreBtn.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mNextBtn.getLayoutParams();
        rlp.width = constType.getXValue(200);
        rlp.height = constType.getXValue(200);
        rlp.leftMargin = constType.getXValue(56);
        mNextBtn.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mShuffleBtn.getLayoutParams();
        rlp.width = constType.getXValue(200);
        rlp.height = constType.getXValue(200);
        rlp.leftMargin = constType.getXValue(56);
        mShuffleBtn.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mVolBar.getLayoutParams();
        rlp.height = constType.getYValue(184);
        rlp.topMargin = constType.getYValue(28);
        mVolBar.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mVolSeekBar.getLayoutParams();
        rlp.leftMargin = constType.getXValue(88);
        rlp.rightMargin = constType.getXValue(88);

        mVolSeekBar.setLayoutParams(rlp);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.v(TAG, "---------------------------onResume---------------");
    	// The callback is set before the play request so the player's replies reach this activity.
    	mPlayer.setCallBack(this);
    	if(mPlayRequest){
    		// Both extras default to 0 when the intent does not carry them.
    		int idx = getIntent().getIntExtra("media_file_position", 0);
    		int type = getIntent().getIntExtra("media_file_type", 0);
    		mPlayer.setPlayList(mInterface.getPlayList(),idx,type);
    		mPlayer.setPlayInfo(true);
    	}else{
    		mPlayer.setPlayInfo(false);
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.v(TAG, "---------------------------onPause---------------");
    	// Clearing the callback stops the player from updating views of a paused activity.
    	mPlayer.setCallBack(null);
    	mPlayRequest = false;

    }
    
    // 1: playlist, 3: repeat, 2: shuffle
    private void setRepeatType(int type){
		mRepeatType = type;
        if(mRepeatType == 1){
        	mShuffleBtn.setImageResource(R.drawable.button2_playlist);
        }else if (mRepeatType == 3){
        	mShuffleBtn.setImageResource(R.drawable.button2_repeat);
        }else if(mRepeatType == 2){
        	mShuffleBtn.setImageResource(R.drawable.button2_shuffle);
        }
		// Any other value is still forwarded to the player but leaves the icon unchanged.
		mPlayer.setRepeatType(type);
    }

	@Override
	public void updateTime(final String total,final String current) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mPassTime.setText(current);
				mTotalTime.setText(total);
				// Both strings go through the same converter, so the ratio does not depend on the
				// unit; e.g. 00:01:30 of 00:06:00 gives 100*90/360 = 25.
				int passT = constType.converHHMMSSToMs(current);
				int totalT = constType.converHHMMSSToMs(total);
	            // The bar starts disabled and is re-enabled only when a positive total is known
	            // and playback is on; a zero total resets progress to 0 and avoids dividing by
	            // zero.
	            mTimeSeekBar.setEnabled(false);
				if(totalT>0){
	 	            // The 100.0 makes the division floating-point before the cast truncates it.
	 	            mTimeSeekBar.setProgress((int)(100.0*passT/totalT));
	 	            if(mIsPlay)
	 	            	mTimeSeekBar.setEnabled(true);
				}else{
		            mTimeSeekBar.setProgress(0);
				}
			}
			
		});
	}

	@Override
	public void setPlayState(final boolean isPlay) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mIsPlay = isPlay;
		        if(isPlay){
		        	mPlayBtn.setImageResource(R.drawable.button2_suspend);
		        }else{
			        mPlayBtn.setImageResource(R.drawable.button2_play);
			        // Pausing disables seeking, but playing does not re-enable it here; the next
			        // updateTime with a positive total does.
			        mTimeSeekBar.setEnabled(false);
		        }
			}
		});
	}

	@Override
	public void setFileName(final String name,final int idx,final int total) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// idx and total are not used; only the name is shown.
				mTitle.setText(name);
			}
			
		});
	}

	@Override
	public void enableAllAction() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// The time seek bar is left to updateTime, which checks the total and play state
				// first.
				mPreBtn.setEnabled(true);
				mPlayBtn.setEnabled(true);
				mNextBtn.setEnabled(true);
			}
			
		});
	}

	@Override
	public void disableAllAction() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mPreBtn.setEnabled(false);
				mPlayBtn.setEnabled(false);
				mNextBtn.setEnabled(false);
				mTimeSeekBar.setEnabled(false);
			}
			
		});
	}

	/**
	 * Left empty; this screen ignores the now-playing indicator.
	 */
	@Override
	public void setNowPlayState(final boolean isShow) {}

	@Override
	public void updateVol(final int volume) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Log.v(TAG,"                     updateVol:"+volume);
				mVolSeekBar.setProgress(volume);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		if(v == mBack){
			finish();
		}else if(v == mPreBtn){
			// Buttons stay disabled until the player calls enableAllAction, which blocks repeated
			// taps while a command is pending.
			disableAllAction();
			mPlayer.playPre();
		}else if(v == mPlayBtn){
			disableAllAction();
			// Called from the UI thread, setPlayState runs at once, so mIsPlay and the icon flip
			// before the player is told.
			if(mIsPlay){
				setPlayState(false);
				mPlayer.pause();
			}
			else{
				setPlayState(true);
				mPlayer.play();
			}
		}else if(v == mNextBtn){
			disableAllAction();
			mPlayer.playNext();
		}else if(v == mShuffleBtn){
	        // Cycles 1 → 3 → 2 → 1, that is playlist, repeat, shuffle.
	        if(mRepeatType == 1){
	        	setRepeatType(3);
	        }else if (mRepeatType == 3){
	        	setRepeatType(2);
	        }else if(mRepeatType == 2){
	        	setRepeatType(1);
	        }
		}
	}

	@Override
	public void exitPlay() {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				finish();
			}
			
		});
	}

	@Override
	public void onError(final String msg) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// The activity is the dialog's context, so the dialog belongs to this screen.
				Dialog dialog = constType.getNormalDialog(AudioPlayActivity.this, msg);
				dialog.show();
			}
			
		});
	}
}
