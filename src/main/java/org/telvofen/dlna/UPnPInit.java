/*
 * Loads the JNIUPnP native library and starts or stops the native UPnP stack, using two flags so
 * repeated calls are harmless. Init loads the library if needed and records whether Init_UPnP
 * succeeded; Deinit calls the native teardown only after a successful Init.
 */
package org.telvofen.dlna;

import android.util.Log;

public class UPnPInit {
	private boolean initialized = false;
	private boolean libraryLoaded = false;
	public boolean Init(String IP, int Port) {
		Log.i("DLNA/UPnPInit", "Init20160507b");
		// After a successful Init, later calls return true at once and ignore any new IP or Port.
		if (!initialized) {
			try {
				if (!libraryLoaded) {
					System.loadLibrary("JNIUPnP");
					libraryLoaded = true;
				}
				Log.i("DLNA/UPnPInit", "Init calling Init_UPnP");
				
				initialized = Init_UPnP(IP, Port);
				Log.i("DLNA/UPnPInit", "Init after Init_UPnP:" + initialized);
			} catch (Exception e) {
				// An exception leaves the flag false, so a later Init tries again.
				initialized = false;
			}
		}
		
		return initialized;
	}
	
	public boolean LoadJNILib() {
		// Shares libraryLoaded with Init, so the library is loaded at most once whichever is
		// called first.
		if(!libraryLoaded) {
			System.loadLibrary("JNIUPnP");
			libraryLoaded = true;
		}
		return libraryLoaded;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void Deinit() {
		if (initialized) {
			Deinit_UPnP();
			// Cleared so that the next Init starts the native stack again.
			initialized = false;
		}
	}
	
	public String getHostIPaddress() {
		return GetHostIPaddress();
	}
	
	public int getHostPort() {
		return GetHostPort();
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (initialized) {}
		
		super.finalize();
	}
	
	private native boolean Init_UPnP(String IP, int Port);
	private native void Deinit_UPnP();
	private native String GetHostIPaddress();
	private native int GetHostPort();
}
