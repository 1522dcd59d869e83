package com.prirelio.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Wi-Fi scans and hands back the latest scan results.
 */
public class WifiOpenHelper {
	private WifiManager wifiManager;

	public WifiOpenHelper(Context context) {
		// The application context keeps the manager from holding on to an activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		// Returns at once; until the scan ends, getWifiList gives the previous results.
		wifiManager.startScan();
	}

	/**
	 * Results of the last scan; never null.
	 */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}
}
