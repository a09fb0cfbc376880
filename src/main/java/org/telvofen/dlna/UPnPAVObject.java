package org.telvofen.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One ContentDirectory object (container or item), its properties addressed by index: strings
 * (0 title, 5 upnp class, 6 DIDL-Lite metadata, 7 object id, 8 parent id, 22 album art URI, ...),
 * integers (9 class kind, 12 resource count, 13 total matches, 49 child count, 50 error code, ...)
 * and per-resource values (35 uri, 36 protocol info, ...). A missing string is null, a missing
 * integer 0. The cookie names the browse or search that returned the object.
 */
public class UPnPAVObject implements Parcelable {
	private static final int RES_URI = 35;
	private static final int RES_COUNT = 12;
	private static final int ALBUM_ART_URI = 22;
	private HashMap<Integer, String> mStrings = new HashMap<Integer, String>();
	private HashMap<Integer, Integer> mIntegers = new HashMap<Integer, Integer>();
	// keyed by resource index and property, e.g. "0/35" for the first resource's uri
	private HashMap<String, String> mResources = new HashMap<String, String>();
	private String mCookie = null;

	public UPnPAVObject() {
	}

	/**
	 * An item with one resource at the given url.
	 */
	public UPnPAVObject(String url) {
		mResources.put("0/" + RES_URI, url);
		mIntegers.put(RES_COUNT, 1);
	}

	public UPnPAVObject(Parcel in) {
		readFromParcel(in);
	}

	public String getStringValue(int id) {
		return mStrings.get(id);
	}

	public void setStringValue(int id, String value) {
		mStrings.put(id, value);
	}

	public int getIntegerValue(int id) {
		Integer value = mIntegers.get(id);
		return value == null ? 0 : value;
	}

	public void setIntegerValue(int id, int value) {
		mIntegers.put(id, value);
	}

	public String getResourceValue(int id, int index) {
		return mResources.get(index + "/" + id);
	}

	public int getResourceValueInt(int id, int index) {
		try {
			return Integer.parseInt(getResourceValue(id, index));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float getResourceValuefloat(int id, int index) {
		try {
			return Float.parseFloat(getResourceValue(id, index));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * No subtitles are carried.
	 */
	public String getSubtitleList() {
		return null;
	}

	/**
	 * The url that plays the object: its first resource.
	 */
	public String getPreviewURL() {
		return getResourceValue(RES_URI, 0);
	}

	public String getThumbnailURL() {
		return getStringValue(ALBUM_ART_URI);
	}

	public String getCookie() {
		return mCookie;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	@Override
	public String toString() {
		return getStringValue(0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mStrings);
		dest.writeSerializable(mIntegers);
		dest.writeSerializable(mResources);
		dest.writeString(mCookie);
	}

	@SuppressWarnings("unchecked")
	public void readFromParcel(Parcel in) {
		mStrings = (HashMap<Integer, String>) in.readSerializable();
		mIntegers = (HashMap<Integer, Integer>) in.readSerializable();
		mResources = (HashMap<String, String>) in.readSerializable();
		mCookie = in.readString();
	}

	public static final Parcelable.Creator<UPnPAVObject> CREATOR = new Parcelable.Creator<UPnPAVObject>() {
		@Override
		public UPnPAVObject createFromParcel(Parcel source) {
			return new UPnPAVObject(source);
		}

		@Override
		public UPnPAVObject[] newArray(int size) {
			return new UPnPAVObject[size];
		}
	};
}
