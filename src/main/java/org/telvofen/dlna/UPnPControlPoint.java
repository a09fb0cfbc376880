/*
 * Java front end to a native UPnP/DLNA control point reached through JNI, in which each public
 * lower-case method forwards its arguments to a private native method of the same shape. A
 * `started` flag, set by startCP and cleared by stopCP, gates most renderer-control calls
 * (playback, text queues, seek, transforms, playlists, volume, mute, setUrl), which return -1,
 * null or false without entering native code until the control point has started. Discovery,
 * device info, browse, search, subscription and resource-transfer calls skip that check and always
 * go to native code. The class also implements the event interface itself and relays each event to
 * the single listener set through addUPnPEventListener, dropping it when none is set.
 */
package org.telvofen.dlna;

import android.util.Log;

/**
 * Acts both as the command API and as an event sink, so one instance can be handed to code that
 * expects an IUPnPControlPointEvents receiver.
 */
public class UPnPControlPoint implements IUPnPControlPointEvents {
    private static final String TAG = "DLNA/UPnPCP";
	/**
	 * True only after StartCP has returned true and until stopCP runs; the gated methods read it
	 * on every call.
	 */
	private boolean started;
	/**
	 * One listener slot, not a list: registering a second listener replaces the first.
	 */
	private IUPnPControlPointEvents eventlistener;
	public UPnPControlPoint(){
		
		// The control point starts out not started, so gated calls return their failure values
		// until startCP succeeds.
		this.started = false;
	}
	/**
	 * Native entry points resolved through JNI; if no matching native symbol is linked, the first
	 * call to one throws UnsatisfiedLinkError.
	 */
	private native boolean StartCP(String CBKdirectoryPath);
	private native void StopCP();
	private native String CreateMIMEType(String filePath);
	private native String MIMETypeToExt(String mimeType);
	private native int IsLocalDMS(String DeviceUDN);
	private native int Play(String DeviceUDN);
	private native int Play(String DeviceUDN,int InstanceID, int Speed);
	private native String PlayText(String DeviceUDN,String PlayTextQueueID, String TextString);
	private native String PlayTimedText(String DeviceUDN, String PlayTimedTextQueueID, String TimedTextString, String PresentationTime, String RefId);
	private native String GetPlayTextQueueIDs(String DeviceUDN);
	private native String GetTimedTextQueueIDs(String DeviceUDN);
	private native int DeletePlayText(String DeviceUDN, String PlayTextQueueID, String PlayTextID);
	private native int DeleteTimedText(String DeviceUDN, String TimedTextQueueID, String TimedTextID);
	private native int Stop(String DeviceUDN);
	private native int Stop(String DeviceUDN, int InstanceID);
	private native int Pause(String DeviceUDN);
	private native int Pause(String DeviceUDN, int InstanceID);
	private native int Next(String DeviceUDN);
	private native int Next(String DeviceUDN, int InstanceID);
	private native int Previous(String DeviceUDN);
	private native int Previous(String DeviceUDN, int InstanceID);
	
