/*
 * Renderer event handlers for transport commands, volume and mute, transform and subtitle
 * settings, and playlist creation, reset and additions. They match IUPnPMRCallbacks in parameters
 * and results under names without the DMR_ prefix, and have no serviceEnabled or serviceDisabled
 * notices.
 */
package org.telvofen.dlna;

public interface IUPnPMediaRendererEvents {

	int Pause( int instanceId);
	int Play( int instanceId, int seekIndex);
	int next( int instanceId);
	int previous( int insatanceId);
	int Seek( int InstanceId, int seekType, String seekValue, int seekMode); 
	int[] SetAVTransportUrl( int InstanceId, String transportUri, UPnPAVObject uPnPAVObject );
	int Stop( int instanceId);		
	int getMute();
	int getVolume();
	void setMute( int value);
	void setVolume( int value);
	int getAllowedTransform();
	public UPnPTransformSetting getRendererItemInfo(UPnPAVObject avObject);
	public UPnPTransformSetting[] getTransform();
	public int setTransform(UPnPTransformSetting transform[], int mode);
	public UPnPTransform[] getAllAvailableTransforms();
	public UPnPTransformSetting[] getAllowedSubtitleList();
	public int createPlayList(UPnPAVObject listItem[], int contentType);
	public int resetPlayList();
	public int addToPlayList(UPnPAVObject playListItem[], int event);
	
}
