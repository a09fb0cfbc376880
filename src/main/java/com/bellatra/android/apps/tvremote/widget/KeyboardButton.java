/*
 * Clicking this button passes its current label text to the hosting Context, which must implement
 * KeyboardHandler or the cast on click throws. After every layout, the text size is reset to a
 * quarter of the button's height.
 */
package com.bellatra.android.apps.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.bellatra.android.apps.tvremote.R;

public class KeyboardButton extends Button {

	  public KeyboardButton(Context context, AttributeSet attrs){
	   super(context, attrs);
	   setEnableClick();
	   setBackgroundResource(R.drawable.e_keyboard);
	   this.setGravity(Gravity.CENTER);
	  }

	 private void setEnableClick(){
	  this.setOnClickListener(new OnClickListener()
	  {
	   // The Context is captured once, when the listener is created in the constructor, and is
	   // reused for every click.
	   Context context = getContext();
	   
	   @Override
	   public void onClick(View v) {
	    KeyboardHandler keyboardHandler = (KeyboardHandler) context;
	    CharSequence content = getText();
	    // A button with no text sends nothing, so the handler never receives null.
	    if (content != null) {
	     keyboardHandler.onClick(content);
	    }
	   }
	  });
	 } // end of private void setEnableClick()
	 
	 /**
	  * The hosting Context implements this to receive the label of each clicked key.
	  */
	 public interface KeyboardHandler {
	  
	  void onClick(CharSequence content);
	 }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    
    int height = getMeasuredHeight();
    // Text size follows the laid-out height, e.g. a 100 px tall key gets 25 px text.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * 0.25)); 
  }


}
