package com.bellatra.android.apps.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * A focusable view that takes the input method's keys and text without editing anything: each key
 * event and each symbol typed goes to its interceptor.
 */
public final class ImeInterceptView extends View {

  /** Gets what the user types; true when it used the key event. */
  public interface Interceptor {
    boolean onKeyEvent(KeyEvent event);

    boolean onSymbol(char symbol);
  }

  private Interceptor interceptor;

  public ImeInterceptView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  public void setInterceptor(Interceptor interceptor) {
    this.interceptor = interceptor;
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return true;
  }

  /** Text the input method commits comes symbol by symbol; its key events come as keys. */
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    return new BaseInputConnection(this, false) {
      @Override
      public boolean commitText(CharSequence text, int newCursorPosition) {
        for (int i = 0; interceptor != null && i < text.length(); i++) {
          interceptor.onSymbol(text.charAt(i));
        }
        return true;
      }
    };
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (interceptor != null && interceptor.onKeyEvent(event)) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
