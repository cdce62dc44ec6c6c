/*
 * Fields of one Wi-Fi network entry in GetCamSearchedWifi.ap_list.
 */
package com.solbevex.jsonbean;

public class CamSearchedWifiInfo {
	public String ssid;
	public int type, auth, encrypt;
}
