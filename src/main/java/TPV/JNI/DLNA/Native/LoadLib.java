/*
 * Loads the dlna_jni native library and records that with a static flag.
 */
package TPV.JNI.DLNA.Native;

class LoadLib {
	static boolean isload = false;
	static void load()
	{
		if(!isload)
		{
			try {
				System.loadLibrary("dlna_jni");
			} catch (Exception e) {
				e.printStackTrace();
			}
			isload = true;
		}
	}
}
