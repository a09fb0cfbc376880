/*
 * Static logging helpers that prefix each message with the current local time and a module name,
 * then write it to the Android log under the caller's tag.
 */
package org.telvofen.dlna;

import android.text.format.Time;
import android.util.Log;

public final class Alog {
    public static final boolean MDEBUG = true;
    public static final String APP_TAG = "DLNA/ALOG_APP";

    private Alog()
    {
    }

    /**
     * Wraps Time.format2445's compact local date-time in parentheses and adds a trailing space.
     */
    private static String getTimeString()
    {
	Time t = new Time();
	t.set(System.currentTimeMillis());
	return "(" + t.format2445() + ") ";
    }

    private static String makeMessageString(String module, String msg)
    {
	return getTimeString()+"["+module+"] "+msg;
    }
    
    /**
     * Each method checks Log.isLoggable first, so the prefix is built only when that level is
     * enabled. By default Android allows INFO and above per tag, so d and v print only after a
     * tag's level is lowered.
     */
    public static void d(String tag, String module, String msg)
    {
	if(Log.isLoggable(tag, Log.DEBUG))
	    Log.d(tag, makeMessageString(module, msg));
    }

    public static void i(String tag, String module, String msg)
    {
	if(Log.isLoggable(tag, Log.INFO))
	    Log.i(tag, makeMessageString(module, msg));
    }

    public static void e(String tag, String module, String msg)
    {
	if(Log.isLoggable(tag, Log.ERROR))
	    Log.e(tag, makeMessageString(module, msg));
    }

    public static void v(String tag, String module, String msg)
    {
	if(Log.isLoggable(tag, Log.VERBOSE))
	    Log.v(tag, makeMessageString(module, msg));
    }

    public static void w(String tag, String module, String msg)
    {
	if(Log.isLoggable(tag, Log.WARN))
	    Log.w(tag, makeMessageString(module, msg));
    }

}
