/*
 * Lets the user browse folders in a grid and pick either an image file or the current folder, then
 * stores the choice in private preferences and returns to a screen chosen by the "type" extra.
 * onCreate reads the extras, shows the bottom bar in folder mode and calls fill, which lists a
 * directory into list and curPath; clicks, back, new-folder and confirm all read that state. Type
 * 0 stores "savePath" and opens Config, type 1 stores "autoChangeWallpaperDirectory" and opens
 * Helper, type 2 writes slot "day" of a pipe-separated path list and opens SetEveryday.
 */
package com.quasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.config.Config;
import com.quasarel.helper.Helper;
import com.quasarel.helper.SetEveryday;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * this act used to show Image File Browser and so on
 */
public class FileBrowser extends Activity {
	
	/**是否选择目录 false则选择文件*/
	private boolean selectDirectory = false;
	/**
	 * Destination selector from the "type" extra; values other than 0, 1 or 2 make confirm and
	 * cancel do nothing.
	 */
	private int type = 0;
	/**
	 * Index of the slot in the pipe-separated everyday path list that a type-2 choice replaces.
	 */
	private int day = 0;
	/**文件过滤器*/
	private FileFilter fileFilter;
	/**当前主目录下的信息List*/
	private List<HashMap<String,String>> list;
	/**文件主路径*/
	private String defaultDirectory = "";
	/**当前路径*/
	private String curPath;
	
	private GridView gv;
	private SharedPreferences shareP;
	
	public class FILEFILTER{
		public final static int Img = 1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);
		
		Global.getInstance(this);
		// Registered in the global activity list here; onDestroy removes it.
		Global.ActivityList.add(this);
		
		// Every write below goes to this one private preferences file.
		shareP = getSharedPreferences("",MODE_PRIVATE);
		Intent intent = this.getIntent();
		//是否选择目录 false则选择文件
		selectDirectory = intent.getBooleanExtra("selectDirectory", false);
		defaultDirectory = intent.getStringExtra("defaultDirectory");
		
		type = intent.getIntExtra("type", 0);
		day = intent.getIntExtra("day", 0);
		
		gv = (GridView)this.findViewById(R.id.gv_fileB);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// list is rebuilt by each fill, so position indexes the folder now shown. Folders
				// are entered in both modes; a file tap acts only in file mode.
				HashMap<String,String> h = list.get(position);
				
