/*
 * Connects a phone to a TV's mirror service, then hands off to MirrorControlActivity. The base
 * activity's connection ends in onConnectionSuccessful, which checks the target's version against
 * six supported groups and asks MirrorDeviceDiscovery to connect to the target's IP. Discovery
 * callbacks are posted through a Handler, so mirror connect and disconnect events are handled on
 * the thread that built this activity. A mirror connect opens the control screen for request code
 * 5, and its return, a mirror disconnect or a declined reminder dialog each finish this activity.
 */
package com.bellatra.android.apps.tvremote.mirrorControl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.multiscreen.mybox.MirrorDeviceDiscovery;
import com.selnelor.multiscreen.mybox.interfaces.IMirrorDiscoverCallbacks;
import com.bellatra.android.apps.tvremote.BaseActivity;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.RemoteDevice;
import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

public class MirrorConnectActivity extends BaseActivity {
    
    private static final String TAG = "MirrorConnectActivity";
    /**
     * Only true until the first onResume, so the first resume always connects and later resumes
     * connect only if mIsAnymoteConnected is true.
     */
    private boolean mIsFirstStarted = true;
    /**
     * Set from the result of request code 4 in onActivityResult; while false, a later resume shows
     * the reminder dialog instead of reconnecting.
     */
    private boolean mIsAnymoteConnected = false;
    private Dialog mConnectRemindDalog = null;
    /**
     * Keeps connectMirrorDevice from being called again when the base connection succeeds more
     * than once while a mirror link is already up.
     */
    private boolean mIsMirrorConnected;
    private MirrorDeviceDiscovery mMirrorDeviceFinder;
    private IMirrorDiscoverCallbacks mIMirrorFinderCB;

    private TextView mNotSupport;
    private static final int MSG_MIRROR_DEV_CONNECTED = 1;
    private static final int MSG_MIRROR_DEV_DISCONNECTED = 2;
    
