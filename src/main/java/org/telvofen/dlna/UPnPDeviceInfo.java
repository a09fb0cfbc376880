/*
 * Describes one UPnP device found by the control point, and carries it across a Binder boundary as
 * a Parcelable, as in IUPnPControlPointCallbacks' server and renderer arrival and leaving calls.
 * Fields are filled either by the setters or by the Parcel constructor. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order.
 */
package org.telvofen.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One UPnP device as the control point found it: udn, names, location and the renderer's protocol
 * info. searchSupport and subtitleSupport are 1 for yes, 0 for no.
 */
public class UPnPDeviceInfo implements Parcelable {
	private String udn;
	private String friendlyName;
	private String manufacturer;
	private String modelName;
	private String modelDescription;
	private String deviceLocation;
	private String ipaddress;
	private String presentationUrl;
	private String extPresentationUrlLarge;
	private String wofDeviceID;
	private String wofMethodType;
	private String protocolInfo;
	private int searchSupport;
	private int subtitleSupport;

	/**
	 * Every field starts null or 0 until a setter fills it.
	 */
	public UPnPDeviceInfo() {
	}

	/**
	 * Reads twelve strings and then two ints, in exactly the order writeToParcel writes them.
	 * Adding, removing or reordering a field on only one side shifts every later value. For
	 * example, if a new string is written before protocolInfo, protocolInfo would receive that new
	 * value and searchSupport would be read from the wrong bytes.
	 */
	public UPnPDeviceInfo(Parcel in) {
		udn = in.readString();
		friendlyName = in.readString();
		manufacturer = in.readString();
		modelName = in.readString();
		modelDescription = in.readString();
		deviceLocation = in.readString();
		ipaddress = in.readString();
		presentationUrl = in.readString();
		extPresentationUrlLarge = in.readString();
		wofDeviceID = in.readString();
		wofMethodType = in.readString();
		protocolInfo = in.readString();
		searchSupport = in.readInt();
		subtitleSupport = in.readInt();
	}

	/**
	 * Null strings are written as null and read back as null, so unset fields survive the round
	 * trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(udn);
		dest.writeString(friendlyName);
		dest.writeString(manufacturer);
		dest.writeString(modelName);
		dest.writeString(modelDescription);
		dest.writeString(deviceLocation);
		dest.writeString(ipaddress);
		dest.writeString(presentationUrl);
		dest.writeString(extPresentationUrlLarge);
		dest.writeString(wofDeviceID);
		dest.writeString(wofMethodType);
		dest.writeString(protocolInfo);
		dest.writeInt(searchSupport);
		dest.writeInt(subtitleSupport);
	}

	/**
	 * Zero because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by name to rebuild instances on the receiving side;
	 * newArray supports typed arrays of devices.
	 */
	public static final Parcelable.Creator<UPnPDeviceInfo> CREATOR = new Parcelable.Creator<UPnPDeviceInfo>() {
		@Override
		public UPnPDeviceInfo createFromParcel(Parcel source) {
			return new UPnPDeviceInfo(source);
		}

		@Override
		public UPnPDeviceInfo[] newArray(int size) {
			return new UPnPDeviceInfo[size];
		}
	};

	public String getUdn() { return udn; }
	public void setUdn(String udn) { this.udn = udn; }
	public String getFriendlyName() { return friendlyName; }
	public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
	public String getManufacturer() { return manufacturer; }
	public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
	public String getModelName() { return modelName; }
	public void setModelName(String modelName) { this.modelName = modelName; }
	public String getModelDescription() { return modelDescription; }
	public void setModelDescription(String modelDescription) { this.modelDescription = modelDescription; }
	public String getDeviceLocation() { return deviceLocation; }
	public void setDeviceLocation(String deviceLocation) { this.deviceLocation = deviceLocation; }
	public String getIpaddress() { return ipaddress; }
	public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }
	public String getPresentationUrl() { return presentationUrl; }
	public void setPresentationUrl(String presentationUrl) { this.presentationUrl = presentationUrl; }
	public String getextPresentationUrlLarge() { return extPresentationUrlLarge; }
	public void setextPresentationUrlLarge(String url) { this.extPresentationUrlLarge = url; }
	public String getWofDeviceID() { return wofDeviceID; }
	public void setWofDeviceID(String wofDeviceID) { this.wofDeviceID = wofDeviceID; }
	public String getWofMethodType() { return wofMethodType; }
	public void setWofMethodType(String wofMethodType) { this.wofMethodType = wofMethodType; }
	/**
	 * protocolInfo can be set here but is only read back through the Parcel.
	 */
	public void setProtocolInfo(String protocolInfo) { this.protocolInfo = protocolInfo; }
	/**
	 * searchSupport and subtitleSupport have no setters; only the Parcel constructor assigns them,
	 * so an instance built with the no-arg constructor reports 0 for both.
	 */
	public int getSearchSupport() { return searchSupport; }
	public int getSubtitleSupport() { return subtitleSupport; }
}
