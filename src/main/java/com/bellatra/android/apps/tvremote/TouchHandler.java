/*
 * Handles every touch on the view it is given and registers itself as that view's listener as soon
 * as it is built. Each gesture starts at ACTION_DOWN, which resets the flags that later events
 * read. A second finger switches the gesture into two-finger handling until the next ACTION_DOWN.
 * In that state each move either scrolls or, once a pinch is seen, forwards the raw points.
 * ACTION_UP turns a gesture that never moved and never used two fingers into a click.
 */
package com.bellatra.android.apps.tvremote;

import android.view.MotionEvent;
import android.view.View;

import com.bellatra.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

/**
 * Turns the touches on a view into commands for the TV. One finger moves the pointer
 * (moveRelative) and a tap clicks (DPAD_CENTER); two fingers scroll, one scroll step for every
 * R.integer.scroll_amount pixels. In POINTER_MULTITOUCH mode two fingers that pinch by more than
 * R.integer.zoom_threshold pixels send their points instead (sendMutilTouch), scaled from the pad's
 * size, or the size given, to the TV's 1920x1080.
 */
public class TouchHandler implements View.OnTouchListener {

	public enum Mode {
		POINTER, POINTER_MULTITOUCH
	}

	private static final int TV_SCREEN_WIDTH = 1920;
	private static final int TV_SCREEN_HEIGHT = 1080;

	private final View mView;
	private final Mode mMode;
	private final ICommandSender mSender;
	private final int mWidth;
	private final int mHeight;
	private final int mScrollAmount;
	private final int mZoomThreshold;
	/**
	 * The platform's scaled distance a finger may drift before a touch counts as a move rather
	 * than a tap.
	 */
	private final int mTouchSlop;

	private float mLastX, mLastY;
	private float mDownX, mDownY;
	private float mScrollY;
	private float mStartSpan;
	private boolean mMoved;
	private boolean mMultiTouch;
	private boolean mPinching;

	public TouchHandler(View view, Mode mode, ICommandSender sender) {
		// A width and height of 0 make sendPoints scale by the view's current size instead.
		this(view, mode, sender, 0, 0);
	}

	public TouchHandler(View view, Mode mode, ICommandSender sender, int width, int height) {
		mView = view;
		mMode = mode;
		mSender = sender;
		mWidth = width;
		mHeight = height;
		mScrollAmount = view.getResources().getInteger(R.integer.scroll_amount);
		mZoomThreshold = view.getResources().getInteger(R.integer.zoom_threshold);
		mTouchSlop = android.view.ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		view.setOnTouchListener(this);
	}

	/** Detaches the handler from its view. */
	@Override
	public void finalize() throws Throwable {
		mView.setOnTouchListener(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			mMultiTouch = false;
			mPinching = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMultiTouch = true;
			mScrollY = 0;
			// Scrolling follows only the first pointer's Y, so mLastY is reset here to keep the
			// one-finger position out of the scroll sum.
			mLastY = event.getY(0);
			mStartSpan = span(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mMultiTouch) {
				float x = event.getX();
				float y = event.getY();
				// Once past the slop, mMoved stays true until the next down, so returning to the
				// start point is still not a tap.
				if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
					mMoved = true;
				}
				// Casting truncates, and mLastX and mLastY advance only when a whole pixel is
				// sent, so small moves add up: 0.6 then another 0.6 sends 1.
				if (mMoved && ((int) (x - mLastX) != 0 || (int) (y - mLastY) != 0)) {
					mSender.moveRelative((int) (x - mLastX), (int) (y - mLastY));
					mLastX = x;
					mLastY = y;
				}
			} else if (event.getPointerCount() > 1) {
				if (mMode == Mode.POINTER_MULTITOUCH
						&& (mPinching || Math.abs(span(event) - mStartSpan) > mZoomThreshold)) {
					mPinching = true;
					sendPoints(event);
				} else {
					mScrollY += event.getY(0) - mLastY;
					mLastY = event.getY(0);
					// With a scroll amount of 20 and 45 pixels gathered, steps is 2 and 5 pixels
					// remain; -45 gives -2 and leaves -5, because int division truncates toward
					// zero.
					int steps = (int) (mScrollY / mScrollAmount);
					if (steps != 0) {
						mSender.scroll(0, steps);
						mScrollY -= steps * mScrollAmount;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mPinching) {
				sendPoints(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPinching) {
				sendPoints(event);
			}
			if (!mMoved && !mMultiTouch) {
				mSender.key(Key.Code.KEYCODE_DPAD_CENTER, Key.Action.DOWN);
				mSender.key(Key.Code.KEYCODE_DPAD_CENTER, Key.Action.UP);
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void sendPoints(MotionEvent event) {
		// On a pad 960 pixels wide, an x of 480 maps to 480*1920/960 = 960; Math.max keeps an
		// unlaid-out view of size 0 from dividing by zero.
		int width = mWidth > 0 ? mWidth : mView.getWidth();
		int height = mHeight > 0 ? mHeight : mView.getHeight();
		int count = event.getPointerCount();
		Integer[] x = new Integer[count];
		Integer[] y = new Integer[count];
		Integer[] id = new Integer[count];
		for (int i = 0; i < count; i++) {
			x[i] = (int) event.getX(i) * TV_SCREEN_WIDTH / Math.max(width, 1);
			y[i] = (int) event.getY(i) * TV_SCREEN_HEIGHT / Math.max(height, 1);
			id[i] = event.getPointerId(i);
		}
		mSender.sendMutilTouch(x, y, id, event.getAction(), count);
	}
}
