/*
 * Tests the requests the app sends to the program host: posting feedback, the update check, the
 * start-up version and setup reports, and how the net picture list handles a bad reply. Each test
 * starts from Net.server(), which clears the recorded requests and resets the newest version to 1.
 * Requests are then counted by their method parameter. Failure paths point Global.ProgramHost or
 * the list URL at another path of the server, a port with nothing listening, or a small HttpServer
 * the test starts itself.
 */
package com.quasarel.config;

import static com.quasarel.Net.server;
import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.quasarel.Global;
import com.quasarel.Net;
import com.quasarel.R;
import com.quasarel.WallPaperActivity;
import com.quasarel.netPic.PicList;
import com.quasarel.server.WallpaperServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgramHostTest {
	private WallpaperServer server;
	private SharedPreferences prefs;
	/**
	 * Same yyyy-MM-dd form the tests compare with lastCheckVersionDate, so string equality shows
	 * the check ran today.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() throws Exception {
		// The shared server is started once per run, but its received list is cleared here, so the
		// counts in sent() cover only this test.
		server = server();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
	}

	/**
	 * Each received entry is the parameter map of one request; e.g. one accepted feedback post
	 * makes sent("3") return 1.
	 */
	private int sent(String method) {
		int n = 0;
		for (Map<String, String> q : server.received) {
			n += method.equals(q.get("method")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Waits until the start-up version check has stored today's date, so that check's reply and
	 * toast cannot land among this test's own clicks and counts.
	 */
	private Config config() throws Exception {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		waitFor(() -> today.equals(prefs.getString("lastCheckVersionDate", "")));
		main.findViewById(R.id.btnConfig_main).performClick();
		return Robolectric.buildActivity(Config.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedbackOfFiveToFiftyCharactersIsSentAndReturnsToTheSettings() throws Exception {
		Config config = config();
		config.findViewById(R.id.llCon_feedback).performClick();
		Intent started = shadowOf(config).getNextStartedActivity();
		assertEquals(Feedback.class.getName(), started.getComponent().getClassName());
		final Feedback feedback = Robolectric.buildActivity(Feedback.class, started).setup().get();
		EditText txt = (EditText) feedback.findViewById(R.id.txtFeed);
		// The first text has four characters and the second 51 (fifty digits plus X): one below
		// and one above the 5 to 50 range, and both must be refused with the same error.
		for (String wrong : new String[] { "四个字符", "12345678901234567890123456789012345678901234567890X" }) {
			txt.setText(wrong);
			feedback.findViewById(R.id.lblFeedOK).performClick();
			assertEquals("内容必须在5~50个字符之间", txt.getError().toString());
		}
		txt.setText("很好用的软件");
		feedback.findViewById(R.id.lblFeedOK).performClick();
		// The post runs off the main thread; waitFor keeps idling the main looper until the reply
		// makes the activity finish.
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功，感谢您的建议！", toast());
		assertEquals(Config.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
		// Exactly one method 3 request shows that the two refused texts sent nothing.
		assertEquals(1, sent("3"));
		// Only the start of the c parameter is checked: the typed text followed by a </br>
		// separator.
		assertTrue(server.received.get(server.received.size() - 1).get("c").startsWith("很好用的软件</br>"));

		// A reply other than ok, and a redirect to itself, end the wait with a message.
		String loop = Net.serve(ex -> {
			ex.getResponseHeaders().set("Location", "/loop");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		// ShadowToast.reset clears the earlier toast, so the wait below can only be met by this
		// attempt's toast.
		for (String host : new String[] { Net.base + "/nothing", loop }) {
			Global.ProgramHost = host;
			ShadowToast.reset();
			txt.setText("很好用的软件");
			feedback.findViewById(R.id.lblFeedOK).performClick();
			waitFor(() -> "连接超时".equals(toast()));
			// The progress dialog shown during the post must be closed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void updateCheckOffersANewerVersionAndSaysWhenUpToDateOrDown() throws Exception {
		Config config = config();
		// A newest version above the app's own makes the check offer an update.
		server.newestVersion = 2;
		config.findViewById(R.id.llCon_update).performClick();
		// ProgressDialog is itself an AlertDialog, so it is excluded to reach the offer dialog
		// shown after the reply.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A condition that is already true idles the main looper exactly once, which runs the work
		// the click posted.
		waitFor(() -> true);
		Intent download = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// Accepting the offer opens a view intent on the apk under the program host.
		assertEquals(com.quasarel.Net.base + "/app/wallpaper.apk", download.getDataString());
		assertEquals(today, prefs.getString("lastCheckVersionDate", ""));

		server.newestVersion = 1;
		config.findViewById(R.id.llCon_update).performClick();
		waitFor(() -> "已经是最新版本".equals(toast()));

		// Nothing listens on port 1 here, so the connection fails and the check reports failure
		// instead of hanging.
		Global.ProgramHost = "http://localhost:1";
		config.findViewById(R.id.llCon_update).performClick();
		waitFor(() -> "检查更新失败，请稍候再试".equals(toast()));
	}

	@Test
	public void startChecksTheVersionOnceADayAndReportsTheSetupUntilAcknowledged() throws Exception {
		Robolectric.buildActivity(WallPaperActivity.class).setup();
		// Start-up sends one method 1 and one method 2 request; the setup flag is stored once the
		// report is answered.
		waitFor(() -> prefs.getBoolean("isRequestedSetupInfo", false) && today.equals(prefs.getString("lastCheckVersionDate", "")));
		assertEquals(1, sent("1"));
		assertEquals(1, sent("2"));
		// An up-to-date start-up check shows no toast.
		assertNull(toast());
		Robolectric.buildActivity(WallPaperActivity.class).setup();
		// The sleep gives any background request from the second start time to arrive; the counts
		// staying at one show both reports are skipped on the same day.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(1, sent("1"));
		assertEquals(1, sent("2"));
	}

	@Test
	public void aListReplyWithoutANumericTotalClosesTheListWithItsMessage() throws Exception {
		// A reply whose total is a word rather than a number.
		String wordTotal = Net.serve(ex -> Net.reply(ex, "<list><total>many</total></list>".getBytes("UTF-8"), false));
		// For each URL, PicList must finish and show the list load error toast.
		for (String url : new String[] { Net.base + "/xml/wp_class.aspx", wordTotal }) {
			prefs.edit().putString("netPicListUrl", url).commit();
			ShadowToast.reset();
			final PicList list = Robolectric.buildActivity(PicList.class).setup().get();
			waitFor(() -> list.isFinishing());
			assertEquals("列表加载错误，请重试", toast());
		}
	}
}
