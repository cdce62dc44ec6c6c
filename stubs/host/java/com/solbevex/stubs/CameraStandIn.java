// Stands in for a Wi-Fi camera on the LAN: its HTTP CGI interface (check_user, get_params, set_params,
// search_record, del_record, get_record, alarm_snapshots, wifi_scan) on 127.0.0.1, answering from its own
// state, and the state its native camera library reports (read by ShadowCamLib, which it tells when it starts
// and stops).
package com.solbevex.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Answers the camera's CGI calls from fields that a test sets, not from camera hardware, so
 * nothing it returns has been recorded or captured.
 */
public class CameraStandIn {

	/** Running cameras by id. */
	public static final Map<String, CameraStandIn> running = new ConcurrentHashMap<String, CameraStandIn>();

	public static class Record {
		public String name;
		public long start_time, end_time;
		public int size, flag;

		public Record(String name, long start_time, long end_time, int size, int flag) {
			this.name = name;
			this.start_time = start_time;
			this.end_time = end_time;
			this.size = size;
			this.flag = flag;
		}
	}

	public static class Ap {
		public String ssid;
		public int type, auth, encrypt;

		public Ap(String ssid, int type, int auth, int encrypt) {
			this.ssid = ssid;
			this.type = type;
			this.auth = auth;
			this.encrypt = encrypt;
		}
	}

	public final String id;
	public volatile String user, pwd;
	public final Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
	public final List<Ap> wifiList = Collections.synchronizedList(new ArrayList<Ap>());
	public volatile int alarmPictures = 3;
	public volatile boolean dhcp = true, reachable = true;
	/** How many more requests the camera answers before it drops off the network. */
	public volatile int answersLeft = Integer.MAX_VALUE;
	public volatile int diskStatus = 40, diskCapability = 8192, alarmStatus = 0, wifiSignalLevel = 60;

	private HttpServer server;
	private static final Gson gson = new Gson();

	public CameraStandIn(String id, String user, String pwd) {
		this.id = id;
		this.user = user;
		this.pwd = pwd;
		params.put("alarm_mail", "1");
		params.put("alarm_mail_images", "3");
	}

	public CameraStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		running.put(id, this);
		ShadowCamLib.started(this);
		return this;
	}

	/** Stops the camera; one that another CameraStandIn of its id has replaced (a move) is not reported. */
	public void stop() {
		if (running.remove(id, this)) {
			ShadowCamLib.stopped(this);
		}
		server.stop(0);
	}

	public static void stopAll() {
		for (CameraStandIn c : new ArrayList<CameraStandIn>(running.values())) {
			c.stop();
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public boolean accepts(String u, String p) {
		return user.equals(u) && pwd.equals(p);
	}

	/** Applies "k=v&k2=v2" to the params (user and pwd are not params; user1_pwd is a new password). */
	public void setParams(String query) {
		for (Map.Entry<String, String> e : parse(query).entrySet()) {
			if (e.getKey().equals("user1_pwd")) {
				pwd = e.getValue();
			} else if (!e.getKey().isEmpty() && !e.getKey().equals("user") && !e.getKey().equals("pwd")) {
				params.put(e.getKey(), e.getValue());
			}
		}
	}

	public Record record(String name) {
		synchronized (records) {
			for (Record r : records) {
				if (r.name.equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	static Map<String, String> parse(String query) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (query == null) {
			return m;
		}
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, java.nio.charset.StandardCharsets.UTF_8),
					URLDecoder.decode(v, java.nio.charset.StandardCharsets.UTF_8));
		}
		return m;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static byte[] image(int n, String format) throws IOException {
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 24; y++) {
				// Each snapshot is a 32x24 image in one flat colour chosen by n, not a picture
				// taken by a camera.
				img.setRGB(x, y, (n * 0x503010) & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		String cgi = ex.getRequestURI().getPath().substring(1);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> q = parse(query);
		// A real camera that is off the network gives no answer at all. Here an unreachable
		// camera, or one that has used up answersLeft, still replies at once with an empty 503, so
		// callers get an HTTP error instead of a timeout.
		if (!reachable || answersLeft-- <= 0) {
			reply(ex, 503, new byte[0]);
			return;
		}
		if (!accepts(q.get("user"), q.get("pwd"))) {
			reply(ex, 401, new byte[0]);
			return;
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		switch (cgi) {
		case "check_user.cgi":
			reply(ex, 200, "ok".getBytes());
			return;
		case "get_params.cgi":
			synchronized (params) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					try {
						json.put(e.getKey(), Long.parseLong(e.getValue()));
					} catch (NumberFormatException nfe) {
						json.put(e.getKey(), e.getValue());
					}
				}
			}
			break;
		case "set_params.cgi":
			setParams(query);
			reply(ex, 200, "Operation succeed.".getBytes());
			return;
		case "search_record.cgi":
			List<Record> list = new ArrayList<Record>();
			synchronized (records) {
				for (Record r : records) {
					if (!q.containsKey("to") || r.start_time < Long.parseLong(q.get("to"))) {
						list.add(r);
					}
				}
			}
			list.sort((a, b) -> Long.compare(b.start_time, a.start_time));
			json.put("result", list.isEmpty() ? 0 : 1);
			json.put("record", list.subList(0, Math.min(200, list.size())));
			break;
		case "del_record.cgi":
			if (!records.remove(record(q.get("name")))) {
				reply(ex, 404, new byte[0]);
				return;
			}
			reply(ex, 200, "Operation succeed.".getBytes());
			return;
		case "get_record.cgi":
			Record r = record(q.get("path"));
			if (r == null) {
				reply(ex, 404, new byte[0]);
				return;
			}
			// The body is filler sized by the record's size field, with byte i holding i modulo
			// 256, not recorded video as a real camera would send.
			byte[] body = new byte[r.size];
			for (int i = 0; i < body.length; i++) {
				body[i] = (byte) i;
			}
			reply(ex, 200, body);
			return;
		case "alarm_snapshots.cgi":
			int n = Integer.parseInt(q.get("number"));
			if (n < 1 || n > alarmPictures) {
				reply(ex, 404, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			reply(ex, 200, image(n, "jpg"));
			return;
		case "wifi_scan.cgi":
			json.put("result", 1);
			json.put("ap_list", wifiList);
			break;
		default:
			reply(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		reply(ex, 200, gson.toJson(json).getBytes("UTF-8"));
	}
}
