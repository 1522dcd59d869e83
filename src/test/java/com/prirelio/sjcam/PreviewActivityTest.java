/*
 * Runs PreviewActivity under Robolectric with the phone joined to CVR_CAM and a StandInCamera
 * rooted at a temporary folder, and checks both the screen and the camera, the camera through a
 * CameraRequest of the test's own. PreviewActivity, StateTag and MyApplication hold state in
 * static fields, so resetStatics runs before and after each test; otherwise a mode, recording flag
 * or disconnect count would carry into the next test. Many tests start through live, which waits
 * until the camera records and the timer runs, and they read the card's folders through card.
 */
package com.prirelio.sjcam;

import static android.os.Looper.getMainLooper;
import static com.prirelio.sjcam.MainActivityTest.joined;
import static com.prirelio.sjcam.MainActivityTest.tapInDialog;
import static com.prirelio.sjcam.MainActivityTest.toastShown;
import static com.prirelio.sjcam.MainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltadex.philipscamera.R;
import com.prirelio.fragment.FragmentAlbum;
import com.prirelio.network.CameraRequest;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.widget.VideoViewer;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import camera.StandInCamera;

/** The live view's jobs, from its screen, against the stand-in camera; the phone is on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private final Application app = RuntimeEnvironment.getApplication();
	private CameraRequest cam; // the test's own look at the stand-in
	private ActivityController<PreviewActivity> controller;
	private PreviewActivity activity;

	@Before
	public void startCamera() throws Exception {
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
		cam = new CameraRequest(app);
		// Reset before starting as well, in case an earlier test class left the statics changed.
		resetStatics();
		// Each test starts on the camera's network; a test that needs another network rejoins
		// after this.
		joined("CVR_CAM", -50);
	}

	@After
	public void stopCamera() {
		if (controller != null) {
			// A test may already have finished the activity itself, so finish is called only when
			// it has not.
			if (!activity.isFinishing()) activity.finish();
			controller.pause().stop().destroy();
		}
		camera.stopAndUnproxy();
		resetStatics();
	}

	/**
	 * Restores video mode (Camera_Mode 1; photo mode is 0), not recording, no pause, no
	 * disconnects, no version code and no settings time. isPause is not reachable directly, so it
	 * is set by reflection.
	 */
	private static void resetStatics() {
		PreviewActivity.Camera_Mode = 1;
		PreviewActivity.Camera_isRecording = false;
		PreviewActivity.isNotDiscount = false;
		ReflectionHelpers.setStaticField(PreviewActivity.class, "isPause", false);
		StateTag.DISCONNECT_COUNT = 0;
		StateTag.VERSION_CODE = 0;
		MyApplication.setGo_setting_time(0);
	}

	private PreviewActivity start() {
		// setup takes the activity through create, start and resume with mode 1 in the intent;
		// idling then runs what those steps posted.
		controller = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class).putExtra("mode", 1)).setup();
		shadowOf(getMainLooper()).idle();
		return activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String[] card(String dir) {
		// list returns null when the folder is gone, for example after the card is removed in the
		// full-or-missing test, and an empty array keeps the length checks working.
		String[] names = new File(tmp.getRoot(), dir).list();
		return names == null ? new String[0] : names;
	}

	/** Starts the screen and waits for the camera to record, the timer to run and the picture to play. */
	private void live() throws Exception {
		start();
		// The pattern accepts two digits, a colon and two digits, such as 00:03, so the timer must
		// be running.
		until(() -> cam.isRecording() && text(R.id.new_video_time).matches("\\d\\d:\\d\\d"), 50, 10000);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted before the test asserts.
		shadowOf(getMainLooper()).idle();
	}

	private void toPhotoMode() throws Exception {
		tap(R.id.layout_photo);
		// The dialog appears because the camera is recording; agreeing lets the screen stop the
		// recording before switching.
		tapInDialog(activity.getString(R.string.my_dialog_agree)); // recording stops first
		// Mode 0 together with a visible shutter button means photo mode is ready.
		until(() -> PreviewActivity.Camera_Mode == 0 && activity.findViewById(R.id.bt_start_stop).getVisibility() == View.VISIBLE, 50, 8000);
	}

	@Test
	public void liveViewPlaysTheStreamAndSetsAStoppedCameraRecording() throws Exception {
		live();
		until(() -> ((VideoViewer) activity.findViewById(R.id.main_surface)).isPlaying(), 50, 5000);
		assertEquals("rtsp://192.168.1.254/sjcam.mov", StateTag.RTSP_PATH);
		assertTrue(PreviewActivity.Camera_isRecording);
	}

	@Test
	public void aCvr308sCameraIsWatchedOverHttpFromItsFrontView() throws Exception {
		// Rejoining as CVR308S_CAM before start makes the screen take the HTTP stream, show the
		// view-change button and send cmd=3034&par=0, which the camera's request log must contain.
		joined("CVR308S_CAM", -50);
		start();
		until(() -> ((VideoViewer) activity.findViewById(R.id.main_surface)).isPlaying(), 50, 5000);
		assertEquals("http://192.168.1.254:8192", StateTag.RTSP_PATH);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_changeView).getVisibility());
		until(() -> camera.getRequests().stream().anyMatch(r -> r.contains("cmd=3034&par=0")), 50, 5000);
	}

	@Test
	public void recordingStoppedOnTheCameraIsStartedAgainFromTheStatusPushes() throws Exception {
		live();
		// Stopping at the camera returns 0 and leaves one movie on the card; the screen must then
		// start recording again on its own.
		assertEquals(0, cam.setCameraRecordOrNot(0)); // stopped at the camera
		assertEquals(1, card("DCIM/MOVIE").length);
		until(() -> cam.isRecording(), 50, 8000);
		assertTrue(PreviewActivity.Camera_isRecording);
	}

	@Test
	public void photoModeAsksFirstAndGoesBackToVideoAfterItsIdleTime() throws Exception {
		live();
		toPhotoMode();
		assertEquals(0, cam.getCameraMode());
		assertFalse(cam.isRecording());
		assertEquals(1, card("DCIM/MOVIE").length);
		// 61 seconds of looper time pass with no input, after which the screen must return to
		// video mode and restart recording on the camera.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		until(() -> PreviewActivity.Camera_Mode == 1 && cam.getCameraMode() == 1 && cam.isRecording(), 50, 8000);
	}

	@Test
	public void theShutterTakesAPhotoOnTheCard() throws Exception {
		live();
		toPhotoMode();
		tap(R.id.bt_start_stop);
		until(() -> card("DCIM/PHOTO").length == 1, 50, 5000);
		// A non-null decode shows that the shutter produced a real picture file.
		assertNotNull(BitmapFactory.decodeFile(new File(tmp.getRoot(), "DCIM/PHOTO/" + card("DCIM/PHOTO")[0]).getPath()));
	}

	@Test
	public void theShutterOnAFullOrMissingCardShowsWhy() throws Exception {
		live();
		toPhotoMode();
		// A capacity of 0 makes the shutter report a full card.
		camera.setCapacity(0);
		tap(R.id.bt_start_stop);
		until(() -> toastShown(R.string.SDfull), 50, 5000);
		// Capacity is restored so that the second failure can come only from the removed card.
		camera.setCapacity(Long.MAX_VALUE);
		// Reverse order deletes children before their parents, so the folders and the root itself
		// go as well.
		java.nio.file.Files.walk(tmp.getRoot().toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); // the card taken out
		tap(R.id.bt_start_stop);
		until(() -> toastShown(R.string.nosd), 50, 5000);
		assertEquals(0, card("DCIM/PHOTO").length);
	}

	@Test
	public void cameraVideoAlbumStopsRecordingThenOpens() throws Exception {
		live();
		tap(R.id.video_play_back_bt);
		tapInDialog(activity.getString(R.string.my_dialog_agree));
		// peek leaves the intent queued; the wait ends only when the next started activity is
		// FragmentAlbum, and getNext then takes it.
		until(() -> shadowOf(app).peekNextStartedActivity() != null
				&& FragmentAlbum.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()), 100, 8000);
		// LogMode 1 is the video album.
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("LogMode", -1));
		assertFalse(cam.isRecording());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsStopRecordingThenOpenWithTheCameraModel() throws Exception {
		live();
		tap(R.id.setting_button);
		tapInDialog(activity.getString(R.string.my_dialog_agree));
		until(() -> activity.isFinishing(), 100, 8000);
		Intent next;
		// Drains started intents until it reaches the setting screen, skipping any others started
		// on the way; next is null if none matches.
		do next = shadowOf(app).getNextStartedActivity(); while (next != null && !next.getComponent().getClassName().equals(setting.class.getName()));
		assertNotNull(next);
		assertEquals(StateTag.CameraVersion._V1, next.getSerializableExtra("camera"));
		assertFalse(cam.isRecording());
	}

	@Test
	public void resolutionLabelFollowsTheCameraSetting() throws Exception {
		// Sets cmd 2002 to 1 on the camera before the screen opens; the screen must read the value
		// back and label it 720P.
		assertTrue(cam.sendCmd("http://192.168.1.254/?custom=1&cmd=2002&par=1"));
		start();
		until(() -> text(R.id.info_text).equals("720P"), 50, 5000);
	}

	@Test
	public void brightnessIsAppliedAndKeptForTheNextStart() throws Exception {
		start();
		SeekBar bar = activity.findViewById(R.id.player_brightness_seekbar);
		// The listener is called directly because a programmatic setProgress is not a user drag;
		// progress 60 is expected to give a window brightness of 0.6.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(60);
		listener.onStopTrackingTouch(bar);
		assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		// The screen is destroyed and started fresh, so the 0.6 read afterwards must come from the
		// stored value and not from the old window.
		activity.finish();
		controller.pause().stop().destroy();
		resetStatics();
		start();
		assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void fullScreenAndBackToPortrait() throws Exception {
		start();
		tap(R.id.allscreen_bt);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// A requested orientation alone changes no configuration here, so the test sets the
		// landscape qualifier and delivers the change itself.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.GONE, activity.findViewById(R.id.controler_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controler_layout_land).getVisibility());
		// In landscape, Back requests portrait instead of finishing, which the last assertion
		// confirms.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.controler_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.allscreen_bt).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aResumeOffTheCameraNetworkScansOnTheWorkerThreadWhichEndsWithTheScreen() throws Exception {
		start();
		// Pausing and stopping first lets the restart run the resume path while the phone is on a
		// network other than the camera's.
		controller.pause().stop();
		joined("HomeNet", -40);
		long before = System.currentTimeMillis();
		controller.restart().start().resume();
		assertTrue(System.currentTimeMillis() - before < 2000); // the 3 s scan wait is not on the UI thread
		// wThread is read by reflection so the test can check that the thread ends with the
		// screen.
		Thread worker = ReflectionHelpers.getField(activity, "wThread");
		activity.finish();
		controller.pause().stop().destroy();
		// Cleared so that teardown does not destroy the activity a second time.
		controller = null;
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void powerOffClosesTheScreen() throws Exception {
		live();
		tap(R.id.power_button);
		until(() -> activity.isFinishing(), 50, 5000);
		assertFalse(cam.isRecording());
	}

	@Test
	public void heartbeatWithTheCameraGoneShowsDisconnectAndCloses() throws Exception {
		live();
		camera.stop();
		// Repoints the JVM-wide SOCKS proxy port so that the app's heartbeat requests no longer
		// reach the camera.
		System.setProperty("socksProxyPort", "9");
		until(() -> activity.isFinishing(), 500, 10000);
		assertTrue(toastShown(R.string.disconnect));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a movie is no picture
	public void latestMovieThumbnailIsSavedForTheHomeScreen() throws Exception {
		// Starting and then stopping a recording leaves one movie on the card for the thumbnail.
		cam.setCameraRecordOrNot(1);
		cam.setCameraRecordOrNot(0);
		File saved = new File(Environment.getExternalStorageDirectory(), "CVRtemp/temp.jpg");
		// Deleted first so the length check can pass only on a fresh write by the screen.
		saved.delete();
		start();
		until(() -> saved.length() > 0, 200, 8000);
		byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
		Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved thumbnail is expected to be 160 pixels wide.
		assertEquals(160, thumb.getWidth());
	}

	@Test
	public void wifiIconFollowsRssiAndBackKeyAsksBeforeClosing() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration c = new WifiConfiguration();
		// The platform stores SSIDs in quotes.
		c.SSID = "\"CVR_CAM\"";
		// The network id is stored where the screen looks for it; leaving the screen must remove
		// that network, which the final assertion checks.
		SharedPreferencesUtils.setParam(app, "networkID", wifi.addNetwork(c));
		start();
		ImageView icon = activity.findViewById(R.id.wifi_info);
		joined("CVR_CAM", -40);
		// The RSSI broadcast makes the screen read the signal again and pick the icon.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.wifi_4, shadowOf(icon.getDrawable()).getCreatedFromResId());
		joined("CVR_CAM", -95);
		ShadowWifiManager.setSignalLevelInPercent(0f); // the platform's level for a weak signal
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.wifi_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Restored to 1 because ShadowWifiManager keeps the level in static state that later tests
		// would see.
		ShadowWifiManager.setSignalLevelInPercent(1f);

		// Back first shows a dialog, so the screen is still open until sure is tapped.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		tapInDialog(activity.getString(R.string.sure));
		assertTrue(activity.isFinishing());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}
}
