/*
 * Keeps a process-wide singleton window of wallpaper entries that paging code fills in one
 * direction at a time. IsToNext selects the direction. getStartID reports the boundary ID to page
 * from, and Add either appends at the end or inserts at the front. Either way it trims from the
 * opposite end, so the list holds at most CacheCount entries. Each added entry tries to pick up
 * its thumbnail from the shared Cache, looked up by the file name in its Thumb URL.
 */
package com.quasarel.netPic;

import com.quasarel.Tool;

import java.util.ArrayList;

public class WPs
{

	/**
	 * 壁纸列表
	 */
	public ArrayList<WPObject> WPs; 
	/**
	 * 是否已加载
	 */
	public boolean LoadedClass;
	
	public int CurPage=0;
	public int ClassID=0;
	public int StartID=1000000;
	public int SizeType=1;
	public int PageSize=10;	
	public String Tags="";
	private Cache cache;
	
	/**
	 * 内存中最多保留的壁纸数
	 */
	public int CacheCount = 20; 
	public boolean IsToNext=true;

	
	public int getStartID()
	{
		if(IsToNext)
		{
			if (WPs.size() > 0)
			   StartID = WPs.get(WPs.size() - 1).ID;
			else
				StartID = 10000000;
		}
		else
		{
			if (WPs.size() > 0)
				StartID = WPs.get(0).ID;
			else
				StartID = 0;
		}		
		return StartID;
	}

	
	public void Append(ArrayList<WPObject> _wps)
	{
		// Example: with 15 held, 10 new and CacheCount 20, c = 5, so the five oldest entries at
		// the front are stopped and removed before the new ones are appended.
		if(WPs.size()+_wps.size()>this.CacheCount)
		{
			int c=WPs.size()+_wps.size()-this.CacheCount;
			for(int i=0;i<c;i++)
			{
				if(WPs.get(0).Async!=null)
					WPs.get(0).Async.Stop();
				WPs.remove(0);
			}
		}
		for(WPObject w: _wps) { WPs.add(wpsGetCache(w)); }
	}
	public void Insert(ArrayList<WPObject> _wps)
	{
		int i;
		if(WPs.size()+_wps.size()>this.CacheCount)
		{
			int c=WPs.size()+_wps.size()-this.CacheCount;
			for(i=0;i<c;i++)
			{
				if(WPs.get(WPs.size()-1).Async!=null)
					WPs.get(WPs.size()-1).Async.Stop();
				WPs.remove(WPs.size()-1);						
			}
		}
		// Walking _wps backwards while inserting at index 0 keeps the batch in its original order,
		// ahead of the older entries.
		for(i=_wps.size()-1;i>=0;i--)
		{
			WPs.add(0,wpsGetCache(_wps.get(i)));
		}
	}
	
	public WPObject wpsGetCache(WPObject wps)
	{
		if(wps.Db==null)
		{
		  wps.Db=cache.GetImage(Tool.GetFileNameInUrl(wps.Thumb));
		  if(wps.Db!=null) wps.ThumbStatus=WPObject.STATUS.finish;
		}
		return wps;
	}
	
	public void Add(ArrayList<WPObject> _wps)
	{
		if(IsToNext)
			Append(_wps); 
		else 
			Insert(_wps);
	}	

	
	/**
	 * 清除所有壁纸的已下载到内存的图片
	 */
	public void ClearDb()
	{
		for(WPObject w:WPs)
		{
			w.ThumbStatus = WPObject.STATUS.watting;
			w.Db = null;
		}
	}
	public boolean LoadDbFromCache()
	{
		for(WPObject w:WPs)
		{
		  wpsGetCache(w);
		  if(w.Db!=null) w.ThumbStatus = WPObject.STATUS.finish;
		}
		return true;
	}
	
	
	private static WPs obj=null;
	private WPs(){}
	/**
	 * Unlike Release, this drops the instance without clearing the image data its entries hold.
	 */
	public static void Reload()
	{ obj=null;
	
	}
	public static WPs getInstance()
	{
		if(obj==null)
		{
			synchronized(WPs.class)
			{
				if(obj==null)
				{
					obj=new WPs();
					obj.WPs=new ArrayList<WPObject>(); 
					obj.LoadedClass=false;
				    obj.cache=Cache.getInstance();
				}
			}
		}
		return obj;
	}
	public static void Release()
	{
		if(obj!=null)
		{ obj.ClearDb();
		  obj=null;
		  
		}
	}
	
}
