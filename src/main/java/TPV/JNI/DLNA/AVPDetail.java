/*
 * Immutable holder of an instance ID, a URL, metadata and a return-code ordinal, built by
 * BrowseListElement.getAVPDetail for items that are not containers.
 */
package TPV.JNI.DLNA;

public class AVPDetail {
	private int mInstanceID;
	private String mUrl;
	private String mMetaData;
	private int mRT;
	
	public AVPDetail(String pUrl){
		this.mInstanceID = 0;
		this.mUrl = pUrl;
		this.mMetaData = null;
	}
	
	public AVPDetail(int pInstanceID,String pUrl){
		this.mInstanceID = pInstanceID;
		this.mUrl = pUrl;
		this.mMetaData = null;
	}
	
	public AVPDetail(int pInstanceID,String pUrl,String pMetaData){
		this.mInstanceID = pInstanceID;
		this.mUrl = pUrl;
		this.mMetaData = pMetaData;
	}
	/**
	 * Only this constructor sets mRT; the others leave it at 0, so getRT then returns the first
	 * ReturnType2 constant.
	 */
	public AVPDetail(String pMetaData, int rt){
		this.mInstanceID = 0;
		this.mUrl = null;
		this.mMetaData = pMetaData;
		this.mRT = rt;
	}
	public int getInstanceID(){
		return this.mInstanceID;
	}
	public String getUrl(){
		return this.mUrl;
	}
	public String getMetaData(){
		return this.mMetaData;
	}
	ReturnType2 getRT(){
		// mRT is used as an ordinal, so a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		return ReturnType2.values()[mRT];
	}
}
