/*
 * Holds a command as a JSON object whose "Action" key carries an integer action code and whose
 * other keys carry typed extras. toString serializes it, and fromString parses one back.
 */
package com.bellatra.android.apps.tvremote;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class XMICCommand {
	public static final String TAG = "XMICCommand";
	public static final String COMMAND_OF_XMIC = "com.xmic.command";

	private static final String ACTION_KEY = "Action";
	
	public static final String EXTRA_AMBILIGHT_STATE = "State";
	public static final String EXTRA_AMBILIGHT_BRIGHTNESS = "Brightness";
	
	public static final int ACTION_UNKNOWN = 0;

	public static final int ACTION_GET_AMBILIGHT_STATE = 1;
	public static final int ACTION_SET_AMBILIGHT_STATE = 2;
	public static final int ACTION_GET_AMBILIGHT_BRIGHTNESS = 3;
	public static final int ACTION_SET_AMBILIGHT_BRIGHTNESS = 4;
	/**
	 * Both constructors fill Action right after creating this object.
	 */
	private JSONObject mData = null;
	
	public XMICCommand(){
		mData = new JSONObject();
		this.setAction(ACTION_UNKNOWN);
	}
	public XMICCommand(int actionid){
		mData = new JSONObject();
		this.setAction(actionid);
	}
	public void setAction(int actionid){
		this.setIntExtra(ACTION_KEY, actionid);
	}
	/**
	 * Put failures are only logged and leave the object unchanged.
	 */
	public void setStringExtra(String key, String value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			Log.e(TAG, "Unable to set : " + key + " -> " + value);
		}
	}
	public void setIntExtra(String key, int value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			Log.e(TAG, "Unable to set : " + key + " -> " + value);
		}
	}

	public void setBooleanExtra(String key, boolean value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			Log.e(TAG, "Unable to set : " + key + " -> " + value);
		}
	}
	public int getAction(){
		return getIntExtra(ACTION_KEY);
	}
	/**
	 * The opt getters return defaults for missing or unconvertible keys (empty string, 0 or
	 * false), so an absent Action reads as ACTION_UNKNOWN.
	 */
	public String getStringExtra(String key) {
		return mData.optString(key);
	}
	public int getIntExtra(String key) {
		return mData.optInt(key);
	}
	public boolean getBooleanExtra(String key) {
		return mData.optBoolean(key);
	}
	/**
	 * A successful parse replaces the data wholesale, so Action comes only from the string. On a
	 * parse error, the fresh command holding ACTION_UNKNOWN is returned rather than null.
	 */
	public static XMICCommand fromString(String jsonString) {
		XMICCommand command = new XMICCommand();
		try {
			command.mData = new JSONObject(jsonString);
		} catch (JSONException e) {
			Log.e(TAG, "Unable to resolve string: " + jsonString);
		}
		return command;
	}

	@Override
	public String toString() {
		return mData.toString();
	}	
}
