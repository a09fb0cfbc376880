/*
 * Exposes native routines through the DMS interface: loading the class loads the native library,
 * construction initialises native state, and each method returns the native integer status as a
 * ReturnType2.
 */
package TPV.JNI.DLNA.Native;

import TPV.JNI.DLNA.ReturnType2;

public class DMSNative implements DMS {



	static {
		LoadLib.load();
	}
	public DMSNative(){
		// Runs once per instance, after the static block has already loaded the library.
		nInitial();
	}

    @Override
    public ReturnType2 start() {
        int ret = nStart();
        // The native status is an ordinal into ReturnType2, so an out-of-range code throws
        // ArrayIndexOutOfBoundsException.
        return ReturnType2.values()[ret];
    }

    @Override
    public ReturnType2 stop() {
		int ret = nStop();
        return ReturnType2.values()[ret];
    }

    @Override
    public ReturnType2 sharedDir(String dir) {
		int ret = nSharedDir(dir);
        return ReturnType2.values()[ret];
    }

    @Override
    public ReturnType2 setServerName(String name) {
		int ret = nSetServerName(name);
        return ReturnType2.values()[ret];
    }

    @Override
    public ReturnType2 start(String name, String shareddir) {
        int ret = nStart2name(name,shareddir);
        return ReturnType2.values()[ret];
    }

	private native void nInitial();

	private native int nSetServerName(String name);

	private native int nSharedDir(String dir);

	private native int nStart();

	private native int nStart2name(String name, String shareddir);

	private native int nStop();
}
