/*
 * Close button of the ad detail page; it hands closing to the activity's exit animation.
 */
package com.umeng.ad;

import android.view.View;

/** 关闭按钮 */
class CloseClickListener implements View.OnClickListener {
	private final AdDetailActivity activity;

	CloseClickListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.closeWithAnimation();
	}
}
