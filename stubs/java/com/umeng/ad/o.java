// Stand-in for the Umeng ad SDK's banner container (an ad service, not served): a row with an icon,
// a title and a text.
package com.umeng.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class o {
	public final LinearLayout a_3;
	protected final ImageView icon;
	protected final TextView title;
	protected final TextView text;

	public o(Context context, AdView adView) {
		a_3 = new LinearLayout(context);
		icon = new ImageView(context);
		title = new TextView(context);
		text = new TextView(context);
		a_3.addView(icon);
		a_3.addView(title);
		a_3.addView(text);
		final AdView view = adView;
		a_3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				view.adClickEvent();
			}
		});
	}

	/** 是否正在显示 */
	public boolean a() {
		return a_3.getVisibility() == android.view.View.VISIBLE;
	}

	public void a(int visibility) {
		a_3.setVisibility(visibility);
	}

	public void a(Animation animation) {
		if (animation != null) {
			a_3.startAnimation(animation);
		}
	}

	public void a(String s) {
		title.setText(s);
	}

	public void b(String s) {
		text.setText(s);
	}

	public void b(Drawable d) {
		icon.setImageDrawable(d);
	}

	public void b() {
		icon.setImageDrawable(null);
	}

	public void c() {
		icon.setVisibility(android.view.View.VISIBLE);
	}

	public void c(Drawable d) {
		a_3.setBackgroundDrawable(d);
	}

	public void d() {
		text.setVisibility(android.view.View.VISIBLE);
	}

	public void d(int color) {
		title.setTextColor(color);
		text.setTextColor(color);
	}

	public void e(int color) {
		a_3.setBackgroundColor(color);
	}

	public void f(int resource) {
		a_3.setBackgroundResource(resource);
	}
}
