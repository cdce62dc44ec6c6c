/*
 * Holds one camera's settings and status and owns its native session, which the constructor opens
 * through CamLib.newCamera. startConnect makes connection attempts on a worker thread and can
 * repeat them every interval seconds while camera_status is not 3. stopConnect ends that loop and
 * disconnects. A single listener field holds the one receiver, replaced by attachListener and
 * cleared by detachListener.
 */
package com.solbevex.camlib;

public class Ipcamera {
	public String id = "", host, user = "", pwd = "", alias = "", ddns_host = "";
	public int port, ssl, model, mode, ddns_port, buffer_time, video_speed, stream, internet_mode;
	public int lan_status, camera_status, error, disk_status, disk_capability, alarm_status,
			wifi_signal_level;
	public CamSearchedInfo wifi_info;
	public CamMsgListener listener;
	public long session;

	/**
	 * Marks the live loop: a loop exits once this no longer points at it, so a newer startConnect
	 * or a stopConnect ends older loops; volatile makes the change visible to the worker.
	 */
	private volatile Thread connectThread;

	public Ipcamera() {
		session = CamLib.newCamera(this);
	}

	public void startConnect(final boolean recon, final int interval) {
		connectThread = new Thread() {
			public void run() {
				CamLib.connectCamera(session, 5000, 0);
				// With recon false the loop body never runs, which leaves exactly one attempt.
				while (recon && connectThread == this) {
					try {
						Thread.sleep(interval * 1000L);
					} catch (InterruptedException e) {
						return;
					}
					// Checked again after the sleep, so a stop during the wait skips this attempt.
					if (connectThread == this && camera_status != 3) {
						CamLib.connectCamera(session, 5000, 0);
					}
				}
			}
		};
		connectThread.start();
	}

	public void stopConnect() {
		connectThread = null;
		CamLib.disconnectCamera(session);
	}

	public int setCamLan(int lan, String host, int port) {
		return CamLib.setCamLan(session, lan, host, port);
	}

	public int setParams(byte[] b, int len) {
		return CamLib.setParams(session, b, len);
	}

	public void attachListener(CamMsgListener l) {
		listener = l;
	}

	public void detachListener() {
		listener = null;
	}

	@Override
	public String toString() {
		return "Ipcamera [id=" + id + ", host=" + host + ", port=" + port
				+ ", user=" + user + ", alias=" + alias + ", ssl=" + ssl
				+ ", model=" + model + ", mode=" + mode + ", ddns_host="
				+ ddns_host + ", ddns_port=" + ddns_port + ", lan_status="
				+ lan_status + ", camera_status=" + camera_status
				+ ", error=" + error + "]";
	}
}
