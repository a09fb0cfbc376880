/*
 * Shows touchpad and control-pad panels and streams the phone's sensor readings to a remote device
 * through the command object from getCommands(). A sensor is listened to only after a broadcast
 * with the register action names its type and rate. Its readings are forwarded only while the
 * start button has set mIsSendData. Three-axis and orientation readings are adjusted for the
 * device orientation chosen with the clock buttons (mDevOri) before sending. Pausing unregisters
 * the listener and receiver, sends a disable message and finishes the activity, so each visit
 * starts from the defaults.
 */
package com.bellatra.android.apps.tvremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TouchAndSensorActivity extends BaseActivity implements
		View.OnClickListener, SensorEventListener {

	private static final String TAG = "TouchAndSensorActivity";

	private SensorManager mSensorManager;
	private List<Sensor> mAllSensors;

	private Button mExitFullScrBtn;
	private Button mFullScreenBtn;
	private Button mSensorStartGameBtn;
	private Button mSensorStopGameBtn;
	private Button mSensorTweBtn;
	private Button mSensorThreeBtn;
	private Button mSensorSixBtn;
	private Button mSensorNineBtn;

	private ImageView mShowPadBtn;
	private ImageView mHidePadBtn;
	private ImageView mShowC2Btn;
	private ImageView mHideC2Btn;

	/**
	 * Gate for forwarding: sensor callbacks still arrive while this is false, but onSensorChanged
	 * drops them. The start and stop buttons are the only places that change it.
	 */
	private boolean mIsSendData = false;
	/**
	 * The initial value 1 equals DEV_ORI_NINE, so the nine-o'clock button starts selected and
	 * readings are rotated for that orientation until another button is pressed.
	 */
	private int mDevOri = 1;
	/**
	 * Orientation codes run from 0 to 3. DEV_ORI_NUM (4) is the modulus used by both rotation
	 * switches, so a stored non-negative code always lands on one of these cases.
	 */
	private final int DEV_ORI_TWE = 0;
	private final int DEV_ORI_NINE = 1;
	private final int DEV_ORI_SIX = 2;
	private final int DEV_ORI_THREE = 3;
	private final int DEV_ORI_NUM = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_sensor_layout);
		setupTouchSensorViews();
		// Only the manager is fetched here; no sensor is registered until the broadcast receiver
		// asks for one.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Keeps the display awake while the phone is held as a controller, since sensor data would
		// otherwise stop when the screen sleeps.
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.initconnect();
		IntentFilter intentF = new IntentFilter(
				"com.xmic.remote.sensor.regis");
		intentF.addAction("com.xmic.remote.sensor.unregis");
		// Registered here and removed in onPause with unregisterReceiver, so the two calls must
		// stay paired across each resume/pause cycle.
		registerAppReceiver(mSensorChangeReceiver, intentF);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops every sensor registration made through the receiver, so no callbacks arrive after
		// the activity leaves the foreground.
		mSensorManager.unregisterListener(this);

		unregisterReceiver(mSensorChangeReceiver);
		// Tells the remote side that sensor input is ending, using fixed arguments with the "exit"
		// marker.
		getCommands().sendSensorList(0,
				"com.tpvaoc.smarttv.disable.sensor", 0, 0,
				0, 0, "exit", 0);
		// Finishing on pause means any interruption closes this screen instead of keeping it
		// paused in the background.
		finish();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}

	private void setupTouchSensorViews() {

		mFullScreenBtn = (Button) findViewById(R.id.sensor_full_screen);
		mFullScreenBtn.setOnClickListener(this);

		mExitFullScrBtn = (Button) findViewById(R.id.sensor_exit_full);
		mExitFullScrBtn.setOnClickListener(this);

		mSensorStartGameBtn = (Button) findViewById(R.id.start_game_data);
		mSensorStartGameBtn.setOnClickListener(this);

		mSensorStopGameBtn = (Button) findViewById(R.id.stop_game_data);
		mSensorStopGameBtn.setOnClickListener(this);

		mSensorTweBtn = (Button) findViewById(R.id.sensor_twelve_clock);
		mSensorTweBtn.setOnClickListener(this);

		mSensorThreeBtn = (Button) findViewById(R.id.sensor_three_clock);
		mSensorThreeBtn.setOnClickListener(this);

		mSensorSixBtn = (Button) findViewById(R.id.sensor_six_clock);
		mSensorSixBtn.setOnClickListener(this);

		mSensorNineBtn = (Button) findViewById(R.id.sensor_nine_clock);
		mSensorNineBtn.setOnClickListener(this);

		mShowPadBtn = (ImageView) findViewById(R.id.touchpad_wipe_sensor);
		mShowPadBtn.setOnClickListener(this);

		mHidePadBtn = (ImageView) findViewById(R.id.c2_touchpad_tap_sensor);
		mHidePadBtn.setOnClickListener(this);

		mShowC2Btn = (ImageView) findViewById(R.id.c2_wipe_sensor);
		mShowC2Btn.setOnClickListener(this);

		mHideC2Btn = (ImageView) findViewById(R.id.c2_key_tap_sensor);
		mHideC2Btn.setOnClickListener(this);

		// Must run after the four clock buttons are looked up, because it sets their selected
		// state from mDevOri.
		setOriBtnSelected(mDevOri);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.c2_touchpad_tap_sensor:
			hideTouchPadInSensor();
			break;
		case R.id.c2_key_tap_sensor:
			hideControlpadInSensor();
			break;
		case R.id.touchpad_wipe_sensor:
			showTouchpadInSensor();
			break;
		case R.id.c2_wipe_sensor:
			showControlpadSensor();
			break;
		case R.id.sensor_twelve_clock:
			setOriBtnSelected(DEV_ORI_TWE);
			break;
		case R.id.sensor_three_clock:
			setOriBtnSelected(DEV_ORI_THREE);
			break;
		case R.id.sensor_six_clock:
			setOriBtnSelected(DEV_ORI_SIX);
			break;
		case R.id.sensor_nine_clock:
			setOriBtnSelected(DEV_ORI_NINE);
			break;
		// Full-screen mode hides every control except the exit button; mIsSendData is left
		// unchanged, so streaming continues.
		case R.id.sensor_full_screen:
			mExitFullScrBtn.setVisibility(View.VISIBLE);
			mFullScreenBtn.setVisibility(View.INVISIBLE);
			mSensorStartGameBtn.setVisibility(View.INVISIBLE);
			mSensorStopGameBtn.setVisibility(View.INVISIBLE);
			mSensorTweBtn.setVisibility(View.INVISIBLE);
			mSensorThreeBtn.setVisibility(View.INVISIBLE);
			mSensorSixBtn.setVisibility(View.INVISIBLE);
			mSensorNineBtn.setVisibility(View.INVISIBLE);
			break;
		// Restores the controls, with the start button shown and the stop button hidden.
		case R.id.sensor_exit_full:
			mExitFullScrBtn.setVisibility(View.INVISIBLE);
			mFullScreenBtn.setVisibility(View.VISIBLE);
			mSensorStartGameBtn.setVisibility(View.VISIBLE);
			mSensorStopGameBtn.setVisibility(View.INVISIBLE);
			mSensorTweBtn.setVisibility(View.VISIBLE);
			mSensorThreeBtn.setVisibility(View.VISIBLE);
			mSensorSixBtn.setVisibility(View.VISIBLE);
			mSensorNineBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.start_game_data:
			mIsSendData = true;
			mSensorStartGameBtn.setVisibility(View.INVISIBLE);
			mSensorStopGameBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.stop_game_data:
			mIsSendData = false;
			mSensorStopGameBtn.setVisibility(View.INVISIBLE);
			mSensorStartGameBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears all four buttons and then selects the one matching the code. A code outside 0 to 3 is
	 * still stored but leaves no button selected.
	 */
	private void setOriBtnSelected(int dev_ori) {
		mDevOri = dev_ori;
		mSensorTweBtn.setSelected(false);
		mSensorNineBtn.setSelected(false);
		mSensorSixBtn.setSelected(false);
		mSensorThreeBtn.setSelected(false);

		if (mDevOri == DEV_ORI_TWE) {
			mSensorTweBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_NINE) {
			mSensorNineBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_SIX) {
			mSensorSixBtn.setSelected(true);
		} else if (mDevOri == DEV_ORI_THREE) {
			mSensorThreeBtn.setSelected(true);
		}
	}

	private void showControlpadSensor() {
		RelativeLayout controlTouchpadLayout = (RelativeLayout) findViewById(R.id.c2_controlpad_sensor);
		controlTouchpadLayout.setVisibility(View.VISIBLE);
	}

	private void hideControlpadInSensor() {
		RelativeLayout controlpadDetailsLayout = (RelativeLayout) findViewById(R.id.c2_controlpad_sensor);
		controlpadDetailsLayout.setVisibility(View.GONE);
	}

	private void hideTouchPadInSensor() {
		LinearLayout mTouchPadLayout = (LinearLayout) findViewById(R.id.c2_touchpad_sensor);
		Animation translateUpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_up_animation);
		mTouchPadLayout.startAnimation(translateUpAnimation);
		// The animation is started before the view becomes GONE, so the slide plays on a view that
		// is already hidden.
		mTouchPadLayout.setVisibility(View.GONE);
	}

	private void showTouchpadInSensor() {
		LinearLayout mTouchPadLayout = (LinearLayout) findViewById(R.id.c2_touchpad_sensor);
		Animation translateDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.translate_down_animation);
		mTouchPadLayout.startAnimation(translateDownAnimation);
		mTouchPadLayout.setVisibility(View.VISIBLE);
		// A new handler is built on every show and the reference is discarded at once; its
		// constructor receives the touchpad layout and the command object.
		@SuppressWarnings("unused")
		TouchHandler touchHandler = new TouchHandler(
				mTouchPadLayout,
				TouchHandler.Mode.POINTER_MULTITOUCH,
				this.getCommands());
	}

	/**
	 * Accuracy changes are ignored; the accuracy that is sent comes from each event instead.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		Log.i(TAG, "onSensorChanged");
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		int sensorAccuracy = event.accuracy;
		// event.timestamp is a long in nanoseconds; the int cast keeps only its low 32 bits, so
		// the sent value wraps rather than growing steadily.
		int timestamp = (int) event.timestamp;

		if (mIsSendData) {
			switch (sensorType) {
			// Accelerometer, magnetic field, gyroscope and gravity go through the axis rotation,
			// while linear acceleration below is sent unrotated.
			case Sensor.TYPE_ACCELEROMETER:
				sendDataAccordDevOri(sensorType, sensorAccuracy, timestamp,
						values[0], values[1], values[2], 0);	
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				sendDataAccordDevOri(sensorType, sensorAccuracy, timestamp,
						values[0], values[1], values[2], 0);	
				break;
			case Sensor.TYPE_ORIENTATION:
				// Shift the azimuth by the selected device orientation
				switch (mDevOri % DEV_ORI_NUM) {
				case DEV_ORI_SIX:
					getCommands().sendSensor(sensorType, sensorAccuracy,
							timestamp, values[0] - 180f, values[1], values[2], 0);
					break;
				case DEV_ORI_NINE:
					getCommands().sendSensor(sensorType, sensorAccuracy,
							timestamp, values[0] - 270f, values[1], values[2], 0);
					break;
				case DEV_ORI_THREE:
					getCommands().sendSensor(sensorType, sensorAccuracy,
							timestamp, values[0] - 90f, values[1], values[2], 0);
					break;
				case DEV_ORI_TWE:
					getCommands().sendSensor(sensorType, sensorAccuracy,
							timestamp, values[0], values[1], values[2], 0);
					break;
				}
				break;
			// Single-value sensors send only values[0], with zeros in the other three slots.
			case Sensor.TYPE_TEMPERATURE:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, values[0], 0, 0, 0);
				break;
			case Sensor.TYPE_PROXIMITY:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, values[0], 0, 0, 0);
				break;
			case Sensor.TYPE_LIGHT:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, values[0], 0, 0, 0);
				break;
			case Sensor.TYPE_PRESSURE:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, values[0], 0, 0, 0);
				break;
			case Sensor.TYPE_GYROSCOPE:
				sendDataAccordDevOri(sensorType, sensorAccuracy, timestamp,
						values[0], values[1], values[2], 0);
				break;
			case Sensor.TYPE_GRAVITY:
				sendDataAccordDevOri(sensorType, sensorAccuracy, timestamp,
						values[0], values[1], values[2], 0);
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, values[0], values[1], values[2], 0);
				break;
			}
			// Logs only when data is being forwarded, once for every event, including sensor types
			// that no case matches.
			Log.d(TAG, "sensorType=" + sensorType + " sensorAccuracy="
					+ sensorAccuracy + " timestamp=" + timestamp
					+ " values.length=" + values.length);
		}
	}
	
	// Rotates the x/y axes to match the selected device orientation
	private void sendDataAccordDevOri(int sensorType, int sensorAccuracy, int timestamp,
			float x, float y, float z, float w) {
		// Remaps x and y into the selected frame and leaves z and w untouched. With x=1 and y=2:
		// six o'clock sends (-1,-2), nine sends (-2,1), three sends (2,-1) and twelve sends (1,2).
		switch (mDevOri % DEV_ORI_NUM) {
			case DEV_ORI_SIX:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, 0 - x, 0 - y, z, w);
				break;
			case DEV_ORI_NINE:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, 0 - y, x, z, w);
				break;
			case DEV_ORI_THREE:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, y, 0 - x, z, w);
				break;
			case DEV_ORI_TWE:
				getCommands().sendSensor(sensorType, sensorAccuracy,
						timestamp, x, y, z, w);
				break;
		}
	}

	private BroadcastReceiver mSensorChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without an action is only logged; the string comparisons below need a
			// non-null action.
			if (intent.getAction() == null) {
					Log.d(TAG,
							"mSensorChangeReceiver intent.getAction is null");
			} else if (intent.getAction().equals(
					"com.xmic.remote.sensor.regis")) {
				int sensorType = intent.getIntExtra(
						"com.xmic.remote.sensorregi.type", -1);
				int sensorMinDelay = intent.getIntExtra(
						"com.xmic.remote.sensorregi.rate", -1);
				// Both extras default to -1, so a broadcast missing either the type or the rate
				// registers nothing.
				if (sensorMinDelay == -1 || sensorType == -1) {
					return;
				}
				// Each register broadcast adds one more sensor to this listener, and all of them
				// report through the same onSensorChanged. The rate extra is passed as the delay
				// argument to registerListener.
				mSensorManager.registerListener(TouchAndSensorActivity.this,
						mSensorManager.getDefaultSensor(sensorType),
						sensorMinDelay);
			} else if (intent.getAction().equals(
					"com.xmic.remote.sensor.unregis")) {
				// Removes every sensor registered so far, not just one type.
				mSensorManager.unregisterListener(TouchAndSensorActivity.this);
			}

		}
	};
	private ArrayList<Sensor> mFiltedSensors;
	private static final String GOOGLE_VIR_SENSOR = "Google Inc.";
}
