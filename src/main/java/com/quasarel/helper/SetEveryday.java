/*
 * Edits the weekly wallpaper plan: seven slots, Monday first, each a picture file or a folder.
 * They are stored as one pipe-joined string under changeWallpaperEverydayPath. A grid shows each
 * slot with a thumbnail or folder icon. Tapping a slot opens a dialog choosing picture or folder,
 * then hands off to FileBrowser with type 2 and the slot index. This activity finishes on
 * hand-off, because FileBrowser starts a fresh SetEveryday that reloads the saved string.
 */
package com.quasarel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasarel.CutImage;
import com.quasarel.FileBrowser;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;

/**
 * 每周壁纸：星期一到星期日各一个图片或文件夹
 */
public class SetEveryday extends Activity {
	/**
	 * Index 0 is Monday; the same index is passed to FileBrowser as day and picks the slot to
	 * replace.
	 */
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private String[] paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seteveryday);
		Global.getInstance(this);
		Global.ActivityList.add(this);

		SharedPreferences shareP = getSharedPreferences("", MODE_PRIVATE);
		// An empty string splits to a single empty element. split also drops trailing empty
		// pieces, so a plan with empty last slots also comes out shorter than seven.
		paths = shareP.getString("changeWallpaperEverydayPath", "").split("\\|");
		// 不足七天时每天都先用保存目录
		if (paths.length < 7) {
			// buildSaveDirectory returns "" if the folder can't be made, and then every slot gets
			// "".
			String dir = Tool.buildSaveDirectory(this);
			paths = new String[7];
			for (int i = 0; i < 7; i++) {
				paths[i] = dir;
			}
			// The reset plan is saved at once, so later readers see seven slots.
			shareP.edit().putString("changeWallpaperEverydayPath", android.text.TextUtils.join("|", paths)).commit();
		}

		GridView gv = (GridView) findViewById(R.id.gv_setEd);
		gv.setAdapter(new BaseAdapter() {
			public int getCount() {
				// Always seven cells, one per weekday.
				return 7;
			}

			public Object getItem(int position) {
				return paths[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Cells are recycled, so each field below is set every time, not only when a
					// view is inflated.
					convertView = getLayoutInflater().inflate(R.layout.seteverydayitem, null);
				}
				String path = paths[position];
				ImageView img = (ImageView) convertView.findViewById(R.id.img_setEd);
				// 路径最后一段有"."的是图片，否则是文件夹
				if (path.substring(path.lastIndexOf("/") + 1).indexOf(".") > -1) {
					img.setImageBitmap(CutImage.getLoacalBitmap(path, 8));
				} else {
					img.setImageResource(R.drawable.folder);
				}
				((TextView) convertView.findViewById(R.id.lblPath_setEd)).setText(path);
				((TextView) convertView.findViewById(R.id.lblDay_setEd)).setText(DAYS[position]);
				return convertView;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showType(position);
			}
		});
	}

	/**
	 * day is the slot index 0 to 6. Each choice closes the dialog before starting the browser.
	 */
	private void showType(final int day) {
		View v = getLayoutInflater().inflate(R.layout.dia_seteveryday_type, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(DAYS[day]).setView(v).create();
		v.findViewById(R.id.lblSelectPic_setEverT).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				openBrowser(day, false);
			}
		});
		v.findViewById(R.id.lblSelectDir_setEverT).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				openBrowser(day, true);
			}
		});
		v.findViewById(R.id.btnCancel_setEverT).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void openBrowser(int day, boolean selectDirectory) {
		Intent intent = new Intent(this, FileBrowser.class);
		intent.putExtra("selectDirectory", selectDirectory);
		intent.putExtra("type", 2);
		// FileBrowser uses type 2 and day to write only that slot and then returns to a new
		// SetEveryday.
		intent.putExtra("day", day);
		// Finishing first keeps a single SetEveryday in the back stack, since FileBrowser starts
		// another one that shows the updated plan.
		finish();
		startActivity(intent);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
