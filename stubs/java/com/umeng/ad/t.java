// Stand-in for the Umeng ad SDK's animated banner (an ad service, not served): shows no animation.
package com.umeng.ad;

import android.content.Context;

import java.io.InputStream;

public class t extends o {
	public t(Context context, AdView adView) {
		super(context, adView);
	}

	public void a(AdView adView, InputStream movie, InputStream first) {
		c();
	}
}
