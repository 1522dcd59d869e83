/*
 * Drives MainActivity through Robolectric by clicking its views and pressing back. Meanwhile the
 * test sets what the Wi-Fi and connectivity managers report, then checks the screen, toasts,
 * dialogs, started activities, saved preferences and the StandInCamera's state. Connect work runs
 * on worker threads that post back to the paused main looper. Tests therefore call until(), which
 * jumps the looper clock and sleeps real time until a condition holds or a real-time limit fails
 * the test. The After method destroys any started activity before stopping the camera, then
 * restores the static password.
 */
package com.prirelio.sjcam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltadex.philipscamera.R;
import com.prirelio.fragment.FragmentAlbum;
import com.prirelio.network.CameraRequest;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.widget.CircularProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import camera.StandInCamera;

/** The launcher's jobs, from its screen, against the stand-in camera; the test plays the phone's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Set by start(). The After method destroys the activity through it, and tests that destroy
	 * the activity themselves set it to null.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void startCamera() throws Exception {
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
	}

	@After
	public void stopCamera() {
		// Null when no activity was started or a test already destroyed it.
		if (controller != null) controller.pause().stop().destroy();
		camera.stopAndUnproxy();
		// MainActivity loads the stored password into this static field, so it is reset for the
		// next test.
		StateTag.password = "CVR88888";
	}

	// ---- helpers shared with PreviewActivityTest ----

	/** Runs the main looper (jumping its clock by step ms each round) until the condition holds. */
	static void until(Callable<Boolean> condition, long stepMs, long realTimeoutMs) throws Exception {
		long end = System.currentTimeMillis() + realTimeoutMs;
		while (!condition.call()) {
			// The limit counts real time, not looper time, so a condition that never holds fails
			// however far the clock has been jumped.
			if (System.currentTimeMillis() > end) fail("timed out");
			// Jumping the clock fires delayed posts such as timeouts without waiting for them, and
			// the short real sleep lets worker threads run between rounds.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			Thread.sleep(20);
		}
		// A last idle runs whatever became due as the condition came true.
		shadowOf(getMainLooper()).idle();
	}

	/** The phone is on the Wi-Fi network ssid. */
	static void joined(String ssid, int rssi) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(1);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Both the Wi-Fi connection info and the active network report Wi-Fi, so either check sees
		// the phone as joined.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone is on no network. */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static boolean toastShown(int res) {
		return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(res));
	}

	/** Taps the view of the latest dialog showing text. */
	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View v = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		shadowOf(getMainLooper()).idle();
	}

	static View find(View v, String text) {
		// An empty text finds the first EditText; any other text finds the first TextView showing
		// exactly that text. The search is depth first, with children in index order.
		if (text.isEmpty() ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	// ---- MainActivity ----

	private MainActivity start() {
		// setup() runs create, start and resume, and the idle then runs what those calls posted.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	private CircularProgressButton button() {
		return controller.get().findViewById(R.id.connect_bt);
	}

	private ScanResult scan(String ssid, int level) {
		// The BSSID's last byte comes from the level, e.g. -45 gives 50 + 45 % 40 = 55.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:" + (50 + Math.abs(level) % 40), "[WPA2-PSK]", level, 2412);
	}

	private WifiConfiguration configured(String ssid) {
		// Configured networks store the SSID inside double quotes, so the name is compared in
		// quotes.
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.equals("\"" + ssid + "\"")) return c;
		return null;
	}

	@Test
	public void homeShowsTheLastCameraPictureAndLoadsTheStoredPassword() throws Exception {
		MainActivity first = start();
		Drawable bg = first.findViewById(R.id.iv_background).getBackground();
		// With no saved picture, the background is the bundled drawable.
		assertEquals(R.drawable.icon_main_bg, shadowOf(bg).getCreatedFromResId());
		assertEquals("CVR88888", StateTag.password);
		controller.pause().stop().destroy();

		// A 64-pixel-wide JPEG at CVRtemp/temp.jpg becomes the background on the next start, and
		// its width identifies it.
		File dir = new File(Environment.getExternalStorageDirectory(), "CVRtemp");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "temp.jpg"))) {
			Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SharedPreferencesUtils.setParam(app, "password", "sesame12");
		bg = start().findViewById(R.id.iv_background).getBackground();
		assertEquals(64, ((BitmapDrawable) bg).getBitmap().getWidth());
		assertEquals("sesame12", StateTag.password);
	}

	@Test
	public void everyResumeSetsTheCameraClock() throws Exception {
		start();
		Time t = new Time();
		t.setToNow();
		final String today = t.format("%Y-%m-%d");
		// Polls every 10 ms of looper time until the camera's clock starts with today's date.
		until(() -> camera.getClock().startsWith(today + " "), 10, 5000);
		assertTrue(camera.getClock(), camera.getClock().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void connectOnTheCameraWifiReadsTheModeAndOpensThePreview() throws Exception {
		// Putting the camera in mode 0 first means the mode extra checked below must come from the
		// camera.
		assertTrue(new CameraRequest(app).setCameraMode(0));
		joined("CVR_CAM", -50);
		MainActivity activity = start();
		activity.findViewById(R.id.connect_iv).performClick();
		// 100 is the button's finished state, after which the preview is started.
		until(() -> button().getProgress() == 100, 100, 5000);
		until(() -> shadowOf(app).peekNextStartedActivity() != null, 100, 5000);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("mode", -1));
	}

	@Test
	public void connectJoinsTheStrongestCameraNetworkWithTheEnteredPasswordAndStaysConnected() throws Exception {
		// HomeNet is the strongest network, but the connect must pick CVR_B, the stronger of the
		// two camera networks.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet", -30), scan("CVR_A", -70), scan("CVR_B", -45)));
		// With Wi-Fi off and no active network, the activity has to enable Wi-Fi and add the
		// network itself.
		wifi.setWifiEnabled(false);
		offline();
		MainActivity activity = start();
		activity.findViewById(R.id.iv_setting_input).performClick();
		shadowOf(getMainLooper()).idle();
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "")).setText("sesame12");
		tapInDialog(activity.getString(R.string.sure));

		activity.findViewById(R.id.connect_iv).performClick();
		until(() -> configured("CVR_B") != null, 100, 10000);
		assertTrue(wifi.isWifiEnabled());
		// The saved key is the entered password in quotes, the form WifiConfiguration uses for a
		// WPA passphrase.
		assertEquals("\"sesame12\"", configured("CVR_B").preSharedKey);
		assertEquals(configured("CVR_B").networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// The test reports the join as done, which lets the activity go on to the preview.
		joined("CVR_B", -45);
		until(() -> shadowOf(app).peekNextStartedActivity() != null, 100, 5000);
		assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the 18 s join timeout was cancelled by the good connection: no late failure
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The real sleep lets any worker woken by the timeout run before the final idle.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertFalse(toastShown(R.string.hint28));
		assertEquals(0, button().getProgress());
	}

	@Test
	public void scansWithoutNetworksOrWithoutACameraNetworkShowTheirHints() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.connect_iv).performClick();
		// With no scan results at all, the hint is hint35 and the button returns to 0.
		until(() -> toastShown(R.string.hint35), 100, 6000);
		until(() -> button().getProgress() == 0, 100, 2000);

		// With only a non-camera network, the hint is hint36 and nothing is added to the
		// configured networks.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet", -30)));
		activity.findViewById(R.id.connect_bt).performClick();
		until(() -> toastShown(R.string.hint36), 100, 6000);
		assertEquals(0, button().getProgress());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void aJoinThatNeverCompletesFailsAfter18Seconds() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(scan("CVR_A", -60)));
		shadowOf(wifi).setAddNetworkFailure(); // the phone never gets onto the camera's network
		offline();
		start().findViewById(R.id.connect_iv).performClick();
		// Steps of 500 ms of looper time pass the 18-second timeout in about 36 rounds.
		until(() -> toastShown(R.string.hint28), 500, 10000);
		// -1 is the button's failed state.
		assertEquals(-1, button().getProgress());
		// (the password dialog it then opens from the worker thread cannot be shown under Robolectric)
	}

	@Test
	public void aJoinThatLandsOnAnotherNetworkFails() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(scan("CVR_A", -60)));
		shadowOf(wifi).setAddNetworkFailure();
		// The phone reports a different network, so the join counts as having landed elsewhere.
		joined("OtherNet", -40);
		start().findViewById(R.id.connect_iv).performClick();
		until(() -> toastShown(R.string.hint21), 100, 10000);
		assertEquals(-1, button().getProgress());
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
		assertEquals(-1, SharedPreferencesUtils.getParam(app, "networkID", -1)); // the other network is not the one to forget on exit
	}

	@Test
	public void aFailedJoinAfterThreeEnteredPasswordsRestoresTheDefaultAndFreesTheButton() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(scan("CVR_A", -60)));
		shadowOf(wifi).setAddNetworkFailure();
		offline();
		MainActivity activity = start();
		// Three passwords are entered before the connect, each saved through the dialog's sure
		// button.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.iv_setting_input).performClick();
			shadowOf(getMainLooper()).idle();
			((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "")).setText("sesame1" + i);
			tapInDialog(activity.getString(R.string.sure));
		}
		activity.findViewById(R.id.connect_iv).performClick();
		until(() -> toastShown(R.string.hint38), 500, 10000);
		until(() -> button().getProgress() == 0, 500, 5000);
		// After the failure, the stored password is back to the default.
		assertEquals("CVR88888", SharedPreferencesUtils.getParam(app, "password", ""));
	}

	@Test
	public void aPhoneWithoutBluetoothStillOpensThePreview() throws Exception {
		// With no Bluetooth on the phone, the connect must still reach the preview.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		joined("CVR_CAM", -50);
		start().findViewById(R.id.connect_iv).performClick();
		until(() -> shadowOf(app).peekNextStartedActivity() != null, 100, 8000);
		assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheScanWaitEndsTheConnectWithoutACrash() throws Exception {
		final List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on worker threads would otherwise go unseen, so they are gathered here;
		// finally restores the previous handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			MainActivity activity = start();
			activity.findViewById(R.id.connect_iv).performClick();
			Thread.sleep(1000); // the worker thread waits 3 s for the scan
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(getMainLooper()).idle();
			tapInDialog(activity.getString(R.string.sure));
			// Destroying the activity inside the scan wait and then sleeping past its end makes
			// the worker resume against a destroyed activity.
			controller.pause().stop().destroy();
			// Set to null so the After method does not destroy the activity a second time.
			controller = null;
			Thread.sleep(3000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void phoneAlbumButtonsOpenPhotosAndVideos() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.bt_localImage).performClick();
		Intent images = shadowOf(app).getNextStartedActivity();
		activity.findViewById(R.id.bt_localVideo).performClick();
		Intent videos = shadowOf(app).getNextStartedActivity();
		assertEquals(FragmentAlbum.class.getName(), images.getComponent().getClassName());
		// LogMode 4 opens the phone's photos and 3 its videos, both in FragmentAlbum.
		assertEquals(4, images.getIntExtra("LogMode", -1));
		assertEquals(3, videos.getIntExtra("LogMode", -1));
	}

	@Test
	public void backKeyAsksThenForgetsTheCameraNetworkAndCloses() throws Exception {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"CVR_A\"";
		int id = wifi.addNetwork(c);
		// The saved networkID names the network that leaving should remove.
		SharedPreferencesUtils.setParam(app, "networkID", id);
		MainActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
		// The back key only opens a confirm dialog; the activity finishes after sure is tapped.
		assertFalse(activity.isFinishing());
		tapInDialog(activity.getString(R.string.sure));
		assertTrue(activity.isFinishing());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}
}
