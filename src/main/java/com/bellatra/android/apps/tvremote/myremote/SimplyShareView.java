/*
 * Composite view for a media-sharing screen: it inflates the server list, renderer list,
 * folder/playback view, help overlay and URL-push panel. It links the server and renderer panels
 * to each other and to the folder view. All shared state lives in the SimplyShareData singleton.
 * onResume registers mHandler with it, so messages posted there drive view updates. onPause
 * unregisters the handler and drops any queued messages. Leaving the screen goes through
 * onBackPressed, which steps up folders and finally hides this view. stopPlayingFile either ends
 * the process at once, or first stops playback behind a progress dialog and ends the process after
 * a 5 second timer. The local and online buttons switch the URL-push panel's visibility.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatra.android.apps.tvremote.R;

public class SimplyShareView extends RelativeLayout implements View.OnTouchListener {
	private static final String TAG = "SimplyShareView";
	/**
	 * Static, so it is cleared in onDestory to keep it from holding this view hierarchy after
	 * destruction.
	 */
	static RelativeLayout mTransParentView = null;

	folderRootView mfolderRootView = null;

	private ServerView mServerView = null;
	private RenderView mRenderView = null;
	
	private FrameLayout mHelpView = null;
	private ImageView mHelpButton = null;
	private RelativeLayout mFolderViewFrame = null;

	private CountDownTimer mExitTimer = null;
	private ImageButton mBtnLocal = null;
	private ImageButton mBtnOnline = null;
	private PushURLView mPushURLView = null;
	
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * constructing context here.
	 */
	SimplyShareData mData = SimplyShareData.getInstance(getContext().getApplicationContext());

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so messages
	 * from the data layer are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.w(TAG, "handle msg:" + msg.what);
			// Every message first shows any pending error and hides the wait dialog unless a new
			// play action is pending; dispatch by code follows.
			if (mData.needShowErr) {
				showErrDialog();
			}
			if (!mData.haveNewPlayAction) {
				mfolderRootView.hideWaitDialog();
			}
			// Code 1 reloads both lists, then clears whichever change flags are set and refreshes
			// the folder view to match.
			if (msg.what == 1) {
				mServerView.updateData(mData.serverData);
				mRenderView.updateData(mData.renderData);
				if (mData.needShowErr) {
					showErrDialog();
				}
				if (mData.renderChanged || mData.playingServerLost) {
					mData.renderChanged = false;
					mData.playingServerLost = false;
					mfolderRootView.hidePlayView();
					mfolderRootView.updateContent();
					// The title label shows the first renderer's "name" entry, or a placeholder
					// string when there are no renderers.
					if(mData.renderData.size()>0){
						PHILIPSActivity.mSelecedRenderName.setText((String)mData.renderData.get(0).get("name"));
					}
					else
						PHILIPSActivity.mSelecedRenderName.setText(getResources().getString(R.string.no_render_selected));
				}

				if (mData.serverChanged) {
					mData.serverChanged = false;
					mfolderRootView.updateContent();
					mfolderRootView.setFolderTitle();
				}
			} else if (msg.what == 3) {

				showErrDialog();
				onBackPressed();

			} else if (msg.what == 4) {
				mServerView.setSearch(false);
				mRenderView.setSearch(false);
			} else if (msg.what == 6) {
				mfolderRootView.setPlayState(mData.isPlay);
			} else if (msg.what == 7) {

				mfolderRootView.setVol();

			} else if (msg.what == 5) {

				mfolderRootView.setAlbumImg();

			} else if (msg.what == 9) {

				mfolderRootView.setPlayTime();

			} else if (msg.what == 10) {

				mfolderRootView.setPlayTime();
				mfolderRootView.setPlayState(mData.isPlay);

			} else if (msg.what == 11) {

				mfolderRootView.setPlayFileInfo();

			} else if (msg.what == 8) {

				mfolderRootView.updateContent();

			} else if (msg.what == 12) {
				mfolderRootView.preGetContent();
			} else if (msg.what == 13) {
				// Releases the singleton before ending the process, the same pair of steps used by
				// every exit path in this view.
				SimplyShareData.releaseInstance();
				System.exit(0);
			}
		}
	};

	public SimplyShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.simplyshare, this);

		mServerView = (ServerView) findViewById(R.id.servers_list_panel);
		mRenderView = (RenderView) findViewById(R.id.renderer_list_panel);
		mServerView.setRelativeRender(mRenderView);
		mRenderView.setRelativeServer(mServerView);
		
		mHelpView = (FrameLayout) this.findViewById(R.id.help_view) ;
		mfolderRootView = (folderRootView) findViewById(R.id.folder_view);
		mfolderRootView.setSimplyShareView(this);
		mServerView.setFolderRootView(mfolderRootView);
		mRenderView.setFolderRootView(mfolderRootView);
		mFolderViewFrame = (RelativeLayout) findViewById(R.id.folderviewframe);
		mfolderRootView.setFolderViewFrame(mFolderViewFrame);

		mHelpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHelpView.setVisibility(View.GONE);
			}
		});
		
		mHelpButton = (ImageView)this.findViewById(R.id.info_button);
		
		mHelpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRenderView.isExpanding() || mServerView.isExpanding()){
					mRenderView.renderPickUp() ;
	                mServerView.serverPickUp() ;
				}
				
				mHelpView.setVisibility(View.VISIBLE);
			}
		});
		
		mTransParentView = (RelativeLayout) findViewById(R.id.transParent_view);
		mTransParentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mServerView.serverPickUp();
				mRenderView.renderPickUp();
				mTransParentView
						.setVisibility(mTransParentView.GONE);
			}
		});

		// onTick does nothing; once started, onFinish ends the process 5000 ms later whether or
		// not stopping playback has finished.
		mExitTimer = new CountDownTimer(5 * 1000, 5 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Log.w(TAG, "Force exit app");
				SimplyShareData.releaseInstance();
				System.exit(0);
			}
		};
		
		mBtnLocal = (ImageButton) findViewById(R.id.btn_simplyshare);
		mBtnOnline = (ImageButton) findViewById(R.id.btn_online);

		if (mBtnLocal != null && mBtnOnline != null) {
			mBtnLocal.setOnTouchListener(this);
			mBtnOnline.setOnTouchListener(this);
		}
		
		mPushURLView = (PushURLView) findViewById(R.id.push_url_view);
	}


	/**
	 * Becoming visible starts the data layer through startDmc() and shows any error that was held
	 * back while hidden.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			mData.startDmc();
			if (mData.needShowErr) {
				showErrDialog();
			}
		}
 	}

	public void onResume() {
		// The handler is registered first so data messages reach this view. The change flags are
		// then cleared without a refresh, because the lists are rebuilt from the current data just
		// below.
		mData.setHandler(mHandler);
		if(mData.renderData.size()>0){
			PHILIPSActivity.mSelecedRenderName.setText((String)mData.renderData.get(0).get("name"));
		}
		else{
			PHILIPSActivity.mSelecedRenderName.setText(getResources().getString(R.string.no_render_selected));
		}
		if (mData.renderChanged || mData.playingServerLost) {
			mData.renderChanged = false;
			mData.playingServerLost = false;
			mfolderRootView.hidePlayView();
			mData.needShowPlayView = false;
		}

		if (mData.serverChanged) {
			mData.serverChanged = false;
		}
		mRenderView.setCurrentRender();
		mServerView.setCurrentServer();
		mRenderView.updateData(mData.renderData);
		mServerView.updateData(mData.serverData);
		mfolderRootView.prepareShow();
		
		if (this.getVisibility() == VISIBLE) {
			if (mData.needShowErr) {
				showErrDialog();
			}
		}

		// Button pressed states mirror the push panel. INVISIBLE means local mode and VISIBLE
		// means online mode; for GONE, neither branch runs.
		if(mPushURLView != null && mPushURLView.getVisibility() == INVISIBLE){
			mBtnLocal.setPressed(true);
			mBtnOnline.setPressed(false);
		}else if(mPushURLView != null && mPushURLView.getVisibility() == VISIBLE){
			mBtnLocal.setPressed(false);
			mBtnOnline.setPressed(true);
		}
	}

	public void onPause() {
		// Unregistering before purging the queue means no message, new or already posted, reaches
		// the views while paused.
		mData.setHandler(null);
		mHandler.removeCallbacksAndMessages(null);
		hideErrDialog();
		mfolderRootView.onPause();
	}

	private AlertDialog mQuitDialog = null;
	private AlertDialog mErrDialog = null;
	private AlertDialog mStopPlayDialog = null;

	/**
	 * Only shows while this view is visible, and only then clears needShowErr. A hidden view keeps
	 * the error pending until setVisibility or onResume. The single dialog is reused with fresh
	 * title and message each time.
	 */
	void showErrDialog() {
		if (this.getVisibility() == VISIBLE) {
			mData.needShowErr = false;
			if (mErrDialog == null) {
				mErrDialog = new AlertDialog.Builder(getContext())
						.setCancelable(true).setPositiveButton(

						getResources().getString(R.string.ok), null).create();
			}
			mErrDialog.setTitle(mData.errTitle);
			mErrDialog.setMessage(mData.errMsg);
			mErrDialog.show();
		}
	}

	void hideErrDialog() {
		if (mErrDialog != null && mErrDialog.isShowing()) {
			mErrDialog.dismiss();
		}
	}

	public void stopPlayingFile() {
		// Playback must be stopped when any play action is active or a picture play type is set;
		// the decision is made before prepareExit() runs.
		boolean needStopPlay = false;
		if (mData.playAction != SimplyShareData.PlayActionEnum.NoPlay
				|| mData.playType == SimplyShareData.PlayType.PicturePlay) {
			needStopPlay = true;
		}
		mData.prepareExit();
		mfolderRootView.clearImageCache();
		if (needStopPlay) {
			showQuitDialog();
			mData.stopPlayingFile();
			mExitTimer.start();
		} else {
			SimplyShareData.releaseInstance();
			System.exit(0);
		}
	}

	/**
	 * The dialog is not cancelable, so the user must choose. OK stops playback and starts the
	 * forced-exit timer, while Cancel ends the process without stopping.
	 */
	private void showStopPlayDialog() {
		if (mStopPlayDialog == null) {
			mStopPlayDialog = new AlertDialog.Builder(getContext())
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.w(TAG, "need stop current playing file.");
									showQuitDialog();
									mData.stopPlayingFile();
									mExitTimer.start();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.w(TAG, "cancel stop current playing file.");
									SimplyShareData.releaseInstance();
									System.exit(0);
								}
							}).create();
		}
		mStopPlayDialog.setTitle(getResources().getString(R.string.prompt));
		mStopPlayDialog.setMessage(getResources().getString(
				R.string.stop_playing_file));
		mStopPlayDialog.show();
	}

	/**
	 * Not cancelable, so back presses cannot dismiss it while the exit is in progress.
	 */
	private void showQuitDialog() {
		mQuitDialog = ProgressDialog.show(getContext(), "",
				getResources().getString(R.string.simplyShare_exit_info));
		mQuitDialog.setCancelable(false);
		mQuitDialog.show();
	}

	public void onBackPressed() {
		// Expanded panels or a visible help page are collapsed first. Otherwise, at the root
		// folder this view is hidden and the main view shown, and anywhere deeper the folder view
		// steps up one level.
		if (mRenderView.isExpanding() || mServerView.isExpanding() || mHelpView.getVisibility() == View.VISIBLE) {
			mRenderView.renderPickUp();
			mServerView.serverPickUp();
		} else {
			if (mfolderRootView.rootfolder()) {
				this.setVisibility(View.GONE);
				PHILIPSActivity.mMainView.setVisibility(View.VISIBLE);
			} else
				mfolderRootView.backpressed();
		}

	}
	
	/**
	 * Unlike onBackPressed, this also hides the help overlay.
	 */
	public void viewResetToDefault() {
        if (mRenderView.isExpanding() || mServerView.isExpanding()|| mHelpView.getVisibility() == View.VISIBLE) {
            mRenderView.resetToDefault();
            mServerView.resetToDefault();
            mHelpView.setVisibility(View.GONE);            
        } 
    }

	public void showInfoPage() {
		if (null == mHelpView) {
			mHelpView = (FrameLayout)this.findViewById(R.id.help_view);
		}
		mHelpView.setVisibility(View.VISIBLE);
	}

	/**
	 * Drops the static reference before passing destruction on to the folder view.
	 */
	public void onDestory() {
		mTransParentView = null;
		mfolderRootView.onDestory();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP switches modes and returns true. Other actions return false, so the
		// button's default touch handling still runs. For example, DOWN on btn_online returns
		// false, and the following UP marks it pressed, shows the panel and returns true.
		boolean result = true;
		Log.i(TAG, "onTouch at SimplyShare View");
		switch (v.getId()) {
		case R.id.btn_simplyshare: {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i(TAG, "onTouch btn simplyshare");
				mBtnLocal.setPressed(true);
				mBtnOnline.setPressed(false);

				if(mPushURLView != null){
					mPushURLView.setVisibility(View.INVISIBLE);
				}

				return result;
			}
		}
		break;

		case R.id.btn_online: {

			if (event.getAction() == MotionEvent.ACTION_UP) {

				Log.i(TAG, "onTouch btn online");
				mBtnLocal.setPressed(false);
				mBtnOnline.setPressed(true);

				if(mPushURLView != null){
					mPushURLView.setVisibility(View.VISIBLE);
				}

				return result;
			}
		}
		break;

		default:
			break;
		}
		return false;
	}

	/**
	 * The delegate reaches the push panel only when neither it nor the panel is null.
	 */
	public void setResourceShareInterface(ResourceShareInterface delegate) {
		if(delegate != null){
			if(mPushURLView != null)
				mPushURLView.setCallBack(delegate);
		}
	}
	
	/**
	 * A URL is loaded only while the push panel is visible; otherwise it is ignored.
	 */
	public void loadWithURL(String url){
		if(mPushURLView != null && mPushURLView.getVisibility()== View.VISIBLE)
			mPushURLView.reLoadWithURL(url);
	}
	
}