	/**
	 * The String argument selects the seek mode; seekByTime fills it with "REL_TIME", while seek
	 * lets the caller choose it.
	 */
	private native int Seek(String DeviceUDN, String DeviceType, int position);
	private native int Seek(String DeviceUDN,int InstanceID, String DeviceType, int position);
	private native int SetUrl(String DeviceUDN, String url, String metaData);
	private native int SetUrl(String DeviceUDN, int InstanceID, String url, String metaData);
	private native int SetUrl(String DeviceUDN, UPnPAVObject mediaItem);
	private native int SetUrl(String DeviceUDN, int InstanceID, String url, UPnPAVObject mediaItem);
	private native UPnPFeature[] GetFeatureList(String DeviceUDN);
	private native UPnPDeviceInfo[] GetRendererList();
        private native UPnPDeviceInfo[] GetRendererListWithProtocolInfo();
	private native String[] PollRenderer(String DeviceUDN);
	private native int SetVolume(String DeviceUDN, int volume);
	private native boolean GetMute(String DeviceUDN);
	private native int SetMute(String DeviceUDN, boolean flag);
	private native UPnPDeviceInfo[] GetMediaServerList();
	private native boolean SearchAllDevices();
	private native int PrepareToRemoveAndScan();
	private native int RemoveAllDevicesAndRescan(int duration);
	private native int SearchDevice(String DeviceUDN);
	private native String[] GetMediaInfo(String DeviceUDN);
	private native UPnPAVObject GetAVObject(String DeviceUDN);
	private native String[] GetPositionInfo(String DeviceUDN);
	private native UPnPServiceInfo[] GetServicesList();
	private native UPnPDeviceInfo GetDeviceInfo(String DeviceUDN);
	private native UPnPIcon[] GetIconList(String DeviceUDN);
	private native String[] GetTransportInfo(String DeviceUDN, int InstanceID);
	private native String[] GetDeviceCapabilities(String DeviceUDN);
	private native String[] GetTransportSettings(String DeviceUDN, int InstanceID);
	private native UPnPAVObject[] Browse(String DeviceUDN,String ObjectID, int browseFlag,String Filter ,int startingIndex,int RequestedCount,String sortCriteria);
	private native UPnPAVObject[] BrowseByLetter(String DeviceUDN, String ObjectID, int browseFlag, String Filter, String StartingLetter, int RequestedCount, String SortCriteria);
	private native UPnPAVObject[] Search(String DeviceUDN,String ContainerID,String Filter, String SearchCriteria, int StartingIndex, int RequestedCount, String SortCriteria);
	private native String GetSearchCapabilities(String DeviceUDN);
	private native String GetSortCapabilities(String DeviceUDN);
	private native int GetSystemUpdateID(String DeviceUDN);
	private native String GetServiceResetToken(String DeviceUDN);
	private native int ImportResource(String DeviceUDN, String srcUri, String destUri);
	private native String[] GetTransferProgress(String DeviceUDN, int TransferId);
	private native int StopTransferResource(String DeviceUDN, int TransferId);
	private native int DeleteResource(String DeviceUDN, String resourceUri);
	private native int DestroyObject(String DeviceUDN, String ObjectId);
	private native String X_GetDLNAUploadProfiles(String DeviceUDN, String dlnaContext);
	private native String[] GetPositionInfo(String DeviceUDN, int InstanceID);
	private native boolean IsSubscribed(String deviceUDN);
	private native void Subscribe(String deviceUDN);
	private native void UnSubscribe(String deviceUDN);
	private native int SetStaticPlaylist(String DeviceUDN,UPnPAVObject[] mediaItem,String containerID,String objectID);
	private native int SetStreamingPlaylist(String DeviceUDN,UPnPAVObject[] mediaItem,String containerID);
	private native String GetProtocolInfo(String DeviceUDN);
	private native int GetTransportState(String DeviceUDN);
	private native int GetRendererItemInfo(String DeviceUDN, String deviceCapabilitiesSupport, String AVOBjInfo);
	private native String GetValidSeekModes(String DeviceUDN);
	private native int SetTransform(String DeviceUDN, String friendlyname, String key);
	private native UPnPTransform[] GetAllowedTransforms(String DeviceUDN);
	private native String GetRemoteUIUrl(String DeviceUDN);
	private native int GetVolume(String DeviceUDN);
	private native int SetHotelSecretCode(String DeviceUDN, String secretCode);
	/**
	 * Calling this again after a success does not call StartCP a second time. If StartCP returns
	 * false, started stays false, so a later call retries with the given directory path.
	 */
	public boolean startCP(String CBKdirectoryPath) {
		if(!this.started) {
			this.started=this.StartCP(CBKdirectoryPath);
		}
		return this.started;
	}
	
	public boolean isStarted() {
		return this.started;
	}
	
