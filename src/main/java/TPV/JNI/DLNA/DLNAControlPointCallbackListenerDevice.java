/*
 * Pairs a Device with a DLNAServiceChangeListener; both are set once in the constructor and only
 * read back afterwards.
 */
package TPV.JNI.DLNA;

public class DLNAControlPointCallbackListenerDevice
{
	private Device _device;
	private DLNAServiceChangeListener _listener;

	public DLNAControlPointCallbackListenerDevice(Device device,DLNAServiceChangeListener listener)
	{
		_device = device;
		_listener = listener;
	}

	public DLNAServiceChangeListener getDLNAServiceChangeListener()
	{
		return _listener;
	}
	
	public Device getDevice(){
		return _device;
	}
}
