/*
 * Placeholder until issue 11 brings in the real InfoActivity: only so that the main screen's info
 * tile (PHILIPSActivity) compiles. Delete it, and pom.xml's compile-pending, when issue 11 lands.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.app.Activity;

public class InfoActivity extends Activity {
}
