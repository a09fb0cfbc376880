/*
 * Main remote-control screen for a connected TV. When the connection succeeds, it reads the
 * device's version string and maps it to an XMIC_TV_PHASE, then inflates a matching control layout
 * and wires its buttons to key commands sent through getCommands(). It also runs a voice daemon
 * thread that keeps a second Connection open and streams recorded audio, an embedded WebView whose
 * URL can be pushed to the TV, a touchpad that forwards phone sensor readings rotated to match the
 * screen, and a broadcast receiver for replies from the TV. currentRemoteDevice, mScrollLayout and
 * mCurrentPage are shared by almost every handler, so onConnectionSuccessful must run before any
 * button or page handler.
 */
package com.bellatra.android.apps.tvremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anymote.Key;
import com.ixnotec.rcclient.ClientEncoder;
import com.ixnotec.rcclient.Connection;
import com.ixnotec.rcclient.ConnectionEventListener;
import com.ixnotec.rcclient.audio.AudioRecordListener;
import com.ixnotec.rcclient.audio.AudioRecorder;
import com.ixnotec.rcclient.util.AudioLogFile;
import com.bellatra.android.apps.tvremote.browser.BookmarkActivity;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;
import com.bellatra.android.apps.tvremote.protocol.ProtocolConstants;
import com.bellatra.android.apps.tvremote.util.Action;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;
import com.bellatra.android.apps.tvremote.widget.SmartText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ebony main ui activity
 */
