/*
 * When auto-change is switched on in shared preferences, each broadcast sets the wallpaper to a
 * random picture from the configured folder tree. fillPic walks the folder recursively and
 * collects gif, jpg and png files into pics, skipping lastPath. onReceive picks one of those files
 * at random and passes it to setWallpaper, which records the time before starting the change.
 */
package com.quasarel.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quasarel.SetWallPaper;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class mfChangeWallpaperService extends BroadcastReceiver {

	private String lastPath="";
	private ArrayList<String> pics;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// A fresh list for each broadcast, so files from an earlier run are never picked.
		pics=new ArrayList<String>();
		SharedPreferences s = context.getSharedPreferences("",Context.MODE_PRIVATE);
		// Nothing is read or changed when this flag is false or unset.
		Boolean isChange=s.getBoolean("isChangeWallpaper",false);
		if(isChange){
			lastPath=s.getString("lastChangeWallpaperPath", "");
			String directory=s.getString("autoChangeWallpaperDirectory","");
			fillPic(directory);
			// An empty, missing or picture-less folder leaves pics empty, and the wallpaper stays
			// as it is.
			if(pics.size()>0){
				int i=(int)(Math.random()*pics.size());
				setWallpaper(pics.get(i));
				Log.w("",pics.get(i));
			}
		}
	}

	private void setWallpaper(String path){
		SetWallPaper sw=new SetWallPaper();
		SharedPreferences s = context.getSharedPreferences("",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=s.edit();
		// The time of day is recorded too. It is written before SetWallPaper runs, so it is stored
		// whether or not the change succeeds.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		editor.putString("lastChangeWallpaperTimeAtAutoChange", sdf.format(new Date()));
		editor.commit();
		editor.clear();
		sw.SetWallPaper(context, path, new SetWallPaper.FinishCallback(){

			@Override
			public void finished() {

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
					// Leaves out the previous wallpaper, so the random pick cannot repeat it.
					if(!files[i].getPath().equals(lastPath))
						pics.add(files[i].getPath());
				}
			}
	}
}
