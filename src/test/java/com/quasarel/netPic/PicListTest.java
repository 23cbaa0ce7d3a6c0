package com.quasarel.netPic;

import static com.quasarel.Net.server;
import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quasarel.Global;
import com.quasarel.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PicListTest {
	private WPs wps;

	@Before
	public void setUp() throws Exception {
		server();
		wps = WPs.getInstance();
	}

	private String ids() {
		return wps.WPs.get(0).ID + ".." + wps.WPs.get(wps.WPs.size() - 1).ID + "/" + wps.WPs.size();
	}

	private void fling(GridView gv, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		View.OnTouchListener l = shadowOf(gv).getOnTouchListener();
		l.onTouch(gv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		l.onTouch(gv, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 500 + dy / 2, 0));
		l.onTouch(gv, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 500 + dy, 0));
	}

	@Test
	public void pagesForwardAndBackByFlingAndSelectionWithTheEndMessages() throws Exception {
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		waitFor(() -> wps.WPs.size() == 10 && gv.getChildCount() == 10);
		assertEquals("30..21/10", ids());

		fling(gv, -200);
		waitFor(() -> wps.WPs.size() == 20 && gv.getChildCount() == 20);
		assertEquals("30..11/20", ids());

		gv.getOnItemSelectedListener().onItemSelected(gv, null, 19, 19);
		waitFor(() -> wps.WPs.get(0).ID == 20);
		assertEquals("20..1/20", ids());

		gv.getOnItemSelectedListener().onItemSelected(gv, null, 19, 19);
		waitFor(() -> "已经到最后一张了".equals(toast()));
		assertEquals("20..1/20", ids());

		waitFor(() -> gv.getFirstVisiblePosition() == 0);
		fling(gv, 200);
		waitFor(() -> wps.WPs.get(0).ID == 30);
		assertEquals("30..11/20", ids());

		gv.getOnItemSelectedListener().onItemSelected(gv, null, 0, 0);
		waitFor(() -> "已经到第一张了".equals(toast()));
		assertEquals("30..11/20", ids());
	}

	@Test
	public void thumbnailsShowProgressInTheirOwnCellAndComeFromTheCacheLater() throws Exception {
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		waitFor(() -> {
			if (wps.WPs.size() < 10) {
				return false;
			}
			for (WPObject w : wps.WPs) {
				if (w.ThumbStatus != WPObject.STATUS.finish) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < gv.getChildCount(); i++) {
			assertEquals("cell " + i, "100%", ((TextView) gv.getChildAt(i).findViewById(R.id.lblNetPicStatus)).getText().toString());
		}
		assertEquals(10, Cache.getInstance().Images.size());

		WPs.Reload();
		Cache.Reload();
		wps = WPs.getInstance();
		Robolectric.buildActivity(PicList.class).setup();
		waitFor(() -> wps.WPs.size() == 10);
		for (WPObject w : wps.WPs) {
			assertEquals(WPObject.STATUS.finish, w.ThumbStatus);
			assertNotNull(w.Db);
		}
	}

	@Test
	public void cacheKeepsFiftyFilesNewestFirst() {
		Cache cache = Cache.getInstance();
		BitmapDrawable img = new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		for (int i = 1; i <= 51; i++) {
			cache.Append(i + ".jpg", img);
		}
		assertEquals(50, cache.Images.size());
		assertEquals("51.jpg", cache.Images.get(0).FileName);
		assertFalse(new File(Global.CacheDirectory, "1.jpg").exists());
		assertNull(cache.GetImage("1.jpg"));
		assertNotNull(cache.GetImage("2.jpg"));
		Cache.Reload();
		assertEquals(50, Cache.getInstance().Images.size());
	}

	@Test
	public void listKeepsTwentyAndPagesFromItsEnds() {
		assertEquals(10000000, wps.getStartID());
		wps.IsToNext = false;
		assertEquals(0, wps.getStartID());
		wps.IsToNext = true;
		wps.Add(page(30, 11));
		wps.Add(page(10, 6));
		assertEquals("25..6/20", ids());
		assertEquals(6, wps.getStartID());
		wps.IsToNext = false;
		assertEquals(25, wps.getStartID());
		wps.Add(page(30, 26));
		assertEquals("30..11/20", ids());
	}

	private static ArrayList<WPObject> page(int from, int to) {
		ArrayList<WPObject> p = new ArrayList<WPObject>();
		for (int id = from; id >= to; id--) {
			p.add(new WPObject(id, 1, "http://x/thumb/" + id + ".jpg", "http://x/pic/" + id + ".jpg"));
		}
		return p;
	}
}
