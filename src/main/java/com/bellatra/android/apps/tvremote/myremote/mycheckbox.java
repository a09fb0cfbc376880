/*
 * A check box built from an inflated layout. It shows one of two images, check_select when
 * unchecked and check_pressed when checked, and the checked flag holds the state. Clicks on the
 * inner box and setChecked keep the flag and the images in step.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellatra.android.apps.tvremote.R;

public class mycheckbox extends LinearLayout implements View.OnClickListener{
    private LinearLayout mycheckbox =null;
    private ImageView check_select = null;
    private ImageView check_pressed = null;
    private boolean checked=false;
    public mycheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           inflater.inflate(R.layout.mycheckbox, this);
           mycheckbox = (LinearLayout) findViewById(R.id.chk_box_server);
           check_select = (ImageView) findViewById(R.id.check_select);
           check_pressed = (ImageView) findViewById(R.id.check_pressed);
           mycheckbox.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Only the inner box has this listener, so only clicks on it toggle.
        if(v == mycheckbox){
            if(checked == false){
                checked = true;
                check_select.setVisibility(View.GONE);
                check_pressed.setVisibility(View.VISIBLE);
            }else{
                checked = false;
                check_select.setVisibility(View.VISIBLE);
                check_pressed.setVisibility(View.GONE);
            }
        }

    }
        
    public boolean isChecked(){
         return  checked;
    }
    
    /**
     * bChecked is unboxed, so it must not be null.
     */
    public void setChecked(Boolean bChecked ){
        checked = bChecked;
        if(checked){
               check_select.setVisibility(View.GONE);
              check_pressed.setVisibility(View.VISIBLE);
       }else{
            check_select.setVisibility(View.VISIBLE);
              check_pressed.setVisibility(View.GONE);
        }
    }
    
    /**
     * Flips only the flag; the images keep their old state until setChecked or a click.
     */
    public void toggle(){
        Log.i("toggle()","toggle()checked1===="+checked);
         checked  =  ! checked;
        Log.i("toggle()","toggle()checked2===="+checked);
    }
    
}
