/*
 * Placeholder until issue 6 brings in the real EbonyUIActivity: only so that the main screen's
 * remote tile (PHILIPSActivity) compiles. Delete it, and pom.xml's compile-pending, when issue 6 lands.
 */
package com.bellatra.android.apps.tvremote;

import android.app.Activity;

public class EbonyUIActivity extends Activity {
}
