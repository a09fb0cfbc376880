/*
 * Portrait screen that drives a shared media player: it lays out a title bar, time bar, transport
 * buttons and volume bar, forwards button clicks and seek-bar drags to the SharePlayer taken from
 * the application, and receives that player's callbacks to redraw time, title, volume and play
 * state. The activity registers itself as the player's callback in onResume and clears it in
 * onPause, so updates reach it only while it is in the foreground. Each callback posts its view
 * changes through runOnUiThread, so the player may call them from any thread.
 */
package com.bellatra.android.apps.tvremote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.TextSeekBar;
import com.bellatra.android.apps.tvremote.myremote.constType;

public class VideoPlayActivity extends Activity implements OnClickListener, SharePlayerInterface{
	private static final String TAG = "VideoPlayActivity";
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
	private RelativeLayout mVolBar;
	private TextSeekBar mVolSeekBar;
	private SharePlayer mPlayer;
	/**
	 * Set from the launching intent's "play_request" extra. True means onResume must hand the
	 * player a new playlist; onPause clears it, so later resumes only reattach.
	 */
	private boolean mPlayRequest;
	private SimplyShareInterface mInterface;
	/**
	 * Mirrors the last value passed to setPlayState. It decides whether the play button pauses or
	 * plays, and whether updateTime may re-enable seeking.
	 */
	private boolean mIsPlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_video_play);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTimeBar = (RelativeLayout) findViewById(R.id.timeBar);
		mPassTime = (TextView) findViewById(R.id.passTime);
		mTimeSeekBar = (TextSeekBar) findViewById(R.id.seek);
		// A drag is reported in three parts (start, each change, stop), so the player receives the
		// whole gesture rather than single values.
		mTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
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
				// Only user drags are forwarded. Progress set by updateTime also fires this
				// listener and would otherwise echo back to the player as a seek.
				if(fromUser) {
					mPlayer.seek(progress);
				}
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
		mVolBar = (RelativeLayout) findViewById(R.id.volBar);
		mVolSeekBar = (TextSeekBar) findViewById(R.id.volume);
		mVolSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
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
				if(fromUser) {
					mPlayer.volProgressChange(progress);
				}
			}
		});
	
		// This must run after every view above is looked up, because it reads and rewrites each
		// view's existing layout params.
		multiScreenSupport();
		// Both bars work in percent. The time bar holds elapsed/total scaled to 0..100, and the
		// volume bar's 0..100 value goes to the player unchanged.
		mVolSeekBar.setMax(100);
		mTimeSeekBar.setMax(100);
		mPlayer = ((MyRemoteApplication)getApplication()).getSharePlayer();
		mPlayer.setRepeatType(0); 
		mPlayRequest = getIntent().getBooleanExtra("play_request", false);
		// Kept for onResume, which asks it for the playlist to give to the player.
		mInterface = ((MyRemoteApplication)this.getApplication()).getDlnaImpl();
	}
	
	/**
	 * Overrides the XML sizes with values computed by constType.getXValue/getYValue from fixed
	 * numbers, so every view cast here must have RelativeLayout params or the cast throws. The
	 * album image and the three transport buttons take both width and height from getXValue, so
	 * each keeps its shape as the two dimensions scale together.
	 */
	private void multiScreenSupport() {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mTitleBar.getLayoutParams();
		rlp.height = constType.getYValue(184);
		mTitleBar.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mBack.getLayoutParams();
		rlp.width = constType.getYValue(192);
		rlp.height = constType.getYValue(184);
		mBack.setLayoutParams(rlp);
		mBack.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
		
		// Text sizes are applied as raw pixels, so constType.getTextSize must already return a
		// pixel value.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
		
		rlp = (RelativeLayout.LayoutParams)mTimeBar.getLayoutParams();
		rlp.height = constType.getYValue(192);
		mTimeBar.setLayoutParams(rlp);
		
		mPassTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
		
		rlp = (RelativeLayout.LayoutParams)mTimeSeekBar.getLayoutParams();
		rlp.width = constType.getXValue(600);
		rlp.leftMargin = constType.getXValue(40);
		rlp.rightMargin = constType.getXValue(40);
		mTimeSeekBar.setLayoutParams(rlp);
		
		mTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
		
		rlp = (RelativeLayout.LayoutParams)mAlbumImg.getLayoutParams();
		rlp.width = constType.getXValue(248);
		rlp.height = constType.getXValue(160);
		rlp.leftMargin = constType.getXValue(416);
		rlp.topMargin = constType.getYValue(416);
		mAlbumImg.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
		rlp.width = constType.getXValue(200);
		rlp.height = constType.getXValue(200);
		rlp.leftMargin = constType.getXValue(52);
		rlp.rightMargin = constType.getXValue(52);
		mPlayBtn.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mPreBtn.getLayoutParams();
		rlp.width = constType.getXValue(200);
		rlp.height = constType.getXValue(200);
		mPreBtn.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mNextBtn.getLayoutParams();
		rlp.width = constType.getXValue(200);
		rlp.height = constType.getXValue(200);
		mNextBtn.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mVolBar.getLayoutParams();
		rlp.height = constType.getYValue(184);
		rlp.topMargin = constType.getYValue(28);
		mVolBar.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)mVolSeekBar.getLayoutParams();
		rlp.leftMargin = constType.getXValue(88);
		rlp.rightMargin = constType.getXValue(88);
		mVolSeekBar.setLayoutParams(rlp);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with setCallBack(null) in onPause, so no callback touches views of an activity
		// that is not showing.
		mPlayer.setCallBack(this);
		if(mPlayRequest) {
			// If the intent omits them, position defaults to 0 and type to 1.
			int idx = getIntent().getIntExtra("media_file_position", 0);
			int type = getIntent().getIntExtra("media_file_type", 1);
			mPlayer.setPlayList(mInterface.getPlayList(), idx, type); 
			mPlayer.setPlayInfo(true);
		} else {
			// A resume with no pending request leaves the player's playlist unchanged. This covers
			// returning from another screen and every resume after the first pause.
			mPlayer.setPlayInfo(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.setCallBack(null);
		mPlayRequest = false;
	}
	
	@Override
	public void onClick(View v) {
		// Each transport action first disables the buttons and the time bar so no second command
		// can be sent. They stay disabled until the player calls enableAllAction.
		if(v == mBack) {
			finish();
		} else if(v == mPreBtn) {
			disableAllAction();
			mPlayer.playPre();
		} else if(v == mPlayBtn) {
			disableAllAction();	
			// setPlayState runs at once here because onClick is already on the UI thread. As a
			// result, the icon and mIsPlay change before the player is told.
			if(mIsPlay) {
				setPlayState(false);
				mPlayer.pause();
			} else {
				setPlayState(true);
				mPlayer.play();
			}
		} else if(v == mNextBtn) {
			disableAllAction();
			mPlayer.playNext();
		}
	}

	@Override
	public void updateTime(final String total, final String current) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPassTime.setText(current);
				mTotalTime.setText(total);
				// Example: current 00:01:30 and total 00:05:00 convert to 90 s and 300 s worth of
				// units, so progress is (int)(90*100.0/300) = 30. The unit cancels out, and the
				// double arithmetic keeps passT*100 from overflowing int.
				int passT = constType.converHHMMSSToMs(current);
				int totalT = constType.converHHMMSSToMs(total);
				// The bar is disabled first and re-enabled only when a length is known and
				// playback is running. It therefore cannot be dragged while paused or when the
				// total is zero or unparsed.
				mTimeSeekBar.setEnabled(false);
				if(totalT > 0) {
					mTimeSeekBar.setProgress((int) (passT*100.0/totalT));
					if(mIsPlay) {
					    mTimeSeekBar.setEnabled(true);
					}
				} else {
					mTimeSeekBar.setProgress(0);
				}
			}
		});
	}

	@Override
	public void setPlayState(final boolean isPlay) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mIsPlay = isPlay;
				if(isPlay) {
					mPlayBtn.setImageResource(R.drawable.button2_suspend);
				} else {
					mPlayBtn.setImageResource(R.drawable.button2_play);
					// Pausing also locks the time bar. Playing does not unlock it; the next
					// updateTime does.
					mTimeSeekBar.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void setNowPlayState(boolean isShow) {
	}
	
	@Override
	public void setFileName(final String name, int idx,
			int total) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTitle.setText(name);
			}
		});
	}
	
	@Override
	public void enableAllAction(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPreBtn.setEnabled(true);
				mPlayBtn.setEnabled(true);
				mNextBtn.setEnabled(true);
			}
		});
	}
	@Override
	public void disableAllAction(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPreBtn.setEnabled(false);
				mPlayBtn.setEnabled(false);
				mNextBtn.setEnabled(false);
				// Unlike enableAllAction, this also disables the time bar, which only updateTime
				// turns back on.
				mTimeSeekBar.setEnabled(false);
			}
		});
	}
	
	@Override
	public void updateVol(final int volume) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.v(TAG, "                     updateVol:"+volume);
				// The value is used as is on a bar whose max was set to 100 in onCreate; SeekBar
				// clamps anything outside 0..100.
				mVolSeekBar.setProgress(volume);
			}
		});
	}
	
	@Override
	public void exitPlay() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Lets the player close this screen from whatever thread it reports on.
				finish();
			}
		});
	}

	@Override
	public void onError(final String msg) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Built with the activity as context so the dialog attaches to this window.
				Dialog dialog = constType.getNormalDialog(VideoPlayActivity.this, msg);
				dialog.show();
			}
		});
	}
}