	/**
	 * Calls StopCP only when started, so a second stopCP or a stopCP before startCP does nothing;
	 * afterwards startCP can start the control point again.
	 */
	public void stopCP() {
		if(this.started) {
			this.StopCP();
			this.started=false;
		}
	}
	
	/**
	 * Not gated by started: MIME-type mapping is forwarded even before startCP.
	 */
	public String createMIMEType(String filePath) {
		return this.CreateMIMEType(filePath);
	}
	
	public String mimetypeToExt(String mimeType) {
		return this.MIMETypeToExt(mimeType);
	}
	/**
	 * Not gated by started; the native int result is returned unchanged.
	 */
	public int isLocalDMS(String deviceUDN) {
		return this.IsLocalDMS(deviceUDN);
	}
	/**
	 * Gated: returns -1 without calling native code when not started. Otherwise the native return
	 * value comes back as is.
	 */
	public int play(String deviceUDN) {
		return this.started ? this.Play(deviceUDN) : -1;
	}
	/**
	 * Same gate as play(String), with an instance ID and a speed value passed through untouched.
	 */
	public int  play(String deviceUDN,int InstanceId, int Speed) {
		return this.started ? this.Play(deviceUDN,InstanceId,Speed) : -1;
	}

	/**
	 * String-returning gated calls use null as the not-started value, so callers must null-check.
	 */
	public String playText(String deviceUDN, String PlayTextQueueID,String TextString) {
		return this.started ? this.PlayText(deviceUDN, PlayTextQueueID, TextString) : null;
	}
	
	public String playTimedText(String deviceUDN, String PlayTimedTextQueueID, String TimedTextString, String PresentationTime,String RefId){
		return this.started ? this.PlayTimedText(deviceUDN, PlayTimedTextQueueID, TimedTextString,PresentationTime,RefId): null;
	}
	/**
	 * Gated; returns null before startCP.
	 */
	public String getPlayTextQueueIDs(String deviceUDN) {
		return this.started ? this.GetPlayTextQueueIDs(deviceUDN) : null;
	}

	public String getTimedTextQueueIDs(String deviceUDN) {
		return this.started ? this.GetTimedTextQueueIDs(deviceUDN) : null;
	}

	/**
	 * Gated; -1 before startCP, otherwise the native result for deleting one text entry from the
	 * named queue.
	 */
	public int deletePlayText(String deviceUDN, String PlayTextQueueID, String PlayTextID) {
		return this.started ? this.DeletePlayText(deviceUDN, PlayTextQueueID, PlayTextID) : -1 ;
	}

	public int deleteTimedText(String deviceUDN, String TimedTextQueueID, String TimedTextID) {
		return this.started ? this.DeleteTimedText(deviceUDN, TimedTextQueueID, TimedTextID) : -1 ;
	}

