// Stand-in for the Umeng ad SDK's listener (an ad service, not served).
package com.umeng.ad;

public interface AdListener {
	void onRequestSuccess(AdView adView);
}
