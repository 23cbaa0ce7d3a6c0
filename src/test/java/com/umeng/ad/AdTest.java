/*
 * Tests the Umeng ad detail activity, whose WebView navigation, buttons, progress bar and animated
 * close it drives, and the rotating AdView, which shows a queued item and opens the detail
 * activity on click. One more test checks that PicList adds the Youmi banner as the last child of
 * its content. tearDown resets the static queue and animation type that these tests change, so
 * that one test cannot leak state into the next.
 */
package com.umeng.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasarel.Net;
import com.quasarel.netPic.PicList;
import com.umeng.ad.b.b;
import com.umeng.ad.resource.Ids;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@After
	public void tearDown() {
		// Empties the static queue that the AdView test fills and puts the animation type back to
		// ANIM_UP.
		D.c_3.clear();
		AdConstants.AnimationType = AdConstants.ANIM_UP;
	}

	private static AdDetailActivity detail(String url) {
		return Robolectric.buildActivity(AdDetailActivity.class, new Intent().putExtra(AdConstants.URL, url)).setup().get();
	}

	@Test
	public void detailLoadsTheUrlAndItsButtonsActOnThePage() {
		AdDetailActivity a = detail("http://localhost/ad");
		WebView web = (WebView) a.findViewById(Ids.webView(a));
		assertEquals("http://localhost/ad", shadowOf(web).getLastLoadedUrl());
		// An http link loads inside the WebView, while a tel: link leaves the page as it is and
		// starts a dial intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/ad2");
		assertEquals("http://localhost/ad2", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		assertEquals("http://localhost/ad2", shadowOf(web).getLastLoadedUrl());
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
		// Pushes two history entries so that Back and Forward have pages to move between.
		shadowOf(web).pushEntryToHistory("http://localhost/ad");
		shadowOf(web).pushEntryToHistory("http://localhost/ad2");

		a.findViewById(Ids.backButton(a)).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		a.findViewById(Ids.forwardButton(a)).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		a.findViewById(Ids.reloadButton(a)).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, ((ProgressBar) a.findViewById(Ids.progressBar(a))).getProgress());

		// With an animated close the activity finishes only after the main looper has run for a
		// second.
		a.findViewById(Ids.closeButton(a)).performClick();
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());

		// With no animation the close button finishes the activity at once.
		AdConstants.AnimationType = AdConstants.ANIM_NONE;
		a = detail("http://localhost/ad");
		a.findViewById(Ids.closeButton(a)).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void adViewShowsAnAdItemAndItsClickOpensTheDetail() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView ad = new AdView(host);
		// A new AdView builds its four children before adInit.
		assertEquals(4, ad.getChildCount());
		ad.adInit("key", "slot");
		host.setContentView(ad);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ad.getVisibility());
		// A round with no data ready leaves the next request free to ask.
		ad.setVisibility(View.VISIBLE);
		// Triggers the next rotation by hand after the empty round.
		ad.timeup();

		b item = new b();
		item.a = 0;
		item.p = 4;
		item.m = "壁纸堂";
		item.c = "每天一张新壁纸";
		item.l = "http://localhost/ad?id=1";
		D.c_3.add(item);
		// Losing and regaining focus restarts rotation; a second of looper time lets the queued
		// item be shown.
		ad.onWindowFocusChanged(false);
		ad.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, ad.getVisibility());
		ViewGroup banner = (ViewGroup) ad.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("壁纸堂", ((TextView) banner.getChildAt(1)).getText().toString());

		banner.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), open.getComponent().getClassName());
		// The click opens the detail activity on the item link, with the key and slot from adInit
		// added as param.
		assertEquals("http://localhost/ad?id=1&param=key_slot", open.getStringExtra(AdConstants.URL));
	}

	@Test
	public void picListShowsTheYoumiBanner() throws Exception {
		Net.server();
		PicList list = Robolectric.buildActivity(PicList.class).setup().get();
		ViewGroup content = (ViewGroup) list.findViewById(android.R.id.content);
		// The Youmi banner is expected as the content view's last child, after the grid layout.
		View last = content.getChildAt(content.getChildCount() - 1);
		assertTrue(last instanceof net.youmi.android.AdView);
		assertEquals("广告", ((TextView) last).getText().toString());
	}
}
