/*
 * Dialog whose content is one black text label at size 24, sized to wrap its text and built in
 * code rather than from a layout; the nested callback interface hands a dialog to a click handler.
 */
package com.quasarel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	
	@SuppressWarnings("unused")
	private Context context;

	/**
	 * The context is kept so onCreate can build its label with it; themeResId goes straight to
	 * Dialog.
	 */
	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The view is added before super.onCreate runs.
		TextView textView = new TextView(this.context);
		textView.setText("这是一个自定义对话框");
		textView.setTextSize(24);
		textView.setTextColor(Color.BLACK);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(textView, layoutParams);
		
		super.onCreate(savedInstanceState);
	}
	
	public interface OkCallback{
		void onClick(DialogInterface dialog);
	}

}
