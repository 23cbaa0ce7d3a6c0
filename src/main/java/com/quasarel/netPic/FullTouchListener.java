/*
 * Gesture listener that reports horizontal flings to a FlingCallback and ignores every other
 * gesture. A fling counts when the finger moved more than 50 pixels sideways and the horizontal
 * speed exceeds 40. fling(true) is a leftward swipe, which asks for the next item, and
 * fling(false) is a rightward one.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal flings on the full view into next and previous requests.
 */
public class FullTouchListener implements GestureDetector.OnGestureListener {
	private Activity activity;
	private FlingCallback flingCallback;

	public FullTouchListener(Activity activity, FlingCallback flingCallback) {
		super();
		this.activity = activity;
		this.flingCallback = flingCallback;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向左fling看下一张，向右fling看上一张
		if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 40) {
			flingCallback.fling(true);
		} else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 40) {
			flingCallback.fling(false);
		}
		// The fling is never reported as consumed, whatever the callback did.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	public interface FlingCallback {
		public void fling(boolean left);
	}
}
