/*
 * Consumes every touch on the progress bar, so touches don't reach views behind it; the stored
 * activity is not used.
 */
package com.umeng.ad;

import android.view.MotionEvent;
import android.view.View;

/** 进度条自己处理触摸，不传给下面的网页 */
class ProgressBarTouchListener implements View.OnTouchListener {
	private final AdDetailActivity activity;

	ProgressBarTouchListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
