/*
 * Placeholder until issue 11 brings in the real SetupActivity: only so that the main screen's setup
 * tile (PHILIPSActivity) compiles. Delete it, and pom.xml's compile-pending, when issue 11 lands.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SetupActivity extends Activity {
	public static Intent createConnectIntent(Context ctx, ArrayList<?> discoveriedDevices) {
		return new Intent(ctx, SetupActivity.class);
	}
}
