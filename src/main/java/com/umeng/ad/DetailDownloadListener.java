/*
 * Download links in the ad page are passed as a plain VIEW intent to another app; the other
 * download details are ignored.
 */
package com.umeng.ad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 网页中的下载链接交给系统处理 */
class DetailDownloadListener implements DownloadListener {
	private final AdDetailActivity activity;

	DetailDownloadListener(AdDetailActivity activity) {
		this.activity = activity;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
