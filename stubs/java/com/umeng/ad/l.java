// Stand-in for the Umeng ad SDK's data callback (an ad service, not served): shows the banner and
// starts the rotation when there are ads.
package com.umeng.ad;

import android.view.View;

public class l {
	private final AdView adView;

	public l(AdView adView) {
		this.adView = adView;
	}

	public void a(int count) {
		adView.getDataRun = false;
		if (count > 0) {
			adView.setVisibility(View.VISIBLE);
			adView.timeup();
		}
	}
}
