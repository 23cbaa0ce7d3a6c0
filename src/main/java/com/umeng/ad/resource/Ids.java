/*
 * Resolves the ids of the ad detail page's views in the host app by name, so the layout must use
 * these exact id names. Each lookup goes through Res.get, which returns 0 when no id of that name
 * exists. The caller must check for 0 before findViewById.
 */
package com.umeng.ad.resource;

import android.content.Context;

/** 广告详情页布局里的控件 */
public class Ids {
	public static int slideContainer(Context context) {
		return Res.get(context, "id", "slideContainer");
	}

	public static int progressBar(Context context) {
		return Res.get(context, "id", "progressBar");
	}

	public static int loadingView(Context context) {
		return Res.get(context, "id", "loadingView");
	}

	public static int webView(Context context) {
		return Res.get(context, "id", "webView");
	}

	public static int closeButton(Context context) {
		return Res.get(context, "id", "closeButton");
	}

	public static int reloadButton(Context context) {
		return Res.get(context, "id", "reloadButton");
	}

	public static int backButton(Context context) {
		return Res.get(context, "id", "backButton");
	}

	public static int forwardButton(Context context) {
		return Res.get(context, "id", "forwardButton");
	}
}
