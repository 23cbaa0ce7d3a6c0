/*
 * Crops a bitmap through CutImage on a background thread, sets it as the system wallpaper and
 * reports the result to a FinishCallback. Each SetWallPaper overload stores its inputs in fields,
 * then either starts setWallPaper() or posts failure. The worker posts message 0 or 1, and the
 * handler turns it into finished() or failed().
 */
package com.quasarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class SetWallPaper {
	private String path;
	private Activity activity;
	private Bitmap bm;
	private Context context;
	private FinishCallback finishCallback;

	/**
	 * Created without a Looper, so it binds to the creating thread's looper and the callbacks run
	 * on that thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				finishCallback.finished();

				break;
			case 1:
				finishCallback.failed();
				break;
			}
		}
	};

	public interface FinishCallback {
		public abstract void finished();

		/** 没有设置成功时调用 */
		public default void failed() {
		}
	}

	// for activity
	public void SetWallPaper(Activity activity, String bitmapPath,
			FinishCallback finishCallback) {
		// The second argument 1 is passed through as is; if loading yields null, nothing is
		// applied and failed() is called.
		Bitmap bm = CutImage.getLoacalBitmap(bitmapPath, 1);
		this.path = bitmapPath;
		this.bm = bm;
		this.activity = activity;
		this.finishCallback = finishCallback;
		if (bm != null) {
			setWallPaper();
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	// for a non-activity context
	public void SetWallPaper(Context context, String bitmapPath,
			FinishCallback finishCallback) {
		Bitmap bm = CutImage.getLoacalBitmap(bitmapPath, 1);
		this.context = context;
		this.path = bitmapPath;
		this.bm = bm;
		this.activity = null;
		this.finishCallback = finishCallback;
		if (bm != null) {
			setWallPaper();
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	// for activity
	public void SetWallPaper(Activity activity, Bitmap bm,
			FinishCallback finishCallback) {
		// Unlike the two path overloads, this one assigns neither path nor context, so values from
		// an earlier call on the same instance stay in effect.
		this.bm = bm;
		this.activity = activity;
		this.finishCallback = finishCallback;
		if (bm != null) {
			setWallPaper();
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Cropping uses context only when activity is null, but applying the wallpaper prefers context
	 * whenever it is non-null.
	 */
	private void setWallPaper() {
		new Thread() {
			@Override
			public void run() {
				Bitmap b = null;
				if (activity == null) {
					b = CutImage.cutImg(context, new BitmapDrawable(bm), true);
				} else {
					b = CutImage.cutImg(activity, new BitmapDrawable(bm), true);
				}
				try {
					if (context != null) {

						context.setWallpaper(b);

					} else {

						activity.setWallpaper(b);
					}
					b.recycle();
					// The source bitmap is recycled and the path saved only while a non-empty path
					// is held.
					if (path != null && !path.equals("")) {
						bm.recycle();
						SharedPreferences s = null;
						if (activity != null) {
							s = activity.getSharedPreferences("",
									Context.MODE_PRIVATE);
						} else {
							s = context.getSharedPreferences("",
									Context.MODE_PRIVATE);
						}

						SharedPreferences.Editor e = s.edit();
						e.putString("lastChangeWallpaperPath", path);
						e.commit();
						e.clear();
					}
					// Sent only after setWallpaper succeeds; on IOException failed() is called.
					Message msg = handler.obtainMessage(0);
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}
}
