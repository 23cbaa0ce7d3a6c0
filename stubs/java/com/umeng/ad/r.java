// Stand-in for the Umeng ad SDK's picture banner (an ad service, not served).
package com.umeng.ad;

import android.content.Context;
import android.widget.ImageView;

public class r extends o {
	public final ImageView f;

	public r(Context context, AdView adView) {
		super(context, adView);
		f = icon;
	}
}
