// Stand-in for the Umeng ad SDK's animation loader (an ad service, not served): loads nothing.
package com.umeng.ad.a;

import android.content.Context;

import com.umeng.ad.AdView;
import com.umeng.ad.o;

public class f extends Thread {
	public f(o banner, AdView adView, String url, Context context) {
	}
}
