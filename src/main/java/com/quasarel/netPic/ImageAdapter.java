package com.quasarel.netPic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarel.R;

import java.util.ArrayList;

/**
 * Adapter over a WPObject list it shares with its creator. Changes to that list appear after
 * notifyDataSetChanged.
 */
public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private Context mContext;
	public ArrayList<WPObject> wps = new ArrayList<WPObject>();

	/**
	 * Initialises the image adapter and other variables.
	 * 
	 * @param c
	 *            Application context.
	 */

	public ImageAdapter(Activity activity, Context c, ArrayList<WPObject> wps) throws IllegalArgumentException,
			IllegalAccessException {			
		this.mContext = c;		
		this.activity = activity;
		// The list is stored by reference, not copied.
		this.wps = wps;
	}

	/**
	 * Returns the amount of images we have defined.
	 */
	public int getCount() {
		return wps.size();
	}

	/**
	 * Returns the position itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Returns the position itself.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the list item view for the given position, showing the thumbnail
	 * or its loading status.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// Recycled views are reused, so every branch below must set the visibility of both the
		// picture area and the status label.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.netpiclistitem, null);					
		}
		
		WPObject wp = wps.get(position);
		
		// Db set means the thumbnail is loaded, so the picture is shown and the status label is
		// hidden.
		if(wp.Db!=null){
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.llNetPicListPicBg);
			ImageView img = (ImageView)ll.findViewById(R.id.NetPicListItemPic);
			img.setBackgroundDrawable(wp.Db);			
			ll.setVisibility(LinearLayout.VISIBLE);
			TextView txt=(TextView) convertView.findViewById(R.id.lblNetPicStatus);
			txt.setVisibility(TextView.GONE);			
		}else{
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.llNetPicListPicBg);
			ll.setVisibility(LinearLayout.GONE);
			TextView txt=(TextView) convertView.findViewById(R.id.lblNetPicStatus);
			txt.setVisibility(TextView.VISIBLE);
			// For any other status the label keeps whatever text the recycled view last had.
			if(wp.ThumbStatus==WPObject.STATUS.timeout)
				txt.setText("连接超时");
			else if(wp.ThumbStatus==WPObject.STATUS.watting)
				txt.setText("等待加载");
						
		}		
		return convertView;
	}
}
