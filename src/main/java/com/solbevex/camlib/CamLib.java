/*
 * Declares the Java side of the native camlib library as static native methods, and the library is
 * loaded once when the class is first initialized. newCamera takes an Ipcamera and returns a long.
 * Nearly every other method takes that long back as sessionId, up to and including deleteCamera.
 * Library-wide calls such as initIpcamLib, deinitIpcamLib and the search start and stop take no
 * sessionId. Most methods return an int whose meaning is set by the native code.
 */
package com.solbevex.camlib;

public class CamLib {

	static {
		// Runs during class initialization, so the first reference to any member loads the
		// library. If the library cannot be found, an UnsatisfiedLinkError is thrown, and later
		// uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("camlib");
	}

	public static native int initIpcamLib(Object obj, Object cam_message,
			String filename, String diskpath, int maxPlayers,
			int mediaDataSource);

	public static native void deinitIpcamLib();

	/**
	 * The returned long is the value the session methods below take as sessionId.
	 */
	public static native long newCamera(Ipcamera cam);

	public static native int deleteCamera(long sessionId);

	public static native int connectCamera(long sessionId, int timeout,
			int out_mediaDataSource);

	public static native int disconnectCamera(long sessionId);

	public static native int getProperties(long sessionId,
			byte[] charset_result_msg, int timeout);

	public static native int monitorStatus(long sessionId,
			byte[] charset_result_msg, int timeout);

	public static native int startSearchCam();

	public static native int stopSearchCam();

	public static native int startRecord(long sessionId, int timelen,
			int session, String filename);

	public static native int startRecord2(long sessionId, int idx, String file);

	public static native int alterResolution(long sessionId, int client_session,
			int stream_idx);

	public static native int setAudioBuffer(long sessionId, int buffer);

	public static native int stopRecord(long sessionId, int session);

	public static native int stopRecord2(long sessionId);

	public static native int playAudio(long sessionId, int session);

	public static native int stopAudio(long sessionId);

	/**
	 * length is passed separately from cData, so it can describe fewer bytes than the array holds.
	 */
	public static native int serialWriteData(long sessionId, byte[] cData,
			int length);

	public static native int serialReadData(long sessionId);

	public static native int startSpeak(long sessionId, int session);

	public static native int stopSpeak(long sessionId);

	public static native int speak(long sessionId, byte[] data);

	public static native int setCamNet(String id, String user,
			String pwd, byte nip_configure, byte https_flag, String ip,
			int port, String netmask, String gateway, String dns1, String dns2,
			int nmtu);

	public static native int setCamLan(long sessionId, int lan_status, String host,
			int port);

	public static native int setVideoPerformange(long sessionId, int session,
			int perfomance);

	public static native int openSerial(long sessionId);

	public static native int closeSerial(long sessionId);

	public static native int setParams(long sessionId,
			byte[] params, int length);

	public static native int getParams(long sessionId,
			byte[] charset_result_msg, int timeouts);

	public static native int ptzControl(long sessionId, int ptz, int wait);

	public static native int playVideo(long sessionId, int session);

	public static native int stopVideo(long sessionId);

	public static native int playRecord(long sessionId, int lasttime,
			int session, String filename, int begintime, int endtime);

	public static native int continuePlayRecord(long sessionId);

	public static native int pausePlayRecord(long sessionId);

	public static native void stopPlayRecord(long sessionId);

}
