package com.bellatra.android.apps.tvremote.myremote;

import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.ChannelType;
import TPV.JNI.DLNA.ControlType;
import TPV.JNI.DLNA.DLNA;
import TPV.JNI.DLNA.DLNAException;
import TPV.JNI.DLNA.Device;
import TPV.JNI.DLNA.DeviceException;
import TPV.JNI.DLNA.DeviceInfo;
import TPV.JNI.DLNA.DeviceListChangeListener;
import TPV.JNI.DLNA.DeviceType;
import TPV.JNI.DLNA.PositionInfo;
import TPV.JNI.DLNA.RemoteControlData;
import TPV.JNI.DLNA.ReturnType2;
import TPV.JNI.DLNA.SeekDetail;
import TPV.JNI.DLNA.SeekMode;
import TPV.JNI.DLNA.TransportStateType;
import TPV.JNI.DLNA.VolumeRange;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.share.SimplyShareImpl;
import com.bellatra.android.apps.tvremote.share.SimplyShareInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * State of the Simply Share screens, shared by all of them: the media servers and renderers found,
 * the folder being browsed and what plays on the selected renderer. The views read and set its
 * fields; the work with the devices runs on its own threads through TPV.JNI.DLNA, and each change is
 * told to the handler that the visible SimplyShareView sets, by code: 1 lists, 3 error and back,
 * 4 search end, 5 album art, 6 play state, 7 volume, 8 content, 9 times, 10 times and play state,
 * 11 file info, 12 content about to load, 13 exit.
 */
public class SimplyShareData {
	private static final String TAG = "SimplyShareData";
	// folder entries asked for per browse call
	private static final int PAGE_SIZE = 50;
	// how long a search shows as running, in ms
	private static final int SEARCH_TIME = 5000;
	// how often the renderer is asked for its actions' results, its position and state, in ms
	private static final int POLL_TIME = 500;
	// a stop this close to the end of a track, in ms, is the track's natural end
	private static final int END_MARGIN = 2000;

	// What the views asked of the renderer; Playing once it is done.
	public enum PlayActionEnum {
		NoPlay, PrePlay, PlayPausePress, Playing
	}

	public enum PlayType {
		NoPlay, AudioPlay, PicturePlay, VideoPlay
	}

	public enum RepeatState {
		Repeat_off, Repeat_one, Repeat_all
	}

	public enum ListType {
		RootList, NormalList
	}

	private static SimplyShareData sInstance = null;

	// Each entry holds "id", "name", "icon", "device" ("desp" too for renders); entry 0 is the selected one.
	public List<Map<String, Object>> serverData = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> renderData = new ArrayList<Map<String, Object>>();
	public Device selectedServer = null;
	public Device selectedRender = null;
	public boolean serverChanged = false;
	public boolean renderChanged = false;
	public boolean playingServerLost = false;

	public List<BrowseListElement> contentData = new ArrayList<BrowseListElement>();
	public List<BrowseListElement> audioList = new ArrayList<BrowseListElement>();
	public List<BrowseListElement> pictureList = new ArrayList<BrowseListElement>();
	public List<BrowseListElement> videoList = new ArrayList<BrowseListElement>();
	// the folders entered from the server's root, the shown one last
	public List<BrowseListElement> directoryList = new ArrayList<BrowseListElement>();
	public int contentTotalCount = 0;
	public boolean isLoadingContent = false;
	public boolean isList = true;
	public ListType getListType = ListType.RootList;
	public boolean preFolderIsAudioAlbum = false;
	public String preFolderName = null;
	public String artistName = null;

	public List<BrowseListElement> playingList = new ArrayList<BrowseListElement>();
	public List<BrowseListElement> shuffleList = null;
	public BrowseListElement playingFile = null;
	public String playingServerId = null;
	public PlayType playType = PlayType.NoPlay;
	public volatile PlayActionEnum playAction = PlayActionEnum.NoPlay;
	public volatile boolean haveNewPlayAction = false;
	public boolean isPlay = false;
	public String playPassTime = constType.DEFAULT_TIME_VALUE;
	public String playTotalTime = constType.DEFAULT_TIME_VALUE;
	public Bitmap albumDrawble = null;
	// 0 to 100 of the renderer's volume range
	public int vol = 0;
	public int preVol = 0;
	public RepeatState repeatState = RepeatState.Repeat_off;
	public boolean isShuffleOff = true;
	public boolean photoNeedContinutePlay = false;
	// seconds between slides
	public int slideShowInterval;
	// set by folderRootView
	public int seekSupport = -1;
	public boolean needShowNowPlaying = false;
	public boolean needShowPlayView = false;

