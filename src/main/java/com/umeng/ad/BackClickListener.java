/*
 * Back button of the ad detail page; it goes back in the WebView only if it has history.
 */
package com.umeng.ad;

import android.view.View;

/** 后退按钮 */
class BackClickListener implements View.OnClickListener {
	private final AdDetailActivity activity;

	BackClickListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}
}
