/*
 * Status codes decoded from native integers by declaration position, so ERR_WARNING is 0, ERR_OK
 * is 1 and the last constant is 36. Inserting or reordering constants changes how every native
 * code is read.
 */
package TPV.JNI.DLNA;

public enum ReturnType2
{
	ERR_WARNING						,
	ERR_OK							,
	ERR_FAILED						,
	ERR_ARGUMENT					,
	ERR_NETWORK						,
	ERR_NOTINIT						,
	ERR_NODEVICE					,
	ERR_NOSERVICE					,
	ERR_NOACTION					,
	ERR_NOARG						,
	ERR_SENDACTION					,
	ERR_BROWSENORESULT				,
	ERR_INVALID_ACTION				,
	ERR_INVALID_ARGS				,
	ERR_OUT_OF_SYNC					,
	ERR_INVALID_VAR					,
	ERR_ACTION_FAILED				,
	ERR_TRANS_NOT_AVA				,
	ERR_NO_CONTENTS					,
	ERR_READ_ERROR					,
	ERR_FORMAT_NOT_SUPPORT			,
	ERR_TRANS_LOCKED				,
	ERR_WRITE						,
	ERR_NOT_WRITABLE				,
	ERR_RECORD_FORMAT				,
	ERR_BROWSE_SORT					,
	ERR_SEEK_NOT_SUPPORT			,
	ERR_SEEK_TARGET					,
	ERR_BAD_METADATA				,
	ERR_PARENT_CREATE				,
	ERR_MIME_TYPE					,
	ERR_BUSY						,
	ERR_RES_NOT_FOUND				,
	ERR_SPEED_NOT_SUPPORT			,
	ERR_INSTANCEID					,
	ERR_NOT_ACCESS					,
	ERR_BROWSE_NOT_PROCESS 			,
}
