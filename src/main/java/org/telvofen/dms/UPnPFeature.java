/*
 * Holds a name and an object ID that can be read or set by integer key, and carries them between
 * Android components as a Parcelable. writeToParcel writes the name and then the object ID. The
 * Parcel constructor, which CREATOR uses, reads them back in that same order through
 * readFromParcel.
 */
package org.telvofen.dms;

import android.os.Parcel;
import android.os.Parcelable;

public class UPnPFeature implements Parcelable
{
    private static final int FEATURE_NAME = 0;
    private static final int FEATURE_OBJECT_ID = 1;
    
    /**
     * Both fields stay null until they are set.
     */
    public UPnPFeature()
    {
        // Empty feature.
    }
    
    public UPnPFeature(Parcel in)
    {
        readFromParcel(in);
    }
    
    public UPnPFeature(String newName, String newObjectID)
    {
        name = newName;
        objectID = newObjectID;
    }
    
    /**
     * The keys are private, so outside callers pass the raw values 0 and 1. Any other key is
     * ignored and leaves both fields unchanged.
     */
    public void setStringValue(int key, String value)
    {
        switch(key)
        {
        case FEATURE_NAME : name = value;
            break;

        case FEATURE_OBJECT_ID : objectID = value;
            break;
        }
    }
    
    /**
     * An unknown key returns null, the same as a known key whose field is still unset.
     */
    public String getStringValue(int key)
    {
        String returnString = null;
        switch(key)
        {
        case FEATURE_NAME : returnString = name;
            break;

        case FEATURE_OBJECT_ID : returnString = objectID;
            break;
        }       
        
        return returnString;
    }
    
    private String name = null;
    private String objectID =  null;
    
    public static final Parcelable.Creator<UPnPFeature> CREATOR =
    new Parcelable.Creator<UPnPFeature>()
    {
        public UPnPFeature createFromParcel(Parcel in)
        {
            return new UPnPFeature(in);
        }
        
        public UPnPFeature[] newArray(int size)
        {
            return new UPnPFeature[size];
        }
    };
    

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(objectID);
    }
    
    // Reads the fields in the order written by writeToParcel.
    public void readFromParcel(Parcel in)
    {
        name = in.readString();
        objectID =  in.readString();
    }
}
