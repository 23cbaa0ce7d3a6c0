/*
 * Sets the wallpaper at most once per calendar day, whenever a broadcast arrives. onReceive reads
 * the last change date and last wallpaper path from shared preferences. If the date is not today,
 * it asks getPic for a path and passes it to setWallpaper. getPic takes the entry for the current
 * weekday index from a "|"-separated setting; that entry is either one picture file or a folder,
 * and for a folder fillPic gathers the pictures and one is picked at random. The fields are
 * refilled on every onReceive, and context must be set before getPic or the callback reads it.
 */
package com.quasarel.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quasarel.SetWallPaper;
import com.quasarel.Tool;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class mfChangeWallpaperEverydayService extends BroadcastReceiver {// 每周壁纸服务

	/**
	 * Path that fillPic skips, so a pick from a folder does not repeat the previous wallpaper
	 * file.
	 */
	private String lastPath="";
	private ArrayList<String> pics;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// Starts empty on each broadcast, so only files found in this run can be picked.
		pics=new ArrayList<String>();
		SharedPreferences s = context.getSharedPreferences("",Context.MODE_PRIVATE);
		String dateStr=s.getString("lastChangeWallpaperTime", "");
		lastPath=s.getString("lastChangeWallpaperPath", "");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			 date=sdf.parse(dateStr);//上次更壁纸的日期
		} catch (ParseException e) {
		}
		// Both dates are compared as yyyy-MM-dd text, so only the calendar day matters. A missing
		// or unparsable stored date counts as not today.
		if(date==null||!sdf.format(date).equals(sdf.format(new Date()))){//今天没有更换壁纸
  			String path=getPic();
  			if(!path.equals(""))
  				setWallpaper(path);
  			Log.w("",path);
		}
	}
	
	private String getPic(){

    	// Falls back to the first entry if Tool.dayForWeek throws.
    	int day=1;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			day=Tool.dayForWeek(sdf.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences s = context.getSharedPreferences("",Context.MODE_PRIVATE);
		String[] paths=s.getString("changeWallpaperEverydayPath", "").split("\\|");
		// Entry day-1 is used: with "A|B|C" and day 2 the entry is "B". A day index past the end
		// gives no picture.
		if(paths.length>=day)
		{
			String s1=paths[day-1];
			// A dot after the last "/" is taken to mean a single file rather than a folder, e.g.
			// "/a/b.jpg" is returned as is; an entry with no "/" is read whole.
			if(s1.substring(s1.lastIndexOf("/")+1).indexOf(".")>-1)
				return s1;
			fillPic(s1);
			if(pics.size()>0)
			{
				// Math.random() is below 1, so the index runs from 0 to size-1: 0.9 with 3
				// pictures gives 2.
				int i=(int)(Math.random()*pics.size());
				return pics.get(i);
			}
		}
		
		Log.w("",day+"");
		return "";
	}

	private void setWallpaper(String path){
		SetWallPaper sw=new SetWallPaper();
		sw.SetWallPaper(context, path, new SetWallPaper.FinishCallback(){

			@Override
			public void finished() {
				SharedPreferences s = context.getSharedPreferences("",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=s.edit();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// The date is stored only when SetWallPaper calls finished, so until then a later
				// broadcast on the same day tries again.
				editor.putString("lastChangeWallpaperTime", sdf.format(new Date()));
				editor.commit();
				editor.clear();
			}
			
		});
	}

	private void fillPic(String path){
		File file=new File(path);
		if(!file.exists()){
			return;
		}
		FileFilter ff=new FileFilter(){
			@Override
			public boolean accept(File f) {
				// Keeps folders for recursion and names ending in .gif, .jpg or .png, matched
				// case-sensitively.
				if(f.isDirectory()||f.getName().matches("^.*?\\.(gif|jpg|png)$"))
					return true;
				return false;
			}};
			File[] files =file.listFiles(ff);
			// listFiles gives null for a file or a folder that cannot be listed.
			for(int i=files==null?-1:files.length-1;i>-1;i--){
				if(files[i].isDirectory()){
					fillPic(files[i].getPath());
				}else{
					// Leaves out the previous wallpaper, so a folder pick changes the picture
					// whenever another file exists.
					if(!files[i].getPath().equals(lastPath))
						pics.add(files[i].getPath());
				}
			}
	}
}
