/*
 * Starts UPnPMSService when a broadcast arrives. msServiceCalled is set before startService, so
 * later broadcasts to the same receiver instance do nothing.
 */
package org.telvofen.dms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UPnPMSBootUpReceiver extends BroadcastReceiver{
	private boolean msServiceCalled = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("DMS/MSBootUpReciever", "DMS onReceive");
		
		if (!msServiceCalled){	
			Intent i = new Intent(context, UPnPMSService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("DMS/MSBootUpReciever","DMS : org.telvofen.DMS_STARTUP received starting UPnPMSService");
			msServiceCalled = true;
			context.startService(i);

		}
	}
}
