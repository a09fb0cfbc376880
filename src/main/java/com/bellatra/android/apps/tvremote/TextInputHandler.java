package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

/**
 * Sends what the user types to the TV: a character as a string message, a key event as its key.
 */
public final class TextInputHandler {

	private final ICommandSender mSender;
	private TextView mDisplay;

	public TextInputHandler(Context context, ICommandSender sender) {
		mSender = sender;
	}

	/** The view that echoes each character sent. */
	public void setDisplay(TextView display) {
		mDisplay = display;
	}

	/** False for a character that can't go as text (a control character). */
	public boolean handleChar(char c) {
		if (Character.isISOControl(c)) {
			return false;
		}
		mSender.string(String.valueOf(c));
		if (mDisplay != null) {
			mDisplay.append(String.valueOf(c));
		}
		return true;
	}

	/**
	 * A key pressed goes as its key, down and up: the callers hand on only the key-down event. False
	 * for a key that has no Anymote code.
	 */
	public boolean handleKey(KeyEvent event) {
		Key.Code code = Key.Code.valueOf(event.getKeyCode());
		if (code == null) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			mSender.keyPress(code);
		}
		return true;
	}
}
