/*
 * Tests the route from the main screen's network button through the class list PicClass and the
 * tag picker Tag to PicList. The picks land in the WPs singleton's ClassID and Tags, which the
 * grid then loads with. The open helper asserts which activity an intent targets and builds it
 * from that intent, so extras carry over.
 */
package com.quasarel.netPic;

import static com.quasarel.Net.server;
import static com.quasarel.Net.toast;
import static com.quasarel.Net.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quasarel.R;
import com.quasarel.WallPaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetPicTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/**
	 * Fails fast when the started intent targets another class, then builds and sets up that
	 * activity from the intent.
	 */
	static <T extends android.app.Activity> T open(Class<T> c, Intent started) {
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	@Test
	public void withoutNetworkTheNetButtonSaysSoAndOpensNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the button show a toast and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.findViewById(R.id.btnNet_main).performClick();
		assertEquals("网络不可用", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void classesAndTagsOpenTheirThumbnailList() throws Exception {
		WallPaperActivity main = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		main.findViewById(R.id.btnNet_main).performClick();
		final PicClass pc = open(PicClass.class, shadowOf(main).getNextStartedActivity());
		final ListView lv = (ListView) pc.findViewById(R.id.lvNetPicClass);
		// Polled until the adapter is set and all four rows are laid out; row 0 is the entry for
		// every class.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 4);
		assertEquals("所有", ((TextView) lv.getChildAt(0).findViewById(R.id.lblNetPicClassName)).getText().toString());
		assertEquals("动物", ((TextView) lv.getChildAt(2).findViewById(R.id.lblNetPicClassName)).getText().toString());

		// Clicking row 2 stores class ID 2 in WPs before starting PicList.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals(2, WPs.getInstance().ClassID);
		open(PicList.class, shadowOf(pc).getNextStartedActivity());

		// The tag label inside row 1 opens the tag picker for class 1 instead of the grid.
		lv.getChildAt(1).findViewById(R.id.lblTag_netPicClassI).performClick();
		Tag tag = open(Tag.class, shadowOf(pc).getNextStartedActivity());
		ListView tags = (ListView) tag.findViewById(R.id.lvNetPicTag);
		assertEquals(4, tags.getChildCount());
		// Rows 1 and 3 are checked; the search joins their tag IDs with commas in row order and
		// keeps class 1.
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		tags.performItemClick(tags.getChildAt(3), 3, 3);
		assertTrue(((CheckBox) tags.getChildAt(3).findViewById(R.id.chkNetPicTag)).isChecked());
		tag.findViewById(R.id.lblTagSearch).performClick();
		assertEquals(1, WPs.getInstance().ClassID);
		assertEquals("11,13", WPs.getInstance().Tags);
		open(PicList.class, shadowOf(tag).getNextStartedActivity());
		waitFor(() -> WPs.getInstance().WPs.size() > 0);
		// Each loaded picture belongs to the chosen class, and the tag filter leaves seven of
		// them.
		for (WPObject w : WPs.getInstance().WPs) {
			assertEquals(1, w.ClassID);
		}
		assertEquals(7, WPs.getInstance().WPs.size());
	}

	@Test
	public void aScrolledTagListSendsTheTagsOfTheCheckedRows() throws Exception {
		// Class 9 gets 30 tags with IDs 901..930, more than fit on screen, so the list must
		// scroll.
		ClassObject c = new ClassObject(9, "多");
		for (int i = 1; i <= 30; i++) {
			c.Tags.add(new ClassObject.Tag(900 + i, "标签" + i));
		}
		Classes.getInstance().Classes.add(c);
		// Index 0 selects the class whose tags are listed, here the one just added.
		Tag tag = Robolectric.buildActivity(Tag.class, new Intent().putExtra("index", 0)).setup().get();
		final ListView lv = (ListView) tag.findViewById(R.id.lvNetPicTag);
		lv.setSelection(20);
		waitFor(() -> lv.getFirstVisiblePosition() > 0);
		int first = lv.getFirstVisiblePosition();
		// Clicks use adapter positions while children are counted from the first visible row, so
		// the picked tags must follow the positions.
		lv.performItemClick(lv.getChildAt(0), first, first);
		lv.performItemClick(lv.getChildAt(1), first + 1, first + 1);
		tag.findViewById(R.id.lblTagSearch).performClick();
		// With first = 5 the expected string is "905,906".
		assertEquals((900 + first) + "," + (901 + first), WPs.getInstance().Tags);
	}
}
