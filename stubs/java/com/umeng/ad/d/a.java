// Stand-in for the Umeng ad SDK's built-in banner art (an ad service, not served): plain colours.
package com.umeng.ad.d;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class a {
	public static Drawable a(Context context) {
		return new ColorDrawable(0xFF1E88E5);
	}

	public static Drawable b(Context context) {
		return new ColorDrawable(0xFF43A047);
	}

	public static Drawable c(Context context) {
		return new ColorDrawable(0xFFFFC107);
	}

	public static Drawable d(Context context) {
		return new ColorDrawable(0xFFFAFAFA);
	}
}