	public boolean needShowErr = false;
	public String errTitle = null;
	public String errMsg = null;

	// The phone's local media server: its name and whether it runs (kept in SimplyShare_info), the
	// option disabled while a start, stop or rename is under way, and whether the last one failed.
	public String localServerName;
	public boolean localServerStarted;
	public boolean localServerOptionDisabled = false;
	public boolean localServerActionFailed = false;

	private Context mContext;
	private Handler mHandler = null;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mContentTask = Executors.newSingleThreadExecutor();
	private ScheduledExecutorService mPlayTask = Executors.newSingleThreadScheduledExecutor();
	private volatile int mContentTaskId = 0;
	// how many folders deep the server's browse path is; only the content task uses it
	private int mBrowseDepth = 0;
	private boolean mDmcStarted = false;

	private DeviceListChangeListener mDeviceListener = new DeviceListChangeListener() {
		@Override
		public void onDeviceListChange() {
			updateDevices();
		}
	};

	private Runnable mSearchEnd = new Runnable() {
		@Override
		public void run() {
			send(4);
		}
	};

	private Runnable mPlayPoll = new Runnable() {
		@Override
		public void run() {
			try {
				if (haveNewPlayAction && playAction == PlayActionEnum.PrePlay) {
					play();
				} else if (haveNewPlayAction && playAction == PlayActionEnum.PlayPausePress) {
					playOrPause();
				} else if (!haveNewPlayAction && playAction == PlayActionEnum.Playing
						&& playType != PlayType.PicturePlay) {
					updatePlayTime();
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "play poll failed", e);
			}
		}
	};

	// A slide that comes while another play action is pending is skipped.
	private Runnable mSlideShow = new Runnable() {
		@Override
		public void run() {
			if (!haveNewPlayAction) {
				int pos = playingList.indexOf(playingFile) + 1;
				play(playingList.get(pos < playingList.size() ? pos : 0));
			}
			continutePhotoPlay();
		}
	};

	// The application's SimplyShareImpl answers each local server action on a thread of its own.
	private SimplyShareInterface.DmsCallBack mDmsCallBack = new SimplyShareInterface.DmsCallBack() {
		@Override
		public void startServerReturned(int result) {
			localServerActionEnd(result, true);
		}

		@Override
		public void stopServerReturned(int result) {
			localServerActionEnd(result, false);
		}

		@Override
		public void setServerNameReturned(int result) {
			localServerActionEnd(result, localServerStarted);
		}
	};