	/**
	 * Stop, pause, next and previous all follow one pattern: an overload without an instance ID
	 * and one with it, each returning -1 when not started.
	 */
	public int stop(String deviceUDN) {
		return this.started ? this.Stop(deviceUDN) : -1;
	}
	public int stop(String deviceUDN,int instanceID){
		return this.started ? this.Stop(deviceUDN,instanceID) : -1;
	}
	public int pause(String deviceUDN) {
		return this.started ? this.Pause(deviceUDN) : -1;
	}
	public int pause(String DeviceUDN,int InstanceID){
		return this.started ? this.Pause(DeviceUDN,InstanceID) : -1;
	}
	public int next(String deviceUDN) {
		return this.started ? this.Next(deviceUDN) : -1;
	}
	public int next(String DeviceUDN,int InstanceID){
		return this.started ? this.Next(DeviceUDN,InstanceID) : -1;
	}
	public int previous(String deviceUDN) {
		return this.started ? this.Previous(deviceUDN) : -1;
	}
	public int previous(String DeviceUDN,int InstanceID){
		return this.started ? this.Previous(DeviceUDN,InstanceID) : -1;
	}
	/**
	 * Relative-time seek: seekByTime(udn, 90) becomes Seek(udn, "REL_TIME", 90), the seconds value
	 * going straight through as the position.
	 */
	public int seekByTime(String nplayingdeviceUDN, int secs) {
		return this.started ? this.Seek(nplayingdeviceUDN, "REL_TIME", secs) : -1;
	}
	/**
	 * Caller-chosen mode string; no check is made here that the mode is one the renderer reports
	 * through getSeekMode.
	 */
	public int seek(String deviceUDN, String mode, int position){
		return this.started ? this.Seek(deviceUDN, mode, position): -1;
	}
	/**
	 * The DeviceType argument fills the native method's mode slot, as in the three-argument form.
	 */
	public int seek(String DeviceUDN,int InstanceID, String DeviceType, int position){
		return this.started ? this.Seek(DeviceUDN,InstanceID, DeviceType, position): -1;
	}
	public int getRendererItemInfo(String deviceUDN, String deviceCapabilitiesSupport, String AVOBjInfo) {
		return this.started ? this.GetRendererItemInfo(deviceUDN, deviceCapabilitiesSupport, AVOBjInfo) : -1;
	}
	/**
	 * Returns the native list of valid seek modes as one String, or null when not started.
	 */
	public String getSeekMode(String deviceUDN) {
		return this.started ? this.GetValidSeekModes(deviceUDN) : null;
	}
	/**
	 * Reads string values 0 and 1 of the setting and passes them as friendlyname and key. Because
	 * the ternary evaluates only the chosen branch, a null transformSetting throws only when
	 * started.
	 */
	public int setTransform(String DeviceUDN, UPnPTransformSetting transformSetting) {
		return this.started ? this.SetTransform(DeviceUDN, transformSetting.getStringValue(0), transformSetting.getStringValue(1)) : -1;
	}
	/**
	 * Gated; null before startCP.
	 */
	public UPnPTransform[] getAllowedTransforms(String DeviceUDN) {
	    return this.started ? this.GetAllowedTransforms(DeviceUDN) : null;
	}
	/**
	 * Both playlist setters pass the array and the two ID strings positionally to the native call
	 * and return -1 when not started.
	 */
	public int setStaticPlaylist(String DeviceUDN,UPnPAVObject[] playlistObjects,String startingObjectID,String startingGroupID){
		return this.started ? this.SetStaticPlaylist(DeviceUDN, playlistObjects, startingObjectID, startingGroupID): -1;
	}
	public int setStreamingPlaylist(String DeviceUDN, UPnPAVObject[] object, String startingObjectID){
		return this.started ? this.SetStreamingPlaylist(DeviceUDN, object, startingObjectID): -1;
	}
	/**
	 * The percentage goes to native code unchanged; no range clamping happens here.
	 */
	public int setVolume(String deviceUDN,int percentage) {
		return this.started ? this.SetVolume(deviceUDN, percentage) : -1;
	}
	public int getVolume(String deviceUDN) {
		return this.started ? this.GetVolume(deviceUDN) : -1;
	}
	/**
	 * Returns false when not started, which callers cannot tell apart from a reported unmuted
	 * state.
	 */
	public boolean getMute(String deviceUDN) {
		return this.started ? this.GetMute(deviceUDN) : false;
	}
	public int setMute(String deviceUDN,boolean on) {
		return this.started ? this.SetMute(deviceUDN, on) : -1;
	}
	/**
	 * setUrl overloads differ only in whether an instance ID is given and whether metadata arrives
	 * as a String or a UPnPAVObject; every one of them returns -1 when not started.
	 */
	public int setUrl(String deviceUDN,String url, String metaData) {
		return this.started ? this.SetUrl(deviceUDN, url, metaData) : -1;
	}
	/**
	 * Same native call and gate as setUrl(String, UPnPAVObject), under a distinct name.
	 */
	public int setUrl_byObject(String deviceUDN,UPnPAVObject itemObject) {
		return this.started ? this.SetUrl(deviceUDN, itemObject) : -1;
	}
	public int setUrl(String DeviceUDN,
			int InstanceID, String url, String metaData) {
		return this.started ? this.SetUrl(DeviceUDN,
			InstanceID, url, metaData) : -1;
	}
	
