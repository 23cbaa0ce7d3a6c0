// Stand-in for the Umeng ad SDK's data and report centre (an ad service, not served). It asks no
// server: the ad list starts empty, and reports are only counted.
package com.umeng.ad;

import android.content.Context;

import com.umeng.ad.b.b;

import java.util.ArrayList;
import java.util.List;

public class D {
	/** 当前可展示的广告 */
	public static List<Object> c_3 = new ArrayList<Object>();
	/** 各广告位的上报标识 */
	public static List<String> d = new ArrayList<String>();
	/** 已记录的上报数 */
	public static int reports = 0;

	/** 请求广告数据：没有广告服务器，直接以现有列表回调 */
	public void a(Context context, String appKey, String adId, int type, l callback) {
		callback.a(c_3.size());
	}

	public static boolean a(int type) {
		return !c_3.isEmpty();
	}

	public static String a(Context context, String appKey, String adSlotId) {
		return "about:blank";
	}

	public static String i(String appKey, String adId, b item) {
		return appKey + "_" + adId;
	}

	public static void a(String appKey, String adId, b item) {
		reports++;
	}

	public static void b(String appKey, String adId, b item) {
		reports++;
	}

	public static void c(String appKey, String adId, b item) {
		reports++;
	}

	public static void g(String appKey, String adId, b item) {
		reports++;
	}

	public static void h(String appKey, String adId, b item) {
		reports++;
	}
}
