/*
 * Callbacks for mirroring start and stop, network trouble, and television state changes.
 */
package com.selnelor.multiscreen.mybox.interfaces;

public interface IMirrorDisplayCallbacks {
	void onMirrorStarted();

	void onNetworkNotWell();
	
	void onNetworkLost();
	void onTVReaved();
	
	void onMirrorStopped();
	
	void onTVSuspend();
	void onTVLeave();
}
