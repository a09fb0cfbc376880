package org.telvofen.contentexplorer.dlna;

import android.os.IInterface;
import android.os.RemoteException;

import org.telvofen.dlna.UPnPDeviceInfo;

/**
 * What the control point tells its client (the content explorer): the DLNA state, searches, and
 * devices, servers and renderers arriving and leaving. Hand-written in the form of an AIDL
 * interface; the client passes a local object.
 */
public interface IUPnPControlPointCallbacks extends IInterface {
	void deviceArriving(String UDN, String friendlyName, String manufacturer, String model,
			String WowMethod, int isSearchSupported, int isSubtitleSupported) throws RemoteException;
	void deviceLeaving(String UDN, String friendlyName, String manufacturer, String model,
			String WowMethod) throws RemoteException;
	void dlnaStarted(boolean status) throws RemoteException;
	void msearchStarted() throws RemoteException;
	void msearchEnded() throws RemoteException;
	void mediaServerDeviceArriving(UPnPDeviceInfo info) throws RemoteException;
	void mediaServerDeviceLeaving(UPnPDeviceInfo info) throws RemoteException;
	void mediaRendererDeviceArriving(UPnPDeviceInfo info) throws RemoteException;
	void mediaRendererDeviceLeaving(UPnPDeviceInfo info) throws RemoteException;
}
