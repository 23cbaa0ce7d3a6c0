/*
 * Keeps a disk cache of downloaded pictures in Global.CacheDirectory, with an in-memory list of
 * their entries ordered newest first. getInstance builds the single instance and runs loadImages
 * to scan the directory, and Reload throws it away and rebuilds it. Append writes a drawable as a
 * JPEG, puts its entry at the front and deletes the oldest files once CacheCount is reached.
 * GetImage finds an entry by file name and decodes it from disk.
 */
package com.quasarel.netPic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quasarel.CutImage;
import com.quasarel.Global;
import com.quasarel.Tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Cache {

	public int CacheCount;
	public ArrayList<Image> Images;
	public boolean LoadedClass;
	private static Cache obj = null;
	private static Global g;

	private Cache() {
		this.CacheCount = 50;
	}

	/**
	 * Dropping the instance makes getInstance build a new one and rescan the cache directory.
	 */
	public static void Reload() {
		obj = null;
		getInstance();
	}

	/**
	 * Synchronized as a whole, so a second caller waits until loadImages has filled the list.
	 */
	public static synchronized Cache getInstance() {
		if (obj == null) {
			synchronized (Cache.class) {
				if (obj == null) {
					obj = new Cache();
					g = Global.getInstance();
					// loadImages writes into obj.Images, so it must run only after obj has been
					// assigned.
					loadImages();
				}
			}
		}
		return obj;
	}

	public void Append(String fileName, Drawable img) {
		// 如果到最大数则删除旧图片
		// 到达最大数-1时,判断最大数和当前数,如果当前数大于等于最大数则删除多余数
		if (Images.size() + 1 > CacheCount) {
			// Trims from the end, where the oldest entries sit, down to CacheCount - 1 entries so
			// the new one fits. With 50 entries and a limit of 50, only index 49 is removed and
			// its file deleted.
			for (int i = Images.size() - 1; i >= CacheCount - 1; i--) {
				File f = new File(Global.CacheDirectory + "/"
						+ Images.get(i).FileName);
				if (f.exists())
					f.delete();
				Images.remove(i);
			}
		}
		// 创建新文件
		Date currentTime = new Date();
		if (Tool.CreateCacheDirectory()) {
			File f = new File(Global.CacheDirectory + "/" + fileName);

			f.setLastModified(currentTime.getTime());
			Image img2 = new Image();
			img2.FilePath = f.getPath();
			img2.FileName = f.getName();
			img2.LastModified = currentTime;
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f))) {
				Bitmap bmp = Tool.drawableToBitmap(img);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
					bos.flush();
					bos.close();
				}
				// Inserting at index 0 keeps the newest-first order that loadImages sorts into.
				Images.add(0, img2);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Drawable GetImage(String fileName) {
		if (Images == null) {
			loadImages();
		}
		// A linear search that returns the first entry whose name is equal, or null when no entry
		// matches.
		for (Image image : Images) {
			if (image.FileName.equals(fileName)) {
				Bitmap bm = CutImage.getLoacalBitmap(image.FilePath,1);
				return new BitmapDrawable(bm);
			}
		}
		return null;
	}

	public static void loadImages() {
		// 获取目录
		obj.Images = new ArrayList<Image>();
		File file = new File(Global.CacheDirectory);
		if (file.exists()) {
			// 过滤文件名
			FileFilter ff = new FileFilter() {

				@Override
				public boolean accept(File f) {
					return (f.isDirectory())
							|| (f.getName()
									.matches("^.*?\\.(gif|jpg|png)$"));
				}
			};
			File[] files = file.listFiles(ff);
			// Zero-length files are deleted instead of listed. Directories pass the filter but are
			// skipped here.
			for (int i = files.length - 1; i > -1; i--) {
				if (!files[i].isDirectory()){
					if(files[i].length()>0){
					Image img = new Image();
					img.FilePath = files[i].getPath();
					img.FileName = files[i].getName();
					img.LastModified = new Date(files[i].lastModified());
					obj.Images.add(img);
					}else{
						files[i].delete();
					}
				}
			}
			// 根据最后修改日期排序
			sort(obj.Images);
		}
	}

	private static void sort(ArrayList<Image> images) {
		for (int i = 0; i < images.size(); i++) {
			// A bubble sort that swaps whenever the earlier entry is older, so the newest ends up
			// first: times 1, 3, 2 become 3, 2, 1.
			for (int j = 0; j < images.size() - i - 1; j++) {
				if (images.get(j).LastModified.getTime() < images.get(j + 1).LastModified
						.getTime()) {
					Image temp = images.get(j);
					images.set(j, images.get(j + 1));
					images.set(j + 1, temp);
				}
			}
		}
	}

	public static class Image {
		public String FilePath;
		public String FileName;
		public Date LastModified;

		public Image() {
			FilePath = "";
			FileName = "";
		}
	}
}
