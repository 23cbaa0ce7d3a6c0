/*
 * Robolectric tests that drive the picture viewer FullScreen as it is reached from the thumbnail
 * grid PicList, and its paging, menu, save, wallpaper and failure paths. The helper list builds
 * PicList and pages it forward, open taps a cell and builds FullScreen from the intent the tap
 * started, and waitShown blocks until the viewer has finished a load. Every step reads and writes
 * the one WPs instance, whose WPs list is the window of pictures that both activities index into.
 * Assertions check that window by picture ID, and the intents and toasts the activities produce.
 */
package com.quasarel.netPic;

import static com.quasarel.Net.server;
import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasarel.FullPic;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall h2000dp qualifier gives the grid room to lay out many cells at once, which the paging
 * and index checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullScreenTest {
	/**
	 * The shared WPs instance, taken after server() in each test; its WPs list is what curIndex
	 * extras index into.
	 */
	private WPs wps;

	@Before
	public void setUp() throws Exception {
		server();
		wps = WPs.getInstance();
	}

	/** Opens the thumbnail list, optionally pages forward, and taps the thumbnail at index. */
	private FullScreen open(PicList list, int index) throws Exception {
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		// Calls the grid's click listener directly, with position and id both set to index,
		// instead of touching a laid-out cell.
		gv.getOnItemClickListener().onItemClick(gv, null, index, index);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(FullScreen.class.getName(), started.getComponent().getClassName());
		// Builds the viewer from the exact started intent so its extras, such as the picked index,
		// reach FullScreen.
		final FullScreen full = Robolectric.buildActivity(FullScreen.class, started).setup().get();
		waitShown(full);
		return full;
	}

	/**
	 * Waits for the first page of 10, then for each extra page selects the last cell, which makes
	 * PicList fetch the next page.
	 */
	private PicList list(int pages) throws Exception {
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gvNetPic);
		// With pages = 3 the window goes 30..21, then 30..11, then 20..1, because it keeps at most
		// 20 entries.
		waitFor(() -> wps.WPs.size() == 10);
		for (int i = 1; i < pages; i++) {
			// Captured before the selection, as final locals, so the wait below can spot either
			// change.
			final int first = wps.WPs.get(0).ID;
			final int size = wps.WPs.size();
			gv.getOnItemSelectedListener().onItemSelected(gv, null, size - 1, size - 1);
			// Waits until the list has grown (10 to 20) or slid to older IDs (first ID 30 to 20);
			// once it holds 20 entries only the slide happens.
			waitFor(() -> wps.WPs.size() > size || wps.WPs.get(0).ID != first);
		}
		return list;
	}

	/**
	 * Next being enabled and the status label being gone together mark a finished load; either one
	 * alone can hold while a load is still running.
	 */
	private static void waitShown(final FullScreen full) throws Exception {
		waitFor(() -> full.findViewById(R.id.llNext_netFull).isEnabled()
				&& full.findViewById(R.id.lblNetPicF_status).getVisibility() == View.GONE);
	}

	/**
	 * Linear search by ID; returns null once the window has slid past that picture.
	 */
	private WPObject shown(int id) {
		for (WPObject w : wps.WPs) {
			if (w.ID == id) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Clicks Back and reads the curIndex extra of the activity it starts, or -1 when the extra is
	 * missing.
	 */
	private static int backIndex(FullScreen full) {
		full.findViewById(R.id.llBack_netFull).performClick();
		return shadowOf(full).getNextStartedActivity().getIntExtra("curIndex", -1);
	}

	@Test
	public void previousAndNextGoThroughTheListAndFetchPastItsEnds() throws Exception {
		// After three pages the window is 20..1 and cell 0 is picture 20.
		FullScreen full = open(list(3), 0);
		assertEquals("20", wps.WPs.get(0).ID + "");

		// Prev on the window's first entry fetches the newer page, so picture 21 is shown and the
		// window slides back to start at 30.
		full.findViewById(R.id.llPrev_netFull).performClick();
		waitFor(() -> shown(21) != null && shown(21).BigImgStatus == WPObject.STATUS.finish);
		waitShown(full);
		assertEquals(30, wps.WPs.get(0).ID);

		// Feeds a 200px leftward drag straight to the background's touch listener; it steps from
		// 21 to the older picture 20.
		long t = SystemClock.uptimeMillis();
		View bg = full.findViewById(R.id.netPicF_bg);
		View.OnTouchListener l = shadowOf(bg).getOnTouchListener();
		l.onTouch(bg, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		l.onTouch(bg, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		l.onTouch(bg, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		waitShown(full);
		int index = backIndex(full);
		assertEquals(20, wps.WPs.get(index).ID);

		// Rebuilds the grid with the returned curIndex, as Back from the viewer would, then opens
		// cell 19, the last one (ID 11).
		PicList list = Robolectric.buildActivity(PicList.class, new Intent().putExtra("curIndex", index)).setup().get();
		full = open(list, 19);
		assertEquals(11, wps.WPs.get(19).ID);
		// Next past the window's end fetches the older page, shows picture 10, and Back reports
		// 10's new index.
		full.findViewById(R.id.llNext_netFull).performClick();
		waitFor(() -> shown(10) != null && shown(10).BigImgStatus == WPObject.STATUS.finish);
		waitShown(full);
		assertEquals(10, wps.WPs.get(backIndex(full)).ID);
	}

	@Test
	public void topOfTheListSaysSo() throws Exception {
		// One page gives 30..21, and cell 0 holds the newest picture, so Prev has nothing to
		// fetch.
		FullScreen full = open(list(1), 0);
		full.findViewById(R.id.llPrev_netFull).performClick();
		// Polled, because the toast can appear only after the viewer's asynchronous work.
		waitFor(() -> "已经到第一张了".equals(toast()));
	}

	@Test
	public void savesSetsSwitchesFitAndOpensTheFullPicture() throws Exception {
		FullScreen full = open(list(1), 0);
		final View menu = full.findViewById(R.id.netPicF_b_menu);
		// Each background click toggles the bottom menu: the first hides it and the second shows
		// it again.
		full.findViewById(R.id.netPicF_bg).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		full.findViewById(R.id.netPicF_bg).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		TextView lblFull = (TextView) full.findViewById(R.id.lblFull_netFull);
		assertEquals("合适", lblFull.getText().toString());
		// The fit button switches the label text between its two values while the picture stays
		// set.
		full.findViewById(R.id.llFull_netFull).performClick();
		assertEquals("全屏", lblFull.getText().toString());
		assertNotNull(((ImageView) full.findViewById(R.id.netPicF_img)).getDrawable());

		ImageView img = (ImageView) full.findViewById(R.id.netPicF_img);
		// Two clicks on the picture open FullPic and leave the bitmap in Global.FullPicBitmap for
		// it.
		img.performClick();
		img.performClick();
		assertEquals(FullPic.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(Global.FullPicBitmap);

		String savePath = Tool.buildSaveDirectory(full);
		// A successful save writes one file into the save folder, disables Save for this picture,
		// and broadcasts a media-scan intent.
		full.findViewById(R.id.llSave_netFull).performClick();
		assertEquals("保存成功", toast());
		assertEquals(1, new File(savePath).listFiles().length);
		assertFalse(full.findViewById(R.id.llSave_netFull).isEnabled());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// Setting the wallpaper is polled on its toast; the shadow manager then holds a system
		// bitmap.
		full.findViewById(R.id.llSet_netFull).performClick();
		waitFor(() -> "设置壁纸成功".equals(toast()));
		WallpaperManager wm = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));

		full.findViewById(R.id.llNext_netFull).performClick();
		waitShown(full);
		// With saveClass on, the next save goes into a subfolder named after the shown picture's
		// ClassID, here the one at index 1.
		full.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("saveClass", true).commit();
		full.findViewById(R.id.llSave_netFull).performClick();
		File classDir = new File(savePath, String.valueOf(wps.WPs.get(1).ClassID));
		assertEquals(1, classDir.listFiles().length);

		// A new viewer keeps the fit label set above, so that choice outlives the activity.
		FullScreen again = open(list(1), 0);
		assertEquals("全屏", ((TextView) again.findViewById(R.id.lblFull_netFull)).getText().toString());
		assertTrue(again.findViewById(R.id.llImg_netFull).getVisibility() == View.VISIBLE);
	}

	@Test
	public void failuresKeepPagingOnAndOnlyBackCloses() throws Exception {
		// A second address whose reply is text rather than an image, so a load from it fails after
		// connecting.
		String text = com.quasarel.Net.serve(ex -> com.quasarel.Net.reply(ex, "不是图片".getBytes("UTF-8"), false));
		String base = com.quasarel.Net.base;
		wps.WPs.add(new WPObject(3, 1, base + "/thumb/3.jpg", base + "/pic/3_1.jpg"));
		wps.WPs.add(new WPObject(2, 1, base + "/thumb/2.jpg", text + "/2.jpg"));
		// Port 1 is expected to refuse connections, giving a network failure for picture 1.
		wps.WPs.add(new WPObject(1, 1, base + "/thumb/1.jpg", "http://localhost:1/1.jpg"));
		// Starts the viewer directly at index 0 of this three-entry window, with no grid in
		// between.
		final FullScreen full = Robolectric.buildActivity(FullScreen.class, new Intent().putExtra("curIndex", 0)).setup().get();
		waitShown(full);
		File notAFolder = File.createTempFile("save", ".jpg");
		// Points savePath at a regular file, so the save cannot make its folder and Save stays
		// enabled for a retry.
		full.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("savePath", notAFolder.getPath()).commit();
		full.findViewById(R.id.llSave_netFull).performClick();
		assertEquals("保存失败", toast());
		assertTrue(full.findViewById(R.id.llSave_netFull).isEnabled());

		// Picture 2 fails to decode; Next comes back enabled, while Save and Set stay disabled
		// because there is no picture to act on.
		full.findViewById(R.id.llNext_netFull).performClick();
		waitFor(() -> full.findViewById(R.id.llNext_netFull).isEnabled());
		assertFalse(full.findViewById(R.id.llSave_netFull).isEnabled() || full.findViewById(R.id.llSet_netFull).isEnabled());

		// Picture 1 cannot connect, and the status label shows the timeout text while paging stays
		// possible.
		full.findViewById(R.id.llNext_netFull).performClick();
		final TextView status = (TextView) full.findViewById(R.id.lblNetPicF_status);
		waitFor(() -> full.findViewById(R.id.llNext_netFull).isEnabled() && "连接超时".equals(status.getText().toString()));

		// Points the host at the refusing port, so Next past the window's end fails to fetch and
		// only a toast results.
		Global.Host = "http://localhost:1";
		full.findViewById(R.id.llNext_netFull).performClick();
		waitFor(() -> "加载超时".equals(toast()));

		// Other keys leave the viewer open; only Back finishes it.
		full.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(full.isFinishing());
		full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(full.isFinishing());
	}
}
