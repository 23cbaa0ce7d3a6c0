/*
 * Checks the main screen under Robolectric: the network button exists, the refresh button carries
 * its label, and the local, config and helper buttons each start their own activity.
 */
package com.quasarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarel.config.Config;
import com.quasarel.helper.Helper;
import com.quasarel.localPic.LocalPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallPaperActivityTest {

	@Test
	public void mainScreenStartsWithItsMenuAndRefreshButton() {
		// setup() takes the activity through create, start and resume, so the click listeners are
		// in place before the clicks below.
		WallPaperActivity a = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.btnNet_main));
		assertEquals("换一张", ((TextView) a.findViewById(R.id.btnRefresh_main)).getText().toString());
		((LinearLayout) a.findViewById(R.id.btnLocal_main)).performClick();
		// getNextStartedActivity takes the oldest unread started intent, so each assertion reads
		// the intent started by the click just before it.
		assertEquals(LocalPic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnConfig_main).performClick();
		assertEquals(Config.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnHelper_main).performClick();
		assertEquals(Helper.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
