/*
 * Tests the local picture screens: the main screen's refresh, and the LocalPic gallery's listing,
 * preview, set, delete and crop. It also tests FullPic showing a file or Global.FullPicBitmap.
 * Pictures are real PNG files written into the save folder with chosen modification times. The
 * wallpaper that gets set is read back from Robolectric's shadow WallpaperManager. MediaRows is
 * registered as the media content provider so the crop flow can turn a file path into a media row
 * id.
 */
package com.quasarel.localPic;

import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quasarel.FullPic;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalPicTest {
	private Context app;
	private SharedPreferences prefs;
	private String dir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("", Context.MODE_PRIVATE);
		// Global must exist before Tool.buildSaveDirectory and the screens below use it.
		Global.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		dir = Tool.buildSaveDirectory(app);
	}

	/** Writes a picture of the given colour, modified the given number of minutes ago. */
	public static String picture(String path, int color, int minutesAgo) throws Exception {
		File f = new File(path);
		// Parent folders are created, so nested paths such as dir/sub/b.png work.
		f.getParentFile().mkdirs();
		// 60 by 40 pixels; the FullPic test tells this file apart from a handed bitmap by the
		// width 60.
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The long literal keeps the product in long arithmetic; e.g. 30 minutes gives now minus
		// 1,800,000 ms.
		f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
		return f.getPath();
	}

	/**
	 * Null until a wallpaper has been set.
	 */
	private static Bitmap wallpaper() {
		return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void refreshSetsAnotherSavedPictureOrSaysThereIsNone() throws Exception {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		final View refresh = main.findViewById(R.id.btnRefresh_main);
		// With no saved pictures, refresh only toasts and leaves its button enabled.
		refresh.performClick();
		assertEquals("本地壁纸库没有或者仅一张当前壁纸", toast());
		assertTrue(refresh.isEnabled());

		File bad = new File(dir + "/bad.jpg");
		// An empty .jpg cannot be decoded, so the set fails with a toast and the button is enabled
		// again.
		new FileOutputStream(bad).close();
		refresh.performClick();
		waitFor(() -> "设置壁纸失败".equals(toast()));
		assertTrue(refresh.isEnabled());
		bad.delete();

		String a = picture(dir + "/a.png", 0xFFFF0000, 2);
		String b = picture(dir + "/sub/b.png", 0xFF00FF00, 1);
		prefs.edit().putString("lastChangeWallpaperPath", a).commit();
		// The button stays disabled while the set runs off the main thread. With a as the last
		// path, refresh picks b from a subfolder, so subfolders are searched too.
		refresh.performClick();
		assertFalse(refresh.isEnabled());
		waitFor(() -> "设置完成".equals(toast()));
		assertTrue(refresh.isEnabled());
		assertEquals(b, prefs.getString("lastChangeWallpaperPath", ""));
		assertNotNull(wallpaper());
	}

	private LocalPic open() {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.findViewById(R.id.btnLocal_main).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalPic.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LocalPic.class, started).setup().get();
	}

	/**
	 * Two clicks count as a double tap, which opens FullPic with the shown picture's path in the
	 * img extra.
	 */
	private static String preview(LocalPic local) {
		View is = local.findViewById(R.id.swLocalPic);
		is.performClick();
		is.performClick();
		Intent full = shadowOf(local).getNextStartedActivity();
		assertEquals(FullPic.class.getName(), full.getComponent().getClassName());
		return full.getStringExtra("img");
	}

	private static void choose(LocalPic local, int i) {
		Gallery gall = (Gallery) local.findViewById(R.id.gaLocalP);
		gall.setSelection(i);
		// The click after the selection makes the switcher show item i.
		gall.performItemClick(null, i, i);
	}

	private static void delete(LocalPic local) throws Exception {
		local.findViewById(R.id.llDel_local).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling once lets the confirmed deletion finish before the next check.
		waitFor(() -> true);
	}

	@Test
	public void listsNewestFirstPreviewsSetsAndDeletesFirstMiddleAndLast() throws Exception {
		// An empty library disables the crop row.
		assertFalse(open().findViewById(R.id.llCut_local).isEnabled());
		String oldest = picture(dir + "/old.jpg", 0xFFFF0000, 30);
		String middle = picture(dir + "/2/mid.png", 0xFF00FF00, 20);
		String newest = picture(dir + "/new.png", 0xFF0000FF, 10);
		LocalPic local = open();
		assertTrue(local.findViewById(R.id.llCut_local).isEnabled());
		ImageAdapter adapter = (ImageAdapter) ((Gallery) local.findViewById(R.id.gaLocalP)).getAdapter();
		// Newest modified first across subfolders: 10, 20 and then 30 minutes ago.
		assertEquals("[" + newest + ", " + middle + ", " + oldest + "]", adapter.imgList.toString());
		assertEquals(newest, preview(local));

		choose(local, 1);
		assertEquals(middle, preview(local));
		local.findViewById(R.id.llSet_local).performClick();
		waitFor(() -> "设置壁纸成功".equals(toast()));
		assertEquals(middle, prefs.getString("lastChangeWallpaperPath", ""));

		// Deleting the middle item shows the newest, deleting that shows the oldest, and deleting
		// the last empties the adapter and hides the switcher.
		delete(local);
		assertFalse(new File(middle).exists());
		assertEquals(newest, preview(local));
		delete(local);
		assertEquals(oldest, preview(local));
		delete(local);
		assertEquals(0, adapter.getCount());
		assertEquals(View.GONE, local.findViewById(R.id.swLocalPic).getVisibility());

		// A key other than back leaves the screen open.
		local.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(local.isFinishing());
		local.findViewById(R.id.llBack_local).performClick();
		assertEquals(WallPaperActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
		assertTrue(local.isFinishing());
	}

	/** Stands in for the device's media store: one row for each picture it was told of. */
	public static class MediaRows extends ContentProvider {
		/**
		 * The single file path this provider knows; the test sets it before registering the
		 * provider.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * A query whose second argument is path returns one row with the path and id 7, in that
		 * order, so the projection must have two columns. Any other query gets an empty cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if (args[1].equals(path)) {
				c.addRow(new Object[] { path, 7L });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cropSendsThePictureToTheCropScreenAndSetsItsResult() throws Exception {
		MediaRows.path = picture(dir + "/crop.png", 0xFFFF0000, 1);
		Robolectric.setupContentProvider(MediaRows.class, "media");
		LocalPic local = open();
		local.findViewById(R.id.llCut_local).performClick();
		Intent crop = shadowOf(local).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop data is the media store URI built from row id 7.
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		Uri output = crop.getParcelableExtra("output");
		File temp = new File(output.getPath());
		// Writes a picture at the output path, as the crop screen would, before its result is
		// delivered.
		picture(temp.getPath(), 0xFF00FF00, 0);

		shadowOf(local).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// On RESULT_OK the app sets the cropped file as wallpaper and then deletes it.
		waitFor(() -> "设置壁纸成功".equals(toast()) && !temp.exists());
		assertNotNull(wallpaper());
	}

	@Test
	public void fullPicShowsAFileOrTheHandedBitmapAndClosesOnDoubleTap() throws Exception {
		String path = picture(dir + "/full.png", 0xFF0000FF, 1);
		FullPic pic = Robolectric.buildActivity(FullPic.class, new Intent().putExtra("img", path)).setup().get();
		ImageView img = (ImageView) pic.findViewById(R.id.img_fullPic);
		// Width 60 matches the file's picture; 30 below matches the handed bitmap, showing which
		// source was displayed.
		assertEquals(60, img.getDrawable().getIntrinsicWidth());
		img.performClick();
		img.performClick();
		assertTrue(pic.isFinishing());

		// With no img extra, FullPic shows Global.FullPicBitmap.
		Global.FullPicBitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		ActivityController<FullPic> shown = Robolectric.buildActivity(FullPic.class).setup();
		pic = shown.get();
		assertEquals(30, ((ImageView) pic.findViewById(R.id.img_fullPic)).getDrawable().getIntrinsicWidth());
		pic.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(pic.isFinishing());
		// FullPic is in Global.ActivityList while alive and removed from it on destroy.
		assertTrue(Global.ActivityList.contains(pic));
		shown.destroy();
		assertFalse(Global.ActivityList.contains(pic));
	}
}
