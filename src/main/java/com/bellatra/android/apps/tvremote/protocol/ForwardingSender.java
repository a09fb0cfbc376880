/*
 * Routes every ICommandSender call to one replaceable delegate, so callers can hold a single
 * sender while the real one changes as connections come and go. Each method reads the volatile
 * field once and passes its arguments through unchanged.
 */
package com.bellatra.android.apps.tvremote.protocol;

import com.google.anymote.Key;

/**
 * Forwards every command to the current sender. With no sender set, that is a DummySender, so
 * nothing is sent.
 */
public class ForwardingSender implements ICommandSender {

	/**
	 * Volatile so a sender swapped on one thread is seen by calls made on another. Starting as a
	 * DummySender means calls made before any setSender go nowhere instead of hitting null.
	 */
	private volatile ICommandSender mSender = new DummySender();

	public void setSender(ICommandSender sender) {
		// Null turns into a fresh DummySender, so mSender is never null and no forwarding method
		// needs a null check.
		mSender = sender == null ? new DummySender() : sender;
	}

	@Override
	public void moveRelative(int dx, int dy) {
		mSender.moveRelative(dx, dy);
	}

	@Override
	public void scroll(int dx, int dy) {
		mSender.scroll(dx, dy);
	}

	@Override
	public void key(Key.Code keycode, Key.Action type) {
		mSender.key(keycode, type);
	}

	@Override
	public void keyPress(Key.Code keycode) {
		// Forwarded whole, not as two key calls, so the delegate decides how a press is sent;
		// AnymoteSender turns it into DOWN then UP.
		mSender.keyPress(keycode);
	}

	@Override
	public void string(String string) {
		mSender.string(string);
	}

	@Override
	public void flingUrl(String url) {
		mSender.flingUrl(url);
	}

	@Override
	public void pullUrl(String str) {
		mSender.pullUrl(str);
	}

	@Override
	public void pullEPGAccount() {
		mSender.pullEPGAccount();
	}

	@Override
	public void sendSensor(int type, int accuracy, int status, float mX, float mY, float mZ, float mW) {
		mSender.sendSensor(type, accuracy, status, mX, mY, mZ, mW);
	}

	@Override
	public void ambilightSwitcher(int isOn, int isAlt) {
		mSender.ambilightSwitcher(isOn, isAlt);
	}

	@Override
	public void requestSystemInfo() {
		mSender.requestSystemInfo();
	}

	@Override
	public void requestWifiP2PName() {
		mSender.requestWifiP2PName();
	}

	@Override
	public void sendMutilTouch(Integer[] x_list, Integer[] y_list, Integer[] pointid, int bitmap, int point_count) {
		mSender.sendMutilTouch(x_list, y_list, pointid, bitmap, point_count);
	}

	@Override
	public void sendSensorList(int max_frequency, String name, float power, float range, float resolution,
			int sensortype, String vendor, int version) {
		mSender.sendSensorList(max_frequency, name, power, range, resolution, sensortype, vendor, version);
	}
}
