/*
 * Main screen that checks Wi-Fi state on create and on start, shows a help overlay on the first
 * creation, and routes taps to the info, setup, remote-control and device-connection screens or to
 * the embedded SimplyShareView content browser. It implements ResourceShareInterface so the share
 * view can call back for URL pushes, touchpad setup, the back key and URL pulls, which go to the
 * command sender from BaseActivity. A URL pushed while disconnected is stored, and
 * onConnectionSuccessful sends it after initconnect succeeds. The static count, shared across
 * instances, decides whether onStart shows the Wi-Fi-not-available dialog. A receiver registered
 * in onResume and unregistered in onPause passes pulled URLs to the share view.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.anymote.Key;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellatra.android.apps.tvremote.BaseActivity;
import com.bellatra.android.apps.tvremote.CoreService;
import com.bellatra.android.apps.tvremote.EbonyUIActivity;
import com.bellatra.android.apps.tvremote.LocationShared;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;
import com.bellatra.android.apps.tvremote.TouchHandler;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;
import com.bellatra.android.apps.tvremote.util.Debug;

import java.util.ArrayList;

/*
 * 主界面 Activity：包含内容分享（图片、视频、音乐）、遥控、设置和信息入口。
 */
public class PHILIPSActivity extends BaseActivity implements ResourceShareInterface {

	/**
	 * Platform API level, read once when the class is loaded.
	 */
	public static int PHONE_VER = Build.VERSION.SDK_INT;

	private final String TAG = "PHILIPSActivity";
	private SimplyShareView mSimplyShareView = null;// 内容展示所需要的UI
	/**
	 * Counts onStart calls across instances. Zero means a first start, where onStart leaves the
	 * no-Wi-Fi dialog from onCreate in place. The dialog's No button, onStop (when count is above
	 * 1) and stop() set it back to 0.
	 */
	static int count = 0;
	/**
	 * Static, so it outlives the instance. onDestroy sets it to null, so readers must expect null
	 * after that.
	 */
	public static LinearLayout mMainView = null;
	/**
	 * Static, so the help overlay shows only on the first onCreate in the process; later creations
	 * hide it.
	 */
	private static boolean mtime = false;

	/**
	 * Connect status
	 */
	private static final int DISCONNECTED = 0;
	private static final int CONNECTED = 1;
	/**
	 * Static like mMainView and also set to null in onDestroy.
	 */
	static TextView mSelecedRenderName = null;

	private AlertDialog mNoWifiDialog = null;
	private AlertDialog mWifiNotAvailableDialog = null;

	ConnectivityManager conMan = null;
	State wifi = null;
	private Button btn_info = null;
	private Button btn_setup = null;
	private LinearLayout layout_ctl = null;
	private LinearLayout mainHelpView = null;
	private Thread theadState = null;
	private Button btn_connection = null;
	private TextView txt_connection = null;
	public static String mdeviceIp_test=null;
	public static String mdeviceIp=null;
	public static String mdeviceName=null;
	
	private SharedPreferences mSimplyShare = null;
	/**
	 * Preferences file and key for the flag that records whether the share info page has already
	 * been shown.
	 */
	private final String SIMPLYSHAREINFO = "Simply_Share_Info";
	private final String mAvalibleInfoTag="SIMPLY_SHA";

	private String mURL = null;
	/**
	 * Set when didPushURL had to start a connection. onConnectionSuccessful clears it and sends
	 * mURL.
	 */
	private boolean mCalledByPushURL = false;

