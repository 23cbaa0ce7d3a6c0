// Stand-in for the Umeng SDK's download listener (an ad service, not served).
package com.umeng.common.net;

public interface e {
	void onStart();

	void onProgressUpdate(int percentDownload);

	void onEnd(int result, String url);
}
