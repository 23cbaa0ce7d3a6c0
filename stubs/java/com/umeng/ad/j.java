// Stand-in for the Umeng ad SDK's "download" dialog button (an ad service, not served).
package com.umeng.ad;

import android.content.DialogInterface;

import com.umeng.ad.b.b;

public class j implements DialogInterface.OnClickListener {
	private final AdView adView;
	private final b item;

	public j(AdView adView, b item) {
		this.adView = adView;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int which) {
		new com.umeng.common.net.a(adView.getContext(), "ad", item.e, item.o, adView).a();
	}
}
