/*
 * Represents one entry of a browse result, either a container or an item, with IDs, title, child
 * count, descriptive tags, a UPnP class string and an array of resources. The full constructor
 * removes resources with duplicate resolutions and maps an int to ReturnType2; the short
 * constructor leaves the resources, the return code and the tags null. Items produce AVPDetail
 * objects from the first kept resource URL, while containers produce BrowseArgument objects keyed
 * by their own ID. The device ID is not set by any constructor and is supplied afterwards through
 * setDeviceID.
 */
package TPV.JNI.DLNA;

import java.util.ArrayList;
import java.util.List;

public class BrowseListElement {
	private String mDeviceID;
	private String IDStr;
	private String parentIDStr;
	private int mChildcount;
	private String title;
	private boolean _isContainer = false;
	private BrowseListElementRes[] mRes;
	private ReturnType2 mRT;
	private String mCreator;
	private String mAlbumurl;
	private String mAlbumname;
	private String mGenre;
	private String mPublisher;
	private String mUpnpClass;
	private int mIDInAlbum;
	private String mAuthor;
	private String mActor;

	public BrowseListElement(boolean pisContainer, String pID,
			String pparentID, String ptitle, BrowseListElementRes[] pRes,
			int pRT, int childcount, String creator, String albumurl,
			String albumname, String genre, String publisher,
			String upnpclass, int idInAlbum, String author, String actor) {
		this._isContainer = pisContainer;
		this.IDStr = pID;
		this.parentIDStr = pparentID;
		this.title = ptitle;
		// filter never returns null, so after this constructor mRes is at least an empty array.
		this.mRes = filter(pRes);
		// pRT is an ordinal into ReturnType2, and an out-of-range value throws here.
		this.mRT = ReturnType2.values()[pRT];
		this.mChildcount = childcount;
		this.mCreator = creator;
		this.mAlbumurl = albumurl;
		this.mAlbumname = albumname;
		this.mGenre = genre;
		this.mPublisher = publisher;
		this.mUpnpClass = upnpclass;
		this.mIDInAlbum = idInAlbum;
		this.mAuthor = author;
		this.mActor = actor;
	}

	/**
	 * Leaves mRes, mRT, mDeviceID and every tag field null, and mIDInAlbum at 0.
	 */
	public BrowseListElement(String ID, String parentID, String ptitle,
			boolean isContainer, int childCount) {
		this.IDStr = ID;
		this.parentIDStr = parentID;
		this.mChildcount = childCount;
		this.title = ptitle;
		this._isContainer = isContainer;
	}

	// Keeps only the first resource for each distinct resolution
	private static BrowseListElementRes[] filter(BrowseListElementRes[] res) {
		// A null or empty input gives an empty array rather than null.
		if (res == null || res.length == 0) {
			BrowseListElementRes[] retarray = new BrowseListElementRes[0];
			return retarray;
		} else {
			List<BrowseListElementRes> linkres = new ArrayList<BrowseListElementRes>();
			linkres.add(res[0]);
			// Example: resolutions [A, null, A, null, B] keep the entries at indices 0, 1 and 4,
			// in order of first appearance.
			for (int i = 1; i < res.length; i++) {
				BrowseListElementRes resn = res[i];
				int j = 0;
				for (; j < linkres.size(); j++) {
					String stmp = linkres.get(j).getResolution();
					if(stmp != null && resn.getResolution() != null){
						if (stmp.equals(resn.getResolution())) {
							break;
						}
					}else{
						// When either side is null, the identity test matches only two nulls, so a
						// null resolution is treated as one distinct value of its own.
						if (stmp == resn.getResolution()) {
							break;
						}
					}
				}
				// j equals the list size only when the inner loop finished without finding a
				// match.
				if (j == linkres.size()) {
					linkres.add(resn);
				}
			}
			BrowseListElementRes[] retarray = new BrowseListElementRes[linkres.size()];
			for (int i = 0; i < linkres.size(); i++) {
				retarray[i] = linkres.get(i);
			}
			return retarray;
		}

	}

	public boolean isContainer() {
		return _isContainer;
	}

