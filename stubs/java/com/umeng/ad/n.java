// Stand-in for the Umeng ad SDK's banner switch effects (an ad service, not served).
package com.umeng.ad;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class n {
	private Animation show;
	private Animation hide;

	public void a() {
		show = new AlphaAnimation(0f, 1f);
		show.setDuration(300);
		hide = new AlphaAnimation(1f, 0f);
		hide.setDuration(300);
	}

	public Animation b() {
		return show;
	}

	public Animation c() {
		return hide;
	}

	/** 交换进出效果的时长 */
	public void d() {
		show.setDuration(show.getDuration() == 300 ? 500 : 300);
	}
}
