/*
 * Holds one wallpaper's IDs, thumbnail and full-image URLs, and load states for its thumbnail and
 * big image, using the codes in STATUS. Parceling writes only the six plain fields in a fixed
 * order, so a copy made from a parcel has no Async loader and no Db drawable.
 */
package com.quasarel.netPic;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.quasarel.AsyncImageLoad;

public class WPObject implements Parcelable {
	public int ThumbStatus;
	public int BigImgStatus;
	public int ClassID;
	public int ID;
	public String Url;
	public String Thumb;
	public AsyncImageLoad Async;
	public Drawable Db;

	/**
	 * PicList moves a thumbnail from watting to loading and then to finish or timeout.
	 */
	public static class STATUS {
		public static int watting = 1;
		public static int loading = 2;
		public static int finish = 3;
		public static int timeout = 4;
	}

	public static final Parcelable.Creator<WPObject> CREATOR = new Parcelable.Creator<WPObject>() {
		public WPObject createFromParcel(Parcel in) {
			// Fields are read in the same order writeToParcel writes them, and the two must change
			// together.
			WPObject n = new WPObject();
			n.ThumbStatus = in.readInt();
			n.BigImgStatus = in.readInt();
			n.ClassID = in.readInt();
			n.ID = in.readInt();
			n.Url = in.readString();
			n.Thumb = in.readString();
			return n;
		}
		public WPObject[] newArray(int size) {
			return new WPObject[size];
		}
	};

	public WPObject(int id, int classID, String thumb, String url) {
		this.Url = url;
		this.Thumb = thumb;
		this.ID = id;
		this.ClassID = classID;
		// New items start with both images waiting, which is what PicList's scroll queue looks
		// for.
		this.ThumbStatus = WPObject.STATUS.watting;
		this.BigImgStatus = WPObject.STATUS.watting;
	}

	public WPObject(int id, int classID, int thumbStatus, int bigImgStatus,
			String thumb, String url) {
		this.ThumbStatus = thumbStatus;
		this.BigImgStatus = bigImgStatus;
		this.ClassID = classID;
		this.Url = url;
		this.Thumb = thumb;
		this.ID = id;
	}

	public WPObject() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flag) {
		p.writeInt(ThumbStatus);
		p.writeInt(BigImgStatus);
		p.writeInt(ClassID);
		p.writeInt(ID);
		p.writeString(Url);
		p.writeString(Thumb);
	}
}
