/*
 * Shows a media server's folders as a list or a picture grid, and hands chosen media to the audio,
 * picture or video player views that share its space. Browsing state lives in the shared
 * SimplyShareData object mData: directoryList is the stack of opened containers, contentData holds
 * the loaded items, contentTotalCount is the expected count, and isList picks list or grid.
 * Opening a container pushes it and calls startContentTask, and going back pops it; updateContent
 * then shows the results. Picking a media item copies the matching list into playingList and shows
 * one player. setFolderViewFrame and setSimplyShareView must be called before items are picked.
 */
package com.bellatra.android.apps.tvremote.myremote;

import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.BrowseListElementRes;
import TPV.JNI.DLNA.DeviceInfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.bellatra.android.apps.tvremote.R;

import java.io.File;
import java.io.InputStream;

public class folderRootView extends LinearLayout implements
		android.view.View.OnClickListener {
	private static final String TAG = "folderRootView";

	/**
	 * These fields are static, so all instances share them and other code can reach them without a
	 * reference to this view; onDestory sets them back to null.
	 */
	static RelativeLayout mFolderRootView = null;
	static RelativeLayout mFolderViewFrame = null;
	static LinearLayout mNowPlayingButton = null;
	static LinearLayout mFirstNowPlayingButton = null;
	/**
	 * This is the library's shared singleton, and the constructor calls init on it with this
	 * view's configuration.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private ListView mfolderListView = null;
	private GridView mpictureGridView = null;
	ListAdapter mListAdapter = null;
	GridAdapter mGridAdapter = null;
	private TextView mback_text = null;
	TextView mtitle_txt = null;
	private ImageView mback_img = null;
	RelativeLayout mFirstTitleBar = null;
	LinearLayout mBackButton = null;
	RelativeLayout mTitleBar = null;
	TextView txt_noserver = null;
	
	private AudioPlayerView mAudioPlay = null;
	private PictureDisplayView mPicturePlay = null;
	private VideoPlayerView mVideoPlay = null;
	
	private ProgressBar mLoadingBar = null;
	private AlertDialog mErrDialog = null;
	private ProgressDialog mWaitDialog = null;

	private SimplyShareView mSimplyShareView = null;
	/**
	 * This is initialized after the LinearLayout super constructor has run, so getContext already
	 * returns the context; the adapters and player views read the same SimplyShareData instance.
	 */
	SimplyShareData mData = SimplyShareData.getInstance(getContext().getApplicationContext());
	private DisplayImageOptions mImgLoaderOptions;

	public folderRootView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The disc cache lives in an imagesCache folder under the app's cache directory and is
		// capped at 128 MB. The memory cache is capped at 2 MB and decodes at most 480x800, and
		// images load on three threads just below normal priority.
		File cacheFolder = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), "imagesCache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCache(
						new TotalSizeLimitedDiscCache(cacheFolder, 128 * 1024 * 1024))
				.build();

		mImageLoader.init(config);
		// Grid thumbnails show the photo icon while loading and are cached both in memory and on
		// disc.
		mImgLoaderOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_list_photo).cacheInMemory()
				.cacheOnDisc().build();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.folder, this);

		txt_noserver = (TextView) findViewById(R.id.lite_no_galleries_text);

		mback_img = (ImageView) findViewById(R.id.back_image);
		mback_text = (TextView) findViewById(R.id.back_text);
		mtitle_txt = (TextView) findViewById(R.id.title_bar);
		mfolderListView = (ListView) findViewById(R.id.start_list);
		mpictureGridView = (GridView) findViewById(R.id.folder_grid);
		mFolderRootView = (RelativeLayout) findViewById(R.id.root_folder_view);
		// This pushes the browsing area down by one server row height; the two log lines show the
		// top margin before and after the change.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFolderRootView.getLayoutParams();
		Log.i(TAG, "mFolderRootView.top = "+ params.topMargin);
		params.setMargins(0, (int)this.getResources().getDimension(R.dimen.server_row_height), 0, 0);
		Log.i(TAG, "mFolderRootView.top = "+ params.topMargin);
		mFolderRootView.setLayoutParams(params);

		mFirstTitleBar = (RelativeLayout) findViewById(R.id.folder_title);
		mBackButton = (LinearLayout) findViewById(R.id.back_button);

		mListAdapter = new ListAdapter(context);
		mGridAdapter = new GridAdapter(context);

		mfolderListView.setVisibility(View.VISIBLE);
		mfolderListView.setAdapter(mListAdapter);
		mpictureGridView.setAdapter(mGridAdapter);

		mPicturePlay = (PictureDisplayView)findViewById(R.id.picture_display);
		mPicturePlay.setfolderRootView(this);
		mVideoPlay = (VideoPlayerView)findViewById(R.id.video_play);
		mVideoPlay.setfolderRootView(this);
		
		mTitleBar = (RelativeLayout) findViewById(R.id.bar_browsing_view);
		mNowPlayingButton = (LinearLayout) findViewById(R.id.folder_now_playing_button);
		mFirstNowPlayingButton = (LinearLayout) findViewById(R.id.now_playing_button);

		mLoadingBar = (ProgressBar) findViewById(R.id.icon);

		// register listener
		mfolderListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// In an audio album the list has a header row at position 0, so track n sits
					// at position n and maps to contentData index n-1, and position 0 is ignored.
					// In other folders positions map straight to contentData, and rows at or past
					// contentData.size() are loading cells that do nothing.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						 if (mData.preFolderIsAudioAlbum) {
                            if(position==0){
                                //点击了albumView的头部，什么都不做
                            }else{
                                if(position <= mData.contentData.size()){
                                    setPlayView(mData.contentData.get(position - 1));
                                }
                            }
    					} else {

    						if (position < mData.contentData.size()) {
    							if (mData.contentData.get(position)
    									.isContainer()) {
    								// The folder is pushed before setFolderTitle so the title
    								// shows the new depth. The album flag, name and creator are
    								// set before the task starts because the list adapter reads
    								// them for the header row.
    								mData.directoryList.add(mData.contentData.get(position));
    								setFolderTitle();
    								mData.getListType = SimplyShareData.ListType.NormalList;
    								mData.preFolderIsAudioAlbum = mData.contentData.get(position).isAudioAlbumFolder();
    								Log.w(TAG, "upnpClass:" + mData.contentData.get(position).upnpClass());
    								mData.preFolderName = mData.contentData.get(position).getTitle();
    								mData.artistName = mData.contentData.get(position).getCreator();
    								
    								Log.w(TAG, "creator:"
    										+ mData.contentData.get(position)
    												.getCreator() + ",Author:"
    										+ mData.contentData.get(position)
    												.getAuthor() + ",Actor:"
    										+ mData.contentData.get(position)
    												.getActor() + ",Genre:"
    										+ mData.contentData.get(position)
    												.getGenre());
    								
    								mData.startContentTask(mData.contentData.get(position));
    								
    								// Both views stay hidden until updateContent sees the new
    								// content.
    								mfolderListView.setVisibility(View.GONE);
    								mpictureGridView.setVisibility(View.GONE);
    							} else {
    								setPlayView(mData.contentData
    										.get(position));
    							}
    						}

						}
					}

				});
		// The back text and back image both lead to startBackTask, and both now-playing buttons
		// lead to showPlayView, through onClick.
		mback_text.setOnClickListener(this);
		mNowPlayingButton.setOnClickListener(this);
		mback_img.setOnClickListener(this);
		mFirstNowPlayingButton.setOnClickListener(this);
		mpictureGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Grid cells map straight to contentData, and loading cells past
					// contentData.size() do nothing.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position < mData.contentData.size()) {
							setPlayView(mData.contentData
											.get(position));
						}
					}
				});

		mAudioPlay = (AudioPlayerView)findViewById(R.id.audio_play);
		mAudioPlay.setfolderRootView(this);
		
		// The view starts with no content: only the no-server text and the first title bar are
		// shown, with no now-playing buttons.
		mfolderListView.setVisibility(View.GONE);
		mpictureGridView.setVisibility(View.GONE);
		txt_noserver.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
		mTitleBar.setVisibility(View.GONE);
		mFirstTitleBar.setVisibility(View.VISIBLE);
		mFirstNowPlayingButton.setVisibility(View.GONE);
		mNowPlayingButton.setVisibility(View.GONE);
	}

	/**
	 * This must be set before setPlayView can report a missing renderer.
	 */
	void setSimplyShareView(SimplyShareView ssv) {
		mSimplyShareView = ssv;
	}

	void clearImageCache() {
		mImageLoader.clearDiscCache();
		mImageLoader.clearMemoryCache();
	}

	/**
	 * Hides the list and grid and shows the no-server text whatever the counts are, then lets both
	 * adapters recount.
	 */
	void clearContent() {
		Log.w(TAG, "=============clearContent,count:"
				+ mData.contentTotalCount + "===========");

		mfolderListView.setVisibility(View.GONE);
		mpictureGridView.setVisibility(View.GONE);
		txt_noserver.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);

		mListAdapter.notifyDataSetChanged();// 刷新listview
		mGridAdapter.notifyDataSetChanged();

	}

	/**
	 * Picks what to show from the loading flag and the counts. While loading, an empty contentData
	 * shows the spinner, and any loaded item shows the list or the grid according to isList. After
	 * loading, a contentTotalCount of zero shows the no-server text, and any other count shows the
	 * list or the grid. Example: loading with 0 items loaded shows the spinner, and finished with
	 * a count of 0 shows the text.
	 */
	void updateContent() {
		Log.w(TAG, "=============updateContent,count:"
				+ mData.contentTotalCount + "===========");

		if (mData.isLoadingContent) {
			txt_noserver.setVisibility(View.GONE);
			if (mData.contentData.size() == 0) {
				mfolderListView.setVisibility(View.GONE);
				mpictureGridView.setVisibility(View.GONE);
				mLoadingBar.setVisibility(View.VISIBLE);
			} else {
				mLoadingBar.setVisibility(View.GONE);
				if (mData.isList) {
					mfolderListView.setVisibility(View.VISIBLE);
					mpictureGridView.setVisibility(View.GONE);
				} else {
					mfolderListView.setVisibility(View.GONE);
					mpictureGridView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mLoadingBar.setVisibility(View.GONE);
			if (mData.contentTotalCount == 0) {
				mfolderListView.setVisibility(View.GONE);
				mpictureGridView.setVisibility(View.GONE);
				txt_noserver.setVisibility(View.VISIBLE);
			} else {
				txt_noserver.setVisibility(View.GONE);
				if (mData.isList) {
					mfolderListView.setVisibility(View.VISIBLE);
					mpictureGridView.setVisibility(View.GONE);
				} else {
					mfolderListView.setVisibility(View.GONE);
					mpictureGridView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Both adapters are notified in every branch, so their counts follow contentTotalCount,
		// isList and preFolderIsAudioAlbum.
		mListAdapter.notifyDataSetChanged();// 刷新listview
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the screen from the stored state. updateContent runs before showPlayView, so a
	 * player reopened through needShowPlayView covers the restored folder view.
	 */
	void prepareShow() {
		setFolderTitle();
		if (mData.needShowNowPlaying) {
			showNowPlaying();
		} else {
			hideNowPlaying();
		}
		updateContent();
		if (mData.needShowPlayView) {
			showPlayView();
		}
	}

	/**
	 * Before a load starts, only the spinner is shown and the counts are left as they are.
	 */
	void preGetContent() {
		Log.w(TAG, "=============preGetContent,count:"
				+ mData.contentTotalCount + "===========");

		mfolderListView.setVisibility(View.GONE);
		mpictureGridView.setVisibility(View.GONE);
		txt_noserver.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.VISIBLE);

		mListAdapter.notifyDataSetChanged();// 刷新listview
		mGridAdapter.notifyDataSetChanged();
	}

	void showNowPlaying() {
		mFirstNowPlayingButton.setVisibility(View.VISIBLE);
		mNowPlayingButton.setVisibility(View.VISIBLE);
	}

	void hideNowPlaying() {
		mFirstNowPlayingButton.setVisibility(View.GONE);
		mNowPlayingButton.setVisibility(View.GONE);
	}

	/**
	 * Starts playback of a chosen item, stopping any continuous photo play first. Without a
	 * selected renderer it only raises an error dialog, and while an earlier play action is
	 * pending it only shows the wait dialog. Otherwise typeOfMedia picks the case: 1 uses
	 * audioList, 2 uses pictureList, 3 uses videoList, and any other value does nothing.
	 * selectedServer must be non-null, since its device ID is read before the switch.
	 */
	private void setPlayView(final BrowseListElement ble) {
		mData.stopContinutePhotoPlay();
		mPicturePlay.setPlayState(false);

		// The error title and message go into mData along with needShowErr, and the dialog itself
		// comes from the SimplyShareView set by setSimplyShareView.
		if (mData.selectedRender == null) {
			mData.errTitle = getContext().getResources().getString(R.string.err_no_render_title);
			mData.errMsg = getContext().getResources().getString(R.string.err_no_render_msg);
			mData.needShowErr = true;
			mSimplyShareView.showErrDialog();
			return;
		}
		
		// A pick made while haveNewPlayAction is still set is not queued; only the wait dialog
		// appears.
		if (mData.haveNewPlayAction) {
			showWaitDialog();
		} else {
			int type = constType.typeOfMedia(ble);

			DeviceInfo deviceInfo = mData.selectedServer.deviceInfo();
			mData.playingServerId = deviceInfo.getID();
			
			switch(type){
			case 1:
				// The item must be found in audioList by indexOf, which uses equals; otherwise
				// nothing changes and the folder view stays.
				if ((ble == null) || (mData.audioList.size() == 0)
						|| ((ble != null && mData.audioList.indexOf(ble)==-1))) {
					Log.w(TAG, "Invalid file,can't play!");
					break;				
				}
				mData.playingFile = ble;
				mData.isPlay = true;
				mData.playPassTime = "--:--:--";
				mData.playTotalTime = "--:--:--";				
				// playingList becomes an element-by-element copy of audioList, and only audio gets
				// a shuffle order built from that copy.
				mData.playingList.clear();
				mData.playType = SimplyShareData.PlayType.AudioPlay;				
				mData.albumDrawble = null;
				for(int i=0;i<mData.audioList.size();i++) {
					mData.playingList.add(mData.audioList.get(i));				
				}
				mData.shuffleList = constType.getShuffleList(mData.playingList);
				// A PrePlay action is left pending, which makes later picks show the wait dialog,
				// and the now-playing buttons are flagged to appear on return.
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();
				mData.needShowNowPlaying = true;

				// Here the player is made visible before prepareShow, the reverse of the order in
				// showPlayView.
				mFolderViewFrame.setVisibility(View.GONE);
				mFolderRootView.setVisibility(View.GONE);
				mAudioPlay.setVisibility(View.VISIBLE);
				mAudioPlay.prepareShow();
				break;
			case 2:
				// Inside an audio album, picture items are not played, and the album track rows
				// show an overlay on tracks that are not audio.
				if (mData.preFolderIsAudioAlbum){
					break;
				}
				if ((ble == null) || (mData.pictureList.size() == 0)
						|| ((ble != null && mData.pictureList.indexOf(ble)==-1))) {
					Log.w(TAG, "Invalid file,can't play!");
					break;					
				}

				mData.playingFile = ble;
				// A picture counts as playing only when continuous photo play is wanted, and that
				// play is restarted here. The pass and total times are set to null rather than to
				// the --:--:-- placeholder used for audio and video.
				mData.isPlay = mData.photoNeedContinutePlay;
				if (mData.photoNeedContinutePlay) {
					mData.continutePhotoPlay();
				}
				mData.playPassTime = null;
				mData.playTotalTime = null;
				mData.playingList.clear();
				mData.playType = SimplyShareData.PlayType.PicturePlay;
				mData.albumDrawble = null;
				for(int i=0;i<mData.pictureList.size();i++) {
					mData.playingList.add(mData.pictureList.get(i));				
				}
				// Picture and video queues get no shuffle order.
				mData.shuffleList = null;
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();
				mData.needShowNowPlaying = true;

				mFolderViewFrame.setVisibility(View.GONE);
				mFolderRootView.setVisibility(View.GONE);
				mPicturePlay.setVisibility(View.VISIBLE);
				mPicturePlay.prepareShow();
				break;
			case 3:
				if (mData.preFolderIsAudioAlbum){
					break;
				}
				if ((ble == null) || (mData.videoList.size() == 0)
						|| ((ble != null && mData.videoList.indexOf(ble)==-1))) {
					Log.w(TAG, "Invalid file,can't play!");
					break;					
				}
				mData.playingFile = ble;
				mData.isPlay = true;
				mData.playPassTime = "--:--:--";
				mData.playTotalTime = "--:--:--";				
				mData.playingList.clear();
				mData.playType = SimplyShareData.PlayType.VideoPlay;				
				mData.albumDrawble = null;
				for(int i=0;i<mData.videoList.size();i++) {
					mData.playingList.add(mData.videoList.get(i));				
				}
				mData.shuffleList = null;
				mData.haveNewPlayAction = true;
				mData.playAction = SimplyShareData.PlayActionEnum.PrePlay;
				mData.startGetPictureFromWebTask();

				mFolderViewFrame.setVisibility(View.GONE);
				mFolderRootView.setVisibility(View.GONE);
				mData.needShowNowPlaying = true;
				mVideoPlay.setVisibility(View.VISIBLE);
				mVideoPlay.prepareShow();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Goes up one folder. The album fields are cleared first at any depth, so the reloaded folder
	 * is listed without an album header row. Example: the stack [A, B] pops B and reloads A as a
	 * NormalList, and [A] pops A and reloads the root with a null container; an empty stack
	 * changes nothing else.
	 */
	private void startBackTask() {
		mData.preFolderIsAudioAlbum = false;
		mData.preFolderName = null;
		mData.artistName =null;		
		if (mData.directoryList.size() > 0) {
			mData.directoryList
					.remove(mData.directoryList.size() - 1);
			setFolderTitle();
			if (mData.directoryList.size() == 0) {
				mData.getListType = SimplyShareData.ListType.RootList;				
				mData.startContentTask(null);
			} else {
				mData.getListType = SimplyShareData.ListType.NormalList;				
				mData.startContentTask(mData.directoryList.get(mData.directoryList.size() - 1));
			}

			// Both views stay hidden until updateContent shows the reloaded content.
			mfolderListView.setVisibility(View.GONE);
			mpictureGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the title bar by depth. At the root only the first title bar shows. At depth 1 the back
	 * image and the current folder's title show, and deeper levels show the parent's title as back
	 * text. Example: the stack [Music, Albums, Blue] gives the back text Albums and the title
	 * Blue.
	 */
	void setFolderTitle() {

		if (mData.directoryList.size() == 0) {
			mFirstTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.setVisibility(View.GONE);

		} else if (mData.directoryList.size() == 1) {

			mFirstTitleBar.setVisibility(View.GONE);
			mTitleBar.setVisibility(View.VISIBLE);
			mback_img.setVisibility(View.VISIBLE);
			mback_text.setVisibility(View.GONE);
			mtitle_txt.setText(mData.directoryList.get(mData.directoryList.size() - 1).getTitle());

		} else {
			mFirstTitleBar.setVisibility(View.GONE);
			mTitleBar.setVisibility(View.VISIBLE);
			mback_img.setVisibility(View.GONE);
			mback_text.setVisibility(View.VISIBLE);
			mback_text.setText(mData.directoryList.get(mData.directoryList.size() - 2).getTitle());
			mtitle_txt.setText(mData.directoryList.get(mData.directoryList.size() - 1).getTitle());
		}
	}

	public void setFolderViewFrame(RelativeLayout view) {
		mFolderViewFrame = view;

	}

	// Uses the album URL if present, otherwise the resource with the smallest height
	private String getAlbumartUrl(BrowseListElement ble){
		// A non-empty album URL wins. Otherwise the resource whose resolution has the smallest
		// height is used, and an empty string means no art. Example: the resolutions 640x480 and
		// 160x120 give heights 480 and 120, so the second URL is returned. Resources without a
		// WIDTHxHEIGHT resolution, or with a height of -1, are skipped.
		String albumarturl="";
		BrowseListElementRes[] res = ble.getRes();
		albumarturl = ble.getAlbumurl();
		if ((albumarturl == null) || (albumarturl.length() == 0)) {
			if ((res == null) || (res.length == 0)) {
				albumarturl = "";
			} else {
				int index = -1;
				int minHeight = -1;
				for (int i = 0; i < res.length; i++) {
					if (res[i].getResolution() == null)
						continue;
					String[] temp = res[i].getResolution().trim().split("x");
					if (temp.length != 2)
						continue;
					int height = Integer.parseInt(temp[1]);
					if (height == -1)
						continue;
					// Strict less-than keeps the first resource among equal heights.
					if ((minHeight == -1) || (height < minHeight)) {
						minHeight = height;
						index = i;
					}
				}
				if (index == -1) {
					albumarturl = "";
				} else {
					String temp = res[index].getUrl();
					// A chosen resource with a blank URL yields no art, and the other resources
					// are not tried.
					if (temp == null || temp.trim().length() == 0){
						albumarturl = "";
					}
					else{
						albumarturl = temp;
					}
				}
			}
		}
		return albumarturl;
	}
	/**
	 * Returns to the folder view with all players and now-playing buttons hidden; mFolderViewFrame
	 * must already be set through setFolderViewFrame.
	 */
	void hidePlayView() {
		hideNowPlaying();
		mAudioPlay.setVisibility(View.GONE);
		mPicturePlay.setVisibility(View.GONE);
		mVideoPlay.setVisibility(View.GONE);
		mFolderViewFrame.setVisibility(View.VISIBLE);
		mFolderRootView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Drops all browsing state of the old server. The running content task is cancelled before the
	 * lists are cleared, and then the view is reset to the root. A load starts only when a server
	 * is selected; with none, the no-server text stays.
	 */
	public void serverChangedByUser() {
		Log.w(TAG, "serverChanged==========================");
		
		mData.cancelContentTask();
		mData.directoryList.clear();
		mData.contentData.clear();
		mData.preFolderIsAudioAlbum = false;
		mData.preFolderName = null;
		mData.artistName =null;		
		mData.contentTotalCount = 0;
		mData.isLoadingContent = false;
		clearContent();
		
		setFolderTitle();

		if (mData.selectedServer != null) {
			mData.getListType = SimplyShareData.ListType.RootList;
			mData.startContentTask(null);
		}
	}

	/**
	 * The selected-render label shows the name key of the first renderData entry, or the no-render
	 * text when the list is empty. Seek support is reset to -1, every player is hidden, and the
	 * folder view is refreshed.
	 */
	public void renderChangedByUser() {
		Log.w(TAG, "renderChanged============================");
		if (mData.renderData.size() > 0) {
			PHILIPSActivity.mSelecedRenderName.setText(
					(String) mData.renderData.get(0).get("name"));
		} else {
			PHILIPSActivity.mSelecedRenderName.setText(this.getResources().getString(R.string.no_render_selected));
		}
		mData.seekSupport = -1;
		mData.hidePlayView();

		hidePlayView();
		updateContent();
	}

	/**
	 * With no player visible, back goes up one folder. Otherwise it hides the player named by
	 * playType and returns to the folder view, showing both now-playing buttons so the player can
	 * be reopened.
	 */
	public void backpressed() {
		if(mAudioPlay.getVisibility()!=View.VISIBLE&&mVideoPlay.getVisibility()!=View.VISIBLE&&mPicturePlay.getVisibility()!=View.VISIBLE){
			startBackTask();
		}else{			
			switch(mData.playType){
			case AudioPlay:
				mAudioPlay.setVisibility(View.GONE);
				break;
			case VideoPlay:
				mVideoPlay.setVisibility(View.GONE);
				break;
			case PicturePlay:
				mPicturePlay.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			mFirstNowPlayingButton.setVisibility(View.VISIBLE);
			mNowPlayingButton.setVisibility(View.VISIBLE);
			mFolderViewFrame.setVisibility(View.VISIBLE);
			mFolderRootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when there is no server, or when no player is visible and the stack is empty; a
	 * visible player counts as not at the root even at depth 0.
	 */
	public boolean rootfolder() {
		if (mData.selectedServer == null) {
			return true;
		}
		if (mAudioPlay.getVisibility()==View.VISIBLE || mVideoPlay.getVisibility()==View.VISIBLE || mPicturePlay.getVisibility()==View.VISIBLE) {
			return false;
		}
		if (mData.directoryList.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the audio and video players take a volume. Whichever is visible gets mData.vol, and
	 * nothing happens if neither is visible.
	 */
	void setVol(){
		if(mAudioPlay.getVisibility()==View.VISIBLE){
			mAudioPlay.setVol(mData.vol);
		} else if(mVideoPlay.getVisibility()==View.VISIBLE){
			mVideoPlay.setVol(mData.vol);
		}
	}
	
	/**
	 * This method and the three after it pass mData values to the player chosen by playType,
	 * whether or not that player is visible; setPlayTime skips pictures.
	 */
	void setPlayState(boolean state){
		switch(mData.playType){
		case AudioPlay:
			mAudioPlay.setPlayState(state);
			break;
		case VideoPlay:
			mVideoPlay.setPlayState(state);
			break;
		case PicturePlay:
			mPicturePlay.setPlayState(state);
			break;
		default:
			break;
		}
	}
	
	void setAlbumImg(){
		switch(mData.playType){
		case AudioPlay:
			mAudioPlay.setAlbumImg(mData.albumDrawble);
			break;
		case VideoPlay:
			mVideoPlay.setAlbumImg(mData.albumDrawble);
			break;
		case PicturePlay:
			mPicturePlay.setAlbumImg(mData.albumDrawble);
			break;
		default:
			break;
		}
	}
	
	void setPlayTime(){
		switch(mData.playType){
		case AudioPlay:
			mAudioPlay.setPlayTime();
			break;
		case VideoPlay:
			mVideoPlay.setPlayTime();
			break;
		default:
			break;
		}
	}
	
	void setPlayFileInfo(){
		switch(mData.playType){
		case AudioPlay:
			mAudioPlay.setPlayFileInfo();
			break;
		case VideoPlay:
			mVideoPlay.setPlayFileInfo();
			break;
		case PicturePlay:
			mPicturePlay.setPlayFileInfo();
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The dialog is built once and reused on later calls, and hideWaitDialog dismisses it only
	 * while it is showing.
	 */
	public void showWaitDialog(){
		if(mWaitDialog==null){
			mWaitDialog = new ProgressDialog(getContext());
			mWaitDialog.setMessage(this.getResources().getString(R.string.play_wait));
		}
		mWaitDialog.show();
	}
	void hideWaitDialog(){
		if(mWaitDialog!=null&&mWaitDialog.isShowing()){
			mWaitDialog.dismiss();
		}
	}
	
	/**
	 * Reopens the player for playType over the folder view, and nothing changes if no play type
	 * matches. prepareShow runs before the player becomes visible.
	 */
	void showPlayView(){
		switch(mData.playType){
		case AudioPlay:
			mFolderViewFrame.setVisibility(View.GONE);
			mFolderRootView.setVisibility(View.GONE);
			mAudioPlay.prepareShow();
			mAudioPlay.setVisibility(View.VISIBLE);
			break;
		case VideoPlay:
			mFolderViewFrame.setVisibility(View.GONE);
			mFolderRootView.setVisibility(View.GONE);
			mVideoPlay.prepareShow();
			mVideoPlay.setVisibility(View.VISIBLE);
			break;
		case PicturePlay:
			mFolderViewFrame.setVisibility(View.GONE);
			mFolderRootView.setVisibility(View.GONE);
			mPicturePlay.prepareShow();
			mPicturePlay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back text and back image both go up one folder, and either now-playing button reopens
	 * the player.
	 */
	@Override
	public void onClick(View v) {
		if (v == mback_text || v == mback_img) {
			startBackTask();
		} else if (v == mNowPlayingButton || v == mFirstNowPlayingButton) {
			showPlayView();
		}
	}

	/**
	 * Records whether a player was open so prepareShow can reopen it, then drops the album images
	 * from all three players.
	 */
	public void onPause() {
		mData.needShowPlayView = (mAudioPlay.getVisibility()==View.VISIBLE||mPicturePlay.getVisibility()==View.VISIBLE||mVideoPlay.getVisibility()==View.VISIBLE);

		mAudioPlay.setAlbumImg(null);
		mVideoPlay.setAlbumImg(null);
		mPicturePlay.setAlbumImg(null);
	}

	/**
	 * Dismisses the wait dialog and clears the static views and the image loader reference, so
	 * this must be the last call on the view.
	 */
	public void onDestory() {
		hideWaitDialog();
		mFolderRootView = null;
		mFolderViewFrame = null;
		mNowPlayingButton = null;
		mFirstNowPlayingButton = null;
		mImageLoader = null;
	}
	// 实现listview适配器
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Rows exist in list mode only, and an audio album adds one for the header row; for
		 * example, an album of 12 tracks gives 13 rows. The count comes from contentTotalCount, so
		 * rows past contentData.size() show as loading cells until their items arrive.
		 */
		@Override
		public int getCount() {
			if (mData.isList) {
				int count=mData.preFolderIsAudioAlbum?mData.contentTotalCount+1:mData.contentTotalCount;
				return count;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call inflates a new row and does not reuse convertView. getItem and getItemId carry
		 * no data, since the click listener reads mData.contentData by position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// In the album layout, row 0 is the artist and album header, rows 1 to
			// contentData.size() are tracks at index position-1, and later rows are loading cells.
			if (mData.preFolderIsAudioAlbum) {
				if(position <= mData.contentData.size()){	
					if(position==0){
						rowView = mInflater.inflate(R.layout.album_description_row, null);

						TextView artistTxt = (TextView) rowView
								.findViewById(R.id.artist_text);
						TextView albumTxt = (TextView) rowView
								.findViewById(R.id.album_text);

						artistTxt.setText(mData.artistName);
						albumTxt.setText(mData.preFolderName);

					
                    }else{
                        rowView = mInflater.inflate(R.layout.album_track_row, null);
    
                        TextView trackNumberTxt = (TextView) rowView
                            .findViewById(R.id.track_number);
                        TextView audioTxt = (TextView) rowView
                            .findViewById(R.id.audio_text);
    
                        int idInAlbum = mData.contentData.get(position-1).idInAlbum();
                        // Track numbers below 10 get a leading zero, so 7 shows as 07 and 12 shows
                        // as 12; zero or a negative number shows nothing.
                        if (idInAlbum<=0){
                        	trackNumberTxt.setText(null);
                        }else if (idInAlbum<10){
                        	trackNumberTxt.setText("0"+idInAlbum);
                        }else{
                        	trackNumberTxt.setText(String.valueOf(idInAlbum));
                        }
                        audioTxt.setText(mData.contentData.get(position-1).getTitle());
    
                        ImageView overlayImg = (ImageView) rowView
                            .findViewById(R.id.overlay);
                        int ftype = constType.typeOfMedia(mData.contentData.get(position-1));
                        if (ftype != 1) {
                            overlayImg.setVisibility(View.VISIBLE);
                        } else {
                            overlayImg.setVisibility(View.GONE);
                        }
                        // The row of the file now playing, matched by ID string, gets a light gray
                        // background.
                        if (mData.playingFile != null
                                && mData.contentData.get(position-1).getIDStr()
                                        .equals(mData.playingFile.getIDStr())) {
                            RelativeLayout row = (RelativeLayout) rowView
                                    .findViewById(R.id.album_track_row);
                            row.setBackgroundColor(getResources().getColor(
                                    R.color.lightgray));
                        }
                        
                    } 					
                }else{
					Log.w(TAG, "----------------------------------------ablum loading,position:" + position);
					rowView = mInflater.inflate(R.layout.listcell_loading, null);  
				}
			} else {
                if (position < mData.contentData.size()) {		    		
                    rowView = mInflater.inflate(R.layout.list_view_row, null);
                    
                    TextView title = (TextView) rowView
                            .findViewById(R.id.name);
                    ImageView image = (ImageView) rowView
                            .findViewById(R.id.header);
                    
                    BrowseListElement obj = mData.contentData.get(position);
                    
                    String name = obj.getTitle();
                    title.setText(name);
                    
                    DeviceImage getbitmap=new DeviceImage();
                    // Containers get the music icon if they are audio albums and the folder icon
                    // otherwise; other items get an icon chosen by media type.
                    if (mData.contentData.get(position).isContainer()) {
                    	if (mData.contentData.get(position).isAudioAlbumFolder()){
                    		image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_music));
                    	}else {
                    		image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_folder));
                    	}
                    } else {
                    	int ftype = constType.typeOfMedia(obj);
                    	switch(ftype){
                        case 1:
                        	image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_music));
                            break;
                        case 2:
                        	image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_photo));
                            break;
                        case 3:
                        	image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_video));
                            break;
                        default:
                        	if (obj.isContainer()) {
                        		image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_folder));
        	                } else {
        	                	// Keep the icon column as wide as the folder icon, but show no icon
        	                	InputStream is = getResources().openRawResource(
        	                			R.drawable.icon_list_folder);
        	                	// The bitmap is decoded only to read its width. The title is
        	                	// indented by 10 and grayed, because setPlayView does nothing for
        	                	// media types outside 1 to 3.
        	                	Bitmap mBitmap = BitmapFactory.decodeStream(is);
        	                	int mWidth = mBitmap.getWidth(); 
        	                	image.setMinimumWidth(mWidth);
        	                	title.setPadding(10, 0, 0, 0);
        	                	title.setTextColor(getResources().getColor(R.color.gray_text));
        	                	image.setImageDrawable(null);
        	                }	
                            break;
                        }
                    
                        // Only non-container rows can be highlighted as the file now playing.
                        if (mData.playingFile != null
                                && mData.contentData.get(position).getIDStr()
                                        .equals(mData.playingFile.getIDStr())) {
                            LinearLayout row = (LinearLayout) rowView
                                    .findViewById(R.id.list_view_row);
                            row.setBackgroundColor(getResources().getColor(
                                    R.color.lightgray));
                        }
                    }                         

                } else {
                	rowView = mInflater.inflate(R.layout.listcell_loading, null);  
                }
			}
			return rowView;
		}
	}

	// 实现gridview适配器
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 动态布局映射

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			
		}

		/**
		 * Cells exist in grid mode only, one per expected item; getItem and getItemId just return
		 * the position.
		 */
		@Override
		public int getCount() {

			if (mData.isList) {
				return 0;
			} else {
				return mData.contentTotalCount;

			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			if (position < mData.contentData.size()) {
				rowView = mInflater.inflate(R.layout.cell, null);
				TextView title = (TextView) rowView
						.findViewById(R.id.grid_txt); 
				title.setText(mData.contentData.get(position).getTitle());
				
				
				final ImageView image = (ImageView) rowView
						.findViewById(R.id.image1);
				
				// Cells with art load it through the shared ImageLoader with the stub photo icon,
				// and the listener sets the loaded bitmap on this cell's own ImageView. Cells
				// without art show the local photo icon.
				String url = getAlbumartUrl(mData.contentData.get(position));
				if (url.length()>0){
					mImageLoader.displayImage(url, image,
						mImgLoaderOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								image.setImageBitmap(loadedImage);
							}
					});
				}else {
					DeviceImage getbitmap=new DeviceImage();
					image.setImageBitmap(getbitmap.readLocalBitmap(getContext(), R.drawable.icon_list_photo));
				}

				// The cell of the file now playing gets the same light gray highlight as in the
				// list.
				if (mData.playingFile != null
						&& mData.contentData.get(position).getIDStr()
								.equals(mData.playingFile.getIDStr())) {
					LinearLayout row = (LinearLayout) rowView
							.findViewById(R.id.grid_view_row);
					row.setBackgroundColor(getResources().getColor(
							R.color.lightgray));
				}
			} else {
				// Cells past the loaded items are loading placeholders until contentData grows.
				rowView = mInflater.inflate(R.layout.picture_cell_loading, null);
			}

			return rowView;
		}
	}
}
