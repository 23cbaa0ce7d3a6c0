/*
 * Holds app-wide state in public static fields: screen size, SDK level, the active host of each
 * host pair, an activity list, a bitmap and a cache path. getInstance(Activity) creates the single
 * instance lazily with double-checked locking, filling those statics from the activity's display
 * and resources. Later calls, and getInstance() without arguments, just return it; the no-argument
 * form returns null before the first call.
 */
package com.quasarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

public class Global {
	public static int ScreenWidthPix = 0;
	public static int ScreenHeightPix = 0;
	public static int SDKLevel = 0;
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	public static String ScreenWH = "";
	public static String Host = "";
	public static String ProgramHost = "";
	public static ArrayList<Activity> ActivityList;
	public static Bitmap FullPicBitmap;
	public static String CacheDirectory = "";
	private Global() {}

	// 用一个量来存放需要共享的全局变量
	private static Global obj = null;

	public static Global getInstance(Activity activity) {
		if (obj == null) {
			synchronized(Class.class) {
				if(obj == null)
				{
					obj = new Global();
					int[] wh = Tool.screenPix(activity);
					// These fields are static, so writing through obj sets the class-wide values
					// read elsewhere as Global.X.
					obj.ScreenWidthPix = wh[0];
					obj.ScreenHeightPix = wh[1];
					obj.SDKLevel = android.os.Build.VERSION.SDK_INT;
					WindowManager wm = activity.getWindowManager();
					Display display = wm.getDefaultDisplay();
					obj.ScreenWidth = display.getWidth();
					obj.ScreenHeight = display.getHeight();
					// For example, a 480 by 800 display gives "480*800".
					obj.ScreenWH = String.valueOf(obj.ScreenWidth) + "*" + String.valueOf(obj.ScreenHeight); 
					ActivityList = new ArrayList<Activity>();
					Global.Host = activity.getText(R.string.host).toString();
					Global.ProgramHost = activity.getText(R.string.programHost).toString();
					// The cache folder sits directly under the external storage root.
					Global.CacheDirectory = android.os.Environment.getExternalStorageDirectory().getPath() + "/beewallpapercache";
				}
			}
		}
		return obj;
	}
	public static Global getInstance(){
    	return obj;
	}
}
