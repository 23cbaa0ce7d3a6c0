/*
 * Supplies the Gallery thumbnails for a list of picture paths, one ImageView per position. The
 * list is held by reference, so a caller can edit it and then call notifyDataSetChanged. getItem
 * and getItemId both return the position, not the path.
 */
package com.quasarel.localPic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quasarel.CutImage;
import com.quasarel.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
     
    /**
     * Public and the same object passed to the constructor; LocalPic reads and removes entries
     * through it.
     */
    public ArrayList<String> imgList=new ArrayList<String>();
    private Context mContext;
    
    public ImageAdapter(Context c,ArrayList <String> _imgList) throws IllegalArgumentException, IllegalAccessException {
        mContext = c;
        imgList=_imgList;
    }
     
    public int getCount() {
        return imgList.size();
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    /**
     * A supplied convertView is returned as it is; only a newly created view decodes its picture.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView;
        if(null == convertView) {
            imgView = new ImageView(mContext);
            imgView.setBackgroundResource(R.drawable.netpicbg);
        	Bitmap bm =
        	CutImage.getLoacalBitmap(imgList.get(position),12);
        	if(bm!=null){
        		int h;
        		int w;
        		// Fits the thumbnail in a 120-pixel square and keeps its ratio: a 300x600 bitmap
        		// becomes 60x120. When decoding gives null, the view shows only its background.
        		if(bm.getHeight()>bm.getWidth()){
        			h=120;
        			w=120*bm.getWidth()/bm.getHeight();
        		}else{
        			w=120;
        			h=120*bm.getHeight()/bm.getWidth();
        		}
        		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        		imgView.setImageBitmap(bm);
        		imgView.setLayoutParams(new Gallery.LayoutParams(w,h));
        		
        	}
        } else {
            imgView = (ImageView) convertView;
        }
 
        return imgView;
    }
 
}
