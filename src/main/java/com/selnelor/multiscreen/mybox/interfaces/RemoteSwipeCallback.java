/*
 * Callbacks for remote touch input: four swipe directions, press and release coordinates, and
 * taps.
 */
package com.selnelor.multiscreen.mybox.interfaces;

public interface RemoteSwipeCallback {
	
	public void swipeUpToDown();

	public void swipeDownToUp();

	public void swipeLeftToRight();

	public void swipeRightToLeft();

	public void downPosition(float x, float y);

	public void upPosition(float x, float y);

	public void onTap();

}
