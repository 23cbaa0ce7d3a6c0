// Stand-in for the app's own wallpaper and program server (Global.Host and Global.ProgramHost),
// which can't be had here. It serves the catalogue of catalogue.txt and the pictures of pics/,
// computing each answer from them and from the query. Start it with
//   java stubs/server/WallpaperServer.java [port]
package com.quasarel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WallpaperServer {
	/** 一张壁纸：编号、分类、标签和图片文件 */
	static class Wallpaper {
		int id, classId;
		List<String> tags = new ArrayList<>();
		String file;
	}

	private final File dir;
	private final List<String> classes = new ArrayList<>();
	private final List<Wallpaper> wallpapers = new ArrayList<>();
	/** Every si.ashx query it was sent, oldest first. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
	public int newestVersion;
	public String downloadPath;
	private HttpServer http;

	public WallpaperServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("class")) {
				StringBuilder x = new StringBuilder("<class id=\"" + f[1] + "\" name=\"" + f[2] + "\">");
				for (String tag : f[3].split(",")) {
					String[] t = tag.split(":");
					x.append("<tag id=\"" + t[0] + "\" name=\"" + t[1] + "\"/>");
				}
				classes.add(x.append("</class>").toString());
			} else if (f[0].equals("version")) {
				newestVersion = Integer.parseInt(f[1]);
				downloadPath = f[2];
			} else if (f[0].equals("wallpaper")) {
				Wallpaper w = new Wallpaper();
				w.id = Integer.parseInt(f[1]);
				w.classId = Integer.parseInt(f[2]);
				Collections.addAll(w.tags, f[3].split(","));
				w.file = f[4];
				wallpapers.add(w);
			}
		}
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			if (path.equals("/xml/wp_class.aspx")) {
				send(ex, 200, "text/xml", ("<classes>" + String.join("", classes) + "</classes>").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/xml/wp_list.aspx")) {
				send(ex, 200, "text/xml", list(q, base).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/thumb/")) {
				send(ex, 200, "image/jpeg", picture(path.substring(7), 120, 90));
			} else if (path.startsWith("/pic/")) {
				// /pic/{id}_{size type}.jpg
				String[] f = path.substring(5, path.lastIndexOf('.')).split("_");
				boolean large = f[1].equals("2");
				send(ex, 200, "image/jpeg", picture(f[0] + ".jpg", large ? 1280 : 960, large ? 1067 : 720));
			} else if (path.equals("/si.ashx")) {
				received.add(q);
				String method = q.getOrDefault("method", "");
				String answer = "ok";
				if (method.equals("2")) {
					answer = "<version code=\"" + newestVersion + "\" url=\"" + base + downloadPath + "\"/>";
				} else if (method.equals("3") && q.getOrDefault("c", "").isEmpty()) {
					answer = "empty";
				}
				System.out.println("si.ashx " + q);
				send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 按分类、标签过滤，从sid往下（direct为空）或往上（direct=pre）取ps张，编号从大到小 */
	String list(Map<String, String> q, String base) {
		int c = Integer.parseInt(q.getOrDefault("c", "0"));
		String t = q.getOrDefault("t", "");
		List<String> tags = t.isEmpty() ? null : List.of(t.split(","));
		int sid = Integer.parseInt(q.get("sid"));
		int ps = Integer.parseInt(q.get("ps"));
		String s = q.getOrDefault("s", "1");
		boolean pre = "pre".equals(q.get("direct"));
		List<Wallpaper> match = new ArrayList<>();
		for (Wallpaper w : wallpapers) {
			if ((c == 0 || w.classId == c) && (tags == null || !Collections.disjoint(tags, w.tags))) {
				match.add(w);
			}
		}
		List<Wallpaper> page = new ArrayList<>();
		match.sort((a, b) -> pre ? a.id - b.id : b.id - a.id);
		for (Wallpaper w : match) {
			if (page.size() < ps && (pre ? w.id > sid : w.id < sid)) {
				page.add(w);
			}
		}
		page.sort((a, b) -> b.id - a.id);
		StringBuilder x = new StringBuilder("<list><total>" + match.size() + "</total>");
		for (Wallpaper w : page) {
			x.append("<wallpaper id=\"" + w.id + "\" c=\"" + w.classId + "\" thumb=\"" + base + "/thumb/" + w.id
					+ ".jpg\" url=\"" + base + "/pic/" + w.id + "_" + s + ".jpg\"/>");
		}
		return x.append("</list>").toString();
	}

	/** 壁纸id的图片缩放到w*h后的JPEG */
	private byte[] picture(String name, int w, int h) throws IOException {
		int id = Integer.parseInt(name.substring(0, name.indexOf('.')));
		Wallpaper wp = wallpapers.stream().filter(x -> x.id == id).findFirst().orElseThrow();
		BufferedImage src = ImageIO.read(new File(dir, "pics/" + wp.file));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new WallpaperServer(new File(args.length > 1 ? args[1] : "stubs/server")).start(port);
		System.out.println("wallpaper server stand-in on http://localhost:" + port);
	}
}
