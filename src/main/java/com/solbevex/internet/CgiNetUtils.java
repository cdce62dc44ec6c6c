/*
 * Builds GET URLs for a camera's own CGI pages at host and port and for the cloud API, fetches
 * them with getHtml, and turns JSON bodies into beans with Gson. getHtml yields the body only on
 * HTTP 200 and null otherwise, so callers either pass that null on or map it to a failure value.
 * User names and passwords travel in the query string through encode, and log lines hide the
 * password by replacing its encoded form. Every call blocks on network I/O, so on Android it has
 * to run off the main thread.
 */
package com.solbevex.internet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamParaments;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.jsonbean.GetCamListResult;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.jsonbean.GetTFFileResult;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class CgiNetUtils {

	public static String CGI_HEAD = "https://api.camcloud.example/webapp/api/client.php?";

	public static String CGI_PIC_HEAD = "https://api.camcloud.example/webapp/api/show.php?authcode=";

	public static String CGI_VERIFY_HEAD = "https://api.camcloud.example/webapp/api/verifycode.php?sid=";

	public static String CGI_VERSION_UPDATE_HEAD = "http://update.camcloud.example/api.php?type=6&version=";

	public static String HTTP_HEAD = "http://";

	public interface get_tf_image_listener {
		public void on_result(int result, List<TFFileBean> records);
	}

	/**
	 * Returns null for null input, and string concatenation then writes that into the URL as the
	 * text null. The UTF-8 charset is always present, so the catch is not reached in practice.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Returns true whenever the camera answers 200 with any body, because the body itself is not
	 * inspected; any other status or an I/O error gives false.
	 */
	public static boolean checkUser(String ip, int port, String user, String pwd) {
		String url = HTTP_HEAD + ip + ":" + port + "/check_user.cgi?user="
				+ encode(user) + "&pwd=" + encode(pwd);

		String result = getHtml(url);
		if (result != null) {
			return true;
		} else {
			return false;
		}
	}

	public static GetApkNewVersionResult getNewVersion(String version) {
		final String url = CGI_VERSION_UPDATE_HEAD + version;

		String result = getHtml(url);

		Gson gson = new Gson();
		// A null body makes fromJson return null; malformed JSON throws JsonSyntaxException out of
		// this method.
		GetApkNewVersionResult re = gson.fromJson(result,
				GetApkNewVersionResult.class);
		return re;
	}

	public static List<TFFileBean> getTFRecord(Ipcamera cam, long timemill) {
		String url;
		// With timemill 0 the to parameter is left out; any other value, such as 12345, is sent as
		// &to=12345.
		if (timemill == 0) {
			url = HTTP_HEAD + cam.host + ":" + cam.port
					+ "/search_record.cgi?user=" + encode(cam.user) + "&pwd=" + encode(cam.pwd)
					+ "&json=1";
		} else {
			url = HTTP_HEAD + cam.host + ":" + cam.port
					+ "/search_record.cgi?user=" + encode(cam.user) + "&pwd=" + encode(cam.pwd)
					+ "&to=" + timemill + "&json=1";
		}

		// The replace target uses the encoded password because that is the exact text that appears
		// in the URL.
		MyLog.p("url=" + url.replace("&pwd=" + encode(cam.pwd), "&pwd=***"));
		String result = getHtml(url);
		Gson gson = new Gson();
		GetTFFileResult re = gson.fromJson(result, GetTFFileResult.class);
		// Null is returned for no body, a missing record list or a result field of 0. An empty
		// list therefore only comes back when the JSON holds one together with a non-zero result.
		return (re == null || re.record == null || re.result == 0) ? null : re.record;
	}

	public static String adjustTime(String ip, int port, String user, String pwd) {
		// tz is the negated offset of the default time zone in seconds: a zone 8 hours ahead of
		// UTC (28800000 ms) sends tz=-28800. clock is the current time in whole seconds since the
		// epoch.
		String url = HTTP_HEAD
				+ ip
				+ ":"
				+ port
				+ "/set_params.cgi?save=1&update_tz=1&tz="
				+ (-TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000)
				+ "&clock="
				+ (System.currentTimeMillis() / 1000L)
				+ "&user=" + encode(user) + "&pwd=" + encode(pwd);
		
		Log.e("miniwificam", "url---------------------->>>"
				+ url.replace("&pwd=" + encode(pwd), "&pwd=***"));
		
		return getHtml(url);
	}

	public static String delTFFile(Ipcamera cam, String rec) {
		String url = HTTP_HEAD + cam.host + ":" + cam.port
				+ "/del_record.cgi?user=" + encode(cam.user) + "&pwd=" + encode(cam.pwd)
				+ "&json=1&name=" + rec;
		MyLog.p("url=" + url.replace("&pwd=" + encode(cam.pwd), "&pwd=***"));

		String result = getHtml(url);
		return result;
	}

	public static CamParaments getCamItemParaments(String ip,
			int port, String user, String pwd, String item) {
		CamParaments re = null;
		try {
			// item becomes a parameter with an empty value; for example, item brightness ends the
			// URL with &json=1&brightness=&.
			String url = HTTP_HEAD + ip + ":" + port
					+ "/get_params.cgi?user=" + encode(user) + "&pwd=" + encode(pwd) + "&json=1&"
					+ item + "=&";
			MyLog.p("url=" + url.replace("&pwd=" + encode(pwd), "&pwd=***"));
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, CamParaments.class);
		} catch (Exception e) {
			e.printStackTrace();
			re = null;
		}
		return re;
	}

	public static Bitmap getHttpBitmap(String ip, int port, String user,
			String pwd, int number) {
		Bitmap bitmap = null;
		URL myFileUrl;
		try {
			String url = HTTP_HEAD + ip + ":" + port
					+ "/alarm_snapshots.cgi?number=" + number + "&user=" + encode(user)
					+ "&pwd=" + encode(pwd);
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// This request sets its own 5 s connect and 10 s read timeouts and does not check the
			// status code. A body that does not decode as an image leaves bitmap null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String login(String username, String password,
			String vcode, String sid) {
		String url;
		// A null vcode sends only username and password; otherwise code and sid are added as well.
		if (vcode == null) {
			// 不需要输入验证码的版本.
			url = CGI_HEAD + "act=login&username=" + encode(username) + "&password="
					+ encode(password);
		} else {
			url = CGI_HEAD + "act=login&username=" + encode(username) + "&password="
					+ encode(password) + "&code=" + encode(vcode) + "&sid=" + encode(sid);
		}

		MyLog.p(url.replace("&password=" + encode(password), "&password=***"));
		String result = getHtml(url);
		return result;
	}

	public static List<CameraBean> getCamList(String sid) {
		GetCamListResult re = null;
		if (sid != null) {
			String url = CGI_HEAD + "act=getobjs" + "&sid=" + sid;
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, GetCamListResult.class);
		}
		// A null sid skips the request and returns an empty list, as does a body that parses to
		// null. After a successful parse, re.data is returned as is and is null if the JSON has no
		// data.
		return (re == null) ? (new ArrayList<CameraBean>()) : re.data;
	}

	public static GetCamSearchedWifi getcamSearchedWifi(String ip, int port,
			String user, String pwd) {
		GetCamSearchedWifi re = null;
		String url = HTTP_HEAD + ip + ":" + port + "/wifi_scan.cgi?user="
				+ encode(user) + "&pwd=" + encode(pwd) + "&json=1";
		MyLog.p("url=" + url.replace("&pwd=" + encode(pwd), "&pwd=***"));
		String result = getHtml(url);
		if (result != null) {
			Gson gson = new Gson();
			try {
				re = gson.fromJson(result, GetCamSearchedWifi.class);
			} catch (Exception e) {
				e.printStackTrace();
				re = null;
			}
		}
		return re;
	}

	public static String setCamWifi(String ip, int port, String user,
			String pwd, CamSearchedWifiInfo wifi, String wifi_pwd, int defkey) {
		String ssid = "";
		String wpwd = "";
		try {
			ssid = URLEncoder.encode(wifi.ssid, "UTF-8");
			wpwd = URLEncoder.encode(wifi_pwd, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// When auth is 2 the password goes out as wifi_key1 with defkey as wifi_keytype; for any
		// other auth it goes out as wifi_wpapsk.
		String url = HTTP_HEAD
				+ ip
				+ ":"
				+ port
				+ "/set_params.cgi?save=1&wifi=1&wifi_ssid="
				+ ssid
				+ "&wifi_type="
				+ wifi.type
				+ "&wifi_auth="
				+ wifi.auth
				+ "&wifi_encrypt="
				+ wifi.encrypt
				+ ((wifi.auth == 2) ? ("&wifi_defkey=1" + "&wifi_keytype="
						+ defkey + "&wifi_key1=" + wpwd + "&user=" + encode(user)
						+ "&pwd=" + encode(pwd) + "&json=1") : ("&wifi_wpapsk=" + wpwd
						+ "&user=" + encode(user) + "&pwd=" + encode(pwd) + "&json=1"));
		// The response to this save request is discarded. The reboot request below is only sent
		// after this one returns, and only its body is returned.
		getHtml(url);

		url = HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&reboot=1&user=" + encode(user) + "&pwd="
				+ encode(pwd);
		return getHtml(url);
	}

	public static String setFreq(String ip, int port, String user, String pwd,
			int freq) {
		String url = HTTP_HEAD
				+ ip
				+ ":"
				+ port
				+ "/set_params.cgi?save=1&reinit_camera=1&powerfreq="
				+ freq
				+ "&user=" + encode(user) + "&pwd=" + encode(pwd);
		String result = getHtml(url);
		Log.e("freq", "freq:" + result);
		return result;
	}

	public static String getHtml(String path) {
		URL url;
		try {
			url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// Only a 5 s connect timeout is set, so reading can block as long as the connection's
			// default read timeout allows. Any status other than 200 disconnects and returns null,
			// and an IOException also gives null.
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = read(connection.getInputStream());
				String html = new String(data, "UTF-8");
				return html;
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getHtml2(String path) {
		URL url;
		try {
			url = new URL(path);
			// Expects an https URL, since the connection is cast to HttpsURLConnection; otherwise
			// it behaves like getHtml.
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = read(connection.getInputStream());
				String html = new String(data, "UTF-8");
				return html;
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1, then closes the given stream and
		// returns the whole body held in memory.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

}
