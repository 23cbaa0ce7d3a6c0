// Stand-in for the Umeng ad SDK's icon loader (an ad service, not served): loads nothing.
package com.umeng.ad.a;

import android.content.Context;
import android.widget.ImageView;

import com.umeng.ad.b.b;

public class d extends Thread {
	public d(ImageView view, b item, String url, Context context) {
	}
}
