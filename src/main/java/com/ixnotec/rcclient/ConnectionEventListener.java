/*
 * Callbacks for the server's start-recording and stop-recording commands.
 */
package com.ixnotec.rcclient;

public interface ConnectionEventListener {
	public void onstartRecordingCommandReceived();
	
	public void onstopRecordingCommandReceived();
}
