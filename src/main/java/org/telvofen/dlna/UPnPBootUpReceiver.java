/*
 * Starts UPnPService for every broadcast delivered to this receiver, whatever its action; the
 * action is only written to the log.
 */
package org.telvofen.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * UPnPBootUpReceiver starts the UPnP service
 * on any broadcast it receives.
 */
public class UPnPBootUpReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UPnpBootUpReceiver", "DLNA:UPnPBootUpReceiver onReceive:" + intent.getAction());

		// An explicit intent naming the service class, so the start request goes straight to that
		// component.
		Intent dlnaIntent = new Intent(context, UPnPService.class);
		dlnaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i("UPnpBootUpReceiver", "DLNA: received DLNA_STARTUP action, starting UPnPService");
		context.startService(dlnaIntent);


	}
}
