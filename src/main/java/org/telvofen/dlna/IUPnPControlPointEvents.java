/*
 * Control-point event handlers for arrival and departure of devices in general, media renderers
 * and media servers, plus cds and avt updates carrying a UPnPEventInfo.
 */
package org.telvofen.dlna;

public interface IUPnPControlPointEvents {

	void deviceArriving( UPnPDeviceInfo devInfo);  
	void deviceLeaving( UPnPDeviceInfo devInfo); 
	void mediaRendererDeviceArriving( UPnPDeviceInfo devInfo);  
	void mediaRendererDeviceLeaving( UPnPDeviceInfo devInfo); 
	void mediaServerDeviceArriving( UPnPDeviceInfo devInfo);  
	void mediaServerDeviceLeaving( UPnPDeviceInfo devInfo); 
	void cdsDeviceUpdate( UPnPEventInfo eventInfo);
	void avtDeviceUpdate( UPnPEventInfo eventInfo);

}
