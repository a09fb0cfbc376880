/*
 * Immutable description of a discovered device; Device reads its ID and type from it. The type is
 * stored as an integer and mapped by position in DeviceType, so 0 gives SEVER_DEVICE and 1 gives
 * RENDER_DEVICE.
 */
package TPV.JNI.DLNA;

public class DeviceInfo {
	
	private int deviceType;
	private DeviceIconInfo iconInfo;
	private String deviceName;
	private String deviceID;
	private String mModelDescription;
	private String mManufacturer;
	
	public DeviceInfo(int dt, String dn, String did,DeviceIconInfo dicninfo, String pModelDescription, String pManufacturer){
		deviceType = dt;
		deviceName = dn;
		deviceID = did;
		iconInfo = dicninfo;
		mModelDescription = pModelDescription;
		mManufacturer = pManufacturer;
	}


	public DeviceType getType(){	
		// Any other integer throws ArrayIndexOutOfBoundsException.
		return DeviceType.values()[deviceType];
		
	}
	
	public String getName(){
		return deviceName;
	}
	
	public String getID(){
		return deviceID;
	}
	
	public DeviceIconInfo getIconInfo(){
		return iconInfo;
	}

	public String getModelDescription() {
		return mModelDescription;
	}
	
	public String getManufacturer(){
		return mManufacturer;
	}
}
