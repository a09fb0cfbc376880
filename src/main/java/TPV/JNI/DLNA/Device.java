/*
 * Wraps one device on the DMC native layer. Every call forwards the stored device ID to DMC and
 * turns a failing return code into a DeviceException that carries a category and the native detail
 * code. Folder browsing keeps three parallel stacks of ancestor browse arguments, titles and child
 * counts, so a caller can walk down with getBrowseList and back up with getParentBrowseList.
 * getRootBrowseList must run first, because it is the only place that creates the title and count
 * stacks and sets the current folder ID. The playback, query and capability methods share no
 * browse state and use only the device ID.
 */
package TPV.JNI.DLNA;

import TPV.JNI.DLNA.Native.DMC;

import java.util.Stack;

public class Device {
	
	/**
	 * Holds one entry per level entered below the root: the browse argument of that level's
	 * parent, which getParentBrowseList pops to browse back up.
	 */
	Stack<BrowseArgument> treestack = null;
	Stack<String> treestackName = null;
	/**
	 * Holds one more entry than the title stack, because getRootBrowseList pushes the root list's
	 * length before any folder is entered; each descent then adds the entered folder's child
	 * count.
	 */
	Stack<Integer> treestackCount = null;
	
	String currentFolderName = null;
	String parentFolderName = null;
	/**
	 * ID of the folder last listed; getBrowseList compares against it so that paging through the
	 * same folder does not push a second level.
	 */
	String currentBrowseListElementID = null;
	Integer parentFolderChildCound = null;
	/**
	 * Element built for the folder reached by the last getParentBrowseList; it is null until that
	 * method first succeeds.
	 */
	BrowseListElement pElement = null;
	
	DMC mDMC;
	
	DeviceInfo mDeviceInfo;
	String deviceID;
	
	public Device(DMC pDMC,DeviceInfo pDeviceInfo){
		mDMC = pDMC;
		mDeviceInfo = pDeviceInfo;
		deviceID = mDeviceInfo.getID();
		// Only the argument stack is created here; the title and count stacks stay null until
		// getRootBrowseList runs.
		treestack = new Stack<BrowseArgument>();
	}
	
	public DeviceInfo deviceInfo(){
		return mDeviceInfo;
	}
	
	void bookService(ServiceType serviceType) throws DeviceException {
		
		// Only FAIL is treated as an error, and the detail is fixed to ERR_FAILED because this
		// call yields a ReturnType, not a ReturnType2.
		ReturnType ret = mDMC.bindSubscribeService(deviceID,serviceType);
		if(ret == ReturnType.FAIL){
			throw new DeviceException(DeviceExceptionType.BIND_SERVICE_FAIL,ReturnType2.ERR_FAILED);
		}
	}
	
	void cancelService(ServiceType serviceType) throws DeviceException {
		ReturnType ret = mDMC.releaseSubscribeService(deviceID,serviceType);
		if(ret == ReturnType.FAIL){
			throw new DeviceException(DeviceExceptionType.RELEASE_SERVICE_FAIL,ReturnType2.ERR_FAILED);
		}
		
	}

	public BrowseListElement[] getRootBrowseList() throws DeviceException {

		// Browsing from the root discards any earlier navigation, so all three stacks start empty.
		treestack = new Stack<BrowseArgument>();
		treestackName = new Stack<String>();
		treestackCount = new Stack<Integer>();
		
		// Object ID "0" names the top level, and the same ID becomes the current folder below.
		BrowseArgument root = new BrowseArgument("0");
		
		BrowseListElement[] browselist = mDMC.getBrowseList(deviceID,root);
		
		// Each element is stamped with this device's ID before the status check, so the returned
		// elements carry their owning device.
		for(BrowseListElement i : browselist){
			i.setDeviceID(deviceID);
		}
		
		// Only the first element's status is checked; an empty list counts as a normal empty
		// result, not an error.
		if((0 != browselist.length) && (ReturnType2.ERR_OK != browselist[0].getRT())){
			throw new DeviceException(DeviceExceptionType.GET_BROWSELIST_FAIL,browselist[0].getRT());
		}
		
		// The root count is pushed with no matching title, which is why the count stack runs one
		// entry deeper than the title stack.
		treestackCount.push(browselist.length);
		currentBrowseListElementID = "0";
		return browselist;
	}
	
