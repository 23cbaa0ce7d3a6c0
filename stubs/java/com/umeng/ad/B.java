// Stand-in for the Umeng ad SDK's rotation timer (an ad service, not served): calls timeup on the
// main thread once the interval has passed.
package com.umeng.ad;

import android.os.Handler;
import android.os.Looper;

public class B {
	private final A target;
	private final long interval;

	public B(A target, long interval) {
		this.target = target;
		this.interval = interval;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				target.timeup();
			}
		}, interval);
	}
}
