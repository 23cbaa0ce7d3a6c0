// Stand-in for the Umeng ad SDK's rotation callback (an ad service, not served).
package com.umeng.ad;

public interface A {
	void timeup();
}
