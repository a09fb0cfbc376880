/*
 * Portrait screen that sends keyboard input to the TV through an ImeInterceptView. On key-down,
 * Back closes the screen, Enter sends the ENTER action and then closes it, and Search sends
 * NAVBAR. All other key events, key-ups included, go to TextInputHandler, which shows typed
 * characters in a feedback text view. The same view also serves as a multitouch pointer pad, and a
 * trackball press closes the screen.
 */
package com.bellatra.android.apps.tvremote;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bellatra.android.apps.tvremote.util.Action;
import com.bellatra.android.apps.tvremote.widget.ImeInterceptView;

public final class KeyboardActivity extends BaseActivity {
  private ImeInterceptView view;
  /**
   * A field initializer, so getCommands() is called during construction, before onCreate.
   */
  private final TextInputHandler textInputHandler = new TextInputHandler(this, getCommands());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.keyboard);
    view = (ImeInterceptView) findViewById(R.id.keyboard);
    // Takes focus so key events are delivered to this view.
    view.requestFocus();
    view.setInterceptor(new ImeInterceptView.Interceptor() {
      @Override
      public boolean onKeyEvent(KeyEvent event) {
        // Reports each key or symbol to the activity's user-interaction hook.
        onUserInteraction();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
              finish();
              return true;
            case KeyEvent.KEYCODE_ENTER:
              Action.ENTER.execute(getCommands());
              finish();
              return true;
            case KeyEvent.KEYCODE_SEARCH:
              Action.NAVBAR.execute(getCommands());
              return true;
          }
        }
        // Key-ups, including those of the keys above, also reach the handler.
        return textInputHandler.handleKey(event);
      }

      @Override
      public boolean onSymbol(char symbol) {
        onUserInteraction();
        textInputHandler.handleChar(symbol);
        return false;
      }
    });

    textInputHandler.setDisplay((TextView) findViewById(R.id.text_feedback_chars));
    new TouchHandler(view, TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    // Both ACTION_DOWN constants are 0, so a trackball press closes the screen.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      finish();
    }
    return super.onTrackballEvent(event);
  }
}
