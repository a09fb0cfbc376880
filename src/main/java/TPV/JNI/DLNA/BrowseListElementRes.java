/*
 * Immutable record of one resource of a browse entry: URL, bitrate, size, resolution, duration and
 * protocol info, all kept as strings. BrowseListElement removes duplicates from arrays of these by
 * comparing getResolution and takes its URL from the first one kept.
 */
package TPV.JNI.DLNA;

public class BrowseListElementRes {
	
	private String mUrl;
	private String mBitrate;
	private String mSize;
	private String mResolution;
	private String mDuration;
	private String mProtocolinfo;
	
	public BrowseListElementRes(String pUrl, String pBitrate,String pSize,String pResolution,String pDuration, String pProtocolinfo){
		this.mUrl = pUrl;
		this.mBitrate = pBitrate;
		this.mSize = pSize;
		this.mResolution = pResolution;
		this.mDuration = pDuration;
		this.mProtocolinfo = pProtocolinfo;
		
	}
	public String getUrl(){
		return mUrl;
	}
	public String getBitrate(){
		return mBitrate;
	}
	public String getSize(){
		return mSize;
	}
	public String getResolution(){
		return mResolution;
	}
	public String getDuration(){
		return mDuration;
	}
	public String getProtocolinfo(){
		return mProtocolinfo;
	}

}
