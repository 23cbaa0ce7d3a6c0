// Stand-in for the Umeng ad SDK's ad item (an ad service, not served): the fields AdView reads.
package com.umeng.ad.b;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class b {
	/** 展示类型 */
	public int a;
	/** 图片地址 */
	public String b;
	/** 文字 */
	public String c;
	public int d;
	/** 应用名称 */
	public String e;
	public int f;
	/** url scheme 或电话 */
	public String g;
	/** 广告位序号 */
	public int h;
	public String j;
	public Drawable k;
	/** 点击地址 */
	public String l;
	/** 标题 */
	public String m;
	/** 包名 */
	public String n;
	/** 下载地址 */
	public String o;
	/** 点击动作 */
	public int p;
	public InputStream u;
	public Object v = "";
}
