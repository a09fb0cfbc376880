/*
 * Turns an error type and a detail type string into a localized title and message pair. The
 * constructor checks type first, for start and server-name failures, and only if no type matches
 * does it test detail_type against the listed codes. Every matched branch uses R.string.err as the
 * title and picks a message string per code. If nothing matches, both getters return null.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.util.Log;

import com.bellatra.android.apps.tvremote.R;

public class ErrorInfo {

	/**
	 * Log tag for the error line written in the constructor.
	 */
	private final String TAG ="ErrorInfo";
	
	/**
	 * Both stay null unless one of the constructor's branches matches.
	 */
	private String mTitle = null;
	private String mMsg = null;
	
	/**
	 * type must be non-null; detail_type is read only when type matches none of the first three
	 * branches. For example, type "X" with detail "ERR_BUSY" gives the err_content_busy message.
	 */
	public ErrorInfo(Context ctx, String type, String detail_type){
		
		Log.e(TAG,"error type:"+type+",detail type:"+detail_type);
		// Both DMC start failures share one message, and the DMS start and shared-directory
		// failures share another.
		if(type.equals("START_DMC_FAIL") || type.equals("START_DMC_NETWORK_FAIL"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_start_dmc);
		}
		else if(type.equals("START_DMS_FAIL") || type.equals("SHARED_DIR_FAIL"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.local_server_error_start_failed);
		}
		else if(type.equals("SET_SERVERNAME_FAIL"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_set_server_name);
		}
		else if(detail_type.equals("ERR_NODEVICE") ||
				detail_type.equals("ERR_NOSERVICE") ||
				detail_type.equals("ERR_NOACTION"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_no_device_action_server);
		}
		else if(detail_type.equals("ERR_SENDACTION"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_send_action);
		}
		else if(detail_type.equals("ERR_FAILED"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_failed);
		}
		else if(detail_type.equals("ERR_ARGUMENT") ||
				detail_type.equals("ERR_INVALID_ARGS") ||
				detail_type.equals("ERR_INVALID_VAR") ||
				detail_type.equals("ERR_INSTANCEID"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.CP_ERR_INVALID_PARAM);
		}
		else if(detail_type.equals("ERR_INVALID_ACTION"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_invalid_action);
		}
		else if(detail_type.equals("ERR_ACTION_FAILED") ||
				detail_type.equals("ERR_TRANS_NOT_AVA"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.CP_ERR_TRANSITION_NOT_AVAILABLE);
		}
		else if(detail_type.equals("ERR_NO_CONTENTS"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_no_contents);
		}
		else if(detail_type.equals("ERR_READ_ERROR"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_read);
		}
		else if(detail_type.equals("ERR_FORMAT_NOT_SUPPORT") ||
				detail_type.equals("ERR_MIME_TYPE"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_fomat);
		}
		else if(detail_type.equals("ERR_TRANS_LOCKED"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_transport_locked);
		}
		else if(detail_type.equals("ERR_SEEK_NOT_SUPPORT"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.K_SEEKFAIL_SEEKUNSUPPORTED);
		}
		else if(detail_type.equals("ERR_SEEK_TARGET"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.K_SEEKFAIL_GENERALFAIL);
		}
		else if(detail_type.equals("ERR_BUSY"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_content_busy);
		}
		else if(detail_type.equals("ERR_RES_NOT_FOUND"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_res_not_found);
		}
		else if(detail_type.equals("ERR_SPEED_NOT_SUPPORT"))
		{
			mTitle = ctx.getResources().getString(R.string.err);
			mMsg = ctx.getResources().getString(R.string.err_speed_not_support);
		}
			
	}
	
	/**
	 * The title is R.string.err for any matched code; it is null when nothing matched.
	 */
	public String getErrTitle(){
		return mTitle;
	}
	
	/**
	 * Null when no type or detail code matched.
	 */
	public String getErrMsg(){
		return mMsg;
	}
}
