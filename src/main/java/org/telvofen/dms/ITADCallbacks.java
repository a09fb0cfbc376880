/*
 * Listener callbacks through which TADStateManager reports streaming status changes and stop
 * requests.
 */
package org.telvofen.dms;

interface ITADCallbacks{
	void streamingStateChanged(TADStateManager.STATUS streaminstatus);
	void stopTADRequest(TADStateManager.TYPE type);
}
