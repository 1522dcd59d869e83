/*
 * Drives the OreSetting activity under Robolectric against the camera that startCamera runs behind
 * a proxy, with a new temporary folder as its card. Each test presets camera values where it needs
 * to. open then joins a Wi-Fi network whose SSID decides which rows the list gets, and waits until
 * the camera's values have been read into them. The static helpers work on the list by label: row
 * finds the label's index in s.filename, value renders that row through myListViewAdapter, tap
 * clicks it and drains the main looper, and panel returns the group of option buttons. Outcomes
 * are checked on screen (the loading text, dialogs, toasts, the next started activity) and on the
 * camera itself, through menu reads and its request log.
 */
package com.prirelio.sjcam.ore;

import static com.prirelio.sjcam.ore.OrePreviewJobsTest.joinWifi;
import static com.prirelio.sjcam.ore.OrePreviewJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltadex.philipscamera.R;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import camera.StandInCamera;

/** OreSetting's jobs, opened as OrePreviewActivity2 opens it, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class OreSettingJobsTest {
	/**
	 * Prefix of a camera set request. A property name and "&value=..." are appended, and
	 * explorer_define.getInput sends it to preset the camera before OreSetting opens.
	 */
	private static final String SET = "http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=";
	Application app;
	StandInCamera camera;

	@Before
	public void startCamera() throws Exception {
		// The application also goes into OrePreviewJobsTest.app, the class whose static helpers
		// (joinWifi, until, resetStatics) this test borrows.
		app = OrePreviewJobsTest.app = RuntimeEnvironment.getApplication();
		// Each test gets a new temporary directory as the camera's card, so a file one test
		// leaves, such as the picture taken for the format check, never reaches another.
		camera = StandInCamera.reachedByProxy(Files.createTempDirectory("sd").toFile());
		OrePreviewJobsTest.resetStatics();
	}

	@After
	public void stopCamera() {
		camera.stopAndUnproxy();
		OrePreviewJobsTest.resetStatics();
	}

	/** On the given camera network, with the intent OrePreviewActivity2 sends; the rows once read. */
	OreSetting open(String ssid) throws Exception {
		joinWifi(ssid, -50);
		// Quoted because WifiInfo.getSSID reports a UTF-8 SSID inside double quotes.
		StateTag.WIFIname = "\"" + ssid + "\"";
		Bundle bundle = new Bundle();
		bundle.putSerializable("camera", OrePreviewActivity2.cameraVersion);
		// setup() takes the activity through create, start and resume, but the rows get the
		// camera's values later, hence the wait that follows.
		OreSetting s = Robolectric.buildActivity(OreSetting.class, new Intent(app, OreSetting.class).putExtras(bundle)).setup().get();
		// read: the stand-in's sound recording is ON, the second option
		assertTrue(until(() -> value(s, R.string.MOVIE_AUDIO).equals(s.getString(R.string.MOVIE_HDR_MENU_2))));
		return s;
	}

	/**
	 * The index of the label's text among the activity's row titles, or -1 when this model's list
	 * has no such row.
	 */
	static int row(OreSetting s, int label) {
		return s.filename.indexOf(s.getString(label));
	}

	/** The value the row shows. */
	static String value(OreSetting s, int label) {
		ListView list = s.findViewById(R.id.listView);
		// The adapter builds a new row view because no view is passed for reuse, so the value can
		// be read whether or not the ListView has laid that row out.
		View v = s.myListViewAdapter.getView(row(s, label), null, list);
		return ((TextView) v.findViewById(R.id.curContent)).getText().toString();
	}

	static void tap(OreSetting s, int label) {
		ListView list = s.findViewById(R.id.listView);
		int pos = row(s, label);
		// Position and id are both pos. Idling the main looper afterwards runs what the click
		// posted before the caller looks at the screen.
		list.performItemClick(s.myListViewAdapter.getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ViewGroup panel(OreSetting s) {
		// The first child of radiobuttonLayout holds the option buttons, and child 0 is the first
		// option.
		return (ViewGroup) ((ViewGroup) s.findViewById(R.id.radiobuttonLayout)).getChildAt(0);
	}

	static String shown(OreSetting s) {
		return ((TextView) s.findViewById(R.id.loading)).getText().toString();
	}

	String menu(String key) {
		// Reads the setting back from the camera itself, so the check does not depend on what the
		// list shows.
		return new OreCameraRequest(app).getTargetSettingValue("Camera.Menu." + key);
	}

	@Test
	public void listShowsTheModelsRowsWithTheCamerasValues() throws Exception {
		// The asserts below expect 720P30fps, 3MIN and volume 1 to show as the second, second and
		// third option strings of their rows.
		explorer_define ed = new explorer_define();
		ed.getInput(SET + "Videores&value=720P30fps");
		ed.getInput(SET + "LoopingVideo&value=3MIN");
		ed.getInput(SET + "Volume&value=1");
		OreSetting s = open("CVR106_0001");
		assertEquals(s.getString(R.string.MOVIE_REC_SIZE_MENU_2), value(s, R.string.MOVIE_REC_SIZE));
		assertEquals(s.getString(R.string.CYCLIC_REC_MENU_2), value(s, R.string.CYCLIC_REC));
		assertEquals(s.getString(R.string.GRAVITY_MENU_3), value(s, R.string.volume));
		assertTrue(row(s, R.string.TIME_LAPSE_VIDEO) > 0);
		// a CVR150 has no resolution, volume or time-lapse rows
		OreSetting t = open("CVR150_0001");
		assertEquals(-1, row(t, R.string.MOVIE_REC_SIZE));
		assertEquals(-1, row(t, R.string.volume));
		assertEquals(-1, row(t, R.string.TIME_LAPSE_VIDEO));
		// GRAVITY is not preset, so this is the camera's own value, shown as the second option.
		assertEquals(s.getString(R.string.GRAVITY_MENU_2), value(t, R.string.GRAVITY));
	}

	@Test
	public void pickingAnotherOptionSetsItOnTheCamera() throws Exception {
		OreSetting s = open("CVR800_0001");
		tap(s, R.string.CYCLIC_REC);
		assertTrue(until(() -> s.findViewById(R.id.radiobuttonLayout).getVisibility() == View.VISIBLE));
		// The checked button marks the row's current value.
		assertTrue(((RadioButton) panel(s).getChildAt(0)).isChecked());
		panel(s).getChildAt(1).performClick();
		assertTrue(until(() -> shown(s).equals(s.getString(R.string.success))));
		// The second button stands for CYCLIC_REC_MENU_5, which the camera stores as 2MIN, so a
		// button's place in the panel is not the number in its string's name.
		assertTrue(until(() -> value(s, R.string.CYCLIC_REC).equals(s.getString(R.string.CYCLIC_REC_MENU_5))));
		assertEquals(View.GONE, s.findViewById(R.id.radiobuttonLayout).getVisibility());
		assertEquals("2MIN", menu("LoopingVideo"));
		// the camera gone, a pick fails
		tap(s, R.string.FREQUENCY);
		assertTrue(until(() -> s.findViewById(R.id.radiobuttonLayout).getVisibility() == View.VISIBLE));
		// The camera is stopped only after the panel is up, so only the set request meets the
		// stopped camera.
		camera.stop();
		panel(s).getChildAt(1).performClick();
		assertTrue(until(() -> shown(s).equals(s.getString(R.string.failure))));
		// After the failure the row is expected to show FREQUENCY_MENU_1, not the option just
		// picked.
		assertEquals(s.getString(R.string.FREQUENCY_MENU_1), value(s, R.string.FREQUENCY));
	}

	@Test
	public void factoryResetAndFormatReportTheirResult() throws Exception {
		new explorer_define().getInput(SET + "LoopingVideo&value=3MIN");
		// The picture gives FORMAT something to clear. The check after the format expects
		// SD/Photo/F on the card to be empty.
		new OreCameraRequest(app).takePicture();
		OreSetting s = open("CVR800_0001");
		assertEquals(s.getString(R.string.CYCLIC_REC_MENU_2), value(s, R.string.CYCLIC_REC));
		tap(s, R.string.SYSRESET);
		confirm();
		assertEquals(s.getString(R.string.success), result(s));
		// A factory reset brings LoopingVideo back to 1MIN, which the row shows as
		// CYCLIC_REC_MENU_1 once it is read again.
		assertEquals("1MIN", menu("LoopingVideo"));
		// the rows show the camera's values again, and the loading dialog is gone
		assertTrue(until(() -> value(s, R.string.CYCLIC_REC).equals(s.getString(R.string.CYCLIC_REC_MENU_1))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tap(s, R.string.FORMAT);
		confirm();
		assertEquals(s.getString(R.string.success), result(s));
		assertEquals(0, new File(camera.getSdCard(), "SD/Photo/F").list().length);
		// the camera gone, a format fails and says so
		camera.stop();
		tap(s, R.string.FORMAT);
		confirm();
		// With the camera stopped the format reports failure, and the loading dialog must still
		// close.
		assertEquals(s.getString(R.string.failure), result(s));
		assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** The result text the confirmed action showed, once it is hidden again. */
	static String result(OreSetting s) throws Exception {
		TextView text = s.findViewById(R.id.loading);
		// Waits for text that has been set and then hidden, meaning a result that was shown and
		// then taken down.
		assertTrue(until(() -> text.length() > 0 && text.getVisibility() != View.VISIBLE));
		String shown = text.getText().toString();
		// The text is cleared so the next call cannot return this result again, because its wait
		// needs new text.
		text.setText("");
		return shown;
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutShowsTheStoredFirmwareAndTheAppVersion() throws Exception {
		SharedPreferencesUtils.setParam(app, "ore_version", "2.3.4");
		OreSetting s = open("CVR1550_0001");
		assertEquals("2.3.4", value(s, R.string.CheckVersion));
		assertEquals("V1.6.1", value(s, R.string.CheckUpdate));
	}

	@Test
	public void heartbeatThenBackReturnButtonOrIdleLeaveTheSettingState() throws Exception {
		OreCameraRequest cr = new OreCameraRequest(app);
		cr.enterSet();
		OreSetting s = open("CVR150_0001");
		int before = beats();
		// The condition never holds, so this call only lets time pass. During that wait the
		// activity must send at least ten Heartbeat requests.
		until(() -> false);
		assertTrue(beats() - before >= 10);
		// back key: the option panel first, then the camera leaves its setting state
		tap(s, R.string.CYCLIC_REC);
		assertTrue(until(() -> s.findViewById(R.id.radiobuttonLayout).getVisibility() == View.VISIBLE));
		// The first back key only closes the open option panel. The second one leaves.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, s.findViewById(R.id.radiobuttonLayout).getVisibility());
		assertFalse(s.isFinishing());
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLeft(s);
		cr.enterSet();
		OreSetting t = open("CVR150_0001");
		t.findViewById(R.id.return_button).performClick();
		assertLeft(t);
		cr.enterSet();
		OreSetting u = open("CVR150_0001");
		// Two minutes of main-looper time pass with no input, after which the activity is expected
		// to leave on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertLeft(u);
	}

	int beats() {
		int n = 0;
		// Counts the requests in the camera's log that end with the Heartbeat stream property.
		for (String r : camera.getRequests()) if (r.endsWith("property=Heartbeat&value=stream")) n++;
		return n;
	}

	void assertLeft(OreSetting s) throws Exception {
		assertTrue(s.isFinishing());
		assertEquals(OrePreviewActivity2.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// Polled until the camera reports VIDEO mode, which shows it has left the setting state
		// that enterSet put it in.
		assertTrue(until(() -> "VIDEO".equals(menu("UIMode"))));
	}

	@Test
	public void joiningANetworkThatIsNotTheCamerasWarns() throws Exception {
		open("CVR150_0001");
		joinWifi("HomeNet", -40);
		// A connected Wi-Fi NetworkInfo. The broadcast carries it while the joined SSID is
		// HomeNet, not the camera's.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_conn_error), ShadowToast.getTextOfLatestToast());
	}
}
