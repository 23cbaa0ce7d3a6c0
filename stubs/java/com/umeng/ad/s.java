// Stand-in for the Umeng ad SDK's icon-and-text banner (an ad service, not served).
package com.umeng.ad;

import android.content.Context;

public class s extends o {
	public s(Context context, AdView adView) {
		super(context, adView);
	}
}
