/*
 * Settings screen that drives a local media server through the shared SimplyShareData object and
 * keeps the user's choices in the "SimplyShare_info" preferences. Tapping the server row starts or
 * stops the server behind a blocking wait dialog. The result arrives as a broadcast, whose
 * receiver is registered only between onResume and onPause; it hides the dialog and redraws the
 * row through localServerActionEnd. A seek bar sets the slide-show interval in seconds, a custom
 * dialog edits the server name through the listener callbacks, and other rows open the TV-name and
 * location screens.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;

import java.util.ArrayList;

public class SetupActivity extends Activity implements mydialogListener {
    private static final String TAG = "SetupActivity";
    /**
     * Intent extra key for the discovered-device list; createConnectIntent writes it and onCreate
     * reads it back.
     */
    private static final String DEVICE_ADAPTER = "device_adapter";
    private ImageView mcheckbox = null;
    
    // error dialog
    private AlertDialog mErrDialog = null;
    // please wait while
    private ProgressDialog mWaitDialog = null;
    
    private String mErrTitle = null;
    private String mErrMsg = null;
    private SharedPreferences mInfo = null;
    private SeekBar mSeekBar = null;

    private LinearLayout mServer;
    private TextView mInterval = null;
    private TextView mTVName = null;
    /**
     * Built in onCreate with this activity as its listener argument; the mydialogListener methods
     * near the end of the class are the receiving side.
     */
    private mydialog dialog1 ;
    /**
     * Pixel size of the screen, taken once in onCreate and still -1 before that; the width sizes
     * dialog1 when it opens.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    
    private TextView mSimplyShareServerTxt = null;
    DisplayMetrics dm = new DisplayMetrics();
    private LinearLayout mChangeLocation = null;
    SimplyShareData mData;
    
    private ViewGroup dialogView; 

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals("com.xmic.simplyShare.localServerActionEnd")) {
    			Log.d(TAG, "local server action end*************************");
                // Hiding here covers every case, because localServerActionEnd hides the wait
                // dialog itself only while the server option is enabled.
                hideWaitDialog();
    			localServerActionEnd();
    		}
    	}
    };    
    
    /**
     * Devices handed in by the caller; when null or empty, the TV-name row is disabled and greyed
     * in onCreate.
     */
    private ArrayList<RemoteDevice> discoveried = null;
    
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	          setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        // requestWindowFeature has to come before setContentView or the framework throws; the
	        // custom title layout can only be set after the content view.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        getWindow().setFormat(PixelFormat.RGBA_8888);
	        setContentView(R.layout.setup);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
	                R.layout.title_setup);
	 
	       if (Build.VERSION.SDK_INT > 9) {
	            // permitAll switches off every StrictMode thread check for this thread, and only
	            // on API levels above 9.
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	        }
	        
	        mData = SimplyShareData.getInstance(getApplicationContext());   
	        mInfo = getSharedPreferences("SimplyShare_info", MODE_PRIVATE);
	        LinearLayout TV_name_btn = (LinearLayout)findViewById(R.id.setup_TVName);
            LinearLayout Server_name_btn = (LinearLayout)findViewById(R.id.setup_serverName);
             LayoutInflater flater = LayoutInflater.from(this);
             dialogView = (ViewGroup)flater.inflate(R.layout.setup_dialog, null);
             dialogView.setBackgroundColor(Color.TRANSPARENT);
             mcheckbox = (ImageView)findViewById(R.id.chk_box_server);
	        mServer =(LinearLayout)findViewById(R.id.server);
	        mSimplyShareServerTxt = (TextView)findViewById(R.id.simplyshare_server);
	        mChangeLocation = (LinearLayout)findViewById(R.id.change_location_field);
	        mInterval = (TextView)findViewById(R.id.interval);
	        mTVName= (TextView)findViewById(R.id.change_TVName);
	        mSeekBar = (SeekBar)findViewById(R.id.seekbar_setup);
	        // The maximum of 25 plus the fixed offset of 5 gives intervals from 5 to 30 seconds.
	        mSeekBar.setMax(25);
	        dialog1=new mydialog(this,R.style.MyDialog,this);
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        mScreenHeight = dm.heightPixels;
	        mScreenWidth = dm.widthPixels;
	        Log.i("SetupActivity", "mScreenWidth========"+mScreenWidth+"mScreenHeight========="+mScreenHeight);
	        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 Log.i("SetupActivity", "onStopTrackingTouch");
				        // Progress 0 becomes 5 s and 25 becomes 30 s. Only on release is the value
				        // written to preferences under PicturePlayInterval; during the drag only
				        // mData and the label change.
				        int seekBarValue = mSeekBar.getProgress();
				        seekBarValue+=5;
				        mData.slideShowInterval = seekBarValue;
				        mInterval.setText(seekBarValue+"s");
				        
				        SharedPreferences.Editor Edit = mInfo.edit();
	                    Edit.putInt("PicturePlayInterval", seekBarValue);
				        Edit.commit();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					Log.i("SetupActivity", "onStartTrackingTouch");
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					 Log.i("SetupActivity", "onProgressChanged");
				        // Same progress+5 mapping without saving it; this also fires when onResume
				        // calls setProgress.
				        int seekBarValue = mSeekBar.getProgress();
				        seekBarValue+=5;
				        mData.slideShowInterval = seekBarValue;
				        mInterval.setText(seekBarValue+"s");
				}
			});
	        mServer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  // The wait dialog cannot be cancelled. It closes only through
					  // hideWaitDialog, which the broadcast receiver or localServerActionEnd
					  // reaches.
					  showWaitDialog();
		                // The action follows the current mData flag. The check image is not
		                // changed here; it changes when the action-end broadcast reaches
		                // localServerActionEnd.
		                if (mData.localServerStarted) {
		                	Log.d(TAG,"stopDms8888888888888888888888888888");
		                    mData.stopDms();
		                    Log.d(TAG,"stopDms8888888888888888888888888888end");
		                } else {
		                	Log.d(TAG,"startDms8888888888888888888888888888");
		                    mData.startDms();
		                    Log.d(TAG,"startDms8888888888888888888888888888end");
		                } 
				}
			});
	        
	        TV_name_btn.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	Intent intent = SetupChangeTVName.createConnectIntent(SetupActivity.this, discoveried);
                    startActivity(intent);
	            }
	        });
	        
	        Server_name_btn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Preloads the current server name into the dialog before it is shown.
                    dialog1.setDeviceName(mData.localServerName);
                    dialog1.show();
                    Log.i("SetupActivity", "450/800*mScreenWidth========" + mScreenWidth * 450 / 800);
                    Log.w("SetupActivity", "dm.densityDpi =" + dm.densityDpi + "dm.density" + dm.density
                            + "dm.scaledDensity" + dm.scaledDensity + ",dm.widthPixels:" + dm.widthPixels
                            + ",dm.heightPixels:" + dm.heightPixels);
                    // size the dialog relative to the screen width
                    dialog1.getWindow().setLayout(mScreenWidth * 450 / 480, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
	        
	        mChangeLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Perform action on click
					Intent intent = new Intent();
					intent.setClass(SetupActivity.this, SetupChangeLocation.class);
					startActivity(intent);
				}
			});


		    // Read at the end of onCreate; the TV-name click handler reads the field when clicked,
		    // so it sees this value.
		    discoveried = getIntent().getParcelableArrayListExtra(DEVICE_ADAPTER);
		    if (discoveried != null  && discoveried.size()>0) {
		    	mTVName.setTextColor(Color.BLACK);
		    } else {
		    	TV_name_btn.setEnabled(false);
		    	mTVName.setTextColor(this.getResources().getColor(R.color.TVName_disable_text));
		    }
	    }
	    
	    /**
	     * Syncs the server row with mData, and hides the wait dialog once no action runs. It runs on
	     * every resume as well as on each broadcast, so an action that ended while paused is seen,
	     * and the error dialog shows again each time while localServerActionFailed stays set.
	     */
	    void localServerActionEnd() {
            Log.w(TAG, "===========================localServerActionEnd,localServerStarted:"+mData.localServerStarted+"=============");
            // The setup_pressed drawable marks a running server and setup_select a stopped one.
            if (mData.localServerStarted) {
                mcheckbox.setImageDrawable(this.getResources().getDrawable(R.drawable.setup_pressed));
            } else {
                mcheckbox.setImageDrawable(this.getResources().getDrawable(R.drawable.setup_select));
            }
            // On the disabled path the wait dialog is left as it is; only the broadcast path has
            // already hidden it.
            if (mData.localServerOptionDisabled) {
                
                mSimplyShareServerTxt.setTextColor(this.getResources().getColor(R.color.setup_disable_text));
                mServer.setEnabled(false);
               
            } else {
                mSimplyShareServerTxt.setTextColor(Color.BLACK);
                mServer.setEnabled(true);
                hideWaitDialog();
            }
            if (mData.localServerActionFailed) {
                showErrDialog();
            }
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
            // The receiver is live only while the activity is resumed. onPause unregisters the
            // same instance, so these two calls must stay paired.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xmic.simplyShare.localServerActionEnd");
            registerReceiver(mReceiver, filter);

            Log.w(TAG, "===========================onResume,localServerStarted:"+mData.localServerStarted+"=============");
	        localServerActionEnd();
	        // Reverse of the seek-bar mapping: an interval of 12 s gives progress 7.
	        mSeekBar.setProgress(mData.slideShowInterval-5);
	        mInterval.setText(mData.slideShowInterval +"s");
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
            unregisterReceiver(mReceiver);
            // Saves the server state and name on every pause, so they persist even when the screen
            // is left without either back path.
            SharedPreferences.Editor Edit = mInfo.edit();
            Edit.putBoolean("DmsState", mData.localServerStarted);
            Edit.putString("ServerName", mData.localServerName);
            Edit.commit();
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
        
	    /**
	     * Public handler taking a View, the form used by layout onClick attributes. It writes the
	     * same two preferences as onPause before finishing.
	     */
	    public void setupBackPressed(View v) {
	    	SharedPreferences.Editor Edit = mInfo.edit();
            Edit.putBoolean("DmsState", mData.localServerStarted);
            Edit.putString("ServerName", mData.localServerName);
            Edit.commit();
            finish();
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	    }
	    
	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        // Same two preference writes as setupBackPressed, made after the default back handling
	        // has begun finishing the activity.
	        SharedPreferences.Editor Edit = mInfo.edit();
            Edit.putBoolean("DmsState", mData.localServerStarted);
            Edit.putString("ServerName", mData.localServerName);
            Edit.commit();
	    }

	    private void showErrDialog() {
	        // The dialog is built once and reused; its title and message are reloaded from
	        // resources on each call.
	        if (mErrDialog == null) {
	            mErrDialog = new AlertDialog.Builder(this).setCancelable(true).setPositiveButton(
	                getResources().getString(R.string.ok), null).create();
	        }
	        mErrTitle = getResources().getString(R.string.local_server_error_title);
	        mErrMsg = getResources().getString(R.string.local_server_sd_card_error);

	        if (mErrTitle == null) {
	            mErrDialog.setTitle(getResources().getString(R.string.setup_err));
	        } else {
	            mErrDialog.setTitle(mErrTitle);
	        } 
	        mErrDialog.setMessage(mErrMsg);
	        
	        mErrDialog.show();
	    }
	    
	    private void showWaitDialog() {
	        // Created lazily on first use and reused afterwards; showing an already-visible dialog
	        // again does not stack a second one.
	        if (mWaitDialog == null) {
	            mWaitDialog = new ProgressDialog(this);
	            mWaitDialog.setMessage(getResources().getString(R.string.please_wait));
	            mWaitDialog.setCancelable(false);
	        }
	        mWaitDialog.show();
	    }
	    
	    private void hideWaitDialog() {
	        // The isShowing check lets both the receiver and localServerActionEnd call this in
	        // turn without harm.
	        if (mWaitDialog != null && mWaitDialog.isShowing()) {
	            mWaitDialog.dismiss();
	        }
	    }

        @Override
        public void onSetbtnClick() {
            Log.i("onSetbtnClick", "onSetbtnClick==dialog.dismiss();");
            // The name is taken from the dialog's text field and saved before anything else. Only
            // a running server is told about it, and its completion broadcast later closes the
            // wait dialog.
            mData.localServerName = dialog1.edit_txt_btn.getText().toString();
            SharedPreferences.Editor Edit = mInfo.edit();
            Edit.putString("ServerName", mData.localServerName);                            
            Edit.commit();                              
            if (mData.localServerStarted) {
                showWaitDialog();
                mData.setLocalServerName();
            }
            dialog1.dismiss(); 
            
        }

        @Override
        public void onNegative_btnClick() {
            dialog1.dismiss();
        }

        @Override
        public void onReset_btnClick() {
            dialog1.negative_btn.setVisibility(View.VISIBLE);
            // Resets to a fixed default name and follows the same save-then-push order as
            // onSetbtnClick.
            mData.localServerName = "MyDevice";
            SharedPreferences.Editor Edit = mInfo.edit();
            Edit.putString("ServerName", mData.localServerName);
            
            Edit.commit();
            if (mData.localServerStarted) {
                showWaitDialog();
                mData.setLocalServerName();
            }
            dialog1.dismiss();
        }

        @Override
        public void edit_txt_btn_txtchange() {
            // Refills the dialog's text field from the name currently stored in mData.
            dialog1.edit_txt_btn.setText(mData.localServerName);
        }
        
        /**
         * Builds the intent that opens this screen. onCreate reads the list back under the same
         * DEVICE_ADAPTER key.
         */
        public static Intent createConnectIntent(Context ctx, ArrayList<RemoteDevice> discoveriedDevices) {
            Intent intent = new Intent(ctx, SetupActivity.class);
            intent.putExtra(DEVICE_ADAPTER, discoveriedDevices);
            return intent;
        }
}
