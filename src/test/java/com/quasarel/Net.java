package com.quasarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.netPic.Cache;
import com.quasarel.netPic.Classes;
import com.quasarel.netPic.WPs;
import com.quasarel.server.WallpaperServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the wallpaper server stand-in on a free port, waiting on the main looper, toasts. */
public class Net {
	public static WallpaperServer server;
	public static String base;

	/** Starts the stand-in once, makes Global, points its hosts at the stand-in and empties the shared lists. */
	public static WallpaperServer server() throws Exception {
		if (server == null) {
			server = new WallpaperServer(new File("stubs/server"));
			// Passing 0 lets the system choose a free port, and the value start returns is used as
			// the port in base.
			base = "http://localhost:" + server.start(0);
		}
		// The request log and the newest version are reset on every call, so requests counted and
		// versions offered never carry over from an earlier test.
		server.received.clear();
		server.newestVersion = 1;
		Global.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		Global.Host = base;
		Global.ProgramHost = base;
		WPs.Reload();
		Classes.getInstance().Classes.clear();
		Classes.getInstance().LoadedClass = false;
		// listFiles returns null when the directory does not exist, which the loop condition
		// allows for.
		File[] cached = new File(Global.CacheDirectory).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		// The cache is reloaded only after the files are gone, so its list matches the empty
		// directory.
		Cache.Reload();
		return server;
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task queued on the main looper, so posted callbacks and toasts are in
			// place before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so one that holds on the last pass
			// still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The pause gives background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/** The text of the latest toast, shown through the app's toast layout or as plain text. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.lblToast);
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v).getText().toString();
	}

	/** A server of the test's own on a free port, answering every request with the handler. */
	public static String serve(HttpHandler handler) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", handler);
		h.setExecutor(Executors.newCachedThreadPool());
		h.start();
		return "http://localhost:" + h.getAddress().getPort();
	}

	/** Sends the body with status 200, chunked (with no content length) when asked. */
	public static void reply(HttpExchange ex, byte[] body, boolean chunked) throws IOException {
		// A length of 0 makes the exchange chunked. Any other length must equal the number of
		// bytes written.
		ex.sendResponseHeaders(200, chunked ? 0 : body.length);
		ex.getResponseBody().write(body);
		// Closing ends the exchange, which also ends a chunked body.
		ex.close();
	}
}
