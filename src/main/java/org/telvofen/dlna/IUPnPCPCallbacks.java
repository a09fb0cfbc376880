/*
 * Callbacks a control-point client implements: arrival and departure of any device, media
 * renderers and media servers; avt, rcs and cds container and system updates; the start result;
 * and service enable or disable.
 */
package org.telvofen.dlna;

public interface IUPnPCPCallbacks {

	void deviceArriving( UPnPDeviceInfo devInfo);  
	void deviceLeaving( UPnPDeviceInfo devInfo); 
	void mediaRendererDeviceArriving( UPnPDeviceInfo devInfo);  
	void mediaRendererDeviceLeaving( UPnPDeviceInfo devInfo); 
	void mediaServerDeviceArriving( UPnPDeviceInfo devInfo);  
	void mediaServerDeviceLeaving( UPnPDeviceInfo devInfo); 
	void avtDeviceUpdate( UPnPEventInfo eventInfo);
	void rcsDeviceUpdate( UPnPEventInfo eventInfo);
	void dlnaStarted( boolean sucess);
	void cdsContainerUpdate( UPnPEventInfo eventInfo);
	void cdsSystemUpdate( UPnPEventInfo eventInfo);
	void serviceEnabled();
	void serviceDisabled();

}
