/*
 * Combined touchpad and on-screen keyboard screen for the TV remote. onCreate inflates the layout,
 * gives the touchpad area a multitouch pointer TouchHandler, and finds four keyboard panels whose
 * visibility onclick switches among letters, shifted letters, numbers and signs. Key widgets call
 * back through three handler interfaces. Text goes to TextInputHandler one character at a time,
 * and key codes go straight to the command sender as down/up pairs, with left shift wrapped around
 * keys reported through onKeyDown and onKeyUp. Each press plays the system key-click sound.
 */
package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.widget.KeyCodeButton;
import com.bellatra.android.apps.tvremote.widget.KeyboardButton;
import com.bellatra.android.apps.tvremote.widget.KeyboardSignButton;

public class EbonyKeyboardTouchPad extends BaseActivity implements KeyboardButton.KeyboardHandler ,
																   KeyCodeButton.KeyCodeHandler,
																   KeyboardSignButton.SignKeyHandler {

  private RelativeLayout mTouchpad = null;
  private LinearLayout mKeyboard = null;
  private LinearLayout mShiftKeyboard = null;
  private LinearLayout mNumericKeyboard = null;
  private LinearLayout mSignKeyboard = null;
  
  /**
   * Records whether the shifted panel was showing when the numeric panel was toggled, so the ABC
   * buttons can bring it back.
   */
  private boolean isShift = false;
  private final String LOG_TAG = "EBONY_KEYBOARDTOUCHPAD";
  private TextInputHandler textInputHandler = null;
  private View mMainView = null;
  
	
  /**
   * Resolved by name; valueOf throws IllegalArgumentException when the instance is created if
   * Key.Code has no such constant.
   */
  private final Key.Code mShiftKeycode = Key.Code.valueOf("KEYCODE_SHIFT_LEFT");

public EbonyKeyboardTouchPad()
{
	super();
	textInputHandler = new TextInputHandler(this, getCommands());
}

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
LayoutInflater inflater = LayoutInflater.from(this);
mMainView= inflater.inflate(R.layout.ebony_keyboardtouchpad, null);  
setContentView(mMainView);
mTouchpad = (RelativeLayout) findViewById(R.id.keyboard_touchpad);
new TouchHandler(mTouchpad, TouchHandler.Mode.POINTER_MULTITOUCH, getCommands());
mKeyboard = (LinearLayout)findViewById(R.id.ebony_keyboard);
mShiftKeyboard = (LinearLayout)findViewById(R.id.keyboard_uppercase);
mNumericKeyboard = (LinearLayout)findViewById(R.id.keyboard_numeric);
mSignKeyboard = (LinearLayout)findViewById(R.id.keyboard_sign);
}


/**
 * Click handler chosen by view id. Shift toggles only the uppercase panel. The numeric button
 * saves the shift state, toggles the numeric panel and hides both letter panels.
 */
public void onclick(View v){
switch (v.getId()) {
  case R.id.keyboard_shift:
  case R.id.keyboard_shift_uppercase:
	  if(mShiftKeyboard.getVisibility() != View.GONE)
		  mShiftKeyboard.setVisibility(View.GONE);
	  else
		  mShiftKeyboard.setVisibility(View.VISIBLE);
	  break;
  case R.id.keyboard_numeric_button:
  case R.id.keyboard_numeric_uppercase:
	  if(mShiftKeyboard.getVisibility() == View.VISIBLE)
		  isShift =true;
	  else
		  isShift = false;
	  
	  if(mNumericKeyboard.getVisibility() != View.GONE)
		  mNumericKeyboard.setVisibility(View.GONE);
	  else
		  mNumericKeyboard.setVisibility(View.VISIBLE);
	  mShiftKeyboard.setVisibility(View.GONE);
	  mKeyboard.setVisibility(View.GONE);
	  break;
  // The numeric keyboard's sign button and the sign keyboard's back button swap the two.
  case R.id.keyboard_sign_button:
	  mNumericKeyboard.setVisibility(View.GONE);
	  mSignKeyboard.setVisibility(View.VISIBLE);
	  break;
  case R.id.keyboard_prev_button:
	  mSignKeyboard.setVisibility(View.GONE);
	  mNumericKeyboard.setVisibility(View.VISIBLE);
	  break;
  case R.id.keyboard_abc_button:
  case R.id.keyboard_abc_sign_button:
	  mNumericKeyboard.setVisibility(View.GONE);
	  mSignKeyboard.setVisibility(View.GONE);
	  mKeyboard.setVisibility(View.VISIBLE);
	  // When isShift is false the shifted panel stays hidden, as the numeric toggle left it.
	  if(isShift == true)
		  mShiftKeyboard.setVisibility(View.VISIBLE);
	  break;
  default:
	  break;
}
}
@Override
protected void onResume() {
	super.onResume();
	// Base-class connection setup from initconnect runs on every resume.
	super.initconnect();
	}
@Override
public void onClick(CharSequence c) {
	for(int i = 0;i < c.length();i ++)
	{
		// Each character is passed on separately, and a rejected one does not stop the rest.
		textInputHandler.handleChar(c.charAt(i));
	}
}
@Override
public void onTouch(Key.Code keyCode) {
	// Click sound, then DOWN; onRelease sends the matching UP for the same code.
	playClick();
	getCommands().key(keyCode, Key.Action.DOWN);
}
@Override
public void onRelease(Key.Code keyCode) {
	getCommands().key(keyCode, Key.Action.UP);

}
@Override
public void onKeyDown(Key.Code keyCode) {
	playClick();
	// Shift goes down before the key and onKeyUp releases in reverse order, so the TV sees
	// shift-down, key-down, key-up, shift-up.
	getCommands().key(mShiftKeycode, Key.Action.DOWN);
	getCommands().key(keyCode, Key.Action.DOWN);
}

@Override
public void onKeyUp(Key.Code keyCode) {
	getCommands().key(keyCode, Key.Action.UP);
	getCommands().key(mShiftKeycode, Key.Action.UP);

}

	private void playClick(){
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		am.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // After the base teardown, the root view is passed to unbindDrawables, then a garbage
	    // collection is requested.
	    unbindDrawables(mMainView);
	    System.gc();
	}


}
