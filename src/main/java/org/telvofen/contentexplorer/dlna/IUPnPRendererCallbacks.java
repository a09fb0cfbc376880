/*
 * Lists the requests a renderer makes to the player on the phone, each through a Binder-style call
 * that may throw RemoteException. The player is expected to carry out each request and return the
 * result that the renderer reports back.
 */
package org.telvofen.contentexplorer.dlna;

import android.os.IInterface;
import android.os.RemoteException;

import org.telvofen.dlna.UPnPAVObject;
import org.telvofen.dlna.UPnPTransform;
import org.telvofen.dlna.UPnPTransformSetting;

/**
 * What the phone's media renderer asks of its client (the player): transport, playlist, volume,
 * mute and transform requests. Hand-written in the form of an AIDL interface.
 */
public interface IUPnPRendererCallbacks extends IInterface {
	/**
	 * Only this transport call returns an int array; the other transport calls return a single
	 * int.
	 */
	int[] DMR_SetAVTransportUrl(int InstanceID, String Url, UPnPAVObject object) throws RemoteException;
	int DMR_Play(int InstanceID, int Speed) throws RemoteException;
	int DMR_Stop(int InstanceID) throws RemoteException;
	int DMR_Pause(int InstanceID) throws RemoteException;
	/**
	 * SeekMode and Target follow the AVTransport Seek action; len is passed alongside Target.
	 */
	int DMR_Seek(int InstanceID, int SeekMode, String Target, int len) throws RemoteException;
	int DMR_Next() throws RemoteException;
	int DMR_Previous() throws RemoteException;
	/**
	 * Both playlist calls pass the array together with an explicit size.
	 */
	int DMR_CreatePlayList(UPnPAVObject[] playlist, int size) throws RemoteException;
	int DMR_AddToPlayList(UPnPAVObject[] playlist, int size) throws RemoteException;
	int DMR_ResetPlayList() throws RemoteException;
	UPnPTransform[] DMR_getAllAvaiableTransforms() throws RemoteException;
	int DMR_getAllowedTransforms() throws RemoteException;
	UPnPTransformSetting[] DMR_getSupportedSubtitleList() throws RemoteException;
	UPnPTransformSetting DMR_generateSupportedExternalSubtitleList(UPnPAVObject obj) throws RemoteException;
	UPnPTransformSetting[] DMR_getCurrentTransformsList() throws RemoteException;
	int DMR_setTransform(UPnPTransformSetting[] transforms, int size) throws RemoteException;
	/**
	 * Volume and mute are plain ints in both directions; the setters return nothing.
	 */
	void DMR_setVolume(int volume) throws RemoteException;
	int DMR_getVolume() throws RemoteException;
	void DMR_setMute(int mute) throws RemoteException;
	int DMR_getMute() throws RemoteException;
}
