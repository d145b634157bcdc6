/*
 * Reads the current Wi-Fi state through WifiManager and ConnectivityManager. Both come from the
 * application context, so the object holds no activity.
 */
package com.fenretor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi the phone is on: its broadcast address for the UDP modules, its SSID and whether it is
 * connected.
 */
public class WifiAdmin {
	private Context context;
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		this.context = context.getApplicationContext();
		this.mWifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * (ip & netmask) | ~netmask of the DHCP lease. Android keeps both as ints in network byte order
	 * read little-endian, so the lowest byte is the first number of the dotted address.
	 */
	public String getBroadcastIp() {
		DhcpInfo dhcp = mWifiManager.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// Each byte is masked with 0xff, so the sign bits that >> carries in from the top byte
		// never reach the output.
		return (broadcast & 0xff) + "." + ((broadcast >> 8) & 0xff) + "."
				+ ((broadcast >> 16) & 0xff) + "." + ((broadcast >> 24) & 0xff);
	}

	/** The SSID without the quotes Android puts around it. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The length check stops a lone quote character, which both starts and ends with a quote,
		// from being cut with an invalid range.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** True when the active network is a connected Wi-Fi. */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}
}
