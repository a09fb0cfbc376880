/*
 * Two control kinds, Mute and Volume, with ordinals 0 and 1.
 */
package TPV.JNI.DLNA;

public enum ControlType {
	Mute, Volume;
}
