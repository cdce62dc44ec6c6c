// Stands in for the native camera library behind com.solbevex.camlib.CamLib (libcamlib): a Robolectric shadow
// of the natives the app calls. It connects by camera id to a running CameraStandIn, writes the camera's state
// into the Ipcamera and tells its listener, and tells it too when the camera stops; while its search runs, it
// reports each CameraStandIn that starts, moves or stops to MainActivity.
package com.solbevex.stubs;

import android.os.Message;

import com.braletor.wificam.MainActivity;
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(CamLib.class)
public class ShadowCamLib {

	/** Error for a camera that is not running or not reachable (index into the errors array: -error). */
	public static final int NOT_FOUND = -2;
	/** Error for a refused user or password. */
	public static final int REFUSED = -14;

	/** Live views by session. */
	public static final Set<Long> playing = ConcurrentHashMap.newKeySet();
	/** Recordings being played, by session. */
	public static final Map<Long, String> playingRecord = new ConcurrentHashMap<Long, String>();

	private static final Map<Long, Ipcamera> sessions = new ConcurrentHashMap<Long, Ipcamera>();
	private static final AtomicLong nextSession = new AtomicLong(1);
	/** While the search runs: the port each found camera was reported at, by id; null when no search runs. */
	private static volatile Map<String, Integer> found;

	private static void tell(Ipcamera cam, int what, int arg1) {
		if (cam.listener != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			cam.listener.cameraMsg(msg);
		}
	}

	private static void status(Ipcamera cam, int status, int error) {
		cam.camera_status = status;
		cam.error = error;
		tell(cam, 0, status);
	}

	private static CameraStandIn online(long session) {
		Ipcamera cam = sessions.get(session);
		CameraStandIn c = cam == null ? null : CameraStandIn.running.get(cam.id);
		return cam != null && cam.camera_status == 3 && c != null ? c : null;
	}

	@Implementation
	protected static long newCamera(Ipcamera cam) {
		long session = nextSession.getAndIncrement();
		sessions.put(session, cam);
		return session;
	}

	@Implementation
	protected static int connectCamera(long session, int timeout, int mediaDataSource) {
		Ipcamera cam = sessions.get(session);
		status(cam, 1, 0);
		CameraStandIn c = CameraStandIn.running.get(cam.id);
		if (c == null || !c.reachable) {
			status(cam, 0, NOT_FOUND);
			return NOT_FOUND;
		}
		if (!c.accepts(cam.user, cam.pwd)) {
			status(cam, 0, REFUSED);
			return REFUSED;
		}
		cam.host = "127.0.0.1";
		cam.port = c.port();
		cam.disk_status = c.diskStatus;
		cam.disk_capability = c.diskCapability;
		cam.alarm_status = c.alarmStatus;
		cam.wifi_signal_level = c.wifiSignalLevel;
		status(cam, 3, 0);
		tell(cam, 100, 0);
		return 0;
	}

	@Implementation
	protected static int disconnectCamera(long session) {
		playing.remove(session);
		playingRecord.remove(session);
		status(sessions.get(session), 0, 0);
		return 0;
	}

	@Implementation
	protected static int startSearchCam() {
		found = new ConcurrentHashMap<String, Integer>();
		for (CameraStandIn c : CameraStandIn.running.values()) {
			started(c);
		}
		return 0;
	}

	@Implementation
	protected static int stopSearchCam() {
		found = null;
		return 0;
	}

	/** A camera that starts: found (cmd 0), or found before at another port (cmd 2). */
	static void started(CameraStandIn c) {
		Map<String, Integer> f = found;
		Integer port = f == null ? null : f.put(c.id, c.port());
		if (f != null && (port == null || port != c.port())) {
			report(port == null ? 0 : 2, c);
		}
	}

	/** A camera that stops: its sessions are lost, and the search reports it gone (cmd 1). */
	static void stopped(CameraStandIn c) {
		for (Ipcamera cam : sessions.values()) {
			if (cam.id.equals(c.id) && cam.camera_status == 3) {
				status(cam, 0, NOT_FOUND);
			}
		}
		Map<String, Integer> f = found;
		if (f != null && f.remove(c.id) != null) {
			report(1, c);
		}
	}

	private static void report(int cmd, CameraStandIn c) {
		CamSearchedInfo info = new CamSearchedInfo();
		info.id = c.id;
		info.currect_ip = "127.0.0.1";
		info.port = c.port();
		info.netmask = "255.0.0.0";
		info.gateway = "127.0.0.1";
		info.dhcp_flag = c.dhcp ? 1 : 0;
		MainActivity main = MainActivity.getMainActivityCtx();
		if (main != null) {
			main.searchedCamChange(cmd, info);
		}
	}

	@Implementation
	protected static int setParams(long session, byte[] params, int len) {
		CameraStandIn c = CameraStandIn.running.get(sessions.get(session).id);
		if (c == null) {
			return NOT_FOUND;
		}
		c.setParams(new String(params, 0, len));
		return 0;
	}

	/** As the app calls it: id, user, pwd, dhcp flag, https flag, ip, port, netmask, gateway, dns1, dns2, mtu. */
	@Implementation
	protected static int setCamNet(String id, String user, String pwd, byte dhcp, byte https, String ip,
			int port, String netmask, String gateway, String dns1, String dns2, int mtu) {
		CameraStandIn c = CameraStandIn.running.get(id);
		if (c == null) {
			return NOT_FOUND;
		}
		if (!c.accepts(user, pwd)) {
			return REFUSED;
		}
		c.dhcp = dhcp == 1;
		if (c.dhcp) {
			c.reachable = true;
		}
		return 0;
	}

	@Implementation
	protected static int playVideo(long session, int client) {
		if (online(session) == null) {
			return NOT_FOUND;
		}
		playing.add(session);
		return 0;
	}

	@Implementation
	protected static int stopVideo(long session) {
		playing.remove(session);
		return 0;
	}

	@Implementation
	protected static int playRecord(long session, int lasttime, int client, String name, int begin, int end) {
		CameraStandIn c = online(session);
		if (c == null || c.record(name) == null) {
			return NOT_FOUND;
		}
		playingRecord.put(session, name);
		return 0;
	}

	@Implementation
	protected static void stopPlayRecord(long session) {
		playingRecord.remove(session);
	}
}
