// Stand-in for the Umeng ad SDK's click callback (an ad service, not served).
package com.umeng.ad;

public interface a_2 {
	void adClickEvent();
}
