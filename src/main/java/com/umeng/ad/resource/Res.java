package com.umeng.ad.resource;

import android.content.Context;

/**
 * Finds a resource of the host app by its name, so the ad code ships no R of its own.
 */
class Res {
	static int get(Context context, String type, String name) {
		// getIdentifier returns 0 for a missing name instead of throwing, so callers get 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
