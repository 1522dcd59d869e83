/*
 * Opens the setting screen as PreviewActivity does, passing the camera version as the "camera"
 * extra, and checks its list, option panels, formatting and leaving against a StandInCamera. The
 * version is read from the camera once per test, and a firmware version string is stored in
 * preferences before any screen opens. explorer_define sends commands straight to the camera with
 * the N prefix, so a test can change values behind the screen and read back what the screen wrote.
 * await is also used by other test classes.
 */
package com.prirelio.sjcam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caltadex.philipscamera.R;
import com.prirelio.network.CameraRequest;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import camera.StandInCamera;

/** The Novatek settings screen's jobs, opened as PreviewActivity opens it, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * A command number and optionally &par=value are appended to this prefix.
	 */
	private static final String N = "http://192.168.1.254/?custom=1&cmd=";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private StateTag.CameraVersion version;

	@Before
	public void startCamera() throws Exception {
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
		// what PreviewActivity keeps from the camera's 3012 before it opens the settings
		version = new CameraRequest(RuntimeEnvironment.getApplication()).getCameraVersion();
		// The list shows this stored string in the CheckVersion row.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "version", "V1.0.0");
	}

	@After
	public void stopCamera() {
		camera.stopAndUnproxy();
	}

	/**
	 * Polls for up to 10 seconds of wall-clock time. Each round advances the main looper by 10 ms
	 * and sleeps 10 ms of real time, so replies from other threads can post their results. Fails
	 * with "timed out" once the deadline has passed.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private setting open(StateTag.CameraVersion cv) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), setting.class);
		intent.putExtra("camera", cv);
		final setting s = Robolectric.buildActivity(setting.class, intent).setup().get();
		// Ready once the version row has text and the gravity row is filled, meaning the camera's
		// values have been read.
		await(() -> shown(s, R.string.CheckVersion).length() > 0 && !shown(s, R.string.GRAVITY).isEmpty());
		return s;
	}

	private static int row(setting s, int label) {
		// Finds a row by its label; -1 means the row is absent, which the tests use to show that a
		// row is hidden.
		return s.filename.indexOf(s.getString(label));
	}

	private static String shown(setting s, int label) {
		// Builds a fresh row view from the adapter, so the value can be read whether or not the
		// row is laid out.
		View v = s.myListViewAdapter.getView(row(s, label), null, s.listView);
		return ((TextView) v.findViewById(R.id.curContent)).getText().toString();
	}

	private static RadioGroup openPanel(final setting s, int label) throws Exception {
		// A null view is enough for the click; the panel's first child is the radio group.
		s.listView.performItemClick(null, row(s, label), row(s, label));
		final View panel = s.findViewById(R.id.radiobuttonLayout);
		await(() -> panel.getVisibility() == View.VISIBLE);
		return (RadioGroup) ((android.view.ViewGroup) panel).getChildAt(0);
	}

	private int cameraValue(String cmd) {
		// Asks the camera for its 3014 status and picks out the value of the given command.
		return new explorer_define().getTheStateValue(N + "3014", cmd, "Status");
	}

	@Test
	public void listShowsTheCamerasValuesAndAbout() throws Exception {
		new explorer_define().sendCmd(N + "2011&par=3");
		// Set on the camera before opening: value 3 must show as GRAVITY_MENU_4 and value 1 as
		// MOVIE_REC_SIZE_MENU_2, one menu entry above the value.
		new explorer_define().sendCmd(N + "2002&par=1");
		setting s = open(version);
		assertEquals(s.getString(R.string.GRAVITY_MENU_4), shown(s, R.string.GRAVITY));
		assertEquals(s.getString(R.string.MOVIE_REC_SIZE_MENU_2), shown(s, R.string.MOVIE_REC_SIZE));
		assertEquals("V1.0.0", shown(s, R.string.CheckVersion));
		// This version string comes from the camera, not from preferences.
		assertEquals("V1.6.1", shown(s, R.string.CheckUpdate));
		assertEquals(-1, row(s, R.string.FOV));
		assertEquals(-1, row(s, R.string.LANGU));

		StateTag.CameraVersion x2000 = StateTag.CameraVersion._X2000;
		String name = x2000.getManaName();
		// The constant is shared by every test in the JVM, so its name is changed only for this
		// open and restored in finally.
		x2000.setManaName("X2000");
		try {
			s = open(x2000);
		} finally {
			x2000.setManaName(name);
		}
		for (int label : new int[]{R.string.FOV, R.string.FILE_GESHI, R.string.OSD, R.string.TV_SIZE, R.string.LANGU})
			assertTrue(row(s, label) > 0);
		assertEquals("English", shown(s, R.string.LANGU));
	}

	@Test
	public void pickingAnOptionSetsItOnTheCameraAndAFailedSendKeepsTheOldOne() throws Exception {
		new explorer_define().sendCmd(N + "2011&par=3");
		final setting s = open(version);
		RadioGroup group = openPanel(s, R.string.GRAVITY);
		// The checked button's id equals the camera's value, 3, and clicking child 1 sets value 1,
		// which shows as GRAVITY_MENU_2.
		assertEquals(3, group.getCheckedRadioButtonId());
		((RadioButton) group.getChildAt(1)).performClick();
		final TextView result = s.findViewById(R.id.loading);
		await(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(s.getString(R.string.success), result.getText().toString());
		await(() -> result.getVisibility() != View.VISIBLE);
		assertEquals(s.getString(R.string.GRAVITY_MENU_2), shown(s, R.string.GRAVITY));
		assertEquals(1, cameraValue("2011"));

		group = openPanel(s, R.string.GRAVITY);
		assertEquals(1, group.getCheckedRadioButtonId());
		// Repoints the JVM-wide SOCKS proxy port so that the next set request fails.
		System.setProperty("socksProxyPort", "9"); // the camera is gone
		((RadioButton) group.getChildAt(2)).performClick();
		await(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(s.getString(R.string.failure), result.getText().toString());
		await(() -> result.getVisibility() != View.VISIBLE);
		assertEquals(s.getString(R.string.GRAVITY_MENU_2), shown(s, R.string.GRAVITY));
	}

	@Test
	public void formatEmptiesTheCardAndRereadsTheValues() throws Exception {
		new File(camera.getSdCard(), "DCIM/MOVIE/2023_0508_101010_001.MOV").createNewFile();
		new File(camera.getSdCard(), "DCIM/PHOTO/2023_0508_101011_002.JPG").createNewFile();
		final setting s = open(version);
		new explorer_define().sendCmd(N + "2011&par=2"); // changed on the camera meanwhile
		s.listView.performItemClick(null, row(s, R.string.FORMAT), row(s, R.string.FORMAT));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView result = s.findViewById(R.id.loading);
		await(() -> result.getVisibility() == View.VISIBLE);
		assertEquals(s.getString(R.string.success), result.getText().toString());
		// After formatting, the screen reads the values again, so the value 2 set behind its back
		// shows as GRAVITY_MENU_3.
		await(() -> s.getString(R.string.GRAVITY_MENU_3).equals(shown(s, R.string.GRAVITY)));
		assertEquals(0, new File(camera.getSdCard(), "DCIM/MOVIE").list().length);
		assertEquals(0, new File(camera.getSdCard(), "DCIM/PHOTO").list().length);
		// The result banner must also go away again.
		await(() -> result.getVisibility() != View.VISIBLE);
	}

	@Test
	public void backClosesThePanelFirstThenReturnsToPreview() throws Exception {
		setting s = open(version);
		openPanel(s, R.string.GRAVITY);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, s.findViewById(R.id.radiobuttonLayout).getVisibility());
		assertFalse(s.isFinishing());
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertBackToPreview(s);

		s = open(version);
		s.findViewById(R.id.return_button).performClick();
		assertBackToPreview(s);

		s = open(version);
		// Two minutes of looper time with no input must send the screen back to the preview.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertBackToPreview(s);
	}

	@Test
	public void repliesThatArriveAfterLeavingOpenNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), setting.class).putExtra("camera", version);
		ActivityController<setting> c;
		synchronized (camera) { // the camera answers only once the screen is gone
			c = Robolectric.buildActivity(setting.class, intent).setup();
			setting s = c.get();
			s.listView.performItemClick(null, row(s, R.string.GRAVITY), row(s, R.string.GRAVITY));
			s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertBackToPreview(s);
			c.pause().stop().destroy();
		}
		// Lets the held replies arrive after the screen is destroyed.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle(); // the row's status opens no panel
		assertNull(shadowOf(c.get()).getNextStartedActivity()); // the broken-off status sweep opens no second preview
	}

	private static void assertBackToPreview(setting s) {
		// Fails with a NullPointerException if the screen started nothing.
		assertTrue(s.isFinishing());
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
	}
}
