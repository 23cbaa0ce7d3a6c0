/*
 * Looks up the enabled and disabled images for the back and forward buttons in the host app by
 * name. A missing name gives 0, the value getIdentifier returns when nothing matches.
 */
package com.umeng.ad.resource;

import android.content.Context;

/** 前进、后退按钮的可用和不可用图片 */
public class Drawables {
	public static int backEnabled(Context context) {
		return Res.get(context, "drawable", "ad_back_enabled");
	}

	public static int backDisabled(Context context) {
		return Res.get(context, "drawable", "ad_back_disabled");
	}

	public static int forwardEnabled(Context context) {
		return Res.get(context, "drawable", "ad_forward_enabled");
	}

	public static int forwardDisabled(Context context) {
		return Res.get(context, "drawable", "ad_forward_disabled");
	}
}
