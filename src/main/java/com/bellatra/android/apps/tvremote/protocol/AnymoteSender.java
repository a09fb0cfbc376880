package com.bellatra.android.apps.tvremote.protocol;

import com.google.anymote.AnymoteClient;
import com.google.anymote.Key;
import com.google.anymote.Messages;
import com.bellatra.android.apps.tvremote.XMICCommand;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Sends each command to the TV as an Anymote message, and hands the TV's replies to an
 * {@link ICommandReceiver}. Commands that the protocol has no message for go as data with a type
 * string; the fields of one data message are split by tabs.
 */
public class AnymoteSender implements ICommandSender, AnymoteClient.Listener {

	private static final String DATA_TYPE_SENSOR = "com.tpvaoc.smarttv.sensor";
	private static final String DATA_TYPE_MULTITOUCH = "com.tpvaoc.smarttv.multitouch";
	private static final String DATA_TYPE_WIFI_P2P_NAME = "com.tpvaoc.smarttv.getwifip2pname";

	private final ICommandReceiver mReceiver;
	private AnymoteClient mClient = null;

	public AnymoteSender(ICommandReceiver receiver) {
		mReceiver = receiver;
	}

	/**
	 * Opens the session. Returns false when the TV asks to pair first.
	 */
	public boolean connect(InetAddress address, int port, String clientId) throws IOException {
		mClient = AnymoteClient.connect(address, port, clientId, this);
		return mClient != null;
	}

	public boolean isConnected() {
		return mClient != null && mClient.isConnected();
	}

	public void close() {
		if (mClient != null) {
			mClient.close();
		}
	}

	private static String join(Object... fields) {
		StringBuilder text = new StringBuilder();
		for (Object field : fields) {
			text.append(text.length() == 0 ? "" : "\t").append(field);
		}
		return text.toString();
	}

	@Override
	public void moveRelative(int dx, int dy) {
		mClient.sendMoveRelative(dx, dy);
	}

	@Override
	public void scroll(int dx, int dy) {
		mClient.sendScroll(dx, dy);
	}

	@Override
	public void key(Key.Code keycode, Key.Action type) {
		mClient.sendKeyEvent(keycode, type);
	}

	@Override
	public void keyPress(Key.Code keycode) {
		key(keycode, Key.Action.DOWN);
		key(keycode, Key.Action.UP);
	}

	@Override
	public void string(String string) {
		mClient.sendData(ProtocolConstants.DATA_TYPE_STRING, string);
	}

	@Override
	public void flingUrl(String url) {
		mClient.sendFling(url);
	}

	@Override
	public void pullUrl(String str) {
		mClient.sendData(ProtocolConstants.COMMAND_PULL_URL, str);
	}

	@Override
	public void pullEPGAccount() {
		mClient.sendData(ProtocolConstants.COMMAND_GET_EPGACCOUNT, "");
	}

	@Override
	public void sendSensor(int type, int accuracy, int status, float mX, float mY, float mZ, float mW) {
		mClient.sendData(DATA_TYPE_SENSOR, join(type, accuracy, status, mX, mY, mZ, mW));
	}

	/**
	 * isOn is the XMICCommand action and isAlt its value: the state (0 or 1) or the brightness.
	 */
	@Override
	public void ambilightSwitcher(int isOn, int isAlt) {
		XMICCommand command = new XMICCommand(isOn);
		if (isOn == XMICCommand.ACTION_SET_AMBILIGHT_STATE) {
			command.setBooleanExtra(XMICCommand.EXTRA_AMBILIGHT_STATE, isAlt != 0);
		} else if (isOn == XMICCommand.ACTION_SET_AMBILIGHT_BRIGHTNESS) {
			command.setIntExtra(XMICCommand.EXTRA_AMBILIGHT_BRIGHTNESS, isAlt);
		}
		mClient.sendData(XMICCommand.COMMAND_OF_XMIC, command.toString());
	}

	@Override
	public void requestSystemInfo() {
		mClient.sendData(ProtocolConstants.COMMAND_GET_TVINFO, "");
	}

	@Override
	public void requestWifiP2PName() {
		mClient.sendData(DATA_TYPE_WIFI_P2P_NAME, "");
	}

	/**
	 * Sends the action bitmap and the count, then x, y and id of each point. The control messages
	 * have no points.
	 */
	@Override
	public void sendMutilTouch(Integer[] x_list, Integer[] y_list, Integer[] pointid, int bitmap, int point_count) {
		StringBuilder text = new StringBuilder(join(bitmap, point_count));
		for (int i = 0; x_list != null && i < point_count; i++) {
			text.append('\t').append(join(x_list[i], y_list[i], pointid[i]));
		}
		mClient.sendData(DATA_TYPE_MULTITOUCH, text.toString());
	}

	/**
	 * One entry of the phone's sensor list enables the sensor on the TV; the name
	 * COMMAND_DISABLE_SENSOR disables them.
	 */
	@Override
	public void sendSensorList(int max_frequency, String name, float power, float range, float resolution,
			int sensortype, String vendor, int version) {
		if (ProtocolConstants.COMMAND_DISABLE_SENSOR.equals(name)) {
			mClient.sendData(ProtocolConstants.COMMAND_DISABLE_SENSOR, "");
		} else {
			mClient.sendData(ProtocolConstants.COMMAND_ENABLE_SENSOR,
					join(max_frequency, name, power, range, resolution, sensortype, vendor, version));
		}
	}

	@Override
	public void onFlingResult(Messages.FlingResult result, Integer sequenceNumber) {
		mReceiver.onReceivedFlingRes(result, sequenceNumber);
	}

	@Override
	public void onData(String type, String data) {
		mReceiver.onReceivedData(type, data);
	}
}
