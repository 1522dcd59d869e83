/*
 * Builds the java.net.URL of each camera command from three query shapes: get reads a property,
 * set writes a value, and the delete URL uses action=del. Every URL passes through url, which
 * turns MalformedURLException into an unchecked IllegalArgumentException, so callers need no try
 * block. Property and value text go into the query as given, without encoding.
 */
package com.prirelio.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * URLs of the Ore camera's CGI commands: http://<camera ip>/cgi-bin/Config.cgi?action=..&property=..
 * The camera answers "0\nOK\n" and then key=value lines.
 */
public class OreCameraCommand {
	private static final String CAMERA_IP = "192.72.1.1";

	/**
	 * url reads the address through this accessor rather than the constant.
	 */
	public static String getCameraIp() {
		return CAMERA_IP;
	}

	private static URL url(String query) {
		try {
			return new URL("http://" + getCameraIp() + "/cgi-bin/Config.cgi?" + query);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static URL get(String property) {
		return url("action=get&property=" + property);
	}

	private static URL set(String property, String value) {
		// Example: set("Video", "record") gives the query action=set&property=Video&value=record.
		return url("action=set&property=" + property + "&value=" + value);
	}

	public static URL commandGetMenuSettingsValuesUrl() {
		return get("Camera.Menu.*");
	}

	public static URL commandGetMenuSettingsValuesUrl2() {
		return get("Camera.Menu.FWversion");
	}

	public static URL commandQueryCameraPreviewProperty() {
		return get("Camera.Preview.*");
	}

	public static URL commandCameraStautsUrl() {
		return get("Camera.Preview.MJPEG.status.*");
	}

	public static URL commandCameraRecordOnUrl() {
		return set("Video", "record");
	}

	public static URL commandCameraRecordOffUrl() {
		return set("Video", "recordoff");
	}

	public static URL commandCameraSnapshotUrl() {
		return set("Video", "capture");
	}

	public static URL N3StreamStatusUrl() {
		return set("Heartbeat", "stream");
	}

	public static URL playbackHeartbeatUrl() {
		return set("Heartbeat", "playback");
	}

	public static URL setHeartbeatUrl() {
		return set("Heartbeat", "setting");
	}

	/** Its "Setting" twin (replaceAll("Playback","Setting")) enters the camera's setting state. */
	public static URL commandEnterPlayback() {
		return set("Playback", "enter");
	}

	public static URL commandExitPlayback() {
		return set("Playback", "exit");
	}

	public static URL commandCameraSwitchtoFrontUrl() {
		return getSwitchUrl("front");
	}

	public static URL commandCameraSwitchtoRearUrl() {
		return getSwitchUrl("rear");
	}

	/** source is "front", "rear" or "mid". */
	public static URL getSwitchUrl(String source) {
		// All three switch URLs set this same property; only the value differs.
		return set("Camera.Preview.Source.1.Camid", source);
	}

	/** Sets the camera clock to now: value=YYYY$MM$DD$hh$mm$ss. */
	public static URL commandCameraTimeSettingsUrl() {
		Calendar c = Calendar.getInstance();
		// Calendar months run from 0, hence the +1; each field is zero-padded and Locale.US keeps
		// the digits ASCII, so minute 7 is sent as 07.
		String value = String.format(Locale.US, "%04d$%02d$%02d$%02d$%02d$%02d", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		return set("TimeSettings", value);
	}

	public static URL commandSetBitrate() {
		return set("Bitrate", "2M");
	}

	public static URL commandReactivateUrl() {
		return set("Reactivate", "1");
	}

	/** path is the file's path on the camera, such as /SD/Normal/F/FILE.MOV. */
	public static URL commandSetdeletesinglefileUrl(String path) {
		// The file path itself fills the property slot, and no value follows.
		return url("action=del&property=" + path);
	}
}
