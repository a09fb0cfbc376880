/*
 * Lays pages out left to right and scrolls the whole group by whole widths. onMeasure and
 * setToScreen jump at once, while snapToScreen animates through the Scroller that computeScroll
 * advances each frame. A gesture passes through onInterceptTouchEvent, which claims it once it
 * passes the touch slop, into onTouchEvent, which drags the pages and on release picks a page by
 * velocity or position. setmUImain must be called before any snap that changes the page.
 */
package com.bellatra.android.apps.tvremote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The remote's pages side by side, one page the width of the view. A horizontal fling moves to
 * the next or the previous page, and EbonyUIActivity hears of each page change (SetCurrentPage).
 * While touch mode is on (an overlay such as the touchpad is up) its touches don't page.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * A velocity in pixels per second, since it is computed with computeCurrentVelocity(1000). A
	 * release faster than this turns the page whatever the offset.
	 */
	private static final int SNAP_VELOCITY = 600;
	/** One for all pages: the callers read it without an instance. */
	private static boolean mtouchmode = false;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging = false;
	private int mCurScreen = 0;
	private EbonyUIActivity mUImain;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmUImain(EbonyUIActivity main) {
		mUImain = main;
	}

	public static void settouchmdoe(boolean touch) {
		mtouchmode = touch;
	}

	public static boolean gettouchmode() {
		return mtouchmode;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a size change. For example, page 2 of a
		// 720-pixel-wide view sits at scroll x 1440.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	private int clamp(int whichScreen) {
		// With 3 pages, -1 becomes 0 and 5 becomes 2. With no children the result is 0.
		return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	/** Shows a page at once. */
	public void setToScreen(int whichScreen) {
		mCurScreen = clamp(whichScreen);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/** Scrolls to a page, kept within the pages there are. */
	public void snapToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in ms equals the distance in pixels, so a full 720-pixel page takes 720
			// ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			mUImain.SetCurrentPage(mCurScreen);
		}
	}

	/** Settles on the page that shows most. */
	public void snapToDestination() {
		int width = getWidth();
		// Adding half a width rounds to the nearest page: scroll x 500 in a 720 width gives
		// (500+360)/720 = 1. A zero width, as before layout, keeps the current page and avoids a
		// division by zero.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mtouchmode) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a page still animates is taken at once, so onTouchEvent can
			// stop the scroll.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mtouchmode) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - event.getX()), 0);
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which brings in the page on the left.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
