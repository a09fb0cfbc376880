/*
 * Enum of fourteen channel constants; CHANNEL_MASTER comes first, with ordinal 0.
 */
package TPV.JNI.DLNA;

public enum ChannelType {
	CHANNEL_MASTER, CHANNEL_LF, CHANNEL_RF, CHANNEL_CF, CHANNEL_LFE, CHANNEL_LS, CHANNEL_RS, CHANNEL_LFC, CHANNEL_RFC, CHANNEL_SD, CHANNEL_SL, CHANNEL_SR, CHANNEL_T, CHANNEL_B
}
