// Stand-in for the Umeng SDK's screen helper (an ad service, not served): dp to pixels.
package com.umeng.common.b;

import android.content.Context;

public class i {
	private static float density = 1f;

	public static void a(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int a(float dp) {
		return (int) (dp * density + 0.5f);
	}
}