				//如果是目录，进入下一级目录
				if(h.get("isDirectory").equals("true")){
					fill(new File(h.get("path")));
				}else if(!selectDirectory){
					//选择文件
					selectedFile(h);
				}
				
			}
		});

		if(selectDirectory){
			//显示bottom
			LinearLayout llBottom = (LinearLayout)this.findViewById(R.id.llBottom_fileB);
			llBottom.setVisibility(View.VISIBLE);
		}else{
			//选择文件
			getFilter(intent.getIntExtra("filter", FILEFILTER.Img));
		}

		// A passed defaultDirectory is used as is; without one, /sdcard when it exists, else "/".
		if(defaultDirectory == null && new File("/sdcard").exists()){
			defaultDirectory = "/sdcard";
		}else if(defaultDirectory == null){
			defaultDirectory = "/";
		}

		fill(new File(defaultDirectory));
		
		TextView btnBack = (TextView)findViewById(R.id.btnBack_fileB);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
		TextView btnNew = (TextView)findViewById(R.id.btnCreateDirectory_fileB);
		btnNew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createDirectory();
			}
		});
		
		TextView btnOK = (TextView)this.findViewById(R.id.btnOk_fileB);
		btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedDirectory();
			}
		});
		TextView txtCancel = (TextView)this.findViewById(R.id.btnCancel_fileB);
		txtCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	/**
	 * 根据主目录填充本页面
	 * @param _file
	 */
	private void fill(File _file){
		// fileFilter stays null in folder mode or for an unknown filter extra, so the image filter
		// applies there too and images show beside folders.
		if(fileFilter == null){
			getFilter(FILEFILTER.Img);
		}
		// listFiles returns null when the path is not a readable directory; the loop is then
		// skipped and the grid is emptied.
		File[] files = _file.listFiles(fileFilter);

		list= new ArrayList<HashMap<String, String>>();
		
		curPath = _file.getPath();
		TextView lblPath = (TextView)this.findViewById(R.id.lblPath_fileB);
		lblPath.setText(curPath);
		
		if(files != null)
		for(File file : files){
			HashMap<String,String> h = new HashMap<String,String>();
			h.put("name", file.getName());
			h.put("path", file.getPath());
			// Stored as the string "true" or "false", which the click handler and the adapter
			// compare against.
			h.put("isDirectory",String.valueOf(file.isDirectory()));
			list.add(h);
		}
		
		//填充
		FileBrowserAdapter adapter;
		try {
			adapter = new FileBrowserAdapter(this,list);
			gv.setAdapter(adapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上一级目录
	 */
	private void back(){
		File f = (new File(curPath)).getParentFile();
		// "/" has no parent, so at the root a toast is shown instead.
		if(f != null){
			fill(f);
		}else{
			Toast.makeText(this, "已经是顶级目录了", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 创建文件夹
	 */
	private void createDirectory(){
		// New folders are only offered under paths whose first seven characters are "/sdcard".
		if(curPath.length() >= 7 && curPath.substring(0,7).equals("/sdcard")){
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setTitle("请输文件夹名称").setView(
				input)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
	
					int which) {
						String v = input.getText().toString();
						Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
						// The pattern needs at least one letter or digit, so an empty name is
						// refused here and the length check only bounds it at 15.
						if(!p.matcher(v).matches()){
							Toast.makeText(FileBrowser.this, "文件夹名称只能数字和字母", Toast.LENGTH_LONG).show();
						}else{
							if(v.length() >= 0 && v.length() <= 15){
								File file = new File(curPath + "/" + v);
								// On success the grid moves into the new folder.
								if(file.mkdirs()){
									fill(file);
									Toast.makeText(FileBrowser.this, "创建成功", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(FileBrowser.this, "创建失败", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(FileBrowser.this, "文件夹名称只能是1~15个字符之间", Toast.LENGTH_LONG).show();
							}
							
						}
					}
				}).setNegativeButton("取消", null).show();
		}else{
			Toast.makeText(this, "此目录下不能创建文件夹", 3).show();
		}
		
	}

	/**
	 * 设置选择好的文件夹路径到主程式
	 */
	private void selectedDirectory(){
		SharedPreferences.Editor editor = shareP.edit();
		// Types 0 and 1 commit the current folder under their key before finishing and starting
		// the target screen; type 2 hands it to setEverydayPath.
		switch(type){
		case 0:
			editor.putString("savePath", curPath);
			editor.commit();
			editor.clear();
			Intent intent = new Intent(FileBrowser.this, Config.class);
			FileBrowser.this.finish();
			startActivity(intent);
			break;
		case 1:
			//autoChangeWallpaperDirectory
			editor.putString("autoChangeWallpaperDirectory", curPath);
			editor.commit();
			editor.clear();
			intent = new Intent(this, Helper.class);
			this.finish();
			startActivity(intent);
			break;
		case 2:
			setEverydayPath(curPath);
			
			break;
		}
	}
	
	
	private void selectedFile(HashMap<String,String> h){
		// Only type 2 uses a picked file; other types ignore file taps.
		switch(type){
		case 2:
			setEverydayPath(h.get("path"));
			break;
		}
		
	}
	
	/**
	 * 回到主程式
	 */
	private void cancel(){
		// Leaves without writing anything, going to the same screen the type would confirm to.
		switch(type){
		case 0:
			Intent intent = new Intent(FileBrowser.this, Config.class);
			FileBrowser.this.finish();
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this, Helper.class);
			this.finish();
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, SetEveryday.class);
			this.finish();
			startActivity(intent);
			break;
		}
	}
	
	private void setEverydayPath(String _path){
		SharedPreferences.Editor editor = shareP.edit();
		
		// split drops trailing empty strings, and an empty stored value gives one empty slot. E.g.
		// "a|b|c" with day 1 and path /sdcard/x becomes "a|/sdcard/x|c"; if day is past the last
		// slot the string is written back without the new path.
		String[] path = shareP.getString("changeWallpaperEverydayPath", "").split("\\|");
		if(path.length > day){
			path[day] = _path;	
		}
		String paths = "";
		// Each slot is prefixed with "|", and the leading one is then cut off.
		for(int i = 0;i < path.length;i++){
			paths += "|" + path[i];
		}
		if(paths.length() > 0){
			paths = paths.substring(1);
		}

		editor.putString("changeWallpaperEverydayPath", paths);
		editor.commit();
		editor.clear();
		Intent intent = new Intent(this, SetEveryday.class);
		this.finish();
		startActivity(intent);
	}
		
	
	private void getFilter(int filter){
		switch (filter){
			case FILEFILTER.Img:
				fileFilter = new FileFilter(){

					@Override
					public boolean accept(File f) {
						// Accepts every directory and any name ending in lowercase .gif, .jpg or
						// .png; matches must cover the whole name.
						return f.isDirectory() || (f.getName().matches("^.*?\\.(gif|jpg|png)$"));
					}
				};
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
