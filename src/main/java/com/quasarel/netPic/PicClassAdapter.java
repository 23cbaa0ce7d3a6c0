/*
 * Supplies rows for the picture class list from maps holding a "name" value, and getItem and
 * getItemId both return the position itself. Every row shows the name. Row 0 hides its tag label,
 * and each other row's label opens Tag with the matching class index in the "index" extra.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasarel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicClassAdapter extends BaseAdapter {

	List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
	private Activity activity;
	
	public PicClassAdapter(Activity activity,List<HashMap<String,String>> list) throws IllegalArgumentException,
			IllegalAccessException {			
		this.activity = activity;
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// Recycled row views are reused, so visibility and the click listener are reset on every
		// bind rather than left from an earlier row.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.netpicclassitem, null);					
		}
		
		HashMap<String,String> l = list.get(position);
		
		if(l!=null){
			TextView lblName= (TextView)convertView.findViewById(R.id.lblNetPicClassName);
			lblName.setText(l.get("name"));
			
			TextView lblTag =(TextView)convertView.findViewById(R.id.lblTag_netPicClassI);
			if(position==0)				
				lblTag.setVisibility(View.GONE);
			else{
				lblTag.setVisibility(View.VISIBLE);
				lblTag.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(activity,Tag.class);
						// Subtracting one skips the "all" row: row 2, for example, passes index 1
						// into Classes.
						intent.putExtra("index", position-1);
						activity.startActivity(intent);
					}				
				});
			}
			
		}
		
		return convertView;
	}
}
