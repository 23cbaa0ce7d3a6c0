/*
 * Binds the list of file maps built by FileBrowser.fill to grid cells, reusing a recycled cell
 * view or inflating a new one. Folders get a fixed folder icon; files are decoded from disk at one
 * eighth resolution each time a cell is bound. getItem and getItemId both return the position
 * rather than the map.
 */
package com.quasarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 填充fileBrowser目录管理器
 */
public class FileBrowserAdapter extends BaseAdapter{
	private Activity activity;
    private Context mContext;
    private List<HashMap<String,String>> list;

    public FileBrowserAdapter(
    		Activity activity,
    		List<HashMap<String,String>> list
    		) throws IllegalArgumentException, IllegalAccessException {
        mContext = activity;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if ( convertView == null ){
			convertView = activity.getLayoutInflater().inflate(R.layout.filebrowseritem, null);
		}
		
		HashMap<String,String> h = list.get(position);
		
		if(h != null){
			ImageView img = (ImageView)convertView.findViewById(R.id.img_fileBItem);
			TextView lblPath = (TextView)convertView.findViewById(R.id.lbl_fileBItem);

			if(h.get("isDirectory").equals("true")){
				img.setBackgroundResource(R.drawable.folder);
			}else{
				// A sample size of 8 is not 1, so the large-file halving in getLoacalBitmap does
				// not apply; a failed decode gives null.
				img.setBackgroundDrawable(new BitmapDrawable(
					CutImage.getLoacalBitmap(h.get("path"),8)
				));
			}
			lblPath.setText(h.get("name"));
		}
		
        return convertView;

	}

    
}
