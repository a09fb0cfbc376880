/*
 * Keeps one shared control-point manager that binds to UPnPCPService through a UPnPWrapper and
 * passes device, browse, search, transport and volume calls on to the bound control point. Callers
 * should first call getInstance(Context) to set the shared context, then StartControlPointManager,
 * whose background thread asks Android to bind the service. Until the wrapper reports it is bound,
 * the forwarding methods return null, -1 or false instead of calling out; they return the same
 * values when a RemoteException is caught. Events from the control point come in through the
 * IUPnPCPCallbacks methods and are passed to one registered IUPnPControlPointCallbacks listener,
 * if there is one. Browse and search results are tagged with cookies. The maps keyed by those
 * cookies each keep only their newest entry.
 */
package org.telvofen.dlna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.telvofen.contentexplorer.dlna.IUPnPControlPointCallbacks;

public class ControlPointManager  implements IUPnPCPCallbacks, Handler.Callback, Runnable {
	private static final String LOG = "DLNA/CPManager";
	/**
	 * Built lazily by either getInstance overload and cleared by releasegetInstance. A later
	 * getInstance call then builds a new manager with a new wrapper, empty caches and cookie
	 * counters back at 1.
	 */
	private static ControlPointManager m_instance = null;
	/**
	 * Static and overwritten by every getInstance(Context) call, even when the instance already
	 * exists, so the last context passed in is used. While it is null, starting, binding and
	 * unbinding only log.
	 */
	private static Context m_Context = null;
	/**
	 * Created in the constructor with this manager passed in. It is the ServiceConnection handed
	 * to bindService and unbindService, so binding and unbinding always use this same object.
	 */
	private UPnPWrapper mWrapper = null;
	private boolean isCPRunning = false;
	/**
	 * The single listener for relayed events. While it is null, each event is logged and dropped.
	 */
	private IUPnPControlPointCallbacks m_CECallback = null;
	// Maps caching browse and search responses by cookie
	private LinkedHashMap<String, Cursor> browseList = null;
	/**
	 * Keyed by "BrowseMetaDataCookieN". storeAVObject removes the oldest entry before adding, so
	 * the map never holds more than one array.
	 */
	private LinkedHashMap<String, UPnPAVObject[]> browseMetaDataList = null;
	private LinkedHashMap<String, Cursor> searchList = null;
	/**
	 * Cookie suffixes go up by one for each tagged result and are never reset within an instance.
	 * For example, the first BrowseChildren result is tagged BrowseCookie1 and the next is tagged
	 * BrowseCookie2.
	 */
	private int browseCookieIndex = 1;
	private int browseMetaDataCookieIndex = 1;
	private int searchCookieIndex = 1;
	private int browsecnt = 1;
	private int browseMetaCnt = 1;
	private int searchcnt = 1;

	/**
	 * Returned by the int-valued forwarders when the wrapper is not bound or the remote call
	 * throws.
	 */
	private static final int ERROR_CONDITION = -1;
	/**
	 * Media type codes for setURL(devID, URI, Title, mediatype). They choose the DIDL-Lite class
	 * and MIME type in get_metadata.
	 */
	public static final int OTHER_TYPE = 1;
	public static final int AUDIO_TYPE = 2;
	public static final int VIDEO_TYPE = 3;
	public static final int IMAGE_TYPE = 4;

	private Thread m_thread;

	public ControlPointManager() {
		mWrapper = new UPnPWrapper(this);

		// Creating maps to store Browse and search response
		browseList = new LinkedHashMap<String, Cursor>();
		searchList = new LinkedHashMap<String, Cursor>();
		browseMetaDataList = new LinkedHashMap<String, UPnPAVObject[]>();
	}

