/*
 * A dialog for editing a device name. It shows the name in a text field and keeps the Set button
 * hidden until the text changes. Each button click is passed to the mydialogListener given at
 * construction. The name comes from the four-argument constructor or from setDeviceName, and
 * onCreate writes it into the field.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellatra.android.apps.tvremote.R;

public class mydialog extends Dialog implements View.OnClickListener{

    Button negative_btn = null;
    Button reset_btn = null;
    EditText edit_txt_btn = null;
    Button set_btn = null;
    String deviceName = null;
    /**
     * Must be non-null before any button is clicked, because onClick calls it without a check.
     */
    private mydialogListener listener;
    public mydialog(Context context,int theme,mydialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }
    public mydialog(Context context,int theme,mydialogListener listener,String deviceName) {
        super(context, theme);
        this.listener = listener;
        this.deviceName = deviceName;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w("mydialog", "onCreate================================") ;
        setContentView(R.layout.mydialog);
        negative_btn = (Button)findViewById(R.id.negative_button);
        reset_btn = (Button)findViewById(R.id.default_button);
        edit_txt_btn = (EditText)findViewById(R.id.dialog_text);
        set_btn = (Button)findViewById(R.id.set_button);
        negative_btn.setOnClickListener(this);
        reset_btn.setOnClickListener(this);
        set_btn.setOnClickListener(this);
        set_btn.setVisibility(View.GONE);
        // Filled before the watcher is added, so the initial name does not reveal the Set button.
        edit_txt_btn.setText(deviceName);
        /**
         * 监听EditText输入
         */
        edit_txt_btn.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit, even one back to the original text, shows the Set button.
                set_btn.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    
    /**
     * Before onCreate, only the field is stored, and onCreate applies it. After onCreate, the text
     * is set at once; the watcher is attached by then, so this also shows the Set button.
     */
    public void setDeviceName(String name) {
        deviceName = name;
        if(edit_txt_btn!=null) {
            edit_txt_btn.setText(deviceName);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id, so each button reaches its callback only if its id is listed
        // here.
        switch (v.getId()) {
            case R.id.set_button:
                listener.onSetbtnClick();
                break;
            case R.id.negative_button:
                listener.onNegative_btnClick();
                break;
            case R.id.default_button:
                listener.onReset_btnClick();
                break;
            default:
                break;
        }
    }

}
