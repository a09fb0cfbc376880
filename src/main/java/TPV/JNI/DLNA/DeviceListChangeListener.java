/*
 * A single no-argument callback: implementers learn only that a change happened, not what changed.
 */
package TPV.JNI.DLNA;

public interface DeviceListChangeListener {
	public void onDeviceListChange();
}
