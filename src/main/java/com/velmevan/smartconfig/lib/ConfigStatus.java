/*
 * Holds the mac and the ip a module sent back, as SmartConfigActivity parses them.
 */
package com.velmevan.smartconfig.lib;

/**
 * What a module answered to a smart config: its mac and its ip.
 */
public class ConfigStatus {

	public String mac;
	public String ip;

	public ConfigStatus(String mac, String ip) {
		this.mac = mac;
		this.ip = ip;
	}
}
