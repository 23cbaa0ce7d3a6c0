/*
 * Forward button of the ad detail page; it goes forward in the WebView only if there is a later
 * page.
 */
package com.umeng.ad;

import android.view.View;

/** 前进按钮 */
class ForwardClickListener implements View.OnClickListener {
	private final AdDetailActivity activity;

	ForwardClickListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}
}
