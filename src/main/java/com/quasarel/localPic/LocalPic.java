/*
 * Browses the pictures saved under the app's save folder and acts on the one selected. fillPic
 * collects gif, jpg and png files recursively, sorts them newest first and hands their paths to an
 * ImageAdapter for the Gallery. Picking an item calls setImg, which sets curPath, shows a scaled
 * preview in the ImageSwitcher and enables the buttons. The set, delete and crop buttons all work
 * on curPath. Crop sends a system crop intent that writes to a temp file; the result becomes the
 * wallpaper, and the handler then deletes the temp file. A double tap on the preview opens
 * FullPic, and Back releases the lists and bitmap and closes the screen.
 */
package com.quasarel.localPic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quasarel.CutImage;
import com.quasarel.FullPic;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.SetWallPaper;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;
import com.quasarel.netPic.WPs;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class LocalPic extends Activity implements ViewSwitcher.ViewFactory{

	private LinearLayout llDel;
	private LinearLayout llSet;
	private LinearLayout llCut;
	/**
	 * Set by fillPic; when it is empty no pictures are loaded and imgAdapter stays null.
	 */
	private String saveDirectory;
	private ProgressDialog proDia;
	/**
	 * The same list object is given to ImageAdapter, so removing from it here changes what the
	 * Gallery shows.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private Gallery gall; 
	private ImageAdapter imgAdapter;
	private Global global;
	private ImageSwitcher is;
	private Bitmap curBitmap;
	/**
	 * Holds files with their dates only while fillPic sorts them; it is cleared afterwards.
	 */
	private  ArrayList <FileObject> fileList = new ArrayList<FileObject>();
	/**
	 * Path of the selected picture that the set, delete, crop and full-screen actions use.
	 */
	private String curPath="";
	private boolean isBadImg=false;
	/**
	 * Crop output file; it is deleted after the cropped picture is set as wallpaper.
	 */
	private File tempFile;
	/**
	 * Request code that onActivityResult checks to recognise the crop result.
	 */
	private static int CROP_IMAGE=1;
	private final static int DOUBLE_CLICK_TIME = 500;//双击间隔500ms  
	/**
	 * Cached wallpaper minimum size; 0 means it has not been read yet.
	 */
	private int w=0;
	private int h=0;

	/**
	 * Message 0 deletes the crop temp file and is sent from the crop result's finished callback.
	 */
	private final Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
	        case 0:
	        	if(tempFile!=null)
	        		tempFile.delete();
	          break;
	      }
	    }
	  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localpic);
		// 销毁网络图片对象
		WPs.Release();
		global = Global.getInstance();
		Global.getInstance(this);
		Global.ActivityList.add(this);
		
		gall=(Gallery) findViewById(R.id.gaLocalP);
		// Must run before setImg is called at the end of onCreate, since setImg reads imgAdapter.
		fillPic();
		

		is=(ImageSwitcher) findViewById(R.id.swLocalPic);
		is.setFactory(new switcherFactory(this));
		is.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		is.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
		is.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long secondClick = System.currentTimeMillis();
				// Compares with the previous tap: taps at 1000 ms and 1400 ms differ by 400, under
				// 500, so FullPic opens.
				if(secondClick-firstClick < DOUBLE_CLICK_TIME ){
					Intent intent=new Intent(LocalPic.this,FullPic.class);
					intent.putExtra("img", curPath);
					startActivity(intent);
				}
				firstClick=System.currentTimeMillis();
			}});

		gall.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setImg(position);
			}
		});
		
		llSet = (LinearLayout) findViewById(R.id.llSet_local);
		llSet.setEnabled(true);
		llSet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is dismissed in both finished and failed.
				proDia=ProgressDialog.show(LocalPic.this, "", "设置壁纸中 ", true);
					SetWallPaper sw=new SetWallPaper();
					sw.SetWallPaper(LocalPic.this, curPath, new SetWallPaper.FinishCallback(){
						@Override
						public void finished() {
							if(proDia!=null)
								proDia.dismiss();
							Tool.Toast(LocalPic.this, "设置壁纸成功",10);
						}
						@Override
						public void failed() {
							if(proDia!=null)
								proDia.dismiss();
							Tool.Toast(LocalPic.this, "设置壁纸失败",10);
						}
					});
			}
		});
		llDel = (LinearLayout) findViewById(R.id.llDel_local);
		llDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dig=new AlertDialog.Builder(LocalPic.this);
				dig.setMessage("确定要删除这张壁纸?").setCancelable(false)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		               public void onClick(DialogInterface dialog, int id) {   
		            	   // The file goes first, then the list entry at the Gallery's selected
		            	   // position, so that position must match curPath.
		            	   new File(curPath).delete();
		            	   int selectedIndex=gall.getSelectedItemPosition();
		            	   imgList.remove(selectedIndex);
		            	   imgAdapter.notifyDataSetChanged();
		            	   // The selection moves back one: deleting index 3 shows index 2, while
		            	   // deleting index 0 shows the new index 0. When no picture is left, the
		            	   // preview is hidden and delete is disabled.
		            	   if(selectedIndex>0){
		            		   gall.setSelection(selectedIndex-1, true);
		            		   setImg(selectedIndex-1);
		            	   }else if(imgList.size()>0){
		            		   gall.setSelection(selectedIndex, true);
		            		   setImg(selectedIndex);
		            	   }else{
		            		   llDel.setEnabled(false);
		            		   is.setVisibility(View.GONE);
		            	   }	            		
		               
		               }   
		           })   
				    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
				    	   public void onClick(DialogInterface dialog, int id){   
				    		   dialog.cancel();   
				               }   
				             });   
				    dig.show(); 
											
			}});
		llCut=(LinearLayout) findViewById(R.id.llCut_local);
		llCut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setCut();
			}							
		});
		
		// All three start disabled and are enabled by setImg once a picture is selected.
		llDel.setEnabled(false);
		llSet.setEnabled(false);
		llCut.setEnabled(false);
		
