/*
 * Holds one result of a LAN camera search in public fields, with a toString listing them all; it
 * is Serializable so CamAddGuideStep2 can put it in a Bundle.
 */
package com.solbevex.camlib;

import java.io.Serializable;

public class CamSearchedInfo implements Serializable {
	public String id, currect_ip, netmask, gateway;
	public int port, dhcp_flag;
	public byte https_flag;

	@Override
	public String toString() {
		return "CamSearchedInfo [id=" + id + ", currect_ip=" + currect_ip
				+ ", netmask=" + netmask + ", gateway=" + gateway + ", port="
				+ port + ", dhcp_flag=" + dhcp_flag + ", https_flag="
				+ https_flag + "]";
	}
}
