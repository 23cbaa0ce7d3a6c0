/*
 * The feedback form. Text of 5 to 50 characters is URL-encoded together with the SDK level and
 * screen size, then sent through GetXml while a progress dialog shows. The request callbacks only
 * post message 1 for an exact "ok" reply or message 0 for anything else. The handler then
 * dismisses the dialog and shows a toast, and on success it finishes and starts Config. Cancelling
 * also finishes this screen and starts Config.
 */
package com.quasarel.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.GetXml;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URLEncoder;

public class Feedback extends Activity {
	private Global global;

	/**
	 * Created anew for each submission. The handler checks it for null before dismissing.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		Global.ActivityList.add(this);

		TextView btnCancel = (TextView) findViewById(R.id.lblFeedCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Feedback.this, Config.class);
				Feedback.this.finish();
				Feedback.this.startActivity(intent);
			}
		});

		TextView btnOk = (TextView) findViewById(R.id.lblFeedOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText ev = (EditText) Feedback.this
						.findViewById(R.id.txtFeed);
				// Both bounds are inclusive, so 5 and 50 characters are accepted, while 4 and 51
				// show an error.
				if (ev.getText().length() < 5 || ev.getText().length() > 50) {
					ev.setError("内容必须在5~50个字符之间");
				} else {
					dialog = new ProgressDialog(Feedback.this);
					dialog.setMessage("提交中...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
					// The text, SDK level and screen size are joined with "</br>" separators
					// before the whole string is encoded as one query value.
					new GetXml(Feedback.this, Global.ProgramHost
							+ "/si.ashx?method=3&c="
							+ URLEncoder.encode(ev.getText()
									.toString()
									+ "</br>"
									+ Global.SDKLevel + "</br>"
									+ Global.ScreenWH),
							new GetXml.FinishCallback() {

								@Override
								public void finished(InputStream xml) {
									// Only an exact "ok" reply sends a success message. Any other
									// reply is a failure.
									if (Tool.inputStream2String(xml).equals(
											"ok")) {
										Message message = handler
												.obtainMessage(1);
										handler.sendMessage(message);
									} else {
										handler.sendMessage(handler.obtainMessage(0));
									}
								}
							}, new GetXml.AlertCallBack() {

								@Override
								public void alertCallBack(String err) {
									// A request error is handled the same way as a reply other
									// than "ok".
									Message message = handler.obtainMessage(0);
									handler.sendMessage(message);
								}
							});

				}
			}
		});
	}

	/**
	 * The handler is built when the activity is constructed, so it runs messages on that thread's
	 * looper and the UI updates happen there.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// Case 0 covers every failure: a request error and a reply other than "ok".
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Feedback.this, "连接超时", 10).show();
				break;

			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Feedback.this, "提交成功，感谢您的建议！", 10).show();
				// On success, this screen finishes before Config is started, as the cancel button
				// also does.
				Intent intent = new Intent(Feedback.this, Config.class);
				Feedback.this.finish();
				Feedback.this.startActivity(intent);
				break;

			}
		}
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ActivityList.remove(this);
	}
}
