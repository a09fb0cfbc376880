/*
 * Callbacks reporting that a mirroring device connected or disconnected.
 */
package com.selnelor.multiscreen.mybox.interfaces;

public interface IMirrorDiscoverCallbacks {
	
	void onMirrorDevConnected();
	
	void onMirrorDevDisconnected();
}