	/**
	 * Four-argument object variant: the String and the UPnPAVObject go to the native method in
	 * that order, after the instance ID.
	 */
	public int setUrl(String DeviceUDN,
			int InstanceID, String itemTitle, UPnPAVObject mediaUri) {
		return this.started ? this.SetUrl(DeviceUDN,
			InstanceID, itemTitle, mediaUri) : -1;
	}
	
	/**
	 * From here on, the list and info calls are not gated by started and reach native code even
	 * before startCP.
	 */
	public UPnPFeature[] getFeatureList(String deviceUDN) {
		return this.GetFeatureList(deviceUDN);
	}
	public UPnPDeviceInfo[] getRendererList() {
		return this.GetRendererList();
	}
        /**
         * Renderer discovery variant backed by a separate native call; the result array is
         * returned as produced.
         */
        public UPnPDeviceInfo[] getRendererListWithProtocolInfo() {
		return GetRendererListWithProtocolInfo();
	}
	/**
	 * Written with a local default instead of a ternary, but the behaviour is the same: -1 unless
	 * started, else the native result.
	 */
	public int setUrl(String DeviceUDN, UPnPAVObject Object)
	{
		int SetURi=-1;

		if(this.started) {

			SetURi=this.SetUrl(DeviceUDN, Object);
		}

		return SetURi;
	}

	/**
	 * Not gated; returns the native String array as is.
	 */
	public String[] pollRenderer(String deviceUDN) {
		return this.PollRenderer(deviceUDN);
	}
	public UPnPDeviceInfo[] getMediaServerList() {
		return this.GetMediaServerList();
	}
	public String getProtocolInfo(String DeviceUDN) {
		return this.GetProtocolInfo(DeviceUDN);
	}
	public int getTransportState(String DeviceUDN) {
		return this.GetTransportState(DeviceUDN);
	}
	/**
	 * Not gated, so a device search can be requested before startCP; the native boolean is
	 * returned directly.
	 */
	public boolean searchAllDevices() {
		return this.SearchAllDevices();
	}
	/**
	 * Logs at error level on every call, not only on failure, then forwards.
	 */
	public int prepareToRemoveAndScan() {
	    Log.e(TAG, "prepareToRemoveAndScan");
		return this.PrepareToRemoveAndScan();
	}
	/**
	 * The duration is passed through without validation; it is also logged at error level.
	 */
	public int removeAllDevicesAndRescan(int duration) {
	    Log.e(TAG, "removeAllDevicesAndRescan");
		return this.RemoveAllDevicesAndRescan(duration);
	}
	
	/**
	 * Targets one device by UDN; not gated.
	 */
	public int searchDevice(String deviceUDN) {
		return this.SearchDevice(deviceUDN);
	}
	/**
	 * The subscription query and both subscription changes forward without checking started;
	 * subscribe and unSubscribe report no result.
	 */
	public boolean isSubscribed(String DeviceUDN) {
		return this.IsSubscribed(DeviceUDN);
	}
	public void subscribe(String DeviceUDN) {
		this.Subscribe(DeviceUDN);
	}
	public void unSubscribe(String DeviceUDN) {
		this.UnSubscribe(DeviceUDN);
	}
	/**
	 * Returns the native String array directly; the meaning of each index is defined by the native
	 * side.
	 */
	public String[] getMediaInfo(String deviceUDN) {
		return this.GetMediaInfo(deviceUDN);
	}
	
	public UPnPAVObject getAVObject(String deviceUDN) {
		return this.GetAVObject(deviceUDN);
	}
	
	/**
	 * Two overloads, with and without an instance ID, each mapped to its own native
	 * GetPositionInfo.
	 */
	public String[] getPositionInfo(String deviceUDN) {
		return this.GetPositionInfo(deviceUDN);
	}
	public String[] getPositionInfo(String DeviceUDN,int InstanceID){
		return this.GetPositionInfo(DeviceUDN,InstanceID);
	}
	
