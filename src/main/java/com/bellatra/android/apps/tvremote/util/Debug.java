package com.bellatra.android.apps.tvremote.util;

import android.util.Log;

/**
 * Debug switches. keystate gates the remote tile and the TV list's clicks, and is on in normal use.
 */
public final class Debug {
	private Debug() {}

	private static final String CONNECTION_TAG = "Connection";

	public static boolean keystate = true;

	/** Extra connection logs, on when the "Connection" log tag is set to DEBUG. */
	public static boolean isDebugConnection() {
		return Log.isLoggable(CONNECTION_TAG, Log.DEBUG);
	}
}
