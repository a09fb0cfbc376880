/*
 * Implements DMC by forwarding each call to a private native method and converting the result.
 * Integer codes become ReturnType or ReturnType2 through values()[code], enum arguments go down as
 * their ordinals, and object results are returned unchanged. The class also keeps two listener
 * vectors that the private callback methods walk: one for device-list changes and one for
 * per-device service events. The native library is loaded once when the class is initialised. Each
 * constructor call runs nInitial before any other native method can be invoked on that instance.
 */
package TPV.JNI.DLNA.Native;

import TPV.JNI.DLNA.AVPDetail;
import TPV.JNI.DLNA.BrowseArgument;
import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.DLNAAction;
import TPV.JNI.DLNA.DLNAControlPointCallbackListenerDevice;
import TPV.JNI.DLNA.DLNAPropertyEvent;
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

import java.util.Vector;

public class DMCNative implements DMC {	
	/**
	 * Registered device-list listeners; registerOnDeviceListChange keeps it free of duplicates by
	 * equals, and deviceListChangeCallback notifies them in insertion order.
	 */
	Vector<DeviceListChangeListener>			_DeviceListChange				= new Vector<DeviceListChangeListener>();
	/**
	 * Pairs of device and service-change listener; deviceEventCallback dispatches to each one, and
	 * cancelOnDLNAControlPointCallbackListener removes entries by their inner listener.
	 */
	Vector<DLNAControlPointCallbackListenerDevice>		_ControlPointCallback			= new Vector<DLNAControlPointCallbackListenerDevice>();
	private native void						nInitial();
	private native int						nStart();
	private native int						nStop();
	private native int						nRefresh(int	type);
	private native int						nRefresh();
	private native DeviceInfo[]				nGetDeviceInfoList();
	private native int						nBindSubscribeService(				String												deviceID,
																				int													serviceType);
	private native int						nReleaseSubscribeService(			String												deviceID,
																				int													serviceType);
	private native BrowseListElement[]		nGetBrowseList(						String												deviceID,
																				BrowseArgument										arg);
	private native int 						nSetData(							String												deviceID,
																				RemoteControlData									data);
	private native RemoteControlData 		nGetDate(							String												deviceID,
																				RemoteControlData									data);
	private native int 						nSelectAVP(							String												deviceID,
																				AVPDetail 											arg);
	private native int 						nPlayAVP(							String												deviceID,
																				AVPDetail 											ins, 
																				int													speed);
	private native int 						nStopAVP(							String												deviceID,
																				AVPDetail 											ins);
	private native int 						nPauseAVP(							String												deviceID, 
																				AVPDetail 											ins);
	private native int 						nSeekAVP(							String												deviceID,
																				AVPDetail 											ins,
																				SeekDetail 											seek);
	private native int 						nNextAVP(							String												deviceID,
																				AVPDetail 											ins);
	private native int 						nPreviousAVP(						String												deviceID,
																				AVPDetail 											ins);
	private native MediaInfo				nGetMediaInfo(						String												deviceID,
																				int													instanceID);
	private native PositionInfo				nGetPositionInfo(					String												deviceID,
																				int													instanceID);
	private native TransportInfo			nGetTransportInfo(					String												deviceID,
																				int													instanceID);
	private native ProtocolInfo				nGetProtocolInfo(					String												deviceID);
	private native int						nIsSupportedAction(					String												deviceID, 
																				int													service, 
																				int													action);
	private native int						nNotifyNetworkChange();
	private native VolumeRange				nGetVolumeRange(					String												deviceID);
	private native AVPDetail				nGetCurrentAVPMetadata(				String												deviceID, 
																				String												objectID);
	static
	{
		// Runs once per class load, so the native methods are bound before any constructor reaches
		// nInitial.
		LoadLib.load();
	}
	public  DMCNative()
	{
		// Native setup happens here, before start() or any other call on this instance can reach
		// the library.
		nInitial();
	}
	@Override
	public void registerOnDeviceListChange(DeviceListChangeListener re) 
	{
		// Guards with contains, which compares by equals, so adding the same listener twice keeps
		// a single entry.
		if(!_DeviceListChange.contains(re))
			_DeviceListChange.add(re);
	}

	@Override
	public void unRegisterOnDeviceListChange(DeviceListChangeListener re) 
	{
		// Since registration never stores duplicates, removing the first equal entry clears the
		// listener entirely; a listener that was never registered is ignored.
		if(_DeviceListChange.contains(re))
			_DeviceListChange.remove(re);
	}

