/*
 * Carries one UPnP service description as five mutable fields with getters and setters, and moves
 * it across Android process boundaries as a Parcelable. The no-argument constructor leaves the
 * strings null and the type value 0, and the setters store whatever they get, null included.
 */
package org.telvofen.dms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds service info like servicetype, presentationurl, udn etc. 
 */

public class UPnPServiceInfo implements Parcelable {
    private String udn;
    private int serviceTypeValue;
    private String serviceTypeString;
    private String friendlyName;
    private String presentationUrl;

    public UPnPServiceInfo () {
    }
    /**
     * Fills the fields by calling readFromParcel, so the Parcel must have been written by
     * writeToParcel.
     */
    public UPnPServiceInfo (Parcel source) {
        readFromParcel(source);
    }

    public String getUdn () {
        return udn;
    }

    public void setUdn (String udn) {
        this.udn = udn;
    }

    public int getServiceTypeValue () {
        return serviceTypeValue;
    }

    public void setServiceTypeValue (int value) {
        serviceTypeValue = value;
    }

    public void setServiceTypeString (String s) {
        serviceTypeString = s;
    }

    public String getServiceTypeString () {
        return serviceTypeString;
    }

    public void setPresentationUrl (String s) {
        presentationUrl = s;
    }

    public String getPresentationUrl () {
        return presentationUrl;
    }

    public void setFriendlyName (String s) {
        friendlyName = s;
    }

    public String getFriendlyName () {
        return friendlyName;
    }

    public int describeContents () {
        return 0;
    }

    /**
     * Writes one string, one int, then three more strings. readFromParcel must read them in this
     * same order, or later fields would get the wrong values.
     */
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(udn);
        dest.writeInt(serviceTypeValue);
        dest.writeString(serviceTypeString);
        dest.writeString(friendlyName);
        dest.writeString(presentationUrl);
    }

    public void readFromParcel (Parcel source) {
        udn = source.readString();
        serviceTypeValue = source.readInt();
        serviceTypeString = source.readString();
        friendlyName = source.readString();
        presentationUrl = source.readString();
    }

    /**
     * Android uses this factory to rebuild instances, one at a time through the Parcel constructor
     * or as an empty typed array.
     */
    public static final Creator<UPnPServiceInfo> CREATOR =
      new Creator<UPnPServiceInfo>() {
         public UPnPServiceInfo createFromParcel (Parcel source) {
             return new UPnPServiceInfo(source);
         }

         public UPnPServiceInfo[] newArray (int size) {
             return new UPnPServiceInfo[size];
         }
    };
}
