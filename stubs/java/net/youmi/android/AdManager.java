// Stand-in for the Youmi ad SDK's AdManager (an ad service, not served): it only keeps the keys.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	static String appId;

	public static void init(Context context, String appId, String appSecret, int interval, boolean testMode) {
		AdManager.appId = appId;
	}
}
