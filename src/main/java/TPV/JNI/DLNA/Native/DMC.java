/*
 * Declares the control-point side of the DLNA layer. It covers starting and stopping discovery,
 * listing devices, subscribing to their services, browsing content and driving playback on a
 * chosen device through AVPDetail arguments. Most calls take a device ID string and report status
 * as ReturnType2. Service subscription and next/previous track report the two-valued ReturnType
 * instead. Device-list listeners and per-device service listeners are also registered through this
 * interface.
 */
package TPV.JNI.DLNA.Native;

import TPV.JNI.DLNA.AVPDetail;
import TPV.JNI.DLNA.BrowseArgument;
import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.DLNAAction;
import TPV.JNI.DLNA.DLNAControlPointCallbackListenerDevice;
import TPV.JNI.DLNA.DLNAService;
import TPV.JNI.DLNA.DLNAServiceChangeListener;
import TPV.JNI.DLNA.DeviceInfo;
import TPV.JNI.DLNA.DeviceListChangeListener;
import TPV.JNI.DLNA.DeviceType;
import TPV.JNI.DLNA.MediaInfo;
import TPV.JNI.DLNA.PositionInfo;
import TPV.JNI.DLNA.ProtocolInfo;
import TPV.JNI.DLNA.RemoteControlData;
import TPV.JNI.DLNA.ReturnType;
import TPV.JNI.DLNA.ReturnType2;
import TPV.JNI.DLNA.SeekDetail;
import TPV.JNI.DLNA.ServiceType;
import TPV.JNI.DLNA.TransportInfo;
import TPV.JNI.DLNA.VolumeRange;

public interface DMC
{
	public ReturnType2			start();
	public ReturnType2			stop();
	public ReturnType2			refresh();
	/**
	 * Narrows the refresh to one DeviceType, unlike the no-argument form above.
	 */
	public ReturnType2			refresh( DeviceType					type);
	public DeviceInfo[]			getDeviceInfoList();
	public ReturnType			bindSubscribeService(		String					deviceID,
			ServiceType				serviceType);
	public ReturnType			releaseSubscribeService(	String					deviceID,
			ServiceType				serviceType);
	public BrowseListElement[]	getBrowseList(				String					deviceID,	
			BrowseArgument			arg);
	public ReturnType2			setData(					String					deviceID,
			RemoteControlData		data);
	/**
	 * Unlike setData, this reports back through a returned RemoteControlData object rather than a
	 * status enum.
	 */
	public RemoteControlData	getDate(					String					deviceID,
			RemoteControlData		data);
	public ReturnType2			selectAVP(					String					deviceID,
			AVPDetail				arg);
	public ReturnType2			playAVP(						String					deviceID,
			AVPDetail				arg,
			int						speed);
	public ReturnType2			stopAVP(					String					deviceID,
			AVPDetail				arg);
	public ReturnType2			pauseAVP(					String					deviceID,
			AVPDetail				arg);
	public ReturnType2			seekAVP(					String					deviceID,
			AVPDetail				arg,
			SeekDetail				seek);
	public ReturnType			nextAVP(					String					deviceID,
			AVPDetail				arg);
	public ReturnType			previousAVP(				String					deviceID,
			AVPDetail				arg);
	public void	registerOnDeviceListChange(DeviceListChangeListener re);
	public void	unRegisterOnDeviceListChange(DeviceListChangeListener re);
	public void	setOnDLNAControlPointCallbackListener(				DLNAControlPointCallbackListenerDevice		cb);
	/**
	 * Removal is keyed by the DLNAServiceChangeListener, not by the
	 * DLNAControlPointCallbackListenerDevice that setOnDLNAControlPointCallbackListener
	 * registered.
	 */
	public void	cancelOnDLNAControlPointCallbackListener(			DLNAServiceChangeListener					cb);


	public MediaInfo 				getMediaInfo(				String					deviceID,
			int						instanceID);
	public PositionInfo				getPositionInfo(			String					deviceID,
			int						instanceID);
	public TransportInfo			getTransportInfo(			String					deviceID,
			int						instanceID);
	public ProtocolInfo				getProtocolInfo(			String					deviceID);
	public ReturnType2				isSupportedAction(			String					deviceID,
			DLNAService				service,
			DLNAAction				action);

	public ReturnType2				notifyNetworkChange();
	public VolumeRange				getVolumeRange(				String					deviceID);
	public AVPDetail				getCurrentAVPMetadata(		String					deviceID,
			String					objectID);
}
