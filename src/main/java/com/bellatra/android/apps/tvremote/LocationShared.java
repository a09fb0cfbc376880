/*
 * Lazily created singleton that stores a location code string in the private "locationSharePre"
 * preferences file. Call setActivity before the first getInstance, which returns null until then.
 * After the first instance is created it is kept, even if a different activity is set later.
 */
package com.bellatra.android.apps.tvremote;

import android.app.Activity;
import android.content.SharedPreferences;

public class LocationShared {
	private static LocationShared mInstance = null;
	private SharedPreferences mSharedPreferences;
	private static Activity mActivity = null;
	public static void setActivity(Activity act)
	{
		mActivity = act;
	}
	public static LocationShared getInstance() {
		if(mInstance == null) {
			if(mActivity != null) {
				mInstance = new LocationShared(mActivity);
			}
		}
		
		return mInstance;
	}
	
	public void setLocation(String lang) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("locationCode", lang);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String getLocation() {
		// Returns "0" when no code has been saved.
		String lang = mSharedPreferences.getString("locationCode","0");
		return lang;
	}
	
	private LocationShared(Activity a) {
		mSharedPreferences = a.getSharedPreferences("locationSharePre", Activity.MODE_PRIVATE);
	}
}
