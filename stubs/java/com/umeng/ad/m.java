// Stand-in for the Umeng ad SDK's report sender (an ad service, not served): sends nothing.
package com.umeng.ad;

public class m extends Thread {
	public m(AdView adView) {
	}

	@Override
	public void run() {
		D.reports++;
	}
}
