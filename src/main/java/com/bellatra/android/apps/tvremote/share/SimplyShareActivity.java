/*
 * Browses media on a DLNA server picked in ServerView and sends chosen items to a renderer picked
 * in RenderView by starting the audio, video or image player activity. While the activity is
 * resumed, a Handler polls the shared SimplyShareInterface every three seconds to refresh both
 * device lists. Browse results come back through onBrowseCompleted or onBrowseError, which switch
 * between the file list, the photo grid and the status texts on the UI thread. Browsing, folder
 * navigation and result handling share five lists, and each new browse clears them before results
 * arrive. The now-playing button mirrors the shared SharePlayer, whose callback, like the DLNA
 * one, is registered only between onResume and onPause.
 */
package com.bellatra.android.apps.tvremote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.InfoActivity;
import com.bellatra.android.apps.tvremote.myremote.constType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for both device views, the DLNA layer and the player, so all of
 * their notifications arrive at this one activity.
 */
public class SimplyShareActivity extends Activity implements
		RenderView.RenderInterface, ServerView.ServerInterface, View.OnClickListener,
		SimplyShareInterface.DlnaCallBack, SharePlayerInterface {

	private final static String TAG = "SimplyShareActivity";
	private ListView mListView;
	private View mOverlay;
	private ImageButton mBack;
	private TextView mTitle;
	private ImageButton mInfo;
	private RenderView mRenderView;
	private ServerView mServerView;
	private FileAdapter mAdapter;
	private PhotoAdapter mPhotoAdapter;
	private SimplyShareInterface mInterface;
	/**
	 * Rows of the ListView, read directly by FileAdapter; filled only when a browse result is not
	 * made up entirely of type 2 items.
	 */
	private List<MediaFileInfoParcel> mFileData;
	/**
	 * Cells of the photo grid, read directly by PhotoAdapter; filled only when every item of a
	 * browse result has type 2.
	 */
	private List<MediaFileInfoParcel> mGridData;

	/**
	 * Per-type subsets of the last browse result, rebuilt by changeMediaList; the list that
	 * matches a clicked item is passed to setPlayList, so the position extra indexes into that
	 * list.
	 */
	private ArrayList<MediaFileInfoParcel> mPhotoList;
	private ArrayList<MediaFileInfoParcel> mMovieList;
	private ArrayList<MediaFileInfoParcel> mMusicList;

	private TextView mLoading;
	private TextView mNoFile;
	private TextView mGetFileFailed;
	private RelativeLayout mDirBar;
	private ImageButton mDirBack;
	private TextView mDirName;
	private RelativeLayout mTitleBar;
	private Button mNowPlaying;

	private GridView mPhotoGrid;
	private SharePlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simplyshare_view);
		mServerView = (ServerView) findViewById(R.id.servers);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mInfo = (ImageButton) findViewById(R.id.info);
		mInfo.setOnClickListener(this);
		mDirBar = (RelativeLayout) findViewById(R.id.dirBar);
		mDirBack = (ImageButton) findViewById(R.id.dirBack);
		mDirBack.setOnClickListener(this);
		mDirName = (TextView) findViewById(R.id.dirName);
		mNowPlaying = (Button) findViewById(R.id.nowPlaying);
		mNowPlaying.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.fileList);
		mPhotoGrid = (GridView) findViewById(R.id.photoGrid);
		
		mRenderView = (RenderView) findViewById(R.id.renders);
		mOverlay = findViewById(R.id.overlay);
		mOverlay.setOnClickListener(this);
		mNoFile = (TextView) findViewById(R.id.noFile);
		mGetFileFailed = (TextView) findViewById(R.id.error);
		mLoading = (TextView) findViewById(R.id.loading);
		mAdapter = new FileAdapter(this);
		mListView.setAdapter(mAdapter);
		mPhotoAdapter = new PhotoAdapter(this);
		mPhotoGrid.setAdapter(mPhotoAdapter);
		mGridData = new ArrayList<MediaFileInfoParcel>();
		mFileData = new ArrayList<MediaFileInfoParcel>();
		mMusicList = new ArrayList<MediaFileInfoParcel>();
		mMovieList = new ArrayList<MediaFileInfoParcel>();
		mPhotoList = new ArrayList<MediaFileInfoParcel>();
		// Dispatches on the item type. Type 3 browses into the folder and shows the directory bar
		// with its name. Types 0, 1 and 2 pass the matching typed list to the DLNA layer and start
		// AudioPlayActivity, VideoPlayActivity or ImagePlayActivity. Any other type does nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mFileData directly, which holds because FileAdapter reports
				// mFileData's size as its count.
				MediaFileInfoParcel info = mFileData.get(position);
				int type = info.getType();
				Log.i(TAG, " onItemClick arg2:" + position + ",type:" + type);
				if (type == 3) {
					startBrowse(info);
					// The bar is switched only on the first descent; deeper descents only update
					// the folder name.
					if (mDirBar.getVisibility() != View.VISIBLE) {
						setDirBar(true);
					}
					mDirName.setText(info.getName());
				}else if(type ==1){
					// When no renderer is selected, an error dialog is shown and no player
					// activity is started.
					if ((mInterface != null)
							&& (mInterface.getSelectedRender() == null)) {

						onError(getResources().getString(R.string.no_render_error));

					} else {
						Intent intent = new Intent();
						mInterface.setPlayList(mMovieList);
						// The index comes from the typed list, not from the row position. Example:
						// for rows [folder, song A, movie B, song C], tapping song C (row 3) gives
						// mMusicList [A, C] and position 1.
						intent.putExtra("media_file_position", mMovieList.indexOf(info));
						intent.putExtra("media_file_type", 1);
						// play_request is true here, while the now-playing button opens the same
						// activities with false.
						intent.putExtra("play_request", true);
						intent.setClass(SimplyShareActivity.this,
								VideoPlayActivity.class);
	
						startActivity(intent);
					}
				}else if(type ==0){
					if ((mInterface != null)
							&& (mInterface.getSelectedRender() == null)) {

						onError(getResources().getString(R.string.no_render_error));

					} else {
						Intent intent = new Intent();
						mInterface.setPlayList(mMusicList);
						intent.putExtra("media_file_position", mMusicList.indexOf(info));
						intent.putExtra("media_file_type", 0);
						intent.putExtra("play_request", true);
						intent.setClass(SimplyShareActivity.this,
								AudioPlayActivity.class);
						startActivity(intent);
					}
				}else if(type ==2){
					if ((mInterface != null)
							&& (mInterface.getSelectedRender() == null)) {

						onError(getResources().getString(R.string.no_render_error));

					} else {
						Intent intent = new Intent();
						mInterface.setPlayList(mPhotoList);
						intent.putExtra("media_file_position", mPhotoList.indexOf(info));
						intent.putExtra("media_file_type", 2);
						intent.putExtra("play_request", true);
						intent.setClass(SimplyShareActivity.this,
								ImagePlayActivity.class);

						startActivity(intent);
					}
				}

			}

		});
		
		// The grid only fills after a browse where every item has type 2. mGridData and mPhotoList
		// then hold the same items in the same order, so indexOf returns the tapped position.
		mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("SimplyShareActivity","------------------------onItemClick      1");

				MediaFileInfoParcel info = mGridData.get(position);

				if ((mInterface != null)
						&& (mInterface.getSelectedRender() == null)) {

					onError(getResources().getString(R.string.no_render_error));

				} else {
					Log.v("SimplyShareActivity","------------------------onItemClick      2");
					Intent intent = new Intent();
					mInterface.setPlayList(mPhotoList);
					intent.putExtra("media_file_position", mPhotoList.indexOf(info));
					intent.putExtra("media_file_type", 2);
					intent.putExtra("play_request", true);
					intent.setClass(SimplyShareActivity.this,
							ImagePlayActivity.class);

					startActivity(intent);
				}

			}

		});
		
		// Both device views report expansion, collapse and selection back through the interface
		// methods below.
		mRenderView.setListener(this);
		mServerView.setListener(this);
		mHandler = new Handler();
		// The DLNA implementation and the player come from the application object, so they outlive
		// this activity; mInterface is checked for null throughout.
		mInterface = ((MyRemoteApplication) getApplication()).getDlnaImpl();
		// This has to run after the findViewById calls above, because it edits the layout params
		// of those views.
		multiScreenSupport();
		mPlayer = ((MyRemoteApplication) getApplication()).getSharePlayer();
	}
	
	/**
	 * Overrides the layout's sizes, margins and paddings with values converted by constType,
	 * applied as pixels (text uses COMPLEX_UNIT_PX). Each view's existing RelativeLayout params
	 * are edited and set back so the change takes effect. The casts throw if a view's params are
	 * not RelativeLayout.LayoutParams.
	 */
	private void multiScreenSupport(){
		RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
		rlp.height = constType.getYValue(184);
		mTitleBar.setLayoutParams(rlp);
		
		RelativeLayout.LayoutParams rlp1=(RelativeLayout.LayoutParams) mBack.getLayoutParams();
		rlp1.width = constType.getYValue(192);
		rlp1.height = constType.getYValue(184);
		mBack.setLayoutParams(rlp1);
		mBack.setPadding(constType.getYValue(64),constType.getYValue(60),constType.getYValue(64),constType.getYValue(60));
		
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(60));
		
		RelativeLayout.LayoutParams rlp2=(RelativeLayout.LayoutParams) mInfo.getLayoutParams();
		rlp2.width = constType.getYValue(192);
		rlp2.height = constType.getYValue(184);
		mInfo.setLayoutParams(rlp2);
		mInfo.setPadding(constType.getYValue(64),constType.getYValue(60),constType.getYValue(64),constType.getYValue(60));
		
		RelativeLayout.LayoutParams rlp3=(RelativeLayout.LayoutParams) mDirBar.getLayoutParams();
		rlp3.height = constType.getYValue(184);
		rlp3.topMargin = constType.getYValue(192);
		mDirBar.setLayoutParams(rlp3);
		
		RelativeLayout.LayoutParams rlp4=(RelativeLayout.LayoutParams) mDirBack.getLayoutParams();
		rlp4.width = constType.getYValue(192);
		rlp4.height = constType.getYValue(184);
		mDirBack.setLayoutParams(rlp4);
		mDirBack.setPadding(constType.getYValue(64),constType.getYValue(60),constType.getYValue(64),constType.getYValue(60));
		
		mDirName.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams rlp5=(RelativeLayout.LayoutParams) mNowPlaying.getLayoutParams();
		rlp5.rightMargin = constType.getXValue(64);
		rlp5.leftMargin = constType.getXValue(20);
		mNowPlaying.setLayoutParams(rlp5);
		mNowPlaying.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		mLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		mNoFile.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		mGetFileFailed.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams rlp6=(RelativeLayout.LayoutParams) mListView.getLayoutParams();
		rlp6.topMargin = constType.getYValue(376);
		rlp6.bottomMargin = constType.getYValue(192);
		mListView.setLayoutParams(rlp6);
		
		RelativeLayout.LayoutParams rlp7=(RelativeLayout.LayoutParams) mPhotoGrid.getLayoutParams();
		rlp7.topMargin = constType.getYValue(376);
		rlp7.bottomMargin = constType.getYValue(192);
		rlp7.leftMargin = constType.getXValue(10);
		rlp7.rightMargin = constType.getXValue(5);
		mPhotoGrid.setLayoutParams(rlp7);
		
		RelativeLayout.LayoutParams rlp8=(RelativeLayout.LayoutParams) mServerView.getLayoutParams();
		rlp8.topMargin = constType.getYValue(184);
		mServerView.setLayoutParams(rlp8);
	}

	/**
	 * Counts polling runs and is reset to zero on every tenth run.
	 */
	int times = 0;

	/**
	 * Reschedules itself every DEVICE_UPDATE_TIME ms. Runs one to nine refresh both device views.
	 * On the tenth run the count resets, and if the renderer list is null or empty the DMC is
	 * restarted and both views are emptied instead of refreshed. Example: counting from 0 after
	 * onResume, the tenth run comes about 30 seconds later.
	 */
	private Runnable mDeviceUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i(TAG, "run() ==> times: " + times);
			times++;
			if (times >= 10) {
				times = 0;
				// Every tenth run: restart the DMC when no renderer has been found
				if (mInterface == null) {
					Log.e(TAG, "run() ==>mInterface is NULL");
					// Returns before the postDelayed below, so polling does not continue until
					// onResume posts the runnable again.
					return;
				}
				List<DlnaDeviceInfo> dmrs = mInterface.getDmrList();
				Log.d(TAG,
						"run() ==> DMR list "
								+ (dmrs == null ? "NULL" : dmrs.size()));
				if (dmrs == null || dmrs.isEmpty()) {
					mInterface.reStartDMC();
					mRenderView.updateData(null);
					mServerView.updateData(null);
				}
			} else {
				updateDevice();
			}
			mHandler.postDelayed(this, DEVICE_UPDATE_TIME);
		}
	};

	private Handler mHandler;

	/**
	 * Milliseconds between polling runs, and also the delay before the first run after onResume.
	 */
	private static final int DEVICE_UPDATE_TIME = 3000;

	/**
	 * Pushes the current renderer and server lists into their views; does nothing without a DLNA
	 * implementation.
	 */
	private void updateDevice() {
		Log.i(TAG, "updateDevice()");
		if (mInterface != null) {
			Log.i(TAG,
					"updateDevice() ==> DMR: " + mInterface.getDmrList());
			mRenderView.updateData(mInterface.getDmrList());
			mServerView.updateData(mInterface.getDmsList());
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		if (mInterface != null) {
			// Registering here and clearing in onPause directs DLNA callbacks to this activity
			// only while it is in the foreground.
			mInterface.setCallBack(this);
		}
		mPlayer.setCallBack(SimplyShareActivity.this);
		// Resyncs the button with the player, whose state may have changed while another activity
		// was in front.
		setNowPlayState(mPlayer.getIsNowPlay());
		
		// Refreshes immediately instead of waiting for the first delayed run.
		updateDevice();
		mHandler.postDelayed(mDeviceUpdateRunnable, DEVICE_UPDATE_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling; otherwise the runnable would keep rescheduling itself after the activity
		// leaves the foreground.
		mHandler.removeCallbacks(mDeviceUpdateRunnable);
		// Collapses both device lists and hides the overlay, so the screen comes back with nothing
		// expanded.
		mRenderView.renderPickUp();
		mServerView.serverPickUp();
		mOverlay.setVisibility(View.GONE);
		if (mInterface != null) {
			mInterface.setCallBack(null);
		}
		mPlayer.setCallBack(null);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v(TAG,"onDestroy");
	}

	@Override
	public void onServerListExpanded() {
		mRenderView.renderPickUp();
		mOverlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onServerListPickUp() {
		mOverlay.setVisibility(View.GONE);
	}

	@Override
	public void refreshServer() {
	}

	@Override
	public void onServerAutoChanged(DlnaDeviceInfo device) {
		setDirBar(false);
		if(device == null){
			mListView.setVisibility(View.GONE);
			mPhotoGrid.setVisibility(View.GONE);
			mNoFile.setVisibility(View.GONE);
			mGetFileFailed.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);

			mGridData.clear();
			mFileData.clear();
			mMusicList.clear();
			mMovieList.clear();
			mPhotoList.clear();
			mAdapter.notifyDataSetChanged();
			mPhotoAdapter.notifyDataSetChanged();
		}else{
			startBrowse();
		}
	}

	@Override
	public void onServerSelectedByUser(DlnaDeviceInfo device) {
		if (mInterface != null) {
			mInterface.onServerChangedByUser(device);
			mOverlay.setVisibility(View.GONE);
			startBrowse();
			setDirBar(false);
			Log.d(TAG, "onServerSelectedByUser udn:" + device.udn);
		}
	}

	/**
	 * true swaps the title bar for the directory bar and moves the server view to the top with a
	 * full background; false restores the title bar and the server view's 184-unit offset below
	 * it.
	 */
	private void setDirBar(boolean isDir) {
		RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) mServerView.getLayoutParams();
		if (isDir) {
			mTitleBar.setVisibility(View.GONE);
			mDirBar.setVisibility(View.VISIBLE);
			rlp.topMargin =  constType.getYValue(0);
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			mDirBar.setVisibility(View.GONE);
			rlp.topMargin =  constType.getYValue(184);
			
		}
		mServerView.setLayoutParams(rlp);
		mServerView.setFullBg(isDir);
		
	}

	/**
	 * Requests the root container, shows only the loading text, and empties every list so no rows
	 * from the previous browse stay visible.
	 */
	private void startBrowse() {

		if (mInterface != null) {
			MediaFileInfoParcel info = new MediaFileInfoParcel();
			info.setChildCount(Integer.MAX_VALUE);
			// In the UPnP ContentDirectory service, object id "0" is the root container.
			info.setId("0");
			mInterface.browse(info);

			mListView.setVisibility(View.GONE);
			mPhotoGrid.setVisibility(View.GONE);
			mNoFile.setVisibility(View.GONE);
			mGetFileFailed.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);

			// The adapters read these lists directly, so notifyDataSetChanged has to follow the
			// clears or the views would index items that are gone.
			mGridData.clear();
			mFileData.clear();
			mMusicList.clear();
			mMovieList.clear();
			mPhotoList.clear();
			mAdapter.notifyDataSetChanged();
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same as the root browse but for a given container; used for folder taps and for going back.
	 */
	private void startBrowse(MediaFileInfoParcel info) {

		if (mInterface != null) {
			mInterface.browse(info);

			mListView.setVisibility(View.GONE);
			mPhotoGrid.setVisibility(View.GONE);
			mNoFile.setVisibility(View.GONE);
			mGetFileFailed.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);

			mGridData.clear();
			mFileData.clear();
			mMusicList.clear();
			mMovieList.clear();
			mPhotoList.clear();
			mAdapter.notifyDataSetChanged();
			mPhotoAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onRenderListExpanded() {
		mServerView.serverPickUp();
		mOverlay.setVisibility(View.VISIBLE);

	}

	@Override
	public void onRenderListPickUp() {
		mOverlay.setVisibility(View.GONE);
	}

	@Override
	public void refreshRender() {
	}

	@Override
	public void onRenderAutoChanged(DlnaDeviceInfo device) {
	}

	@Override
	public void onRenderSelectedByUser(DlnaDeviceInfo device) {
		mOverlay.setVisibility(View.GONE);
		if (mInterface != null) {
			mInterface.onRenderChangedByUser(device);
		}
	}

	/**
	 * True without a DLNA implementation or when the folder footprint holds at most one entry.
	 */
	public boolean isRootFolder() {
		boolean rn = true;
		if (mInterface != null) {
			List<MediaFileInfoParcel> l = mInterface.getFolderFootPrintList();
			if (l.size() > 1) {
				rn = false;
			}
		}

		return rn;
	}

	/**
	 * While the directory bar shows, Back moves up one folder instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mDirBar.getVisibility() == View.VISIBLE) {
			goBackFolder();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Drops the current folder from the footprint and browses the new last entry. Example: [root,
	 * A, B] removes B, browses A and shows A's name; [root, A] removes A, browses root and hides
	 * the directory bar. With one entry or fewer, nothing happens.
	 */
	private void goBackFolder() {
		if (mInterface != null) {
			List<MediaFileInfoParcel> list = mInterface.getFolderFootPrintList();
			if (list.size() > 1) {
				list.remove(list.size() - 1);
				MediaFileInfoParcel info = list.get(list.size() - 1);
				startBrowse(info);
				if (list.size() == 1) {
					setDirBar(false);
				} else {
					mDirName.setText(info.getName());
				}
			}
		}
	}

	/**
	 * Renders mFileData rows with a name, a type icon and an arrow, reusing recycled rows through
	 * Holder tags.
	 */
	class FileAdapter extends BaseAdapter {

		private Context mContext = null;

		public FileAdapter(Context c) {
			super();
			mContext = c;
		}

		@Override
		public int getCount() {
			return mFileData != null && mFileData.size() != 0 ? mFileData
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The click handlers read mFileData by position, so getItem and getItemId are not used
			// for lookup.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = null;
			if (mFileData != null && mFileData.size() != 0) {
				Holder h = null;
				// Only freshly inflated rows get a Holder and sizing; recycled rows reuse both
				// from their tag.
				if (convertView == null) {
					h = new Holder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.file_item, null);
					h.name = (TextView) convertView.findViewById(R.id.name);
					h.icon = (ImageView) convertView.findViewById(R.id.icon);
					h.arrow = (ImageView) convertView.findViewById(R.id.arrow);

					convertView.setTag(h);
					multiScreenSupport(convertView);
				} else {
					h = (Holder) convertView.getTag();
				}

				h.name.setText(mFileData.get(position).getName());
				int fileType = mFileData.get(position).getType();

                // Default leaves the icon unchanged, so on a recycled row it keeps the previous
                // one.
                switch (fileType) {
				case 0:
					h.icon.setImageResource(R.drawable.icon_music);
					break;
				case 1:
					h.icon.setImageResource(R.drawable.icon_vid);
					break;
				case 2:
					h.icon.setImageResource(R.drawable.icon_image);
					break;
				case 3:
					h.icon.setImageResource(R.drawable.icon_folder);
					break;

				default:
					break;
				}
				vi = convertView;
				
			}
			return vi;
		}
		
		/**
		 * Sets the row height and the icon, text and arrow sizes and margins through constType, in
		 * pixels.
		 */
		private void multiScreenSupport(View v){
			AbsListView.LayoutParams p=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,constType.getYValue(192));
			v.setLayoutParams(p);
			TextView txt=(TextView)v.findViewById(R.id.name);
			ImageView iv=(ImageView)v.findViewById(R.id.icon);
			ImageView arrow=(ImageView)v.findViewById(R.id.arrow);
			
			RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams)iv.getLayoutParams();
			rp.height = constType.getXValue(32);
			rp.width = constType.getXValue(36);
			rp.leftMargin = constType.getXValue(80);
			iv.setLayoutParams(rp);
			
			RelativeLayout.LayoutParams rp1=(RelativeLayout.LayoutParams)txt.getLayoutParams();
			rp1.width = constType.getXValue(804);
			rp1.leftMargin = constType.getXValue(36);
			rp1.rightMargin = constType.getXValue(36);
			txt.setLayoutParams(rp1);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
			
			RelativeLayout.LayoutParams rp2=(RelativeLayout.LayoutParams)arrow.getLayoutParams();
			rp2.height = constType.getXValue(48);
			rp2.width = constType.getXValue(24);
			rp2.rightMargin = constType.getXValue(64);
			arrow.setLayoutParams(rp2);
		}
		
		class Holder {
			public TextView name;
			public ImageView icon;
			public ImageView arrow;
		}

	}

	/**
	 * The overlay tap closes both device lists; the other buttons close the activity, go up one
	 * folder, open InfoActivity or return to the player.
	 */
	@Override
	public void onClick(View v) {
		if (v == mOverlay) {
			mRenderView.renderPickUp();
			mServerView.serverPickUp();
			mOverlay.setVisibility(View.GONE);
		} else if (v == mBack) {
			finish();
		} else if (v == mDirBack) {
			goBackFolder();
		} else if (v == mInfo) {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
		}else if(v == mNowPlaying){
			// The player's media type chooses the activity, which is opened with play_request
			// false and no position or type extras; values outside 0 to 2 start nothing.
			switch(mPlayer.getPlayMediaType()){
				case 0:
					Intent intent = new Intent();
					intent.putExtra("play_request", false);
					intent.setClass(SimplyShareActivity.this,
							AudioPlayActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.putExtra("play_request", false);
					intent1.setClass(SimplyShareActivity.this,
							VideoPlayActivity.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.putExtra("play_request", false);
					intent2.setClass(SimplyShareActivity.this,
							ImagePlayActivity.class);
					startActivity(intent2);
					break;
			}
		}
		

	}

	@Override
	public void onBrowseCompleted(final List<MediaFileInfoParcel> result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mGetFileFailed.setVisibility(View.GONE);
				mLoading.setVisibility(View.GONE);
				if (result == null || result.size() == 0) {
					mListView.setVisibility(View.GONE);
					mPhotoGrid.setVisibility(View.GONE);
					mNoFile.setVisibility(View.VISIBLE);
				} else {
					mNoFile.setVisibility(View.GONE);
					// Also rebuilds the typed lists that the click handlers later index into.
					boolean isAllPhoto = changeMediaList(result);
					if (isAllPhoto) {
						// addAll relies on startBrowse having cleared these lists; without that
						// clear, results would pile up across browses.
						mGridData.addAll(result);
						mListView.setVisibility(View.GONE);
						mPhotoGrid.setVisibility(View.VISIBLE);
						mPhotoAdapter.notifyDataSetChanged();
					} else {

						mFileData.addAll(result);
						mListView.setVisibility(View.VISIBLE);
						mPhotoGrid.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		});
	}
	
	// Sorts the items into the music, movie and photo lists; returns true when every item is a photo
	private boolean changeMediaList(List<MediaFileInfoParcel> list){
		// Empty input returns false. Example: types [2, 2] fill mPhotoList and return true, so the
		// grid is used; [2, 3] puts one item in mPhotoList and returns false, so the list is used.
		boolean isAllPhoto = true;
		if (list ==null || list.size() == 0)
			return  false;
		else {
			mMusicList.clear();
			mMovieList.clear();
			mPhotoList.clear();
			for(MediaFileInfoParcel info:list){
				if(info.getType() ==0){
					mMusicList.add(info);
					isAllPhoto = false;
				}else if(info.getType() ==1){
					mMovieList.add(info);
					isAllPhoto = false;
				}else if(info.getType() ==2){
					mPhotoList.add(info);
				}else{
					isAllPhoto = false;
				}
			}
		}
		return isAllPhoto;
	}
	
	/**
	 * Hides both content views and the loading text and shows the error text, on the UI thread.
	 */
	@Override
	public void onBrowseError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPhotoGrid.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mNoFile.setVisibility(View.GONE);
				mGetFileFailed.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Renders mGridData as image cells loaded through the application's ImageLoader.
	 */
	class PhotoAdapter extends BaseAdapter {

		private Context mContext = null;

		public PhotoAdapter(Context c) {
			super();
			mContext = c;
		}

		@Override
		public int getCount() {
			return mGridData != null && mGridData.size() != 0 ? mGridData
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = null;
			if (mGridData != null && mGridData.size() != 0) {
				Holder h = null;
				if (convertView == null) {
					h = new Holder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.photo_item, null);
					h.icon = (ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(h);
					multiScreenSupport(convertView);
				} else {
					h = (Holder) convertView.getTag();
				}
				
				MediaFileInfoParcel info =  mGridData.get(position);
				ImageLoader il = ((MyRemoteApplication) getApplication())
						.getImageLoader();
				DisplayImageOptions dio = ((MyRemoteApplication) getApplication())
						.getDisplayImageOptions();
				// Clears the bitmap first, so a recycled cell does not show the previous image
				// while the new one loads.
				h.icon.setImageBitmap(null);
				Log.v(TAG,"------------------------img url:"+info.getUrl()+" ,img thumbUrl:"+info.getThumbUrl());
				// Loads the item's url rather than its thumbUrl, using the application-wide
				// display options.
				il.displayImage(info.getUrl(), h.icon, dio);

				vi = convertView;
				
			}
			return vi;
		}
		
		private void multiScreenSupport(View v){
			// Fixes each cell's width and height through constType, with small right and bottom
			// margins on the image.
			AbsListView.LayoutParams p=new AbsListView.LayoutParams(constType.getXValue(355),constType.getYValue(267));
			v.setLayoutParams(p);
			ImageView iv=(ImageView)v.findViewById(R.id.img);
			
			RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams)iv.getLayoutParams();
			rp.rightMargin = constType.getXValue(5);
			rp.bottomMargin = constType.getXValue(5);
			iv.setLayoutParams(rp);
		}

		class Holder {
			public ImageView icon;
		}

	}

	@Override
	public void onSelectedServerLost() {
		// Only logs the loss; no message is shown on screen.
		Log.e(TAG+"--Jorin Toast","onSelectedServerLost()==>"+getResources().getString(R.string.server_lost));
	}

	@Override
	public void onSelectedRenderLost() {
		Log.e(TAG+"--Jorin Toast","onSelectedRenderLost()==>"+getResources().getString(R.string.render_lost));
	}

	@Override
	public void onRenderActionReturned(int result, int errorCode) {
		
	}

	@Override
	public void onGetPositionReturn(String time, String duration,
			int errorCode) {
		
	}
	
	/**
	 * Builds the dialog through constType and shows it on the UI thread, since the DLNA layer may
	 * report errors from another thread.
	 */
	@Override
	public void onError(final String info){
		runOnUiThread(new Runnable() {

			public void run() {
				Dialog dialog = constType.getNormalDialog(SimplyShareActivity.this, info);
				dialog.show();
			}
		});
	}
	
	@Override
	public void exitPlay(){
		runOnUiThread(new Runnable() {

			public void run() {
				finish();
			}
		});
	}

	@Override
	public void updateVol(int volume) {
		
	}

	@Override
	public void updateTime(String time, String duration) {
		
	}

	@Override
	public void setPlayState(boolean isPlaying) {
		
	}

	@Override
	public void setNowPlayState(final boolean isShow) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(isShow){
					mNowPlaying.setVisibility(View.VISIBLE);
				}else{
					mNowPlaying.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void setFileName(String fileName, int relatedType, int currentIndex) {
		
	}

	@Override
	public void enableAllAction() {
		
	}

	@Override
	public void disableAllAction() {
		
	}

}
