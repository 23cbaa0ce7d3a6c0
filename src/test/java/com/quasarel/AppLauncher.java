/*
 * Test that starts the main activity under Robolectric and prints its title, then every visible
 * TextView's text, walking the view tree depth-first from the window's decor view.
 */
package com.quasarel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app's main screen under Robolectric and prints the texts it shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		// setup drives the activity through create, start and resume and makes it visible, so the
		// views are laid out before printing.
		WallPaperActivity a = Robolectric.buildActivity(WallPaperActivity.class).setup().get();
		System.out.println("== " + a.getTitle() + " ==");
		print(a.getWindow().getDecorView());
	}

	private void print(View v) {
		// isShown also checks the ancestors, so text inside hidden containers is skipped.
		if (v instanceof TextView && v.isShown()) {
			System.out.println("[" + ((TextView) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
