/*
 * Reload button of the ad detail page; it reloads the WebView's current page.
 */
package com.umeng.ad;

import android.view.View;

/** 刷新按钮 */
class ReloadClickListener implements View.OnClickListener {
	private final AdDetailActivity activity;

	ReloadClickListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.webView.reload();
	}
}
