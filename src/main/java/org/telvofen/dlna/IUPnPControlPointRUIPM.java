/*
 * Lets a caller ask whether a device, by UDN, offers an extended presentation URL and fetch it for
 * the Small, Medium or Large screen type.
 */
package org.telvofen.dlna;

public interface IUPnPControlPointRUIPM 
{
	
	public static final String UPNP_RUIPM_SCREENTYPE_SMALL = "Small";
	public static final String UPNP_RUIPM_SCREENTYPE_MEDIUM = "Medium";
	public static final String UPNP_RUIPM_SCREENTYPE_LARGE = "Large";

	boolean supportsExtendedPresentationURL(String deviceUdn);
	String getExtendedPresentationURL(String deviceUdn, String screenType);
}
