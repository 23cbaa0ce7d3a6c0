/*
 * Tests the settings screen and some main screen behaviour: the size choice dialog, the two
 * checkbox rows, the round trip through the folder browser, clearing the picture cache, the
 * feedback, about and back rows, the size type picked at first start from screen height, the exit
 * prompt on back, and CustomDialog's text. setUp calls Net.server() so that Global exists, its
 * hosts point at the local server and the cache directory is empty before each test.
 */
package com.quasarel.config;

import static com.quasarel.Net.server;
import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quasarel.CustomDialog;
import com.quasarel.FileBrowser;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.WallPaperActivity;
import com.quasarel.netPic.Cache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
	}

	/**
	 * Class name of the next unread started intent; it fails with an exception if nothing was
	 * started.
	 */
	private static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Presses the latest dialog's positive button and idles the main looper once, so work the
	 * button posted runs before the next assertion.
	 */
	private static void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/**
	 * Opens the settings screen by clicking the main screen's config button and building the
	 * intent that click started.
	 */
	private Config config() {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.findViewById(R.id.btnConfig_main).performClick();
		return Robolectric.buildActivity(Config.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void settingsRowsStoreTheirChoicesAndOpenTheirScreens() throws Exception {
		Config config = config();
		// Default label before any choice is made.
		assertEquals("960*720", ((TextView) config.findViewById(R.id.con_lblSizeType)).getText().toString());
		config.findViewById(R.id.llCon_SizeType).performClick();
		AlertDialog dia = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog reports Robolectric's default screen as 320*470 in its message.
		assertEquals("您的屏幕分辨率为320*470，建议选择960*720", ((TextView) dia.findViewById(R.id.d_size_lblD)).getText().toString());
		((RadioButton) dia.findViewById(R.id.d_size_rbl2)).setChecked(true);
		confirm();
		// Radio button rbl2 stores size type 2; its label keeps a trailing space, so the exact
		// string is compared.
		assertEquals(2, prefs.getInt("sizeType", 0));
		assertEquals("1280*1067 ", ((TextView) config.findViewById(R.id.con_lblSizeType)).getText().toString());

		CheckBox saveClass = (CheckBox) config.findViewById(R.id.con_cbSaveClass);
		config.findViewById(R.id.llCon_saveClass).performClick();
		// One click on the row flips both the checkbox and the stored flag.
		assertTrue(saveClass.isChecked() && prefs.getBoolean("saveClass", false));
		CheckBox autoCheck = (CheckBox) config.findViewById(R.id.con_cbAutoCheckVersion);
		assertTrue(autoCheck.isChecked());
		config.findViewById(R.id.llCon_setUpdate).performClick();
		// Auto check starts on; one click on its row turns off both the box and the stored value.
		assertFalse(autoCheck.isChecked() || prefs.getBoolean("isAutoCheckVersion", true));

		config.findViewById(R.id.llCon_directory).performClick();
		Intent browse = shadowOf(config).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		// Type 0 opens the browser for the save path; HelperTest sees types 1 and 2 for its own
		// folders.
		assertEquals(0, browse.getIntExtra("type", -1));
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
		// OK stores the browser's folder as savePath and starts Config again; the new Config shows
		// that stored path.
		browser.findViewById(R.id.btnOk_fileB).performClick();
		String chosen = prefs.getString("savePath", "");
		Config back = Robolectric.buildActivity(Config.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		assertEquals(chosen, ((TextView) back.findViewById(R.id.con_lblSavePath)).getText().toString());

		// Puts one file in the cache folder and reloads Cache, so Images holds exactly one entry
		// before the clear.
		new File(Global.CacheDirectory).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(Global.CacheDirectory, "1.jpg"));
		out.write(1);
		out.close();
		Cache.Reload();
		config.findViewById(R.id.llCon_clearCache).performClick();
		// The row only asks for confirmation; nothing is removed before confirm().
		assertEquals(1, Cache.getInstance().Images.size());
		confirm();
		// Confirming empties both the folder on disk and the in-memory list, then toasts success.
		assertEquals(0, new File(Global.CacheDirectory).listFiles().length);
		assertEquals(0, Cache.getInstance().Images.size());
		assertEquals("清除成功", toast());

		config.findViewById(R.id.llCon_feedback).performClick();
		assertEquals(Feedback.class.getName(), started(config));
		config.findViewById(R.id.llCon_about).performClick();
		Intent about = shadowOf(config).getNextStartedActivity();
		About a = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("壁纸堂 1.0", ((TextView) a.findViewById(R.id.lblInfo_about)).getText().toString());
		a.findViewById(R.id.lblBack_about).performClick();
		assertTrue(a.isFinishing());
		// The back row starts the main screen through an intent.
		config.findViewById(R.id.llCon_back).performClick();
		assertEquals(WallPaperActivity.class.getName(), started(config));
	}

	@Test
	public void sizeTypeIsTwoOnScreensTallerThan720() {
		// 720dp gives size type 1 and 721dp gives 2, so a height of exactly 720 still counts as
		// the smaller type.
		RuntimeEnvironment.setQualifiers("h720dp");
		Robolectric.buildActivity(WallPaperActivity.class).setup();
		assertEquals(1, prefs.getInt("sizeType", 0));
		// Clearing the stored type lets the next start choose it again instead of keeping 1.
		prefs.edit().clear().commit();
		RuntimeEnvironment.setQualifiers("h721dp");
		Robolectric.buildActivity(WallPaperActivity.class).setup();
		assertEquals(2, prefs.getInt("sizeType", 0));
	}

	@Test
	public void backOnTheMainScreenAsksAndCancelKeepsTheApp() throws Exception {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dia = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出壁纸堂吗?", shadowOf(dia).getMessage().toString());
		// The negative button only closes the dialog; the main activity keeps running.
		dia.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(dia.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void customDialogShowsItsText() {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		// The dialog's content view has a TextView as its first child, holding the fixed text
		// checked below.
		CustomDialog dia = new CustomDialog(main, 0);
		dia.show();
		assertTrue(dia.isShowing());
		assertEquals("这是一个自定义对话框", ((TextView) ((android.view.ViewGroup) dia.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
