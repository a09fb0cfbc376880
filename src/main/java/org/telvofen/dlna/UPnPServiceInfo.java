/*
 * Carries one UPnP service's identity across a Parcel: its udn, its service type as both a number
 * and a string, its presentation URL and its friendly name. writeToParcel and readFromParcel use
 * the same field order, with friendly name before presentation URL. If the two orders drift apart,
 * strings are read into the wrong fields without any error.
 */
package org.telvofen.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class UPnPServiceInfo implements Parcelable {

	public UPnPServiceInfo() {

	}

	/**
	 * Used by CREATOR; fills the fields straight from the parcel.
	 */
	public UPnPServiceInfo(Parcel in) {
		readFromParcel(in);
	}

	private String udn;
	private int serviceTypeValue;
	private String serviceTypeString;
	private String presentationUrl;
	private String friendlyName;

	public String getUdn() {
		return udn;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}

	public int getServiceTypeValue() {
		return serviceTypeValue;
	}

	public void setServiceTypeValue(int serviceTypeValue) {
		this.serviceTypeValue = serviceTypeValue;
	}

	public void setServiceTypeString(String serviceType) {
		this.serviceTypeString = serviceType;
	}

	public String getServiceTypeString() {
		return this.serviceTypeString;
	}

	public void setPresentationUrl(String presentationUrl) {
		this.presentationUrl = presentationUrl;
	}

	public String getPresentationUrl() {
		return this.presentationUrl;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return this.friendlyName;
	}

	@Override
	public int describeContents() {
		// None of the fields are file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(udn);
		dest.writeInt(serviceTypeValue);
		dest.writeString(serviceTypeString);
		dest.writeString(friendlyName);
		dest.writeString(presentationUrl);
	}
	
	/**
	 * Must read the fields in exactly the order writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel in) {
		udn = in.readString();
		serviceTypeValue = in.readInt();
		serviceTypeString = in.readString();
		friendlyName = in.readString();
		presentationUrl = in.readString();

	}

	public static final Parcelable.Creator<UPnPServiceInfo> CREATOR = new Parcelable.Creator<UPnPServiceInfo>() {
		public UPnPServiceInfo createFromParcel(Parcel in) {
			return new UPnPServiceInfo(in);
		}

		public UPnPServiceInfo[] newArray(int size) {
			return new UPnPServiceInfo[size];
		}
	};

}
