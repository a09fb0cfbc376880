/*
 * Each logging method checks whether the tag is loggable at its level, and only then builds the
 * message as a timestamp, a bracketed feature label and the text, and passes it to
 * android.util.Log.
 */
package org.telvofen.dms.log;

import android.text.format.Time;
import android.util.Log;

public class Alog {

	public static final String APP_TAG = new String("ALOG_APP");
	
	/**
	 * The current time is set in the Time object's default zone and formatted with format2445,
	 * then wrapped in parentheses and followed by one space.
	 */
	private static String getTimeString(){
		 Time time = new Time();
		 time.set(System.currentTimeMillis());
		 return new String("(" + time.format2445() + ") ");
	}
	
	/**
	 * For feature "net" and message "up", the result is "(<stamp>) [net] up".
	 */
	private static String makeMessageString(String feature, String message){
		String stamp = getTimeString();
		stamp += "[" + feature + "] ";
		stamp += message;
		return stamp;
	}
	
	public static void d(String tag, String feature, String message){
		// The message is only formatted after the level check passes, so disabled levels cost no
		// string building.
		if (Log.isLoggable(tag, Log.DEBUG)){
			Log.d(tag, makeMessageString(feature, message));
		}
	}
	
	public static void i(String tag, String feature, String message){
		if (Log.isLoggable(tag, Log.INFO)){
			Log.i(tag, makeMessageString(feature, message));
		}
	}
	
	public static void e(String tag, String feature, String message){
		if (Log.isLoggable(tag, Log.ERROR)){
			Log.e(tag, makeMessageString(feature, message));
		}
	}
	
	public static void v(String tag, String feature, String message){
		if (Log.isLoggable(tag, Log.VERBOSE)){
			Log.v(tag, makeMessageString(feature, message));
		}
	}
	
	public static void w(String tag, String feature, String message){
		if (Log.isLoggable(tag, Log.WARN)){
			Log.w(tag, makeMessageString(feature, message));
		}
	}
	
}
