// Stand-in for the Umeng SDK's log helper (an ad service, not served): writes to android.util.Log.
package com.umeng.common;

public class Log {
	public static void a(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void b(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void b(String tag, String msg, Exception e) {
		android.util.Log.e(tag, String.valueOf(msg), e);
	}

	public static void c(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
