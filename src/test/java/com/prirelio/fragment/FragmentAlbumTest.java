/*
 * Robolectric tests that drive FragmentAlbum in its four LogMode values against a camera whose
 * card is a temporary folder and a phone folder in external storage. They check listings, the
 * bottom icons, downloading through FileDownloader, deleting, sharing, trimming, playing and
 * leaving. Files are placed with card and onPhone and the album is opened with open. The helpers
 * read the camera tab's names from rendered rows and the phone tab's through reflection. Statics
 * the app sets are reset after each test because they live for the whole process, and the tests
 * wait on conditions with SettingTest.await.
 */
package com.prirelio.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltadex.philipscamera.R;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.prirelio.network.CameraRequest;
import com.prirelio.play.JzPlayActivity;
import com.prirelio.sjcam.PreviewActivity;
import com.prirelio.sjcam.ore.OreAlbumTest;
import com.prirelio.sjcam.ore.OreMainActivity;
import com.prirelio.sjcam.ore.OreVideoActivity;
import com.prirelio.trim.VideoTrimmerActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import camera.StandInCamera;

import static com.prirelio.sjcam.SettingTest.await;

/** FragmentAlbum's jobs (camera tab DeviceFragment, phone tab LocalFragment), opened as PreviewActivity and MainActivity open it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAlbumTest {
	/**
	 * A new temporary folder for each test becomes the camera's root, passed to reachedByProxy.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	/**
	 * The phone-side folder the phone tab lists and the downloads are written into.
	 */
	private final File phone = new File(Environment.getExternalStorageDirectory(), "PhilipsCamera");

	@Before
	public void startCamera() throws Exception {
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
		// Created before each test so onPhone can write into it.
		phone.mkdirs();
		// FileProvider keeps its roots by authority for the process; each test has another storage folder
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static, so it is opened by reflection and the shared map is emptied
		// in place.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** FileDownloader's statics outlive this test's app: its service connection, dispatches and download database go with it. */
	@After
	public void stopCamera() throws Exception {
		OreAlbumTest.downloaderServiceGone();
		camera.stopAndUnproxy();
		// Sets the statics the app changes back to fixed values (logMode -1, no download running,
		// zero disconnects, empty wifi names), so a later test starts from the same state.
		FragmentAlbum.logMode = -1;
		OreDeviceFragment.isDownLoading = false;
		StateTag.DISCONNECT_COUNT = 0;
		StateTag.CONN_WIFI = "";
		StateTag.WIFIname = "";
	}

	private File card(String path, int size, long time) throws Exception {
		// The path is relative to the camera's card folder; Files.write does not create parent
		// folders, so they must already exist.
		File f = new File(camera.getSdCard(), path);
		// The content is size zero bytes, so only the length matters; the size column shows it as
		// written, for example 400.
		Files.write(f.toPath(), new byte[size]);
		// Sets the time the camera side can report; the album's time column is checked against its
		// date.
		f.setLastModified(time);
		return f;
	}

	private File onPhone(String name) throws Exception {
		File f = new File(phone, name);
		// Ten zero bytes; the content does not matter to the listing.
		Files.write(f.toPath(), new byte[10]);
		return f;
	}

	private static FragmentAlbum open(int mode) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentAlbum.class).putExtra("LogMode", mode);
		// setup() brings the activity to resumed, but the fragments fill their lists afterwards,
		// hence the wait.
		final FragmentAlbum a = Robolectric.buildActivity(FragmentAlbum.class, intent).setup().get();
		// Modes above 2 wait on the phone tab and modes 1 and 2 on the camera tab, until that
		// fragment has a view and a non-empty list, so every test places at least one file of the
		// mode's kind first.
		await(() -> mode > 2 ? local(a).getView() != null && !list(local(a)).isEmpty()
				: device(a) != null && device(a).getView() != null && !list(device(a)).isEmpty());
		return a;
	}

	private static DeviceFragment device(FragmentAlbum a) {
		// The first DeviceFragment among the attached fragments, or null while the pager has not
		// added it yet.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DeviceFragment) return (DeviceFragment) f;
		return null;
	}

	private static LocalFragment local(FragmentAlbum a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof LocalFragment) return (LocalFragment) f;
		return null;
	}

	private static AbsListView grid(Fragment f) {
		// The phone tab uses a grid and the camera tab a list; both are AbsListView, so the
		// helpers share code.
		return f.getView().findViewById(f instanceof LocalFragment ? R.id.main_gridView : R.id.main_listView);
	}

	private static java.util.List<String> list(Fragment f) {
		java.util.List<String> names = new java.util.ArrayList<>();
		AbsListView g = grid(f);
		if (f instanceof LocalFragment) {
			// Phone-tab names come from the fragment's private fileList, read by reflection,
			// rather than from rendered cells.
			for (com.prirelio.obj.CameraFile c : localFiles((LocalFragment) f).toArray(new com.prirelio.obj.CameraFile[0]))
				names.add(c.getFileName());
			return names;
		}
		// Camera-tab names come from each row's name text, rendered with a null convert view; a
		// null list gives an empty result.
		for (int i = 0; g != null && i < g.getAdapter().getCount(); i++)
			names.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.name)).getText().toString());
		return names;
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<com.prirelio.obj.CameraFile> localFiles(LocalFragment f) {
		try {
			java.lang.reflect.Field field = LocalFragment.class.getDeclaredField("fileList");
			field.setAccessible(true);
			return (java.util.List<com.prirelio.obj.CameraFile>) field.get(f);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test as an assertion rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static void longPress(Fragment f, int pos) {
		AbsListView g = grid(f);
		// Calls the long-click listener directly with the position as both position and id, as the
		// framework would on a long press.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(pos, null, g), pos, pos);
	}

	private static void tap(Fragment f, int pos) {
		AbsListView g = grid(f);
		// performItemClick needs a row view, so one is made from the adapter for that position.
		g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
	}

	private static int icon(Activity a, int id) {
		// Returns the resource id the drawable was created from, so icon states compare with
		// R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		// Idles first so a toast posted to the main looper is shown before it is read; the result
		// is null if no toast came since the last reset.
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view showing text in the latest dialog (the app's own dialogs have no ids). */
	private static boolean clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog counts; a dismissed latest dialog gives false.
		return d != null && d.isShowing() && click(d.getWindow().getDecorView(), text);
	}

	private static boolean click(View v, String text) {
		// Depth-first: the first TextView, Buttons included, whose text equals the label is
		// clicked and its performClick result returned.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static Intent next(Activity a) {
		// Idling lets posted startActivity calls run; getNextStartedActivity consumes the intent,
		// so the next call returns the following one or null.
		shadowOf(getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void cameraTabListsTheCardNewestFirstInPlayback() throws Exception {
		// Two full clips, a small _S companion and a photo: mode 1 must list only the two full
		// clips, newest first, and mode 2 only the photo.
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300, 1683540610000L);
		card("DCIM/MOVIE/2023_0508_111010_002.MOV", 400, 1683544210000L);
		card("DCIM/MOVIE/2023_0508_111010_002_S.MOV", 10, 1683544210000L);
		card("DCIM/PHOTO/2023_0508_121010_003.JPG", 500, 1683547810000L);
		onPhone("LOCAL.MOV");
		final FragmentAlbum a = open(1);
		// After opening, CameraRequest is expected to report camera mode 2.
		assertEquals(2, new CameraRequest(a).getCameraMode());
		DeviceFragment d = device(a);
		assertEquals(java.util.Arrays.asList("2023_0508_111010_002.MOV", "2023_0508_101010_001.MOV"), list(d));
		View row = grid(d).getAdapter().getView(0, null, grid(d));
		// The size column shows the raw byte count written by card.
		assertEquals("400", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertTrue(((TextView) row.findViewById(cn.jzvd.R.id.time)).getText().toString().startsWith("2023/05/08"));
		// A camera file's path is the full URL of its card path followed by the query the app
		// appends.
		assertEquals("http://192.168.1.254/DCIM/MOVIE/2023_0508_111010_002.MOV?custom=1&cmd=4001", d.fileList.get(0).getFilePath());
		// The phone tab loads as well while mode 1 is open.
		await(() -> list(local(a)).contains("LOCAL.MOV"));
		a.finish();

		// Mode 2 on the same card lists only the photo.
		assertEquals(java.util.Arrays.asList("2023_0508_121010_003.JPG"), list(device(open(2))));
	}

	@Test
	public void phoneTabListsVideosOrPhotosWithShareAndCutOnlyForVideos() throws Exception {
		onPhone("A.MOV");
		onPhone("B.TS");
		onPhone("C.JPG");
		FragmentAlbum a = open(3);
		// Mode 3 lists the MOV and TS videos but not the JPG; share and cut are shown and download
		// is hidden.
		assertEquals(java.util.Arrays.asList("A.MOV", "B.TS"), list(local(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_share).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_cut).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bt_download).getVisibility());
		a.finish();
		a = open(4);
		// Mode 4 lists only the photo.
		assertEquals(java.util.Arrays.asList("C.JPG"), list(local(a)));
		// the photo keeps the camera's upper-case name and shows its picture
		ImageView thumb = grid(local(a)).getAdapter().getView(0, null, grid(local(a))).findViewById(R.id.new_grid_item_photo);
		// The thumbnail loads later, so the test waits until its drawable is set.
		await(() -> thumb.getDrawable() != null);
		assertEquals(View.GONE, a.findViewById(R.id.bt_share).getVisibility());
	}

	@Test
	public void picksTurnTheBottomIconsActiveAndGrey() throws Exception {
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300, 1683540610000L);
		card("DCIM/MOVIE/2023_0508_111010_002.MOV", 400, 1683544210000L);
		FragmentAlbum a = open(1);
		DeviceFragment d = device(a);
		// A long press starts picking with row 0 picked; with one pick, download and delete keep
		// their normal icons.
		longPress(d, 0);
		assertEquals(R.drawable.icon_download, icon(a, R.id.iv_download));
		assertEquals(R.drawable.icon_delete, icon(a, R.id.iv_delete));
		tap(d, 1);
		// With two picks download shows its press drawable; once both picks are undone, delete
		// shows its press drawable.
		assertEquals(R.drawable.icon_download_press, icon(a, R.id.iv_download));
		tap(d, 1);
		tap(d, 0);
		assertEquals(R.drawable.icon_delete_press, icon(a, R.id.iv_delete));
		// bt_all picks every row (2 here) and a second click clears them, switching the choose-all
		// icon each time.
		a.findViewById(R.id.bt_all).performClick();
		assertEquals(2, d.getPickedListSize());
		assertEquals(R.drawable.icon_chooseall_press, icon(a, R.id.iv_chooseall));
		a.findViewById(R.id.bt_all).performClick();
		assertEquals(0, d.getPickedListSize());
		assertEquals(R.drawable.icon_chooseall, icon(a, R.id.iv_chooseall));
	}

	/**
	 * FileDownloader binds its service; the test plays the system's part by handing it the service's binder.
	 * In one process the service takes over the shared snapshot flow; the phone side takes it back, as an
	 * earlier test's download set it only once.
	 */
	public static void serveFileDownloader() {
		// Creates the service through its lifecycle, then hands its binder to any bindService call
		// for that component.
		Service service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
		// Sets the snapshot flow's receiver to a new gate so download messages reach the app side
		// in this process.
		com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
				service.onBind(new Intent()));
	}

	@Test
	public void downloadsExactlyOneFileIntoPhilipsCameraAndCancels() throws Exception {
		// Must run before a download starts so FileDownloader can bind its service.
		serveFileDownloader();
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300000, 1683540610000L);
		card("DCIM/MOVIE/2023_0508_111010_002.MOV", 400000, 1683544210000L);
		onPhone("LOCAL.MOV");
		final FragmentAlbum a = open(1);
		DeviceFragment d = device(a);
		// Download with nothing picked shows hint2, and with both clips picked shows hint22; only
		// a single pick starts a download.
		a.findViewById(R.id.iv_download).performClick();
		assertEquals(a.getString(R.string.hint2), toast());
		a.findViewById(R.id.bt_all).performClick();
		a.findViewById(R.id.iv_download).performClick();
		assertEquals(a.getString(R.string.hint22), toast());
		// After select-all, tapping row 1 unpicks it and leaves row 0, the newer clip, picked.
		tap(d, 1);
		a.findViewById(R.id.iv_download).performClick();
		// Starting shows a ProgressDialog and sets the static isDownLoading flag.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertTrue(OreDeviceFragment.isDownLoading);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_cancel).getVisibility());
		final File got = new File(phone, "2023_0508_111010_002.MOV");
		await(() -> !OreDeviceFragment.isDownLoading);
		// All 400000 bytes arrive under the card file's own name in the phone folder, and the
		// phone tab then lists it.
		assertEquals(400000, got.length());
		await(() -> list(local(a)).contains(got.getName()));

		// A second download, of row 1, steps the looper one task at a time until the cancel bar
		// shows.
		longPress(d, 1);
		a.findViewById(R.id.iv_download).performClick();
		while (a.findViewById(R.id.bt_cancel).getVisibility() != View.VISIBLE) shadowOf(getMainLooper()).runOneTask();
		// Back during a download asks in a dialog and does not finish the album.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // asks before leaving
		assertFalse(a.isFinishing());
		// Cancelling shows hint3, clears the flag and hides the cancel bar.
		a.findViewById(R.id.iv_cancel).performClick();
		assertEquals(a.getString(R.string.hint3), toast());
		assertFalse(OreDeviceFragment.isDownLoading);
		assertEquals(View.GONE, a.findViewById(R.id.bt_cancel).getVisibility());
	}

	@Test
	public void deletesPickedFilesOnTheCameraAndOnThePhone() throws Exception {
		File kept = card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300, 1683540610000L);
		File gone = card("DCIM/MOVIE/2023_0508_111010_002.MOV", 400, 1683544210000L);
		File local = onPhone("LOCAL.MOV");
		final FragmentAlbum a = open(1);
		final DeviceFragment d = device(a);
		longPress(d, 0);
		// Deleting the picked row 0 asks first; answering yes removes that file from the card,
		// leaves the other and shows hint18.
		a.findViewById(R.id.iv_delete).performClick();
		// Cleared so the wait below sees only the toast from this delete.
		ShadowToast.reset();
		assertTrue(clickInDialog(a.getString(R.string.yes)));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.hint18), toast());
		assertEquals(1, list(d).size());
		assertFalse(gone.exists());
		assertTrue(kept.exists());

		((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.id_vp)).setCurrentItem(1);
		// On the phone tab, the same pick, delete and confirm steps remove LOCAL.MOV from the
		// phone and show hint18.
		await(() -> list(local(a)).size() == 1);
		longPress(local(a), 0);
		a.findViewById(R.id.iv_delete).performClick();
		assertTrue(clickInDialog(a.getString(R.string.yes)));
		await(() -> list(local(a)).isEmpty());
		assertFalse(local.exists());
		assertEquals(a.getString(R.string.hint18), toast());
	}

	@Test
	public void sharesOnePhoneVideoUnlessOnTheCamerasWifiOrOffline() throws Exception {
		File video = onPhone("A.MOV");
		FragmentAlbum a = open(3);
		LocalFragment l = local(a);
		// One picked phone video is shared through a chooser whose stream is a content URI from
		// the app's FileProvider.
		longPress(l, 0);
		a.findViewById(R.id.iv_share).performClick();
		Intent chooser = awaitStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(uri.toString().startsWith("content://com.caltadex.philipscamera.fileprovider/"));

		// With the phone joined to the camera's network, recorded in StateTag.CONN_WIFI, share
		// shows tv_share_error_msg instead.
		WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CVR150_12345");
		shadowOf(wm).setConnectionInfo(info);
		StateTag.CONN_WIFI = info.getSSID();
		ShadowToast.reset();
		a.findViewById(R.id.iv_share).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.tv_share_error_msg), toast());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network it shows tv_no_network; no further activity is started and the
		// file stays.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		a.findViewById(R.id.iv_share).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.tv_no_network), toast());
		assertNull(next(a));
		assertTrue(video.exists());
	}

	private static Intent awaitStarted(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		// Assigns inside the condition so the intent that ended the wait is the one returned,
		// since a second call would find it already consumed.
		await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	@Test
	public void cutsOnePhoneVideoInTheTrimmer() throws Exception {
		File video = onPhone("A.MOV");
		FragmentAlbum a = open(3);
		longPress(local(a), 0);
		// Cut on one picked video starts VideoTrimmerActivity with the file's absolute path.
		a.findViewById(R.id.iv_cut).performClick();
		Intent trim = awaitStarted(a);
		assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), trim.getStringExtra("path"));
	}

	@Test
	public void tappingAPhoneFileOpensItsPlayerOrTheViewer() throws Exception {
		File mov = onPhone("A.MOV");
		File ts = onPhone("B.TS");
		onPhone("C.JPG");
		FragmentAlbum a = open(3);
		tap(local(a), 0);
		Intent play = next(a);
		assertEquals(OreVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(mov.getAbsolutePath(), play.getStringExtra("path"));
		tap(local(a), 1);
		play = next(a);
		assertEquals(JzPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ts.getAbsolutePath(), play.getStringExtra("path"));
		a.finish();
		a = open(4);
		tap(local(a), 0);
		Intent view = next(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertTrue(view.getData().toString().endsWith("/C.JPG"));
	}

	@Test
	public void aLostCameraOrWifiOffLeavesForTheStart() throws Exception {
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300, 1683540610000L);
		FragmentAlbum a = open(1);
		// Port 9 cuts the album off from the camera; the loop then advances the clock 3 s at a
		// time, at most 12 rounds, sleeping 200 ms for background threads, until the album starts
		// OreMainActivity.
		System.setProperty("socksProxyPort", "9"); // the camera is gone
		Intent start = null;
		for (int i = 0; i < 12 && start == null; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(200);
			start = next(a);
		}
		assertEquals(OreMainActivity.class.getName(), start.getComponent().getClassName());
		// Leaving shows the disconnect toast and finishes the album.
		assertEquals(a.getString(R.string.disconnect), toast());
		assertTrue(a.isFinishing());

		// Points the proxy back at the camera so the album can open again.
		System.setProperty("socksProxyPort", String.valueOf(camera.getPort()));
		a = open(1);
		// A wifi-disabled broadcast alone sends the album to OreMainActivity and finishes it.
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertEquals(OreMainActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void idleOrBackReturnsToPreviewFromTheCameraModesAndBackClosesPhoneModes() throws Exception {
		card("DCIM/PHOTO/2023_0508_121010_003.JPG", 500, 1683547810000L);
		onPhone("C.JPG");
		FragmentAlbum a = open(2);
		Intent back = null;
		// Two idle minutes in mode 2 send the album to PreviewActivity with mode 2; the loop gives
		// background work up to about a second (50 x 20 ms).
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
		for (int i = 0; i < 50 && back == null; i++) {
			Thread.sleep(20);
			back = next(a);
		}
		assertEquals(PreviewActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("mode", -1));

		a = open(2);
		// Back in camera mode 2 goes to PreviewActivity and finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PreviewActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		a = open(4);
		// Back in phone mode 4 only finishes and starts nothing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertNull(next(a));
	}

	@Test
	public void aCvr708DownloadGetsTheClipsTrackAndKeepsItsCancelAcrossTabs() throws Exception {
		// This wifi name makes the download also fetch the clip's NMEA track, checked at the end.
		StateTag.WIFIname = "CVR708";
		serveFileDownloader();
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 300000, 1683540610000L);
		FragmentAlbum a = open(1);
		longPress(device(a), 0);
		a.findViewById(R.id.iv_download).performClick();
		while (a.findViewById(R.id.bt_cancel).getVisibility() != View.VISIBLE) shadowOf(getMainLooper()).runOneTask();
		androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.id_vp);
		// Paging away and back keeps the cancel bar visible while the download runs.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_cancel).getVisibility());
		File track = new File(phone, "2023_0508_101010_001.NMEA"); // from DCIM/MOVIE, beside the clip
		await(track::exists);
	}

	@Test
	public void closingTheAlbumMidDownloadFreesTheNextOneAndEndsItsPhoneTabThread() throws Exception {
		serveFileDownloader();
		// 30 << 20 is 31457280 bytes, so the download is still running when the activity is
		// destroyed.
		card("DCIM/MOVIE/2023_0508_101010_001.MOV", 30 << 20, 1683540610000L);
		// The count of threads named localfragment before the album opens is the baseline the
		// check after destroy compares against.
		int threads = threads("localfragment");
		org.robolectric.android.controller.ActivityController<FragmentAlbum> c = Robolectric.buildActivity(FragmentAlbum.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentAlbum.class).putExtra("LogMode", 1)).setup();
		await(() -> device(c.get()) != null && device(c.get()).getView() != null && !list(device(c.get())).isEmpty());
		longPress(device(c.get()), 0);
		c.get().findViewById(R.id.iv_download).performClick();
		// Waits until the service is bound, so the download has started before the teardown.
		await(com.liulishuo.filedownloader.FileDownloader.getImpl()::isServiceConnected);
		// Full teardown mid-download; afterwards the phone tab's thread must be gone.
		c.pause().stop().destroy();
		await(() -> threads("localfragment") == threads);
		// A fresh album takes a new pick, so the cut-off download no longer blocks it.
		FragmentAlbum a = open(1);
		longPress(device(a), 0);
		assertEquals(1, device(a).getPickedListSize());
	}

	private static int threads(String name) {
		int n = 0;
		// Counts live threads whose name is exactly the given one.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (name.equals(t.getName())) n++;
		return n;
	}
}
