/*
 * Maps size type 1 or 2 to its resolution label; any other value gets the fallback label.
 */
package com.quasarel.config;

public class SizeType {
	public static String getSizeStr(int i)
	{
		String s = "";
		switch (i) {
		case 1:
			s = "960*720";
			break;
		case 2:
			s = "1280*1067 ";
			break;
		default:
			s = "未知";
			break;
		}
		return s;
	}
}
