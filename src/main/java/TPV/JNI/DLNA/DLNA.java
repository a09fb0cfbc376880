/*
 * Lazily created singleton that owns one DMC and one DMS object and forwards calls to them. Any
 * ReturnType2 other than ERR_OK becomes a DLNAException carrying an operation-specific
 * DLNAExceptionType and the returned code. startDMC or startDMS must succeed first, because every
 * other method throws NULL_DMC or NULL_DMS while its reference is null. The isstarted and
 * isstartdms flags make repeated starts do nothing, and a failed start drops the reference so the
 * next start builds a new object. releaseInstance stops both sides and discards the singleton.
 */
package TPV.JNI.DLNA;

import TPV.JNI.DLNA.Native.DMC;
import TPV.JNI.DLNA.Native.DMCNative;
import TPV.JNI.DLNA.Native.DMS;
import TPV.JNI.DLNA.Native.DMSNative;

public class DLNA
{
	private static DLNA sDLNA = null;
	private boolean isstarted = false;
	private boolean isstartdms = false;
	private DMC nDMC = null;
	private DMS nDMS = null;
	
	private DLNA(){
		
	}
	public static DLNA getInstance()
	{
		if (sDLNA == null)
		{
			sDLNA = new DLNA();
		}
		return sDLNA;
	}
	/**
	 * Exceptions from stopping are printed rather than thrown, and sDLNA is cleared either way; if
	 * stopDMC throws, stopDMS is not reached.
	 */
	public static void releaseInstance()
	{
		try
		{
			if (sDLNA == null)
			{
				return;
			}
			if (sDLNA.nDMC != null)
			{
				sDLNA.stopDMC();
			}
			if (sDLNA.nDMS != null)
			{
				sDLNA.stopDMS();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// The next getInstance call then creates a fresh object with both references null.
		sDLNA = null;
	}
	public void startDMC() throws DLNAException
	{
		if (!isstarted)
		{
			if (nDMC == null)
			{
				nDMC = new DMCNative();
			}
			ReturnType2 ret= nDMC.start();
			if (ret != ReturnType2.ERR_OK)
			{
				// Clearing the reference makes later calls fail with NULL_DMC rather than use an
				// object whose start failed.
				nDMC = null;
				throw new DLNAException(DLNAExceptionType.START_DMC_FAIL, ret);
			}
			isstarted = true;
		}
	}
	public void stopDMC() throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMC.stop();
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(DLNAExceptionType.STOP_DMC_FAIL, ret);
		}
		// The flag and the reference are cleared only after a successful stop, so on failure both
		// stay and the stop can be retried.
		isstarted = false;
		nDMC = null;
	}
	public void refresh() throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMC.refresh();
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(DLNAExceptionType.REFRESH_DEVICE_FAIL, ret);
		}
	}
	public Device[] search() throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		DeviceInfo[] infolist = nDMC.getDeviceInfoList();
		// A null list counts as a failure, while an empty array gives an empty device array.
		if (infolist == null)
		{
			throw new DLNAException(DLNAExceptionType.GET_DEVICE_LIST_FAIL,
					ReturnType2.ERR_FAILED);
		}
		Device[] devicelist = new Device[infolist.length];
		for (int i = 0; i < infolist.length; i++)
		{
			// Every Device wraps the same nDMC together with its own DeviceInfo.
			devicelist[i] = new Device(nDMC,infolist[i]);
		}
		return devicelist;
	}
	public void setOnDeviceListChangeListener(DeviceListChangeListener re)
			throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		nDMC.registerOnDeviceListChange(re);
	}
	public void cancelOnDeviceListChangeListener(DeviceListChangeListener re)
			throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		nDMC.unRegisterOnDeviceListChange(re);
	}
	public void notifyNetworkChange() throws DLNAException
	{
		if (nDMC== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMC,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMC.notifyNetworkChange();
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(
					DLNAExceptionType.NOTIFY_NETWORK_CHANGE_FAIL, ret);
		}
	}
	/**
	 * Package-private variant that starts without a name or directory; it handles the flag and
	 * failures the same way as the public form.
	 */
	void startDMS() throws DLNAException
	{
		if (!isstartdms)
		{
			if (nDMS == null)
			{
				nDMS = new DMSNative();
			}
			ReturnType2 ret = nDMS.start();
			if (ret != ReturnType2.ERR_OK)
			{
				nDMS = null;
				throw new DLNAException(DLNAExceptionType.START_DMS_FAIL, ret);
			}
			isstartdms = true;
		}
	}
	
	public void startDMS(String name, String shareddir) throws DLNAException
	{
		if (!isstartdms)
		{
			if (nDMS== null)
			{
				nDMS = new DMSNative();
			}
			ReturnType2 ret = nDMS.start(name, shareddir);
			if (ret != ReturnType2.ERR_OK)
			{
				nDMS = null;
				throw new DLNAException(DLNAExceptionType.START_DMS_FAIL, ret);
			}
			isstartdms = true;
		}
	}
	public void stopDMS() throws DLNAException
	{
		if (nDMS== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMS,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMS.stop();
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(DLNAExceptionType.STOP_DMS_FAIL, ret);
		}
		// As in stopDMC, the reference and the flag are cleared only once the native stop has
		// returned ERR_OK.
		nDMS = null;
		isstartdms = false;
	}
			
	public void sharedDir(String dir) throws DLNAException 
	{
		if (nDMS== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMS,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMS.sharedDir(dir);
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(DLNAExceptionType.SHARED_DIR_FAIL, ret);
		}
	}
	public void setServerName(String name) throws DLNAException 
	{
		if (nDMS== null)
		{
			throw new DLNAException(DLNAExceptionType.NULL_DMS,
					ReturnType2.ERR_FAILED);
		}
		ReturnType2 ret = nDMS.setServerName(name);
		if (ret != ReturnType2.ERR_OK)
		{
			throw new DLNAException(DLNAExceptionType.SET_SERVERNAME_FAIL, ret);
		}
	}
}
