package com.bellatra.android.apps.tvremote.util;

import com.google.anymote.Key;
import com.bellatra.android.apps.tvremote.protocol.Command;
import com.bellatra.android.apps.tvremote.protocol.ICommandSender;

/**
 * Commands that press one TV key: NAVBAR opens the TV's navigation bar (search key).
 */
public enum Action implements Command {
	NAVBAR(Key.Code.KEYCODE_SEARCH),
	POWER(Key.Code.KEYCODE_POWER),
	ENTER(Key.Code.KEYCODE_ENTER),
	BACKSPACE(Key.Code.KEYCODE_DEL);

	private final Key.Code mKeyCode;

	Action(Key.Code keyCode) {
		mKeyCode = keyCode;
	}

	public void execute(ICommandSender sender) {
		sender.keyPress(mKeyCode);
	}
}
