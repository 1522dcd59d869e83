/*
 * Exercises OreFragmentAlbum, its camera tab OreDeviceFragment and its phone tab LocalFragment
 * against a StandInCamera rooted at a temporary folder, with the phone's files in a PhilipsCamera
 * folder on external storage. Helpers seed files on both sides, open the album with a LogMode
 * extra, find each tab's list, and wait with waitFor, which advances the main looper and sleeps so
 * that network and file work on other threads can land. StateTag fields and statics of
 * OreFragmentAlbum and OreDeviceFragment carry over between tests, so teardown resets them, and
 * downloaderServiceGone clears FileDownloader's static state tied to an earlier test's app.
 */
package com.prirelio.sjcam.ore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltadex.philipscamera.R;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.prirelio.fragment.LocalFragment;
import com.prirelio.fragment.OreDeviceFragment;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.play.JzPlayActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import camera.StandInCamera;

/** The Ore album's jobs, from its screen, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class OreAlbumTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private final Application app = RuntimeEnvironment.getApplication();
	private final File phone = new File(Environment.getExternalStorageDirectory(), "PhilipsCamera");
	private ActivityController<OreFragmentAlbum> album;

	@Before
	public void startCamera() throws Exception {
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
		// The camera model name; tests that need CVR708 set it again themselves.
		StateTag.WIFIname = "CVR150";
	}

	@After
	public void stopCamera() throws Exception {
		// A test may already have destroyed the album, so it is not destroyed twice.
		if (album != null && !album.get().isDestroyed()) album.pause().stop().destroy();
		downloaderServiceGone();
		camera.stopAndUnproxy();
		StateTag.WIFIname = "";
		StateTag.CONN_WIFI = "";
		StateTag.DISCONNECT_COUNT = 0;
		OreFragmentAlbum.logMode = 0;
		OreDeviceFragment.isDownLoading = false;
	}

	/**
	 * FileDownloader's statics outlive a test's app: the service it bound went with that app (the
	 * system tells the connection so), a dispatch left on that app's main looper was dropped, and
	 * its download database's thread was stopped.
	 */
	public static void downloaderServiceGone() throws Exception {
		// The proxy's "handler" field holds its service connection; calling onServiceDisconnected
		// on it marks the proxy as unbound, as the system would.
		java.lang.reflect.Field guard = FileDownloadServiceProxy.class.getDeclaredField("handler");
		guard.setAccessible(true);
		if (FileDownloadServiceProxy.getImpl().isConnected())
			((android.content.ServiceConnection) guard.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
		java.lang.reflect.Field disposing = FileDownloadMessageStation.class.getDeclaredField("disposingList");
		disposing.setAccessible(true);
		((java.util.List<?>) disposing.get(FileDownloadMessageStation.getImpl())).clear();
		com.liulishuo.filedownloader.download.CustomComponentHolder.getImpl().setInitCustomMaker(null);
	}

	/**
	 * Runs up to 400 rounds, each advancing the looper 20 ms and sleeping 20 ms, so about 8
	 * seconds of real time. It then checks the condition once more, so a condition met during the
	 * last round still passes.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** A file on the camera's card, its time the given minute. */
	private void card(String path, int minute) throws Exception {
		File f = new File(camera.getSdCard(), path);
		// The size encodes the minute, so minute 9 gives 1009 bytes, shown as "1009 B"; the time
		// is the base plus that many minutes, so a larger minute makes a newer file.
		Files.write(f.toPath(), new byte[1000 + minute]);
		f.setLastModified(1_600_000_000_000L + minute * 60_000L);
	}

	private File onPhone(String name) throws Exception {
		File f = new File(phone, name);
		// Creates subfolders such as Event/ first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[100]);
		return f;
	}

	private OreFragmentAlbum open(int logMode) {
		album = Robolectric.buildActivity(OreFragmentAlbum.class,
				new Intent(app, OreFragmentAlbum.class).putExtra("LogMode", logMode)).setup();
		return album.get();
	}

	private <T extends Fragment> T tab(Class<T> cls) {
		// Returns null if no fragment of that class has been added yet.
		for (Fragment f : album.get().getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return cls.cast(f);
		return null;
	}

	private AbsListView cameraList() throws Exception {
		AbsListView list = tab(OreDeviceFragment.class).getView().findViewById(R.id.main_listView);
		// The list must show at least one row, so a camera with no files in the shown folder times
		// out here.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	private AbsListView phoneList(int count) throws Exception {
		AbsListView grid = tab(LocalFragment.class).getView().findViewById(R.id.main_gridView);
		// Waits until the rows are also laid out, so getChildAt(i) returns a view for each item.
		waitFor(() -> grid.getAdapter().getCount() == count && grid.getChildCount() == count);
		return grid;
	}

	/** Swipes to the phone tab and waits for its count tiles. */
	private AbsListView phoneTab(int count) throws Exception {
		((androidx.viewpager.widget.ViewPager) album.get().findViewById(R.id.id_vp)).setCurrentItem(1);
		return phoneList(count);
	}

	private static String name(AbsListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	private static void tap(AbsListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private static void pick(AbsListView list, int i) {
		// A long click starts picking and picks that row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
	}

	private void click(int id) {
		album.get().findViewById(id).performClick();
	}

	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Clicks the button showing the given text in the latest dialog. */
	private static void clickDialog(String text) {
		// Searches the dialog's views depth-first and clicks the first TextView whose text matches
		// exactly.
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void cameraTabListsEveryPageNewestFirstWithThumbnailsAndTheEventFolder() throws Exception {
		// Minutes 0 to 9 make FILE20079F.MOV the newest, so it is listed first and FILE20078F.MOV
		// second.
		for (int i = 0; i < 10; i++) card("SD/Normal/F/FILE2007" + i + "F.MOV", i);
		// Files in the Event folder are listed only after the event button is tapped.
		card("SD/Event/F/EVT1F.MOV", 3);
		open(1);
		AbsListView list = cameraList();
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("FILE20079F.MOV", name(list, 0));
		assertEquals("FILE20078F.MOV", name(list, 1));
		assertEquals("1009 B", ((TextView) list.getChildAt(0).findViewById(R.id.size)).getText().toString());
		ImageView thumb = list.getChildAt(0).findViewById(R.id.new_grid_item_photo);
		waitFor(() -> thumb.getDrawable() != null);

		tab(OreDeviceFragment.class).getView().findViewById(R.id.tv_event).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("EVT1F.MOV", name(list, 0));
	}

	@Test
	public void switchCameraListsTheRearFiles() throws Exception {
		card("SD/Normal/F/FRONT.MOV", 1);
		card("SD/Normal/R/REAR.MOV", 1);
		shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi("CVR150"));
		open(1);
		AbsListView list = cameraList();
		assertEquals("FRONT.MOV", name(list, 0));
		pick(list, 0);
		click(R.id.bt_change);
		waitFor(() -> list.getChildCount() == 1 && "REAR.MOV".equals(name(list, 0)));
		// the front list's pick went with it: a delete finds nothing picked
		click(R.id.iv_delete);
		waitFor(() -> app.getString(R.string.hint2).equals(ShadowToast.getTextOfLatestToast()));
		// After the switch, the label offers going back to the front camera.
		assertEquals(app.getString(R.string.camera_change_front), ((TextView) album.get().findViewById(R.id.tv_change)).getText().toString());
	}

	static android.net.wifi.WifiInfo wifi(String ssid) {
		// Builds a WifiInfo with the given SSID for the WifiManager shadow to report.
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		return info;
	}

	@Test
	public void pickAndPickAllTurnTheIconsActiveAndBackToGrey() throws Exception {
		card("SD/Normal/F/A.MOV", 1);
		card("SD/Normal/F/B.MOV", 2);
		onPhone("K.MOV");
		open(1);
		AbsListView list = cameraList();
		waitFor(() -> list.getChildCount() == 2);
		ImageView download = album.get().findViewById(R.id.iv_download);
		ImageView delete = album.get().findViewById(R.id.iv_delete);
		ImageView all = album.get().findViewById(R.id.iv_chooseall);
		// Picking one file sets the plain download and delete drawables; each All tap then sets
		// the press or plain drawables checked below, compared by resource id.
		pick(list, 0);
		assertEquals(R.drawable.icon_download, icon(download));
		assertEquals(R.drawable.icon_delete, icon(delete));
		click(R.id.bt_all);
		assertEquals(R.drawable.icon_chooseall_press, icon(all));
		assertEquals(R.drawable.icon_download_press, icon(download));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.new_grid_item_download_front).getVisibility());
		assertEquals(R.drawable.select01, mark(list));
		click(R.id.bt_all);
		assertEquals(R.drawable.icon_chooseall, icon(all));
		assertEquals(R.drawable.icon_delete_press, icon(delete));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.new_grid_item_download_front).getVisibility());
		// the phone tab's All marks its tiles as the camera tab does
		AbsListView grid = phoneTab(1);
		click(R.id.bt_all);
		assertEquals(R.drawable.select01, mark(grid));
	}

	private static int mark(AbsListView list) {
		// Reads which drawable is behind the first tile's selection mark.
		return shadowOf(list.getChildAt(0).findViewById(R.id.new_grid_item_selected).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aTabsPicksGoWhenItsListReloads() throws Exception {
		StateTag.WIFIname = "CVR708";
		// Three loop files and one event file on the camera; the phone gets two loop files and one
		// event file.
		for (int i = 0; i < 3; i++) card("SD/Normal/F/L" + i + ".MOV", i);
		card("SD/Event/F/E.MOV", 5);
		onPhone("A.MOV");
		onPhone("B.MOV");
		File event = onPhone("Event/E.MOV");
		open(1);
		AbsListView list = cameraList();
		waitFor(() -> list.getChildCount() == 3);
		// Newest first, so index 2 is L0.MOV; switching to the event folder reloads the list, and
		// the download must then find nothing picked.
		pick(list, 2);
		tab(OreDeviceFragment.class).getView().findViewById(R.id.tv_event).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		click(R.id.iv_download);
		waitFor(() -> app.getString(R.string.hint2).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.new_grid_item_download_front).getVisibility());

		AbsListView grid = phoneTab(2);
		pick(grid, 1);
		tab(LocalFragment.class).getView().findViewById(R.id.tv_event).performClick();
		phoneList(1);
		// Clears the earlier hint2 toast so that the wait below can only pass on a new one.
		ShadowToast.reset();
		click(R.id.iv_delete);
		waitFor(() -> app.getString(R.string.hint2).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(event.exists());
	}

	@Test
	public void downloadFetchesAnEventMovieAndItsTrackOnCvr708AndRefreshesThePhoneTab() throws Exception {
		StateTag.WIFIname = "CVR708";
		OreCameraRequest ocr = new OreCameraRequest(app);
		// A recording of just over a second leaves a real movie, which is then moved into the
		// Event folder.
		ocr.openVideoRec();
		Thread.sleep(1100);
		ocr.closeVideoRec();
		String movie = new File(camera.getSdCard(), "SD/Normal/F").list()[0];
		Files.move(new File(camera.getSdCard(), "SD/Normal/F/" + movie).toPath(), new File(camera.getSdCard(), "SD/Event/F/" + movie).toPath());
		// the phone side of FileDownloader's service binding (one left by an earlier test's app is gone)
		downloaderServiceGone();
		// Runs FileDownloader's service in-process and makes bindService return its binder, so
		// downloads work without a second process.
		FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
				service.onBind(new Intent(app, service.getClass())));
		File big = new File(camera.getSdCard(), "SD/Event/F/BIG.MOV");
		// 30 << 20 is 31457280 bytes; this file is the one downloaded and then cancelled below.
		Files.write(big.toPath(), new byte[30 << 20]);
		// The older time puts BIG.MOV after the recorded movie, so index 0 is the movie and index
		// 1 is BIG.MOV.
		big.setLastModified(1_600_000_000_000L);
		open(1);
		tab(OreDeviceFragment.class).getView().findViewById(R.id.tv_event).performClick();
		// The phone tab is empty before OLD.MOV is written.
		phoneList(0);
		onPhone("OLD.MOV"); // the phone tab shows it once it re-reads the storage after the download
		AbsListView list = cameraList();
		waitFor(() -> list.getChildCount() == 2);
		pick(list, 0);
		click(R.id.iv_download);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog's title is the file's name.
		assertEquals(movie, shadowOf(progress).getTitle().toString());
		waitFor(() -> !OreDeviceFragment.isDownLoading);
		String shownMessage = shadowOf(progress).getMessage().toString();
		// A message such as "1.0M/1.0M 512.0Kb/s" matches.
		assertTrue(shownMessage, shownMessage.matches("-?\\d+\\.\\dM/-?\\d+\\.\\dM +[\\d.]+[KM]b/s"));
		assertTrue(new File(phone, "Event/" + movie).length() > 0);
		assertEquals(new File(camera.getSdCard(), "SD/Event/F/" + movie).length(), new File(phone, "Event/" + movie).length());
		File track = new File(phone, "Event/" + movie.replace("MOV", "NMEA")); // beside the movie, where the player looks
		waitFor(track::exists);
		// The track file holds NMEA text starting with a $GPRMC sentence.
		assertTrue(new String(Files.readAllBytes(track.toPath())).startsWith("$GPRMC,"));
		// A count of 1 is OLD.MOV; the downloaded movie is under Event/, which this list does not
		// show.
		phoneList(1);

		// cancel stops a download
		pick(list, 1);
		click(R.id.iv_download);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The flag drops as soon as cancel is tapped; the wait after it checks that no BIG.MOV has
		// been written to the phone.
		assertFalse(OreDeviceFragment.isDownLoading);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(new File(phone, "Event/BIG.MOV").exists());
	}

	@Test
	public void theNovatekAlbumLeavesThePhoneTabsLoopEventParkingBar() throws Exception {
		// Runs the Novatek FragmentAlbum with LogMode 3 through its whole lifecycle first; the Ore
		// phone tab opened afterwards must still show its loop and event bar.
		Robolectric.buildActivity(com.prirelio.fragment.FragmentAlbum.class,
				new Intent(app, com.prirelio.fragment.FragmentAlbum.class).putExtra("LogMode", 3)).setup().pause().stop().destroy();
		open(3);
		assertEquals(View.VISIBLE, tab(LocalFragment.class).getView().findViewById(R.id.videoTopLayout).getVisibility());
	}

	@Test
	public void duringADownloadTheCancelBarShowsAndTheCameraSwitchLeavesNoLoadingDialog() throws Exception {
		open(1);
		OreDeviceFragment.isDownLoading = true;
		album.get().onDownloading(true); // as the camera tab reports the download it starts
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, album.get().findViewById(R.id.bt_cancel).getVisibility());
		// Switching cameras during a download is refused with hint1, and no loading dialog is left
		// showing.
		click(R.id.bt_change);
		assertEquals(app.getString(R.string.hint1), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		OreDeviceFragment.isDownLoading = false; // no download to pause when the screen goes
	}

	@Test
	public void turningWifiOffLeavesTheAlbumForTheStartScreen() throws Exception {
		open(1);
		// The disabled-Wi-Fi broadcast must close the album, show the disconnect toast and start
		// OreMainActivity.
		app.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(album.get().isFinishing());
		assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(OreMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void deletePickedCameraFilesAndPhoneFilesAfterTheConfirm() throws Exception {
		card("SD/Normal/F/A.MOV", 1);
		card("SD/Normal/F/B.MOV", 2);
		File kept = onPhone("K.MOV");
		File gone = onPhone("Z.MOV");
		open(1);
		AbsListView list = cameraList();
		waitFor(() -> list.getChildCount() == 2);
		// Newest first, so index 1 is A.MOV (minute 1), and only A.MOV must be deleted from the
		// card.
		pick(list, 1);
		click(R.id.iv_delete);
		clickDialog(app.getString(R.string.yes));
		waitFor(() -> app.getString(R.string.hint18).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(camera.getSdCard(), "SD/Normal/F/A.MOV").exists());
		assertTrue(new File(camera.getSdCard(), "SD/Normal/F/B.MOV").exists());

		AbsListView grid = phoneTab(2);
		pick(grid, 1);
		click(R.id.iv_delete);
		// Answering no leaves the file; the delete is then asked again and confirmed.
		clickDialog(app.getString(R.string.no));
		assertTrue(gone.exists());
		click(R.id.iv_delete);
		clickDialog(app.getString(R.string.yes));
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertFalse(gone.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void openingACameraFileStartsTheRightViewer() throws Exception {
		card("SD/Normal/F/A.MOV", 1);
		card("SD/Normal/F/B.TS", 2);
		// C.JPG sits in the photo folder, so the video list in LogMode 1 shows two rows, with B.TS
		// (minute 2) first.
		card("SD/Photo/F/C.JPG", 3);
		open(1);
		AbsListView list = cameraList();
		waitFor(() -> list.getChildCount() == 2);
		tap(list, 0);
		Intent ts = nextStarted();
		// A .TS file opens JzPlayActivity and a .MOV file opens OreVideoActivity, each with the
		// file's URL on the camera.
		assertEquals(JzPlayActivity.class.getName(), ts.getComponent().getClassName());
		assertEquals("http://192.72.1.1/SD/Normal/F/B.TS", ts.getStringExtra("path"));
		tap(list, 1);
		Intent mov = nextStarted();
		assertEquals(OreVideoActivity.class.getName(), mov.getComponent().getClassName());
		assertEquals("http://192.72.1.1/SD/Normal/F/A.MOV", mov.getStringExtra("path"));
		// Closed before the album is reopened in LogMode 2, which lists photos and opens them
		// through a generic image view intent.
		album.pause().stop().destroy();

		open(2);
		AbsListView photos = cameraList();
		tap(photos, 0);
		Intent photo = nextStarted();
		assertEquals(Intent.ACTION_VIEW, photo.getAction());
		assertEquals("image/*", photo.getType());
		assertEquals("http://192.72.1.1/SD/Photo/F/C.JPG", photo.getDataString());
	}

	@Test
	public void phoneTabListsSharesCutsAndOpensVideos() throws Exception {
		onPhone("A.MOV");
		onPhone("CUT_B.MP4");
		onPhone("P.JPG");
		onPhone("Event/E.MOV");
		open(3);
		// In LogMode 3 the loop list counts A.MOV and CUT_B.MP4, but not P.JPG or the Event file,
		// and only the CUT_ file at index 1 shows the cut mark.
		AbsListView grid = phoneList(2);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.new_grid_item_video_cut).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.new_grid_item_video_cut).getVisibility());
		tab(LocalFragment.class).getView().findViewById(R.id.tv_event).performClick();
		phoneList(1);
		tab(LocalFragment.class).getView().findViewById(R.id.tv_loop).performClick();
		phoneList(2);

		tap(grid, 0);
		Intent play = nextStarted();
		assertEquals(OreVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(phone, "A.MOV").getAbsolutePath(), play.getStringExtra("path"));

		pick(grid, 0);
		android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, sharing is refused with tv_no_network.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.iv_share);
		waitFor(() -> app.getString(R.string.tv_no_network).equals(ShadowToast.getTextOfLatestToast()));
		// refused on the camera's Wi-Fi too, shared on another network
		shadowOf(cm).setActiveNetworkInfo(network);
		for (String camera : new String[] {"CVR150", "CVR708"}) {
			shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi(camera));
			// CONN_WIFI takes the SSID as the platform reports it for each camera network.
			StateTag.CONN_WIFI = app.getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getSSID();
			// Cleared each round so that the previous round's toast cannot satisfy the wait.
			ShadowToast.reset();
			click(R.id.iv_share);
			waitFor(() -> app.getString(R.string.tv_share_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		}
		StateTag.CONN_WIFI = "";
		click(R.id.iv_share);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());

		// Cutting opens VideoTrimmerActivity with the path of the picked file, A.MOV.
		click(R.id.iv_cut);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent cut = nextStarted();
		assertEquals(VideoTrimmerActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(new File(phone, "A.MOV").getAbsolutePath(), cut.getStringExtra("path"));
	}

	@Test
	public void missedHeartbeatsEndInTheDisconnectAndTheStartScreen() throws Exception {
		card("SD/Normal/F/A.MOV", 1);
		open(1);
		cameraList();
		final boolean[] dis = {false};
		// Records whether the SOCKET_DIS broadcast is sent.
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context c, Intent i) {
				dis[0] = true;
			}
		}, new android.content.IntentFilter("SOCKET_DIS"));
		camera.stop();
		// Up to 12 rounds of 3 seconds of looper time, with 150 ms of real time between rounds,
		// give the scheduled heartbeats time to fail against the stopped camera.
		for (int i = 0; i < 12 && !album.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(150);
		}
		waitFor(() -> album.get().isFinishing() && dis[0]);
		assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(OreMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void idleTwoMinutesOrBackLeavesPlaybackForThePreviewAskingFirstDuringADownload() throws Exception {
		OreCameraRequest ocr = new OreCameraRequest(app);
		// Puts the camera into playback; two idle minutes on the album must start
		// OrePreviewActivity2 in mode 1 and set the camera's UI mode back to VIDEO.
		ocr.enterPlayback();
		open(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitFor(() -> album.get().isFinishing());
		Intent preview = nextStarted();
		assertEquals(OrePreviewActivity2.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("mode", 0));
		waitFor(() -> "VIDEO".equals(ocr.getTargetSettingValue("Camera.Menu.UIMode")));

		ocr.enterPlayback();
		open(1);
		OreDeviceFragment.isDownLoading = true;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// During a download, Back asks first, and refusing keeps the album open with nothing
		// started.
		album.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		clickDialog(app.getString(R.string.my_dialog_refuse));
		assertFalse(album.get().isFinishing());
		assertNull(nextStarted());
		OreDeviceFragment.isDownLoading = false;
		// With no download, Back leaves at once for the preview and restores VIDEO on the camera.
		album.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(album.get().isFinishing());
		assertEquals(OrePreviewActivity2.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> "VIDEO".equals(ocr.getTargetSettingValue("Camera.Menu.UIMode")));
	}
}
