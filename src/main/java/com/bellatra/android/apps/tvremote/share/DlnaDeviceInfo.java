/*
 * Plain holder for a DLNA device's UDN, display name and icon; toString leaves out the icon.
 */
package com.bellatra.android.apps.tvremote.share;

import android.graphics.Bitmap;

public class DlnaDeviceInfo {

	public String udn;
	public String Name;
	public Bitmap icon;
	@Override
	public String toString(){
		return "device udn:"+udn+",name:"+Name;
	}
}
