/*
 * Holds the parameters for browsing one object ID: the object ID, browse flag, filter, starting
 * index, requested count and sort criteria, each read back through a getter. BrowseListElement
 * builds these for its own ID when it is a container, and for its parent ID.
 */
package TPV.JNI.DLNA;

public class BrowseArgument {
	private String mObjectIDStr;
	private String mBrowseFlag;
	private String mFilter;
	private int mStartingIndex;
	private int mRequestedCount;
	private String mSortCriteria;

	/**
	 * Defaults are filter "*", a null browse flag, null sort criteria, and a starting index and
	 * requested count of 0.
	 */
	public BrowseArgument(String pObjectID) {
		mObjectIDStr = pObjectID;
		mBrowseFlag = null;
		mFilter = "*";
		mStartingIndex = 0;
		mRequestedCount = 0;
		mSortCriteria = null;
	}

	/**
	 * Uses the same defaults as the one-argument form but takes a caller-chosen window, so (id,
	 * 20, 10) sets starting index 20 and requested count 10.
	 */
	public BrowseArgument(String pObjectID, int startIndex, int count) {
		this.mObjectIDStr = pObjectID;
		this.mBrowseFlag = null;
		this.mFilter = "*";
		mStartingIndex = startIndex;
		mRequestedCount = count;
		mSortCriteria = null;
	}

	public BrowseArgument(String pObjectID, String pBrowseFlag, String pFilter,
			int pStartingIndex, int pRequestedCount, String pSortCriteria) {
		this.mObjectIDStr = pObjectID;
		this.mBrowseFlag = pBrowseFlag;
		this.mFilter = pFilter;
		this.mStartingIndex = pStartingIndex;
		this.mRequestedCount = pRequestedCount;
		this.mSortCriteria = pSortCriteria;
	}

	public String getObjectIDStr() {
		return mObjectIDStr;
	}

	public String getBrowseFlag() {
		return mBrowseFlag;
	}

	public String getFilter() {
		return mFilter;
	}

	public int getStartingIndex() {
		return mStartingIndex;
	}

	public int getRequestedCount() {
		return mRequestedCount;
	}

	public String getSortCriteria() {
		return mSortCriteria;
	}
}
