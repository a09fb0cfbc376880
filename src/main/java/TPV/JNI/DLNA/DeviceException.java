/*
 * Checked exception that carries a failure category and, optionally, the native detail code; the
 * one-argument constructor leaves detailType null.
 */
package TPV.JNI.DLNA;

public class DeviceException extends Exception{

	private static final long serialVersionUID = 7851822587191813022L;
	
	DeviceExceptionType _type;
	ReturnType2 _detailtype;
	
	public DeviceException(DeviceExceptionType type){
		_type =type;
	}
	
	public DeviceException(DeviceExceptionType type,ReturnType2 dtype){
		_type =type;
		_detailtype = dtype;
	}
	
	public DeviceExceptionType type(){
		return _type;
	}

	public ReturnType2 detailType(){
		return _detailtype;
	}
	
}
