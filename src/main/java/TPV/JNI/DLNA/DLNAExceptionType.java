/*
 * Failure kinds that DLNAException carries to say which operation failed or which object was
 * missing.
 */
package TPV.JNI.DLNA;

public enum DLNAExceptionType
{
	NULL_DMC,
	NULL_DMS,
	START_DMC_FAIL,
	START_DMC_NETWORK_FAIL,
	START_DMS_FAIL,
	STOP_DMC_FAIL,
	STOP_DMS_FAIL,
	GET_DEVICE_LIST_FAIL,
	REFRESH_DEVICE_FAIL,
	SHARED_DIR_FAIL,
	SET_SERVERNAME_FAIL,
	NOTIFY_NETWORK_CHANGE_FAIL,
}
