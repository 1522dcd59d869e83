package com.prirelio.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Joins a Wi-Fi network by SSID and password. connect() returns at once; the caller learns of
 * the attempt by message IS_WIFI_CONNECT (144) on its handler and then polls the joined network.
 */
public class WifiConnector {
	private static final String TAG = "WifiConnector";
	private WifiManager wifiManager;

	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WPA
	}

	public WifiConnector(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void connect(String ssid, String password, WifiCipherType type, Handler handler) {
		try {
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiConfiguration existing = null;
			if (wifiManager.getConfiguredNetworks() != null) {
				for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
					// Saved SSIDs carry quotes, so the name is compared quoted. The last matching
					// entry wins.
					if (("\"" + ssid + "\"").equals(c.SSID)) {
						existing = c;
					}
				}
			}
			// A saved entry may hold an old password: drop it (when the phone lets us) first.
			if (existing != null) {
				wifiManager.removeNetwork(existing.networkId);
			}
			int netId = wifiManager.addNetwork(createConfig(ssid, password, type));
			// addNetwork gives -1 on failure. The saved entry is then used, if it was there, which
			// works when its removal was refused.
			if (netId == -1 && existing != null) {
				netId = existing.networkId;
			}
			Logger.i(TAG, "connect " + ssid + " netId " + netId);
			// true here disables the other saved networks, so the phone joins this one.
			wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
		} catch (Exception e) {
			Logger.e(TAG, "connect: " + e.getMessage());
		}
		// Sent even after an exception, so the handler must check which network was actually
		// joined.
		handler.sendEmptyMessage(StateTag.IS_WIFI_CONNECT);
	}

	private WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and the passphrase both need quotes to be taken as text.
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
