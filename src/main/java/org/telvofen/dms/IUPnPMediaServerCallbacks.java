/*
 * Lifecycle and folder-scan event callbacks for the media server, implemented by
 * MediaServerManager.
 */
package org.telvofen.dms;

public interface IUPnPMediaServerCallbacks {
	void serverInitialized();
	void serverStarted();
	void serverStopped();
	void serverUnInitialized();
	void serverIllegalState();
	void folderScanStarted(String folderIdStr,String folderName);
}
