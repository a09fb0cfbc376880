/*
 * Lists four service type constants for a media device.
 */
package TPV.JNI.DLNA;

public enum DLNAService {
	MEDIADEVICE_CDS_TYPE, MEDIADEVICE_CMS_TYPE, MEDIADEVICE_RCS_TYPE, MEDIADEVICE_AVT_TYPE;
}
