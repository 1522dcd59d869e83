/*
 * Runs the Ore camera's main and live-preview screens under Robolectric against a StandInCamera
 * reached through a proxy, then checks the camera's state, its SD-card files and what the screens
 * show after each user step. Each test gets a fresh camera on a temp SD directory, and the app's
 * statics are reset before and after the test, because the screens keep state in statics between
 * activities. Static helpers fake the phone's Wi-Fi and system broadcasts, tap views and dialog
 * buttons, and poll with until. launch goes through OreMainActivity's Connect button and builds
 * the preview from the intent that button started.
 */
package com.prirelio.sjcam.ore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltadex.philipscamera.R;
import com.prirelio.network.OreCameraCommand;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import camera.StandInCamera;

/** The Ore family's start and live view screen, run as a user runs them against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class OrePreviewJobsTest {
	static Application app;
	StandInCamera camera;
	/**
	 * JUnit makes a new instance per test, so this stays null unless the test called launch; a
	 * second launch in one test replaces it.
	 */
	ActivityController<OrePreviewActivity2> preview;

	@Before
	public void startCamera() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test gets its own temp directory as the camera's SD card, so file counts asserted
		// in one test don't include files from another.
		camera = StandInCamera.reachedByProxy(Files.createTempDirectory("sd").toFile());
		resetStatics();
	}

	@After
	public void stopCamera() {
		if (preview != null) preview.get().finish(); // its worker loops stop
		camera.stopAndUnproxy();
		resetStatics();
	}

	/** The statics the app keeps between screens, as a fresh process has them. */
	static void resetStatics() {
		// The chained assignment sets both names to the empty string.
		StateTag.WIFIname = StateTag.CONN_WIFI = "";
		StateTag.ORE_RTSP_PATH = "rtsp://203.0.113.1/liveRTSP/av3";
		StateTag.DISCONNECT_COUNT = 0;
		StateTag.password = "CVR88888";
		MyApplication.setGo_setting_time(0);
		OrePreviewActivity2.Camera_Mode = 1;
		OrePreviewActivity2.Camera_isRecording = false;
		OrePreviewActivity2.Behind = "front";
		try {
			// These two fields are set through reflection because the test can't reach them
			// directly; passing null to set means they are static.
			for (String name : new String[]{"isPause", "isNotDiscount"}) {
				Field f = OrePreviewActivity2.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, false);
			}
		} catch (Exception e) {
			// Any reflection failure fails the test's setup instead of letting it run with
			// leftover state.
			throw new AssertionError(e);
		}
	}

	// ---- the phone's part ----
	static void joinWifi(String ssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** The system's "joined a network" broadcast for the current connection. */
	static void sendJoined() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		// Idling delivers the broadcast to receivers on the main looper before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app (main looper clock and worker threads) until done, for up to 30 s of its time. */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of 100 ms of looper time give the 30 s; each round also sleeps 20 ms of real
		// time so worker threads can reply. A wait that never succeeds therefore costs about 6 s
		// of real time.
		for (int i = 0; i < 300; i++) {
			if (done.getAsBoolean()) return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Checks once more after the last clock step, so a condition met in the final round still
		// counts.
		return done.getAsBoolean();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button of the latest dialog that carries this text. */
	static void clickDialog(int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog fails here instead of a stale one being tapped.
		assertTrue(d.isShowing());
		View v = find(d.getWindow().getDecorView(), app.getString(text));
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View v, String text) {
		// Depth-first search that returns the first view in child order whose text equals the
		// string; contentEquals compares against any CharSequence, styled text included.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static int image(Activity a, int id) {
		// getCreatedFromResId gives the drawable's source resource id, so the tests compare button
		// icons by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	String[] files(String dir) {
		String[] names = new File(camera.getSdCard(), dir).list();
		// Sorted so that index 0 is the first name alphabetically.
		Arrays.sort(names);
		return names;
	}

	String menu(String key) {
		// Reads the camera's menu value through the app's own request class, so the answer goes
		// through the same path the screens use.
		return new OreCameraRequest(app).getTargetSettingValue("Camera.Menu." + key);
	}

	boolean recording() {
		return new OreCameraRequest(app).getVideoStatus();
	}

	/** OreMainActivity's Connect on the given network opens the preview with the intent it sends. */
	OrePreviewActivity2 launch(String ssid) throws Exception {
		joinWifi(ssid, -50);
		Activity main = Robolectric.buildActivity(OreMainActivity.class).setup().get();
		click(main, R.id.connect_iv);
		// getNextStartedActivity removes the intent from the queue, and the preview is built with
		// exactly the extras the main screen sent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrePreviewActivity2.class.getName(), intent.getComponent().getClassName());
		preview = Robolectric.buildActivity(OrePreviewActivity2.class, intent).setup();
		OrePreviewActivity2 a = preview.get();
		// ready: the first heartbeat found the camera idle and started recording, as the screen does
		assertTrue(until(() -> image(a, R.id.bt_start_record) == R.drawable.ic_stop_video && recording()));
		return a;
	}

	@Test
	public void oreMainOpensThePreviewAndThePhoneAlbums() {
		joinWifi("CVR800_0001", -50);
		ActivityController<OreMainActivity> c = Robolectric.buildActivity(OreMainActivity.class).setup();
		OreMainActivity main = c.get();
		click(main, R.id.connect_iv);
		assertEquals(OrePreviewActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The stored name keeps the quotes that WifiInfo puts around an SSID.
		assertEquals("\"CVR800_0001\"", StateTag.WIFIname);
		click(main, R.id.bt_localVideo);
		Intent videos = shadowOf(main).getNextStartedActivity();
		assertEquals(OreFragmentAlbum.class.getName(), videos.getComponent().getClassName());
		// LogMode tells the album what to show: 3 here for the phone's videos, 4 below for the
		// phone's images.
		assertEquals(3, videos.getIntExtra("LogMode", 0));
		click(main, R.id.bt_localImage);
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("LogMode", 0));
	}

	@Test
	public void joiningProbesTheCameraOrJoinsTheStrongestCvrNetwork() throws Exception {
		launch("CVR150_0001");
		// The toast text the screen shows when the camera gives no answer to the probe.
		String noAnswer = app.getString(R.string.hint21);
		// the phone leaves the screen and comes back on the camera's Wi-Fi: the camera is probed
		preview.pause().stop().restart().start().resume();
		assertFalse(until(() -> ShadowToast.showedToast(noAnswer)));
		// now on a home network: the CVR networks of the scan are found, the strongest is joined
		preview.pause().stop();
		joinWifi("HomeNet", -30);
		// HomeNet has the strongest signal at -20 but is not a CVR network, so it is ignored; of
		// the two CVR networks, -45 beats -70, so CVR206_0002 is expected.
		ScanResult weak = new ScanResult(), strong = new ScanResult(), home = new ScanResult();
		weak.SSID = "CVR150_0001";
		weak.level = -70;
		strong.SSID = "CVR206_0002";
		strong.level = -45;
		home.SSID = "HomeNet";
		home.level = -20;
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Arrays.asList(weak, strong, home));
		// Real time is measured around the main-thread lifecycle calls, so a scan that waits on
		// the main thread fails the check.
		long start = System.nanoTime();
		preview.restart().start().resume();
		assertTrue("the scan's 3 s wait froze the screen", System.nanoTime() - start < 3_000_000_000L);
		// A one-element array because the lambda can't assign a local variable.
		WifiConfiguration[] joined = {null};
		assertTrue(until(() -> {
			// Configured networks store the SSID in quotes, so the match uses the quoted form.
			for (WifiConfiguration c : wm.getConfiguredNetworks()) if (c.SSID.equals("\"CVR206_0002\"")) joined[0] = c;
			return joined[0] != null;
		}));
		assertEquals("\"" + StateTag.password + "\"", joined[0].preSharedKey);
		// The shadow doesn't actually join networks, so the test moves the phone onto the new
		// network itself.
		joinWifi("CVR206_0002", -45);
		assertFalse(until(() -> ShadowToast.showedToast(noAnswer)));
		// a camera that does not answer the probe: after five tries the user is told
		preview.pause().stop();
		// With the camera stopped every probe fails, and until's 30 s give room for all five
		// tries.
		camera.stop();
		preview.restart().start().resume();
		assertTrue(until(() -> ShadowToast.showedToast(noAnswer)));
	}

	@Test
	public void liveViewLeavesPlaybackAndPlaysTheCameraStream() throws Exception {
		// The camera starts in playback so the test can see launch move it back to VIDEO.
		new OreCameraRequest(app).enterPlayback();
		assertEquals("PLAYBACK", menu("UIMode"));
		OrePreviewActivity2 a = launch("CVR106_0001");
		assertEquals("VIDEO", menu("UIMode"));
		sendJoined();
		// The path starts from the value resetStatics set and changes only once the camera has
		// returned its stream address.
		assertTrue(until(() -> StateTag.ORE_RTSP_PATH.equals("rtsp://192.72.1.1/liveRTSP/av3")));
		// An extra second of looper time lets the player start before isPlaying is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((com.prirelio.widget.VideoViewer) a.findViewById(R.id.main_surface)).isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_changeView).getVisibility());
	}

	@Test
	public void aStreamAddressTheCameraDoesNotGiveIsAskedForAgainASecondLater() throws Exception {
		launch("CVR106_0001");
		// nothing serves the proxy port now; the test counts the app's tries
		ServerSocket silent = new ServerSocket(0);
		AtomicInteger tries = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) { silent.accept().close(); tries.incrementAndGet(); }
			} catch (IOException e) { }
		}).start();
		// Points the JVM's SOCKS proxy at the silent socket, so the app's requests reach it
		// instead of the camera.
		System.setProperty("socksProxyPort", String.valueOf(silent.getLocalPort()));
		sendJoined();
		Thread.sleep(1000);
		// Fewer than five tries in one second shows the retries are spaced out, not sent in a
		// tight loop.
		assertTrue(tries + " tries in a second", tries.get() < 5);
		// Points the proxy back at the camera, and the next try then gets the stream address.
		System.setProperty("socksProxyPort", String.valueOf(camera.getPort()));
		silent.close();
		assertTrue(until(() -> StateTag.ORE_RTSP_PATH.equals("rtsp://192.72.1.1/liveRTSP/av3")));
	}

	@Test
	public void recordButtonStopsAndStartsTheCamerasRecording() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		// launch left the camera recording, so the first tap stops it and the stopped clip is the
		// single file under SD/Normal/F.
		click(a, R.id.bt_start_record);
		assertTrue(until(() -> image(a, R.id.bt_start_record) == R.drawable.ic_start_video));
		assertFalse(recording());
		assertEquals(1, files("SD/Normal/F").length);
		assertEquals(View.GONE, a.findViewById(R.id.record_status).getVisibility());
		click(a, R.id.bt_start_record);
		assertTrue(until(() -> image(a, R.id.bt_start_record) == R.drawable.ic_stop_video));
		assertTrue(recording());
		// the status dot blinks while recording
		assertTrue(until(() -> a.findViewById(R.id.record_status).getVisibility() == View.VISIBLE));
		assertTrue(until(() -> a.findViewById(R.id.record_status).getVisibility() == View.GONE));
	}

	@Test
	public void photoModeShutterTakesASnapshotAndVideoModeBringsRecordBack() throws Exception {
		OrePreviewActivity2 a = launch("CVR800_0001");
		click(a, R.id.photo_mode);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_start_stop).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bt_start_record).getVisibility());
		click(a, R.id.bt_start_stop);
		assertTrue(until(() -> files("SD/Photo/F").length == 1));
		assertTrue(files("SD/Photo/F")[0].endsWith(".JPG"));
		click(a, R.id.video_mode);
		// Camera_Mode 1 is the value resetStatics sets, the one for video mode.
		assertTrue(until(() -> OrePreviewActivity2.Camera_Mode == 1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_start_record).getVisibility());
		// a CVR708 has no photo mode
		joinWifi("CVR708_0001", -50);
		// The broadcast makes the screen read the new network name before the photo tap.
		sendJoined();
		click(a, R.id.photo_mode);
		assertEquals(app.getString(R.string.photo_mode_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.bt_start_stop).getVisibility());
	}

	@Test
	public void switchLensTurnsFrontRearAndMidOnCvr206() throws Exception {
		OrePreviewActivity2 a = launch("CVR800_0001");
		// On a CVR800 each tap toggles between front and rear.
		click(a, R.id.iv_changeView);
		assertTrue(until(() -> "rear".equals(camid())));
		click(a, R.id.iv_changeView);
		assertTrue(until(() -> "front".equals(camid())));
		// a CVR206 has a middle lens too
		joinWifi("CVR206_0001", -50);
		click(a, R.id.iv_changeView);
		assertTrue(until(() -> "rear".equals(camid())));
		click(a, R.id.iv_changeView);
		assertTrue(until(() -> "mid".equals(camid())));
	}

	String camid() {
		String reply = new OreCameraRequest(app).GetResponse("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.Source.1.Camid");
		// DOTALL lets the pattern span line breaks and keeps the word after "Camid="; if the key
		// is missing the whole reply comes back, which never equals a lens name.
		return reply.replaceAll("(?s).*Camid=(\\w+).*", "$1");
	}

	@Test
	public void settingsAndAlbumEnterTheCameraStateAndOpenTheirScreens() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		click(a, R.id.setting_button);
		// Settings opens only after the confirm dialog is agreed to; then the camera leaves
		// recording and enters SETTING.
		clickDialog(R.string.my_dialog_agree);
		assertTrue(until(a::isFinishing));
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(OreSetting.class.getName(), setting.getComponent().getClassName());
		assertTrue(setting.getExtras().containsKey("camera"));
		assertEquals("SETTING", menu("UIMode"));
		assertFalse(recording());
		assertEquals(1, files("SD/Normal/F").length);

		// A second launch in the same test, after the first screen finished, checks the album path
		// on a new screen.
		OrePreviewActivity2 b = launch("CVR150_0001");
		click(b, R.id.video_play_back_bt);
		clickDialog(R.string.my_dialog_agree);
		assertTrue(until(b::isFinishing));
		Intent album = shadowOf(b).getNextStartedActivity();
		assertEquals(OreFragmentAlbum.class.getName(), album.getComponent().getClassName());
		// LogMode 1 opens the camera's album, unlike the phone albums' 3 and 4.
		assertEquals(1, album.getIntExtra("LogMode", 0));
		assertEquals("PLAYBACK", menu("UIMode"));
	}

	@Test
	public void firmwareVersionIsStoredForTheSettings() throws Exception {
		launch("CVR1550_0001");
		assertTrue(until(() -> "1.0.0".equals(SharedPreferencesUtils.getParam(app, "ore_version", ""))));
	}

	@Test
	public void powerOffClosesTheScreenWhenTheCameraAnswers() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		// The screen finishes only once the power-off command gets an answer, so the camera must
		// answer at the command address.
		camera.answerOnlyAt(OreCameraCommand.getCameraIp()); // as a camera answers at its own address only
		click(a, R.id.power_button);
		assertTrue(until(a::isFinishing));
	}

	@Test
	public void brightnessFullScreenWifiIconAndExitDialog() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		SeekBar bar = a.findViewById(R.id.player_brightness_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		// Progress 50 becomes a window brightness of 0.5, overlay text with a no-break space
		// before the number, and a saved "Brightness" value.
		l.onProgressChanged(bar, 50, true);
		l.onStopTrackingTouch(bar);
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(app.getString(R.string.brightness) + '\u00A0' + 50, ((TextView) a.findViewById(R.id.player_overlay_info2)).getText().toString());
		assertEquals(50, MyApplication.getSP().getInt("Brightness", 0));

		joinWifi("CVR150_0001", -40);
		// An RSSI of -40 maps to the strongest icon, wifi_4.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wifi_4, image(a, R.id.wifi_info));

		View surface = a.findViewById(R.id.main_surface);
		int portraitWidth = surface.getLayoutParams().width;
		click(a, R.id.allscreen_bt);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Robolectric doesn't rotate when the requested orientation changes, so the test switches
		// the qualifiers and sends the configuration change itself.
		RuntimeEnvironment.setQualifiers("+land");
		preview.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.controler_layout_land).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.controler_layout).getVisibility());
		// the video, sized by the player's layout message, widens to the landscape screen
		assertTrue(surface.getLayoutParams().width > portraitWidth);
		// In full screen, Back returns to portrait instead of asking to exit.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		preview.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.controler_layout).getVisibility());

		// In portrait, Back only opens the exit dialog; the screen finishes once it is confirmed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		clickDialog(R.string.sure);
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeStartShowsTheLandscapeControls() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		assertEquals(View.VISIBLE, a.findViewById(R.id.controler_layout_land).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.controler_layout).getVisibility());
	}

	@Test
	public void heartbeatLossShowsDisconnectAndClosesTheScreen() throws Exception {
		OrePreviewActivity2 a = launch("CVR150_0001");
		camera.stop();
		// The disconnect toast comes first, and the screen closes only at a later point, which the
		// next two checks tell apart.
		assertTrue(until(() -> app.getString(R.string.disconnect).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());
		assertTrue(until(a::isFinishing));
	}
}
