/*
 * Text entry screen for the TV remote, where the user types into a local text field and Enter or
 * DPAD-center sends the whole field through TextInputHandler one character at a time, then clears
 * it. When the field is empty, DEL, Enter and DPAD-center go to the TV as key events instead, so
 * the keys still navigate. Each onResume first calls the base class's initconnect, then starts a
 * ten-second fade-out on the hint view, and the animation listener detaches that animation when it
 * ends. Back and a trackball press close the screen.
 */
package com.bellatra.android.apps.tvremote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;

public final class EbonyKeyboardActivity extends BaseActivity implements Animation.AnimationListener {
    private final String LOG_TAG = "Ebony_KeyboardActivity";
    private EditText txt;
    private AlertDialog informationDialog = null;
    /**
     * Built once in the constructor; every character sent by SendString and every forwarded key
     * goes through this one handler.
     */
    private final TextInputHandler textInputHandler;
    /**
     * Message code that the handler below checks; it reports any other what value as unhandled.
     */
    private static int ANIMATION_END = 1;
    private View textHitView = null;
	/**
	 * Fades from fully opaque to fully transparent; initAnimation reuses this one object on every
	 * resume.
	 */
	private AlphaAnimation animation = new AlphaAnimation(1f, 0f);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebony_keyboard);
        // Kept in a field because dispatchKeyEvent reads its text to choose between editing
        // locally and forwarding to the TV.
        txt = (EditText) findViewById(R.id.editText_keyboard);

		// Only logs and returns false, so the EditText still processes every key itself.
		txt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    Log.i(LOG_TAG, "keycode = " + keyCode);
			    return false;
			}
		    });

		textHitView = findViewById(R.id.text_hit_view);

    }
    @Override
    protected void onResume() {
    	super.onResume();
    	super.initconnect();
    	initAnimation();
    }
    /**
     * Sends characters in order and stops at the first one the handler rejects, returning false;
     * e.g. for "abc" with 'b' rejected, only 'a' goes out.
     */
    private boolean SendString() {
    	txt =(EditText)findViewById(R.id.editText_keyboard);
    	Log.i(LOG_TAG, "send string = " + txt.getText().toString());
		for (int i = 0; i < txt.length(); i++) {
		    char c = txt.getText().charAt(i);
		    if (!textInputHandler.handleChar(c)) {
			return false;
		    
		    }
		
	    }
			return true;
	
    }
    public EbonyKeyboardActivity() {
	super();
	// Runs before onCreate, so the handler is built from whatever getCommands() returns at
	// construction time.
	textInputHandler = new TextInputHandler(this, getCommands());
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
	// KeyEvent.ACTION_DOWN and MotionEvent.ACTION_DOWN are both 0, so this check matches a
	// trackball press and closes the screen.
	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    finish();
	}
    	return super.onTrackballEvent(event);
    }
    public void onclick(View v) {
    	v.getId();
    }
    private AlertDialog buildInformationDialog() {
    	return new AlertDialog.Builder(this)
    	.setTitle(R.string.keyboard_info_title)
    	.setMessage(R.string.keyboard_support_type)
    	.setCancelable(false)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
		
	    }
    	}).create();
    }
    private Handler mHandler = new Handler(new Handler.Callback(){
	
	@Override
	public boolean handleMessage(Message msg) {
	    boolean b = false;
	    
	    // Returns true only for ANIMATION_END; the branch on textHitView only logs.
	    if(msg.what == ANIMATION_END)
	    {
		Log.i(LOG_TAG, "handler message 1");
		if(textHitView != null)
		{
		    
		    Log.i(LOG_TAG, "handler message 2");
		    
		    Log.i(LOG_TAG, "handler message 3");
	
		}
		
		b = true;
	    }
	    
	    return b;
	}});

    public void initAnimation() {
	// Does nothing if the layout has no hint view; otherwise it fades once over 10 s, and this
	// activity is the listener, so onAnimationEnd runs afterwards.
	if (textHitView != null) {

	    animation.setDuration(10000);
	    animation.setRepeatCount(0);
	    animation.setAnimationListener(this);
	    textHitView.setAnimation(animation);
	    animation.startNow();

	}
	
	return;
    }


	@Override
	public void onAnimationEnd(Animation animation) {
	    Log.i(LOG_TAG, "on animation end1");
	    // Cancels and detaches the animation so the view no longer holds it; the same object is
	    // set again on the next resume.
	    animation.cancel();
	    if(textHitView != null)
	    {
		textHitView.clearAnimation();
	    }
	
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	    
	}

	@Override
	public void onAnimationStart(Animation animation) {
	    
	}
	/**
	 * Only key-down events for DEL, DPAD_CENTER, ENTER and BACK are acted on here; every other
	 * event goes on to the window, so the text field gets the typed characters.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	Log.i(LOG_TAG, "keyevent = " + event.getKeyCode());
	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    switch (event.getKeyCode()) {
	      case KeyEvent.KEYCODE_DEL:
	    	 // With an empty field the key goes to the TV, otherwise it edits the local text
	    	 if(txt.getText().toString().equals(""))
	    	 {
			return textInputHandler.handleKey(event);
		}
	    	 else
	    	 {
			// Lets the window deliver DEL to the EditText so it deletes locally; true is returned
			// whatever that call yields.
			super.dispatchKeyEvent(event);
		 }
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if(txt.getText().toString().equals(""))
			{
			    return textInputHandler.handleKey(event);
			}
			else
			{
			    // The field is emptied even if sending stopped early, so characters after a
			    // rejected one are dropped, not retried.
			    SendString();
					txt.setText("");
			   return true;
			}
	      case KeyEvent.KEYCODE_BACK:
	    	  // Only the key-down is consumed here; the matching key-up reaches
	    	  // super.dispatchKeyEvent at the end.
	    	  finish();
	    	  return true;
	      default:
	    	  break;
	    }
	}

	// Key-ups and key-downs not handled above reach the window normally.
	return super.dispatchKeyEvent(event);
    	
    }
    
    @Override
    public void onBackPressed() {
    	Log.i(LOG_TAG, "on back pressed");
    	super.onBackPressed();
    	finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only logs; the default key handling is unchanged.
	Log.i(LOG_TAG, "keycode = " + keyCode);
        return    	super.onKeyDown(keyCode, event);
    }
}