//		退出
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.llBack_local);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				releaseData();
				// The released lists and bitmap can't be used again, so this screen closes.
				finish();
				Intent intent=new Intent (LocalPic.this,WallPaperActivity.class);
				startActivity(intent);
			}
			
		});
		// Selects the newest picture when the list is non-empty; with no adapter or no pictures
		// the preview is hidden.
		if(imgAdapter!=null&&imgAdapter.imgList.size()>0){
			gall.setSelection(0,true);
			setImg(0);
		}else{
			is.setVisibility(View.GONE);
		}
	}
	private long firstClick;
	/**
	 * Loads the picture with CutImage.getLoacalBitmap at the value 2 and scales it to fit a box
	 * (ScreenWidthPix-40) wide by (ScreenWidthPix+100) high; for a 480-pixel screen that box is
	 * 440x580. Delete and crop are enabled either way. Set is enabled only when decoding gives a
	 * bitmap; otherwise bad_img is shown and set stays off.
	 */
	private void setImg(int i){
		isBadImg=false;
		curPath=imgAdapter.imgList.get(i);
		LinearLayout layout=(LinearLayout) findViewById(R.id.llLocalPicTop);
		curBitmap = CutImage.getLoacalBitmap(imgAdapter.imgList.get(i),2);
		llDel.setEnabled(true);
		llCut.setEnabled(true);
		
		if(curBitmap!=null){
			llSet.setEnabled(true);
			int w= Global.ScreenWidthPix-40;
			int h= Global.ScreenWidthPix+100;
			int[] wh=CutImage.matchWH(curBitmap,w,h);
			curBitmap=CutImage.zoomImage(curBitmap,wh[0],wh[1]);
			is.setImageDrawable(new BitmapDrawable(curBitmap));
		}else{
        	is.setImageResource(R.drawable.bad_img);
        	isBadImg=true;
        	llSet.setEnabled(false);
		}
	}
	
	/**
	 * Looks up the picture in MediaStore by DATA equal to the path or to "/mnt" plus the path, so
	 * "/sdcard/a.jpg" also matches "/mnt/sdcard/a.jpg". Returns the content Uri of the first
	 * match, or null.
	 */
	private Uri getUri(String path){
		Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
		String[] proj = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };  
		Cursor cursor = getContentResolver().query(  
		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
		proj,   
		MediaStore.Images.Media.DATA+"=? or "+MediaStore.Images.Media.DATA+"=?",   
		new String[]{"/mnt"+path,path},   
		null);
		Uri u =null;
		if(cursor.moveToFirst()){  
		    long imageID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));  
		    u = ContentUris.withAppendedId(imgUri,imageID);  
		}  
		cursor.close();
		return u;
	}
	
	private void setCut(){
		Uri uri = getUri(curPath);
		if(uri==null){
			// Not in MediaStore yet: drops the first path segment and rebuilds the path under the
			// external storage folder, so "/sdcard/wp/a.jpg" becomes "<external>/wp/a.jpg". It
			// asks the media scanner for that file, waits one second on the calling thread, then
			// queries again.
			File f = new File(Environment.getExternalStorageDirectory().getPath()+curPath.substring(curPath.indexOf("/", 1)));
			Uri fUri=Uri.fromFile(f);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,fUri));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}  
			uri = getUri(curPath);
		}
		if(uri!=null){
			llCut.setVisibility(View.VISIBLE);
			llCut.setEnabled(true);
			// aspectX and aspectY take the wallpaper's desired minimum size, so the crop frame
			// keeps the wallpaper's proportions.
			if(w==0){
				w=getWallpaperDesiredMinimumWidth();
				h=getWallpaperDesiredMinimumHeight();
			}
			// The crop activity writes into this file, which is created first if it is missing.
			tempFile=new File(getTempPath());
			if(!tempFile.exists()){
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
			   Intent intent = new Intent("com.android.camera.action.CROP");
			   intent.setData(uri);
			   intent.putExtra("crop", "true");
			   intent.putExtra("aspectX",w);
			   intent.putExtra("aspectY", h);
			   intent.putExtra("output", Uri.parse("file://"+tempFile.getAbsolutePath()));
			   if(intent != null){
				   startActivityForResult(intent, CROP_IMAGE);
			   }
		}else{
			Tool.Toast(this,"此图片暂时不支持裁剪操作，您可以选择直接设置壁纸", Toast.LENGTH_LONG);
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data){
		// Only a successful crop result is handled; a cancel leaves the wallpaper and the temp
		// file as they are.
		if(resultCode==RESULT_OK){
			if(requestCode==CROP_IMAGE){
				proDia=ProgressDialog.show(this, "", "设置壁纸中 ", true);
				// Decodes the cropped temp file at the value 1 and passes the bitmap, not a path,
				// to SetWallPaper.
				Bitmap bm = CutImage.getLoacalBitmap(getTempPath(),1);
				SetWallPaper sw=new SetWallPaper();
				sw.SetWallPaper(this, bm, new SetWallPaper.FinishCallback(){

					@Override
					public void finished() {
						if(proDia!=null)
							proDia.dismiss();
						Tool.Toast(LocalPic.this, "设置壁纸成功",Toast.LENGTH_LONG);
						Message message = handler.obtainMessage(0);
						handler.sendMessage(message);
						// The bitmap is recycled only on success; the temp file is deleted through
						// the handler.
						bm.recycle();
					}
					@Override
					public void failed() {
						if(proDia!=null)
							proDia.dismiss();
						Tool.Toast(LocalPic.this, "设置壁纸失败",Toast.LENGTH_LONG);
					}});
				
			}
		}
	}
	/**
	 * Fixed name inside the save folder, so each crop overwrites the previous output.
	 */
	private String getTempPath() {
		return saveDirectory + "/t.temp";
	}
	/**
	 * With an empty save folder it returns before setting any adapter. Otherwise it copies the
	 * sorted paths into imgList and empties fileList once the paths are copied.
	 */
	private void fillPic(){
		saveDirectory= Tool.buildSaveDirectory(this);
		if(saveDirectory.equals("")){
			return ;
		}
		fillPic(saveDirectory);
		sort(fileList);
		for(FileObject f : fileList){
			imgList.add(f.FileName);
		}
		fileList.clear();
		try {
			imgAdapter=new ImageAdapter(this,imgList);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		gall.setAdapter(imgAdapter);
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
					// Keeps the absolute path and modification date so sort can order the files
					// newest first.
					fileList.add(new FileObject(files[i].getAbsolutePath(),new Date(files[i].lastModified())));
				}
			}
	}
	// 按修改时间从新到旧排序
	private void sort(ArrayList<FileObject> al)
	  {
		// Bubble sort: each pass moves the oldest remaining file to the end. Dates [1,3,2] become
		// [3,1,2] and then [3,2,1]; equal dates keep their order.
		for(int i=0;i<al.size();i++){
			for(int j=0;j<al.size()-i-1;j++){
				if(al.get(j).LastModified.getTime()<al.get(j+1).LastModified.getTime()){
					FileObject temp=al.get(j);
					al.set(j, al.get(j+1));
					al.set(j+1, temp);
				}
			}
		}
	  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press releases the data and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			releaseData();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Recycles the preview bitmap and drops this activity's list references; the adapter keeps its
	 * own reference to the list.
	 */
	private void releaseData(){
		if(curBitmap!=null&&!curBitmap.isRecycled())
			curBitmap.recycle();
		imgList=null;
		fileList=null;
	}

	/**
	 * Pairs a picture's absolute path with its modification date for sorting.
	 */
	public class FileObject{
		public FileObject(String f,Date d){
			FileName=f;
			LastModified=d;
		}
		public String FileName;
		public Date LastModified;
	}

	/**
	 * Makes the ImageView children the ImageSwitcher swaps between, each wrapped to its content
	 * with the picbg background.
	 */
	class switcherFactory implements ViewSwitcher.ViewFactory
	{
	    private Context context;
	    
	    public switcherFactory(Context context)
	    {
	        this.context=context;
	    }
	    
	    public View makeView(){
	        // 让其自动产生一张图片  
	        ImageView imageView = new ImageView(context);
	        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
	        imageView.setBackgroundResource(R.drawable.picbg);
	        return imageView;  
	    }

	}
	@Override
	public View makeView() {
		return null;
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
