/*
 * Callbacks a media renderer host implements: transport commands (play, pause, stop, seek, next,
 * previous, setting the transport URL), volume and mute, transform and subtitle queries and
 * settings, playlist creation, reset and additions, and notices when the service is enabled or
 * disabled.
 */
package org.telvofen.dlna;

public interface IUPnPMRCallbacks {
	int DMR_Pause( int insatanceId);
	int DMR_Play( int instanceId, int seekIndex);
	int DMR_Next( int instanceId);
	int DMR_Previous( int insatanceId);
	int DMR_Seek( int InstanceId, int seekType, String seekValue, int seekMode); 
	int[] DMR_SetAVTransportUrl( int InstanceId, String transportUri, UPnPAVObject uPnPAVObject );
	int DMR_Stop( int instanceId);		
	int DMR_getMute();
	int DMR_getVolume();
	void DMR_setMute( int value);
	void DMR_setVolume( int value);
	int getAllowedTransform();
	public UPnPTransformSetting getRendererItemInfo(UPnPAVObject avObject);
	public UPnPTransformSetting[] getTransform();
	public int setTransform(UPnPTransformSetting transform[], int mode);
	public UPnPTransform[] getAllAvailableTransforms();
	public UPnPTransformSetting[] getAllowedSubtitleList();
	public int createPlayList(UPnPAVObject listItem[], int contentType);
	public int resetPlayList();
	public int addToPlayList(UPnPAVObject playListItem[], int event);
	public void serviceEnabled();
	public void serviceDisabled();

}