	/**
	 * Set when request code 4 returns RESULT_OK. onResume then calls initconnect, and
	 * onConnectionSuccessful clears it.
	 */
	private boolean mDiscoveried = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main1);


		conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		btn_info = (Button) findViewById(R.id.infor);
		btn_setup = (Button) findViewById(R.id.setup);

		LinearLayout layout_smply = (LinearLayout) findViewById(R.id.layout_smply);
		layout_ctl = (LinearLayout) findViewById(R.id.layout_ctl);
		btn_connection = (Button) findViewById(R.id.switch_to_connection);
		txt_connection = (TextView) findViewById(R.id.label_connection);
		mainHelpView = (LinearLayout) findViewById(R.id.main_help_view);

		// A Thread can be started only once, so onResume creates a new Thread when start throws.
		theadState = new Thread(refreshTrans);
		mSelecedRenderName = (TextView) findViewById(R.id.main_selected_render_name);// 显示目前连接的TV名称
		mSelecedRenderName.setText(getResources().getString(R.string.no_render_selected));
		DisplayMetrics dm = new DisplayMetrics();
		PHILIPSActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Mode 0 is Context.MODE_PRIVATE.
		mSimplyShare = getSharedPreferences(SIMPLYSHAREINFO, 0);// 获取保存的数据
		LocationShared.setActivity(this);
		
		if (mtime == false) {//第一次进入显示帮助
			mainHelpView.setVisibility(View.VISIBLE);
			mtime = true;
		} else {//其他时候隐藏帮助界面
			mainHelpView.setVisibility(View.GONE);
		}
		mainHelpView.setOnClickListener(new View.OnClickListener() {//in the help interface click to clear 
			
			public void onClick(View source) {
				mainHelpView.setVisibility(View.GONE);
			}
		});

		// 无网络状态
		if (mNoWifiDialog == null) {
			// Built only when the field is null. Yes opens the system Wi-Fi settings. No resets
			// count to 0, so the next onStart without Wi-Fi counts as a first start and shows no
			// second dialog.
			mNoWifiDialog = (AlertDialog) new AlertDialog.Builder(this)
					.setCancelable(true)
					.setPositiveButton(
							getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("mNoWifiDialog_ok",
											"mNoWifiDialog_ok=========1");
									PHILIPSActivity.this
											.startActivity(new Intent(
													"android.settings.WIFI_SETTINGS"));
									Log.i("mNoWifiDialog_ok",
											"mNoWifiDialog_ok=========2");
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("mNoWifiDialog_no",
											"mNoWifiDialog_ok=========1");
									count = 0;
									Log.i("mNoWifiDialog_no",
											"mNoWifiDialog_ok=========2");
								}
							}).create();
		}
		// Title and message are set outside the null check, so every onCreate applies them.
		mNoWifiDialog.setTitle(getResources().getString(R.string.no_wifi_title));
		mNoWifiDialog.setMessage(getResources().getString(R.string.no_wifi));

		// wifi 不可用时的提示，确认后退出
		if (mWifiNotAvailableDialog == null) {
			// Its OK button calls stop(), which finishes this Activity.
			mWifiNotAvailableDialog = (AlertDialog) new AlertDialog.Builder(this)
					.setCancelable(true)
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stop();
								}
							}).create();
		}
		mWifiNotAvailableDialog.setTitle(getResources().getString(
				R.string.no_wifi_title));
		mWifiNotAvailableDialog.setMessage(getResources().getString(
				R.string.no_wifi_message));

		conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// wifi 未连接时提示用户
		if (wifi != NetworkInfo.State.CONNECTED
				&& wifi != NetworkInfo.State.CONNECTING) {
			Log.i("wifi.toString()", "wifi.toString()" + wifi.toString());
			showNoWifiDialog();
		}

		Log.i("wifi", "wifi" + wifi.toString());

		btn_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Info, setup and remote taps are ignored while the help overlay is
						// visible. The overlay must be tapped away first.
						if (mainHelpView.getVisibility() == View.GONE) {
						Intent intent = new Intent(PHILIPSActivity.this,InfoActivity.class);
						startActivity(intent);
						}
						}
				});
		
		btn_setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mainHelpView.getVisibility() == View.GONE) {
					// getDeviceList returns null when there is no connection manager, and that
					// null is passed on to createConnectIntent.
					ArrayList<RemoteDevice> temp = getDeviceList();
					Intent intent = SetupActivity.createConnectIntent(PHILIPSActivity.this, temp);
					startActivity(intent);
				}
				}
				});

		layout_smply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w(TAG, "SimplyShare button clicked!");
				ConnectivityManager mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Unlike onCreate, this checks the active network of any type, not only Wi-Fi,
				// before showing the share view.
				NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
				if (null != aActiveInfo
						&& (aActiveInfo.getState() == State.CONNECTED || aActiveInfo
								.getState() == State.CONNECTING)) {
					if (mainHelpView.getVisibility() == View.GONE) {
						// Swaps views inside this Activity instead of starting a new one;
						// onAppHomePressed reverses the swap.
						mSimplyShareView.setVisibility(View.VISIBLE);
						mMainView.setVisibility(View.GONE);
						if (!mSimplyShare.getBoolean(mAvalibleInfoTag, false)) {// 第一次进入时显示info并保存为true，之后不再显示
							mSimplyShareView.showInfoPage();
							SharedPreferences.Editor mEditor = mSimplyShare.edit();
							mEditor.putBoolean(mAvalibleInfoTag, true);
							mEditor.commit();
						}
					}
				} else {
					Toast.makeText(PHILIPSActivity.this.getBaseContext(), PHILIPSActivity.this
							.getResources().getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		layout_ctl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also requires Debug.keystate to be true; otherwise the tap does nothing.
				if (mainHelpView.getVisibility() == View.GONE && Debug.keystate) {
						Intent intent = new Intent();
						intent.setClass(PHILIPSActivity.this,EbonyUIActivity.class);
						startActivity(intent);
				}
			}
		});
		btn_connection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PHILIPSActivity.this,
						DeviceConnectActivity.class);
				startActivity(intent);
			}
		});

		mMainView = (LinearLayout) findViewById(R.id.mainView);
		mSimplyShareView = (SimplyShareView) findViewById(R.id.simplyshareView);
		// Makes this Activity the target of the share view's callbacks, handled by the did*
		// methods below.
		mSimplyShareView.setResourceShareInterface(this);
		// The result is discarded; the call only logs the version name and code.
		getVersionCode();
		
	}

	/**
	 * Reads versionCode and versionName for this package from the PackageManager and logs them.
	 * Returns 0 if the lookup throws NameNotFoundException.
	 */
	private int getVersionCode() {// 获取程序当前版本号
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			Log.i("PHILIPSActivity", "versionName===" + versionName
					+ "versionCode===" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 返回键
	 */
	public void onBackPressed() {
		// While the share view is hidden, back only stops the playing file and does not finish the
		// Activity. While it is visible, the share view handles back itself.
		if (mSimplyShareView.getVisibility() != View.VISIBLE) {
			mSimplyShareView.stopPlayingFile();
		} else {
			mSimplyShareView.onBackPressed();
		}
	}

	/**
	 * 首页按键
	 */
	public void onAppHomePressed(View home) {
		// Resets the share view to its default state before hiding it and showing the main menu
		// again. The View argument is not used.
		mSimplyShareView.viewResetToDefault();
		mSimplyShareView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
	}

	/**
	 * Activity 不可见时暂停内容展示
	 */
	protected void onPause() {
		super.onPause();
		Log.w(TAG, "==========================onPause===============");
		mSimplyShareView.onPause();
		// Pairs with registerReceiver in onResume. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
	}

	/**
	 * 停止图片加载并重置计数器
	 */
	protected void onStop() {
		// Stops the shared ImageLoader's pending loads while the Activity is not visible.
		ImageLoader.getInstance().stop();
		super.onStop();
		// Example: the first onStart raises count to 1 and onStop keeps it at 1. The next onStart
		// without Wi-Fi shows the not-available dialog and raises count to 2, and the following
		// onStop resets it to 0.
		if (count > 1) {// 手动设置count
			count = 0;
		}
	}

	/**
	 * 显示没有网络的对话框
	 * 
	 * @return 1
	 */
	private int showNoWifiDialog() {
		mNoWifiDialog.show();
		// The return value is always 1; onCreate ignores it.
		return 1;
	}

	/**
	 * 显示 wifi 不可用的对话框
	 */
	private void showWifiNotAvailableDialog() {
		mWifiNotAvailableDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		getVersionCode();

		conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (wifi != NetworkInfo.State.CONNECTED
				&& wifi != NetworkInfo.State.CONNECTING) {
			// Count 0 means a first start or a reset, so the no-Wi-Fi dialog from onCreate stays
			// up. Otherwise it is replaced by the not-available dialog, whose OK ends the
			// Activity.
			if (count == 0) {

			} else {
				mNoWifiDialog.dismiss();
				showWifiNotAvailableDialog();
			}
		} else {
			// With Wi-Fi connected or connecting, both dialogs are dismissed; dismissing a dialog
			// that is not showing has no effect.
			mNoWifiDialog.dismiss();
			mWifiNotAvailableDialog.dismiss();
		}
		++count;
		Log.i("count", "count====" + count);
	}

	protected void onResume() {
		super.onResume();
		Log.w(TAG, "==========================onResume===============");

		mSimplyShareView.onResume();
        // Starting the same Thread a second time, as on a second onResume, throws
        // IllegalThreadStateException. The catch then creates and starts a new Thread.
        try {
		   theadState.start();
        } catch (Exception e) {
           // 线程已启动过时重新创建
           theadState = null;
           theadState = new Thread(refreshTrans);
           System.gc();
		   theadState.start();
        }
		getVersionCode();

		// Shows the current target device's name when the connection manager has a target.
		CoreService server =(CoreService) getConnectionManager();
		
		if(server != null && server.getTarget() != null && txt_connection != null){
			txt_connection.setText(server.getTarget().getName());
		}

		// Reconnects only after the screen started with request code 4 returned RESULT_OK.
		if(mDiscoveried){
			super.initconnect();
		}
		IntentFilter filter = new IntentFilter();
		// The same action string is checked in mReceiver. The receiver is registered on every
		// resume and removed in onPause.
		filter.addAction("com.xmic.remote.pulledurl");

		this.registerReceiver(mReceiver, filter);

	}

	/**
	 * 结束 Activity 并重置计数器
	 */
	private void stop() {

		Log.i("test", "stop1=============");

		super.finish();
		finish();
		// Resets count so that a later instance starts as a first start.
		if (count > 0) {

			count = 0;
		}

		Log.i("test", "stop2=============");
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "onDestroy()=======================");
		mSimplyShareView.onDestory();

		// Clears the static view references so they no longer point at this destroyed Activity's
		// views.
		mSelecedRenderName = null;
		mMainView = null;
		
	}

	private ArrayList<RemoteDevice> getDeviceList() {

		// Returns null when BaseActivity has no connection manager; otherwise returns its recently
		// connected devices.
		return getConnectionManager() == null ? null : getConnectionManager().getRecentlyConnected();
	}
	
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		Log.i(TAG, "Philips Activity on Connection Successful");
		// Sends the URL that didPushURL stored while disconnected. The flag is cleared first, so
		// the URL is sent only once.
		if (mCalledByPushURL) {
			mCalledByPushURL = false;
			didPushURL(mURL);
		}
		mDiscoveried = false;
	}
	
	@Override
	public void didOnlineSelected() {
	}

	public void didPushURL(String url){
		Log.i(TAG, "Philips activity did push URL = " + url );
		mURL = url;
		// When disconnected, the URL is stored and a connection is started, and
		// onConnectionSuccessful sends it later. When connected, it is flung at once through the
		// command sender.
		if(!getIsConnected()){
			mCalledByPushURL = true;
			Log.i(TAG, "Philips activity did push URL 1" );
			super.initconnect();
		}else{
			Log.i(TAG, "Philips activity did push URL 2" );
			this.getCommands().flingUrl(mURL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Debug.isDebugConnection()){
			Log.i(TAG, "onActivityResoult requestCode = " + requestCode + " resultCode = " + resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Code 4 sets mDiscoveried. onResume runs after onActivityResult, so that resume calls
		// initconnect.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			mDiscoveried = true;
		} else if (requestCode == PushURLView.BOOKMARK_ACTIVITY && resultCode == RESULT_OK) {
			// A bookmark chosen in the bookmark screen arrives in the selectUrl extra and is
			// loaded into the share view.
			loadWithPullURL(data.getStringExtra("selectUrl"));
		}
	}

	@Override
	public void didShowTouchpad(LinearLayout touchpad) {
		if(getCommands() != null){
			// The new TouchHandler is not stored. It is given the touchpad, POINTER mode and the
			// current command sender.
			new TouchHandler(touchpad, TouchHandler.Mode.POINTER, this.getCommands());
		}
	}

	@Override
	public void didBackPressed() {
		if(getCommands() != null){
			// Sends BACK only when a command sender exists; otherwise the request is dropped.
			getCommands().keyPress(Key.Code.KEYCODE_BACK);
		}
	}

	@Override
	public void didPullURL() {
		if(getCommands() != null){
			getCommands().pullUrl("");
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions and a missing extra are ignored, so only a non-null URL under the
			// pulledurl key reaches the share view.
			if ("com.xmic.remote.pulledurl".equals(intent.getAction())) {
				String pulledURL = intent.getStringExtra("com.xmic.remote.pulledurl.key");
				if(pulledURL != null){
					loadWithPullURL(pulledURL);
				}
			}
		}
	};
	
	private void loadWithPullURL(String url){
		// Skips the load for a null URL or an unbound share view.
		if(url != null && mSimplyShareView != null){
			mSimplyShareView.loadWithURL(url);
		}
	}
	/**
	 * Runs on the background thread started in onResume. It waits one second, then builds a
	 * Message tagged CONNECTED or DISCONNECTED from getIsConnected().
	 */
	private Runnable refreshTrans = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				if (getIsConnected()) {
					msg.what = CONNECTED;
				} else {
					msg.what = DISCONNECTED;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
