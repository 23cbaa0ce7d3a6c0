/*
 * On any broadcast it receives, re-arms a repeating alarm from saved preferences. If
 * isChangeWallpaper is set, the alarm repeats every chosen number of minutes and targets
 * mfChangeWallpaperService. Otherwise, if isChangeWallpaperEveryday is set, it repeats hourly and
 * targets mfChangeWallpaperEverydayService. With neither flag set, nothing is scheduled.
 */
package com.quasarel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quasarel.helper.mfChangeWallpaperEverydayService;
import com.quasarel.helper.mfChangeWallpaperService;

public class MfBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences appInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
		if(appInfo.getBoolean("isChangeWallpaper", false))//是否定时换老婆
		{
			int autoChangeWallpaperInterval = appInfo.getInt("autoChangeWallpaperInterval", 60);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent mfIntent=new Intent(context, mfChangeWallpaperService.class);
			// getBroadcast means the alarm is delivered as a broadcast to that class. Request code
			// 0 with no flags reuses a matching existing PendingIntent, so setRepeating replaces
			// any earlier alarm for it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mfIntent, 0);
			// The interval is in minutes, 60 when never chosen, as at app start. Start time 0 is
			// in the past, so the first alarm fires at once.
			am.setRepeating(AlarmManager.RTC, 0, (autoChangeWallpaperInterval * 60 * 1000), pendingIntent);//每隔n分钟换个老婆
		}else if(appInfo.getBoolean("isChangeWallpaperEveryday", false)){
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent mfIntent=new Intent(context, mfChangeWallpaperEverydayService.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mfIntent, 0);
			// INTERVAL_HOUR is 3600000 ms; the first alarm also fires at once because the start
			// time is 0.
			am.setRepeating(AlarmManager.RTC, 0, AlarmManager.INTERVAL_HOUR, pendingIntent);//每隔一小时触发一次
		}
	}
}
