/*
 * Schedules and cancels repeating broadcasts to the two wallpaper-changing receivers. Both start
 * paths go through start, and every alarm uses a PendingIntent built by pending, so a later start
 * or stop for the same receiver affects the alarm set before.
 */
package com.quasarel.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Arms and cancels the alarms that broadcast to the wallpaper changers.
 */
public class ChangeService {

	/** 每隔minutes分钟换一次壁纸；now为true时立即换第一次 */
	public static void StartAutoChange(Context context, int minutes, boolean now) {
		// The long literal makes the multiplication by 1000 produce a long: 60 minutes gives
		// 3,600,000 ms.
		long period = minutes * 60 * 1000L;
		start(context, mfChangeWallpaperService.class, period, now);
	}

	/** 每小时检查一次是否需要换今天的壁纸 */
	public static void StartAutoChangeEveryday(Context context, boolean now) {
		start(context, mfChangeWallpaperEverydayService.class, AlarmManager.INTERVAL_HOUR, now);
	}

	public static void StopAutoChange(Context context) {
		alarm(context).cancel(pending(context, mfChangeWallpaperService.class));
	}

	public static void StopAutoChangeEveryday(Context context) {
		alarm(context).cancel(pending(context, mfChangeWallpaperEverydayService.class));
	}

	private static void start(Context context, Class<?> receiver, long period, boolean now) {
		// With now true the first broadcast is due at once; otherwise it comes one full period
		// later.
		long first = System.currentTimeMillis() + (now ? 0 : period);
		// RTC alarms do not wake a sleeping device; they are delivered when it wakes.
		alarm(context).setRepeating(AlarmManager.RTC, first, period, pending(context, receiver));
	}

	private static AlarmManager alarm(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, Class<?> receiver) {
		// Request code 0 and an explicit intent for the receiver always produce an equal
		// PendingIntent. Setting the alarm again replaces the old one, and cancel finds it.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), 0);
	}
}
