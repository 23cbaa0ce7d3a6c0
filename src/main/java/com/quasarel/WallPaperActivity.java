/*
 * The app's main menu screen. Four rows open the network-picture, local-picture, settings and help
 * screens, and a refresh button sets a random local picture as the wallpaper. On create, the
 * activity adds itself to Global.ActivityList and removes itself on destroy, so exit() can finish
 * every registered screen. It then runs first-launch and daily checks in init(), and starts the
 * automatic wallpaper changes in startService(). The size type, update-check flag, save path and
 * auto-change settings live in the same preferences file that Config writes.
 */
package com.quasarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.config.Config;
import com.quasarel.config.UpdateOnline;
import com.quasarel.helper.ChangeService;
import com.quasarel.helper.Helper;
import com.quasarel.localPic.LocalPic;
import com.quasarel.netPic.PicClass;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WallPaperActivity extends Activity {
	Global global;

	private TextView btnRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		global = Global.getInstance(this);
		setContentView(R.layout.main);

		// The activity must be registered here so that exit() can finish it along with the other
		// screens.
		Global.ActivityList.add(this);

		LinearLayout btnNet = (LinearLayout) this.findViewById(R.id.btnNet_main);
		// This must be assigned before init() runs at the end of onCreate, because init() and its
		// helpers read shareP.
		shareP = this.getSharedPreferences("", Context.MODE_PRIVATE);

		Log.w("", Environment.getExternalStorageDirectory().getPath());

		btnNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the network screen checks connectivity first. When there is no network it
				// shows a toast and does not navigate.
				if (!Tool.CheckIntenet(WallPaperActivity.this)) {
					Tool.Toast(WallPaperActivity.this, "网络不可用", 10);
				} else {
					Intent intent = new Intent(WallPaperActivity.this,
							PicClass.class);
					WallPaperActivity.this.startActivity(intent);
				}
			}
		});

		LinearLayout btnLocal = (LinearLayout) this
				.findViewById(R.id.btnLocal_main);
		btnLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallPaperActivity.this,
						LocalPic.class);
				WallPaperActivity.this.startActivity(intent);
			}
		});

		LinearLayout btnConfig = (LinearLayout) this
				.findViewById(R.id.btnConfig_main);
		btnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallPaperActivity.this, Config.class);
				WallPaperActivity.this.startActivity(intent);
			}
		});

		LinearLayout btnHelper = (LinearLayout) this
				.findViewById(R.id.btnHelper_main);
		btnHelper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallPaperActivity.this, Helper.class);
				WallPaperActivity.this.startActivity(intent);
			}
		});

		btnRefresh = (TextView) this.findViewById(R.id.btnRefresh_main);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshWallPaper();
			}
		});
		
		// init() comes after every listener is wired, and startService() comes after init().
		init();
		
		startService();
	}

	private SharedPreferences shareP;

	/**
	 * A stored sizeType of -1 marks a value that was never saved. The update check defaults to on.
	 * The setup report repeats on each launch until one reply confirms it.
	 */
	private void init() {
		int sizeType = shareP.getInt("sizeType", -1);
		if (sizeType == -1) {
			setSizeType();
		}

		boolean isAutoCheckVersion = shareP.getBoolean("isAutoCheckVersion",
				true);
		if (isAutoCheckVersion) {
			String lastCheckDate = shareP.getString("lastCheckVersionDate", "");
			checkVersion(lastCheckDate);
		}
		if (!shareP.getBoolean("isRequestedSetupInfo", false)) {
			subSetupInfo();
		}

	}

	private void checkVersion(String date) {
		Date d = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(d);
		// The check starts only when the stored date differs from today's date in yyyy-MM-dd form,
		// so at most one automatic check runs per calendar day once that date is saved.
		if (!date.equals(strDate)) {
			UpdateOnline updater = new UpdateOnline(this);
			// The flag is set before Start(), so the launch-time check runs with it turned off.
			// The manual check in Config leaves it at its default.
			updater.ShowGetingDialog = false;
			updater.Start();
		}
	}

	/**
	 * Heights above 720 give type 2 and all others give type 1. For example, height 800 gives 2
	 * and height 720 gives 1. Config.getSizeType uses the same rule when no value is stored.
	 */
	private void setSizeType() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int sizeType = 1;
		if (display.getHeight() > 720) {
			sizeType = 2;
		}
		SharedPreferences.Editor editor = shareP.edit();
		editor.putInt("sizeType", sizeType);
		editor.commit();
		editor.clear();
	}

	/**
	 * Sends the version code, SDK level and screen size to the server. The isRequestedSetupInfo
	 * flag is stored only when the reply reads exactly "ok", so any other reply means the report
	 * is sent again next launch.
	 */
	private void subSetupInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionCode = info.versionCode;

		new GetXml(this, Global.ProgramHost
				+ "/si.ashx?method=1&softid=WP01&version=" + versionCode
				+ "&c1=" + Global.SDKLevel + "&c2=" + Global.ScreenWH,
				new GetXml.FinishCallback() {

					@Override
					public void finished(InputStream xml) {
						if (Tool.inputStream2String(xml).equals("ok")) {
							Log.w("", Tool.inputStream2String(xml));
							SharedPreferences.Editor editor = shareP.edit();
							editor.putBoolean("isRequestedSetupInfo", true);
							editor.commit();
							editor.clear();
						}

					}
				}, new GetXml.AlertCallBack() {

					// The error callback is empty, so a failed report goes unnoticed and is
					// retried on the next launch.
					@Override
					public void alertCallBack(String err) {

					}
				});
	}

	/**
	 * Rebuilt empty on each refresh, because fillPic only appends to it.
	 */
	private ArrayList<String> pics;

	/**
	 * Keeps the current loading view so the next refresh and the set callbacks can hide it.
	 */
	private TextView txtLoading;

	/**
	 * Picks a random picture under savePath and sets it as the wallpaper. The button stays
	 * disabled until the finish or failure callback runs, so repeated taps cannot start
	 * overlapping sets.
	 */
	private void refreshWallPaper() {
		// Hides the previous loading view, if any, before the reference is replaced.
		Tool.HideLoading(this, txtLoading);
		txtLoading = new TextView(this);
		txtLoading.setText("设置壁纸中...");
		Tool.ShowLoading(this, txtLoading, 300);

		// The button is re-enabled in each of the three outcomes: finished, failed and no
		// candidates.
		btnRefresh.setEnabled(false);
		pics = new ArrayList<String>();
		// The last wallpaper path is excluded so the same picture is not chosen again.
		String lastPath = shareP.getString("lastChangeWallpaperPath", "");
		fillPic(shareP.getString("savePath", ""), lastPath);
		if (pics.size() > 0) {
			// Math.random() is in [0, 1), so the index falls in 0..size-1. For example, with 3
			// pictures and 0.7 the index is 2.
			int i = (int) (Math.random() * pics.size());
			SetWallPaper sw = new SetWallPaper();
			sw.SetWallPaper(this, pics.get(i),
					new SetWallPaper.FinishCallback() {

						@Override
						public void finished() {
							Tool.HideLoading(WallPaperActivity.this,
									txtLoading);
							Tool.Toast(WallPaperActivity.this, "设置完成", Toast.LENGTH_SHORT);
							btnRefresh.setEnabled(true);

						}

						@Override
						public void failed() {
							Tool.HideLoading(WallPaperActivity.this,
									txtLoading);
							Tool.Toast(WallPaperActivity.this, "设置壁纸失败", Toast.LENGTH_SHORT);
							btnRefresh.setEnabled(true);
						}
					});
		} else {
			// This branch is reached when the folder has no pictures or holds only the excluded
			// current one.
			Tool.HideLoading(this, txtLoading);
			Tool.Toast(this, "本地壁纸库没有或者仅一张当前壁纸", Toast.LENGTH_LONG);
			btnRefresh.setEnabled(true);
		}

	}

	/**
	 * Recursively collects gif, jpg and png files under path into pics, skipping lastPath. A path
	 * that does not exist or cannot be listed adds nothing. Matching is case-sensitive, so .JPG
	 * files are skipped.
	 */
	private void fillPic(String path, final String lastPath) {
		File file = new File(path);
		if (file.exists()) {
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory()
							|| file.getName().matches("^.*?\\.(gif|jpg|png)$");
				}
			};
			File[] files = file.listFiles(fileFilter);
			// Walks the array from the last entry to the first. A null array from listFiles starts
			// i at -1, so the loop is skipped. Order does not affect the result because one entry
			// is later chosen at random.
			for (int i = files == null ? -1 : files.length - 1; i > -1; i--) {
				if (files[i].isDirectory()) {
					fillPic(files[i].getPath(), lastPath);
				} else {
					if (!files[i].getPath().equals(lastPath)) {
						pics.add(files[i].getPath());
					}

				}
			}
		}
	}

	/**
	 * The two settings are independent, so both interval-based and daily changing can be started.
	 * The interval defaults to 60 when it was never saved.
	 */
	private void startService() {
		SharedPreferences prefs = this.getSharedPreferences("",
				Context.MODE_PRIVATE);
		boolean isChangeWallpaper = prefs.getBoolean("isChangeWallpaper", false);
		if (isChangeWallpaper) {
			int inter = prefs.getInt("autoChangeWallpaperInterval", 60);
			ChangeService.StartAutoChange(this, inter,false);

		}
		
		isChangeWallpaper = prefs.getBoolean("isChangeWallpaperEveryday", false);
		if (isChangeWallpaper) {
			ChangeService.StartAutoChangeEveryday(this,false);

		}
	}

	/**
	 * The first back press, with repeat count 0, asks for confirmation. Confirming calls exit()
	 * and cancelling only closes the dialog. The method returns false for every key without
	 * calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder dig = new AlertDialog.Builder(this);
			dig.setMessage("确定退出壁纸堂吗?")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dig.show();
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Finishes each non-null registered activity, then System.exit(0) ends the whole process.
	 */
	private void exit() {
		Global.getInstance(this);
		ArrayList<Activity> list = Global.ActivityList;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				list.get(i).finish();
			}
		}
		System.exit(0);
	}

	/**
	 * The MobclickAgent pause and resume hooks are paired with the lifecycle calls in every screen
	 * shown here.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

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
