/*
 * Resolves the ad_detail layout of the host app by name; 0 means it is missing.
 */
package com.umeng.ad.resource;

import android.content.Context;

/** 广告详情页的布局 */
public class Layouts {
	public static int detail(Context context) {
		return Res.get(context, "layout", "ad_detail");
	}
}
