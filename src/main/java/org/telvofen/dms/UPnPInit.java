package org.telvofen.dms;

import android.util.Log;

public class UPnPInit {

    private boolean dms_initialized = false;
    private boolean dms_library_loaded = false;
    
    private static final String TAG = "DMS/UPnPInit";
 
    public UPnPInit()
    {

    }
    
    /**
     * Returns at once once initialised. Otherwise it loads JNIDMS at most once, then starts native
     * UPnP on IP and Port. Any Error from loading or init leaves the state false, so a later call
     * retries.
     */
    public boolean init(String IP,int Port) {
        Log.i(TAG, "Init20151208c");
        if(dms_initialized){
    		return dms_initialized;
    	}
    	else
    	{
            Log.i(TAG,"Init: Not initialised");
     		try{
     			if(!dms_library_loaded)
     			{
     	            Log.i(TAG,"Init: Not loaded...now loading");
     	            System.loadLibrary("JNIDMS");
     	            dms_library_loaded =true;
     			}
    		    Log.i(TAG,"Init calling Init_UPnP");
     			dms_initialized = Init_UPnP(IP,Port);
     		}catch(Error err){
     			// Loading or initialising failed; report as not initialised.
     			dms_initialized = false;
     		}
     		return dms_initialized;
    	}
    }

    /**
     * Loads JNIDMS, as init does, and shares dms_library_loaded with it: after either load succeeds,
     * the other skips its loadLibrary. Errors propagate here.
     */
    public boolean loadJNILib() {
    	if(!dms_library_loaded)
    	{
    		System.loadLibrary("JNIDMS");
    		dms_library_loaded =true;
    	}
    	return dms_library_loaded;
    }
    
    
    /**
     * @return True if the DMS is initialized.
     */
    public boolean isInitialized() {
        return dms_initialized;
    }

    /**
     * Native deinit runs only after a successful init. Repeat calls do nothing.
     */
    public void deInit()
    {
        if(dms_initialized)
        {
            Deinit_UPnP();
            dms_initialized = false;
        }
    }
    
    public String getHostIPaddress(){return GetHostIPaddress();};
    public int getHostPort(){return GetHostPort();};
    
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    private native boolean Init_UPnP(String host,int Port);
    private native void Deinit_UPnP();
    private native String GetHostIPaddress();
    private native int  GetHostPort();
}