	/**
	 * Runs run() on a new thread named after the log tag, so bindService is not called on the
	 * caller's thread. This method returns before any binding has happened.
	 */
	public void StartControlPointManager(){
		
		if(!isCPRunning){	
			m_thread = new Thread(this, LOG);
			m_thread.start();
		}
	}
	/**
	 * Tells the listener that each currently known server is leaving. getServerList returns null
	 * unless isDlnaStarted() is true, so no events are sent when the control point is not running.
	 * If a callback throws, the loop ends and the remaining servers get no event.
	 */
	private void ClearDevList() throws RemoteException{
		Log.i(LOG,"ClearDevList");
		if(m_CECallback != null){
			
			int len;
			UPnPDeviceInfo []dmsArray = getServerList();
			
			if(dmsArray != null){
				len = dmsArray.length;
				Log.i(LOG,"getServerList, len: " + len);
				for(int index = 0; index < len; index++){
					m_CECallback.mediaServerDeviceLeaving(dmsArray[index]);
				}
			}else{
				Log.i(LOG,"dmsArray is null");
			}
			
		}
	}
	/**
	 * Reports DLNA as stopped to the listener, then unbinds the wrapper. Android throws
	 * IllegalArgumentException when the connection was never bound; that case is caught and only
	 * logged. UPnPService keeps running; dlna_destroy stops it.
	 */
	public void StopControlPointManager(){
		if(m_Context == null){
			Log.e(LOG, "StopControlPointManager Context is NULL");
		}else{
			
			if(m_CECallback != null){
				Log.i(LOG, "StopControlPointManager sending DLNA stopped callback to CE");
				try {
					m_CECallback.dlnaStarted(false);
				} catch (RemoteException e) {
					Log.e(LOG,"Exception in StopControlPointManager" + e.getMessage());
				}
			}
			if(mWrapper != null){
				try {
					m_Context.unbindService(mWrapper);
				} catch (IllegalArgumentException e) {
					Log.e(LOG,"StopControlPointManager service not bound" + e.getMessage());
				}
			}
		}
	}



	/**
	 * Leaves m_Context unchanged. Use the Context overload at least once before starting, or run()
	 * will do nothing.
	 */
	public static ControlPointManager getInstance() {
		if (m_instance == null) {
			m_instance = new ControlPointManager();
		}
		return m_instance;
	}

	public static ControlPointManager getInstance(Context instContext) {		
		m_Context = instContext;
		if (m_instance == null) {
			m_instance = new ControlPointManager();
		}
		return m_instance;
	}

	/**
	 * Only drops the static reference. It does not unbind or stop anything, so a bound wrapper
	 * stays bound unless StopControlPointManager ran first.
	 */
	public static void releasegetInstance() {
		m_instance = null;
	}

	/**
	 * Starts UPnPService. The control point itself comes from UPnPCPService, which startCPService
	 * binds to separately.
	 */
	public void dlna_bootup(){
		Log.i(LOG, "##dlna_bootup, Start UPnPService");
		if(m_Context != null){
			m_Context.startService(new Intent(m_Context,UPnPService.class));			
		}
	}


	public void dlna_destroy(){
		Log.i(LOG, "##dlna_destroy");
		if(m_Context == null){
			Log.i(LOG, "m_Context is null");
		}
		else{
			m_Context.stopService(new Intent(m_Context,UPnPService.class));
		}
	}

	/**
	 * Runs stop then start on a separate thread so the caller is not blocked. The order matters:
	 * stopdmc sends the leaving events before startdmc brings the control point back.
	 */
	public void dmc_restart(){
		
		Log.i(LOG, "dlna_restart");
		Thread dmc_restartThread = new Thread(LOG + "_2"){
			public void run(){	
				stopdmc();
				startdmc();
			}
		};
		dmc_restartThread.start();
	}
	
	/**
	 * ClearDevList must run before stopControlPoint, because getServerList returns servers only
	 * while isDlnaStarted() reports the control point as running.
	 */
	public void stopdmc(){
		Log.i(LOG, "stopdlna");
		
		try {
			ClearDevList();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		if(mWrapper != null && mWrapper.isBinded()){
			mWrapper.getControlPoint().stopControlPoint();
		}

		else{
			Log.i(LOG, "mWrapper is null");
		}
	}
	public void startdmc(){
		Log.i(LOG,"startdlna");
		if(mWrapper != null && mWrapper.isBinded()){
			mWrapper.getControlPoint().startControlPoint();
		}
		else{
			Log.i(LOG,"mWrapper is null");
		}
	}
	
	/**
	 * Returns null when the wrapper is not bound or the remote call fails, so callers must handle
	 * null.
	 */
	public UPnPDeviceInfo[] getDeviceList() {
		UPnPDeviceInfo[] devList = null;
		Log.i(LOG,"DLNA:getDeviceList");
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				devList = mWrapper.getControlPoint().getDeviceList();
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getDeviceList" + e.getMessage());
		}
		return devList;
	}
	
