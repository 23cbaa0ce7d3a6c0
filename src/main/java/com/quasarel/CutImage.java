/*
 * Fits a wallpaper drawable to the screen: it is scaled to twice the screen width and at least the
 * screen height, then cropped around its centre to either double or single screen width. The
 * Activity and Context overloads read the screen size and pass it on to the size-based version,
 * which calls zoomImage and then cuteImage. matchWH fits a bitmap into a box by its longer side,
 * and getLoacalBitmap decodes a file, halving large ones.
 */
package com.quasarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class CutImage {
	
	/**
	 * 得到切割后的桌面壁纸图片
	 * @param drawableImg
	 * @param doubleWidth
	 * @return
	 */
	public static Bitmap cutImg(Activity activity,Drawable drawableImg,
			boolean doubleWidth){
		
			WindowManager manager = activity.getWindowManager();
			@SuppressWarnings("deprecation")
			Display display = manager.getDefaultDisplay();
			return cutImg(drawableImg, doubleWidth, display.getWidth(),display.getHeight());
	}
	
	/**
	 * 得到切割后的桌面壁纸图片
	 * @param drawableImg
	 * @param doubleWidth
	 * @return
	 */
	public static Bitmap cutImg(Context context,Drawable drawableImg,
			boolean doubleWidth){
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();   
		return cutImg(drawableImg, doubleWidth, dm.widthPixels,dm.heightPixels);
	}
	
	
	/**
	 * 得到切割后的桌面壁纸图片
	 * @param drawableImg
	 * @param doubleWidth
	 * @return
	 */
	public static Bitmap cutImg(Drawable drawableImg,
			boolean doubleWidth, int W, int H){
		
		
		int imgLeft = 0;
		int imgTop = 0;
		int imgWidth = 0;
		int imgHeight = 0;
		//zoom
		Bitmap img = Tool.drawableToBitmap(drawableImg);
		// Target width is 2*W with height kept in proportion; if that falls short of H, height
		// becomes H and width follows. E.g. W=720, H=1280: a 1000x1500 image goes to 1440x2160, a
		// 2000x1000 image to 2560x1280.
		if(W != W*2 || img.getHeight() != H){
			int s_w = img.getWidth();
			int _w = W*2, _h = img.getHeight()*_w/s_w;
			if(_h < H){
				_h = H;
				_w = img.getWidth()*_h/img.getHeight(); 
			}
			img = zoomImage(img, _w, _h);
		}
		
		if(doubleWidth){
			//设置要切的矩形
			imgWidth = W*2;
			imgHeight = H;
			//x-left
			imgLeft = (img.getWidth() - imgWidth)/2;
			imgTop = (img.getHeight() - imgHeight)/2;
			
			return cuteImage(img, imgLeft, imgTop, imgWidth, imgHeight);
			
		}else{
			//切图中间的那块矩形
			imgWidth = W;
			imgHeight = H;
			
			//x-left
			imgLeft = (img.getWidth() - imgWidth)/2;
			// The same image gives a 720x1280 crop at left 360, top 440.
			imgTop = (img.getHeight() - imgHeight)/2;
			
			return cuteImage(img, imgLeft, imgTop, imgWidth, imgHeight);
		}
		
	}
	
	public static Bitmap cuteImage(Bitmap imgBit, int left,int top,
			int width, int height){
		return Bitmap.createBitmap(imgBit, left, top, width, height);
	}
	
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth,  
            int newHeight) {  
		// A recycled bitmap comes back unchanged, and if createBitmap runs out of memory the
		// unscaled original is returned, so callers can't rely on getting the requested size.
		if(!bgimage.isRecycled()){
			// 获取这个图片的宽和高  
        	int width = bgimage.getWidth();  
        	int height = bgimage.getHeight();  
        	// 创建操作图片用的matrix对象  
        	Matrix matrix = new Matrix();  
        	// 计算缩放率，新尺寸除原始尺寸  
        	float scaleWidth = ((float) newWidth) / width;  
        	float scaleHeight = ((float) newHeight) / height;  
        	// 缩放图片动作  
        	matrix.postScale(scaleWidth, scaleHeight);  
        	Bitmap bitmap = bgimage;
        	try{
        		
        		bgimage = Bitmap.createBitmap(bitmap, 0, 0, width, height,  
        			matrix, true);
        		bgimage.setDensity(bgimage.getDensity());
        		
        	}catch(OutOfMemoryError e){
        		
        	}
        	
        	
		}

    	return bgimage;  
	}
	
	public static int[] matchWH(Bitmap bm,int maxW,int maxH){
		int[] size ;
		// A null bitmap yields {0,0}. Otherwise portrait bitmaps take maxH and scale their width,
		// while landscape and square ones take maxW; e.g. 600x900 in a 300x450 box gives 300x450.
		if(bm == null){
			size = new int[2];
			return size;
		}
		int w = 0,h = 0;
		if(bm.getHeight() > bm.getWidth() ){
			h = maxH;
			w = bm.getWidth() * h/bm.getHeight();
		}else{
			w = maxW;
			h = bm.getHeight() * w/bm.getWidth();
		}
		size = new int[]{w,h};
		return size;
		
	}
	
	/**
	 * 读取本地图片文件为Bitmap
	 * @param filePath 图片路径
	 * @param sampleSize 分辨率比例
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String filePath, int sampleSize,boolean autoResize) {
		try {
			File f = new File(filePath);
			// File.length() is 0 for a missing file, so only an existing file over 200 KB, with
			// autoResize on and the default sample size of 1, is decoded at inSampleSize 2, half
			// width and height. Any exception yields null.
			if(autoResize && f.length() > 200 * 1024 && sampleSize == 1){
				//图片size > 200K
				sampleSize = 2;
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Auto-resize is on in this overload.
	 */
	public static Bitmap getLoacalBitmap(String filePath, int sampleSize) {
		return getLoacalBitmap(filePath, sampleSize,true);
	}
		
}
