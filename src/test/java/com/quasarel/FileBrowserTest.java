/*
 * Robolectric tests of FileBrowser, run against a temporary folder on /sdcard with a subfolder,
 * one picture and one text file. They cover browsing, folder creation and its name checks, going
 * up to the root, and returning to the caller. They also check which preference each caller type
 * writes: type 0 and Config write savePath, type 1 and Helper write the auto-change folder, and
 * type 2 and SetEveryday write one weekday slot. A last test draws MainMenuItem and checks its
 * size against Global.ScreenHeight and its pressed image. The helpers read the grid's child views
 * directly, so the grid must be populated after each navigation.
 */
package com.quasarel;

import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quasarel.config.Config;
import com.quasarel.helper.Helper;
import com.quasarel.helper.SetEveryday;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	private final File sdcard = new File("/sdcard");
	/**
	 * mkdir returns true only when this run created /sdcard; only then does tearDown remove it.
	 */
	private boolean madeSdcard;
	private File top;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Global is initialized with a plain activity before any FileBrowser starts.
		Global.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		madeSdcard = sdcard.mkdir();
		// nanoTime gives each run its own folder name, so leftovers from an earlier run don't
		// affect the listing.
		top = new File(sdcard, "wptest" + System.nanoTime());
		new File(top, "sub").mkdirs();
		com.quasarel.localPic.LocalPicTest.picture(top + "/a.png", 0xFFFF0000, 1);
		// A non-picture file, used to check that the browser leaves it out.
		new File(top, "b.txt").createNewFile();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		delete(top);
		if (madeSdcard) {
			sdcard.delete();
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a folder that is not empty.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	private static FileBrowser browser(int type, boolean directory, int day) {
		// type picks the caller, selectDirectory picks folder or picture mode, and day picks the
		// weekday slot for type 2.
		Intent i = new Intent().putExtra("type", type).putExtra("selectDirectory", directory).putExtra("day", day);
		return Robolectric.buildActivity(FileBrowser.class, i).setup().get();
	}

	private static List<String> names(FileBrowser b) {
		GridView gv = (GridView) b.findViewById(R.id.gv_fileB);
		List<String> names = new ArrayList<String>();
		// Only the grid's current child views are read, so names reflects what is laid out, not
		// the whole adapter.
		for (int i = 0; i < gv.getChildCount(); i++) {
			names.add(((TextView) gv.getChildAt(i).findViewById(R.id.lbl_fileBItem)).getText().toString());
		}
		return names;
	}

	private static void open(FileBrowser b, String name) {
		GridView gv = (GridView) b.findViewById(R.id.gv_fileB);
		int i = names(b).indexOf(name);
		// After the click changes folder, populateItems rebuilds the grid's children, so the next
		// names call sees the new listing.
		gv.performItemClick(gv.getChildAt(i), i, i);
		shadowOf(gv).populateItems();
	}

	private static String path(FileBrowser b) {
		return ((TextView) b.findViewById(R.id.lblPath_fileB)).getText().toString();
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call reports the next
		// start only once.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void newFolder(FileBrowser b, String name) throws Exception {
		b.findViewById(R.id.btnCreateDirectory_fileB).performClick();
		// The dialog's view is the EditText that receives the folder name.
		AlertDialog dia = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dia).getView()).setText(name);
		dia.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void browsesFoldersAndPicturesGoesUpAndMakesFolders() throws Exception {
		// The defaultDirectory extra opens the browser directly in that folder.
		FileBrowser b = Robolectric.buildActivity(FileBrowser.class, new Intent().putExtra("defaultDirectory", top.getPath())).setup().get();
		assertEquals(top.getPath(), path(b));
		b = browser(0, true, 0);
		// With no defaultDirectory, type 0 starts at /sdcard, and folder mode shows the bottom
		// button bar.
		assertEquals("/sdcard", path(b));
		assertEquals(View.VISIBLE, b.findViewById(R.id.llBottom_fileB).getVisibility());
		open(b, top.getName());
		assertEquals(top.getPath(), path(b));
		// Folders and pictures are listed, and the text file is filtered out.
		assertTrue(names(b).contains("a.png") && names(b).contains("sub") && !names(b).contains("b.txt"));

		newFolder(b, "new1");
		assertEquals("创建成功", toast());
		// After a folder is created, the browser moves into it.
		assertEquals(top.getPath() + "/new1", path(b));
		assertTrue(new File(top, "new1").isDirectory());
		// An empty name and one with an underscore both fail the letters-and-digits check.
		for (String bad : new String[] { "", "a_b" }) {
			newFolder(b, bad);
			assertEquals("文件夹名称只能数字和字母", toast());
		}
		// Sixteen characters exceed the 1 to 15 limit.
		newFolder(b, "abcdefghij123456");
		assertEquals("文件夹名称只能是1~15个字符之间", toast());

		// Three backs walk from top/new1 to top, then to /sdcard, then to /.
		b.findViewById(R.id.btnBack_fileB).performClick();
		b.findViewById(R.id.btnBack_fileB).performClick();
		b.findViewById(R.id.btnBack_fileB).performClick();
		assertEquals("/", path(b));
		b.findViewById(R.id.btnBack_fileB).performClick();
		assertEquals("已经是顶级目录了", toast());
		// The root refuses new folders with a toast.
		b.findViewById(R.id.btnCreateDirectory_fileB).performClick();
		assertEquals("此目录下不能创建文件夹", toast());
	}

	@Test
	public void okAndCancelGoBackToTheCallerWithItsSetting() throws Exception {
		String[] keys = { "savePath", "autoChangeWallpaperDirectory" };
		String[] callers = { Config.class.getName(), Helper.class.getName() };
		// Both arrays are indexed by type: type 0 checks savePath and Config, type 1 checks
		// autoChangeWallpaperDirectory and Helper.
		for (int type = 0; type < 2; type++) {
			FileBrowser b = browser(type, true, 0);
			open(b, top.getName());
			b.findViewById(R.id.btnOk_fileB).performClick();
			assertEquals(top.getPath(), prefs.getString(keys[type], ""));
			assertEquals(callers[type], started(b));
			b = browser(type, true, 0);
			// Cancel also returns to the caller; only the started activity is checked here.
			b.findViewById(R.id.btnCancel_fileB).performClick();
			assertEquals(callers[type], started(b));
		}
		FileBrowser b = browser(2, true, 0);
		b.findViewById(R.id.btnCancel_fileB).performClick();
		assertEquals(SetEveryday.class.getName(), started(b));
	}

	@Test
	public void aWeekdayFolderOrPictureReplacesThatSlotAlone() throws Exception {
		// Seven known slots, so the assertion can show that only one was changed.
		prefs.edit().putString("changeWallpaperEverydayPath", "/p0|/p1|/p2|/p3|/p4|/p5|/p6").commit();
		// day 3 is Thursday, the fourth slot, so only /p3 should be replaced.
		FileBrowser b = browser(2, true, 3);
		open(b, top.getName());
		b.findViewById(R.id.btnOk_fileB).performClick();
		assertEquals("/p0|/p1|/p2|" + top.getPath() + "|/p4|/p5|/p6", prefs.getString("changeWallpaperEverydayPath", ""));
		assertEquals(SetEveryday.class.getName(), started(b));

		b = browser(2, false, 6);
		// In picture mode the bottom bar is hidden, and tapping a picture selects it at once.
		assertEquals(View.GONE, b.findViewById(R.id.llBottom_fileB).getVisibility());
		open(b, top.getName());
		open(b, "a.png");
		// Slot 6, Sunday, now holds the picture's full path, and slot 3 keeps the folder from the
		// first half.
		assertEquals("/p0|/p1|/p2|" + top.getPath() + "|/p4|/p5|" + top.getPath() + "/a.png", prefs.getString("changeWallpaperEverydayPath", ""));
		assertEquals(SetEveryday.class.getName(), started(b));
	}

	private static int pixel(MainMenuItem item, int x, int y) {
		// Draws the measured item into a bitmap so its drawn colours can be read back.
		Bitmap bm = Bitmap.createBitmap(item.getMeasuredWidth(), item.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bm));
		return bm.getPixel(x, y);
	}

	@Test
	public void mainMenuItemDrawsItsImagesAndMeasuresToTheScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.img, "@drawable/icon").addAttribute(R.attr.onImg, "@drawable/full_on_btn")
				.addAttribute(R.attr.text, "网络壁纸").build();
		Global.ScreenHeight = 480;
		MainMenuItem item = new MainMenuItem(a, attrs);
		// measure(0, 0) passes UNSPECIFIED specs, so the size comes from the item's own rule based
		// on Global.ScreenHeight: 180 by 46 at a height of 480.
		item.measure(0, 0);
		assertEquals(180, item.getMeasuredWidth());
		assertEquals(46, item.getMeasuredHeight());
		assertEquals(0xFF43A047, pixel(item, 10, 10));
		// ACTION_DOWN switches the drawing to the pressed image, and ACTION_UP restores the first
		// one.
		item.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(0xFF1E88E5, pixel(item, 10, 10));
		// The flag is cleared so wasInvalidated reports only the redraw caused by ACTION_UP.
		shadowOf(item).clearWasInvalidated();
		item.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(shadowOf(item).wasInvalidated());
		assertEquals(0xFF43A047, pixel(item, 10, 10));

		Global.ScreenHeight = 800;
		// A new item is built after ScreenHeight changes; at 800 its width becomes 220.
		item = new MainMenuItem(a, attrs);
		item.measure(0, 0);
		assertEquals(220, item.getMeasuredWidth());
	}
}
