/*
 * Checks the program host for a newer version code and offers the download link. Start reads the
 * installed code, optionally shows a progress dialog and fetches XML through GetXml. Both GetXml
 * callbacks post a Message to handler, where what 1 carries the server code in arg1 and the URL in
 * obj, and what 0 means failure. handler runs on the thread that built this object, so it must be
 * built on a thread with a Looper, normally the UI thread. ShowGetingDialog has to be set before
 * Start, because both the dialog and the result toasts depend on it.
 */
package com.quasarel.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quasarel.GetXml;
import com.quasarel.Global;
import com.quasarel.Tool;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Asks the program host for the newest version and offers its download when it is newer than the
 * installed one. The reply is an element with the attributes code and url.
 */
public class UpdateOnline {
	/** 是否显示检查中的对话框及结果提示 */
	public boolean ShowGetingDialog = true;
	private Activity activity;
	private ProgressDialog dialog;
	/**
	 * Stays 0 if the package lookup fails, so any positive server code then counts as newer.
	 */
	private int versionCode = 0;

	public UpdateOnline(Activity activity) {
		this.activity = activity;
	}

	public void Start() {
		try {
			versionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ShowGetingDialog) {
			dialog = ProgressDialog.show(activity, "", "检查更新中...", true);
		}
		// Global is initialized before ProgramHost is read to build the request URL.
		Global.getInstance(activity);
		new GetXml(activity, Global.ProgramHost
				+ "/si.ashx?method=2&softid=WP01&version=" + versionCode,
				new GetXml.FinishCallback() {
					@Override
					public void finished(InputStream xml) {
						// obtainMessage(1) starts as a success message; a parse failure below
						// turns it into 0.
						Message message = handler.obtainMessage(1);
						try {
							Element e = DocumentBuilderFactory.newInstance()
									.newDocumentBuilder().parse(xml)
									.getDocumentElement();
							// A missing code attribute comes back as "", and Integer.valueOf
							// throws on it. That takes the failure path.
							message.arg1 = Integer.valueOf(e.getAttribute("code"));
							message.obj = e.getAttribute("url");
						} catch (Exception e) {
							message.what = 0;
						}
						handler.sendMessage(message);
					}
				}, new GetXml.AlertCallBack() {
					@Override
					public void alertCallBack(String err) {
						// Network errors from GetXml are reported as the same failure message as
						// parse errors.
						handler.sendMessage(handler.obtainMessage(0));
					}
				});
	}

	/** 0：检查失败；1：取得最新版本号 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dialog is null when ShowGetingDialog was false, so the check avoids a null
			// dereference.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				if (ShowGetingDialog) {
					Tool.Toast(activity, "检查更新失败，请稍候再试", Toast.LENGTH_LONG);
				}
				return;
			}
			// The check date is written only after a reply was parsed successfully, in yyyy-MM-dd
			// form under lastCheckVersionDate.
			SharedPreferences.Editor editor = activity.getSharedPreferences("",
					Context.MODE_PRIVATE).edit();
			editor.putString("lastCheckVersionDate",
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			editor.commit();
			// An update is offered only when the server code is strictly greater: server 5 against
			// installed 4 shows the dialog, and 4 against 4 does not.
			if (msg.arg1 > versionCode) {
				final String url = (String) msg.obj;
				new AlertDialog.Builder(activity).setMessage("发现新版本，是否下载？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// The URL is handed to whatever app handles ACTION_VIEW for it,
								// usually a browser.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton("取消", null).show();
			} else if (ShowGetingDialog) {
				Tool.Toast(activity, "已经是最新版本", Toast.LENGTH_LONG);
			}
		}
	};
}
