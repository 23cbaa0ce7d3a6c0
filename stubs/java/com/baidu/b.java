// Stand-in for the Baidu click report builder used by the Umeng ad SDK (an ad service, not served).
package com.baidu;

public class b {
	public static String a(String slot, int shows, int clicks, int x, int y) {
		return slot + "?s=" + shows + "&c=" + clicks + "&x=" + x + "&y=" + y;
	}
}
