/*
 * Accepts every ICommandSender call and discards it, because each method body is empty. It can be
 * given to a Command, or to any code that expects a sender, when nothing should be sent; every
 * call returns at once and changes no state.
 */
package com.bellatra.android.apps.tvremote.protocol;

import com.google.anymote.Key;

public class DummySender implements ICommandSender {

	@Override
	public void moveRelative(int dx, int dy) {
	}

	@Override
	public void scroll(int dx, int dy) {
	}

	@Override
	public void key(Key.Code keycode, Key.Action type) {
	}

	@Override
	public void keyPress(Key.Code keycode) {
	}

	/**
	 * Not declared by ICommandSender, so it can only be called through a DummySender reference;
	 * like the others, it ignores its argument.
	 */
	public void click(Key.Action action) {
	}

	@Override
	public void string(String string) {
	}

	@Override
	public void flingUrl(String url) {
	}

	@Override
	public void pullUrl(String str) {
	}

	@Override
	public void sendSensor(int type, int accuracy, int status, float mX, float mY, float mZ, float mW) {
	}

	@Override
	public void sendMutilTouch(Integer[] x_list,Integer[] y_list, Integer[] pointid, int bitmap, int point_count) {	
	}

	@Override
	public void sendSensorList(int max_frequency, String name,float power,float range, float resolution, int sensortype,
			String vendor, int version) {
	}

	@Override
	public void pullEPGAccount() {
		
	}

	@Override
	public void ambilightSwitcher(int isOn, int isAlt) {
		
	}

	@Override
	public void requestSystemInfo() {
	}

	@Override
	public void requestWifiP2PName() {
		
	}

}
