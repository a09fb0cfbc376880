/*
 * A LinearLayout that inflates the image index layout into itself and turns horizontal flings
 * across it into page changes on EbonyUIActivity's static mScrollLayout. A velocity tracker
 * collects each gesture's motion. On finger-up the horizontal velocity picks the previous page,
 * the next page, or a snap to the nearest one. Two flags suppress paging while either is set: this
 * class's static touch-mode flag, which is set from outside, and the scroll layout's own flag.
 */
package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

public class ImageviewIndex extends LinearLayout {
	private static final String TAG = "ImageviewIndex";
	private static final int TOUCH_STATE_REST = 0;  
    private static final int TOUCH_STATE_SCROLLING = 1;
    private int mTouchState = TOUCH_STATE_REST;  
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Static, so setting it through any instance affects every instance and gettouchmode().
     */
    private static boolean mtouchmode = false;
    /**
     * In pixels per second, since velocity is computed over 1000 ms; e.g. 11 px/s already counts
     * as a fling.
     */
    private static final int SNAP_VELOCITY = 10; 
    private VelocityTracker mVelocityTracker;
    public ImageviewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);  
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        inflater.inflate(R.layout.imageindex, this);
    }
    private EbonyUIActivity mUImain ;
    public void settouchmdoe(boolean touch)
	{
		mtouchmode = touch;
	}
	public static boolean gettouchmode()
	{
		return mtouchmode;
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mtouchmode || ScrollLayout.gettouchmode()) {
            return true; // an overlay is up: no paging
        }

        // Created only when none exists, and released only on ACTION_UP.
        if (mVelocityTracker == null) { 
            mVelocityTracker = VelocityTracker.obtain();   
        }   
        mVelocityTracker.addMovement(event);   
        final int action = event.getAction();
        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        	Log.v(TAG, "event down!");
	        	break;
        	
        	case MotionEvent.ACTION_UP:
        		Log.v(TAG, "event : up");
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                
                int velocityX = (int) velocityTracker.getXVelocity();

                // Positive velocity is a rightward fling and pages back only above screen 0; e.g.
                // 500 px/s on screen 2 snaps to screen 1, but on screen 0 it falls through to
                // snapToDestination.
                if (velocityX > SNAP_VELOCITY
                		&&EbonyUIActivity.mScrollLayout.getCurScreen()>0) {
                    // Fling enough to move left  
                	EbonyUIActivity.mScrollLayout.snapToScreen(EbonyUIActivity.mScrollLayout.getCurScreen() - 1);  
                } else if (velocityX < -SNAP_VELOCITY) {
                    // Fling enough to move right
                	EbonyUIActivity.mScrollLayout.snapToScreen(EbonyUIActivity.mScrollLayout.getCurScreen() + 1); 
                } else {
                	EbonyUIActivity.mScrollLayout.snapToDestination(); 
                }
                if (mVelocityTracker != null) {                         
                    mVelocityTracker.recycle();                         
                    mVelocityTracker = null;                     
                } 
                mTouchState = TOUCH_STATE_REST;              
                break; 
            case MotionEvent.ACTION_CANCEL:                
            	mTouchState = TOUCH_STATE_REST;
            	break;
            default:
            	break;
        }
        
        // Every event is consumed, so touches here never pass to the views behind this one.
        return true;
    }
	


}
