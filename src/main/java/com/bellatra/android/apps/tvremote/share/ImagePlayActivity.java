/*
 * Shows and controls the current image of the application-wide SharePlayer in a portrait screen.
 * onCreate binds and rescales the views and fetches the shared player and DLNA interface. onResume
 * registers the activity as the player's callback and, on a play request, hands the player the
 * playlist, start position and media type. The player then reports back through setFileName,
 * enableAllAction, disableAllAction, exitPlay and onError, each posted to the UI thread;
 * setFileName loads the current file URL through the application's ImageLoader. The previous and
 * next buttons disable the controls before asking the player to move, and the play button toggles
 * a slideshow flag kept both here and in the player.
 */
package com.bellatra.android.apps.tvremote.share;

import static com.bellatra.android.apps.tvremote.myremote.constType.getTextSize;
import static com.bellatra.android.apps.tvremote.myremote.constType.getXValue;
import static com.bellatra.android.apps.tvremote.myremote.constType.getYValue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.constType;

public class ImagePlayActivity extends Activity implements View.OnClickListener,
		SharePlayerInterface {
	private static final String TAG = "ImagePlayActivity";
	/**
	 * Local copy of the slideshow flag; it picks the play button icon and which way onClick
	 * toggles.
	 */
	private boolean mIsInSlideShowMode;
	private TextView mTitle;
	private ImageButton mBack;
	private TextView mIndex;
	private ImageView mImg;
	private TextView mInfo;
	private ImageButton mPlayBtn;
	private ImageButton mPreBtn;
	private ImageButton mNextBtn;
	private RelativeLayout mControlBar;
	private RelativeLayout mTitleBar;
	private SharePlayer mPlayer;
	/**
	 * Read from the intent in onCreate and cleared in onPause, so the playlist is sent to the
	 * player only on the first resume after creation.
	 */
	private boolean mPlayRequest;
	private SimplyShareInterface mInterface;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_image_play);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mIndex = (TextView) findViewById(R.id.index);
		mImg = (ImageView) findViewById(R.id.img);
		mControlBar = (RelativeLayout) findViewById(R.id.controlBar);
		mPreBtn = (ImageButton) findViewById(R.id.pre);
		mPreBtn.setOnClickListener(this);
		mPlayBtn = (ImageButton) findViewById(R.id.play);
		mPlayBtn.setOnClickListener(this);
		mNextBtn = (ImageButton) findViewById(R.id.next);
		mNextBtn.setOnClickListener(this);
		mInfo = (TextView) findViewById(R.id.info);
		// Must run after every view above is bound, because it rewrites their layout params.
		multiScreenSupport();
		mPlayer = ((MyRemoteApplication) getApplication()).getSharePlayer();
		// Shows the play icon until onResume replaces it with the player's real slideshow state.
		setSlideShowMode(false);
		mPlayRequest = getIntent().getBooleanExtra("play_request", false);
		mInterface = ((MyRemoteApplication) getApplication()).getDlnaImpl();
	}

	/**
	 * Scales the size, margins, padding and text of each view through constType's getYValue,
	 * getXValue and getTextSize; the control bar and its buttons use getXValue while the title
	 * bar, image and info use getYValue.
	 */
	private void multiScreenSupport() {
		RelativeLayout.LayoutParams param;
		param = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
		param.height = getYValue(184);
		mTitleBar.setLayoutParams(param);

		param = (RelativeLayout.LayoutParams) mBack.getLayoutParams();
		param.width = getYValue(192);
		param.height = getYValue(184);
		mBack.setLayoutParams(param);
		mBack.setPadding(getYValue(64), getYValue(60), getYValue(64),
				getYValue(60));

		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(60));

		param = (RelativeLayout.LayoutParams) mIndex.getLayoutParams();
		param.height = getYValue(192);
		mIndex.setLayoutParams(param);
		mIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(36));

		param = (RelativeLayout.LayoutParams) mImg.getLayoutParams();
		param.topMargin = getYValue(208);
		param.bottomMargin = getYValue(208);
		mImg.setLayoutParams(param);

		param = (RelativeLayout.LayoutParams) mInfo.getLayoutParams();
		param.topMargin = getYValue(208);
		param.bottomMargin = getYValue(208);
		mInfo.setLayoutParams(param);
		mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(48));

		param = (RelativeLayout.LayoutParams) mControlBar.getLayoutParams();
		param.height = getXValue(200);
		param.bottomMargin = getYValue(212);
		mControlBar.setLayoutParams(param);

		param = (RelativeLayout.LayoutParams) mPlayBtn.getLayoutParams();
		param.width = getXValue(200);
		param.height = getXValue(200);
		param.leftMargin = getXValue(52);
		param.rightMargin = getXValue(52);
		mPlayBtn.setLayoutParams(param);

		param = (RelativeLayout.LayoutParams) mPreBtn.getLayoutParams();
		param.width = getXValue(200);
		param.height = getXValue(200);
		mPreBtn.setLayoutParams(param);

		param = (RelativeLayout.LayoutParams) mNextBtn.getLayoutParams();
		param.width = getXValue(200);
		param.height = getXValue(200);
		mNextBtn.setLayoutParams(param);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and cleared in onPause, so player callbacks only reach this activity
		// while it is in the foreground.
		mPlayer.setCallBack(this);
		if (mPlayRequest) {
			int position = getIntent().getIntExtra("media_file_position", 0);
			int type = getIntent().getIntExtra("media_file_type",
					MediaFileInfo.MEDIA_TYPE_IMAGE);
			// Falls back to position 0 and MEDIA_TYPE_IMAGE when the intent lacks those extras.
			mPlayer.setPlayList(mInterface.getPlayList(), position, type);
			mPlayer.setPlayInfo(true);
		} else {
			mPlayer.setPlayInfo(false);
		}

		// Resyncs the icon, since the player's slideshow state can change while this screen is
		// paused.
		setSlideShowMode(mPlayer.getSlideShowState());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.setCallBack(null);
		// Keeps a later resume from reloading the playlist and restarting at the intent's
		// position.
		mPlayRequest = false;
	}

	/**
	 * Loads the URL into mImg as an RGB_565 bitmap while mInfo shows a loading message. A failure
	 * or a null bitmap goes to loadFailed, and a cancel only hides the message.
	 */
	private void LoadImage(String url) {
		ImageLoader il = ((MyRemoteApplication) getApplication())
				.getImageLoader();
		DisplayImageOptions dio = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Clears the previous picture so it is not shown while the next one loads.
		mImg.setImageBitmap(null);
		il.displayImage(url, mImg, dio, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mInfo.setText(getResources().getString(R.string.loading));
				mInfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				loadFailed();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					mImg.setImageBitmap(loadedImage);
					mInfo.setVisibility(View.GONE);
				} else {
					loadFailed();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mInfo.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Replaces the image with an error message in mInfo.
	 */
	private void loadFailed() {
		mInfo.setText(getResources().getString(R.string.photo_play_error));
		mInfo.setVisibility(View.VISIBLE);
		mImg.setImageBitmap(null);
	}

	/**
	 * Changes only the local flag and icon; the caller must also update the player, as onClick
	 * does.
	 */
	private void setSlideShowMode(boolean isSlideShow) {
		mIsInSlideShowMode = isSlideShow;
		if (mIsInSlideShowMode) {
			mPlayBtn.setImageResource(R.drawable.button2_suspend);
		} else {
			mPlayBtn.setImageResource(R.drawable.button2_play);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mPreBtn) {
			// Blocks further taps until the player's enableAllAction callback turns the buttons
			// back on.
			disableAllAction();
			mPlayer.playPre();
		} else if (v == mPlayBtn) {
			if (mIsInSlideShowMode) {
				setSlideShowMode(false);
				mPlayer.setSlideShowState(false);
			} else {
				setSlideShowMode(true);
				mPlayer.setSlideShowState(true);
			}
		} else if (v == mNextBtn) {
			disableAllAction();
			mPlayer.playNext();
		}
	}

	/**
	 * Timing, play state, now-playing and volume callbacks are ignored; this screen reacts only to
	 * file changes, control enabling, exit and errors.
	 */
	@Override
	public void updateTime(final String total, final String cur) {
	}

	@Override
	public void setPlayState(final boolean isPlay) {
	}

	@Override
	public void setFileName(final String name, final int index, final int count) {
		// runOnUiThread lets the player call this from any thread, since views must be touched on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(name);
				// load image to display
				LoadImage(mPlayer.getPlayFileUrl());
				// index is zero-based, so index 0 of 5 files shows "1/5".
				mIndex.setText(new StringBuilder()
						.append(String.valueOf(index + 1)).append("/")
						.append(String.valueOf(count)).toString());
			}
		});
	}

	@Override
	public void enableAllAction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPreBtn.setEnabled(true);
				mPlayBtn.setEnabled(true);
				mNextBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void disableAllAction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPreBtn.setEnabled(false);
				mPlayBtn.setEnabled(false);
				mNextBtn.setEnabled(false);
			}
		});
	}

	@Override
	public void setNowPlayState(boolean isShow) {
	}

	@Override
	public void updateVol(int vol) {
	}

	@Override
	public void exitPlay() {
		// Lets the player close this screen from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImagePlayActivity.this.finish();
			}
		});
	}

	@Override
	public void onError(final String msg) {
		// Shows msg in a dialog built by constType.getNormalDialog, on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = constType.getNormalDialog(
						ImagePlayActivity.this, msg);
				dialog.show();
			}
		});
	}
}