	/**
	 * Browses with an argument the caller built; it neither stamps device IDs nor touches the
	 * navigation stacks.
	 */
	BrowseListElement[] getBrowseList(BrowseArgument arg) throws DeviceException {

		BrowseListElement[] browselist = mDMC.getBrowseList(deviceID,arg);
		if((0 != browselist.length) && (ReturnType2.ERR_OK != browselist[0].getRT())){
			throw new DeviceException(DeviceExceptionType.GET_BROWSELIST_FAIL,browselist[0].getRT());
		}
		return browselist;
	}
	
	public BrowseListElement[] getBrowseList(BrowseListElement element,int startIndex, int count) throws DeviceException {
		BrowseListElement[] browselist;
		// The constructor sets treestack, so this branch normally runs; the else path restarts
		// from the root when no stack exists.
		if(treestack != null){
			
			// Only containers can be listed; items are rejected before any native call.
			if(!element.isContainer()){
				throw new DeviceException(DeviceExceptionType.NO_CONTAINNER_ERROR,ReturnType2.ERR_FAILED);
			}
			
			BrowseArgument arg = element.getBrowseArgument(startIndex,count);
			browselist = mDMC.getBrowseList(deviceID,arg);
			if((0 != browselist.length) && (ReturnType2.ERR_OK != browselist[0].getRT())){
				throw new DeviceException(DeviceExceptionType.GET_BROWSELIST_FAIL,browselist[0].getRT());
			}
			
			//记住设备ID
			for(BrowseListElement i : browselist){
				i.setDeviceID(deviceID);
			}
			
			// A level is pushed only when the element differs from the folder last listed.
			// Example: listing folder X with start 0 and then with start 50 pushes X once, so a
			// single getParentBrowseList still returns to X's parent.
			if(!currentBrowseListElementID.equals(element.getIDStr())){
				//记住上一层节点
				treestack.push(element.getParentBrowseArgument());
				// These pushes need the title and count stacks that getRootBrowseList creates.
				treestackName.push(element.getTitle());
				treestackCount.push(element.getChildcount());
				currentBrowseListElementID = element.getIDStr();
			}

		}else{
			//重新开始记录树形结构
			browselist = getRootBrowseList();
		}
		
		return browselist;
	}

	public BrowseListElement[] getParentBrowseList(int startIndex,int count) throws DeviceException{
			// Stack.pop throws EmptyStackException when no level has been entered, so this must
			// not be called while isRootFolder is true.
			BrowseArgument parentarg = treestack.pop();
			String tmp_treestackName = treestackName.pop();
			Integer tmp_treestackCount = treestackCount.pop();
			
			// The stored argument supplies only the parent's object ID; the paging range comes
			// from this call.
			BrowseArgument parentarg1 = new BrowseArgument(parentarg.getObjectIDStr(),startIndex,count);
			
			BrowseListElement[] browselist = mDMC.getBrowseList(deviceID,parentarg1);
			if((0 != browselist.length) && ReturnType2.ERR_OK != browselist[0].getRT()){
				//恢复弹出的值
				treestackName.push(tmp_treestackName);
				// The argument pushed back is the rebuilt one, so it carries this call's paging
				// range rather than the range first stored.
				treestack.push(parentarg1);
				treestackCount.push(tmp_treestackCount);
				
				throw new DeviceException(DeviceExceptionType.GET_BROWSELIST_FAIL,browselist[0].getRT());
			}
			//记住设备ID
			for(BrowseListElement i : browselist){
				i.setDeviceID(deviceID);
			}
			// The parent is now the folder shown, so entering a child again pushes a level.
			currentBrowseListElementID = parentarg1.getObjectIDStr();
			
			// After the pop, the title stack holds the ancestors of the folder now shown. Example:
			// root, then A, then B gives titles [A, B] and counts [n0, cA, cB]. Going up from B
			// leaves [A] and [n0, cA], so A is named with parent root and count cA. Going up again
			// leaves no titles and count n0.
			if(treestackName.empty()){
				currentFolderName = "root";
				parentFolderName = null;
				// The count stack still holds the root entry here, so peek returns the root list's
				// length.
				parentFolderChildCound = treestackCount.peek();
				pElement = new BrowseListElement(parentarg1.getObjectIDStr(),"0",currentFolderName,true,parentFolderChildCound);
				pElement.setDeviceID(deviceID);
			}else if(treestackName.size() == 1){
				currentFolderName = treestackName.peek();
				parentFolderName = "root";
				parentFolderChildCound = treestackCount.peek();
				// Parent ID "0" is the root's object ID.
				pElement = new BrowseListElement(parentarg1.getObjectIDStr(),"0",currentFolderName,true,parentFolderChildCound);
				pElement.setDeviceID(deviceID);
			}
			else if(treestackName.size() > 1){
				currentFolderName = treestackName.peek();
				// The entry just below the top is the parent of the folder now shown. Example:
				// titles [A, B, C] give current C and parent B.
				parentFolderName = treestackName.get(treestackName.size()-2);
				parentFolderChildCound = treestackCount.peek();
				// The argument stack's top is the argument for the folder now shown's parent, so
				// its object ID becomes pElement's parent ID.
				String parentID = treestack.peek().getObjectIDStr();
				pElement = new BrowseListElement(parentarg1.getObjectIDStr(),parentID,currentFolderName,true,parentFolderChildCound);
				pElement.setDeviceID(deviceID);
			}
			return browselist;
	}
	
