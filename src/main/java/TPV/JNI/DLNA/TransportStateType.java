/*
 * Transport states that TransportInfo maps from the device's state strings.
 */
package TPV.JNI.DLNA;

public enum TransportStateType 
{
	STOPPED,
	PAUSED_PLAYBACK,
	PAUSED_RECORDING,
	PLAYING,
	RECORDING,
	TRANSITIONING,
	NO_MEDIA_PRESENT
};
