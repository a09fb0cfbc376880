/*
 * Seek units whose ordinals SeekDetail stores, so their order is significant.
 */
package TPV.JNI.DLNA;

public enum SeekMode 
{
	ABS_TIME,
	REL_TIME,
	ABS_COUNT,
	REL_COUNT,
	TRACK_NR,
	CHANNEL_FREQ,
	TAPE_INDEX,
	FRAME
};
