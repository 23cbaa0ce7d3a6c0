// Stand-in for the Umeng ad SDK's "cancel" dialog button (an ad service, not served).
package com.umeng.ad;

import android.content.DialogInterface;

import com.umeng.ad.b.b;

public class k implements DialogInterface.OnClickListener {
	public k(AdView adView, b item) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
