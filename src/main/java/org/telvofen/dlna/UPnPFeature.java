/*
 * Parcelable pair of a name and an object ID that can cross process boundaries, for example inside
 * binder calls. Its two fields are read and written by the index constants through setStringValue
 * and getStringValue, and writeToParcel and readFromParcel must use the same order, name first,
 * then objectID.
 */
package org.telvofen.dlna;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class UPnPFeature implements Parcelable {
	private static final int FEATURE_NAME = 0;
	private static final int FEATURE_OBJECT_ID = 1;
	
	private String name = null;
	private String objectID =null;
	public UPnPFeature() {
		
	}
	
	public UPnPFeature(Parcel in) {
		readFromParcel(in);
	}
	
	public UPnPFeature(String _Name, String _ID) {
		name =_Name;
		objectID =_ID;
	}
	
	/**
	 * An unknown field index only logs a message; neither field changes.
	 */
	public void setStringValue(int field, String value) {
		switch (field) {
			case FEATURE_NAME:
				name = value;
				break;
			case FEATURE_OBJECT_ID:
				objectID = value;
				break;
			default:
				Log.i("UPnPFeature", "setStringValue, default case");
				break;
		}
	}
	
	public String getStringValue(int field) {
		// An unknown index returns this empty string, while a known index whose field was never
		// set returns null.
		String ret = "";
		switch (field) {
			case FEATURE_NAME:
				ret = name;
				break;
			case FEATURE_OBJECT_ID:
				ret = objectID;
				break;
			default:
				break;
		}
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(objectID);
	}
	
	public static final Parcelable.Creator<UPnPFeature> CREATOR = new Parcelable.Creator<UPnPFeature>() {
		@Override
		public UPnPFeature createFromParcel(Parcel source) {
			return new UPnPFeature(source);
		}
		
		@Override
		public UPnPFeature[] newArray(int size) {
			return new UPnPFeature[size];
		}
	};
	
	/**
	 * Must read in the exact order writeToParcel writes; swapping either order would swap name and
	 * objectID on the receiving side.
	 */
	public void readFromParcel(Parcel in) {
		name = in.readString();
		objectID = in.readString();
	}
	
}
