// Stand-in for the Umeng ad SDK's text banner (an ad service, not served).
package com.umeng.ad;

import android.content.Context;
import android.widget.ImageView;

public class q extends o {
	public final ImageView h;

	public q(Context context, AdView adView) {
		super(context, adView);
		h = icon;
	}
}