	/**
	 * Service list for the control point as a whole, taking no UDN.
	 */
	public UPnPServiceInfo[] getServicesList() {
		return this.GetServicesList();
	}
	
	/**
	 * Backed by GetMediaServerList, so it returns the same data as getMediaServerList and only
	 * adds an info log.
	 */
	public UPnPDeviceInfo[] getDeviceList() {
	    Log.i(TAG, "getDeviceLIst calling JNI method");
		return this.GetMediaServerList();
	}
	
	/**
	 * Logs and then forwards; the result is not checked here and may be whatever the native side
	 * returns for an unknown UDN.
	 */
	public UPnPDeviceInfo getDeviceInfo(String deviceUDN) {
	    Log.i(TAG, "getDeviceInfo calling JNI method new");
		return this.GetDeviceInfo(deviceUDN);
	}
	public UPnPIcon[] getIconList(String deviceUDN) {
		return this.GetIconList(deviceUDN);
	}
	/**
	 * Transport info and settings take an explicit instance ID; they have no UDN-only overloads.
	 */
	public String[] getTransportInfo(String DeviceUDN, int InstanceID) {
		return this.GetTransportInfo(DeviceUDN, InstanceID);
	}
	public String[] getDeviceCapabilities(String deviceUDN) {
		return this.GetDeviceCapabilities(deviceUDN);
	}
	public String[] getTransportSettings(String DeviceUDN, int InstanceID) {
		return this.GetTransportSettings(DeviceUDN, InstanceID);
	}
	/**
	 * Paged browse: startingIndex and RequestedCount are passed through for the native side to
	 * window the result.
	 */
	public UPnPAVObject[] browse(String DeviceUDN,String ObjectID, int browseFlag,String Filter, int startingIndex,int RequestedCount, String sortCriteria) {
		return this.Browse(DeviceUDN,ObjectID, browseFlag, Filter, startingIndex, RequestedCount, sortCriteria);
	}
	/**
	 * Like browse, but paging starts at a letter instead of a numeric index.
	 */
	public UPnPAVObject[] browseByLetter(String DeviceUDN, String ObjectID, int browseFlag, String Filter, String StartingLetter, int RequestedCount, String SortCriteria) {
		return this.BrowseByLetter(DeviceUDN,ObjectID,browseFlag,Filter,StartingLetter,RequestedCount,SortCriteria);
	}
	/**
	 * Search takes a container ID and criteria string in place of browse's object ID and flag.
	 */
	public UPnPAVObject[] search(String DeviceUDN,String ContainerID,String Filter, String SearchCriteria, int StartingIndex, int RequestedCount, String SortCriteria) {
		return this.Search(DeviceUDN,ContainerID, Filter, SearchCriteria, StartingIndex, RequestedCount, SortCriteria);
	}
	public String getSearchCapabilities(String DeviceUDN) {
		return this.GetSearchCapabilities(DeviceUDN);
	}
	public String getSortCapabilities(String DeviceUDN) {
		return this.GetSortCapabilities(DeviceUDN);
	}
	/**
	 * Returns the native int as is; no caching happens in this class, so each call reaches the
	 * device.
	 */
	public int getSystemUpdateID(String DeviceUDN) {
		return this.GetSystemUpdateID(DeviceUDN);
	}
	public String getServiceResetToken(String DeviceUDN) {
		return this.GetServiceResetToken(DeviceUDN);
	}
	