	public String getIDStr() {
		return this.IDStr;
	}

	public String getParentIDStr() {
		return parentIDStr;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		// mRes can be null only after the short constructor.
		if (mRes == null || mRes.length == 0) {
			return null;
		} else {
			return mRes[0].getUrl();
		}
	}

	/**
	 * Returns null for containers; an item gets the first kept resource URL, or a null URL if it
	 * has no resources.
	 */
	AVPDetail getAVPDetail(int pInstanceID) {
		if (_isContainer) {
			return null;
		} else {
			return new AVPDetail(pInstanceID, getUrl());
		}
	}

	/**
	 * Uses the given resource instead of the first one, so res must be non-null whenever the
	 * element is an item.
	 */
	AVPDetail getAVPDetail(int pInstanceID, BrowseListElementRes res) {
		if (_isContainer) {
			return null;
		} else {
			return new AVPDetail(pInstanceID, res.getUrl());
		}
	}

	/**
	 * Goes through the URL-only AVPDetail constructor, which sets instance ID 0 and null metadata.
	 */
	AVPDetail getAVPDetail() {
		if (_isContainer) {
			return null;
		} else {
			return new AVPDetail(getUrl());
		}
	}

	/**
	 * Fixes the instance ID at 0 and attaches the caller's metadata.
	 */
	AVPDetail getAVPDetail(String metadata) {
		if (_isContainer) {
			return null;
		} else {
			return new AVPDetail(0, getUrl(), metadata);
		}
	}

	/**
	 * Mirrors getAVPDetail: only containers give a browse argument, using the default filter "*"
	 * with index and count 0.
	 */
	BrowseArgument getBrowseArgument() {
		if (_isContainer) {
			return new BrowseArgument(IDStr);
		} else {
			return null;
		}
	}

	BrowseArgument getBrowseArgument(int startIndex, int count) {
		if (_isContainer) {
			return new BrowseArgument(IDStr, startIndex, count);
		} else {
			return null;
		}
	}

	/**
	 * Built whether or not this element is a container; parentIDStr may be null.
	 */
	BrowseArgument getParentBrowseArgument() {
		return new BrowseArgument(parentIDStr);
	}

	
	public int getChildcount() {
		return mChildcount;
	}
	
	public String getCreator() {
		return mCreator;
	}

	public String getAlbumurl() {
		return mAlbumurl;
	}

	public String getAlbumname() {
		return mAlbumname;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getPublisher() {
		return mPublisher;
	}
	
	/**
	 * Matches substrings of the class string, so "object.container.album.musicAlbum" passes here
	 * and in isAudioAlbumFolder; a null class gives false.
	 */
	public boolean isAlbumFolder(){
		if(mUpnpClass == null){
			return false;
		}
		if(mUpnpClass.contains("album") && mUpnpClass.contains("container")){
			return true;
		}else{
			return false;
		}
		
	}
	public String upnpClass(){
		return mUpnpClass;
	}
	public int idInAlbum(){
		return mIDInAlbum;
	}
	public String getAuthor(){
		return mAuthor;
	}
	public String getActor(){
		return mActor;
	}
		
	public boolean isAudioAlbumFolder(){
			if(mUpnpClass == null){
				return false;
			}
			if(mUpnpClass.contains("container") && mUpnpClass.contains("musicAlbum")){
				return true;
			}else{
				return false;
			}
	}
	
	public boolean isVideoAlbumFolder(){
		if(mUpnpClass == null){
			return false;
		}
		if(mUpnpClass.contains("container") && mUpnpClass.contains("videoAlbum")){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isPhotoAlbumFolder(){
		if(mUpnpClass == null){
			return false;
		}
		if(mUpnpClass.contains("container") && mUpnpClass.contains("photoAlbum")){
			return true;
		}else{
			return false;
		}
	}

	public BrowseListElementRes[] getRes() {
		return mRes;
	}

	/**
	 * Null when the element was built with the short constructor.
	 */
	ReturnType2 getRT() {
		return mRT;
	}

	String getDeviceID() {
		return this.mDeviceID;
	}

	void setDeviceID(String id) {
		this.mDeviceID = id;
	}
}
