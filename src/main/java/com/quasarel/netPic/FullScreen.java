/*
 * Shows one wallpaper at a time from the shared WPs list, at position curIndex, and pages through
 * it with buttons or left and right flings. Paging past either end of the loaded list fetches
 * another page through GetPicList, merges it into wps and adjusts curIndex before loading. loadImg
 * downloads the large image with a progress readout and keeps the buttons disabled meanwhile. The
 * decoded origBitmap then feeds full-screen or fit display, saving, setting the wallpaper, and a
 * double tap that opens FullPic. The full-or-fit choice is stored in shared preferences under
 * browseIsFull.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.AsyncImageLoad;
import com.quasarel.CutImage;
import com.quasarel.FullPic;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.SetWallPaper;
import com.quasarel.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FullScreen extends Activity {

	/**
	 * The longest gap, in milliseconds, between two taps on the image that still counts as a
	 * double tap.
	 */
	private static final int DOUBLE_CLICK_TIME = 500;
	private long firstClick;

	/**
	 * Set true only once setImg has shown a picture. Flings and the menu toggle do nothing until
	 * then.
	 */
	private boolean isShowImg = false;
	/**
	 * isLast and isFirst are set when a fetch past that end returns nothing. Stepping the other
	 * way clears them.
	 */
	private boolean isLast = false;
	private boolean isFirst = false;
	private boolean isSaved = false;
	private boolean isFull = false;

	private LinearLayout llBMenu, llBg, llPre, llNext, llFull, llSave, llSet;
	private ImageView imgPre, imgNext, imgFull, imgSave, imgSet;
	private TextView lblStatus;
	private Global global;

	/**
	 * Index into wps.WPs of the item being shown.
	 */
	private int curIndex = -1;
	/**
	 * URL of the current image. save takes the file extension from it.
	 */
	private String imgUrl = "";
	private ProgressDialog proDia;
	private WPs wps = WPs.getInstance();
	/**
	 * The full-size decoded image. It is recycled before each new download and in releaseData.
	 */
	private Bitmap origBitmap;
	/**
	 * Kept so releaseData can stop a download that is still running.
	 */
	private AsyncImageLoad asyncImageLoad = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netpicfullscreen);

		global = Global.getInstance(this);
		// Registered in the global activity list, and removed again in onDestroy.
		Global.ActivityList.add(this);

		// One less than the requested index, because the next() call at the end of onCreate steps
		// forward onto it. An extra of 3 gives 2 here and 3 after next().
		curIndex = getIntent().getIntExtra("curIndex", 0) - 1;

		llBMenu = (LinearLayout) findViewById(R.id.netPicF_b_menu);
		llBg = (LinearLayout) findViewById(R.id.netPicF_bg);
		lblStatus = (TextView) findViewById(R.id.lblNetPicF_status);
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.llBack_netFull);

		llPre = (LinearLayout) findViewById(R.id.llPrev_netFull);
		llNext = (LinearLayout) findViewById(R.id.llNext_netFull);
		llSave = (LinearLayout) findViewById(R.id.llSave_netFull);
		llFull = (LinearLayout) findViewById(R.id.llFull_netFull);
		llSet = (LinearLayout) findViewById(R.id.llSet_netFull);

		imgPre = (ImageView) findViewById(R.id.imgPrev_netFull);
		imgNext = (ImageView) findViewById(R.id.imgNext_netFull);
		imgSave = (ImageView) findViewById(R.id.imgSave_netFull);
		imgSet = (ImageView) findViewById(R.id.imgSet_netFull);
		imgFull = (ImageView) findViewById(R.id.imgFull_netFull);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Frees the bitmap and stops the download, then reopens PicList at the current
				// index.
				releaseData();
				FullScreen.this.finish();
				Intent intent = new Intent(FullScreen.this, PicList.class);
				intent.putExtra("curIndex", curIndex);
				startActivity(intent);
			}
		});

		llBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeToolVisable();
			}
		});

		llPre.setEnabled(true);
		llPre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSaved = false;
				prev();
			}
		});

		llNext.setEnabled(true);
		llNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSaved = false;
				next();
			}
		});

		llSave.setEnabled(true);
		llSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					save();
				} catch (IOException e) {
					e.printStackTrace();
					Tool.Toast(FullScreen.this, "保存失败", Toast.LENGTH_LONG);
				}
			}
		});

		// Defaults to full-screen mode when the setting has never been stored.
		isFull = this.getSharedPreferences("", Context.MODE_PRIVATE)
				.getBoolean("browseIsFull", true);

		llFull.setEnabled(true);
		llFull.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the mode, redraws the current bitmap, updates the button, then persists
				// the choice.
				isFull = !isFull;
				setImg();
				setFullStyle();
				SharedPreferences s = FullScreen.this.getSharedPreferences("",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = s.edit();
				editor.putBoolean("browseIsFull", isFull);
				editor.commit();
			}
		});

		setFullStyle();

		llSet.setEnabled(true);
		llSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setWallPaper();
			}
		});

		ImageView img = (ImageView) findViewById(R.id.netPicF_img);
		// 双击打开原图
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time of every tap is recorded, so each further tap within 500 ms of the one
				// before also opens FullPic.
				if (System.currentTimeMillis() - firstClick < DOUBLE_CLICK_TIME) {
					Intent intent = new Intent(FullScreen.this, FullPic.class);
					// FullPic receives the bitmap through a global field, not through the intent.
					Global.FullPicBitmap = origBitmap;
					startActivity(intent);
				}
				firstClick = System.currentTimeMillis();

			}
		});

		gestureListener = new FullTouchListener(this,
				new FullTouchListener.FlingCallback() {
					@Override
					public void fling(boolean left) {
						// A left fling moves to the next picture and a right fling to the previous
						// one, but only while a picture is shown.
						if (isShowImg) {
							if (left)
								next();
							else
								prev();
						}
					}
				});
		gestureDetector = new GestureDetector(gestureListener);
		// Both the background and the image forward touches to the same gesture detector.
		llBg.setOnTouchListener(touchListener);
		img.setOnTouchListener(touchListener);
		// Loads the first picture at the index from the intent.
		next();
	}

	private void next() {
		if (isLast) {
			Tool.Toast(FullScreen.this, "已经到最后一张了", 10);
		} else {
			WPObject wp = getNextWP();
			if (wp == null) {
				// 提示读取数据
				proDia = ProgressDialog.show(FullScreen.this, "", "读取数据中 ",
						true);
				proDia.setCancelable(true);
				// Reaching the end of the loaded list fetches the next page from wps.getStartID();
				// the callback appends it and advances into it.
				wps.IsToNext = true;
				new GetPicList(wps.ClassID, wps.SizeType, wps.Tags,
						wps.getStartID(), wps.PageSize, 1, wps.IsToNext,
						FullScreen.this, new GetPicList.FinishCallback() {

							@Override
							public void finished(ArrayList<WPObject> _wps,
									int _total) {
								if (proDia != null)
									proDia.dismiss();
								if (_wps.size() > 0) {
									// Append drops items from the front of a full list, so the
									// index moves back by as many.
									curIndex -= Math.max(0, wps.WPs.size() + _wps.size() - wps.CacheCount);
									wps.Add(_wps);
									WPObject wp = getNextWP();
									loadImg(wp);
								} else {
									// An empty page means there is nothing after the current item,
									// so forward paging stops until getPreWP clears the flag.
									isLast = true;
									Tool.Toast(FullScreen.this, "已经到最后一张了", 10);
								}
							}

						}, new GetPicList.AlertCallBack() {

							@Override
							public void alertCallBack(String err) {
								if (proDia != null)
									proDia.dismiss();
								Tool.Toast(FullScreen.this, err, Toast.LENGTH_LONG);
							}
						}).startGet();
			} else {
				loadImg(wp);
			}
		}
	}

	private void prev() {
		if (isFirst) {
			Tool.Toast(FullScreen.this, "已经到第一张了", 10);
		} else {
			WPObject wp = getPreWP();
			if (wp == null) {
				// 提示读取数据
				proDia = ProgressDialog.show(FullScreen.this, "", "读取数据中 ",
						true);
				// Tells GetPicList and wps that this page belongs before the loaded items.
				wps.IsToNext = false;

				new GetPicList(wps.ClassID, wps.SizeType, wps.Tags,
						wps.getStartID(), wps.PageSize, 1, wps.IsToNext,
						FullScreen.this, new GetPicList.FinishCallback() {

							@Override
							public void finished(ArrayList<WPObject> _wps,
									int _total) {
								if (proDia != null)
									proDia.dismiss();
								if (_wps.size() > 0) {
									// The page goes in front of the list; the index is set to its
									// size so getPreWP steps to its last item.
									wps.Add(_wps);
									curIndex = _wps.size();
									WPObject wp = getPreWP();
									loadImg(wp);
								} else {
									// Nothing comes before the current item, so backward paging
									// stops until getNextWP clears the flag.
									isFirst = true;
									Tool.Toast(FullScreen.this, "已经到第一张了", 10);
								}
							}

						}, new GetPicList.AlertCallBack() {

							@Override
							public void alertCallBack(String err) {
								if (proDia != null)
									proDia.dismiss();
								Tool.Toast(FullScreen.this, err, Toast.LENGTH_LONG);
							}
						}).startGet();
			} else {
				loadImg(wp);
			}
		}
	}

	private void changeToolVisable() {
		// The bottom menu only toggles once a picture is shown.
		if (isShowImg) {
			if (llBMenu.getVisibility() == LinearLayout.VISIBLE)
				llBMenu.setVisibility(LinearLayout.GONE);
			else
				llBMenu.setVisibility(LinearLayout.VISIBLE);
		}
	}

	/**
	 * Writes origBitmap as JPEG quality 80 into the save directory, in a subfolder named by
	 * ClassID when the saveClass setting is on; a repeat call only disables the buttons again. A
	 * failed write leaves the button on for another try.
	 */
	private void save() throws IOException {
		if (!isSaved) {
			SharedPreferences s = this.getSharedPreferences("",
					Context.MODE_PRIVATE);
			String path = Tool.buildSaveDirectory(this);
			boolean saveClass = s.getBoolean("saveClass", false);
			// buildSaveDirectory returns an empty string when it could not create the directory.
			if (path.equals("")) {
				Tool.Toast(FullScreen.this, "创建目录失败", 10);
				return;
			}
			if (saveClass)
				path += "/" + wps.WPs.get(curIndex).ClassID;

			File file = new File(path);
			if (!file.exists() && !file.mkdirs()) {
				Tool.Toast(FullScreen.this, "创建目录失败", 10);
				return;
			}

			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// Names the file with the current time to the second, followed by the URL's extension
			// starting at its last dot.
			String fileName = formatter.format(currentTime)
					+ imgUrl.substring(imgUrl.lastIndexOf("."));
			Log.w("", fileName);
			File f = new File(path + "/" + fileName);
			f.setLastModified(currentTime.getTime());
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f))) {
				if (origBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
					bos.flush();
					bos.close();
					Tool.Toast(FullScreen.this, "保存成功", Toast.LENGTH_LONG);
					Tool.UpdateMediaLibrary(this, f.getPath());
				} else {
					Tool.Toast(FullScreen.this, "保存失败", Toast.LENGTH_LONG);
					return;
				}
			}
		}
		// Reached both after a successful write and when the picture was already saved, so the
		// save buttons end up disabled in either case.
		isSaved = true;
		llSave.setEnabled(false);
		imgSave.setEnabled(false);
	}

	private void setWallPaper() {
		// The dialog stays up until SetWallPaper reports success or failure. Only success disables
		// the set buttons, so a failure can be retried.
		proDia = ProgressDialog.show(FullScreen.this, "", "设置壁纸中 ", true);
		SetWallPaper sw = new SetWallPaper();
		sw.SetWallPaper(FullScreen.this, origBitmap,
				new SetWallPaper.FinishCallback() {

					@Override
					public void finished() {
						if (proDia != null)
							proDia.dismiss();
						Tool.Toast(FullScreen.this, "设置壁纸成功", 10);
						llSet.setEnabled(false);
						imgSet.setEnabled(false);
					}

					@Override
					public void failed() {
						if (proDia != null)
							proDia.dismiss();
						Tool.Toast(FullScreen.this, "设置壁纸失败", 10);
					}
				});
	}

	private void loadImg(final WPObject wp) {
		if (wp == null) {
			Tool.Toast(FullScreen.this, "未获取到壁纸", 10);
			return;
		}
		// Every button stays off while the download runs, so no action can touch origBitmap while
		// it is being replaced.
		llSave.setEnabled(false);
		llSet.setEnabled(false);
		llFull.setEnabled(false);
		llPre.setEnabled(false);
		llNext.setEnabled(false);

		imgSave.setEnabled(false);
		imgSet.setEnabled(false);
		imgFull.setEnabled(false);
		imgNext.setEnabled(false);
		imgPre.setEnabled(false);

		isShowImg = false;
		isSaved = false;

		// The previous bitmap is released before the new one arrives, since only one full-size
		// image is held at a time.
		if (origBitmap != null && !origBitmap.isRecycled())
			origBitmap.recycle();

		llBg.setBackgroundColor(Color.TRANSPARENT);
		lblStatus.setVisibility(TextView.VISIBLE);
		lblStatus.setText("0%");

		llBMenu.setVisibility(LinearLayout.VISIBLE);

		asyncImageLoad = new AsyncImageLoad();
		// The status goes to finish once the finish callback runs, whether or not a drawable came
		// back.
		wp.BigImgStatus = WPObject.STATUS.loading;
		imgUrl = wp.Url;
		asyncImageLoad.loadDrawable(wp.Url,
				new AsyncImageLoad.ProgressCallback() {

					@Override
					public void progress(int percent) {
						lblStatus.setText(String.valueOf(percent) + "%");
					}
				}, new AsyncImageLoad.FinishCallback() {

					@Override
					public void finished(Drawable img) {
						// On a null result the previous bitmap, already recycled, stays in
						// origBitmap, so save, set and fit stay off; only paging comes back.
						if (img != null) {
							origBitmap = Tool.drawableToBitmap(img);
							setImg();
							llSave.setEnabled(true);
							llSet.setEnabled(true);
							llFull.setEnabled(true);
							imgSave.setEnabled(true);
							imgSet.setEnabled(true);
							imgFull.setEnabled(true);
						}
						wp.BigImgStatus = WPObject.STATUS.finish;

						llPre.setEnabled(true);
						llNext.setEnabled(true);
						imgNext.setEnabled(true);
						imgPre.setEnabled(true);
					}
				}, new AsyncImageLoad.AlertCallBack() {

					@Override
					public void alertCallBack() {
						// A failed download brings paging back, so the user can move on.
						lblStatus.setText("连接超时");
						llPre.setEnabled(true);
						llNext.setEnabled(true);
						imgNext.setEnabled(true);
						imgPre.setEnabled(true);
					}
				});
	}

	private void setImg() {
		if (isFull) {
			((LinearLayout) findViewById(R.id.llImg_netFull)).setVisibility(LinearLayout.GONE);
			Bitmap b = CutImage.cutImg(this, new BitmapDrawable(origBitmap),
					false);
			BitmapDrawable bd = new BitmapDrawable(b);
			llBg.setBackgroundDrawable(bd);
		} else {
			llBg.setBackgroundDrawable(null);
			((LinearLayout) findViewById(R.id.llImg_netFull)).setVisibility(LinearLayout.VISIBLE);
			ImageView imgV = (ImageView) findViewById(R.id.netPicF_img);

			// Fit mode scales the picture to the size CutImage.matchWH returns for a box
			// ScreenWidthPix - 40 wide and ScreenWidthPix + 100 high. On a 720-pixel-wide screen,
			// that box is 680 by 820.
			int[] wh = CutImage.matchWH(origBitmap,
					Global.ScreenWidthPix - 40, Global.ScreenWidthPix + 100);
			imgV.setImageDrawable(new BitmapDrawable(CutImage.zoomImage(origBitmap,
					wh[0], wh[1])));
		}
		// Hides the percentage readout and marks the picture as shown, which enables flings and
		// the menu toggle.
		lblStatus.setVisibility(TextView.GONE);
		isShowImg = true;
	}

	private void setFullStyle() {
		// The button's label and icon follow isFull and are refreshed each time the mode changes.
		if (isFull) {
			((TextView) findViewById(R.id.lblFull_netFull)).setText("合适");
			imgFull.setImageResource(R.drawable.full_on_btn);
		} else {
			((TextView) findViewById(R.id.lblFull_netFull)).setText("全屏");
			imgFull.setImageResource(R.drawable.full_btn);
		}
	}

	private WPObject getNextWP() {
		WPObject object = null;
		// Moves forward only while a later item exists. With 10 items and curIndex at 9, it
		// returns null and leaves curIndex at 9, which makes next() fetch a page.
		if (wps != null && curIndex + 1 < wps.WPs.size()) {
			curIndex++;
			isFirst = false;
			object = wps.WPs.get(curIndex);
		}
		return object;
	}

	private WPObject getPreWP() {
		WPObject object = null;
		// Moves back only while curIndex is above 0. At 0 it returns null and prev() fetches the
		// page before.
		if (wps != null && curIndex - 1 >= 0) {
			curIndex--;
			isLast = false;
			object = wps.WPs.get(curIndex);
		}
		return object;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press releases the bitmap, stops the download and closes the screen;
		// other keys keep it open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			releaseData();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	FullTouchListener gestureListener;
	/**
	 * On message 0, closes the progress dialog and reports that the wallpaper was set.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				if (proDia != null)
					proDia.dismiss();
				Tool.Toast(FullScreen.this, "设置壁纸成功", 10);
				break;
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result, so a touch counts as consumed only when the detector
			// handles it.
			return gestureDetector.onTouchEvent(event);
		}
	};
	private GestureDetector gestureDetector;

	/**
	 * Recycles and clears the bitmap, then stops any running download. It is called before the
	 * screen closes.
	 */
	private void releaseData() {
		if (origBitmap != null && !origBitmap.isRecycled())
			origBitmap.recycle();
		origBitmap = null;

		if (this.asyncImageLoad != null) {
			this.asyncImageLoad.Stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MobclickAgent pause and resume calls wrap each visible session of this screen.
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