	@Override
	public ReturnType2 start() 
	{
		int ret = nStart();
		// The native status is an index into ReturnType2's declaration order, e.g. 1 gives ERR_OK
		// and 0 gives ERR_WARNING; a code below 0 or above 36 throws
		// ArrayIndexOutOfBoundsException.
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 stop() 
	{
		int ret = nStop();
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 refresh(DeviceType type) 
	{
		// Sends the DeviceType ordinal, so reordering DeviceType constants changes which type the
		// native side receives; a null type throws NullPointerException before the native call.
		int ret = nRefresh(type.ordinal());
		return ReturnType2.values()[ret];
		
	}

	@Override
	public ReturnType2 refresh() {
		int ret = nRefresh();
		return ReturnType2.values()[ret];
	}

	@Override
	public DeviceInfo[] getDeviceInfoList() 
	{
		DeviceInfo[] ret =  nGetDeviceInfoList();
		return ret;
	}

	@Override
	public ReturnType bindSubscribeService(String deviceID, ServiceType serviceType) 
	{
		int ret =  nBindSubscribeService(deviceID,serviceType.ordinal());
		// ReturnType has only OK at 0 and FAIL at 1, so any other native code here throws
		// ArrayIndexOutOfBoundsException.
		return ReturnType.values()[ret];
	}

	@Override
	public ReturnType releaseSubscribeService(String deviceID, ServiceType serviceType) 
	{
		int ret =  nReleaseSubscribeService(deviceID,serviceType.ordinal());
		return ReturnType.values()[ret];
	}

	@Override
	public BrowseListElement[] getBrowseList(String deviceID, BrowseArgument arg) 
	{
		BrowseListElement[] ret =  nGetBrowseList(deviceID,arg);
		return ret;
	}

	@Override
	public ReturnType2 setData(String deviceID, RemoteControlData data) {
		int ret = nSetData(deviceID,data);
		return ReturnType2.values()[ret];
	}

	@Override
	public RemoteControlData getDate(String deviceID, RemoteControlData data) {
		RemoteControlData ret = nGetDate(deviceID,data);
		return ret;
	}

	@Override
	public ReturnType2 selectAVP(String deviceID, AVPDetail arg) {
		int ret = nSelectAVP(deviceID, arg);
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 playAVP(String deviceID, AVPDetail ins, int speed) {
		int ret =  nPlayAVP(deviceID, ins,speed);
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 stopAVP(String deviceID, AVPDetail ins) {
		int ret = nStopAVP(deviceID, ins);
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 pauseAVP(String deviceID, AVPDetail ins) {
		int ret = nPauseAVP(deviceID, ins);
		return ReturnType2.values()[ret];
	}

	@Override
	public ReturnType2 seekAVP(String deviceID, AVPDetail ins, SeekDetail seek) {
		int ret = nSeekAVP(deviceID, ins, seek);
		return ReturnType2.values()[ret];
	}

	@Override
	public void setOnDLNAControlPointCallbackListener(DLNAControlPointCallbackListenerDevice cb) {
		// Duplicate check uses equals, the same rule as registerOnDeviceListChange.
		if(!_ControlPointCallback.contains(cb))
			_ControlPointCallback.add(cb);
	}

	@Override
	public void cancelOnDLNAControlPointCallbackListener(DLNAServiceChangeListener cb)
	{
		for(int i=0;i<_ControlPointCallback.size();i++)
		{
			DLNAControlPointCallbackListenerDevice tmp = _ControlPointCallback.get(i);
			// Matches by reference on the inner service-change listener, so every entry holding
			// that exact listener is removed, even under different devices. Example: with entries
			// [A, B, C] where A and B match, i=0 removes A, the decrement revisits index 0 and
			// removes B, then C is kept.
			if(tmp.getDLNAServiceChangeListener()==cb)
			{
				_ControlPointCallback.remove(i);
				// stay on this index, the next entry has moved into it
				i--;
			}
		}
	}
	@Override
	public ReturnType nextAVP(String deviceID, AVPDetail ins) 
	{
		int ret = nNextAVP(deviceID, ins);
		// Unlike most playback calls here, next and previous decode into the two-valued
		// ReturnType.
		return ReturnType.values()[ret];
	}	
	@Override
	public ReturnType previousAVP(String deviceID, AVPDetail ins) 
	{
		int ret = nPreviousAVP(deviceID, ins);
		return ReturnType.values()[ret];
	}
	private void deviceListChangeCallback()
	{
		// Calls each listener's onDeviceListChange in registration order; a listener that throws
		// stops the loop for those after it.
		for(int i=0;i<_DeviceListChange.size();i++)
			_DeviceListChange.elementAt(i).onDeviceListChange();
	}
	private void deviceEventCallback(DLNAPropertyEvent event)
	{
		for(int i=0;i<_ControlPointCallback.size();i++)
		{
			DLNAControlPointCallbackListenerDevice tmp = _ControlPointCallback.elementAt(i);
			// The same event object is reused for all listeners, and its device ID is overwritten
			// before each dispatch, so a listener sees its own entry's device ID only during its
			// own call.
			event.setDeviceID(tmp.getDevice().deviceInfo().getID());
			tmp.getDLNAServiceChangeListener().onDLNAServiceChange(event);
		}
	}
	@Override
	public MediaInfo getMediaInfo(String deviceID, int instanceID) {
		MediaInfo info =  nGetMediaInfo(deviceID,instanceID);
		return info;
	}
	@Override
	public PositionInfo getPositionInfo(String deviceID, int instanceID) {
		PositionInfo info =  nGetPositionInfo(deviceID,instanceID);
		return info;
	}
	@Override
	public TransportInfo getTransportInfo(String deviceID, int instanceID) {
		TransportInfo info =  nGetTransportInfo(deviceID,instanceID);
		return info;
	}
	@Override
	public ProtocolInfo getProtocolInfo(String deviceID) {
		ProtocolInfo info =  nGetProtocolInfo(deviceID);
		return info;
	}
	@Override
	public ReturnType2 isSupportedAction(String deviceID, DLNAService service, DLNAAction action) {
		
		// Both service and action go down as ordinals, so reordering either enum changes the
		// integers the native side receives.
		int ret = nIsSupportedAction(deviceID,service.ordinal(),action.ordinal());
		return ReturnType2.values()[ret];
	}
	@Override
	public ReturnType2 notifyNetworkChange() {
		int ret= nNotifyNetworkChange();
		return ReturnType2.values()[ret];
	}
	@Override
	public VolumeRange getVolumeRange(String deviceID) {
		VolumeRange ret= nGetVolumeRange(deviceID);
		return ret;
	}
	@Override
	public AVPDetail getCurrentAVPMetadata(					String												deviceID,
																				String												objectID) {
		AVPDetail ret= nGetCurrentAVPMetadata(deviceID,objectID);
		return ret;
	}
}