    /**
     * Discovery callbacks may arrive on any thread; routing them through this Handler makes the
     * toasts, dialog changes and activity launch run on the thread that created it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MIRROR_DEV_CONNECTED:
                handleMirrorDevConnected();
            break;
            
            case MSG_MIRROR_DEV_DISCONNECTED:
                handleMirrorDevDisConnected();
            break;

            default:
            break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "------------------------onCreate");
        
        // Landscape is only requested when the orientation differs, so an already landscape
        // activity is not asked again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The no-title feature has to be requested before setContentView, which Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main_mirror_control);
        mNotSupport = (TextView) findViewById(R.id.notSupport);
        // The not-supported label stays hidden unless onConnectionSuccessful finds the target's
        // version outside every supported group.
        mNotSupport.setVisibility(View.GONE);
        constType.multiScreenSupport(mNotSupport);
        // Discovery is started here, before any resume, so mMirrorDeviceFinder exists when
        // onConnectionSuccessful or onDestroy use it.
        initMirrorDeviceDiscovery();
    }

    protected void onResume() {
        super.onResume();
        Log.v(TAG, "------------------------onResume");
        // Example: first resume takes the else branch and connects; after returning from request 4
        // with a non-OK result, the flag is false, so the old reminder is dismissed and a fresh
        // one is shown instead.
        if (!mIsFirstStarted && !mIsAnymoteConnected) {
            // Dismissing first keeps two reminder dialogs from stacking across repeated resumes.
            dimissReminderDialog();
            mConnectRemindDalog = createConnectionReminder();
            mConnectRemindDalog.show();
        } else {
            mIsFirstStarted = false;
            super.initconnect();
        }
    }
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "------------------------onPause");
        dismissPendingDialog();
    }
    protected void onDestroy(){
        super.onDestroy();
        Log.v(TAG, "------------------------onDestroy");
        // The mirror link is closed before discovery is released, and both dialogs are dismissed
        // so none outlives the activity.
        mMirrorDeviceFinder.disconnectMirrorDevice();
        mMirrorDeviceFinder.releaseDiscovery();
        dismissPendingDialog();
        dimissReminderDialog();
    }

    @Override
    public void onConnectionSuccessful(ICommandSender sender) {
        super.onConnectionSuccessful(sender);
        Log.v(TAG, "------------------------onConnectionSuccessful");
        RemoteDevice device = getTarget();
        // With no target there is nothing to mirror to, so the activity closes.
        if (device == null)
        {
            finish();
        }
        else
        {
            // The target counts as supported only if its version belongs to at least one of these
            // six device groups.
            if (isBelongTo(phase_2k15_devices_6560, device.getVersion()) ||
                isBelongTo(phase_2k15_devices_6701, device.getVersion()) ||
                isBelongTo(phase_2k16_devices_6721, device.getVersion()) ||
                isBelongTo(phase_2k16_devices_620, device.getVersion()) ||
                isBelongTo(phase_2k15_devices_551, device.getVersion()) ||
                isBelongTo(phase_2k16_devices_510, device.getVersion()))
            {
                Log.d(TAG, "                           onConnectionSuccessful, target device:"+device+" ,mIsMirrorConnected:"+mIsMirrorConnected);
                if (!mIsMirrorConnected)
                {
                    // The mirror connection reuses the host address of the device the base
                    // connection reached.
                    String ip = device.getAddress().getHostAddress();
                    Log.d(TAG, "                           onConnectionSuccessful, target ip:"+ip);
                    mMirrorDeviceFinder.connectMirrorDevice(ip);
                }
                Log.v(TAG, "       onConnectionSuccessful    showPendingDialog");
                String title = getString(R.string.connection_connecting);
                // The pending dialog stays up until handleMirrorDevConnected, onPause or onDestroy
                // dismisses it.
                showPendingDialog(title);
            }
            else
            {
                mNotSupport.setVisibility(View.VISIBLE);
                return;
            }
            
        }
    }
    
    private void initMirrorDeviceDiscovery() {
        Log.d(TAG, "--------------------------------initMirrorDeviceDiscovery start");
        mIsMirrorConnected = false;
        // The callback object is built before initDiscovery and prepareDiscovery, but is only
        // registered after both have been called.
        mMirrorDeviceFinder = new MirrorDeviceDiscovery();
        mIMirrorFinderCB = new IMirrorDiscoverCallbacks() {
            @Override
            public void onMirrorDevConnected() {
                Log.v(TAG, "                          onMirrorDevConnected"); 
                sendMsg(MSG_MIRROR_DEV_CONNECTED);
            } 
            @Override
            public void onMirrorDevDisconnected() {
                Log.v(TAG, "                          onMirrorDevDisconnected"); 
                sendMsg(MSG_MIRROR_DEV_DISCONNECTED);
            }
        };
        Log.i(TAG, "--------------------------------initMirrorDeviceDiscovery 1");
        mMirrorDeviceFinder.initDiscovery(this);
        Log.i(TAG, "--------------------------------initMirrorDeviceDiscovery 2");

        mMirrorDeviceFinder.prepareDiscovery();
        Log.i(TAG, "--------------------------------initMirrorDeviceDiscovery 3");
        mMirrorDeviceFinder.registerMirrorDiscoverCallback(mIMirrorFinderCB);
        
        Log.d(TAG, "--------------------------------initMirrorDeviceDiscovery end");
    }

    private void sendMsg(int msgType) {
        // Message.obtain takes a pooled Message rather than allocating a new one for each
        // callback.
        Message msg = Message.obtain();
        msg.what = msgType;
        mHandler.sendMessage(msg);
    }

    private void handleMirrorDevConnected() {
        Toast.makeText(this, getResources().getString(R.string.mirror_device_connected),
                Toast.LENGTH_SHORT).show();
		
        // The flag is set before the control screen starts, so a later onConnectionSuccessful does
        // not reconnect.
        mIsMirrorConnected = true;
        gotoMirrorActivity();
        dismissPendingDialog();
        
    }


    private void handleMirrorDevDisConnected() {
        Toast.makeText(this, getResources().getString(R.string.mirror_device_disconnected),
                Toast.LENGTH_SHORT).show();
        // Clearing the flag and finishing means a mirror drop always ends this screen rather than
        // retrying here.
        mIsMirrorConnected = false;
        finish();
    }

    private void gotoMirrorActivity() {
        Log.i(TAG, " in gotoMirrorActivity --- ");
        Intent intent = new Intent(this, MirrorControlActivity.class);
        // Request code 5 is matched in onActivityResult, which finishes this activity whatever
        // result the control screen returns.
        startActivityForResult(intent, 5);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"     onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
        // Only RESULT_OK counts as connected; any other result code, including a cancel, clears
        // the flag so the next resume shows the reminder.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                mIsAnymoteConnected = true;
            } else {
                mIsAnymoteConnected = false;
            }

        }else if(requestCode == 5){
            finish();
        }
    }
    private Dialog createConnectionReminder() {
        ConnectionReminderDialog alertDialog = new ConnectionReminderDialog(this,
                R.style.ReminderDialog);
        // Back closes the activity, while continue dismisses the reminder and retries initconnect.
        View view = LayoutInflater.from(this).inflate(R.layout.ebony_connection_cancel, null);
        Button backBtn = (Button) view.findViewById(R.id.connectCancel_back);
        Button continueBtn = (Button) view.findViewById(R.id.connectCancel_continute);
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dimissReminderDialog();
                finish();
            }
        });
        continueBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dimissReminderDialog();
                initconnect();
            }
        });
        alertDialog.setContentView(view);
        constType.multiScreenSupport(view);
        // set size
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog's size comes from constType.getXValue applied to 920 and 560.
        lp.width = constType.getXValue(920);
        lp.height = constType.getXValue(560);
        dialogWindow.setAttributes(lp);
        return alertDialog;
    }
    
    private void dimissReminderDialog() {
        // The null check makes repeated calls harmless, and clearing the field lets onResume tell
        // whether a reminder is showing.
        if (mConnectRemindDalog != null) {
            mConnectRemindDalog.dismiss();
            mConnectRemindDalog = null;
        }
    }
    /**
     * The dialog's own back key must also close the activity; otherwise dismissing the reminder
     * would leave this screen open with no connection.
     */
    private class ConnectionReminderDialog extends Dialog {
        Context ctx;

        public ConnectionReminderDialog(Context context, int theme) {
            super(context, theme);
            this.ctx = context;
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            dimissReminderDialog();
            finish();
        }

    }
	
    /**
     * Back is handled by the base activity; this override only adds a log line.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "MirrorConnectActivity onBackPressed");
    }

}
