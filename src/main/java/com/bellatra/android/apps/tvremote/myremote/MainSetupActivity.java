/*
 * Shows a portrait settings screen with three rows: one turns a media server on or off through the
 * application's shared SimplyShareImpl, one opens SetServerNameActivity, and one sets the picture
 * slide show interval. The interval lives in the "SimplyShare_info" preferences under
 * "PicturePlayInterval", and the check icon shows the stored "DmsState" flag. onResume registers
 * this activity as the server callback, and onPause removes it. Tapping the server row asks for a
 * start or stop and disables the row. startServerReturned or stopServerReturned then re-enable it
 * on the UI thread and flip the check icon when the result is 0.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.share.SetServerNameActivity;
import com.bellatra.android.apps.tvremote.share.SimplyShareImpl;
import com.bellatra.android.apps.tvremote.share.SimplyShareInterface;

public class MainSetupActivity extends Activity implements View.OnClickListener, SimplyShareInterface.DmsCallBack{
    
    private static final String TAG = "MainSetupActivity";
    private RelativeLayout mTitleBar;
    private ImageButton mBack;
    private TextView mTitle;
    private RelativeLayout mServerItem;
    private TextView mServerLabel;
    private Button mCheck;
    private RelativeLayout mServerNameItem;
    private TextView mServerNameLabel;
    private Button mArrow;
    private RelativeLayout mSlideItem;
    private TextView mSlideLabel;
    private SeekBar   mSeekBar;
    /**
     * Mirrors the check icon; onClick reads it to decide between stopping and starting the server.
     */
    private boolean mChecked;
    private SimplyShareImpl mInterface;
    private SharedPreferences mInfo = null;    
    /**
     * Slide show interval in seconds, 5 to 30 when set from the seek bar; defaults to 10 when the
     * preference is absent.
     */
    private int mSlideShowTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.main_setup);

        mTitleBar = (RelativeLayout) this.findViewById(R.id.titleBar);
        mTitle = (TextView) findViewById(R.id.title);
        
        mBack = (ImageButton) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mServerItem = (RelativeLayout) this.findViewById(R.id.serverItem);
        mServerItem.setOnClickListener(this);
        mServerLabel = (TextView) this.findViewById(R.id.serverLabel);       
        mCheck = (Button) this.findViewById(R.id.check);
        
        mServerNameItem = (RelativeLayout) this.findViewById(R.id.serverNameItem);
        mServerNameItem.setOnClickListener(this);
        mServerNameLabel = (TextView) this.findViewById(R.id.serverNameLabel);
        mArrow = (Button) this.findViewById(R.id.arrow);
        
        mSlideItem = (RelativeLayout) this.findViewById(R.id.slideItem);
        mSlideLabel = (TextView) this.findViewById(R.id.slideLabel);
        mSeekBar = (SeekBar) this.findViewById(R.id.time);
        // Progress 0..25 plus the offset of 5 added in onProgressChanged gives 5..30 seconds.
        mSeekBar.setMax(25);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once when the finger lifts rather than on every step of a drag; mInfo is
                // assigned at the end of onCreate, before any touch can reach this listener.
                SharedPreferences.Editor editor = mInfo.edit();
                editor.putInt("PicturePlayInterval",mSlideShowTime);
                editor.commit();
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // the slide show interval ranges from 5 to 30 seconds
                if(fromUser) {
                    mSlideShowTime = progress + 5;
                }
            }
        });
        
        // Must run after the findViewById calls above, since it reads and rewrites each view's
        // layout params.
        multiScreenSupport();
        
        mInterface = ((MyRemoteApplication)getApplication()).getDlnaImpl();
        
        mInfo = this.getSharedPreferences("SimplyShare_info", 0);
        // With the default of 10, onResume puts the seek bar at progress 5.
        mSlideShowTime = mInfo.getInt("PicturePlayInterval", 10);
    }
    
    /**
     * Resizes each view from fixed design values through the constType helpers: heights and square
     * button sizes go through getYValue, horizontal margins and the seek bar width through
     * getXValue, and text sizes through getTextSize in raw pixels; each changed LayoutParams is
     * set back so the new size takes effect.
     */
    private void multiScreenSupport() {
        RelativeLayout.LayoutParams rl;
        rl = (RelativeLayout.LayoutParams)mTitleBar.getLayoutParams();
        rl.height = constType.getYValue(172);
        mTitleBar.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mBack.getLayoutParams();
        rl.width = constType.getYValue(192);
        rl.height = constType.getYValue(172);
        mBack.setLayoutParams(rl);
        mBack.setPadding(constType.getYValue(64), constType.getYValue(54)
                , constType.getYValue(64), constType.getYValue(54));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));

        rl = (RelativeLayout.LayoutParams)mServerItem.getLayoutParams();
        rl.leftMargin = constType.getXValue(48);
        rl.rightMargin = constType.getXValue(48);
        rl.bottomMargin = constType.getYValue(16);
        rl.height = constType.getYValue(192);
        mServerItem.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mServerLabel.getLayoutParams();
        rl.leftMargin = constType.getXValue(64);
        mServerLabel.setLayoutParams(rl);       
        mServerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        rl = (RelativeLayout.LayoutParams)mCheck.getLayoutParams();
        rl.height = constType.getYValue(32);
        rl.width = constType.getYValue(32);
        rl.rightMargin = constType.getXValue(72);
        mCheck.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mServerNameItem.getLayoutParams();
        rl.leftMargin = constType.getXValue(48);
        rl.rightMargin = constType.getXValue(48);
        rl.height = constType.getYValue(192);
        rl.bottomMargin = constType.getYValue(16);
        mServerNameItem.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mServerNameLabel.getLayoutParams();
        rl.leftMargin = constType.getXValue(64);
        mServerNameLabel.setLayoutParams(rl);
        mServerNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        
        rl = (RelativeLayout.LayoutParams)mArrow.getLayoutParams();
        rl.height = constType.getYValue(48);
        rl.width = constType.getYValue(24);
        rl.rightMargin = constType.getXValue(72);
        mArrow.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mSlideItem.getLayoutParams();
        rl.leftMargin = constType.getXValue(48);
        rl.rightMargin = constType.getXValue(48);
        rl.height = constType.getYValue(248);
        mSlideItem.setLayoutParams(rl);
        
        rl = (RelativeLayout.LayoutParams)mSlideLabel.getLayoutParams();
        rl.leftMargin = constType.getXValue(64);
        rl.topMargin = constType.getYValue(48);
        rl.bottomMargin = constType.getYValue(48);
        mSlideLabel.setLayoutParams(rl);
        mSlideLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));

        rl = (RelativeLayout.LayoutParams)mSeekBar.getLayoutParams();
        rl.leftMargin = constType.getXValue(64);
        rl.width = constType.getXValue(572);
        mSeekBar.setLayoutParams(rl);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Routes start and stop results to this activity for as long as it is in the foreground.
        mInterface.setDmsCallBack(this);
        // The check state is reloaded from preferences on every resume, not kept from mChecked.
        boolean state = mInfo.getBoolean("DmsState", false);
        setCheckState(state);
        // The row stays disabled while a server start or stop, or a server name change, is still
        // pending, so a second request cannot be sent.
        if( (!mInterface.getServerActioning()) && (!mInterface.getSettingServerName())) {
            mServerItem.setEnabled(true);
        } else {
            mServerItem.setEnabled(false);
        }
        // Converts seconds back to progress, e.g. 10 s becomes 5.
        mSeekBar.setProgress(mSlideShowTime - 5);
    }
    


    @Override
    protected void onPause() {
        super.onPause();
        // Stops results from reaching this activity while it is paused; onResume rereads the
        // stored state instead.
        mInterface.setDmsCallBack(null);
    }



    /**
     * Keeps mChecked and the icon in step: ok100 when checked, ok25 when not.
     */
    private void setCheckState(boolean isCheck) {
        mChecked = isCheck;
        if(mChecked) {
            mCheck.setBackgroundResource(R.drawable.ok100);
        } else {
            mCheck.setBackgroundResource(R.drawable.ok25);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mBack) {
            this.finish();
        } else if(v == mServerItem) {
            // A checked row means the server is marked on, so a tap asks for a stop; otherwise it
            // asks for a start.
            if(mChecked) {
                mInterface.stopServer();
            } else {
                mInterface.startServer();
            }
            // Stays disabled until startServerReturned or stopServerReturned enables it again.
            mServerItem.setEnabled(false);
        } else if(v == mServerNameItem) {
            Intent intent = new Intent();
            intent.setClass(MainSetupActivity.this, SetServerNameActivity.class);
            this.startActivity(intent);
        }

    }

    @Override
    public void startServerReturned(final int result) {
        Log.i(TAG,"---------------------------------startServerReturned:" + result);
        // Views are changed inside runOnUiThread, which runs the block at once on the UI thread
        // and posts it from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mServerItem.setEnabled(true);
                // A nonzero result only re-enables the row and leaves the check icon as it was.
                if(result == 0) {
                    setCheckState(true);
                }
            }
        });
    }

    @Override
    public void stopServerReturned(final int result) {
        Log.i(TAG,"---------------------------------stopServerReturned:" + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mServerItem.setEnabled(true);
                if(result == 0) {
                    setCheckState(false);
                }
            }
        });
    }

    @Override
    public void setServerNameReturned(int result) {
    }
}