	public boolean isRootFolder(){
		// True only when a stack exists and either no level has been entered or every entered
		// level has been left again.
		if(treestack != null && treestack.empty()){
			return true;
		}else{
			return false;
		}
	}
	
	public String getCurrentFolderName(){
		return currentFolderName;
	}
	
	public String getParentFolderName(){
		return parentFolderName;
	}
	
	public int getParentFolderChildCound(){
		// Unboxes a field that stays null until getParentBrowseList sets it; calling this earlier
		// throws NullPointerException.
		return parentFolderChildCound;
	}
	
	public BrowseListElement getParentElement(){
		return pElement;
	}
	
	public void setData(RemoteControlData data) throws DeviceException{
		ReturnType2 ret = mDMC.setData(deviceID,data);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.SET_DATA_FAIL,ret);
		}
	}
	
	public RemoteControlData getDate(RemoteControlData data) throws DeviceException{
		// The returned object carries its own status code and is returned whole on success.
		RemoteControlData ret = mDMC.getDate(deviceID,data);
		if(ret.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_DATA_FAIL,ret.getRT());
		}
		return ret;
	}
	
	public VolumeRange getVolumeRange() throws DeviceException{
		VolumeRange ret = mDMC.getVolumeRange(deviceID);
		if(ret.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_VOLUME_RANGE_FAIL,ret.getRT());
		}
		return ret;
	}
	
	public void selectAVP(BrowseListElement element) throws DeviceException{
		selectAVP(element,false);
	}
	
	public void selectAVP(BrowseListElement element,boolean metadataException) throws DeviceException{
		// Builds the detail from the element alone; the package-private overloads build it from a
		// chosen resource.
		AVPDetail arg = element.getAVPDetail();
		
		ReturnType2 ret = mDMC.selectAVP(deviceID,arg);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.SELECT_AVP_FAIL,ret);
		}
	}
	
	void selectAVP(BrowseListElement element,BrowseListElementRes res) throws DeviceException{

		// getAVPDetail gets 0 and the given resource; apart from that, each res overload matches
		// its public form.
		AVPDetail arg = element.getAVPDetail(0,res);

		ReturnType2 ret = mDMC.selectAVP(deviceID,arg);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.SELECT_AVP_FAIL,ret);
		}
	}
	
	public void playAVP(BrowseListElement element,int speed) throws DeviceException{
		AVPDetail ins = element.getAVPDetail();
		ReturnType2 ret = mDMC.playAVP(deviceID,ins,speed);

		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.PLAY_AVP_FAIL,ret);
		}
	}
	
	void playAVP(BrowseListElement element,BrowseListElementRes res,int speed) throws DeviceException{
		AVPDetail ins = element.getAVPDetail(0,res);
		ReturnType2 ret = mDMC.playAVP(deviceID,ins,speed);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.PLAY_AVP_FAIL,ret);
		}
	}
	
	public void stopAVP(BrowseListElement element) throws DeviceException{
		AVPDetail ins = element.getAVPDetail();
		
		ReturnType2 ret = mDMC.stopAVP(deviceID,ins);

		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.STOP_AVP_FAIL,ret);
		}
	}
	
	void stopAVP(BrowseListElement element,BrowseListElementRes res) throws DeviceException{
		AVPDetail ins = element.getAVPDetail(0,res);
		ReturnType2 ret = mDMC.stopAVP(deviceID,ins);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.STOP_AVP_FAIL,ret);
		}
	}
	
	public void pauseAVP(BrowseListElement element) throws DeviceException{
		AVPDetail ins = element.getAVPDetail();
		
		ReturnType2 ret = mDMC.pauseAVP(deviceID,ins);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.PAUSE_AVP_FAIL,ret);
		}
	}
	
	void pauseAVP(BrowseListElement element,BrowseListElementRes res) throws DeviceException{
		AVPDetail ins = element.getAVPDetail(0,res);
		ReturnType2 ret = mDMC.pauseAVP(deviceID,ins);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.PAUSE_AVP_FAIL,ret);
		}
	}
	
	public void seekAVP(BrowseListElement element,SeekDetail seek) throws DeviceException{
		AVPDetail ins = element.getAVPDetail();
		ReturnType2 ret = mDMC.seekAVP(deviceID,ins,seek);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.SEEK_AVP_FAIL,ret);
		}
	}
	
	void seekAVP(BrowseListElement element,BrowseListElementRes res,SeekDetail seek) throws DeviceException{		
		AVPDetail ins = element.getAVPDetail(0,res);
		ReturnType2 ret = mDMC.seekAVP(deviceID,ins,seek);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.SEEK_AVP_FAIL,ret);
		}
	}
	
	void nextAVP() throws DeviceException{
		// Next and previous pass a detail built with null and check only for FAIL, which is
		// reported as ERR_FAILED.
		AVPDetail inss = new AVPDetail(0,null);
		ReturnType ret = mDMC.nextAVP(deviceID,inss);
		if(ret == ReturnType.FAIL){
			throw new DeviceException(DeviceExceptionType.NEXT_AVP_FAIL,ReturnType2.ERR_FAILED);
		}
	}
	
	void previousAVP() throws DeviceException{
		AVPDetail inss = new AVPDetail(0,null);
		ReturnType ret = mDMC.previousAVP(deviceID,inss);
		if(ret == ReturnType.FAIL){
			throw new DeviceException(DeviceExceptionType.PREVIOUS_AVP_FAIL,ReturnType2.ERR_FAILED);
		}
	}
	
	void setOnDLNAServiceListener(DLNAServiceChangeListener listener){
		// The caller's listener is wrapped together with this device before it is registered with
		// DMC.
		DLNAControlPointCallbackListenerDevice dlistener = new DLNAControlPointCallbackListenerDevice(this,listener);
		mDMC.setOnDLNAControlPointCallbackListener(dlistener);
	}
	
	void cancelOnDLNAServiceListener(DLNAServiceChangeListener listener){
		mDMC.cancelOnDLNAControlPointCallbackListener(listener);
	}
	
	public MediaInfo getMediaInfo() throws DeviceException{
		// Each status query checks the status code inside the returned object and returns that
		// object on success.
		MediaInfo info =  mDMC.getMediaInfo(deviceID, 0);
		if(info.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_MEDIA_INFO_FAIL,info.getRT());
		}
		return info;
	}
	
	public PositionInfo getPositionInfo() throws DeviceException{
		PositionInfo info = mDMC.getPositionInfo(deviceID,0);
		if(info.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_POSITION_INFO_FAIL, info.getRT());
		}
		return info;
	}
	
	public TransportInfo getTransportInfo() throws DeviceException{
		TransportInfo info =  mDMC.getTransportInfo(deviceID,0);
		if(info.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_TRANSPORT_INFO_FAIL,info.getRT());
		}
		return info;
	}
	
	public ProtocolInfo getProtocolInfo() throws DeviceException{
		ProtocolInfo info = mDMC.getProtocolInfo(deviceID);
		if(info.getRT() != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.GET_PROTOCAL_INFO_FAIL,info.getRT());
		}
		return info;
	}
	
	public boolean isSupportType(BrowseListElement element) throws DeviceException{

		boolean ret = false;

		// Containers are always accepted and elements without resources are always rejected; only
		// the first resource's protocol info is compared.
		if(element.isContainer()){
			ret = true;
		}else if(element.getRes().length == 0){
			ret = false;
		}else{

			String info = element.getRes()[0].getProtocolinfo();
			String renderinfo = null ;
			
			DeviceType devicetype = deviceInfo().getType();

			// Renderers are checked against their sink list and servers against their source list;
			// getProtocolInfo is a native call that can throw on its own.
			if(devicetype == DeviceType.RENDER_DEVICE){
				renderinfo = getProtocolInfo().getSinkProtocol();
			}else if(devicetype == DeviceType.SEVER_DEVICE){
				renderinfo = getProtocolInfo().getSourceProtocol();
			}

			// A missing protocol string on either side is reported as NULL_ERROR rather than as
			// unsupported.
			if(info == null || renderinfo == null){
				throw new DeviceException(DeviceExceptionType.NULL_ERROR,ReturnType2.ERR_FAILED);
			}

			ret = compare(info,renderinfo);
		}
		return ret;
	}

	/**
	 * Takes the content-format field after "http-get:*:" (or, for other transports, after the first
	 * two fields) and looks for it as plain text in the
	 * device's list. Example: "http-get:*:audio/mpeg:*" yields "audio/mpeg".
	 */
	private boolean compare(String info, String renderinfo) {
		String head = "http-get:*:";
		String end = ":";
		int headi = info.indexOf(head);
		// Without the http-get prefix, the type starts after the second colon. Example:
		// "rtsp-rtp-udp:*:video/mp4:*" has colons at 12 and 14, so headi is 15 and the next colon
		// gives "video/mp4". If no colon follows the type, endi is -1 and substring throws
		// StringIndexOutOfBoundsException.
		headi = headi < 0 ? info.indexOf(end, info.indexOf(end)+1)+1 : headi+head.length();
		int endi = info.indexOf(end,headi);

		String type = info.substring(headi,endi);

		return renderinfo.contains(type);
	}
	
	boolean isSupportedAction(DLNAService service,DLNAAction action)throws DeviceException{
		// Returns true or throws; a non-OK native code never yields false.
		ReturnType2 ret = mDMC.isSupportedAction(deviceID,service,action);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.isSupportedAction_error,ret);
		}
		return true;
	}
	
	public boolean isSupportedAction(DLNAAction action)throws DeviceException{
		
		DLNAService service;
		
		// The service is chosen by text in the action's name; a name matching none of the four
		// markers falls back to AVT.
		if(action.toString().contains("CDS_ACTION")){
			service = DLNAService.MEDIADEVICE_CDS_TYPE;
		}else if(action.toString().contains("CMS_ACTION")){
			service = DLNAService.MEDIADEVICE_CMS_TYPE;
		}else if(action.toString().contains("RCS_ACTION")){
			service = DLNAService.MEDIADEVICE_RCS_TYPE;
		}else if(action.toString().contains("AVT_ACTION")){
			service = DLNAService.MEDIADEVICE_AVT_TYPE;
		}else {
			service = DLNAService.MEDIADEVICE_AVT_TYPE;
		}
		
		ReturnType2 ret = mDMC.isSupportedAction(deviceID,service,action);
		if(ret != ReturnType2.ERR_OK){
			throw new DeviceException(DeviceExceptionType.isSupportedAction_error,ret);
		}
		return true;
	}
	
}
