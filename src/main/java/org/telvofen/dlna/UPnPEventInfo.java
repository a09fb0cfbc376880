package org.telvofen.dlna;

import java.util.HashMap;

/**
 * One event from a device's AVTransport, RenderingControl or ContentDirectory, its values
 * addressed by index like UPnPAVObject's (integer 1 tells the event's kind).
 */
public class UPnPEventInfo {
	private final HashMap<Integer, String> mStrings = new HashMap<Integer, String>();
	private final HashMap<Integer, Integer> mIntegers = new HashMap<Integer, Integer>();

	public String getStringValue(int id) {
		return mStrings.get(id);
	}

	public int getIntegerValue(int id) {
		Integer value = mIntegers.get(id);
		return value == null ? 0 : value;
	}
}
