/*
 * A result code plus the CamSearchedWifiInfo entries in ap_list.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetCamSearchedWifi {
	public int result;
	public List<CamSearchedWifiInfo> ap_list;
}
