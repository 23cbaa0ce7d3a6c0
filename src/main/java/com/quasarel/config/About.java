/*
 * Shows the app name and installed version name and closes on the back label. While alive, it is
 * registered in Global.ActivityList.
 */
package com.quasarel.config;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasarel.Global;
import com.quasarel.R;

/**
 * 关于页面：软件名称和版本
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Global is set up before the activity adds itself to the shared list; onDestroy removes
		// it again.
		Global.getInstance(this);
		Global.ActivityList.add(this);

		String version = "";
		try {
			// If the package lookup fails, the version stays empty and only the name and a
			// trailing space are shown.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView info = (TextView) findViewById(R.id.lblInfo_about);
		info.setText(getText(R.string.app_name) + " " + version);

		findViewById(R.id.lblBack_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
