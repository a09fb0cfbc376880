/*
 * Animates a view's layout height from a start to a finish value over 220 ms, rewriting its layout
 * params on each frame; willChangeBounds returns true because the view's size changes.
 */
package com.bellatra.android.apps.tvremote.share;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropAnimation extends Animation{

	private int mStartHeight;
	private int mFinishHeight;
	private View mView;
	
	public DropAnimation(View v,int startH,int finishH){
		mView = v;
		mStartHeight = startH;
		mFinishHeight = finishH;
		setDuration(220L);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend from start to finish; e.g. start 400, finish 100 at time 0.25 gives
        // 300*0.75+100 = 325.
        int height = (int)((mStartHeight-mFinishHeight)*(1.0f-interpolatedTime)+mFinishHeight);
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        lp.height = height;
        mView.setLayoutParams(lp);
	}

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
