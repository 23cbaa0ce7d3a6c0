/*
 * Stateless helpers that the screens call for display and network queries, toast and loading-label
 * display, stream and bitmap conversion, directory setup, and small string and date parsing. Only
 * one method keeps state: buildSaveDirectory stores its default path in the empty-named
 * preferences file, which Helper, SetEveryday and UpdateOnline also open. CreateCacheDirectory
 * reads Global.CacheDirectory at call time, so that field must hold a path first.
 */
package com.quasarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 公用的静态方法
 */
public class Tool {

	/** 屏幕的宽和高（像素） */
	public static int[] screenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place; the pixel sizes are those of the default display, not of
		// this activity's window.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 网络是否可用 */
	public static boolean CheckIntenet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The service can be missing, and getActiveNetworkInfo returns null when no network is
		// active; either case yields false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void Toast(Context context, String text) {
		// Short overload; it passes LENGTH_SHORT to the full version below.
		Toast(context, text, android.widget.Toast.LENGTH_SHORT);
	}

	/** 用toast布局显示提示 */
	public static void Toast(Context context, String text, int duration) {
		// The layout R.layout.toast must contain a TextView with id lblToast, or the cast line
		// below throws.
		View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) v.findViewById(R.id.lblToast)).setText(text);
		// Builds the toast directly so it can carry the custom view, instead of using makeText.
		android.widget.Toast t = new android.widget.Toast(context);
		t.setView(v);
		t.setDuration(duration);
		t.show();
	}

	/** 在页面上方y像素处显示加载文字 */
	public static void ShowLoading(Activity activity, TextView txt, int y) {
		// The label is laid over the activity's content with wrap-content size, y pixels from the
		// top and 10 from the left. txt must not already have a parent, so HideLoading has to run
		// before it is shown again.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = y;
		params.leftMargin = 10;
		activity.addContentView(txt, params);
	}

	public static void HideLoading(Activity activity, TextView txt) {
		// A null label or one already removed is skipped, so repeated calls do nothing harmful.
		if (txt != null && txt.getParent() != null) {
			((ViewGroup) txt.getParent()).removeView(txt);
		}
	}

	public static String inputStream2String(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Copies 1024-byte chunks until read returns -1, then decodes them all as UTF-8. in is
			// not closed here; the caller still owns it.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any read or decoding failure gives an empty string, which callers can't tell apart
			// from an empty stream.
			return "";
		}
	}

	/** 取得保存目录，没有则在SD卡上建立 */
	public static String buildSaveDirectory(Context context) {
		// The empty file name selects the same preferences file that the other screens share.
		SharedPreferences s = context.getSharedPreferences("", Context.MODE_PRIVATE);
		String path = s.getString("savePath", "");
		// On the first call there is no savePath yet, so the SD-card default is saved. Later calls
		// return the stored path even if it was changed elsewhere.
		if (path.equals("")) {
			path = Environment.getExternalStorageDirectory().getPath() + "/beewallpaper";
			SharedPreferences.Editor editor = s.edit();
			editor.putString("savePath", path);
			editor.commit();
		}
		File f = new File(path);
		// If the folder is missing and can't be made, the result is "", but the saved savePath is
		// left as it is.
		if (!f.exists() && !f.mkdirs()) {
			return "";
		}
		return path;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable already holds a bitmap, so that one is returned as it is.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn at their intrinsic size. A drawable without one reports -1,
		// and createBitmap rejects sizes that are not positive.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw nothing into the canvas; this stretches it over
		// the whole bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean CreateCacheDirectory() {
		File f = new File(Global.CacheDirectory);
		// True when the folder already exists or mkdirs made it.
		return f.exists() || f.mkdirs();
	}

	public static String GetFileNameInUrl(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/** 星期一为1，星期日为7 */
	public static int dayForWeek(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		// Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 makes Monday 1, and
		// Sunday becomes 0, which the next line turns into 7. A date not in yyyy-MM-dd form makes
		// parse throw out of this method.
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}

	/** 通知媒体库扫描新文件 */
	public static void UpdateMediaLibrary(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(path))));
	}
}
