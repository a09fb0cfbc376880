package org.telvofen.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class UPnPTransform implements Parcelable{
	
	/**
	 * This class is used to transform the stateVariable Name to Friendly Name
	 * and to store the Authorized Value List when the variable is set through the UPnP Stack
	 * 
	 * Valid constants that can be used are : TRANSFORM_NAME, TRANSFORM_FRIENDLY_NAME and TRANSFORM_VALUE_LIST  
	 */
	public static final int TRANSFORM_NAME = 0;
	public static final int TRANSFORM_FRIENDLY_NAME = 1;
	public static final int TRANSFORM_VALUE_LIST = 2;
	
	/**
	 * Fields start empty, and both the constructor and setStringValue map null to "". Values are
	 * never null unless a parcel supplies one.
	 */
	private String mName ="";
	private String mFriendlyName="";
	private String mAuthorizedValueList="";
	
	//Constructor 
	public UPnPTransform(String _Name, String _FriendlyName, String _ValueList)
	{
		if ( _Name == null)
			mName = "";
		else
			mName = _Name;
		
		if (_FriendlyName == null)
			mFriendlyName = "";
		else
			mFriendlyName = _FriendlyName;
		
		if (_ValueList == null)
			mAuthorizedValueList = "";
		else
			mAuthorizedValueList = _ValueList;
		
	}
	
	/**
	 * Used only for creating the Parcelable objects
	 */
	public UPnPTransform() { 
	}
	
	/**
	 * Used for creating Parcelable objects
	 */
    public UPnPTransform(Parcel in) {
    	readFromParcel(in);
    }
	
	/**
	 * Used to set a string field of the class having one of the possible identifiers specified above
	 */
	public void setStringValue (int id, String val)
	{
		if ( val == null)
			val= "";
		// An unknown id is ignored and no field changes.
		switch(id)
		{
			case TRANSFORM_NAME : mName = val; 
								  break;
			case TRANSFORM_FRIENDLY_NAME: mFriendlyName = val;
								  	break;
			case TRANSFORM_VALUE_LIST: mAuthorizedValueList = val;
								  	break;
		}
	}
	
	/**
	 * Used to get a string field of the class having one of the possible identifiers specified above
	 */
	public String getStringValue(int id)
	{
		// For an unknown id, null is returned, since the fields otherwise hold strings.
		String val = null;
		
		switch(id)
		{
			case TRANSFORM_NAME : val = mName; 
								  break;
			case TRANSFORM_FRIENDLY_NAME: val = mFriendlyName ;	
								  break;
			case TRANSFORM_VALUE_LIST: val = mAuthorizedValueList;
								  break;
		}
		return val;
	}
	
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match readFromParcel: name, friendly name, value list.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mName);
        dest.writeString(mFriendlyName);
        dest.writeString(mAuthorizedValueList);
    }

    public void readFromParcel(Parcel in) {
    	mName = in.readString();
        mFriendlyName = in.readString();
        mAuthorizedValueList = in.readString();
    }

    public static final Parcelable.Creator<UPnPTransform> CREATOR = new Parcelable.Creator<UPnPTransform>() {
        public UPnPTransform createFromParcel(Parcel source) {
            return new UPnPTransform(source);
        }

        public UPnPTransform[] newArray(int size) {
            return new UPnPTransform[size];
        }
    };
	
}