	/**
	 * Content-directory changes and resource transfers are not gated by started.
	 */
	public int deleteResource(String DeviceUDN, String resourceUri) {
		return this.DeleteResource(DeviceUDN, resourceUri);
	}
	public int destroyObject(String DeviceUDN, String ObjectId) {
		return this.DestroyObject(DeviceUDN, ObjectId);
	}
	public String x_GetDLNAUploadProfiles(String DeviceUDN, String dlnaContext) {
		return this.X_GetDLNAUploadProfiles(DeviceUDN, dlnaContext);
	}
	public int importResource(String DeviceUDN, String srcUri, String destUri) {
		return this.ImportResource(DeviceUDN, srcUri, destUri);
	}
	/**
	 * The transfer ID given here and to getTransferProgress identifies the transfer on the native
	 * side.
	 */
	public int stopTransferResource(String DeviceUDN, int TransferId) {
		return this.StopTransferResource(DeviceUDN, TransferId);
	}
	public String[] getTransferProgress(String DeviceUDN, int TransferId) {
		return this.GetTransferProgress(DeviceUDN, TransferId);
	}
	
	/**
	 * Replaces any earlier listener; events fired after this call go only to the new one.
	 */
	public void addUPnPEventListener(IUPnPControlPointEvents listener) {
		this.eventlistener=listener;
	}
	
	/**
	 * Clears the slot; later events are dropped silently by the relay methods below.
	 */
	public void removeUPnPEventListener() {
		this.eventlistener=null;
	}
	/**
	 * Not gated; the secret code string is forwarded unchanged.
	 */
	public int setHotelSecretCode(String DeviceUDN, String secretCode) {
		return this.SetHotelSecretCode(DeviceUDN, secretCode);
	}
	public String getRemoteUIUrl(String deviceUDN) {
		return this.GetRemoteUIUrl(deviceUDN);
	}
	/**
	 * Each relay checks the listener for null and otherwise forwards the same argument object.
	 */
	@Override
	public void deviceArriving(UPnPDeviceInfo deviceInfo) {
		if(this.eventlistener!=null) {
			this.eventlistener.deviceArriving(deviceInfo);
		}
	}
	@Override
	public void deviceLeaving(UPnPDeviceInfo deviceInfo) {
		if(this.eventlistener!=null) {
			this.eventlistener.deviceLeaving(deviceInfo);
		}
	}
	@Override
	public void avtDeviceUpdate(UPnPEventInfo deviceEvent) {
		if(this.eventlistener!=null) {
			this.eventlistener.avtDeviceUpdate(deviceEvent);
		}
	}
	@Override
	public void cdsDeviceUpdate(UPnPEventInfo deviceEvent) {
		if(this.eventlistener!=null) {
			this.eventlistener.cdsDeviceUpdate(deviceEvent);
		}
	}
	/**
	 * Logs the friendly name before the listener check, so deviceInfo is dereferenced even when no
	 * listener is registered, and a null deviceInfo throws here.
	 */
	@Override
	public void mediaServerDeviceArriving(UPnPDeviceInfo deviceInfo) {
	    Log.i(TAG, "mediaServerDeviceArriving:" + deviceInfo.getFriendlyName());
		if(this.eventlistener!=null) {
			this.eventlistener.mediaServerDeviceArriving(deviceInfo);
		}
	}
	/**
	 * Same log-then-relay order as the arriving case.
	 */
	@Override
	public void mediaServerDeviceLeaving(UPnPDeviceInfo deviceInfo) {
	    Log.i(TAG, "mediaServerDeviceLeaving:" + deviceInfo.getFriendlyName());
		if(this.eventlistener!=null) {
			this.eventlistener.mediaServerDeviceLeaving(deviceInfo);
		}
	}
	/**
	 * Renderer events relay without logging, unlike the media-server events.
	 */
	@Override
	public void mediaRendererDeviceArriving(UPnPDeviceInfo deviceInfo) {
		if(this.eventlistener!=null) {
			this.eventlistener.mediaRendererDeviceArriving(deviceInfo);
		}
	}
	@Override
	public void mediaRendererDeviceLeaving(UPnPDeviceInfo deviceInfo) {
		if(this.eventlistener!=null) {
			this.eventlistener.mediaRendererDeviceLeaving(deviceInfo);
		}
	}



}
