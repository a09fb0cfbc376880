/*
 * Order matters, because DeviceInfo.getType maps stored integers by position.
 */
package TPV.JNI.DLNA;

public enum DeviceType {
	SEVER_DEVICE,
	RENDER_DEVICE
	
}
