/*
 * Callbacks for a fling result with its error code, or for an action with its data.
 */
package com.bellatra.android.apps.tvremote.protocol;

import com.google.anymote.Messages;

public interface ICommandReceiver {
  void onReceivedFlingRes(Messages.FlingResult flingRes, Integer err);

  void onReceivedData(String action ,String data);
}
