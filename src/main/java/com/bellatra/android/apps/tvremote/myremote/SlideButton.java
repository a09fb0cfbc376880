package com.bellatra.android.apps.tvremote.myremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: the on or off picture with the slider at its right or left end. A tap flips
 * the state and tells the listener.
 */
public class SlideButton extends View {

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}

	private Bitmap mOn = null;
	private Bitmap mOff = null;
	private Bitmap mSlider = null;
	private boolean mSwitchOn = false;
	private OnSwitchListener mListener = null;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSwitchState(!mSwitchOn);
				if (mListener != null)
					mListener.onSwitched(mSwitchOn);
			}
		});
	}

	public void setImageResource(int on, int off, int slider) {
		mOn = BitmapFactory.decodeResource(getResources(), on);
		mOff = BitmapFactory.decodeResource(getResources(), off);
		mSlider = BitmapFactory.decodeResource(getResources(), slider);
		invalidate();
	}

	public void setSwitchState(boolean isSwitchOn) {
		mSwitchOn = isSwitchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap back = mSwitchOn ? mOn : mOff;
		if (back == null || mSlider == null)
			return;
		int w = getWidth();
		int h = getHeight();
		canvas.drawBitmap(back, null, new Rect(0, 0, w, h), null);
		// the slider is a square at the end that the state points to
		int left = mSwitchOn ? w - h : 0;
		canvas.drawBitmap(mSlider, null, new Rect(left, 0, left + h, h), null);
	}
}
