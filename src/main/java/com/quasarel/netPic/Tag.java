/*
 * Lists the tags of the class chosen by the intent's "index" extra, with an "all" row in front,
 * and lets the user check tags. Search joins the IDs of the checked tags with commas, resets the
 * shared wallpaper list with this class and those tags, and opens PicList. Checkbox state is read
 * from and written to the row views that are on screen, so rows scrolled out of view are neither
 * cleared nor counted. Cancel and back both open PicClass.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quasarel.Global;
import com.quasarel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tag extends Activity {
	private ArrayList<ClassObject.Tag> tags = new ArrayList<ClassObject.Tag>();
	private int classID = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netpictag);
		
		Global.getInstance(this);
		Global.ActivityList.add(Tag.this);

		// Without the extra, the first class is used.
		int _index = getIntent().getIntExtra("index",0);

		Classes pc = Classes.getInstance();
		ClassObject _class = pc.Classes.get(_index);
		tags = _class.Tags;
		classID = _class.ID;
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hAll = new HashMap<String, String>();
		// Row 0 is "all", so list row k shows tags.get(k − 1).
		hAll.put("name", "所有");
		list.add(hAll);

		if (tags != null) {
			for (ClassObject.Tag tag : tags) {
				HashMap<String, String> h = new HashMap<String, String>();
				h.put("name", tag.Name);
				list.add(h);
			}
		}

        SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.netpictagitem, 
				new String[] { "name" },
				new int[] { R.id.lblNetPicTagName });
		
		final ListView lv = (ListView) findViewById(R.id.lvNetPicTag);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking a tag row toggles it and unchecks "all" if its row is on screen. When
				// the list is scrolled, 0 − first is negative and getChildAt returns null.
				if (position != 0) {
					CheckBox chk = (CheckBox) view
							.findViewById(R.id.chkNetPicTag);
					chk.setChecked(!chk.isChecked());
					// The "all" row's view, while it is on screen.
					LinearLayout ll = (LinearLayout) lv.getChildAt(0 - lv.getFirstVisiblePosition());
					if (ll != null) {
						CheckBox chkAll = (CheckBox) ll
								.findViewById(R.id.chkNetPicTag);
						chkAll.setChecked(false);
					}
				} else {
					CheckBox chk = (CheckBox) view
							.findViewById(R.id.chkNetPicTag);
					// Checking "all" clears the other visible rows, and clicking it again just
					// unchecks it.
					if (!chk.isChecked()) {
						chk.setChecked(true);
						for (int i = 1; i < lv.getChildCount(); i++) {
							LinearLayout ll = (LinearLayout) lv.getChildAt(i);
							CheckBox _chk = (CheckBox) ll
									.findViewById(R.id.chkNetPicTag);
							_chk.setChecked(false);
						}
					} else
						chk.setChecked(false);
				}
			}
		});

		TextView btnSearch = (TextView) findViewById(R.id.lblTagSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView lstres = (ListView) findViewById(R.id.lvNetPicTag);
				String tagsS = "";
				// Checked state is read from visible row views, child i being row first + i; with
				// "all" checked, the filter is empty.
				int first = lstres.getFirstVisiblePosition();
				for (int i = 0; i < lstres.getChildCount(); i++) {
					LinearLayout ll = (LinearLayout) lstres.getChildAt(i);
					CheckBox chk = (CheckBox) ll.findViewById(R.id.chkNetPicTag);
					// For example, with first 0 and rows 2 and 4 checked, the loop builds ",a,b"
					// from tags 1 and 3, and the leading comma is then cut off.
					if(first + i == 0 && chk.isChecked()) {
						tagsS = "";
						break;
					} 
					else if(chk.isChecked()){
						tagsS += "," + tags.get(first + i - 1).ID;
					}
				}
				if(tagsS.length() > 0) tagsS = tagsS.substring(1);

				Intent intent = new Intent(Tag.this, PicList.class);
				// Reload comes before getInstance, so the class and tags are set on the instance
				// PicList will read, and PicList then finds an empty list and fetches a first
				// page.
				WPs.Reload();
				WPs wps = WPs.getInstance();
				wps.ClassID = classID;
				wps.Tags = tagsS;
				finish();		
				startActivity(intent);	
			}
		});
		
		TextView btnCancel = (TextView) findViewById(R.id.lblTagCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(Tag.this, PicClass.class);
				// Opens PicClass with classID 0. This screen stays open, unlike the search path.
				intent.putExtra("classID", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = null;
		// Opens PicClass on a back press and still lets the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			releaseData();
			intent = new Intent(this, PicClass.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void releaseData() {
		
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
