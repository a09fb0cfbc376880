/*
 * Mirrors the TV screen into a fullscreen landscape view, forwards the phone's touches to the TV
 * as scaled multi-touch commands, and streams the phone's sensor readings to the TV. onCreate sets
 * up the MirrorDisplay with its view, layout and callbacks. onResume starts mirroring and shows a
 * pending dialog, which onMirrorStarted dismisses. onStop stops mirroring, and onDestroy releases
 * it on a background thread. The mIsMirroring flag is shared by the lifecycle methods, the
 * callbacks and onTouchEvent, and it decides whether touches are sent. After a connection succeeds
 * the filtered sensor list is sent; broadcasts then register or unregister this activity for a
 * sensor type, and each reading is passed to getCommands().sendSensor.
 */
package com.bellatra.android.apps.tvremote.mirrorControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnelor.multiscreen.mirror.MirrorView;
import com.selnelor.multiscreen.mybox.MirrorDisplay;
import com.selnelor.multiscreen.mybox.interfaces.IMirrorDisplayCallbacks;
import com.bellatra.android.apps.tvremote.BaseActivity;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

import java.util.ArrayList;
import java.util.List;

public class MirrorControlActivity extends BaseActivity implements
		View.OnClickListener, SensorEventListener{

	private MirrorDisplay mMirrorDisplay;
	private IMirrorDisplayCallbacks mDisplayCB;
	/**
	 * Set true when onResume starts mirroring or onMirrorStarted fires, and false on stop or
	 * network loss; touches are forwarded only while it is true.
	 */
	private boolean mIsMirroring;
	private MirrorView mMirrorView;
	private Button mBack;
	
	private static final String TAG = "MirrorControlActivity";
	private LinearLayout mVideoView;
	
	private RelativeLayout mControlBar;
	/**
	 * Both X positions are captured on the first toggle: the hidden position is the back button's
	 * X, and the shown position is the bar's own layout X.
	 */
	private float mHideX;
	private float mShowX;
	/**
	 * While the bar is out, touches are not forwarded, so taps on the bar do not reach the TV.
	 */
	private boolean mIsControlBarShow;
	private View mOverlay;
	
	/**
	 * Caps the forwarded pointers and sizes the per-event arrays.
	 */
	private static final int MAX_POINTER_COUNT = 5;
    /**
     * Target coordinate space for forwarded touches.
     */
    private final int TV_SCREEN_WIDTH = 1920;
    private final int TV_SCREEN_HEIGHT = 1080;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMirrorDisplay = new MirrorDisplay();
		// Callbacks that end the session call finish(); onNetworkNotWell only warns, and
		// onMirrorStopped clears the flag but keeps the activity open.
		mDisplayCB  = new IMirrorDisplayCallbacks() {
			@Override
			public void onNetworkNotWell() {
				Log.i(TAG, "onNetworkNotWell --- ");
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_network_not_well), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onNetworkLost() {
				Log.i(TAG, "onNetworkLost --- ");
				mIsMirroring = false;
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_network_lost), Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onMirrorStopped() {
				Log.i(TAG, "onMirrorStopped --- ");
				mIsMirroring = false;
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_stop), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onMirrorStarted() {
				Log.i(TAG, "onMirrorStarted --- ");
				mIsMirroring = true;
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_start), Toast.LENGTH_SHORT).show();
				// Closes the dialog opened in onResume.
				dismissPendingDialog();
			}
			
			@Override
			public void onTVSuspend() {
				Log.i(TAG, "onTVSuspend --- ");
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_tv_suspend), Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onTVLeave() {
				Log.i(TAG, "onTVLeave --- ");
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_tv_power_off), Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onTVReaved() {
				Log.i(TAG, "onTVReaved --- ");
				Toast.makeText(MirrorControlActivity.this, getResources().getString(R.string.mirror_by_other), Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		
		if (getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Log.i(TAG, "to init mirror display --- ");
		// Initialised before the view, layout and callback are handed to it.
		mMirrorDisplay.initMirrorDisplay(MirrorControlActivity.this);
		setContentView(R.layout.mirror_control);
		mMirrorView = (MirrorView) findViewById(R.id.mirrorView);
		mVideoView = (LinearLayout) findViewById(R.id.videoView);
		mMirrorDisplay.setMirrorView(mMirrorView);
		mMirrorDisplay.setMirrorViewLayout(mVideoView);
		mMirrorDisplay.setMirrorDisplayCallback(mDisplayCB);
		
		mControlBar = (RelativeLayout) findViewById(R.id.controlBar);
        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        
        View v = (View) findViewById(R.id.mirrorControl);
        constType.multiScreenSupportLanscape(v);
        
        // The bar starts hidden and INVISIBLE, which lets the first toggleControlBar call capture
        // its positions.
        mIsControlBarShow = false;
		mControlBar.setVisibility(View.INVISIBLE);
		
		// Stays GONE until the bar is shown; a click on it slides the bar back.
		mOverlay = findViewById(R.id.overlay);
		mOverlay.setVisibility(View.GONE);
		mOverlay.setOnClickListener(this);
        
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);  
        allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);  
        // filtGoogleVirSensor fills this list and then replaces allSensors with it.
        allSensorsFilt = new ArrayList<Sensor>();// only get the available sensor by filtering out some virtual sensors
        filtGoogleVirSensor();
        
		// The receiver handles the TV's enable result and its register and unregister requests; it
		// is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(TV_SENSOR_ENABLE_ACTION);
		intentFilter.addAction(SENSOR_REGIS_ACTION);// register listener of sensor
		intentFilter.addAction(SENSOR_UNREGIS_ACTION);// unregister listener of sensor
		registerAppReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Connection setup is done by BaseActivity; the sensor list is sent from
		// onConnectionSuccessful.
		super.initconnect();
		// Mirroring starts only when it is not already running. onStop leaves the flag false, so a
		// resume after a stop starts it again.
		if (!mIsMirroring) {
			mMirrorDisplay.startMirrorDisplay();
			mIsMirroring = true;
		}
		
		String title = getString(R.string.connection_connecting);
		showPendingDialog(title);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Also tells the TV that sensors are disabled.
		removeSensorListner();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mIsMirroring = true;
		mMirrorDisplay.stopMirrorDisplay();
		// Leaves the flag false so the next onResume restarts mirroring.
		mIsMirroring = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release runs on its own thread, so onDestroy does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMirrorDisplay.releaseMirrorDisplay();
			}
		}).start();
		
		unregisterReceiver(mReceiver);
		// Listeners registered through broadcasts are dropped even if onPause did not run.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button either opens the bar or, if the bar is already out, finishes the
		// activity; the overlay only hides the bar.
		if (v == mBack) {
	        	toggleControlBar();
		} else if (v==mOverlay) {
			hideControlBar();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "                     mIsControlBarShow:" + mIsControlBarShow + " ,mIsMirroring:" + mIsMirroring);
		// Touches are sent only while mirroring is running and the bar is hidden.
		if (!mIsControlBarShow && mIsMirroring) {
			final int touchPointer;
	        // Extra pointers beyond five are ignored, which keeps the loop inside the fixed
	        // arrays.
	        if (event.getPointerCount() > MAX_POINTER_COUNT) {
	        	touchPointer = 5;
	        } else {
	            touchPointer = event.getPointerCount();
	        }
			
			Log.i("onMultiTouch", "touch pointer = " + touchPointer + ",action = " + event.getAction());
			// Slots past touchPointer stay null; the count is sent with the arrays.
			final Integer pointid[] = new Integer[MAX_POINTER_COUNT];
			final Integer touchX[] = new Integer[MAX_POINTER_COUNT];
			final Integer touchY[] = new Integer[MAX_POINTER_COUNT];
			final int action = event.getAction();
			for (int i = 0;i < touchPointer;i++) {
				pointid[i] = event.getPointerId(i);
				// The coordinate is truncated to int and multiplied before dividing, so precision
				// is kept. For example, if constType.displayHeight were 1280, x=640 gives
				// 640*1920/1280 = 960; likewise y=360 over a displayWidth of 720 gives 540.
				touchX[i] = ((int)event.getX(i)) * TV_SCREEN_WIDTH / constType.displayHeight;
	            touchY[i] = ((int)event.getY(i)) * TV_SCREEN_HEIGHT / constType.displayWidth;
			}
			
			Log.v("onMultiTouch","sendMutilTouch id = " + pointid + "\n,touchX = " + touchX + "\n,touchY = " + touchY);
			try {
				// A new thread per event keeps the send off the UI thread. This catch only covers
				// creating or starting the thread, not exceptions thrown inside sendMutilTouch.
				new Thread (new Runnable(){
		            @Override
		            public void run() {
		                getCommands().sendMutilTouch(touchX, touchY, pointid, action, touchPointer);
		            }
				}).start();
			} catch (Exception pe) {
				Log.w("onMultiTouch","\u591a\u70b9\u89e6\u63a7\u53d1\u9001\u5931\u8d25:" + pe.toString());
			}
		}
		// Returning false tells Android the event was not consumed.
		return false;
	}
	
	private void hideControlBar() {
        mIsControlBarShow = false;
        // Slides the bar back over the back button in 150 ms.
        mControlBar.animate().x(mHideX).setDuration(150);
        mBack.setBackgroundResource(R.drawable.ic_mirror_control_ctrl);
        mOverlay.setVisibility(View.GONE);
	}
	private void showControlBar() {
        mIsControlBarShow = true;
        // Slides the bar from the back button's X out to its layout X.
        mControlBar.animate().x(mShowX).setDuration(150);
        mBack.setBackgroundResource(R.drawable.ic_mirror_control_off);
        mOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * On the first call the bar is moved onto the back button and made visible, then
     * showControlBar animates it out. Once the bar is shown, this finishes the activity instead of
     * hiding it.
     */
    private void toggleControlBar() {
    	Log.d(TAG, "              mControlBar.getWidth():" + mControlBar.getWidth()
    	        + " ," + mControlBar.getX() + " ,mBack.getX():" + mBack.getX());
		// Nothing sets the bar invisible again, so positions are captured only once.
		if (mControlBar.getVisibility() != View.VISIBLE) {
			mHideX = mBack.getX();
			mShowX = mControlBar.getX();
			mControlBar.setX(mHideX);
			mControlBar.setVisibility(View.VISIBLE);
			Log.v(TAG, "             toggleControlBar ,mHideX:" + mHideX
			        + " ,mShowX:" + mShowX);
		}
        
        if (!mIsControlBarShow) {
        	showControlBar();
        } else {
        	finish();
        }
    }
    
    // filter out virtual google sensor
    private List<Sensor> allSensors;
    private ArrayList<Sensor> allSensorsFilt;
    private static final String GOOGLE_VIR_SENSOR = "Google Inc.";
	private static final String SENSOR_REGIS_ACTION = "com.xmic.remote.sensor.regis";
	private static final String SENSOR_UNREGIS_ACTION = "com.xmic.remote.sensor.unregis";
    /**
     * Drops every sensor whose vendor ends with the vendor string above. For example, four sensors
     * with one such vendor leave three. allSensors then points to the filtered list.
     */
    private void filtGoogleVirSensor(){
    	Log.d(TAG, "filtGoogleVirSensor()");
        int sensorNUM = allSensors.size();
        for(int i=0;i<sensorNUM;i++){
            if(allSensors.get(i).getVendor().endsWith(GOOGLE_VIR_SENSOR))
            	continue;
            else{
            	allSensorsFilt.add(allSensors.get(i));
            }
        }
        
        allSensors = allSensorsFilt;
    }
    
	private void sendSensorList() {
    	 Log.d(TAG, "sendSensorList()@@@@@@@@@@@@@");
         
         // Sends one message per sensor on a background thread; vendorInfo reads
         // "index;count;vendor", e.g. "0;3;..." for the first of three.
         new Thread(new Runnable() {
             @Override
             public void run() {
            	 int sensorNUM = allSensors.size();
                 for(int i=0;i<sensorNUM;i++){
                	 Log.i(TAG, "sendSensorList() " +i + "/" + sensorNUM);
                	 Sensor tsensor = allSensors.get(i);
                	 
                	 String vendorInfo = i+";"+sensorNUM+";"+tsensor.getVendor();
                	 Log.i(TAG, "vendorInfo:" +  vendorInfo);
                	 
                	 getCommands().sendSensorList(tsensor.getMinDelay(), tsensor.getName(), tsensor.getPower(), tsensor.getMaximumRange(), tsensor.getResolution(), tsensor.getType(), vendorInfo, 5);
                 }
             }
         }).start();
	}
	
	@Override
	public void onConnectionSuccessful(ICommandSender sender) {
		super.onConnectionSuccessful(sender);
		// The list is resent on every successful connection.
		sendSensorList();
	}
	
	// receiver for the sensor enable, register and unregister requests
	private SensorManager mSensorManager;
	
	private void removeSensorListner(){
		// mSensorManager is set in onCreate; the check guards calls made before that.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			 // A fixed name and the "exit" vendor field mark this message as a disable notice
			 // rather than a sensor entry.
			 getCommands().sendSensorList(0,"com.tpvaoc.smarttv.disable.sensor",0f,0f,0f,0,"exit",0);// let the TV know the sensors are disabled
        }	
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"onReceive(): Intent=" + intent.toString());
		
			if(intent.getAction().equals(TV_SENSOR_ENABLE_ACTION)){
				Log.i(TAG,"SENSOR_ENABLE_ACTION");
				
				// The result is the action name with ".suc" or ".fail" appended; either one is
				// only logged.
				String sucOrFail = intent.getStringExtra(TV_SENSOR_ENABLE_KEY);
				if(sucOrFail.equals(TV_SENSOR_ENABLE_ACTION + ".suc")){
					Log.d(TAG,"onReceive(): Sensor Enable!");
				} else if(sucOrFail.equals(TV_SENSOR_ENABLE_ACTION + ".fail")){
					Log.d(TAG,"onReceive(): Sensor Enable Failed");
				}
				
			} else if(intent.getAction().equals(SENSOR_REGIS_ACTION)) {
				Log.d(TAG, "Register sensor~~~~~");
				// Both values default to -1 when the extra is missing.
				int sensorType_regis = intent.getIntExtra(MCU_MB_MSG_KEY_REGIS_TYPE, -1);
				int sensorRate_regis = intent.getIntExtra(MCU_MB_MSG_KEY_REGIS_RATE, -1);
				
				// Registers for the default sensor of the requested type at the requested rate;
				// readings arrive in onSensorChanged.
				mSensorManager.registerListener(MirrorControlActivity.this, mSensorManager.getDefaultSensor(sensorType_regis), sensorRate_regis);
			} else if(intent.getAction().equals(SENSOR_UNREGIS_ACTION)) {
				Log.d(TAG, "Unregister sensor~~~~~~~~~~~");
				// Removes this activity from every sensor it was registered for.
				mSensorManager.unregisterListener(MirrorControlActivity.this);
			}
			
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Counts events so that only every 50th is logged.
	 */
	int eventCount = 0;
	private static final String TV_SENSOR_ENABLE_ACTION = "com.xmic.remote.sensorenable";
	private static final String TV_SENSOR_ENABLE_KEY = "com.xmic.remote.sensorenable.key";
	private static final String MCU_MB_MSG_KEY_REGIS_TYPE = "com.xmic.remote.sensorregi.type";
	private static final String MCU_MB_MSG_KEY_REGIS_RATE = "com.xmic.remote.sensorregi.rate";
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		eventCount++;
		float [] values = event.values;
		
		int sensorType = event.sensor.getType();
		int sensorAccuracy = event.accuracy;
		// The cast keeps only the low 32 bits of the nanosecond timestamp.
		int sensorTs = (int) event.timestamp;
		
		if(eventCount == 50){// log only every 50th event
			Log.v(TAG, "onSenserchange(): sensorType = " + sensorType);
			eventCount = 0;
		}

		// Three-axis types send values[0..2], while light, pressure, temperature and proximity
		// send only values[0] with zeros. The fourth value is always 0, and unlisted types are
		// dropped.
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			sendDataAccordDevOri(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			sendDataAccordDevOri(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_ORIENTATION:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_GYROSCOPE:
			sendDataAccordDevOri(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_LIGHT:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],0,0,0);
			break;
		case Sensor.TYPE_PRESSURE:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],0,0,0);
			break;
		case Sensor.TYPE_TEMPERATURE:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],0,0,0);
			break;
		case Sensor.TYPE_PROXIMITY:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],0,0,0);
			break;
		case Sensor.TYPE_GRAVITY:
			sendDataAccordDevOri(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			sendDataAccordDevOri(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			getCommands().sendSensor(sensorType,sensorAccuracy,sensorTs,values[0],values[1],values[2],0);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Passes all arguments to sendSensor unchanged.
	 */
	private void sendDataAccordDevOri(int sensorType,int sensorAccuracy,int sensorTimestamp, float values0,float values1,float values2,float values3)
	{
		getCommands().sendSensor(sensorType,sensorAccuracy,sensorTimestamp,values0,values1,values2,values3);
	}
}
