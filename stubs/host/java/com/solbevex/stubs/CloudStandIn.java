// Stands in for the app's account server (client.php: login, getobjs; verifycode.php: the verify image) and its
// update server (api.php: latest version, release notes) over HTTP on 127.0.0.1, and the apk download over HTTPS
// on 127.0.0.1 with the self-signed key in loopback.p12 (CN and SAN 127.0.0.1).
package com.solbevex.stubs;

import com.google.gson.Gson;
import com.solbevex.internet.CgiNetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudStandIn {

	private static final char[] KEY_PASSWORD = "loopback".toCharArray();

	public volatile String username, password;
	/** A login must bring the right code for a sid it was given; set after a wrong password too. */
	public volatile boolean needCode;
	/** The code of the last verify sid handed out. */
	public volatile String lastCode;
	/** What getobjs answers for a logged-in sid. */
	public final List<Map<String, Object>> objs = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	public volatile String latestVersion = "0";
	public volatile byte[] apk = new byte[4096];

	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Set<String> sids = ConcurrentHashMap.newKeySet();
	private final Random random = new Random();
	private final Gson gson = new Gson();
	private HttpServer http;
	private HttpsServer https;

	public CloudStandIn(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public CloudStandIn start() throws IOException, GeneralSecurityException {
		InetSocketAddress any = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		http = HttpServer.create(any, 0);
		http.createContext("/webapp/api/client.php", this::client);
		http.createContext("/webapp/api/verifycode.php", this::verifyCode);
		http.createContext("/api.php", this::update);
		http.createContext("/notes.html", ex -> CameraStandIn.reply(ex, 200,
				("<html><body>" + latestVersion + "</body></html>").getBytes("UTF-8")));
		http.start();
		https = HttpsServer.create(any, 0);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore(), KEY_PASSWORD);
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/app.apk", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			CameraStandIn.reply(ex, 200, apk);
		});
		https.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** Points CgiNetUtils' account, verify and update heads at this server. */
	public void pointAppAt() {
		String head = "http://127.0.0.1:" + http.getAddress().getPort();
		CgiNetUtils.CGI_HEAD = head + "/webapp/api/client.php?";
		CgiNetUtils.CGI_VERIFY_HEAD = head + "/webapp/api/verifycode.php?sid=";
		CgiNetUtils.CGI_VERSION_UPDATE_HEAD = head + "/api.php?type=6&version=";
	}

	/** Makes HttpsURLConnection trust the key in loopback.p12 (and only it); call it before any HTTPS use. */
	public static void trustKey() throws IOException, GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(keyStore());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(null, tmf.getTrustManagers(), null);
		// Robolectric puts Conscrypt first among the providers, and the JDK's TLS classes fail to initialise
		// against its EC parameters; they are initialised once here without it.
		Provider conscrypt = Security.getProvider("Conscrypt");
		Security.removeProvider("Conscrypt");
		try {
			ssl.createSSLEngine();
		} finally {
			if (conscrypt != null) {
				Security.insertProviderAt(conscrypt, 1);
			}
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	private static KeyStore keyStore() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = CloudStandIn.class.getResourceAsStream("/loopback.p12")) {
			ks.load(in, KEY_PASSWORD);
		}
		return ks;
	}

	private void client(HttpExchange ex) throws IOException {
		Map<String, String> q = CameraStandIn.parse(ex.getRequestURI().getRawQuery());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if ("login".equals(q.get("act"))) {
			String code = q.get("code");
			if (needCode && (code == null || !code.equals(codes.remove(q.get("sid"))))) {
				String sid = UUID.randomUUID().toString();
				lastCode = String.valueOf(1000 + random.nextInt(9000));
				codes.put(sid, lastCode);
				m.put("result", "-3");
				m.put("sid", sid);
			} else if (!username.equals(q.get("username")) || !password.equals(q.get("password"))) {
				needCode = true;
				m.put("result", "-1");
			} else {
				String sid = UUID.randomUUID().toString();
				sids.add(sid);
				m.put("result", "0");
				m.put("sid", sid);
			}
		} else if ("getobjs".equals(q.get("act"))) {
			m.put("data", sids.contains(q.get("sid")) ? objs : new ArrayList<Object>());
		} else {
			CameraStandIn.reply(ex, 404, new byte[0]);
			return;
		}
		CameraStandIn.reply(ex, 200, gson.toJson(m).getBytes("UTF-8"));
	}

	private void verifyCode(HttpExchange ex) throws IOException {
		String code = codes.get(CameraStandIn.parse(ex.getRequestURI().getRawQuery()).get("sid"));
		if (code == null) {
			CameraStandIn.reply(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		CameraStandIn.reply(ex, 200, CameraStandIn.image(Integer.parseInt(code), "png"));
	}

	private void update(HttpExchange ex) throws IOException {
		String version = CameraStandIn.parse(ex.getRequestURI().getRawQuery()).get("version");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (older(version, latestVersion)) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("bin", "https://127.0.0.1:" + https.getAddress().getPort() + "/app.apk");
			data.put("html", "http://127.0.0.1:" + http.getAddress().getPort() + "/notes.html");
			m.put("error", 1);
			m.put("data", data);
		} else {
			m.put("error", 0);
		}
		CameraStandIn.reply(ex, 200, gson.toJson(m).getBytes("UTF-8"));
	}

	/** Compares dotted versions part by part, digits only. */
	static boolean older(String version, String latest) {
		String[] a = String.valueOf(version).split("\\.");
		String[] b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? number(a[i]) : 0;
			long y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static long number(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}
}
