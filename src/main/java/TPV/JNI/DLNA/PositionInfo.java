/*
 * Snapshot of playback position: track number, relative and absolute counters and times, track
 * duration, URI and metadata, plus a status code. Device.getPositionInfo returns it only when
 * getRT is OK.
 */
package TPV.JNI.DLNA;

public class PositionInfo {
	private int mTrack;
	private int mRelCount;
	private int mAbsCount;
	private String mTrackDuration;
	private String mRelTime;
	private String mAbsTime;
	private String mTrackURI;
	private String mTrackMetaData;
	private int mRT;
	
	public PositionInfo(int pTrack, int pRelCount,int pAbsCount,String pTrackDuration,
			String pRelTime,String pAbsTime,String pTrackURI,String pTrackMetaData, int rt){
		
		mTrack = pTrack;
		mRelCount = pRelCount;
		mAbsCount = pAbsCount;
		mTrackDuration = pTrackDuration;
		mRelTime = pRelTime;
		mAbsTime = pAbsTime;
		mTrackURI = pTrackURI;
		mTrackMetaData = pTrackMetaData;
		mRT = rt;
	}
	
	public int getTrack() {
		return mTrack;
	}

	public int getRelCount() {
		return mRelCount;
	}

	public int getAbsCount() {
		return mAbsCount;
	}

	public String getTrackDuration() {
		return mTrackDuration;
	}

	public String getRelTime() {
		return mRelTime;
	}

	public String getAbsTime() {
		return mAbsTime;
	}

	public String getTrackURI() {
		return mTrackURI;
	}

	public String getTrackMetaData() {
		return mTrackMetaData;
	}

	ReturnType2 getRT(){
		// Maps the stored ordinal through ReturnType2.values() on every call, following
		// ReturnType2's declaration order.
		return ReturnType2.values()[mRT];
	}
}
