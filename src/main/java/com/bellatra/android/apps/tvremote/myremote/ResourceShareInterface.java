/*
 * Callbacks for online selection, pushing and pulling a URL, back presses and showing a touchpad
 * view.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.widget.LinearLayout;

public interface ResourceShareInterface {
	void didOnlineSelected();
	void didPushURL(String url);
	void didPullURL();
	void didBackPressed();
	void didShowTouchpad(LinearLayout touchpadView);
}
