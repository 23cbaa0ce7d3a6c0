// Stand-in for the Umeng SDK's image loader (an ad service, not served): loads nothing.
package com.umeng.common.net;

import android.content.Context;
import android.widget.ImageView;

public class i {
	public static void a(Context context, ImageView view, String url, boolean cache) {
	}
}
