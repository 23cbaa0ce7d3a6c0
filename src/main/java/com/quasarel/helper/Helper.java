/*
 * Settings screen for automatic wallpaper changes. It reads and writes flags, the interval and the
 * folder in the shared empty-named preferences. Its toggles arm or cancel the alarms through
 * ChangeService. The folder row and the weekly row open FileBrowser and SetEveryday, which save
 * their own choices. The activity joins Global.ActivityList while alive, and reports pause and
 * resume to the analytics agent.
 */
package com.quasarel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasarel.FileBrowser;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.WallPaperActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 壁纸助手：定时更换壁纸和每周壁纸的设置
 */
public class Helper extends Activity {
	/**
	 * The empty-named preferences file that Tool, SetEveryday and FileBrowser also use.
	 */
	private SharedPreferences shareP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		Global.getInstance(this);
		Global.ActivityList.add(this);
		shareP = getSharedPreferences("", MODE_PRIVATE);

		final CheckBox cbAuto = (CheckBox) findViewById(R.id.cbAutoChange_helper);
		cbAuto.setChecked(shareP.getBoolean("isChangeWallpaper", false));
		// The whole row toggles the box, so the new state is the opposite of the current check.
		findViewById(R.id.llAutoChange_helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = !cbAuto.isChecked();
				cbAuto.setChecked(on);
				// The flag is saved before the alarm is armed, so the interval listener below sees
				// the new state.
				shareP.edit().putBoolean("isChangeWallpaper", on).commit();
				if (on) {
					// The saved interval is used, 60 minutes if none is stored, and the first
					// change happens at once.
					ChangeService.StartAutoChange(Helper.this, shareP.getInt("autoChangeWallpaperInterval", 60), true);
				} else {
					ChangeService.StopAutoChange(Helper.this);
				}
			}
		});

		// Every entry must be a whole number of minutes, since each is parsed with Integer.valueOf
		// when chosen.
		final String[] intervals = getResources().getStringArray(R.array.AutoChangeWallpaperInt);
		Spinner sp = (Spinner) findViewById(R.id.spAutoChangeInt_helper);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, intervals);
		sp.setAdapter(adapter);
		// The stored minutes are matched against the array as text, so a stored value must appear
		// there exactly to be selected.
		sp.setSelection(adapter.getPosition(String.valueOf(shareP.getInt("autoChangeWallpaperInterval", 60))));
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int minutes = Integer.valueOf(intervals[position]);
				// The spinner also reports its first selection when laid out. If the value has not
				// changed, the handler returns here and does not re-arm the alarm.
				if (minutes == shareP.getInt("autoChangeWallpaperInterval", 60)) {
					return;
				}
				shareP.edit().putInt("autoChangeWallpaperInterval", minutes).commit();
				if (shareP.getBoolean("isChangeWallpaper", false)) {
					// The alarm is re-armed only if auto-change is on, with the first change one
					// new interval later. It replaces the old alarm.
					ChangeService.StartAutoChange(Helper.this, minutes, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		((TextView) findViewById(R.id.lblDirectory_helper)).setText(shareP.getString("autoChangeWallpaperDirectory", ""));
		findViewById(R.id.llWallpaperDirectory_helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Helper.this, FileBrowser.class);
				// type 1 makes FileBrowser save the folder as autoChangeWallpaperDirectory and
				// return to this screen.
				intent.putExtra("selectDirectory", true);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		final CheckBox cbEveryday = (CheckBox) findViewById(R.id.cbAutoChangeEveryday_helper);
		cbEveryday.setChecked(shareP.getBoolean("isChangeWallpaperEveryday", false));
		findViewById(R.id.llAutoChangeEveryday_helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = !cbEveryday.isChecked();
				cbEveryday.setChecked(on);
				shareP.edit().putBoolean("isChangeWallpaperEveryday", on).commit();
				if (on) {
					// Starts the hourly check for the weekly wallpaper, with one check run at
					// once.
					ChangeService.StartAutoChangeEveryday(Helper.this, true);
				} else {
					ChangeService.StopAutoChangeEveryday(Helper.this);
				}
			}
		});

		findViewById(R.id.llSetAutoChangeEveryday_helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Helper.this, SetEveryday.class));
			}
		});

		findViewById(R.id.llBack_helper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts the main screen instead of finishing this one.
				startActivity(new Intent(Helper.this, WallPaperActivity.class));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent needs onPause and onResume in pairs for each activity.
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
