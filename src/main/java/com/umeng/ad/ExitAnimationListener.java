/*
 * Finishes the ad detail activity once its exit animation ends, so the page stays visible while it
 * animates.
 */
package com.umeng.ad;

import android.view.animation.Animation;

/** 退出动画结束后关闭详情页 */
class ExitAnimationListener implements Animation.AnimationListener {
	private final AdDetailActivity activity;

	ExitAnimationListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
		activity.finish();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
