/*
 * Mirrors the WebView's load progress on the detail page's progress bar and hides the bar once
 * loading reaches 100.
 */
package com.umeng.ad;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 网页加载进度显示到进度条 */
class DetailWebChromeClient extends WebChromeClient {
	private final AdDetailActivity activity;

	DetailWebChromeClient(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
