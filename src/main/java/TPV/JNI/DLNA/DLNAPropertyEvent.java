/*
 * Event carrying a ServiceType, an int value and an optional device ID; the service arrives as an
 * ordinal into ServiceType.
 */
package TPV.JNI.DLNA;

public class DLNAPropertyEvent
{
	ServiceType _service;
	int _value;
	String _deviceID;
	/**
	 * The device ID starts as null here and can be filled in later through setDeviceID.
	 */
	public DLNAPropertyEvent(int servicename, int value){
		_service = ServiceType.values()[servicename];
		_value = value;
		_deviceID = null;
	}
	public DLNAPropertyEvent(String deviceID,int servicename, int value){
		_service = ServiceType.values()[servicename];
		_value = value;
		_deviceID = deviceID;
	}
	public ServiceType getServiceType(){
		return _service;
	}
	public int getValue(){
		return _value;
	}
	public String getDeviceID(){
		return _deviceID;
	}
	public void setDeviceID(String deviceID){
		_deviceID = deviceID;
	}
}
