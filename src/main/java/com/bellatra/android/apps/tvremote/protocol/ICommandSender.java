/*
 * Outgoing operations that a Command drives through execute: pointer moves and scrolls, key
 * events, text, URL fling and pull, sensor and multi-touch data, and requests for account, system
 * and Wi-Fi P2P details.
 */
package com.bellatra.android.apps.tvremote.protocol;

import com.google.anymote.Key;

public interface ICommandSender {
  void moveRelative(int dx, int dy);

  void scroll(int dx, int dy);

  /**
   * Unlike keyPress, this lets the caller choose the Key.Action.
   */
  void key(Key.Code keycode, Key.Action type);

  void keyPress(Key.Code keycode);

  void string(String string);

  void flingUrl(String url);

  void pullUrl(String str);
  
  void pullEPGAccount();

  void sendSensor(int type, int accuracy, int status ,float mX, float mY, float mZ, float mW);

  void ambilightSwitcher(int isOn, int isAlt);
  
  void requestSystemInfo();

  void requestWifiP2PName();

  void sendMutilTouch(Integer[] x_list, Integer[] y_list, Integer[] pointid, int bitmap, int point_count);

  void sendSensorList(int max_frequency, String name, float power,
          float range, float resolution, int sensortype, String vendor,
          int version);
}
