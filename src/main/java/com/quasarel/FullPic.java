/*
 * Shows one image full screen: the file named by the "img" extra, decoded at full resolution, or
 * without that extra the bitmap held in Global.FullPicBitmap. Two taps within 500 ms, or Back,
 * clear that shared reference and finish the activity.
 */
package com.quasarel;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/*
 * 用于全屏显示图片
 */
public class FullPic extends Activity{
	
	private String imgPath;
	/**
	 * Time of the last tap in milliseconds; it starts at 0, so the first tap only records the
	 * time.
	 */
	private long firstClick;
	private static final int DOUBLE_CLICK_TIME = 500;
	private Global global;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.fullpic);
		
		global = Global.getInstance(this);
		Global.ActivityList.add(this);
		imgPath = this.getIntent().getStringExtra("img");
		
		ImageView img = (ImageView)findViewById(R.id.img_fullPic);
		
		if(imgPath == null){
			img.setImageBitmap(Global.getInstance().FullPicBitmap);
			
		}else{
			// Sample size 1 with autoResize off, so even files over 200 KB are decoded unscaled.
			img.setImageBitmap(CutImage.getLoacalBitmap(imgPath,1,false));
		}
		
		img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// 双击关闭
				if (System.currentTimeMillis() - firstClick < DOUBLE_CLICK_TIME) {  
					// The reference is dropped, not recycled, and only when it is set and not yet
					// recycled.
					if(Global.FullPicBitmap != null && !Global.FullPicBitmap.isRecycled()){
						Global.FullPicBitmap = null;
					}
					FullPic.this.finish();
                }
                firstClick = System.currentTimeMillis();  
			}
		});
		
		
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The first, non-repeated Back event releases the shared bitmap and finishes the activity;
	    // other keys keep it open.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
	        this.releaseData();
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);  
	}  

	private void releaseData(){
		Global.FullPicBitmap = null;
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
