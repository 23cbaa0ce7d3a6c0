/*
 * Tests the wallpaper helper. Its rows arm and cancel the timed and weekday change alarms and
 * store their settings, SetEveryday shows and edits the seven weekday slots, and app start and
 * boot re-arm the changes that are on. The two receivers then set a wallpaper from a folder or a
 * file. Alarms are found through Robolectric's shadow AlarmManager by the receiver class inside
 * each pending intent, and the wallpaper the app chose is read back from lastChangeWallpaperPath.
 * Picture files come from LocalPicTest.picture, with set modification times.
 */
package com.quasarel.helper;

import static com.quasarel.Net.waitFor;
import static com.quasarel.localPic.LocalPicTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasarel.FileBrowser;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	private Context app;
	private SharedPreferences prefs;
	private AlarmManager am;
	private String dir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("", Context.MODE_PRIVATE);
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Global is built from a bare activity before Tool.buildSaveDirectory, whose result is the
		// folder every test writes its pictures into.
		Global.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		dir = Tool.buildSaveDirectory(app);
	}

	/** The alarm armed for the receiver, or null. */
	private ScheduledAlarm alarm(Class<?> receiver) {
		// Matches on the component class of the intent saved in each alarm's pending intent; the
		// first match in the list is returned.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Building WallPaperActivity also runs its start-up work, including arming the changes that
	 * are already on, before the helper button is clicked.
	 */
	private Helper helper() {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.findViewById(R.id.btnHelper_main).performClick();
		return Robolectric.buildActivity(Helper.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Empty string when no wallpaper has been recorded, which the weekday test uses to show
	 * nothing was set.
	 */
	private String wallpaperPath() {
		return prefs.getString("lastChangeWallpaperPath", "");
	}

	@Test
	public void helperArmsAndCancelsTheChangesAndShowsWhatIsStored() throws Exception {
		Helper helper = helper();
		// Read before the click, so the trigger bound below holds however long the click takes.
		long now = System.currentTimeMillis();
		helper.findViewById(R.id.llAutoChange_helper).performClick();
		assertTrue(prefs.getBoolean("isChangeWallpaper", false));
		ScheduledAlarm a = alarm(mfChangeWallpaperService.class);
		// Default interval is 60 minutes in milliseconds (3,600,000); a trigger under now plus one
		// minute means the first change fires almost at once.
		assertEquals(60 * 60000L, a.interval);
		assertTrue(a.triggerAtTime < now + 60000);

		Spinner sp = (Spinner) helper.findViewById(R.id.spAutoChangeInt_helper);
		// Position 1 of the spinner is 30; idling lets the selection listener store 30 and re-arm
		// at 30 * 60000 = 1,800,000 ms.
		sp.setSelection(1);
		waitFor(() -> true);
		assertEquals(30, prefs.getInt("autoChangeWallpaperInterval", 0));
		assertEquals(30 * 60000L, alarm(mfChangeWallpaperService.class).interval);

		helper.findViewById(R.id.llAutoChangeEveryday_helper).performClick();
		assertTrue(prefs.getBoolean("isChangeWallpaperEveryday", false));
		// The weekday alarm also repeats hourly; weekdayChangeUsesTodaysSlotOnceADay shows the
		// receiver skipping once today's change is recorded.
		assertEquals(60 * 60000L, alarm(mfChangeWallpaperEverydayService.class).interval);

		helper.findViewById(R.id.llWallpaperDirectory_helper).performClick();
		Intent browse = shadowOf(helper).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		// Type 1 is the auto change folder; the test stores the folder directly instead of driving
		// the browser.
		assertEquals(1, browse.getIntExtra("type", -1));
		prefs.edit().putString("autoChangeWallpaperDirectory", dir).commit();

		helper.findViewById(R.id.llSetAutoChangeEveryday_helper).performClick();
		assertEquals(SetEveryday.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
		helper.findViewById(R.id.llBack_helper).performClick();
		assertEquals(WallPaperActivity.class.getName(), shadowOf(helper).getNextStartedActivity().getComponent().getClassName());

		// A fresh Helper must read all four stored settings back into its views.
		Helper again = helper();
		assertTrue(((CheckBox) again.findViewById(R.id.cbAutoChange_helper)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cbAutoChangeEveryday_helper)).isChecked());
		assertEquals("30", ((Spinner) again.findViewById(R.id.spAutoChangeInt_helper)).getSelectedItem());
		assertEquals(dir, ((TextView) again.findViewById(R.id.lblDirectory_helper)).getText().toString());

		// Clicking both rows again turns both settings off and cancels both alarms.
		again.findViewById(R.id.llAutoChange_helper).performClick();
		again.findViewById(R.id.llAutoChangeEveryday_helper).performClick();
		assertFalse(prefs.getBoolean("isChangeWallpaper", true) || prefs.getBoolean("isChangeWallpaperEveryday", true));
		assertNull(alarm(mfChangeWallpaperService.class));
		assertNull(alarm(mfChangeWallpaperEverydayService.class));
	}

	@Test
	public void setEverydayShowsTheSevenDaysAndOpensTheBrowserForOne() throws Exception {
		// With nothing stored, SetEveryday fills all seven slots with the save folder joined by |,
		// e.g. d|d|d|d|d|d|d.
		SetEveryday ed = Robolectric.buildActivity(SetEveryday.class).setup().get();
		GridView gv = (GridView) ed.findViewById(R.id.gv_setEd);
		assertEquals(7, gv.getAdapter().getCount());
		assertEquals((dir + "|").repeat(6) + dir, prefs.getString("changeWallpaperEverydayPath", ""));

		String pic = picture(dir + "/tue.png", 0xFFFF0000, 1);
		// Only slot 1 holds a file; the other six stay folders, so the picture should show only in
		// that cell.
		prefs.edit().putString("changeWallpaperEverydayPath", (dir + "|" + pic + "|") + (dir + "|").repeat(4) + dir).commit();
		ed = Robolectric.buildActivity(SetEveryday.class).setup().get();
		gv = (GridView) ed.findViewById(R.id.gv_setEd);
		// populateItems lays out the grid's item views so getChildAt can reach them.
		shadowOf(gv).populateItems();
		// Slot 1 is labelled Tuesday and slot 6 Sunday, so the slots run from Monday at 0.
		assertEquals("星期二", ((TextView) gv.getChildAt(1).findViewById(R.id.lblDay_setEd)).getText().toString());
		assertEquals(pic, ((TextView) gv.getChildAt(1).findViewById(R.id.lblPath_setEd)).getText().toString());
		assertEquals("星期日", ((TextView) gv.getChildAt(6).findViewById(R.id.lblDay_setEd)).getText().toString());
		// A slot naming a file shows that picture as a bitmap.
		assertTrue(((ImageView) gv.getChildAt(1).findViewById(R.id.img_setEd)).getDrawable() instanceof BitmapDrawable);

		// Clicking slot 4 opens a dialog whose folder label starts FileBrowser with type 2, that
		// day index and selectDirectory set.
		gv.performItemClick(gv.getChildAt(4), 4, 4);
		AlertDialog dia = (AlertDialog) ShadowDialog.getLatestDialog();
		dia.findViewById(R.id.lblSelectDir_setEverT).performClick();
		Intent browse = shadowOf(ed).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		assertEquals(2, browse.getIntExtra("type", -1));
		assertEquals(4, browse.getIntExtra("day", -1));
		assertTrue(browse.getBooleanExtra("selectDirectory", false));
	}

	@Test
	public void appStartAndBootArmTheChangesThatAreOn() {
		// A receiver for boot completed must be registered in the manifest.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)));
		prefs.edit().putBoolean("isChangeWallpaper", true).putInt("autoChangeWallpaperInterval", 30)
				.putBoolean("isChangeWallpaperEveryday", true).commit();
		long now = System.currentTimeMillis();
		Robolectric.buildActivity(WallPaperActivity.class).setup();
		assertEquals(30 * 60000L, alarm(mfChangeWallpaperService.class).interval);
		// At start the first trigger is a full interval ahead, unlike the row click above, which
		// fires within a minute.
		assertTrue(alarm(mfChangeWallpaperService.class).triggerAtTime >= now + 30 * 60000L);
		assertNotNull(alarm(mfChangeWallpaperEverydayService.class));

		// Copies the list first, since cancel removes alarms from the shadow's list while the loop
		// walks it.
		for (ScheduledAlarm a : new java.util.ArrayList<ScheduledAlarm>(shadowOf(am).getScheduledAlarms())) {
			am.cancel(a.operation);
		}
		// With the interval removed, boot must arm the 60 minute default.
		prefs.edit().remove("autoChangeWallpaperInterval").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to the boot receiver.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(60 * 60000L, alarm(mfChangeWallpaperService.class).interval);
	}

	@Test
	public void timedChangeSetsAnotherPictureOfTheFolderOnlyWhenOn() throws Exception {
		String a = picture(dir + "/a.png", 0xFFFF0000, 2);
		String b = picture(dir + "/b.png", 0xFF00FF00, 1);
		prefs.edit().putString("autoChangeWallpaperDirectory", dir).putString("lastChangeWallpaperPath", a).commit();
		// isChangeWallpaper is still unset, so the receiver changes nothing and the path stays a.
		new mfChangeWallpaperService().onReceive(app, new Intent());
		waitFor(() -> true);
		assertEquals(a, wallpaperPath());

		// A folder setting that names a file changes nothing.
		prefs.edit().putBoolean("isChangeWallpaper", true).putString("autoChangeWallpaperDirectory", b).commit();
		// The flag is now on, but the folder setting is b itself, so no wallpaper is set.
		new mfChangeWallpaperService().onReceive(app, new Intent());
		waitFor(() -> true);
		assertEquals(a, wallpaperPath());

		prefs.edit().putString("autoChangeWallpaperDirectory", dir).commit();
		// Arms the timed alarm so that fireAlarm can deliver it the way the system would.
		ChangeService.StartAutoChange(app, 60, true);
		shadowOf(am).fireAlarm(alarm(mfChangeWallpaperService.class));
		// With a as the last path, firing must pick b, the folder's other picture.
		waitFor(() -> b.equals(wallpaperPath()));
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void weekdayChangeUsesTodaysSlotOnceADay() throws Exception {
		// dayForWeek counts Monday as 1 and Sunday as 7; subtracting 1 gives today's 0-based slot.
		assertEquals(1, Tool.dayForWeek("2026-12-14"));
		assertEquals(7, Tool.dayForWeek("2026-12-20"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int slot = Tool.dayForWeek(today) - 1;
		String folder = dir + "/folder";
		String a = picture(folder + "/a.png", 0xFFFF0000, 2);
		String b = picture(folder + "/b.png", 0xFF00FF00, 1);
		String pic = picture(dir + "/pic.png", 0xFF0000FF, 1);
		String[] slots = new String[7];
		for (int i = 0; i < 7; i++) {
			// Today's slot holds a relative name and the others a folder that was never created,
			// so nothing can be set and the path stays empty.
			slots[i] = i == slot ? "empty" : dir + "/empty";
		}
		prefs.edit().putString("changeWallpaperEverydayPath", String.join("|", slots)).commit();
		new mfChangeWallpaperEverydayService().onReceive(app, new Intent());
		waitFor(() -> true);
		assertEquals("", wallpaperPath());

		slots[slot] = pic;
		prefs.edit().putString("changeWallpaperEverydayPath", String.join("|", slots)).commit();
		new mfChangeWallpaperEverydayService().onReceive(app, new Intent());
		// A file in today's slot is set directly, and today's date is stored as
		// lastChangeWallpaperTime.
		waitFor(() -> pic.equals(wallpaperPath()) && today.equals(prefs.getString("lastChangeWallpaperTime", "")));

		slots[slot] = folder;
		// Today's date is already stored, so this run changes nothing even though the slot now
		// names a folder.
		prefs.edit().putString("changeWallpaperEverydayPath", String.join("|", slots)).putString("lastChangeWallpaperPath", a).commit();
		new mfChangeWallpaperEverydayService().onReceive(app, new Intent());
		waitFor(() -> true);
		assertEquals(a, wallpaperPath());

		// Removing the date lets the receiver run again; from the folder it picks b, the picture
		// other than the last one set.
		prefs.edit().remove("lastChangeWallpaperTime").commit();
		new mfChangeWallpaperEverydayService().onReceive(app, new Intent());
		waitFor(() -> b.equals(wallpaperPath()));
	}
}