	public UPnPDeviceInfo getDeviceInfo(String udn) {
		UPnPDeviceInfo devInfo = null;
		Log.i("ControlPointManager","DLNA:getDeviceInfo UDN:"+udn);
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				devInfo = mWrapper.getControlPoint().getDeviceInfo(udn);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getDeviceInfo" + e.getMessage());
		}
		return devInfo;
	}
	
	/**
	 * After the remote call, storeAVObject tags the results: flag 1 gives them a BrowseCookieN,
	 * and flag 0 gives a BrowseMetaDataCookieN and caches the array. A null result is returned
	 * untouched and nothing is cached.
	 */
	public UPnPAVObject[] browse(String Udn, String objectID,int flag, String filter,int startingIndex, int requestedCount, String sortCriteria) {
		UPnPAVObject[] devList = null;		    	
		Log.e(LOG,"DLNA::Browse:"+requestedCount+" objectID"+objectID);
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				devList = mWrapper.getControlPoint().browse(Udn, objectID, flag, filter, startingIndex, requestedCount,sortCriteria);	
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in browse" + e.getMessage());
		}
		storeAVObject(devList,flag);
		return devList;
	}

	/**
	 * TextUtils.htmlEncode escapes <, >, &, and both quote characters. A null input stays null,
	 * and string concatenation in get_metadata then writes it as the text "null".
	 */
	private static String xmlEscape(String s){
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Builds a DIDL-Lite item. Title and url are XML-escaped. OTHER_TYPE, or any value other
	 * than 2 to 4, yields only a title, with no class or res element. Example: AUDIO_TYPE, "Song",
	 * "u" gives
	 * <DIDL-Lite><item><dc:title>Song</dc:title><upnp:class>object.item.audioItem</upnp:class><res
	 * protocolInfo="http-get:*:audio/mpeg:*">u</res></item></DIDL-Lite>.
	 */
	private String get_metadata(String Title, int mediatype, String url){
		String upnp_class = null, res_protocolInfo = null;
		String metaData = null;
		Title = xmlEscape(Title);
		url = xmlEscape(url);
		
		// Each supported type sets the class and res strings together, so the single null check on
		// upnp_class below covers both.
		if(mediatype == AUDIO_TYPE){
			upnp_class = "<upnp:class>object.item.audioItem</upnp:class>";
			res_protocolInfo = "<res protocolInfo=\"http-get:*:audio/mpeg:*\">" + url + "</res>";
		}
		else if(mediatype == VIDEO_TYPE){
			upnp_class = "<upnp:class>object.item.videoItem</upnp:class>";
			res_protocolInfo = "<res protocolInfo=\"http-get:*:video/mpeg:*\">" + url + "</res>";
		}
		else if(mediatype == IMAGE_TYPE) {
			upnp_class = "<upnp:class>object.item.imageItem</upnp:class>";
			res_protocolInfo = "<res protocolInfo=\"http-get:*:image/jpeg:*\">" + url + "</res>";
		}
		
		if(upnp_class == null){
			metaData = "<DIDL-Lite><item><dc:title>" + Title + "</dc:title></item></DIDL-Lite>";
		}
		else{			
			metaData = "<DIDL-Lite><item><dc:title>" + Title + "</dc:title>" + upnp_class + res_protocolInfo + "</item></DIDL-Lite>";
		}
		
		Log.i(LOG, "get_metadata"
				+ ", metadata: " + metaData);
		
		return metaData;
	}

	/**
	 * Returns 0 in every case, including when the wrapper is not bound or the call throws; the
	 * control point's own result is not returned.
	 */
	public int setURL(String devID, String URI) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				mWrapper.getControlPoint().setURL(devID, URI);
				
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return 0;
	}
	
	public int setURL(String devID, String URI, String Title, int mediatype) {

		Log.i(LOG, "setURL"
				+ ", title: " + Title + ", mediatype: " + mediatype);
		
		int err = ERROR_CONDITION;
		String metaData = get_metadata(Title, mediatype, URI);	  
		UPnPAVObject obj = new UPnPAVObject(URI);
		// property 6 carries the DIDL-Lite metadata
		obj.setStringValue(6, metaData);

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				err = mWrapper.getControlPoint().setUrl_byObject(devID, obj);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return err;
	}
	
	/**
	 * Like the four-argument setURL, but the caller supplies the object, so no metadata is built
	 * here.
	 */
	public int setUrl_byObject(String devID, UPnPAVObject obj) {

		int err = ERROR_CONDITION;
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				err=mWrapper.getControlPoint().setUrl_byObject(devID, obj);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return err;
	}

	/**
	 * The transport and volume commands below return the control point's result, or
	 * ERROR_CONDITION (-1) when the wrapper is not bound or the remote call throws.
	 */
	public int play(String devID, int instanceID, int speed) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().play(devID, instanceID, speed);
			}

		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int pause(String devID, int instanceID) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().pause(devID, instanceID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int stop(String devID) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().stop(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return ERROR_CONDITION;
	}
	
	public int stop(String devID, int instanceID) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().stop(devID,instanceID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int next(String devID) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().next(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}

		return ERROR_CONDITION;
	}
	
	/**
	 * Forwards to the control point's previous().
	 */
	public int privous(String devID) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().previous(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in privous" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int seek(String devID,int instanceID, String type, int seekpos) {

		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().seek(devID, instanceID, type, seekpos);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in seek" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int setMute(String devID, boolean mute) {
		try {	
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().setMute(devID, mute);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in setMute" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	/**
	 * Returns false both when the device is unmuted and when the call could not be made, so
	 * callers cannot tell the two apart.
	 */
	public boolean getMute(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getMute(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}
		return false;

	}





	/**
	 * The seekpos argument is passed to the control point's setVolume unchanged.
	 */
	public int setVolume(String devID, int seekpos) {
		try {	
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().setVolume(devID, seekpos);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in setVolume" + e.getMessage());
		}

		return ERROR_CONDITION;
	}

	public int getVolume(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getVolume(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}
		return ERROR_CONDITION;
	}

	/**
	 * Results are tagged "SearchCookieN" but not cached here. Cursor results for a search are
	 * cached separately through storeSearchResAVObject.
	 */
	public UPnPAVObject[] search(String Udn, String objectID,String filter, String searchCriteria,int startingIndex, int requestedCount,String sortCriteria) {
		UPnPAVObject[] devList = null;
		Log.e(LOG,"DLNA::search:"+searchCriteria+" objectID"+objectID);
		try {

			if(mWrapper != null && mWrapper.isBinded()){
				devList = mWrapper.getControlPoint().search(Udn, objectID, filter,searchCriteria,startingIndex, requestedCount,sortCriteria);	
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in Search" + e.getMessage());
		}
		setSearchCookie(devList);
		return devList;
	}


	/**
	 * Returns null when the wrapper is unbound or the call throws.
	 */
	public String getProtocolInfo(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getProtocolInfo(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getProtocolInfo" + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns null when the wrapper is unbound or the call throws, and otherwise the control
	 * point's array unchanged.
	 */
	public String []getTransportInfo(String devID, int instanceID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getTransportInfo(devID, instanceID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getTransportInfo" + e.getMessage());
		}
		return null;

	}

	/**
	 * Returns -1 when the wrapper is unbound or the call throws.
	 */
	public int getTransportState(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getTransportState(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getTransportState" + e.getMessage());
		}
		return ERROR_CONDITION;

	}

	public String [] getMediaInfo(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getMediaInfo(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getMediaInfo" + e.getMessage());
		}
		return null;
	}

	public String []getPositionInfo(String devID) {
		try {
			if(mWrapper != null && mWrapper.isBinded()){
				return mWrapper.getControlPoint().getPositionInfo(devID);
			}
		} catch (RemoteException e) {
			Log.e(LOG,"Exception in getPositionInfo" + e.getMessage());
		}
		return null;

	}

	/**
	 * Flag 1 only tags results and stores nothing. Flag 0 tags results, drops the previous
	 * metadata entry and stores this one. Any other flag does nothing. Example: the first metadata
	 * browse stores BrowseMetaDataCookie1; a second one removes it and stores
	 * BrowseMetaDataCookie2, so getAVObject("BrowseMetaDataCookie1", 0) then returns null.
	 */
	private void storeAVObject(UPnPAVObject devList[],int flag){
		String BrowseMetaDataCookie = null;

		if(devList != null){

			if(flag == 1){
				//BrowseChildren
				BrowseMetaDataCookie = "BrowseCookie"+browseCookieIndex;
				browseCookieIndex++;
				for(int i=0; i < devList.length; i++){
					devList[i].setCookie(BrowseMetaDataCookie);
				}
			}

			if(flag == 0){
				//BrowseMetaData
				if(browseMetaDataList.size() > 0){

					Log.e(LOG,"Size of cache:"+browseMetaDataList.size());
					Set<String> keys = browseMetaDataList.keySet();
					Iterator<String> i = keys.iterator();
					if(i.hasNext()){
						String keyId = i.next();
						browseMetaDataList.remove(keyId);
					}
					browseMetaCnt--;
				}

				BrowseMetaDataCookie = "BrowseMetaDataCookie"+browseMetaDataCookieIndex;
				browseMetaDataCookieIndex++;
				browseMetaCnt++;
				for(int i=0; i < devList.length; i++){
					devList[i].setCookie(BrowseMetaDataCookie);
				}

				if(browseMetaDataList.get(BrowseMetaDataCookie) != null){
					browseMetaDataList.remove(BrowseMetaDataCookie);
				}
				Log.e(LOG,"DLNA:StoreAVObject inserting into list:"+BrowseMetaDataCookie);
				browseMetaDataList.put(BrowseMetaDataCookie, devList);
			}
		}
	}

	/**
	 * The counter goes up only for non-null results. For example, a null search leaves the next
	 * cookie number unchanged.
	 */
	private void setSearchCookie(UPnPAVObject devList[]){

		String SearchCookie=null;
		if(devList!=null){

			SearchCookie = "SearchCookie"+searchCookieIndex;
			searchCookieIndex++;
			for(int i=0; i < devList.length; i++){
				devList[i].setCookie(SearchCookie);
			}
			Log.e(LOG,"storeSearchAVObject with SearchCookie as "+SearchCookie);
		}
	}

	/**
	 * These four event updates are accepted and ignored; nothing is passed to the listener.
	 */
	@Override
	public void avtDeviceUpdate(UPnPEventInfo eInfo) {

	}

	@Override
	public void rcsDeviceUpdate(UPnPEventInfo eInfo) {

	}

	@Override
	public void cdsContainerUpdate(UPnPEventInfo eInfo) {

	}

	@Override
	public void cdsSystemUpdate(UPnPEventInfo eInfo) {

	}

	/**
	 * Passes service availability to the listener as dlnaStarted(true); serviceDisabled below
	 * sends false.
	 */
	@Override
	public void serviceEnabled() {

		if(m_CECallback == null){
			Log.i(LOG,"serviceEnabled, m_CECallback is null");
		}else{

			try {
				Log.i(LOG,"serviceEnabled, Sending callback to CE");
				m_CECallback.dlnaStarted(true);

			} catch (RemoteException e) {
				Log.i(LOG,"Exception in serviceEnabled" + e.getMessage());
			}
		}
	}

	@Override
	public void serviceDisabled() {
		if(m_CECallback == null){
			Log.i(LOG,"serviceDisabled, m_CECallback is null");
		}else{

			try {
				Log.i(LOG,"serviceDisabled, Sending callback to CE");
				m_CECallback.dlnaStarted(false);

			} catch (RemoteException e) {
				Log.i(LOG,"Exception in serviceDisabled" + e.getMessage());
			}
		}
	}

	/**
	 * Passes the device as separate fields rather than as the object, so info must be non-null.
	 * deviceLeaving below passes fewer fields: no search or subtitle support.
	 */
	@Override
	public void deviceArriving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"deviceArriving sending callback to CE");
				m_CECallback.deviceArriving(info.getUdn(),info.getFriendlyName(),info.getManufacturer(),info.getModelName(),info.getWofMethodType(),info.getSearchSupport(),info.getSubtitleSupport());
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in deviceArriving" + e.getMessage());
			}
		}else{
			Log.e(LOG,"deviceArriving m_CECallback is null");
		}
	}

	@Override
	public void deviceLeaving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"deviceLeaving sending callback to CE");
				m_CECallback.deviceLeaving(info.getUdn(),info.getFriendlyName(),info.getManufacturer(),info.getModelName(),info.getWofMethodType());
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in deviceLeaving" + e.getMessage());
			}
		}
	}

	/**
	 * Server and renderer events pass the whole UPnPDeviceInfo to the listener rather than
	 * separate fields.
	 */
	@Override
	public void mediaServerDeviceArriving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"mediaserverDeviceArriving sending callback to CE Name:"+info.getFriendlyName()+" Manufacturer:"+info.getManufacturer()+" SubtitleSupport"+info.getSubtitleSupport());
				m_CECallback.mediaServerDeviceArriving(info);
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in mediaserverdeviceLeaving" + e.getMessage());
			}
		}else{
			Log.e(LOG,"deviceArriving m_CECallback is null");
		}
	}

	@Override
	public void mediaServerDeviceLeaving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"mediaServerDeviceLeaving sending callback to CE");
				m_CECallback.mediaServerDeviceLeaving(info);
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in mediaServerDeviceLeaving" + e.getMessage());
			}
		}else{
			Log.e(LOG,"mediaServerDeviceLeaving m_CECallback is null");
		}
	}

	@Override
	public void mediaRendererDeviceArriving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"mediaRendererDeviceArriving sending callback to CE Name:"+info.getFriendlyName()+" Manufacturer:"+info.getManufacturer()+" SubtitleSupport"+info.getSubtitleSupport());
				m_CECallback.mediaRendererDeviceArriving(info);
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in mediaRendererDeviceArriving" + e.getMessage());
			}
		}else{
			Log.e(LOG,"mediaRendererDeviceArriving m_CECallback is null");
		}
	}

	@Override
	public void mediaRendererDeviceLeaving(UPnPDeviceInfo info) {
		if(m_CECallback != null){

			try {
				Log.e(LOG,"mediaRendererDeviceLeaving sending callback to CE");
				m_CECallback.mediaRendererDeviceLeaving(info);
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in mediaRendererDeviceLeaving" + e.getMessage());	
			}
		}else{
			Log.e(LOG,"mediaRendererDeviceLeaving m_CECallback is null");
		}
	}



	/**
	 * Returning false tells Android's Handler that the message was not handled here, so its own
	 * handleMessage still runs.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	/**
	 * Does nothing if no context has been set. Any exception thrown while binding is caught and
	 * logged here, so it does not end the thread with an error.
	 */
	@Override
	public void run() {
		if(m_Context != null){
			try {	
				startCPService();	
			} catch(Exception e){
				Log.e(LOG,"Exception in Starting CP Service" + e.getMessage());
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. Binding completes later, so calls made right
	 * after this one may still find the wrapper unbound.
	 */
	private void startCPService(){
		if(m_Context == null){
			Log.e(LOG,"startCPService, Context is null");
		}else if(mWrapper != null){
			Log.d(LOG, "StartCPService calling BindService");
			m_Context.bindService(new Intent(m_Context, UPnPCPService.class),mWrapper,Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Checks getControlPoint() for null rather than isBinded(). A missing wrapper or control point
	 * counts as not started.
	 */
	public boolean isDlnaStarted() {
		if(mWrapper != null && mWrapper.getControlPoint() != null){
			return mWrapper.getControlPoint().isControlPointRunning();
		}
		return false;
	}

	/**
	 * Returns the opposite of isDlnaStarted() in every case, including when the wrapper or control
	 * point is missing.
	 */
	public boolean isDlnaClosed() {
		if(mWrapper == null || mWrapper.getControlPoint() == null){
			return true;
		}
		return !mWrapper.getControlPoint().isControlPointRunning();
	}
	
	public boolean isSearchGoingOn() {
		if(mWrapper != null && mWrapper.getControlPoint() != null){
			return mWrapper.getControlPoint().isSearchGoingOn();
		}
		return false;
	}
	
	/**
	 * Requests the control point's asynchronous device search and returns without a result. If
	 * there is no control point, it does nothing.
	 */
	public void SearchAllDevices() throws RemoteException {
		Log.i(LOG,"SearchAllDevices");
		if(mWrapper != null && mWrapper.getControlPoint() != null){
			mWrapper.getControlPoint().SearchAllDevicesAsync();
		}
	}	
	
	/**
	 * Unlike getServerList, this does not check isDlnaStarted(). A RemoteException is passed on to
	 * the caller rather than logged.
	 */
	public UPnPDeviceInfo[] search() throws RemoteException {
		
		System.out.println("DLNA/CPManager" + "search~");
		if(mWrapper != null && mWrapper.getControlPoint() != null){
			
			return mWrapper.getControlPoint().getAllServers();
		}
		
		return null;
	}	
	
	public UPnPDeviceInfo[] getServerList() throws RemoteException {
		if(mWrapper != null && mWrapper.getControlPoint() != null && isDlnaStarted()){
			return mWrapper.getControlPoint().getAllServers();
		}
		
		return null;
	}	
	
	/**
	 * Returns null when there is no control point. A RemoteException is passed on to the caller.
	 */
	public UPnPDeviceInfo[] getRendererList() throws RemoteException {
		if(mWrapper != null && mWrapper.getControlPoint() != null){
			return mWrapper.getControlPoint().getAllRenderers();
		}
		return null;
	}	

	/**
	 * Replaces any earlier listener. Passing null has the same effect as unregisterCECallBack.
	 */
	public void registerCECallBack(IUPnPControlPointCallbacks cb) {
		Log.i(LOG,"registerCECallBack:"+(cb!=null));
		m_CECallback = cb;
	}

	public void unregisterCECallBack() {
		Log.i(LOG,"unregisterCECallBack");
		m_CECallback = null;
	}

	/**
	 * Relays the control point's start or stop state to the listener without changing any local
	 * state.
	 */
	@Override
	public void dlnaStarted(boolean starting) {
		if(m_CECallback != null){
			Log.d(LOG,"StartControlPointManager sending DLNA start=" + starting + " Callback to CE");
			try {
				m_CECallback.dlnaStarted(starting);
			} catch (RemoteException e) {
				Log.e(LOG,"Exception in dlnaStarted:"+e.getMessage());
			}
		}
	}

	/**
	 * Only flag 0 is looked up. BrowseChildren cookies are never stored, so every other flag
	 * returns null. A cookie that has already been evicted also returns null.
	 */
	public UPnPAVObject[] getAVObject(String cookie, int flag){
		// only BrowseMetaData results are cached
		if(flag == 0){
			//browseMetaData
			return browseMetaDataList.get(cookie);
		}
		else{
			return null;
		}
	}

	/**
	 * Keeps only the newest Cursor. For example, storing cookie B after cookie A removes A, so
	 * getResAVObject(A) returns null. The browsecnt counter is adjusted alongside but is not read
	 * here.
	 */
	public void storeResAVObject(Cursor res, String Cookie){
		if(browseList.size() > 0){

			Log.e("",""+" Size of Res cache:"+browseList.size());
			Set<String> keys = browseList.keySet();
			Iterator<String> i = keys.iterator();
			if(i.hasNext()){
				String keyId = i.next();
				browseList.remove(keyId);
			}
			browsecnt--;
		}
		browsecnt++;
		if(browseList.get(Cookie) != null){
			browseList.remove(Cookie);
		}
		browseList.put(Cookie, res);  
	}

	/**
	 * Works the same way as storeResAVObject, using the search cache.
	 */
	public void storeSearchResAVObject(Cursor res, String Cookie){
		Log.i(LOG,"storeSearchResAVObject: Size of Search Res cache:"+searchList.size());
		if(searchList.size() > 0){

			Log.i(LOG,"storeSearchResAVObject: Size of Search Res cache:"+searchList.size());
			Set<String> keys = searchList.keySet();
			Iterator<String> i = keys.iterator();
			if(i.hasNext()){
				String keyId = i.next();
				searchList.remove(keyId);
			}
			searchcnt--;
		}
		searchcnt++;
		if(searchList.get(Cookie) != null){
			searchList.remove(Cookie);
		}
		Log.i(LOG,"StoreresAVObject storing cookie:"+Cookie);
		searchList.put(Cookie, res);  
	}

	/**
	 * Returns null unless the cookie is the one stored most recently by storeResAVObject.
	 */
	public Cursor getResAVObject(String cookie){

		return browseList.get(cookie);

	}

	/**
	 * Returns null unless the cookie is the one stored most recently by storeSearchResAVObject.
	 */
	public Cursor getSearchResAVObject(String cookie){
		Log.i(LOG,"getSearchResAVObject search list size="+searchList.size()+"  Cookie:"+cookie);
		return searchList.get(cookie);

	}
}