@SuppressLint("ShowToast")
public class EbonyUIActivity extends BaseActivity implements Pagehint,
		AudioRecordListener, ConnectionEventListener, View.OnLongClickListener,
		View.OnClickListener, SensorEventListener {

	public static final String ACTIVITY_NAME = "activity_name";
	public static final String CURRENT_ADDR = "current_addr";
	/**
	 * Bundle keys that saveState uses to hand the current page's title, URL and favicon JPEG bytes
	 * to BookmarkActivity.
	 */
	public static final String CURR_TITLE = "current_title";
	public static final String CURR_URL = "current_url";
	public static final String CURR_ICON = "current_icon";
	/**
	 * Static, and set in initlayout. Many handlers below call it without a null check, so they
	 * must not run before initlayout has found the scroll layout in the inflated control stub.
	 */
	public static ScrollLayout mScrollLayout;
	/**
	 * Intent extra key for the RemoteDevice that both createConnectIntent overloads attach.
	 */
	private static final String EXTRA_REMOTE_DEVICE = "remte_device";// for
																		// intent
	private static final String TV_VERSION = "tv_version";// for intent
	private static final String TAG = "EbonyUIActivity";
	/**
	 * Host address of the connected device, copied in refreshUIOnConnectionSuccessful and passed
	 * to onServiceReady to open the voice Connection.
	 */
	private static String TEST_HOST = null;
	private List<Sensor> allSensors;
	/**
	 * Filled by filtGoogleVirSensor. After onCreate, allSensors refers to this same list, so
	 * sendSensorList reports only the sensors that survived filtering.
	 */
	private ArrayList<Sensor> allSensorsFilt; // filter google vritual sensors
	private EditText mAddressEd;
	private Button mBookmark;
	private String mCurWebUrl;
	private String mCurWebTitle;
	/**
	 * Index of the visible scroll page, set only through SetCurrentPage. ShowInfo maps 0 to 3 onto
	 * info layouts, and page 1 is the start page and the only one on which the voice overlay
	 * opens.
	 */
	private int mCurrentPage;
	/**
	 * Static target device, assigned in onConnectionSuccessful. Its getVersion() decides the phase
	 * in onclick, ShowInfo, onTouch, onRelease and SetCurrentPage, and those calls dereference it
	 * directly.
	 */
	private static RemoteDevice currentRemoteDevice = null;
	/**
	 * Prefix and suffix of the page-indicator drawable name that SetCurrentPage builds; the page
	 * number and pageWithPhase go between and after them.
	 */
	private final String DOT_PREFIX = "e_dot";
	private final String DOT_SUBFIX = "_phase";
	/**
	 * Changed only in onConfigurationChanged from the display rotation. It decides how sensor axes
	 * are remapped before sending and which fixed orientation setOrientationLock pins.
	 */
	private SENOR_ORIENTATION mOrientation = SENOR_ORIENTATION.PORTRAIT;// current
																		// device
																		// orientation

	private boolean isOrientationLock = false;
	/**
	 * Message codes for mServerDataHandler: what is AMBILIGHT_STATE or AMBILIGHT_BRIGHTNESS, and
	 * for a state message arg1 is AMBILIGHT_STATE_ON or AMBILIGHT_STATE_OFF.
	 */
	private final int AMBILIGHT_STATE = 0;
	private final int AMBILIGHT_BRIGHTNESS = 1;
	private final int AMBILIGHT_STATE_ON = 1;
	private final int AMBILIGHT_STATE_OFF = 0;
	/**
	 * Local view of the TV ambilight switch. The ambi_switch click flips it and State broadcasts
	 * overwrite it. While it is false, brightness replies are ignored.
	 */
	private boolean mAmbiState = false;
	/**
	 * Request code for the bookmark screen. onActivityResult also handles request code 4, whose
	 * result sets mIsConncectCancelled.
	 */
	public static final int BOOKMARK_ACTIVITY = 3;
	public static final String BROWSER_ACTIVITY = "browser_activity";

	/**
	 * Titles of system-info rows that the TV info broadcast handler filters out before showing the
	 * list.
	 */
	private static String KERNEL_TAG = "Kernel";
	private static String PLATFORM_TAG = "Platform";
	/**
	 * Page indicator view, looked up at the end of refreshUIOnConnectionSuccessful and hidden
	 * while the ambilight panel covers the scroll layout.
	 */
	private ImageviewIndex mimageviewIndex = null;
	/**
	 * Only slot 0 is ever filled, with the mic button bound to the "mic" command on voice-capable
	 * phases.
	 */
	private RcButton[] mRcButtons = new RcButton[20];
	// Voice control
	private Connection mConnection;
	/**
	 * Mic status icon: image level 0 is idle and level 1 is speaking. Only phases that wire voice
	 * control assign it.
	 */
	private ImageView mVoiceLoading = null;
	/**
	 * Created on the UI thread in refreshUIOnConnectionSuccessful, so messages the daemon thread
	 * sends to it are handled on the UI thread.
	 */
	private VoiceControlHandler mVoiceHandler = null; // message handler for
														// voice control status

	private Handler mHandler = new Handler();
	/**
	 * Recorder obtained by setupAudioRecorder on voice phases. It stays null on other phases, so
	 * scheduleRecording and cancelRecording then do nothing to it.
	 */
	private AudioRecorder mRecord = null; // create audio record when connection
											// start
	private boolean threadflag_voice = true; // voice control daemon thread

	/**
	 * Set by onstartRecordingCommandReceived and consumed by the voice daemon, which starts
	 * recording on its next one-second pass and clears the flag. cancelRecording and onStop clear
	 * it so a pending start is dropped.
	 */
	private boolean voice_begin = false;
	private Dialog mConnectRemindDalog = null;
	/**
	 * The current daemon thread. The loop compares itself to this reference, so replacing or
	 * nulling it makes an older thread leave its loop.
	 */
	private Thread mVoiceDaemon = null; // voice control daemon thread
	/**
	 * Stub for the page set of control buttons. Its layout resource is chosen per phase before
	 * inflate, and once inflated it leaves the hierarchy.
	 */
	private ViewStub mCtrlScrollView = null; // view stub for all remote control
												// button pages
	private boolean mIsVoiceControlAvailable = false; // is voice control
														// available
	private final String mAvalibleViewTag = "CTRL_PAGE";
	/**
	 * Preferences file holding one boolean per page, keyed by mAvalibleViewTag plus the page index
	 * (page 1 gives "CTRL_PAGE1"), that records whether the page's info overlay was already shown.
	 */
	private final String CONTROLPAGEINFO = "control_page_info";
	private SharedPreferences mShowInfoPage = null;

	private WebView mWebView = null;
	private LinearLayout mBrowerView;
	/**
	 * Set from the result of request code 4. While it is true, onResume shows the reminder dialog
	 * instead of calling initconnect and starting the voice daemon.
	 */
	private boolean mIsConncectCancelled = false;

	/**
	 * Frame animation behind the push-state image. It starts when a URL is pushed and is stopped
	 * by a successful fling result broadcast.
	 */
	private AnimationDrawable animPush;
	private LinearLayout mEmptyView;
	private LinearLayout mWebContentView;
	private LinearLayout mPushLl;
	private Button mPushBtn;
	private ImageView mPushing;
	private ImageButton mGoBtn;
	private ImageButton mStopBtn;
	private ImageButton mDismissPush;
	private ProgressBar mLoadingPb;
	/**
	 * The sensor dialog currently shown. It is first the "adding" dialog, then the sensorenable
	 * broadcast replaces it with a success or failure dialog, and their buttons set it back to
	 * null.
	 */
	private Dialog mDialog = null;
	private Button startSensorBtn;
	private Button mStartTouchScrBtn;
	private ImageView sensorConnIv;
	private AnimationDrawable sensorConnAnim;
	private Bitmap mCurFavorIcon;
	private SensorManager mSensorManager;
	/**
	 * Set once the bookmark screen returns. After that initlayout no longer hides the browser view
	 * when the layout is rebuilt.
	 */
	private boolean mIsBackFromBm;
	private Bundle mSavedState;
	/**
	 * Root of the current content view, re-inflated in onConfigurationChanged. onDestroy unbinds
	 * its drawables.
	 */
	private View mMainView = null;
	/**
	 * Ambilight panel and its controls, looked up lazily by getAmbilightView.
	 * onConfigurationChanged resets this reference so the lookup repeats in the new hierarchy.
	 */
	private LinearLayout mAmbilightView = null;
	private ImageView mBrightnessView = null;
	private VerticalSeekBar mAmbiSeekbar = null;
	private VerticalSeekBar.OnSeekBarChangeListener mSeekBarListener = null;
	private ImageView mAmbiButton = null;
	/**
	 * Last positive touchpad size, or -1 before any measurement. getTouchPadSize swaps the two
	 * values to match the current orientation when the view reports no size.
	 */
	private int mScreenWidth = -1;
	private int mScreenHeight = -1;

	/**
	 * Touch handler for the open touchpad. It is rebuilt each time a touchpad opens and finalized
	 * and dropped in HideTouchPad.
	 */
	private TouchHandler mTouchHandler = null;

	private Dialog menudl = null;

	/**
	 * TV families. getCurrentVersion never returns XMIC_UNKNOWN, because a null or unmatched
	 * version falls back to XMIC_PHASE_1, so switches on the phase treat those devices as phase 1.
	 */
	public enum XMIC_TV_PHASE {
		XMIC_UNKNOWN, XMIC_PHASE_1, XMIC_PHASE_1_6940, XMIC_PHASE_2_X730, XMIC_PHASE_2_653X, XMIC_PHASE_3, XMIC_PHASE_3_9340, XMIC_PHASE_3_6000, XMIC_PHASE_3_5840, XMIC_PHASE_3_PDL, XMIC_PHASE_3_6640, XMIC_PHASE_3_6540, XMIC_PHASE_3_PDL660, XMIC_PHASE_1_6550
	}

	@Override
	protected void onResume() { // 意味着从后台重新回到了程序
		super.onResume();
		// onActivityResult runs before onResume, so a cancelled connection request is already
		// recorded here and the reminder is shown instead of reconnecting.
		if (!mIsConncectCancelled) {
			super.initconnect();
			startVoiceDemon(); // start voice connection daemon thread
		} else {
			mConnectRemindDalog = createConnectionReminder();
			mConnectRemindDalog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sensor list is read and filtered here, once, before any touchpad or sensor button
		// can send it to the TV.
		super.onCreate(savedInstanceState);
		mMainView = LayoutInflater.from(this).inflate(R.layout.ebony_main,
				null);
		setContentView(mMainView);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		allSensorsFilt = new ArrayList<Sensor>();
		filtGoogleVirSensor();

		// Every reply from the TV arrives as one of these broadcast actions, and
		// mServerDataReceiver dispatches on the action string.
		IntentFilter filter = new IntentFilter("State");
		filter.addAction("Brightness");
		filter.addAction("com.tpvaoc.smarttv.gettvinfo");
		filter.addAction("com.xmic.remote.onflingresult");
		filter.addAction("com.xmic.remote.pulledurl");
		filter.addAction("com.xmic.remote.sensorenable");
		filter.addAction("com.xmic.remote.sensor.regis");
		filter.addAction("com.xmic.remote.sensor.unregis");
		registerAppReceiver(mServerDataReceiver, filter);
		new DisplayMetrics();
	}

	/**
	 * Runs on the UI thread for the voice daemon. MSG_LOAD resets the icon to idle and stops the
	 * animation; MSG_SPEAK switches the icon to speaking and starts the animation only when page 1
	 * is showing.
	 */
	@SuppressLint("HandlerLeak")
	private final class VoiceControlHandler extends Handler {
		static final int MSG_LOAD = 0x00;
		static final int MSG_SPEAK = 0x01;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_LOAD:
				if (mVoiceLoading != null) {
					mVoiceLoading.setImageLevel(0);
					switchVoiceControlScreen(false);// animation
				}
				break;
			case MSG_SPEAK:
				// The voice overlay and its animation belong to page 1, so on other pages only the
				// icon level changes.
				if (mCurrentPage == 1) {
					switchVoiceControlScreen(true);// animation
					mVoiceLoading.setImageLevel(1);// voice gif
				} else {
					if (mVoiceLoading != null) {
						mVoiceLoading.setImageLevel(1);
					}

				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Posts to mHandler so it can be called from the packet thread. If the voice overlay is
	 * showing, it hides the overlay, stops the animation, resets the icon and clears the scroll
	 * layout's touch mode that RcButton set.
	 */
	private void cancle_ani() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout voiceCtrlPage = (LinearLayout) findViewById(R.id.c2_voice_control);
				if (voiceCtrlPage != null
						&& voiceCtrlPage.getVisibility() == View.VISIBLE) {
					voiceCtrlPage.setVisibility(View.GONE);
					switchVoiceControlScreen(false);// animation
					mVoiceLoading.setImageLevel(0);
					mScrollLayout.settouchmdoe(false);

				}
			}
		});
	}

	/**
	 * Must run after the control stub is inflated, because the scroll layout and rc_title live
	 * inside it. It starts on page 1 and leaves the browser hidden unless the user has come back
	 * from bookmarks.
	 */
	private void initlayout() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		if (mScrollLayout != null) {
			mScrollLayout.setmUImain(this);
			mScrollLayout.settouchmdoe(false);
			mScrollLayout.setToScreen(1);// 设定进入默认启动第一个 Button
		}
		if (mBrowerView != null && !mIsBackFromBm) {
			mBrowerView.setVisibility(View.INVISIBLE);
		}
		ShowRemote();
		TextView tv = (TextView) findViewById(R.id.rc_title);
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		// The requested orientation is SENSOR only while a touchpad is open, because
		// setActivityOri(true) sets it. After a rotation rebuilds the layout, this reopens the
		// sensor touchpad.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			Showtouchpad(touchpad_type.TOUCH_SENSOR);
		}

		// SetCurrentPage also shows page 1's info overlay the first time it is visited.
		SetCurrentPage(1);// hight light the second button
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost overlay first: the TV info panel, then the ambilight panel, then
		// the voice overlay, which also tells the TV to exit and stops recording. Only with none
		// of these open does the default back run.
		if (!hideTVInfo()) {
			if (mAmbilightView!=null&&mAmbilightView.getVisibility() == View.VISIBLE) {
				if (mAmbilightView != null) {
					mAmbilightView.setVisibility(View.INVISIBLE);
					mScrollLayout.setVisibility(View.VISIBLE);
					mScrollLayout.setEnabled(true);
					mimageviewIndex.setVisibility(View.VISIBLE);
				}
				mScrollLayout.settouchmdoe(false);
			} else {
				// mIsVoiceControlAvailable is true only for the X730, 653X, PHASE_3 and 9340
				// phases; on other phases back goes straight to the default handling.
				if (mIsVoiceControlAvailable) {
					final LinearLayout voiceCtrlPage = (LinearLayout) findViewById(R.id.c2_voice_control);
					if (voiceCtrlPage != null
							&& voiceCtrlPage.getVisibility() == View.VISIBLE) {
						if (mConnection != null) {
							// The exit command goes over the network, so it is sent on a new
							// thread. cancelRecording then posts the overlay teardown back to the
							// UI thread.
							Thread sendPacketThread = new Thread(
									new Runnable() {
										@Override
										public void run() {
											mConnection
													.sendPacket(ClientEncoder
															.encodeKeyCommand("exit"));
											cancelRecording();
										}
									});
							sendPacketThread.start();
						} else {
							Log.i(TAG, "mConnection is null");
						}

					} else {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			}
		}

	}

	private void playClick() {
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	/**
	 * Dispatches clicks by view id for the tab bar, control page and touchpad buttons. Several
	 * cases read currentRemoteDevice, so a connection must already be established.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_home:// 电源 home键
			// The home tab ends the session: it disconnects and closes the screen.
			disconnect();
			finish();
			break;
		case R.id.imageButton_remote:
			if (mBrowerView != null) {
				mBrowerView.setVisibility(View.INVISIBLE);
			}
			ShowRemote();
			break;
		case R.id.imageButton_source:
			mScrollLayout.setToScreen(1);
			SetCurrentPage(1);
			break;
		case R.id.ImageButton_browser:
			mBrowerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			mPushLl.setVisibility(View.GONE);
			showBrowser();
			break;
		case R.id.c2_swipe:// swipe
			// These phases get the sensor touchpad, which also sends the phone's sensor list to
			// the TV; the rest get the plain touchpad.
			XMIC_TV_PHASE phase = getCurrentVersion(currentRemoteDevice
					.getVersion());
			switch (phase) {
			case XMIC_PHASE_1_6940:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
				Showtouchpad(touchpad_type.TOUCH_SENSOR);
				break;
			default:
				Showtouchpad(touchpad_type.TOUCH_NORMAL);
				break;
			}
			break;
		case R.id.c2_keyboard:
		case R.id.c2_keyboard_middle:
			// Listed phases open EbonyKeyboardActivity and the others open EbonyKeyboardTouchPad;
			// both the left and middle keyboard buttons come here.
			XMIC_TV_PHASE version = getCurrentVersion(currentRemoteDevice
					.getVersion());
			switch (version) {
			case XMIC_PHASE_1_6940:
			case XMIC_PHASE_2_X730:
			case XMIC_PHASE_3_PDL660:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
			case XMIC_PHASE_1_6550:
				showActivity(EbonyKeyboardActivity.class);
				break;
			default:
				showActivity(EbonyKeyboardTouchPad.class);
				break;
			}
			break;
		case R.id.c3_option:
			XMIC_TV_PHASE phase1 = getCurrentVersion(currentRemoteDevice
					.getVersion());
			// Sends a full menu press as a down and an up event, then returns to page 1.
			getCommands().key(Key.Code.KEYCODE_MENU, Key.Action.DOWN);// 标准键码，向tv端发送
			getCommands().key(Key.Code.KEYCODE_MENU, Key.Action.UP);

			mScrollLayout.setToScreen(1);// 设定进入默认启动第一个 Button
			SetCurrentPage(1);
			break;
		case R.id.title_info:
			// The info overlay is not shown while a touch overlay has the scroll layout in touch
			// mode.
			if (!ScrollLayout.gettouchmode()) {
				ShowInfo();

			}
			break;
		case R.id.ambi_back:
			if (mAmbilightView != null) {
				mAmbilightView.setVisibility(View.INVISIBLE);
				mScrollLayout.setVisibility(View.VISIBLE);
				mScrollLayout.setEnabled(true);
				mimageviewIndex.setVisibility(View.VISIBLE);
			}
			mScrollLayout.settouchmdoe(false);
			break;
		case R.id.ambi_switch:
			// Turning off updates the panel at once and sends the switch-off request. Turning on
			// shows a pending dialog, sends the switch-on request and then the (3, 0) brightness
			// enquiry; the State and Brightness reply broadcasts update the panel and dismiss the
			// dialog.
			mAmbiState = !mAmbiState;
			if (!mAmbiState) {
				ambilightSwitcher(false, 0);
				getCommands().ambilightSwitcher(2, 0);
			} else {
				showPendingDialog(getResources().getString(
						R.string.connecting_message));
				getCommands().ambilightSwitcher(2, 1);
				getCommands().ambilightSwitcher(3, 0);
			}
			break;
		case R.id.c2_touchpad_tap:
			HideTouchPad();
			break;
		case R.id.c2_tap_pull_url:
			// Asks the TV for its current URL; the answer comes back as the pulledurl broadcast,
			// which opens the browser on it.
			getCommands().pullUrl("");
			break;

		case R.id.img_gsensor_lock:
			// The lock state is applied using the negated flag and the flag is then flipped, so
			// isOrientationLock always holds the state last passed to setOrientationLock.
			setOrientationLock(!isOrientationLock);
			isOrientationLock = !isOrientationLock ? true : false;
			break;
		}

	}

	/**
	 * Locking pins the orientation the screen is in now, taken from mOrientation; unlocking
	 * returns to sensor-driven rotation. The lock icon shows which state is active.
	 */
	private void setOrientationLock(boolean state) {
		ImageView txtLock = (ImageView) findViewById(R.id.img_gsensor_lock);
		if (state) {
			if (txtLock != null) {
				txtLock.setImageResource(R.drawable.gsensor_lock_selector);
			}
			switch (mOrientation) {
			case PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case REVERSE_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case REVERSE_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		} else {
			if (txtLock != null) {
				txtLock.setImageResource(R.drawable.gsensor_unlock_selector);
			}
			// Unlocking uses the same SENSOR orientation as an open touchpad.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * ShowRemote and showBrowser only swap the tab icons; the callers change the browser view's
	 * visibility themselves.
	 */
	private void ShowRemote() {
		ImageButton remote = (ImageButton) findViewById(R.id.imageButton_remote);
		ImageButton browser = (ImageButton) findViewById(R.id.ImageButton_browser);
		if (remote != null) {
			remote.setImageResource(R.drawable.e_tabbar_select_remote);
		}
		if (browser != null) {
			browser.setImageResource(R.drawable.browser_normal);
		}
	}

	private void showBrowser() {
		ImageButton remote = (ImageButton) findViewById(R.id.imageButton_remote);
		ImageButton browser = (ImageButton) findViewById(R.id.ImageButton_browser);
		if (browser != null) {
			browser.setImageResource(R.drawable.browser_select);
		}
		if (remote != null) {
			remote.setImageResource(R.drawable.e_tabbar_unselect_remote);
		}
	}

	/**
	 * When the key is absent, this returns the four-character string "null", not a null reference.
	 */
	private String getString(Context context, String key, String File) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				File, 0);
		String values = sharedPreferences.getString(key, "null");
		return values;
	}

	private void setString(Context context, String key, String values,
			String File) {
		SharedPreferences userInfo = context.getSharedPreferences(File,
				Context.MODE_PRIVATE);
		userInfo.edit().putString(key, values).commit();
	}

	/**
	 * Builds a full-screen info overlay for the current page. The layout depends on the page and,
	 * for pages 0 and 1, on the phase. Pages outside 0 to 3 return without showing anything, and
	 * any touch on the overlay dismisses it.
	 */
	private void ShowInfo() {
		int layout;
		menudl = new Dialog(this, R.style.dialog);
		switch (mCurrentPage) {
		case 0:// page 1 info
			XMIC_TV_PHASE phase = getCurrentVersion(currentRemoteDevice
					.getVersion());
			if ((phase == XMIC_TV_PHASE.XMIC_PHASE_3_9340)
					|| phase == XMIC_TV_PHASE.XMIC_PHASE_1_6940
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6000)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_PDL660)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_5840)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_1_6550)) {
				layout = R.layout.ebony_info_page1_9341;
			} else {
				layout = R.layout.ebony_info_page1;
			}
			break;
		case 1:
			phase = getCurrentVersion(currentRemoteDevice.getVersion());
			if ((phase == XMIC_TV_PHASE.XMIC_PHASE_1)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6000)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_1_6940)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6640)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6540)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_PDL660)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_3_5840)
					|| (phase == XMIC_TV_PHASE.XMIC_PHASE_1_6550)) {
				layout = R.layout.ebony_info_page2_phase1;
			} else {
				layout = R.layout.ebony_info_page2;
			}
			break;
		case 2:
			layout = R.layout.ebony_info_page3;
			break;
		case 3:
			layout = R.layout.ebony_info_page5;
			break;
		default:
			return;
		}

		final LinearLayout ls_menu = (LinearLayout) getLayoutInflater()
				.inflate(layout, null);

		// When the mic button is hidden, the voice hint row is hidden too, so the overlay does not
		// describe a missing button.
		KeyCodeButton mMicBtn = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
		if (mMicBtn != null) {
			if (mMicBtn.getVisibility() == View.GONE) {
				TextView mVoiceHint = (TextView) ls_menu
						.findViewById(R.id.c2_hint4);
				if (mVoiceHint != null) {
					mVoiceHint.setVisibility(View.GONE);
				}
			}
		}

		// add quick guide for 6640
		TextView txt = (TextView) ls_menu.findViewById(R.id.textView_hint3);
		XMIC_TV_PHASE phase = getCurrentVersion(currentRemoteDevice
				.getVersion());
		// For 6640 and 6540, page 0's third hint gets replacement text and page 1's third hint is
		// hidden.
		if ((txt != null)
				&& (mCurrentPage == 0)
				&& (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6640 || phase == XMIC_TV_PHASE.XMIC_PHASE_3_6540)
		) {
			txt.setText(getResources().getString(R.string.c1_info_3));
		}
		if ((txt != null)
				&& (mCurrentPage == 1)
				&& (phase == XMIC_TV_PHASE.XMIC_PHASE_3_6640 || phase == XMIC_TV_PHASE.XMIC_PHASE_3_6540)
		) {
			txt.setVisibility(View.INVISIBLE);
		}
		// Returning false lets the touch carry on after the overlay is dismissed.
		ls_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menudl.isShowing()) 
					menudl.dismiss();
				return false;
			}	
		});
		menudl.setContentView(ls_menu);

		// Takes the whole display size so that, with top-left gravity, the dialog covers the
		// entire screen.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int w = d.getWidth();
		int h = d.getHeight();

		Window window = menudl.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.width = w;
		lp.height = h;

		menudl.onWindowAttributesChanged(lp);
		menudl.show();
	}

	/**
	 * Reverse of Showtouchpad: hides the URL and gyro icons, slides the pad up, clears touch mode
	 * and returns to portrait. It then finalizes and drops the touch handler and stops sensor
	 * forwarding.
	 */
	private void HideTouchPad() {
		LinearLayout touchpad = (LinearLayout) findViewById(R.id.c2_touchpad);
		ImageView pullURLImg = (ImageView) findViewById(R.id.c2_tap_pull_url);
		if (pullURLImg != null) {
			pullURLImg.setVisibility(View.INVISIBLE);
		}
		ImageView touchGyroImg = (ImageView) findViewById(R.id.img_gyro);
		if (touchGyroImg != null) {
			touchGyroImg.setVisibility(View.INVISIBLE);
		}
		ImageView touchGyroTxt = (ImageView) findViewById(R.id.img_gsensor_lock);
		if (touchGyroTxt != null) {
			touchGyroTxt.setVisibility(View.INVISIBLE);
		}
		// The pad is set GONE right after the animation starts.
		Animation up = AnimationUtils.loadAnimation(this,
				R.anim.translate_up_animation);
		touchpad.startAnimation(up);
		touchpad.setVisibility(View.GONE);
		mScrollLayout.settouchmdoe(false);
		// set orientation portrait
		setActivityOri(false);
		Log.i(TAG, TAG + ": HideTouchpad->finilize touch handler");
		// finalize() is called directly; any Throwable is logged and the handler is then left for
		// collection.
		if (mTouchHandler != null) {
			try {
				mTouchHandler.finalize();
				mTouchHandler = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// remove sensors' listener
		removeSensorListner();

	}

	/**
	 * Touchpad variant without type or size: it opens the pad and builds a handler with the
	 * constructor that takes no screen size.
	 */
	private void Showtouchpad() {

		LinearLayout touchpad = (LinearLayout) findViewById(R.id.c2_touchpad);
		Animation down = AnimationUtils.loadAnimation(this,
				R.anim.translate_down_animation);
		touchpad.startAnimation(down);
		touchpad.setVisibility(View.VISIBLE);
		mScrollLayout.settouchmdoe(true);
		setActivityOri(true);
		if (mTouchHandler != null) {
			mTouchHandler = null;
		}
		mTouchHandler = new TouchHandler(touchpad,
				TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
	}

	/**
	 * Opens the touchpad. TOUCH_URL reveals the pull-URL icon; TOUCH_SENSOR allows rotation and,
	 * if the gyro progress bar exists, sends the sensor list and shows progress until the
	 * sensorenable reply. Every type then slides the pad in and builds a fresh touch handler.
	 */
	private void Showtouchpad(touchpad_type state) {
		LinearLayout touchpad = (LinearLayout) findViewById(R.id.c2_touchpad);
		switch (state) {
		case TOUCH_URL:
			ImageView pullURLImg = (ImageView) touchpad
					.findViewById(R.id.c2_tap_pull_url);
			if (pullURLImg != null) {
				pullURLImg.setVisibility(View.VISIBLE);
			}
			break;
		// Sensor mode unlocks rotation so that mOrientation follows the device and sensor axes can
		// be remapped.
		case TOUCH_SENSOR:
			setActivityOri(true);
			ProgressBar sensorProg = (ProgressBar) touchpad
					.findViewById(R.id.progress_gyro);
			if (sensorProg != null) {
				sensorProg.setVisibility(View.VISIBLE);
				sendSensorList();
			}
			break;
		default:
			break;
		}

		Animation down = AnimationUtils.loadAnimation(this,
				R.anim.translate_down_animation);

		touchpad.startAnimation(down);
		touchpad.setVisibility(View.VISIBLE);
		mScrollLayout.settouchmdoe(true);
		// The pad has only just become visible, so its size may still be zero. getTouchPadSize
		// then falls back to the stored size, swapped to the current orientation.
		getTouchPadSize(touchpad.getWidth(), touchpad.getHeight());
		Log.i(TAG, "mScreenWidth = " + mScreenWidth + " mScreenHeight = "
				+ mScreenHeight);
		if (mTouchHandler != null) {
			mTouchHandler = null;
		}
		// Without any measured size the handler is built without screen dimensions.
		if (mScreenWidth > 0 && mScreenHeight > 0) {
			mTouchHandler = new TouchHandler(touchpad,
					TouchHandler.Mode.POINTER_MULTITOUCH, getCommands(),
					mScreenWidth, mScreenHeight);
		} else {
			mTouchHandler = new TouchHandler(touchpad,
					TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
		}

	}

	/**
	 * Which touchpad extras Showtouchpad reveals: the pull-URL icon, the sensor list and progress,
	 * or nothing.
	 */
	enum touchpad_type {
		TOUCH_URL, TOUCH_SENSOR, TOUCH_NORMAL
	}

	/**
	 * true allows sensor rotation and false pins portrait. initlayout reads the SENSOR value to
	 * detect an open touchpad.
	 */
	private void setActivityOri(boolean state) {
		if (state) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Records the page, shows its first-visit info overlay and picks the indicator drawable. For
	 * page 1 on PHASE_3 the name is "e_dot" + 2 + "_phase" + 2 = "e_dot2_phase2", and on PHASE_1
	 * it is "e_dot2_phase1".
	 */
	@Override
	public void SetCurrentPage(int currentpage) {
		mCurrentPage = currentpage;
		ImageView dot = (ImageView) findViewById(R.id.imageButton_dot);
		showInfoPage(currentpage);

		// The concatenation is never null, so the image is set whenever the dot view exists; the
		// identifier is resolved by name at runtime.
		String imgFootor = DOT_PREFIX + (currentpage + 1) + DOT_SUBFIX
				+ pageWithPhase(currentRemoteDevice.getVersion());
		if (imgFootor != null && dot != null) {
			int id = EbonyUIActivity.this.getResources().getIdentifier(
					imgFootor, "drawable", EbonyUIActivity.this.getPackageName());
			dot.setImageResource(id);
		}
	}

	/**
	 * Shows the page's info overlay only on the first visit and stores that fact in preferences.
	 * If a touch overlay is active at that moment, the page is still marked as seen and its
	 * overlay will not come back.
	 */
	private void showInfoPage(int index) {
		if (mShowInfoPage == null) {
			mShowInfoPage = getSharedPreferences(CONTROLPAGEINFO, MODE_PRIVATE);
		}
		String page = mAvalibleViewTag + index;

		if (!mShowInfoPage.getBoolean(page, false)) {
			if (!ScrollLayout.gettouchmode()) {
				ShowInfo();
			}
			SharedPreferences.Editor editor = mShowInfoPage.edit();
			editor.putBoolean(page, true);
			editor.commit();
		}
	}

	/**
	 * Only NAVBAR and POWER are forwarded to their execute methods; any other action is ignored.
	 */
	public void SendCommand(Action action) {
		switch (action) {
		case NAVBAR:
			Action.NAVBAR.execute(getCommands());
			break;
		case POWER:
			Action.POWER.execute(getCommands());
			break;
		default:
			break;
		}
	}

	/**
	 * Power needs confirmation: a single power key press is sent only when OK is chosen, and the
	 * dialog cannot be cancelled by back.
	 */
	private AlertDialog buildComfirmDialog() {
		AlertDialog dialog = new AlertDialog.Builder(EbonyUIActivity.this)
				.setTitle(R.string.power_confirm_title)
				.setMessage(R.string.power_confirm_content)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						getCommands().keyPress(Key.Code.KEYCODE_TV_POWER);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		return dialog;
	}

	/**
	 * Called on key down. Keys that break out of the switch are sent down and then return to page
	 * 1; keys that return early are handled entirely inside their case. The groups must match
	 * onRelease so every down gets its matching up.
	 */
	@Override
	public void onTouch(Key.Code keyCode) {
		playClick();

		switch (keyCode) {
		// These keys are sent down unchanged and also send the user back to page 1.
		case KEYCODE_HOME:
		case KEYCODE_MENU:
		case KEYCODE_INFO:
		case KEYCODE_BOOKMARK:
		case KEYCODE_DVR:
		case KEYCODE_MEDIA_SKIP_BACK:
		case KEYCODE_MEDIA_SKIP_FORWARD:
		case KEYCODE_TV_INPUT:
		case KEYCODE_AVR_INPUT:

			break;
		// Phase 1, 6940 and 6550 send the guide key down and return to page 1. Every other phase
		// opens the ambilight panel instead and sends no key.
		case KEYCODE_GUIDE:
			XMIC_TV_PHASE phase = getCurrentVersion(currentRemoteDevice
					.getVersion());
			switch (phase) {
			case XMIC_PHASE_1:
			case XMIC_PHASE_1_6940:
			case XMIC_PHASE_1_6550:
				getCommands().key(keyCode, Key.Action.DOWN);
				mScrollLayout.setToScreen(1);// 设定进入默认启动第一个 Button
				SetCurrentPage(1);
				return;
			default:
				startAmbilight();
				return;
			}
		// PHASE_1 and 653X send a menu down instead of the STB power key. Other phases show a
		// toast and then fall through to send the STB power key down and return to page 1.
		case KEYCODE_STB_POWER:
			switch (getCurrentVersion(currentRemoteDevice.getVersion())) {
			case XMIC_PHASE_1:
			case XMIC_PHASE_2_653X:
				getCommands().key(Key.Code.KEYCODE_MENU, Key.Action.DOWN);// 标准键码，向tv端发送
				mScrollLayout.setToScreen(1);// 设定进入默认启动第一个 Button
				SetCurrentPage(1);
				return;
			default:
				Toast.makeText(
						getApplication(),
						getResources().getString(R.string.c1_RC_finder_title),
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		// TV power sends nothing on down; the confirmation dialog does the sending.
		case KEYCODE_TV_POWER:
			AlertDialog dialog = buildComfirmDialog();
			dialog.show();
			return;

		// Any other key is sent down and the page stays where it is.
		default:
			getCommands().key(keyCode, Key.Action.DOWN);
			return;
		}
		getCommands().key(keyCode, Key.Action.DOWN);
		Log.e(TAG, "keycode = " + keyCode.getNumber());
		mScrollLayout.setToScreen(1);// 设定进入默认启动第一个 Button
		SetCurrentPage(1);
	}

	@Override
	protected void onPause() { // 意味着你的用户界面不再处于前台焦点
		super.onPause();
		if (mScrollLayout != null) {
			mScrollLayout.settouchmdoe(false);
		}
		stopVoiceDemon();
	}

	/**
	 * Sends the key-up that matches what onTouch sent down. Guide on phases that opened ambilight
	 * sends nothing, TV power sends nothing, and STB power on PHASE_1 and 653X sends menu up;
	 * everything else sends its own key up.
	 */
	@Override
	public void onRelease(Key.Code keyCode) {
		switch (keyCode) {
		// The phases listed here are exactly those for which onTouch opened the ambilight panel.
		// The default covers phase 1, 6940 and 6550, which sent guide down.
		case KEYCODE_GUIDE:
			switch (getCurrentVersion(currentRemoteDevice.getVersion())) {
			case XMIC_PHASE_2_X730:
			case XMIC_PHASE_2_653X:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
			case XMIC_PHASE_3_6640:
			case XMIC_PHASE_3_6540:
			case XMIC_PHASE_3_PDL:
			case XMIC_PHASE_3_PDL660:
				return;
			default:
				getCommands().key(keyCode, Key.Action.UP);
				return;
			}
		case KEYCODE_TV_POWER:
			return;
		case KEYCODE_STB_POWER:
			switch (getCurrentVersion(currentRemoteDevice.getVersion())) {
			case XMIC_PHASE_1:
			case XMIC_PHASE_2_653X:
				getCommands().key(Key.Code.KEYCODE_MENU, Key.Action.UP);
				return;
			default:
				break;
			}
			break;
		default:

			break;
		}
		getCommands().key(keyCode, Key.Action.UP);
	}

	/**
	 * Builds the intent that opens this screen with the device as an extra. The second overload
	 * also passes the TV version string.
	 */
	public static Intent createConnectIntent(Context ctx,
			RemoteDevice recentlyConnected) {
		Intent intent = new Intent(ctx, EbonyUIActivity.class);
		recentlyConnected.description();
		intent.putExtra(EXTRA_REMOTE_DEVICE, recentlyConnected);
		return intent;
	}

	public static Intent createConnectIntent(Context ctx,
			RemoteDevice recentlyConnected, String TVVersion) {
		Intent intent = new Intent(ctx, EbonyUIActivity.class);
		intent.putExtra(EXTRA_REMOTE_DEVICE, recentlyConnected);
		intent.putExtra(TV_VERSION, TVVersion);
		return intent;
	}

	@Override
	protected void onDestroy() {
		// Closes the voice connection and detaches the recorder before the activity goes away, so
		// no more packets or audio callbacks reach it.
		if (mConnection != null) {// 当手机主动断开连接时，通知server端
			mConnection.close();
			mConnection = null;
		}
		cleanupAudioRecorder(); // for voice control
		// Stops any sensor forwarding still registered by the sensor.regis broadcast.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		if (mMainView != null) {
			unbindDrawables(mMainView);
			System.gc();
		}
		// Unregisters the receiver that onCreate registered, then lets the base class finish.
		unregisterReceiver(mServerDataReceiver);
		super.onDestroy();
	}

	/**
	 * Creates the voice Connection once, on port 4321, and opens it on a new thread because
	 * opening does network work.
	 */
	private void onServiceReady(boolean ok, String host, int port) {
		if (mConnection == null) {
			// An existing connection is kept and only reopened, so repeated connection successes
			// do not stack up connections.
			mConnection = new Connection(this, host, 4321);
		} else {
			Log.i(TAG, "mConnection != null");
		}
		if (mConnection != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mConnection.open();
				}
			}).start();
		} else {
			Log.i(TAG, "onServiceReady(boolean ok, String host, int port)"
					+ " mConnection is null ");
		}

	}

	/**
	 * Gets the shared AudioRecorder and registers this activity as its listener, once per
	 * activity.
	 */
	public void setupAudioRecorder() {
		if (mRecord == null) {
			mRecord = AudioRecorder.getAudioRecorder();
			mRecord.addAudioRecordListener(this);
		} else {
			Log.i(TAG, "mRecord != null");
		}
	}

	/**
	 * Detaches from the shared recorder before dropping the reference, so it no longer calls back
	 * into this activity.
	 */
	public void cleanupAudioRecorder() {
		if (mRecord != null) {
			mRecord.removeAudioRecordListener(this);
		}
		mRecord = null;
	}

	/**
	 * Only raises the flag; the voice daemon starts recording within about one second.
	 */
	@Override
	public void onstartRecordingCommandReceived() {
		voice_begin = true;
	}

	/**
	 * A stop command from the server ends recording and closes the voice overlay.
	 */
	@Override
	public void onstopRecordingCommandReceived() {
		cancelRecording();
	}

	/**
	 * Starts audio capture. Chunks then arrive through onAudioChunkRecorded.
	 */
	private void scheduleRecording() {
		if (mRecord != null) {
			mRecord.startRecording();
		} else {
			Log.d(TAG, "mRecord.startRecording() ====2222");
		}
	}

	/**
	 * The overlay teardown is posted to the UI thread. The flag is cleared so the daemon does not
	 * start a recording still pending, and only then is the recorder stopped.
	 */
	private void cancelRecording() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cancle_ani();
			}
		});
		voice_begin = false;
		if (mRecord != null) {
			mRecord.stopRecording();
		}
	}

	/**
	 * A connection error ends any voice session the same way a server stop does.
	 */
	public void handleConnectionError() {
		voice_begin = false;
		cancelRecording();
	}

	/**
	 * onRecordingStart and onRecordingStop tell the server on a new thread that audio is starting
	 * or stopping, wrapping the chunks sent between them.
	 */
	@Override
	public void onRecordingStart() {
		if (mConnection != null) {
			Thread sendPacketThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnection.sendPacket(ClientEncoder
							.encodeAudioStartStop(true));
				}
			});
			sendPacketThread.start();
		} else {
			Log.w(TAG, "onRecordingStart() mConnection is null");
		}
	}

	@Override
	public void onRecordingStop() {
		if (mConnection != null) {
			Thread sendPacketThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnection.sendPacket(ClientEncoder
							.encodeAudioStartStop(false));
				}
			});
			sendPacketThread.start();
		} else {
			Log.i(TAG, "onRecordingStop() mConnection is null");
		}
	}

	@Override
	public void onRecordingEndAlert() {
	}

	/**
	 * Chunks are sent on the thread that delivers them, with no extra thread, unlike the start and
	 * stop packets. Without a connection the chunk is logged and dropped.
	 */
	@Override
	public void onAudioChunkRecorded(short[] buffer, int length) {
		if (mConnection != null) {
			mConnection.sendPacket(ClientEncoder.encodeAudioChunk(buffer,
					length));
		} else {
			Log.i(TAG, "onAudioChunkRecorded(short[] buffer, int length)"
					+ " mConnection is null");
		}
	}

	/**
	 * Clearing the flag keeps the daemon from starting a recording while the screen is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		voice_begin = false;
	}

	/**
	 * Finds and wires the browser controls. It is called only for XMIC_PHASE_3, so on other phases
	 * these fields stay null.
	 */
	private void setUpBrowserView() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setOnLongClickListener(this);
		// JavaScript is enabled so pages work in the embedded browser.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mAddressEd = (EditText) findViewById(R.id.address);
		// An empty address field is pre-filled with a default start page.
		if (mAddressEd.getText().toString().equals("")) {
			mAddressEd.setText("http://www.baidu.com/");
		}
		mLoadingPb = (ProgressBar) findViewById(R.id.progress);
		mPushLl = (LinearLayout) findViewById(R.id.push_url_layout);
		mPushBtn = (Button) findViewById(R.id.push_url_btn);
		mPushBtn.setOnClickListener(this);
		mPushing = (ImageView) findViewById(R.id.push_url_state);
		mDismissPush = (ImageButton) findViewById(R.id.dismiss_push_icon);
		mDismissPush.setOnClickListener(this);
		mEmptyView = (LinearLayout) findViewById(R.id.empty_url);
		mGoBtn = (ImageButton) findViewById(R.id.go);
		mGoBtn.setOnClickListener(this);
		mStopBtn = (ImageButton) findViewById(R.id.stop);
		mStopBtn.setOnClickListener(this);
		mBookmark = (Button) findViewById(R.id.bookmark_icon);
		mBookmark.setOnClickListener(this);
		mWebContentView = (LinearLayout) findViewById(R.id.web_content);
		animPush = (AnimationDrawable) mPushing.getBackground();
		// Opens the favicon store in a private "icons" directory, so onReceivedIcon can receive
		// page icons.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

	}

	/**
	 * Handles the browser and sensor buttons that are registered through setOnClickListener;
	 * layout buttons with other ids go to onclick.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.bookmark_icon:
			Intent intent = new Intent(EbonyUIActivity.this,
					BookmarkActivity.class);
			// Refreshes mSavedState just before it is attached, so the bookmark screen sees the
			// page currently shown.
			saveState();
			intent.putExtras(mSavedState);
			startActivityForResult(intent, BOOKMARK_ACTIVITY);
			break;
		case R.id.go:
			loadUrl();
			break;
		case R.id.stop:
			mWebView.stopLoading();
			break;
		// Sends the typed address to the TV and starts the pushing animation. The onflingresult
		// broadcast later stops it or reports a failure.
		case R.id.push_url_btn:
			String urlStr = mAddressEd.getText().toString();
			getCommands().flingUrl(urlStr);
			animPush.start();
			break;
		case R.id.dismiss_push_icon:
			mPushLl.setVisibility(View.GONE);
			break;
		case R.id.start_touch_screen:
			Intent intent1 = new Intent(EbonyUIActivity.this,
					TouchScreenActivity.class);
			startActivity(intent1);
			break;
		// The adding dialog is reused if one already exists. The sensor list is then sent, and the
		// sensorenable reply swaps the dialog for a result.
		case R.id.start_sensor:
			if (mDialog == null) {
				mDialog = creatAddingSensorDialog();
			}
			mDialog.show();
			sendSensorList();
			break;
		default:
			break;
		}
	}

	/**
	 * A long press on the page reveals the push-to-TV bar, and the event is consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.web_view) {
			mPushLl.setVisibility(View.VISIBLE);
		}
		return true;
	}

	private void loadUrl() {
		mEmptyView.setVisibility(View.GONE);
		mWebContentView.setVisibility(View.VISIBLE);
		String urlStr = mAddressEd.getText().toString();
		if (urlStr != null) {
			// New clients are attached on every load so progress, title and navigation callbacks
			// reach this activity.
			mWebView.setWebChromeClient(new MyRemoteWebChromeClient());
			mWebView.setWebViewClient(new MyRemoteWebViewClient());
			// A URL already starting with a network scheme is loaded as typed and becomes the URL
			// that is saved.
			if (URLUtil.isNetworkUrl(urlStr)) {
				mWebView.loadUrl(urlStr);
				mCurWebUrl = urlStr;
			} else {
				if (urlStr.startsWith("www.")) {
					urlStr = "http://" + urlStr + "/";
					mWebView.loadUrl(urlStr);
					mCurWebUrl = urlStr;
				} else {
					// Search URLs do not update mCurWebUrl, so the bookmark bundle keeps the last
					// real page URL.
					urlStr = "http://www.baidu.com/s?wd=" + Uri.encode(urlStr);
					mWebView.loadUrl(urlStr);
				}
			}
			mAddressEd.setText(urlStr);
		}
	}

	/**
	 * Shows load progress under 100 and restores the address field background when the page is
	 * done. It also caches the title and icon that saveState passes to bookmarks.
	 */
	private class MyRemoteWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides and the address field gets its normal background back.
			if (newProgress < 100) {
				mLoadingPb.setVisibility(View.VISIBLE);
				mLoadingPb.setProgress(newProgress);
				mAddressEd.setBackgroundResource(R.color.transparent);
			} else {
				mLoadingPb.setVisibility(View.INVISIBLE);
				mAddressEd.setBackgroundResource(R.drawable.input_normal);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			mCurFavorIcon = icon;
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mCurWebTitle = title;
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Swaps the go and stop buttons while a page is loading and keeps link navigation inside the
	 * embedded browser.
	 */
	private class MyRemoteWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mStopBtn.setEnabled(true);
			mStopBtn.setVisibility(View.VISIBLE);
			mGoBtn.setEnabled(false);
			mGoBtn.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mGoBtn.setEnabled(true);
			mGoBtn.setVisibility(View.VISIBLE);
			mStopBtn.setEnabled(false);
			mStopBtn.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}

		/**
		 * Links are loaded in this same view, and the address field and saved URL follow them.
		 * Returning true tells the WebView the load was already handled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			mAddressEd.setText(url);
			mCurWebUrl = url;
			return true;
		}
	}

	/**
	 * Builds a new bundle each time. URL and title are stored only when both are known, and the
	 * favicon is stored as JPEG bytes at full quality.
	 */
	public void saveState() {
		mSavedState = new Bundle();
		if (mCurWebUrl != null && mCurWebTitle != null) {
			mSavedState.putString(CURR_URL, mCurWebUrl);
			mSavedState.putString(CURR_TITLE, mCurWebTitle);
		}
		if (mCurFavorIcon != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mCurFavorIcon.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			mSavedState.putByteArray(CURR_ICON, bitmapByte);
		}
	}

	/**
	 * Request BOOKMARK_ACTIVITY loads the chosen URL when the result is OK and marks the return
	 * from bookmarks whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BOOKMARK_ACTIVITY) {
			mIsBackFromBm = true;
			if (resultCode == RESULT_OK) {
				mAddressEd.setText(data.getStringExtra("selectUrl"));
				loadUrl();
			}
		} else if (requestCode == 4) {
			// For request 4, cancel sets the flag and OK clears it; onResume reads the flag right
			// after this.
			if (resultCode == RESULT_CANCELED) {
				mIsConncectCancelled = true;
			} else if (resultCode == RESULT_OK) {
				mIsConncectCancelled = false;
			}
		}
	}

	/**
	 * Binds an image view to a named voice-server command. On click it opens the voice overlay
	 * when page 1 is showing and sends the command on a new thread.
	 */
	private class RcButton implements View.OnClickListener {

		private String mCommandName;

		public RcButton(Activity activity, int resId, String commandName) {
			mCommandName = commandName;
			ImageView b = (ImageView) activity.findViewById(resId);
			b.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The overlay starts without animation; MSG_SPEAK starts the animation once the server
			// asks for recording.
			if (mCurrentPage == 1) {
				LinearLayout voiceCtrlPage = (LinearLayout) findViewById(R.id.c2_voice_control);
				if (voiceCtrlPage != null) {
					voiceCtrlPage.setVisibility(View.VISIBLE);
					switchVoiceControlScreen(false);// animation

					mScrollLayout.settouchmdoe(true);

				}
			}
			// Each click sends the encoded command over the voice connection on its own thread.
			if (mConnection != null) {
				Thread sendPacketThread = new Thread(new Runnable() {
					@Override
					public void run() {
						mConnection.sendPacket(ClientEncoder
								.encodeKeyCommand(mCommandName));
					}
				});
				sendPacketThread.start();
			} else {
				Log.i(TAG, "mConnection is null");
			}
		}
	}

	/**
	 * Dispatches TV replies by action: fling result, pulled URL, sensor enable, ambilight state
	 * and brightness, TV info, and sensor register or unregister. Ambilight replies are turned
	 * into messages and handled at once on this thread.
	 */
	private BroadcastReceiver mServerDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A successful push closes the browser and opens the touchpad with the pull-URL icon,
			// so the page can later be pulled back.
			if (intent.getAction()
					.equals("com.xmic.remote.onflingresult")) {
				if (intent.getStringExtra("com.xmic.remote.result")
						.equals("com.xmic.remote.onflingresult.suc")) {
					animPush.stop();
					mPushLl.setVisibility(View.GONE);
					mBrowerView.setVisibility(View.INVISIBLE);
					Showtouchpad(touchpad_type.TOUCH_URL);
				} else {
					// Only the explicit failure value shows the failure dialog; any other result
					// value is ignored.
					if (intent
							.getStringExtra("com.xmic.remote.result")
							.equals("com.xmic.remote.onflingresult.fail")) {
						Dialog dialog = new AlertDialog.Builder(
								EbonyUIActivity.this)
								.setTitle(R.string.send_url_to_tv_fail).create();
						dialog.show();
					}
				}
			} else if (intent
					.getAction()
					.equals("com.xmic.remote.pulledurl")) {
				// A pulled URL closes the touchpad and reopens the browser on that address.
				String pulledUrl = intent
						.getStringExtra("com.xmic.remote.pulledurl.key");
				if (pulledUrl != null) {
					EbonyUIActivity.this.HideTouchPad();
					mBrowerView.setVisibility(View.VISIBLE);
					mPushLl.setVisibility(View.GONE);
					mAddressEd.setText(pulledUrl);
					loadUrl();
				}
			} else if (intent
					.getAction()
					.equals("com.xmic.remote.sensorenable")) {
				// Ends the sensor request: the progress bar hides, and on success the gyro and
				// lock icons appear; on failure the gyro icon stays hidden and a toast is shown.
				String sucOrFail = intent
						.getStringExtra("com.xmic.remote.sensorenable.key");
				if (mDialog != null) { // the game pad's "adding sensor" dialog gives way to the result
					mDialog.dismiss();
					mDialog = sucOrFail.equals("com.xmic.remote.sensorenable.suc")
							? creatAddSensorSucDlg() : creatAddSensorFailDlg();
					mDialog.show();
				}
				ProgressBar pb = (ProgressBar) findViewById(R.id.progress_gyro);
				if (pb != null) {
					pb.setVisibility(View.INVISIBLE);
				}
				ImageView txtGyro = (ImageView) findViewById(R.id.img_gyro);
				ImageView imgLock = (ImageView) findViewById(R.id.img_gsensor_lock);
				if (sucOrFail
						.equals("com.xmic.remote.sensorenable.suc")) {
					if (txtGyro != null) {
						txtGyro.setVisibility(View.VISIBLE);
					}
					if (imgLock != null) {
						imgLock.setVisibility(View.VISIBLE);
					}
				} else if (sucOrFail
						.equals("com.xmic.remote.sensorenable.fail")) {
					if (txtGyro != null) {
						txtGyro.setVisibility(View.INVISIBLE);
					}
					Toast.makeText(EbonyUIActivity.this,
							R.string.gyro_connect_fail, Toast.LENGTH_LONG).show();
				}
			} else if (intent.getAction().equals("State")) {
				// The boolean extra becomes an AMBILIGHT_STATE message with arg1 set to on or off.
				boolean ambi_state = intent.getBooleanExtra(
						"State", false);
				Message msg = new Message();
				msg.what = AMBILIGHT_STATE;
				if (ambi_state) {
					msg.arg1 = AMBILIGHT_STATE_ON;
				} else {
					msg.arg1 = AMBILIGHT_STATE_OFF;
				}
				// The callback is called directly instead of going through a Handler, so the panel
				// updates before onReceive returns.
				mServerDataHandler.handleMessage(msg);
			} else if (intent.getAction().equals("Brightness")) {
				// A negative brightness only closes the pending dialog and leaves the panel
				// unchanged.
				int ambi_value = intent.getIntExtra("Brightness", 0);			
				if (ambi_value < 0) {
					dismissPendingDialog();
				} else {
					Message msg = new Message();
					msg.what = AMBILIGHT_BRIGHTNESS;
					msg.arg1 = ambi_value;
					mServerDataHandler.handleMessage(msg);
				}
			} else if (intent.getAction().equals(
					"com.tpvaoc.smarttv.gettvinfo")) {
				// Parses the info string into a command, builds one row per known key, removes
				// platform and kernel rows and shows the list in the TV info panel.
				String systemInfo = intent
						.getStringExtra("SystemInfo");
				if (systemInfo != null) {
					XMICCommand command = XMICCommand.fromString(systemInfo);
					if (command != null) {
						ArrayList<SystemInfoItem> results = getSystemInfoList(command);
						if (results != null) {
							// make kernel and platform not show
							for (int i = 0; i < results.size(); i++) {
								// Rows are removed by index while the loop counts forward.
								if (results.get(i).infotitle
										.equals(PLATFORM_TAG)
										|| results.get(i).infotitle
												.equals(KERNEL_TAG)) {
									results.remove(i);
								}
							}
						}
						// The adapter keeps a reference to the filtered list, not a copy of it.
						SystemInfoAdapter adapter = new SystemInfoAdapter(
								results);
						EbonyUIActivity.this.showTVInfo(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals(
					"com.xmic.remote.sensor.regis") && mTouchHandler != null) {
				// only for the touchpad's gyro: the game pad screen takes the TV's register itself
				int sensorType = intent
						.getIntExtra(
								"com.xmic.remote.sensorregi.type", -1);
				// A missing type or rate extra reads as -1; the listener is registered for
				// whatever default sensor that type returns.
				int sensorRate = intent
						.getIntExtra(
								"com.xmic.remote.sensorregi.rate", -1);
				mSensorManager.registerListener(EbonyUIActivity.this,
						mSensorManager.getDefaultSensor(sensorType), sensorRate);
			} else if (intent.getAction().equals(
					"com.xmic.remote.sensor.unregis")) {
				// Stops all sensor callbacks to this activity, whatever the TV had registered.
				mSensorManager.unregisterListener(EbonyUIActivity.this);
			}
		}
	};

	/**
	 * Applies ambilight replies: a state message stores on or off, then getAmbilightView updates
	 * the controls and the panel replaces the scroll layout. A brightness message does the same
	 * only while ambilight is on. Each path that reaches the end closes the pending dialog.
	 */
	private Handler.Callback mServerDataHandler = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AMBILIGHT_STATE:
				// Both branches show the panel; only the switch icon and the seek bar differ.
				if (msg.arg1 == AMBILIGHT_STATE_OFF) {
					mAmbiState = false;
					if (getAmbilightView(false, 0) != null) {
						mAmbilightView.setVisibility(View.VISIBLE);
						mScrollLayout.setVisibility(View.INVISIBLE);
						mScrollLayout.setEnabled(false);
						mScrollLayout.settouchmdoe(true);
						mimageviewIndex.setVisibility(View.INVISIBLE);
					}

				} else if (msg.arg1 == AMBILIGHT_STATE_ON) {
					mAmbiState = true;
					if (getAmbilightView(true, 0) != null) {
						mAmbilightView.setVisibility(View.VISIBLE);
						mScrollLayout.setVisibility(View.INVISIBLE);
						mScrollLayout.setEnabled(false);
						mScrollLayout.settouchmdoe(true);
						mimageviewIndex.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case AMBILIGHT_BRIGHTNESS:
				// A negative level skips the update but still closes the pending dialog below.
				if (msg.arg1 >= 0) {
					if (mAmbiState) {
						if (getAmbilightView(true, msg.arg1) != null) {
							
							mAmbilightView.setVisibility(View.VISIBLE);
							mScrollLayout.setVisibility(View.INVISIBLE);
							mScrollLayout.setEnabled(false);
							mScrollLayout.settouchmdoe(true);
							mimageviewIndex.setVisibility(View.INVISIBLE);
						}
					} else {
						// ambilight is off: keep the pending dialog
						return false;
					}
				}
				break;
			default:
				break;
			}
			// Returning true marks the reply as handled; the early false return above skips this
			// dismissal.
			dismissPendingDialog();
			return true;
		}
	};

	/**
	 * Adapter over title and value pairs for the TV info list. It inflates a new row for every
	 * call, and positions past the data give an empty row or a null item.
	 */
	private class SystemInfoAdapter extends BaseAdapter {
		private ArrayList<SystemInfoItem> source = null;

		public SystemInfoAdapter(ArrayList<SystemInfoItem> data) {
			source = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh row is inflated each time.
			convertView = (LinearLayout) LayoutInflater.from(
					EbonyUIActivity.this).inflate(
					R.layout.system_info_item_layout, null);
			if (convertView != null && position < source.size()) {
				TextView infoTitle = (TextView) convertView
						.findViewById(R.id.txt_info_title);
				infoTitle.setText(source.get(position).infotitle);
				TextView infoValue = (TextView) convertView
						.findViewById(R.id.txt_info_value);
				infoValue.setText(source.get(position).infoValue);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return position < source.size() ? source.get(position) : null;
		}

		@Override
		public int getCount() {
			return source.size();
		}

	}

	/**
	 * Builds the "adding sensor" dialog and starts its connecting animation at once, before it is
	 * shown.
	 */
	private Dialog creatAddingSensorDialog() {
		Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.sensor_adding_dialog);
		sensorConnIv = (ImageView) dlg.findViewById(R.id.sensor_connecting_anima);
		sensorConnAnim = (AnimationDrawable) sensorConnIv.getBackground();
		sensorConnAnim.start();
		return dlg;
	}

	/**
	 * Success dialog. Its button dismisses it, clears mDialog and opens TouchAndSensorActivity.
	 */
	private Dialog creatAddSensorSucDlg() {
		Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.sensor_add_suc);
		Button sureBtn = (Button) dlg.findViewById(R.id.sensor_conn_suc_btn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sensor_conn_suc_btn:
					// mDialog is the dialog itself here, because the receiver assigned the result
					// dialog to it before showing it.
					mDialog.dismiss();
					mDialog = null;
					Intent intent = new Intent(EbonyUIActivity.this,
							TouchAndSensorActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		sureBtn.setOnClickListener(clickListener);
		return dlg;
	}

	/**
	 * Failure dialog. Its button only dismisses it and clears mDialog.
	 */
	private Dialog creatAddSensorFailDlg() {
		Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.sensor_add_fail);
		Button sureBtn = (Button) dlg.findViewById(R.id.sensor_conn_fail_btn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sensor_conn_fail_btn:
					mDialog.dismiss();
					mDialog = null;
					break;
				default:
					break;
				}
			}
		};
		sureBtn.setOnClickListener(clickListener);
		return dlg;
	}

	/**
	 * Sends one message per filtered sensor with its limits, type and a "index;count;vendor" tag.
	 * The first of three sensors from vendor V is tagged "0;3;V", so the receiver can tell when it
	 * has the whole list.
	 */
	private void sendSensorList() {
		int sensorNum = allSensors.size();
		String vendorInfo;
		for (int i = 0; i < sensorNum; i++) {
			Sensor sensor = allSensors.get(i);
			// Index and total are included so each message places itself within the list.
			vendorInfo = i + ";" + sensorNum + ";" + sensor.getVendor();
			getCommands().sendSensorList(sensor.getMinDelay(), sensor.getName(),
					sensor.getPower(), sensor.getMaximumRange(),
					sensor.getResolution(), sensor.getType(), vendorInfo, 5);
		}
	}

	/**
	 * Stops local sensor callbacks, then sends the TV a sensor-list message carrying a disable
	 * marker name and "exit" so it stops expecting data.
	 */
	private void removeSensorListner() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);// 解除监听
			// The marker travels in the name field, with all numeric fields set to zero.
			getCommands().sendSensorList(0, "com.tpvaoc.smarttv.disable.sensor",
					0, 0, 0, 0, "exit", 0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignore accuracy now
	}

	/**
	 * Forwards each sensor event the TV registered for. Three-axis motion sensors go through
	 * sendDataAccordDevOri for axis remapping, the orientation sensor has its first value shifted
	 * by the screen rotation, single-value sensors send only values[0], and the rotation vector is
	 * sent as it is.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		int sensorAccuracy = event.accuracy;
		// The event timestamp is narrowed to int before it is sent.
		int sensorTs = (int) event.timestamp;

		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:// 加速度传感器
			sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:// 磁场传感器
			sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		// Only the azimuth is corrected, by subtracting the rotation. In landscape a reading of
		// 300 is sent as 30, and in reverse portrait 200 becomes 20.
		case Sensor.TYPE_ORIENTATION:// 方向传感器
			switch (mOrientation) {
			case PORTRAIT:
				getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
						values[0], values[1], values[2], 0);
				break;
			case LANDSCAPE:
				// The result is not wrapped into 0 to 360, so in landscape 100 becomes -170.
				getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
						values[0] - 270, values[1], values[2], 0);
				break;
			case REVERSE_PORTRAIT:
				getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
						values[0] - 180, values[1], values[2], 0);
				break;
			case REVERSE_LANDSCAPE:
				getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
						values[0] - 90, values[1], values[2], 0);
				break;
			}
			break;
		case Sensor.TYPE_GYROSCOPE:// 陀螺仪传感器
			sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		// Light, pressure, temperature and proximity report one value, so the other slots are
		// zero.
		case Sensor.TYPE_LIGHT:// 环境光传感器
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
					values[0], 0, 0, 0);
			break;
		case Sensor.TYPE_PRESSURE:// 压力传感器
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
					values[0], 0, 0, 0);
			break;
		case Sensor.TYPE_TEMPERATURE:// 温度传感器
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
					values[0], 0, 0, 0);
			break;
		case Sensor.TYPE_PROXIMITY: // 近端传感器
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
					values[0], 0, 0, 0);
			break;
		case Sensor.TYPE_GRAVITY: // 重力传感器.
			sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:// 线性加速计
			sendDataAccordDevOri(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		// The rotation vector is sent without remapping in any orientation.
		case Sensor.TYPE_ROTATION_VECTOR: // 旋转向量传感器
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTs,
					values[0], values[1], values[2], 0);
			break;
		}
	}

	/**
	 * Rewrites the device axes into the portrait frame the TV expects; z and the fourth value pass
	 * through in every case.
	 */
	private void sendDataAccordDevOri(int sensorType, int sensorAccuracy,
			int sensorTimestamp, float values0, float values1, float values2,
			float values3) {
		switch (mOrientation) {
		case PORTRAIT:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp,
					values0, values1, values2, values3);
			break;
		// Landscape sends (-y, x): a reading of (1, 2, 9.8) goes out as (-2, 1, 9.8).
		case LANDSCAPE:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp,
					0 - values1, values0, values2, values3);
			break;
		// Reverse portrait negates both axes: (1, 2) becomes (-1, -2).
		case REVERSE_PORTRAIT:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp,
					0 - values0, 0 - values1, values2, values3);
			break;
		// Reverse landscape sends (y, -x): (1, 2) becomes (2, -1).
		case REVERSE_LANDSCAPE:
			getCommands().sendSensor(sensorType, sensorAccuracy, sensorTimestamp,
					values1, 0 - values0, values2, values3);
			break;
		}
	}

	/**
	 * Keeps only sensors whose vendor string does not end with GOOGLE_VIR_SENSOR, then makes
	 * allSensors point at that filtered list.
	 */
	private void filtGoogleVirSensor() {
		int sensorNum = allSensors.size();
		for (int i = 0; i < sensorNum; i++) {
			// The vendor test is a suffix match on the whole vendor string.
			if (!allSensors.get(i).getVendor().endsWith(GOOGLE_VIR_SENSOR)) {
				allSensorsFilt.add(allSensors.get(i));
			}
		}
		// From here on, allSensors and allSensorsFilt are the same list object.
		allSensors = allSensorsFilt;
	}

	private static final String GOOGLE_VIR_SENSOR = "Google Inc.";

	private static final boolean TEST_FEATURE_DISABLE_DISCOVERY_STEP = true;

	/**
	 * Stores the target device statically and builds the control UI for it. If there is no target,
	 * nothing is built and the screen stays empty.
	 */
	@Override
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		currentRemoteDevice = getConnectionManager().getTarget();
		if (currentRemoteDevice != null) {
			currentRemoteDevice.description();
			refreshUIOnConnectionSuccessful();
		} else {
			Log.i(TAG, "current device is null");
		}
	}

	/**
	 * Builds the control UI for the device's phase. Both stubs must still be in the hierarchy; an
	 * inflated stub leaves it, so this runs once per content view, and onConfigurationChanged sets
	 * a fresh view before calling it again.
	 */
	private void refreshUIOnConnectionSuccessful() {
		mCtrlScrollView = (ViewStub) findViewById(R.id.ctrl_viewstub);
		ViewStub bottomCtrlView = (ViewStub) findViewById(R.id.bottom_control);
		// If either stub is already gone or no device is set, nothing is rebuilt and the page
		// fields keep their old values.
		if (mCtrlScrollView != null && bottomCtrlView != null
				&& currentRemoteDevice != null) {
			// Every phase opens the voice connection below; this flag only decides whether back
			// closes the voice overlay.
			mIsVoiceControlAvailable = isVoiceControlAvailable(currentRemoteDevice
					.getVersion());
			// The device's IP address is the host for the voice connection on port 4321.
			TEST_HOST = currentRemoteDevice.getAddress().getHostAddress();
			if (TEST_HOST != null) {
				onServiceReady(true, TEST_HOST, 4321);
			}
			currentRemoteDevice.description();
			Log.i("phasetest",
					"current version is:" + getCurrentVersion(currentRemoteDevice.getVersion()));
			XMIC_TV_PHASE version = getCurrentVersion(currentRemoteDevice.getVersion());
			Log.i("phasetest", "                    current phase is:"
					+ version);
			// Each case picks the scroll layout, shows or hides the mic, options and finder
			// buttons, wires voice control where supported, inflates the shared bottom pad, and
			// may rearrange the keyboard buttons.
			switch (version) {
			// Phase 1 shows the options button in place of the finder and hides the mic.
			case XMIC_PHASE_1:
				mCtrlScrollView
						.setLayoutResource(R.layout.ebony_scrollayout_phase1);
				mCtrlScrollView.inflate();
				TextView txtOption = (TextView) findViewById(R.id.option_txt);
				KeyCodeButton btnOption = (KeyCodeButton) findViewById(R.id.c1_options);
				TextView txtRCFinder = (TextView) findViewById(R.id.rcfinder_txt);
				KeyCodeButton btnFinder = (KeyCodeButton) findViewById(R.id.c1_rcfinder);
				if (txtOption != null && btnOption != null) {
					txtOption.setVisibility(View.VISIBLE);
					btnOption.setVisibility(View.VISIBLE);
				}
				if (txtRCFinder != null && btnFinder != null) {
					txtRCFinder.setVisibility(View.GONE);
					btnFinder.setVisibility(View.GONE);
				}
				KeyCodeButton mMicButton = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
				if (mMicButton != null) {
					mMicButton.setVisibility(View.GONE);
				}
				bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
				bottomCtrlView.inflate();
				refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_1);
				break;
			// 6940 hides the mic and uses the phase-1 keyboard arrangement.
			case XMIC_PHASE_1_6940:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase1_6940);
					mCtrlScrollView.inflate();
				}
				KeyCodeButton mMicButton_ = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
				if (mMicButton_ != null) {
					mMicButton_.setVisibility(View.GONE);
				}
				bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
				bottomCtrlView.inflate();
				refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_1);
				break;
			// X730 wires the mic to the voice server with its status icon, handler and recorder,
			// and sets the audio log storage path.
			case XMIC_PHASE_2_X730:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase2);
					mCtrlScrollView.inflate();
				}
				// The mic button must exist in this layout; RcButton calls setOnClickListener on
				// it without a null check.
				mRcButtons[0] = new RcButton(this, R.id.c2_mic_icon, "mic");
				mVoiceLoading = (ImageView) findViewById(R.id.c2_voice_tag);
				mVoiceLoading.setImageLevel(0);
				mVoiceHandler = new VoiceControlHandler();
				setupAudioRecorder();
				AudioLogFile.setStoragePath(this);
				if (bottomCtrlView != null) {
					bottomCtrlView
							.setLayoutResource(R.layout.bottom_control_pad);
					bottomCtrlView.inflate();
				}
				break;
			// 653X combines the options button swap with full voice control.
			case XMIC_PHASE_2_653X:
				// Show options button instead of RC finder button
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase2);
					mCtrlScrollView.inflate();
				}
				TextView txtOption2 = (TextView) findViewById(R.id.option_txt);
				KeyCodeButton btnOption2 = (KeyCodeButton) findViewById(R.id.c1_options);
				TextView txtRCFinder2 = (TextView) findViewById(R.id.rcfinder_txt);
				KeyCodeButton btnFinder2 = (KeyCodeButton) findViewById(R.id.c1_rcfinder);
				if (txtOption2 != null && btnOption2 != null) {
					txtOption2.setVisibility(View.VISIBLE);
					btnOption2.setVisibility(View.VISIBLE);
				}
				if (txtRCFinder2 != null && btnFinder2 != null) {
					txtRCFinder2.setVisibility(View.GONE);
					btnFinder2.setVisibility(View.GONE);
				}
				// voice control
				mRcButtons[0] = new RcButton(this, R.id.c2_mic_icon, "mic");
				mVoiceLoading = (ImageView) findViewById(R.id.c2_voice_tag);
				mVoiceLoading.setImageLevel(0);
				mVoiceHandler = new VoiceControlHandler();
				setupAudioRecorder();
				AudioLogFile.setStoragePath(this);
				if (bottomCtrlView != null) {
					bottomCtrlView
							.setLayoutResource(R.layout.bottom_control_pad);
					bottomCtrlView.inflate();
				}
				break;
			// PHASE_3 is the only phase that also sets up the embedded browser.
			case XMIC_PHASE_3:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase3);
					mCtrlScrollView.inflate();
					mRcButtons[0] = new RcButton(this, R.id.c2_mic_icon, "mic");
					// voice control
					mVoiceLoading = (ImageView) findViewById(R.id.c2_voice_tag);
					mVoiceLoading.setImageLevel(0);
					mVoiceHandler = new VoiceControlHandler();
					setupAudioRecorder();
					AudioLogFile.setStoragePath(this);

					// mBrowerView must be assigned before setUpBrowserView so later visibility
					// changes have a view to act on.
					mBrowerView = (LinearLayout) findViewById(R.id.e_browser_view);
					setUpBrowserView();
					if (bottomCtrlView != null) {
						bottomCtrlView
								.setLayoutResource(R.layout.bottom_control_pad);
						bottomCtrlView.inflate();
					}
				}

				break;
			case XMIC_PHASE_3_9340:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase3_9341);
					mCtrlScrollView.inflate();
					mRcButtons[0] = new RcButton(this, R.id.c2_mic_icon, "mic");
					// voice control
					mVoiceLoading = (ImageView) findViewById(R.id.c2_voice_tag);
					mVoiceLoading.setImageLevel(0);
					mVoiceHandler = new VoiceControlHandler();
					setupAudioRecorder();
					AudioLogFile.setStoragePath(this);
					if (bottomCtrlView != null) {
						bottomCtrlView
								.setLayoutResource(R.layout.bottom_control_pad);
						bottomCtrlView.inflate();
					}
				}
				break;
			// 6000 and 5840 share one layout with no mic; 5840 also hides the ambilight button and
			// its label.
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase3_pdl960);
					mCtrlScrollView.inflate();
				}
				KeyCodeButton mMicButton1 = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
				if (mMicButton1 != null) {
					mMicButton1.setVisibility(View.GONE);
				}		
				// The ambilight button is made INVISIBLE rather than GONE, so the grid keeps its
				// spacing.
				if(version == XMIC_TV_PHASE.XMIC_PHASE_3_5840){
					KeyCodeButton ambi = (KeyCodeButton) findViewById(R.id.c1_amblight);
					SmartText ambi_txt = (SmartText) findViewById(R.id.c1_ambi_txt);
					if (ambi != null && ambi_txt != null) {
						ambi.setVisibility(View.INVISIBLE);
						ambi_txt.setVisibility(View.INVISIBLE);
					}
				}				
				bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
				bottomCtrlView.inflate();
				refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_1);
				break;
			case XMIC_PHASE_3_PDL:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase3_pdl960);
					mCtrlScrollView.inflate();
					mRcButtons[0] = new RcButton(this, R.id.c2_mic_icon, "mic");
					// voice control
					mVoiceLoading = (ImageView) findViewById(R.id.c2_voice_tag);
					mVoiceLoading.setImageLevel(0);
					mVoiceHandler = new VoiceControlHandler();
					setupAudioRecorder();
					AudioLogFile.setStoragePath(this);
					if (bottomCtrlView != null) {
						bottomCtrlView
								.setLayoutResource(R.layout.bottom_control_pad);
						bottomCtrlView.inflate();
					}
				}
				break;
			// 6640 and 6540 show options in place of the finder, use the 9341 option icon, hide
			// the mic and hide all keyboard controls.
			case XMIC_PHASE_3_6640:
				mCtrlScrollView
						.setLayoutResource(R.layout.ebony_scrollayout_phase3_6640);

				mCtrlScrollView.inflate();
				TextView txtOption3 = (TextView) findViewById(R.id.option_txt);
				KeyCodeButton btnOption3 = (KeyCodeButton) findViewById(R.id.c1_options);
				TextView txtRCFinder3 = (TextView) findViewById(R.id.rcfinder_txt);
				KeyCodeButton btnFinder3 = (KeyCodeButton) findViewById(R.id.c1_rcfinder);
				if (txtOption3 != null && btnOption3 != null) {
					txtOption3.setVisibility(View.VISIBLE);
					btnOption3.setVisibility(View.VISIBLE);
				}
				if (txtRCFinder3 != null && btnFinder3 != null) {
					txtRCFinder3.setVisibility(View.GONE);
					btnFinder3.setVisibility(View.GONE);
				}
				// The page-2 options key takes the same icon that 6540 uses.
				KeyCodeButton btnC2Option_6640 = (KeyCodeButton) findViewById(R.id.c2_options);
				if (btnC2Option_6640 != null) {
					btnC2Option_6640
							.setImageResource(R.drawable.e_c2_key_option_9341);
				}
				KeyCodeButton mMicButton_6640 = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
				if (mMicButton_6640 != null) {
					mMicButton_6640.setVisibility(View.GONE);
				}				
				bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
				bottomCtrlView.inflate();
				refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_3_6640);
				break;
			case XMIC_PHASE_3_6540:
				// Show options button instead of RC finder button
				Log.i("phasetest", "current tv is 6540");
				mCtrlScrollView
						.setLayoutResource(R.layout.ebony_scrollayout_phase3_6540);
				mCtrlScrollView.inflate();
				TextView txtOption4 = (TextView) findViewById(R.id.option_txt);
				KeyCodeButton btnOption4 = (KeyCodeButton) findViewById(R.id.c1_options);
				TextView txtRCFinder4 = (TextView) findViewById(R.id.rcfinder_txt);
				KeyCodeButton btnFinder4 = (KeyCodeButton) findViewById(R.id.c1_rcfinder);
				if (txtOption4 != null && btnOption4 != null) {
					txtOption4.setVisibility(View.VISIBLE);
					btnOption4.setVisibility(View.VISIBLE);
				}
				if (txtRCFinder4 != null && btnFinder4 != null) {
					txtRCFinder4.setVisibility(View.GONE);
					btnFinder4.setVisibility(View.GONE);
				}
				KeyCodeButton btnC2Option_9341 = (KeyCodeButton) findViewById(R.id.c2_options);
				if (btnC2Option_9341 != null) {
					btnC2Option_9341
							.setImageResource(R.drawable.e_c2_key_option_9341);
				}

				KeyCodeButton mMicButton_6540 = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
				if (mMicButton_6540 != null) {
					mMicButton_6540.setVisibility(View.GONE);
				}
				
				bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
				bottomCtrlView.inflate();
				refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_3_6540);
				break;
			// PDL660 reuses the 9341 layout without the mic and with the phase-1 keyboard
			// arrangement.
			case XMIC_PHASE_3_PDL660:
				if (mCtrlScrollView != null) {
					mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase3_9341);
					mCtrlScrollView.inflate();
					
					KeyCodeButton mMicButton_660 = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
					if (mMicButton_660 != null) {
						mMicButton_660.setVisibility(View.GONE);
					}

					if (bottomCtrlView != null) {
						bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
						bottomCtrlView.inflate();
					}
					refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_1);
				}
				break;
			// 6550 gets its own layout, no mic and its own keyboard arrangement.
			case XMIC_PHASE_1_6550:
				Log.i("devtest", "current version is: XMIC_PHASE_1_6550");
				mCtrlScrollView
							.setLayoutResource(R.layout.ebony_scrollayout_phase1_6550);
					mCtrlScrollView.inflate();
					
					KeyCodeButton mMicButton_6550 = (KeyCodeButton) findViewById(R.id.c2_mic_icon);
					if (mMicButton_6550 != null) {
						mMicButton_6550.setVisibility(View.GONE);
					}
					bottomCtrlView.setLayoutResource(R.layout.bottom_control_pad);
					bottomCtrlView.inflate();
					refreshControlPage(XMIC_TV_PHASE.XMIC_PHASE_1_6550);
				break;
			default:
				break;
			}
			// initlayout needs the views that the stubs above have just inflated, so it must come
			// after the switch.
			initlayout();
			mimageviewIndex = (ImageviewIndex) findViewById(R.id.imageviewindex);
			mimageviewIndex.settouchmdoe(false);
			mShowInfoPage = getSharedPreferences(CONTROLPAGEINFO, MODE_PRIVATE);
		}

	}

	// connection premision reminding dialog while connection not connected
	private Dialog createConnectionReminder() {
		// Reminder shown by onResume after a cancelled connection: Cancel closes the screen and
		// Continue reconnects, and both clear the cancelled flag first.
		ConnectionReminderDialog dialog = new ConnectionReminderDialog(this,
				R.style.ReminderDialog);
		dialog.setContentView(R.layout.ebony_connection_cancel);
		Button btnCancel = (Button) dialog.findViewById(R.id.connect_cancel);
		Button btnContinue = (Button) dialog
				.findViewById(R.id.connection_continue);

		// Cancel clears the flag before finishing, so the flag is not left set when the activity
		// goes away.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsConncectCancelled = false;
				EbonyUIActivity.this.dimissReminderDialog();
				EbonyUIActivity.this.finish();
			}
		});

		// Continue retries the connection at once, without waiting for another onResume.
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsConncectCancelled = false;
				EbonyUIActivity.this.dimissReminderDialog();
				EbonyUIActivity.this.initconnect();
			}
		});
		return dialog;
	}

	/**
	 * Dismisses the reminder and clears the reference, so a second call does nothing.
	 */
	private void dimissReminderDialog() {
		if (mConnectRemindDalog != null) {
			mConnectRemindDalog.dismiss();
			mConnectRemindDalog = null;
		}
	}

	/**
	 * Signals the daemon to stop without interrupting it. The thread leaves its loop after its
	 * current sleep of up to one second.
	 */
	private void stopVoiceDemon() {
		threadflag_voice = false;
		if (mVoiceDaemon != null) {
			mVoiceDaemon = null;
		}
	}

	/**
	 * Replaces any running daemon. The old thread leaves its loop because mVoiceDaemon no longer
	 * refers to it, even though the flag is set back to true before the new thread starts.
	 */
	private void startVoiceDemon() {
		if (mVoiceDaemon != null) {
			stopVoiceDemon();
		}

		mVoiceDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both conditions are needed: the flag stops the thread on pause, and the identity
				// check stops threads that have been replaced.
				while (threadflag_voice && mVoiceDaemon == Thread.currentThread()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Once a second, a dropped voice connection is reopened on this daemon thread.
					if (mConnection != null) {
						if (!mConnection.voiceisconnect()) {
							// reopen the voice connection
							if (mConnection != null) {
								mConnection.open();
							} else {
								Log.i(TAG,
										"onServiceReady(boolean ok, String host, int port)"
												+ " mConnection is null ");
							}
						}
					}
					// A start request from the server switches the UI to speaking and starts
					// recording; the flag is cleared so each request starts recording once.
					if (voice_begin) {
						if (mVoiceHandler != null) {
							Message msg = new Message();
							msg.what = VoiceControlHandler.MSG_SPEAK;
							mVoiceHandler.sendMessage(msg);
						}
						scheduleRecording();// 获取mc录音
						voice_begin = false;
					}
				}
			}
		});
		// The flag must be true before start, or the new thread would leave its loop at once.
		threadflag_voice = true;
		mVoiceDaemon.start();
	}

	/**
	 * Maps a version string to a phase by testing it against each device list in the order below;
	 * the first list for which isBelongTo is true decides.
	 */
	private XMIC_TV_PHASE getCurrentVersion(String version) {
		// Default for a null version or a version in no list.
		XMIC_TV_PHASE xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_1;
		if (version != null) {
			if (isBelongTo(phase_1_devices_PDL6550, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_1_6550;
			} else if (isBelongTo(phase_1_devices, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_1;
			} else if (isBelongTo(phase_1_6940, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_1_6940;
			} else if (isBelongTo(phase_2_X730, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_2_X730;
			} else if (isBelongTo(phase_2_653X, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_2_653X;
			} else if (isBelongTo(phase_3_devices, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3;
			} else if (isBelongTo(phase_3_devices_9340, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_9340;
			} else if (isBelongTo(phase_3_devices_6000, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_6000;
			} else if (isBelongTo(phase_3_devices_5840, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_5840;
			} else if (isBelongTo(phase_3_devices_PDL, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_PDL;
			} else if (isBelongTo(phase_3_devices_6640, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_6640;
			} else if (isBelongTo(phase_3_devices_6540, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_6540;
			} else if (isBelongTo(phase_3_devices_PDL660, version)) {
				xmicTVPhase = XMIC_TV_PHASE.XMIC_PHASE_3_PDL660;
			}
		}
		return xmicTVPhase;
	}

	/**
	 * Suffix for the indicator drawable name: 1 for PHASE_1, 2 for the other listed phases, and 0
	 * for a null version or XMIC_UNKNOWN.
	 */
	private int pageWithPhase(String version) {
		int pageCount = 0;
		if (version != null) {
			XMIC_TV_PHASE xmicTVPhase = getCurrentVersion(version);
			switch (xmicTVPhase) {
			case XMIC_PHASE_1:
				pageCount = 1;
				break;
			case XMIC_PHASE_1_6940:
			case XMIC_PHASE_2_X730:
			case XMIC_PHASE_2_653X:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
			case XMIC_PHASE_3_6000:
			case XMIC_PHASE_3_5840:
			case XMIC_PHASE_3_PDL:
			case XMIC_PHASE_3_6640:
			case XMIC_PHASE_3_6540:
			case XMIC_PHASE_3_PDL660:
			case XMIC_PHASE_1_6550:
				pageCount = 2;
				break;
			default:
				break;
			}
		}
		return pageCount;
	}

	/**
	 * True only for the X730, 653X, PHASE_3 and 9340 phases; null or any other version gives
	 * false.
	 */
	private boolean isVoiceControlAvailable(String version) {
		boolean isAvailable = false;
		if (version != null) {
			XMIC_TV_PHASE xmicTVPhase = getCurrentVersion(version);
			switch (xmicTVPhase) {
			case XMIC_PHASE_2_X730:
			case XMIC_PHASE_2_653X:
			case XMIC_PHASE_3:
			case XMIC_PHASE_3_9340:
				isAvailable = true;
				break;
			default:
				break;
			}
		}
		return isAvailable;
	}

	/**
	 * Sends the (1, 0) request and the brightness enquiry, then shows a pending dialog that
	 * mServerDataHandler closes when the replies arrive.
	 */
	private void startAmbilight() {
		getCommands().ambilightSwitcher(1, 0);
		getCommands().ambilightSwitcher(3, 0);// enquire for
												// brightness
		String pendingTitle = getResources().getString(
				R.string.connecting_message);
		showPendingDialog(pendingTitle);
	}

	/**
	 * Looks up the ambilight panel and its controls once per content view, attaches the seek bar
	 * listener, and applies the given state and brightness. It returns null if the layout has no
	 * such panel, and callers then skip showing it.
	 */
	private LinearLayout getAmbilightView(boolean state, int brightness) {
		if (mAmbilightView == null) {
			mAmbilightView = (LinearLayout) findViewById(R.id.ctrl_ambilight);
			mAmbiSeekbar = (VerticalSeekBar) findViewById(R.id.ambi_seek_bar);
			mBrightnessView = (ImageView) findViewById(R.id.tv_ambi_brightness);
			mAmbiButton = (ImageView) findViewById(R.id.ambi_switch);
			// The listener is created once and reused for panels found after a rotation.
			if (mSeekBarListener == null) {
				mSeekBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(
							VerticalSeekBar verticalSeekBar) {
						// Brightness is sent only when the drag ends, so dragging does not send a
						// request for every step.
						int value = verticalSeekBar.getProgress();
						if (value >= 0) {
							getCommands().ambilightSwitcher(4, value);
						}
					}

					@Override
					public void onStartTrackingTouch(
							VerticalSeekBar verticalSeekBar) {
						Log.i(TAG, "onstartTrackingTouch: "
								+ verticalSeekBar.getProgress());
					}

					// While dragging, only the brightness image follows the seek bar.
					@Override
					public void onProgressChanged(VerticalSeekBar verticalSeekBar,
							int progress, boolean fromUser) {
						if (mBrightnessView != null) {
							mBrightnessView.setImageLevel(progress);
						}
					}
				};
			}
			if(mAmbiSeekbar!=null){
				mAmbiSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
			}
			
		}
		// Runs on every call, not only the first lookup, so each reply refreshes the controls.
		ambilightSwitcher(state, brightness);
		return mAmbilightView;
	}

	/**
	 * Switching on with a non-negative brightness sets the switch icon to level 1, shows the seek
	 * bar at that value and sets the brightness image to it. Otherwise the bar is hidden and both
	 * icons go to level 0. Nothing changes unless all three controls were found.
	 */
	private void ambilightSwitcher(boolean status, int value) {
		if (mAmbiButton != null && mAmbiSeekbar != null
				&& mBrightnessView != null) {
			if (status && value >= 0) {
				mAmbiButton.setImageLevel(1);
				mBrightnessView.setImageLevel(value);
				mAmbiSeekbar.setVisibility(View.VISIBLE);
				mAmbiSeekbar.setProgress(value);
			} else {
				mAmbiSeekbar.setVisibility(View.GONE);
				mBrightnessView.setImageLevel(0);
				mAmbiButton.setImageLevel(0);
			}
		}
	}

	/**
	 * Puts the adapter on the TV info list, slides the panel down and sets touch mode; it does
	 * nothing if the layout lacks the panel or its list.
	 */
	private void showTVInfo(BaseAdapter adapter) {
		LinearLayout sysInfoView = (LinearLayout) findViewById(R.id.c3_tvInfoPad);
		ListView sysInfoList = sysInfoView == null ? null : (ListView) sysInfoView
				.findViewById(R.id.TVInfoList);

		if (sysInfoView != null && sysInfoList != null) {
			sysInfoList.setAdapter(adapter);
			Animation down = AnimationUtils.loadAnimation(this,
					R.anim.translate_down_animation);
			sysInfoView.setAnimation(down);
			sysInfoView.setVisibility(View.VISIBLE);
			mScrollLayout.settouchmdoe(true);
		}
	}

	/**
	 * Closes the TV info panel if it is visible and returns true, which tells onBackPressed that
	 * back has been consumed.
	 */
	private boolean hideTVInfo() {
		LinearLayout sysInfoView = (LinearLayout) findViewById(R.id.c3_tvInfoPad);
		if (sysInfoView != null && sysInfoView.getVisibility() == View.VISIBLE) {
			Animation up = AnimationUtils.loadAnimation(this,
					R.anim.translate_up_animation);
			sysInfoView.setAnimation(up);
			sysInfoView.setVisibility(View.GONE);
			mScrollLayout.settouchmdoe(false);
			return true;
		}
		return false;
	}

	/**
	 * One TV info row: the protocol key, used as the title, and its value.
	 */
	private class SystemInfoItem {
		public String infotitle = null;
		public String infoValue = null;

		public SystemInfoItem(String title, String value) {
			infotitle = title;
			infoValue = value;
		}
	}

	/**
	 * Builds rows in the order of SYSTEM_INFO_KEYS, skipping keys the command does not carry.
	 */
	private ArrayList<SystemInfoItem> getSystemInfoList(XMICCommand command) {
		ArrayList<SystemInfoItem> systemInfo = new ArrayList<SystemInfoItem>();

		String[] keys = ProtocolConstants.SYSTEM_INFO_KEYS;
		for (int i = 0; i < keys.length; i++) {
			SystemInfoItem value = extraSystemInfoItem(command, keys[i]);
			if (value != null) {
				systemInfo.add(value);
			}
		}

		return systemInfo;
	}

	/**
	 * Returns null when the command has no value for the key, so the caller leaves that row out.
	 */
	private SystemInfoItem extraSystemInfoItem(XMICCommand command,
			String key) {
		SystemInfoItem info = null;
		String item = command.getStringExtra(key);
		if (item != null) {
			info = new SystemInfoItem(key, item);
		}
		return info;
	}

	/**
	 * true shows and starts the voice animation, false hides and stops it. It does nothing if the
	 * layout has no animation view.
	 */
	private void switchVoiceControlScreen(boolean state) {
		ImageView voiceAnimationView = (ImageView) findViewById(R.id.c2_voice_animation);
		if (voiceAnimationView != null) {
			// The drawable is set again on each call, so start and stop act on the drawable the
			// view currently holds.
			voiceAnimationView.setImageResource(R.drawable.animation1);
			AnimationDrawable animal = (AnimationDrawable) voiceAnimationView
					.getDrawable();
			if (state) {
				voiceAnimationView.setVisibility(View.VISIBLE);
				animal.start();
			} else {
				voiceAnimationView.setVisibility(View.INVISIBLE);
				animal.stop();
			}
		}
	}

	/**
	 * Phase 1 and 6550 show only the middle keyboard button with its label; 6640 and 6540 hide all
	 * three keyboard views. Other phases keep the layout as inflated, and nothing changes unless
	 * all three views exist.
	 */
	private void refreshControlPage(XMIC_TV_PHASE phase) {
		KeyCodeButton btn_keyboard_right = (KeyCodeButton) findViewById(R.id.c2_keyboard_middle);
		KeyCodeButton btn_keyboard = (KeyCodeButton) findViewById(R.id.c2_keyboard);
		SmartText txt_keyboard = (SmartText) findViewById(R.id.txt_c2_keyboard);
		switch (phase) {
		case XMIC_PHASE_1:
		case XMIC_PHASE_1_6550:
			if (btn_keyboard_right != null && btn_keyboard != null
					&& txt_keyboard != null) {
				btn_keyboard.setVisibility(View.INVISIBLE);
				btn_keyboard_right.setVisibility(View.VISIBLE);
				txt_keyboard.setVisibility(View.VISIBLE);
			}
			break;
		case XMIC_PHASE_3_6640:
		case XMIC_PHASE_3_6540:
			if (btn_keyboard_right != null && btn_keyboard != null
					&& txt_keyboard != null) {
				btn_keyboard.setVisibility(View.INVISIBLE);
				btn_keyboard_right.setVisibility(View.INVISIBLE);
				txt_keyboard.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the new display rotation to mOrientation, then rebuilds the whole screen from a fresh
	 * layout, because the control stubs can be inflated only once per hierarchy.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orien = getWindowManager().getDefaultDisplay().getRotation();
		// Rotation is an index from 0 to 3, so multiplying by 90 gives degrees: index 1 gives 90,
		// which is LANDSCAPE.
		switch (orien * 90) {// use default display, rotation in 90 degree gap
		case 0:
			mOrientation = SENOR_ORIENTATION.PORTRAIT;
			break;
		case 90:
			mOrientation = SENOR_ORIENTATION.LANDSCAPE;
			break;
		case 180:
			mOrientation = SENOR_ORIENTATION.REVERSE_PORTRAIT;
			break;
		case 270:
			mOrientation = SENOR_ORIENTATION.REVERSE_LANDSCAPE;
			break;
		}
		// The new root brings fresh stubs, so refreshUIOnConnectionSuccessful can inflate the
		// phase layout again.
		mMainView = LayoutInflater.from(this).inflate(R.layout.ebony_main,
				null);
		setContentView(mMainView);
		// Cleared so getAmbilightView looks up the controls in the new hierarchy instead of
		// keeping views from the old one.
		mAmbilightView = null;
		refreshUIOnConnectionSuccessful();
	}

	/**
	 * Screen rotation in 90-degree steps, as read in onConfigurationChanged.
	 */
	private enum SENOR_ORIENTATION {
		PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
	}

	/**
	 * Stores a positive measured size. Otherwise it reorients the last stored size so width is the
	 * smaller side in portrait and the larger side in landscape: a stored 1920 by 1080 becomes
	 * 1080 by 1920 in portrait.
	 */
	private void getTouchPadSize(int width, int height) {
		if (width > 0 && height > 0) {
			mScreenWidth = width;
			mScreenHeight = height;
		} else {
			// With no stored size yet, both values stay -1 and Showtouchpad uses the handler
			// without a size.
			if (mScreenWidth > 0 && mScreenHeight > 0) {
				switch (mOrientation) {
				case PORTRAIT:
				case REVERSE_PORTRAIT:
					if (mScreenWidth > mScreenHeight) {
						int temp = mScreenHeight;
						mScreenHeight = mScreenWidth;
						mScreenWidth = temp;
					}
					break;
				case LANDSCAPE:
				case REVERSE_LANDSCAPE:
					if (mScreenWidth < mScreenHeight) {
						int temp = mScreenHeight;
						mScreenHeight = mScreenWidth;
						mScreenWidth = temp;
					}
					break;
				}
			}
		}
	}

	/**
	 * Reminder dialog whose back press dismisses it and then asks the owning activity to connect
	 * again.
	 */
	private class ConnectionReminderDialog extends Dialog {
		Context ctx;

		public ConnectionReminderDialog(Context context, int theme) {
			super(context, theme);
			ctx = context;
		}

		/**
		 * Back on the reminder behaves like Continue, except that it does not clear the cancelled
		 * flag.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			if (ctx instanceof BaseActivity) {
				((BaseActivity) ctx).initconnect();
			}
		}
	}
}
