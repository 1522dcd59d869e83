/*
 * Static helpers for the app: append timestamped lines to a log file, and convert
 * degrees-and-minutes coordinates to decimal degrees. They also check network and location state,
 * format millisecond durations, open a share chooser for a file, and read the current Wi-Fi name.
 * getConnCvr builds on getConnWifiSSID and compares the result with names held in StateTag. The
 * only shared state is the static date format used by write_log.
 */
package com.prirelio.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.caltadex.philipscamera.R;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class Tool {

	/**
	 * Appends a timestamped line to a fixed file path; every exception is swallowed, so a failed
	 * write is silent, but the file is closed either way.
	 */
	public static void write_log(String log) {
		String nowtime = sDateFormat.format(new Date());
		try {

			// Each entry starts with CRLF and ends with LF then CR, so entries in the file are
			// separated by a blank-looking gap.
			String needWriteMessage = "\r\n" + nowtime + "--->" + log + "\n\r";
			File f = new File("/sdcard/PhilipsCamera.txt");

			if (!f.exists()) {
				f.createNewFile();
			}
			// The second argument true opens the file in append mode, so earlier entries are kept.
			try (FileWriter writer = new FileWriter("/sdcard/PhilipsCamera.txt",
					true)) {
				writer.write(needWriteMessage);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The pattern "HH" is the 24-hour clock, so 1 AM and 1 PM differ in the log.
	 */
	static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Takes a value in ddmm.mmmm form and returns decimal degrees rounded to six places by
	 * formatting and reparsing. For 3114.5, degrees is 31 and the minutes are 14.5, giving 31 +
	 * 14.5/60 = 31.241667.
	 */
	public static double changGps(double gps) {
		int degrees = (int) (gps / 100);
		double degreesInDdmm = degrees * 100;
		double decimalDegrees = degrees + (gps - degreesInDdmm) / 60;
		// Formatted with a '.' decimal separator whatever the phone's locale, as parseDouble reads it.
		String result = new Formatter(Locale.US).format("%.6f", decimalDegrees).toString();
		return  Double.parseDouble(result);
	}

	public static double changGps(String gpsText) {
		double gps = Double.parseDouble(gpsText);
		// The cast binds before the division, so this is integer division of the truncated value:
		// 3114.5 becomes 3114, then 31. That matches the double overload for both signs.
		int degrees = (int) gps / 100;
		double degreesInDdmm = degrees * 100;
		double decimalDegrees = degrees + (gps - degreesInDdmm) / 60;
		String result = new Formatter(Locale.US).format("%.6f", decimalDegrees).toString();
		return  Double.parseDouble(result);
	}

	/**
	 * Performs the same ddmm-to-degrees arithmetic and rounding as changGps(String).
	 */
	public static double changBdGps(String gpsText) {
		double gps = Double.parseDouble(gpsText);
		int degrees = (int) gps / 100;
		double degreesInDdmm = degrees * 100;
		double decimalDegrees = degrees + (gps - degreesInDdmm) / 60;
		String result = new Formatter(Locale.US).format("%.6f", decimalDegrees).toString();
		return  Double.parseDouble(result);
	}

	/**
	 * @param context
	 * @return true 表示开启
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null context or no active network gives false. Otherwise the result is
			// isAvailable, not isConnected.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Converts milliseconds to HH:MM:SS, dropping the sub-second part, and hours do not wrap at
	 * 24. For 3,725,000 ms: 3725 s, so 62 minutes becomes hour 1 and minute 2, with second 5,
	 * giving "01:02:05".
	 */
	public static String toTime(long time) {

		time /= 1000;
		long minute = time / 60;
		long hour = minute / 60;
		long second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	public static void shareVideo(Context context, File file) {


			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);
			share_intent.setType("video/*");
		// From Android N onward, a content URI comes from the FileProvider whose authority is the
		// package name plus ".fileprovider". getUriForFile throws if the file lies outside that
		// provider's configured paths; older versions use a file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			share_intent.putExtra(Intent.EXTRA_STREAM, contentUri);
		} else {
			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}

			// The grant flags let the receiving app open the content URI. The chooser title comes
			// from the share string resource.
			share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			share_intent = Intent.createChooser(share_intent,
					context.getResources().getString(R.string.share));
			context.startActivity(share_intent);

	}

	public static void allShareVideo(Context context, File file) {


		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			share_intent.putExtra(Intent.EXTRA_STREAM, contentUri);
		} else {
			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}

		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share_intent = Intent.createChooser(share_intent,
				context.getResources().getString(R.string.share));
		context.startActivity(share_intent);

	}

	public static String getConnWifiSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo.getSSID returns UTF-8 names wrapped in double quotes, so anything compared with
		// this value must use that same form.
		return wifiInfo.getSSID() ;
	}
	public static boolean isOPen(final Context context) {
		LocationManager locationManager
				= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 是否打开了GPS高精度模式
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// 是否打开了网络定位
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either the GPS provider or the network provider being enabled is enough.
		if (gps || network) {
			return true;
		}

		return false;
	}

	/**
	 * True only when the current SSID equals CONN_WIFI and also contains one of the listed names.
	 */
	public static boolean getConnCvr(Context context) {
		boolean ischeck = false;
		String name = Tool.getConnWifiSSID(context);
		if (name.equals(StateTag.CONN_WIFI)) {
				// These are substring checks, so an SSID with extra text around a listed name,
				// such as surrounding quotes or a suffix, still matches.
				if (name.contains(StateTag.ore_ssid) || name.contains(StateTag.ore_ssid2)
				|| name.contains(StateTag.ore_ssid3) || name.contains(StateTag.ore_ssid4) || name.contains(StateTag.ore_ssid5) || name.contains(StateTag.ore_ssid6))
				{
					ischeck =true;
				}
		}

		return ischeck;
	}

}
