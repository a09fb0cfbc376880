/*
 * Holds a TV's name, address, port, version and MAC address, all fixed at construction, and can
 * pass between components inside a Parcel. Name, version and MAC address play no part in equality
 * or hashing. So a list remove or lookup finds an entry even when the TV at that endpoint reports
 * a new name or version.
 */
package com.bellatra.android.apps.tvremote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A TV as its discovery answer describes it. Two devices are the same TV when address and port are
 * the same.
 */
public final class RemoteDevice implements Parcelable {

	private static final String LOG_TAG = "RemoteDevice";

	private final String mName;
	private final InetAddress mAddress;
	private final int mPort;
	private final String mVersion;
	private final String mMacAddress;

	public RemoteDevice(String name, InetAddress address, int port, String version, String macAddress) {
		mName = name;
		mAddress = address;
		mPort = port;
		mVersion = version;
		mMacAddress = macAddress;
	}

	public String getName() {
		return mName;
	}

	public InetAddress getAddress() {
		return mAddress;
	}

	public int getPort() {
		return mPort;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	/** Logs the device. */
	public void description() {
		Log.i(LOG_TAG, mName + " " + mAddress.getHostAddress() + ":" + mPort + " version " + mVersion
				+ " mac " + mMacAddress);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RemoteDevice && mAddress.equals(((RemoteDevice) other).mAddress)
				&& mPort == ((RemoteDevice) other).mPort;
	}

	@Override
	public int hashCode() {
		// Combines only the two fields that equals compares, so equal devices get equal hashes.
		// For example, port 9101 adds 9101 to 31 times the address hash.
		return mAddress.hashCode() * 31 + mPort;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the reads in createFromParcel. The address is written as its
	 * raw bytes: 4 for IPv4, 16 for IPv6.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mName);
		parcel.writeByteArray(mAddress.getAddress());
		parcel.writeInt(mPort);
		parcel.writeString(mVersion);
		parcel.writeString(mMacAddress);
	}

	public static final Parcelable.Creator<RemoteDevice> CREATOR = new Parcelable.Creator<RemoteDevice>() {
		public RemoteDevice createFromParcel(Parcel parcel) {
			try {
				return new RemoteDevice(parcel.readString(), InetAddress.getByAddress(parcel.createByteArray()),
						parcel.readInt(), parcel.readString(), parcel.readString());
			} catch (UnknownHostException e) {
				// getByAddress fails only on a byte array of illegal length. The failure is
				// wrapped because a Creator method can't throw a checked exception.
				throw new IllegalArgumentException(e);
			}
		}

		public RemoteDevice[] newArray(int size) {
			return new RemoteDevice[size];
		}
	};
}
