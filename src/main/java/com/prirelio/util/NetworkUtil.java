package com.prirelio.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtil {

	/**
	 * SSIDs of the networks saved on the phone, as WifiManager gives them (usually in quotes);
	 * never null.
	 */
	public static List<String> getSsid(WifiManager wifiManager) {
		List<String> ssids = new ArrayList<String>();
		// The saved list can be null, in which case the result is an empty list.
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Entries without an SSID are skipped.
				if (config.SSID != null) {
					ssids.add(config.SSID);
				}
			}
		}
		return ssids;
	}
}
