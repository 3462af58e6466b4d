/*
 * Lays its children side by side, each as wide as the pager, and scrolls so one child fills it at
 * a time. onMeasure sizes every child to the pager's width and to childHeight or the pager's own
 * height, and onLayout puts child i at x = i * width. The pager takes every touch for itself: a
 * drag scrolls with the finger, and on release setCurrentScreen either moves one screen or springs
 * back, animated through the Scroller, which computeScroll advances frame by frame. A short tap
 * also fires the centre-tap listener, and a change of screen fires the switch listener.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children sideways, one screen of the pager's width each. A swipe moves to the next or
 * previous screen, a tap on the current one reports a centre tap.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	public interface OnCenterTappedListener {
		void onCenterTapped();
	}

	/** Time of the last user touch, in ms. */
	public long lastTouched = 0;
	/** Height of the children in pixels; 0 gives them the pager's height. */
	public int childHeight = 0;

	/**
	 * Index of the screen the pager rests on or is animating to, kept within 0..childCount-1 by
	 * setCurrentScreen.
	 */
	private int mCurrentScreen = 0;
	/**
	 * X of the last ACTION_DOWN; each later event's drag distance is measured from it.
	 */
	private float mDownX;
	private Scroller mScroller;
	private OnScreenSwitchListener mOnScreenSwitchListener;
	private OnCenterTappedListener mOnCenterTappedListener;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mOnScreenSwitchListener = listener;
	}

	public void setOnCenterTappedListener(OnCenterTappedListener listener) {
		mOnCenterTappedListener = listener;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setCurrentScreen(int screen, boolean animate) {
		// Clamps to the children, so a swipe past either end stays put; with no children, min
		// gives -1 and max lifts it back to 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		mScroller.forceFinished(true);
		if (animate) {
			// Scrolls from wherever the view is now, for example halfway through a drag, by the
			// distance left to screen * width.
			mScroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0);
		} else {
			scrollTo(screen * getWidth(), 0);
		}
		invalidate();
		// The listener fires only on a real change, so a spring-back to the same screen stays
		// silent.
		if (screen != mCurrentScreen) {
			mCurrentScreen = screen;
			if (mOnScreenSwitchListener != null) {
				mOnScreenSwitchListener.onScreenSwitched(screen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = childHeight > 0 ? childHeight : getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-snaps to the current screen after a size change, but not while an animation is
		// running, which would otherwise jump.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event means children never receive touches; taps reach them only through
		// the centre-tap listener.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastTouched = System.currentTimeMillis();
		// Computed before the switch, so on ACTION_DOWN it uses the previous mDownX and is simply
		// ignored.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mDownX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollTo((int) (mCurrentScreen * getWidth() - dx), 0);
				break;
			case MotionEvent.ACTION_UP:
				// A release more than a quarter of the width away changes screen. With a width of
				// 300, dragging from 250 to 50 gives dx = -200, and |dx| > 75 moves to the next
				// screen.
				if (Math.abs(dx) > getWidth() / 4) {
					setCurrentScreen(mCurrentScreen + (dx < 0 ? 1 : -1), true);
				} else {
					setCurrentScreen(mCurrentScreen, true);
					// A release within a twentieth of the width (15 px at width 300) counts as a
					// tap as well as a spring-back.
					if (Math.abs(dx) < getWidth() / 20 && mOnCenterTappedListener != null) {
						mOnCenterTappedListener.onCenterTapped();
					}
				}
				break;
		}
		return true;
	}
}
