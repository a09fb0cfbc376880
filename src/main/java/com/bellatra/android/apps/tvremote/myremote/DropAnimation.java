/*
 * Shrinks or grows a view's layout height from a start value to a finish value over 220 ms,
 * rewriting LayoutParams.height and requesting layout on every frame.
 */
package com.bellatra.android.apps.tvremote.myremote;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropAnimation extends Animation {

	private int mFinishHeight;
	private int mStartHeight;
	private View mView;

	public DropAnimation(View v, int startHeight, int finishHeight) {

		mView = v;
		mStartHeight = startHeight;
		mFinishHeight = finishHeight;
		this.setDuration(220);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// Interpolates linearly from start to finish; with start 300 and finish 100, time 0 gives
		// 300, 0.5 gives 200 and 1 gives 100.
		int newHeight = (int) ((mStartHeight - mFinishHeight)
				* (1 - interpolatedTime) + mFinishHeight);
		mView.getLayoutParams().height = newHeight;
		mView.requestLayout();
		Log.w("devtest","height:"+mView.getLayoutParams().height);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		// Returning true tells the framework that the view's bounds change during the animation.
		return true;
	}

}
