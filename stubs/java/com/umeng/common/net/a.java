// Stand-in for the Umeng SDK's app downloader (an ad service, not served): downloads nothing and
// reports that at once.
package com.umeng.common.net;

import android.content.Context;

public class a {
	private final e listener;
	private final String url;

	public a(Context context, String tag, String name, String url, e listener) {
		this.url = url;
		this.listener = listener;
	}

	public void a() {
		listener.onStart();
		listener.onEnd(0, url);
	}
}