	private SimplyShareData(Context context) {
		mContext = context;
		SharedPreferences info = context.getSharedPreferences(constType.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		slideShowInterval = info.getInt(constType.KEY_PICTURE_PLAY_INTERVAL, constType.DEFAULT_PICTURE_PLAY_INTERVAL);
		localServerName = info.getString(constType.KEY_SERVER_NAME, constType.DEFAULT_LOCAL_SERVER_NAME);
		localServerStarted = info.getBoolean(constType.KEY_DMS_STATE, false);
	}

	public static synchronized SimplyShareData getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SimplyShareData(context);
		}
		return sInstance;
	}

	/**
	 * Ends the threads and the control point; the next getInstance starts afresh.
	 */
	public static synchronized void releaseInstance() {
		if (sInstance != null) {
			sInstance.mPlayTask.shutdownNow();
			sInstance.mContentTask.shutdownNow();
			sInstance.mMainHandler.removeCallbacksAndMessages(null);
			sInstance = null;
		}
		DLNA.releaseInstance();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void send(int what) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	private void setError(String type, ReturnType2 detail) {
		ErrorInfo info = new ErrorInfo(mContext, type, String.valueOf(detail));
		errTitle = info.getErrTitle();
		errMsg = info.getErrMsg();
		needShowErr = true;
	}

	/**
	 * Starts the local media server; when the action ends, localServerStarted and
	 * localServerActionFailed tell how it went and LOCAL_SERVER_ACTION_END is broadcast. So it is
	 * for stopDms and setLocalServerName, which gives the running server the name localServerName.
	 */
	public void startDms() {
		localServer().startServer();
	}

	public void stopDms() {
		localServer().stopServer();
	}

	public void setLocalServerName() {
		localServer().setServerName(localServerName);
	}

	private SimplyShareImpl localServer() {
		localServerOptionDisabled = true;
		SimplyShareImpl dlna = ((MyRemoteApplication) mContext.getApplicationContext()).getDlnaImpl();
		dlna.setDmsCallBack(mDmsCallBack);
		return dlna;
	}

	private void localServerActionEnd(final int result, final boolean started) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				localServerActionFailed = result != 0;
				if (result == 0) {
					localServerStarted = started;
				}
				localServerOptionDisabled = false;
				mContext.sendBroadcast(new Intent(constType.LOCAL_SERVER_ACTION_END));
			}
		});
	}

	/**
	 * Starts the control point once and searches; a failure is left in errTitle/errMsg.
	 */
	public void startDmc() {
		if (mDmcStarted) {
			return;
		}
		try {
			DLNA.getInstance().startDMC();
			DLNA.getInstance().setOnDeviceListChangeListener(mDeviceListener);
			mDmcStarted = true;
			mPlayTask.scheduleWithFixedDelay(mPlayPoll, POLL_TIME, POLL_TIME, TimeUnit.MILLISECONDS);
			refreshDevice(true);
		} catch (DLNAException e) {
			Log.e(TAG, "start dmc failed:" + e.type());
			setError(e.type().name(), e.detailType());
		}
	}

	/**
	 * Searches again; devices come and go through the list listener. With showSearch the views are
	 * told (4) when the search time is over.
	 */
	public void refreshDevice(boolean showSearch) {
		try {
			DLNA.getInstance().refresh();
		} catch (DLNAException e) {
			Log.w(TAG, "refresh failed:" + e.type());
		}
		if (showSearch) {
			mMainHandler.removeCallbacks(mSearchEnd);
			mMainHandler.postDelayed(mSearchEnd, SEARCH_TIME);
		}
	}

	// Runs on the control point's thread; the lists change on the main thread.
	private void updateDevices() {
		final List<Map<String, Object>> servers = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> renders = new ArrayList<Map<String, Object>>();
		try {
			for (Device device : DLNA.getInstance().search()) {
				DeviceInfo info = device.deviceInfo();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", info.getID());
				map.put("name", info.getName());
				map.put("icon", info.getIconInfo() == null ? null : loadBitmap(info.getIconInfo().getUrl()));
				map.put("device", device);
				if (info.getType() == DeviceType.RENDER_DEVICE) {
					map.put("desp", info.getModelDescription());
					renders.add(map);
				} else {
					servers.add(map);
				}
			}
		} catch (DLNAException e) {
			Log.w(TAG, "device list failed:" + e.type());
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				setDevices(servers, renders);
			}
		});
	}

	private void setDevices(List<Map<String, Object>> servers, List<Map<String, Object>> renders) {
		Device oldServer = selectedServer;
		Device oldRender = selectedRender;
		serverData = merge(serverData, servers);
		renderData = merge(renderData, renders);
		selectedServer = serverData.size() == 0 ? null : (Device) serverData.get(0).get("device");
		selectedRender = renderData.size() == 0 ? null : (Device) renderData.get(0).get("device");
		if (selectedServer != oldServer) {
			serverChanged = true;
			directoryList.clear();
			preFolderIsAudioAlbum = false;
			preFolderName = null;
			artistName = null;
			startContentTask(null);
		}
		boolean lost = playAction != PlayActionEnum.NoPlay;
		for (Map<String, Object> map : serverData) {
			if (map.get("id").equals(playingServerId)) {
				lost = false;
			}
		}
		if (lost) {
			playingServerLost = true;
			hidePlayView();
		}
		if (selectedRender != oldRender) {
			renderChanged = true;
			hidePlayView();
		}
		send(1);
	}

	// Devices already known keep their place, so entry 0 stays the selected one, and their Device,
	// which holds the browse path; new ones follow in the order found.
	private static List<Map<String, Object>> merge(List<Map<String, Object>> old, List<Map<String, Object>> found) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> known : old) {
			for (Map<String, Object> map : found) {
				if (map.get("id").equals(known.get("id"))) {
					map.put("device", known.get("device"));
					list.add(map);
				}
			}
		}
		for (Map<String, Object> map : found) {
			if (!list.contains(map)) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Lists a folder of the selected server (null: its root) into contentData, page by page (8 after
	 * each). A folder above the one shown (back) is read through the server's browse path.
	 */
	public void startContentTask(final BrowseListElement folder) {
		cancelContentTask();
		final int taskId = mContentTaskId;
		final int depth = directoryList.size();
		final Device server = selectedServer;
		contentData.clear();
		audioList.clear();
		pictureList.clear();
		videoList.clear();
		contentTotalCount = 0;
		isLoadingContent = server != null;
		send(12);
		if (server == null) {
			send(8);
			return;
		}
		mContentTask.execute(new Runnable() {
			@Override
			public void run() {
				if (taskId != mContentTaskId) {
					return;
				}
				try {
					BrowseListElement[] list;
					int total;
					if (folder == null) {
						list = server.getRootBrowseList();
						total = list.length;
					} else if (depth < mBrowseDepth) {
						list = server.getParentBrowseList(0, PAGE_SIZE);
						total = server.getParentFolderChildCound();
					} else {
						list = server.getBrowseList(folder, 0, PAGE_SIZE);
						total = folder.getChildcount();
					}
					mBrowseDepth = depth;
					addContent(taskId, list, total);
					for (int start = list.length; list.length > 0 && start < total; start += list.length) {
						if (taskId != mContentTaskId) {
							return;
						}
						list = server.getBrowseList(folder, start, PAGE_SIZE);
						addContent(taskId, list, total);
					}
					contentLoaded(taskId, null, null);
				} catch (DeviceException e) {
					contentLoaded(taskId, e, folder);
				}
			}
		});
	}

	private void addContent(final int taskId, final BrowseListElement[] list, final int total) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (taskId != mContentTaskId) {
					return;
				}
				for (BrowseListElement element : list) {
					contentData.add(element);
					int type = constType.typeOfMedia(element);
					if (type == 1) {
						audioList.add(element);
					} else if (type == 2) {
						pictureList.add(element);
					} else if (type == 3) {
						videoList.add(element);
					}
				}
				contentTotalCount = Math.max(total, contentData.size());
				// a folder of pictures only shows as a grid
				isList = pictureList.size() == 0 || pictureList.size() < contentData.size();
				send(8);
			}
		});
	}

	// A folder that can't be read is an error that goes back (3); the root's stays on screen (8).
	private void contentLoaded(final int taskId, final DeviceException error, final BrowseListElement folder) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (taskId != mContentTaskId) {
					return;
				}
				isLoadingContent = false;
				if (error != null) {
					setError(error.type().name(), error.detailType());
				}
				send(error != null && folder != null ? 3 : 8);
			}
		});
	}

	public void cancelContentTask() {
		mContentTaskId++;
	}

	// selectedRender sets up and plays playingFile.
	private void play() {
		Device render = selectedRender;
		try {
			render.selectAVP(playingFile);
			render.playAVP(playingFile, 1);
			// a picture plays on while the slideshow runs
			if (playType == PlayType.PicturePlay) {
				isPlay = photoNeedContinutePlay;
			}
			playAction = PlayActionEnum.Playing;
			haveNewPlayAction = false;
			send(6);
			getVolume(render);
		} catch (DeviceException e) {
			setError(e.type().name(), e.detailType());
			isPlay = false;
			playAction = PlayActionEnum.NoPlay;
			haveNewPlayAction = false;
			send(3);
		}
	}

	// isPlay is what the user asked for: play on, or pause.
	private void playOrPause() {
		boolean play = isPlay;
		try {
			if (play) {
				selectedRender.playAVP(playingFile, 1);
			} else {
				selectedRender.pauseAVP(playingFile);
			}
			playAction = PlayActionEnum.Playing;
		} catch (DeviceException e) {
			setError(e.type().name(), e.detailType());
			isPlay = !play;
		}
		haveNewPlayAction = false;
		send(6);
	}

	private void getVolume(Device render) {
		try {
			VolumeRange range = render.getVolumeRange();
			RemoteControlData data = render.getDate(new RemoteControlData(ChannelType.CHANNEL_MASTER, 0, ControlType.Volume));
			vol = (data.getValue() - range.getMinVolume()) * 100 / (range.getMaxVolume() - range.getMinVolume());
			send(7);
		} catch (DeviceException e) {
			Log.w(TAG, "get volume failed:" + e.type());
		}
	}

	// Takes the renderer's times and state; a track that ended is followed by the next one.
	private void updatePlayTime() {
		Device render = selectedRender;
		try {
			int pass = constType.converHHMMSSToMs(playPassTime);
			int total = constType.converHHMMSSToMs(playTotalTime);
			PositionInfo position = render.getPositionInfo();
			TransportStateType state = render.getTransportInfo().getCurrentTransportState();
			playPassTime = constType.getFomatedTime(position.getRelTime());
			playTotalTime = constType.getFomatedTime(position.getTrackDuration());
			boolean playing = state == TransportStateType.PLAYING || state == TransportStateType.TRANSITIONING;
			if (isPlay && state == TransportStateType.STOPPED && total > 0 && total - pass <= END_MARGIN) {
				playNextFile();
			} else if (isPlay != playing) {
				isPlay = playing;
				send(10);
			} else {
				send(9);
			}
		} catch (DeviceException e) {
			Log.w(TAG, "get position failed:" + e.type());
		}
	}

	private void playNextFile() {
		BrowseListElement next = getNextFile();
		if (next == null) {
			isPlay = false;
			send(10);
			return;
		}
		isPlay = true;
		play(next);
	}

	// Asks the renderer to play file, as a view does when the user picks one.
	private void play(BrowseListElement file) {
		playingFile = file;
		send(11);
		haveNewPlayAction = true;
		playAction = PlayActionEnum.PrePlay;
		startGetPictureFromWebTask();
	}

	/**
	 * The file after a track's end: the same one with Repeat_one, else the next one in the playing
	 * order (the shuffled one when shuffle is on), wrapping round only with Repeat_all; null at the end.
	 */
	BrowseListElement getNextFile() {
		if (repeatState == RepeatState.Repeat_one) {
			return playingFile;
		}
		List<BrowseListElement> list = isShuffleOff || shuffleList == null ? playingList : shuffleList;
		int pos = list.indexOf(playingFile) + 1;
		if (pos < list.size()) {
			return list.get(pos);
		}
		return repeatState == RepeatState.Repeat_all ? list.get(0) : null;
	}

	/**
	 * Seeks playingFile to progress percent of its total time.
	 */
	public void startSeekTask(final int progress) {
		mPlayTask.execute(new Runnable() {
			@Override
			public void run() {
				PlayProgress target = new PlayProgress(progress, playTotalTime);
				int second = target.getLeftTime();
				try {
					if (second >= 0) {
						selectedRender.seekAVP(playingFile, new SeekDetail(SeekMode.REL_TIME, second));
						playPassTime = target.getLeftTimeString();
					}
				} catch (DeviceException e) {
					setError(e.type().name(), e.detailType());
				}
				haveNewPlayAction = false;
				send(9);
			}
		});
	}

	/**
	 * Sets the renderer's volume to vol; if it fails vol goes back to preVol.
	 */
	public void startSetVolTask() {
		mPlayTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					VolumeRange range = selectedRender.getVolumeRange();
					int value = range.getMinVolume() + vol * (range.getMaxVolume() - range.getMinVolume()) / 100;
					selectedRender.setData(new RemoteControlData(ChannelType.CHANNEL_MASTER, value, ControlType.Volume));
				} catch (DeviceException e) {
					setError(e.type().name(), e.detailType());
					vol = preVol;
				}
				send(7);
			}
		});
	}

	/**
	 * Loads the album art of playingFile, or the picture itself, into albumDrawble (5).
	 */
	public void startGetPictureFromWebTask() {
		final BrowseListElement file = playingFile;
		String album = file.getAlbumurl();
		final String url = album != null && album.length() > 0 ? album
				: playType == PlayType.PicturePlay ? file.getUrl() : null;
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url);
				if (bitmap != null && file == playingFile) {
					albumDrawble = bitmap;
					send(5);
				}
			}
		}).start();
	}

	private static Bitmap loadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "can't load " + url);
			return null;
		}
	}

	/**
	 * Shows the next picture after slideShowInterval seconds, kept within 5 to 30, and so on.
	 */
	public void continutePhotoPlay() {
		mMainHandler.removeCallbacks(mSlideShow);
		int interval = Math.max(constType.MIN_PICTURE_PLAY_INTERVAL,
				Math.min(constType.MAX_PICTURE_PLAY_INTERVAL, slideShowInterval));
		mMainHandler.postDelayed(mSlideShow, interval * 1000L);
	}

	public void stopContinutePhotoPlay() {
		mMainHandler.removeCallbacks(mSlideShow);
	}

	/**
	 * Drops what plays, e.g. when the renderer changes; the views then hide the players.
	 */
	public void hidePlayView() {
		stopContinutePhotoPlay();
		playAction = PlayActionEnum.NoPlay;
		haveNewPlayAction = false;
		playType = PlayType.NoPlay;
		playingFile = null;
		isPlay = false;
		needShowNowPlaying = false;
		needShowPlayView = false;
	}

	/**
	 * Before the app exits: no more slides, folder pages or play actions.
	 */
	public void prepareExit() {
		stopContinutePhotoPlay();
		cancelContentTask();
		playAction = PlayActionEnum.NoPlay;
		haveNewPlayAction = false;
	}

	/**
	 * Stops playingFile on the renderer, then tells the views to exit (13).
	 */
	public void stopPlayingFile() {
		final Device render = selectedRender;
		final BrowseListElement file = playingFile;
		mPlayTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					render.stopAVP(file);
				} catch (DeviceException e) {
					Log.w(TAG, "stop failed:" + e.type());
				}
				send(13);
			}
		});
	}
}
