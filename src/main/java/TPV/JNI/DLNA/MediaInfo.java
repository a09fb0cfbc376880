/*
 * Holds the media state reported for a device: track count, duration, current and next URIs with
 * their metadata, play and record medium, write status, and a status code. Device.getMediaInfo
 * checks getRT and throws when it is not OK, so it hands back only successful results.
 */
package TPV.JNI.DLNA;

public class MediaInfo {
	private int mNrTracks;
	private String mMediaDuration;
	private String mCurrentURI;
	private String mNextURI;
	private String mCurrentURIMetaData;
	private String mNextURIMetaData;
	private String mPlayMedium;
	private String mRecordMedium;
	private String mWriteStatus;
	private int mRT;
	
	public MediaInfo(int pNrTracks,String pMediaDuration,String pCurrentURI,String pNextURI,
			String pCurrentURIMetaData,String pNextURIMetaData,String pPlayMedium,
			String pRecordMedium,String pWriteStatus, int rt){
		
		mNrTracks = pNrTracks;
		mMediaDuration = pMediaDuration;
		mCurrentURI = pCurrentURI;
		mNextURI = pNextURI;
		mCurrentURIMetaData = pCurrentURIMetaData;
		mNextURIMetaData = pNextURIMetaData;
		mPlayMedium = pPlayMedium;
		mRecordMedium = pRecordMedium;
		mWriteStatus = pWriteStatus;
		mRT = rt;
	}
	
	public int getNrTracks() {
		return mNrTracks;
	}

	public String getMediaDuration() {
		return mMediaDuration;
	}

	public String getCurrentURI() {
		return mCurrentURI;
	}

	public String getNextURI() {
		return mNextURI;
	}

	public String getCurrentURIMetaData() {
		return mCurrentURIMetaData;
	}

	public String getNextURIMetaData() {
		return mNextURIMetaData;
	}

	public String getPlayMedium() {
		return mPlayMedium;
	}

	public String getRecordMedium() {
		return mRecordMedium;
	}

	public String getWriteStatus() {
		return mWriteStatus;
	}

	ReturnType2 getRT(){
		// The status is kept as an ordinal and mapped on each call, so an out-of-range value
		// throws ArrayIndexOutOfBoundsException here rather than at construction.
		return ReturnType2.values()[mRT];
	}
	
}
