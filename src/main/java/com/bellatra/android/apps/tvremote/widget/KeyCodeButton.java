package com.bellatra.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.R;

/**
 * Button that sends its app:key_code: the hosting KeyCodeHandler gets onTouch on press and
 * onRelease on release.
 */
public class KeyCodeButton extends ImageButton {

  private final Key.Code keyCode;

  public KeyCodeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The key name must match a Key.Code constant; a button without one sends nothing.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RemoteButton);
    try {
      CharSequence code = a.getString(R.styleable.RemoteButton_key_code);
      keyCode = code == null ? null : Key.Code.valueOf(code.toString());
    } finally {
      a.recycle();
    }
    if (keyCode != null) {
      enableKeyCodeAction();
    }
  }

  private void enableKeyCodeAction() {
    setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Context context = getContext();
        if (context instanceof KeyCodeHandler) {
          KeyCodeHandler keyCodeHandler = (KeyCodeHandler) context;
          switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            keyCodeHandler.onTouch(keyCode);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            keyCodeHandler.onRelease(keyCode);
            break;
          }
        }
        // Not consumed: the pressed state and clicks still work.
        return false;
      }
    });
  }

  public interface KeyCodeHandler {

    void onTouch(Key.Code keyCode);

    void onRelease(Key.Code keyCode);
  }
}
