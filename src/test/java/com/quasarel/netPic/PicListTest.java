/*
 * Tests PicList paging over the WPs window, which keeps at most 20 pictures with the newest ID
 * first, along with thumbnail loading, the Cache of 50 files and a stopped AsyncImageLoad
 * download. The helper ids prints the window as first..last/size, fling sends a drag to the grid's
 * touch listener, showThumbs seeds the window before the grid is built, and page builds descending
 * ID lists. The tests share the WPs and Cache singletons and reload them to stand for a fresh
 * start.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quasarel.Global;
import com.quasarel.R;

import com.quasarel.AsyncImageLoad;
import com.quasarel.Net;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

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
		// Example: the first page prints "30..21/10".
		return wps.WPs.get(0).ID + ".." + wps.WPs.get(wps.WPs.size() - 1).ID + "/" + wps.WPs.size();
	}

	/**
	 * A negative dy drags up, which pages forward; a positive dy drags down, which pages back from
	 * the top.
	 */
	private void fling(GridView gv, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		View.OnTouchListener l = shadowOf(gv).getOnTouchListener();
		l.onTouch(gv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		l.onTouch(gv, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
		l.onTouch(gv, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
	}

	@Test
	public void pagesForwardAndBackByFlingAndSelectionWithTheEndMessages() throws Exception {
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		waitFor(() -> wps.WPs.size() == 10 && gv.getChildCount() == 10);
		assertEquals("30..21/10", ids());

		// The first upward fling appends the next 10, giving 30..11.
		fling(gv, -200);
		waitFor(() -> wps.WPs.size() == 20 && gv.getChildCount() == 20);
		assertEquals("30..11/20", ids());

		// Selecting the last cell of a full window pages forward and slides it to 20..1, dropping
		// the newest ten.
		gv.getOnItemSelectedListener().onItemSelected(gv, null, 19, 19);
		waitFor(() -> wps.WPs.get(0).ID == 20);
		assertEquals("20..1/20", ids());

		// Past the oldest picture the window stays unchanged and the last-picture toast appears.
		gv.getOnItemSelectedListener().onItemSelected(gv, null, 19, 19);
		waitFor(() -> "已经到最后一张了".equals(toast()));
		assertEquals("20..1/20", ids());

		// Waits for the grid to be back at its first cell before the downward fling, which slides
		// the window back to 30..11.
		waitFor(() -> gv.getFirstVisiblePosition() == 0);
		fling(gv, 200);
		waitFor(() -> wps.WPs.get(0).ID == 30);
		assertEquals("30..11/20", ids());

		// Selecting cell 0 while the newest picture is already first only shows the first-picture
		// toast.
		gv.getOnItemSelectedListener().onItemSelected(gv, null, 0, 0);
		waitFor(() -> "已经到第一张了".equals(toast()));
		assertEquals("30..11/20", ids());
	}

	@Test
	public void thumbnailsShowProgressInTheirOwnCellAndComeFromTheCacheLater() throws Exception {
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		// Waits until all ten entries report finished thumbnails, not just until they exist.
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
			// Each cell's own status label reads 100%, so progress did not land in another cell.
			assertEquals("cell " + i, "100%", ((TextView) gv.getChildAt(i).findViewById(R.id.lblNetPicStatus)).getText().toString());
		}
		assertEquals(10, Cache.getInstance().Images.size());

		// Back from the full view the kept list is refilled from the cache, with no download slot
		// taken or given back.
		wps.ClearDb();
		PicList back = Robolectric.buildActivity(PicList.class).setup().get();
		waitFor(() -> wps.WPs.get(9).ThumbStatus == WPObject.STATUS.finish);
		// Reads the private slot counter by reflection; 0 means the cache refill took and returned
		// no download slot.
		Field slots = PicList.class.getDeclaredField("threadingCount");
		slots.setAccessible(true);
		assertEquals(0, slots.getInt(back));

		// Reloading both singletons empties memory, so the new grid must rebuild every thumbnail
		// from the cache files on disk.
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
		// Fifty-one appends overflow the cache by one: the oldest, 1.jpg, loses its entry and its
		// file, and 51.jpg comes first.
		for (int i = 1; i <= 51; i++) {
			cache.Append(i + ".jpg", img);
		}
		assertEquals(50, cache.Images.size());
		assertEquals("51.jpg", cache.Images.get(0).FileName);
		assertFalse(new File(Global.CacheDirectory, "1.jpg").exists());
		assertNull(cache.GetImage("1.jpg"));
		assertNotNull(cache.GetImage("2.jpg"));
		// After a reload the 50 files on disk are read back.
		Cache.Reload();
		assertEquals(50, Cache.getInstance().Images.size());
	}

	@Test
	public void listKeepsTwentyAndPagesFromItsEnds() {
		// An empty window starts forward at 10000000 and backward at 0.
		assertEquals(10000000, wps.getStartID());
		wps.IsToNext = false;
		assertEquals(0, wps.getStartID());
		wps.IsToNext = true;
		// 20 + 5 entries exceed the cap, so the 5 newest (30..26) are dropped and the window
		// becomes 25..6.
		wps.Add(page(30, 11));
		wps.Add(page(10, 6));
		assertEquals("25..6/20", ids());
		// Forward paging continues from the last ID and backward paging from the first.
		assertEquals(6, wps.getStartID());
		wps.IsToNext = false;
		assertEquals(25, wps.getStartID());
		// A backward page is put at the front and the tail is trimmed, so 30..26 plus 25..11 gives
		// 30..11.
		wps.Add(page(30, 26));
		assertEquals("30..11/20", ids());
	}

	/** Shows a list whose thumbnails have the given addresses; ids count down to 1. */
	private GridView showThumbs(String... thumbs) {
		for (int i = 0; i < thumbs.length; i++) {
			// Entry i gets ID length - i and the same address for thumbnail and full picture.
			wps.WPs.add(new WPObject(thumbs.length - i, 1, thumbs[i], thumbs[i]));
		}
		return (GridView) Robolectric.buildActivity(PicList.class).setup().get().findViewById(R.id.gvNetPic);
	}

	@Test
	@Config(qualifiers = "w320dp-h160dp")
	public void failedThumbnailsShowTimeoutAndFreeTheirSlotOnOrOffScreen() throws Exception {
		// Real thumbnail bytes, fetched from the main address, so one of the served replies is a
		// valid image.
		byte[] jpeg = new URL(com.quasarel.Net.base + "/thumb/1.jpg").openStream().readAllBytes();
		String text = Net.serve(ex -> Net.reply(ex, "不是图片".getBytes("UTF-8"), false));
		String chunked = Net.serve(ex -> Net.reply(ex, jpeg, true));
		// An unparsable address and a text reply both end in timeout, while the third, valid reply
		// finishes with a drawable.
		showThumbs("no address", text + "/t.jpg", chunked + "/c.jpg");
		waitFor(() -> wps.WPs.get(2).ThumbStatus == WPObject.STATUS.finish);
		waitFor(() -> wps.WPs.get(0).ThumbStatus == WPObject.STATUS.timeout && wps.WPs.get(1).ThumbStatus == WPObject.STATUS.timeout);
		assertNotNull(wps.WPs.get(2).Db);

		// Two downloads that fail once their cells have scrolled away.
		WPs.Reload();
		wps = WPs.getInstance();
		final CountDownLatch scrolled = new CountDownLatch(1);
		// Holds each request until the grid has scrolled, then closes it with no reply, so those
		// loads fail off screen.
		String late = Net.serve(ex -> {
			try {
				scrolled.await();
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		String[] thumbs = new String[30];
		for (int i = 0; i < 30; i++) {
			// The first 12 thumbnails come from the held address and the other 18 from the real
			// server, with IDs 18 down to 1.
			thumbs[i] = i < 12 ? late + "/" + i + ".jpg" : com.quasarel.Net.base + "/thumb/" + (30 - i) + ".jpg";
		}
		final GridView gv = showThumbs(thumbs);
		gv.setSelection(29);
		waitFor(() -> gv.getFirstVisiblePosition() > 12);
		scrolled.countDown();
		// The last cell can finish only if the failed early loads let it start, and the first
		// entry still ends as timeout.
		waitFor(() -> wps.WPs.get(29).ThumbStatus == WPObject.STATUS.finish);
		assertEquals(WPObject.STATUS.timeout, wps.WPs.get(0).ThumbStatus);
	}

	@Test
	public void aStoppedDownloadDeliversNoPicture() throws Exception {
		byte[] jpeg = new URL(com.quasarel.Net.base + "/pic/1_2.jpg").openStream().readAllBytes();
		final CountDownLatch stopped = new CountDownLatch(1);
		// Sends a header with the full length and half of the body, then waits until the load has
		// been stopped.
		String half = Net.serve(ex -> {
			ex.sendResponseHeaders(200, jpeg.length);
			ex.getResponseBody().write(jpeg, 0, jpeg.length / 2);
			ex.getResponseBody().flush();
			try {
				stopped.await();
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(jpeg, jpeg.length / 2, jpeg.length - jpeg.length / 2);
			ex.close();
		});
		final AsyncImageLoad load = new AsyncImageLoad();
		// A non-null placeholder, so the wait can tell "not yet called" apart from "called with
		// null".
		final Drawable[] got = { new ColorDrawable() };
		load.loadDrawable(half + "/1.jpg", p -> {
			// Stops the load once progress passes 30, then lets the server finish writing.
			if (p > 30) {
				load.Stop();
				stopped.countDown();
			}
		}, img -> got[0] = img, () -> {
		});
		waitFor(() -> !(got[0] instanceof ColorDrawable));
		// A stopped download hands null to the image callback instead of a picture.
		assertNull(got[0]);
	}

	private static ArrayList<WPObject> page(int from, int to) {
		ArrayList<WPObject> p = new ArrayList<WPObject>();
		// Inclusive and descending: page(30, 11) gives 20 entries, 30 first.
		for (int id = from; id >= to; id--) {
			p.add(new WPObject(id, 1, "http://x/thumb/" + id + ".jpg", "http://x/pic/" + id + ".jpg"));
		}
		return p;
	}
}
