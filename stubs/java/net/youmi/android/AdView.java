// Stand-in for the Youmi ad SDK's banner (an ad service, not served): a plain strip that says it is an ad.
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("广告");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}
}
