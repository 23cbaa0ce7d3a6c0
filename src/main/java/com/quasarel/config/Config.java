/*
 * The settings screen. Each row either flips a boolean preference, opens another screen, or shows
 * a dialog that writes a value. The init methods at the end of onCreate load stored values into
 * the views, using the same defaults the main screen uses. For sizeType, the stored value wins;
 * otherwise the screen height decides with the same over-720 rule as WallPaperActivity. The
 * activity registers in Global.ActivityList and removes itself on destroy. Both the back row and
 * the back key start WallPaperActivity.
 */
package com.quasarel.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.FileBrowser;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;
import com.quasarel.netPic.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Config extends Activity {
	private Global global;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config);

		global = Global.getInstance();
		Global.ActivityList.add(this);

		LinearLayout llSizeType = (LinearLayout) this
				.findViewById(R.id.llCon_SizeType);
		llSizeType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSizeType();
			}
		});

		LinearLayout llSaveClass = (LinearLayout) this
				.findViewById(R.id.llCon_saveClass);
		llSaveClass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is found inside the clicked row. The preference gets the negation
				// of the box's current state before the box is flipped, so both end up with the
				// same value. For example, an unchecked box saves true and then becomes checked.
				CheckBox c = (CheckBox) v.findViewById(R.id.con_cbSaveClass);
				SharedPreferences s = Config.this.getSharedPreferences("",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = s.edit();
				editor.putBoolean("saveClass", !c.isChecked());
				editor.commit();
				editor.clear();
				c.setChecked(!c.isChecked());
			}
		});

		LinearLayout llDirectory = (LinearLayout) this
				.findViewById(R.id.llCon_directory);
		llDirectory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Config.this, FileBrowser.class);
				// FileBrowser receives selectDirectory=true and type=0.
				intent.putExtra("selectDirectory", true);
				intent.putExtra("type", 0);
				Config.this.startActivity(intent);
			}
		});

		LinearLayout llUpdate = (LinearLayout) this
				.findViewById(R.id.llCon_update);
		llUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateOnline updater = new UpdateOnline(Config.this);
				// Unlike the launch-time check, this one leaves ShowGetingDialog unchanged.
				updater.Start();
			}
		});

		LinearLayout llfeed = (LinearLayout) this
				.findViewById(R.id.llCon_feedback);
		llfeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Config.this, Feedback.class);
				Config.this.startActivity(intent);
			}
		});

		LinearLayout llAbout = (LinearLayout) this
				.findViewById(R.id.llCon_about);
		llAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Config.this, About.class);
				Config.this.startActivity(intent);
			}
		});

		LinearLayout llCheckVersion = (LinearLayout) this
				.findViewById(R.id.llCon_setUpdate);
		llCheckVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox c = (CheckBox) v
						.findViewById(R.id.con_cbAutoCheckVersion);
				SharedPreferences s = Config.this.getSharedPreferences("",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = s.edit();
				// The same flip-then-save pattern as saveClass. WallPaperActivity.init reads this
				// key with a default of true, which matches initUpdate.
				editor.putBoolean("isAutoCheckVersion", !c.isChecked());
				editor.commit();
				editor.clear();
				c.setChecked(!c.isChecked());
			}
		});

		LinearLayout llBack = (LinearLayout) this
				.findViewById(R.id.llCon_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts WallPaperActivity without finishing this screen.
				Intent intent = new Intent();
				intent.setClass(Config.this, WallPaperActivity.class);
				Config.this.startActivity(intent);
			}
		});

		LinearLayout llClear = (LinearLayout) this
				.findViewById(R.id.llCon_clearCache);
		llClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dig = new AlertDialog.Builder(Config.this);
				dig.setMessage("确定要清除缓存吗?")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										clearCache();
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
		});

		// These calls run after every listener is set. Each one only reads a value into a view.
		initSizeType();
		initSaveClass();
		initSavePath();
		initUpdate();
	}

	private void initSaveClass() {
		SharedPreferences s = this.getSharedPreferences("",
				Context.MODE_PRIVATE);
		CheckBox c = (CheckBox) this.findViewById(R.id.con_cbSaveClass);
		// An unset preference shows as unchecked.
		c.setChecked(s.getBoolean("saveClass", false));

	}

	private void initUpdate() {
		SharedPreferences s = this.getSharedPreferences("",
				Context.MODE_PRIVATE);
		CheckBox c = (CheckBox) this.findViewById(R.id.con_cbAutoCheckVersion);
		c.setChecked(s.getBoolean("isAutoCheckVersion", true));

	}

	private void initSizeType() {
		int size = getSizeType();
		TextView t = (TextView) this.findViewById(R.id.con_lblSizeType);
		// An unrecognised stored value shows SizeType's fallback label.
		t.setText(SizeType.getSizeStr(size));
	}

	private void initSavePath() {
		// When the result is empty, the layout's own text stays in place.
		String savePath = Tool.buildSaveDirectory(this);
		if (!savePath.equals("")) {
			TextView t = (TextView) this.findViewById(R.id.con_lblSavePath);
			t.setText(savePath);
		}

	}

	private void showSizeType() {
		AlertDialog.Builder dig = new AlertDialog.Builder(this);
		dig.setTitle("壁纸分辨率");
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dia_sizetype, null);
		dig.setView(dialogView);

		RadioButton rb1 = (RadioButton) dialogView
				.findViewById(R.id.d_size_rbl1);
		rb1.setText(SizeType.getSizeStr(1));

		RadioButton rb2 = (RadioButton) dialogView
				.findViewById(R.id.d_size_rbl2);
		rb2.setText(SizeType.getSizeStr(2));
		TextView txt = (TextView) dialogView.findViewById(R.id.d_size_lblD);
		// The dialog text is a template. {0} becomes width*height and {1} becomes the label
		// recommended by the over-720 height rule. For example, a 480*800 display fills {0} with
		// "480*800" and {1} with getSizeStr(2).
		String s = (String) txt.getText();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		s = s.replace("{0}", display.getWidth() + "*" + display.getHeight());

		if (display.getHeight() > 720) {
			s = s.replace("{1}", SizeType.getSizeStr(2));
		} else {
			s = s.replace("{1}", SizeType.getSizeStr(1));
		}
		txt.setText(s);

		int size = getSizeType();
		// Any size other than 1 checks the second button. Because one button is always checked
		// here, the OK handler always finds a checked button.
		if (size == 1) {
			rb1.setChecked(true);
		} else {
			rb2.setChecked(true);
		}

		dig.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.d_size_rg);
				RadioButton rb = (RadioButton) dialogView.findViewById(rg.getCheckedRadioButtonId());
				// The size comes from the checked button's tag string, parsed as an integer. It is
				// then saved, and the label is refreshed.
				int size = Integer.valueOf((String) rb.getTag());
				
				SharedPreferences s = Config.this.getSharedPreferences("",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = s.edit();
				editor.putInt("sizeType", size);
				editor.commit();
				editor.clear();
				initSizeType();
			}
		});
		dig.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dig.show();
	}

	private void clearCache() {
		// Deletes only the direct entries of Global.CacheDirectory. File.delete() fails on a
		// non-empty subdirectory, so nested contents remain. Cache.Reload() is then called before
		// the success toast.
		File file = new File(Global.CacheDirectory);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		}

		Cache.Reload();
		Tool.Toast(this, "清除成功", Toast.LENGTH_SHORT);
	}

	/**
	 * Returns the stored size, or derives one from the screen height when none is stored. The
	 * derived value is not saved.
	 */
	private int getSizeType() {
		SharedPreferences s = this.getSharedPreferences("",
				Context.MODE_PRIVATE);
		int size = s.getInt("sizeType", -1);

		if (size == -1) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			if (display.getHeight() > 720) {
				size = 2;
			} else {
				size = 1;
			}
		}
		return size;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is still passed to the superclass afterwards, so default back handling also
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, WallPaperActivity.class);
			startActivity(intent);

		}

		return super.onKeyDown(keyCode, event);
	}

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
