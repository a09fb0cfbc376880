/*
 * Shows a portrait screen where the user edits the name under which the device's media server is
 * shared. The field starts from the "ServerName" entry in the "SimplyShare_info" preferences,
 * defaulting to "MyDevice". Pressing Done hands the text to the application's share implementation
 * and locks the field until setServerNameReturned reports back. The activity registers as that
 * implementation's DmsCallBack in onResume and clears it in onPause. A nonzero result puts the
 * stored name back into the field.
 */
package com.bellatra.android.apps.tvremote.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bellatra.android.apps.tvremote.MyRemoteApplication;
import com.bellatra.android.apps.tvremote.R;
import com.bellatra.android.apps.tvremote.myremote.constType;
import com.bellatra.android.apps.tvremote.share.SimplyShareInterface.DmsCallBack;

public class SetServerNameActivity extends Activity implements OnClickListener,DmsCallBack{

    private static final String TAG = "SetServerNameActivity";
    
    private RelativeLayout mTitleBar;
    private TextView mTitle;
    private ImageButton mBack;
    
    private EditText mEditText;
    /**
     * Read in onResume and after a failed rename; this class never writes to it.
     */
    private SharedPreferences mInfo = null;
    private SimplyShareImpl mInterface;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.set_server_name);
        mTitleBar = (RelativeLayout)findViewById(R.id.titleBar);
        mTitle = (TextView)findViewById(R.id.title);
        mBack = (ImageButton)findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mEditText = (EditText)findViewById(R.id.edit);
        mEditText.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    mInterface.setServerName(mEditText.getText().toString());
                    // The field stays disabled until setServerNameReturned re-enables it, so a
                    // second name can't be submitted while one is pending.
                    mEditText.setEnabled(false);
                    return true;
                }
                return false;
            }
        });
        multiScreenSupport();
        // The listener above reads this field only when the user presses Done, by which point it
        // has been assigned here.
        mInterface = ((MyRemoteApplication)getApplication()).getDlnaImpl();
        mInfo = getSharedPreferences("SimplyShare_info", MODE_PRIVATE);
    }
    
    /**
     * Resizes the title bar, back button and edit field from base sizes through constType: heights
     * and the back button's padding use getYValue, the edit field's side margins and padding use
     * getXValue. Text sizes are applied as raw pixels because COMPLEX_UNIT_PX is given.
     */
    private void multiScreenSupport(){
        RelativeLayout.LayoutParams rlp = (LayoutParams) mTitleBar.getLayoutParams();
        rlp.height = constType.getYValue(172);
        mTitleBar.setLayoutParams(rlp);
        
        rlp = (LayoutParams) mBack.getLayoutParams();
        rlp.width = constType.getYValue(192);
        rlp.height = constType.getYValue(172);
        mBack.setLayoutParams(rlp);
        mBack.setPadding(constType.getYValue(64), constType.getYValue(54), constType.getYValue(64), constType.getYValue(54));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
        
        rlp = (LayoutParams) mEditText.getLayoutParams();
        rlp.leftMargin = constType.getXValue(48);
        rlp.rightMargin = constType.getXValue(48);
        rlp.topMargin = constType.getYValue(236);
        rlp.height = constType.getYValue(160);
        mEditText.setLayoutParams(rlp);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));
        mEditText.setPadding(constType.getXValue(64), 0, constType.getXValue(64), 0);
        
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        mInterface.setDmsCallBack(this);
        // Re-read on every resume, so the field shows the stored name rather than text left over
        // from an abandoned edit.
        String name = mInfo.getString("ServerName", "MyDevice");
        mEditText.setText(name);
        // Keeps the field locked while a rename or a server action is still reported as in
        // progress, for example when the screen returns before a result has arrived.
        if(mInterface.getSettingServerName() || mInterface.getServerActioning()){
            mEditText.setEnabled(false);            
        }else{
            mEditText.setEnabled(true);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        mInterface.setDmsCallBack(null);
    }

    @Override
    public void onClick(View v) {
        if(v == mBack){
            finish();
        }
    }

    /**
     * Results of starting and stopping the server are not used on this screen.
     */
    @Override
    public void startServerReturned(int result) {
    }

    @Override
    public void stopServerReturned(int result) {
    }

    @Override
    public void setServerNameReturned(final int result) {
        Log.i(TAG, "---------------------------------setServerNameReturned:"+result);
        // The result may be delivered on any thread, so the view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mEditText.setEnabled(true);
                // A nonzero result counts as failure and the field reverts to the stored name; on
                // zero the typed text stays as it is.
                if(result != 0){
                    String name = mInfo.getString("ServerName", "MyDevice");
                    mEditText.setText(name);
                }
            }
        });
    }
}
