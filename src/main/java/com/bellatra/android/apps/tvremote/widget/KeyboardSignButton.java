/*
 * This keyboard button reports presses and releases of one fixed anymote key code to the hosting
 * Context. The code is read from the first RemoteButton styled attribute and parsed with
 * Key.Code.valueOf. The touch listener is installed only when that attribute is present. On touch,
 * ACTION_DOWN calls onKeyDown and ACTION_UP calls onKeyUp, but only if the Context implements
 * SignKeyHandler. Other actions and other Contexts are ignored. Text size follows a quarter of the
 * laid-out height, as in KeyboardButton.
 */
package com.bellatra.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.R;

public class KeyboardSignButton extends Button {
  
  private Key.Code keyCode;
  

  public KeyboardSignButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.drawable.e_keyboard);
    this.setGravity(Gravity.CENTER);
    
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RemoteButton);
    
    try {
      // Index 0 is the first attribute of the RemoteButton styleable.
      CharSequence keyCode = a.getString(0);
      if (keyCode != null) {
        // valueOf throws IllegalArgumentException when the string names no Key.Code constant,
        // which fails construction.
        this.keyCode = Key.Code.valueOf(keyCode.toString());
        enableKeyCodeAction();
      } else {
        this.keyCode = null;
      }
    } finally {
      // Because this is in finally, the TypedArray is recycled even when valueOf throws.
      a.recycle();
    }
  }

  private void enableKeyCodeAction() {
    setOnTouchListener(new OnTouchListener() {
      
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          Context context = getContext();
        // Unlike KeyboardButton, a Context without the handler interface just drops the event.
        if (context instanceof SignKeyHandler) {
          SignKeyHandler keyCodeHandler = (SignKeyHandler) context;
          switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            keyCodeHandler.onKeyDown(keyCode);
            break;
          }
          case MotionEvent.ACTION_UP: {
            keyCodeHandler.onKeyUp(keyCode);
            break;
          }
          }
        }
        // Returning false leaves the event unconsumed, so the Button's own pressed state and click
        // handling still run.
        return false;
      }
    });
  }
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    
    int height = getMeasuredHeight();
    // Same 0.25 height ratio as KeyboardButton, e.g. 100 px gives 25 px text.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (height * 0.25)); 
  }
  public interface SignKeyHandler {

    void onKeyDown(Key.Code keycode);

    void onKeyUp(Key.Code keycode);
  }

}
