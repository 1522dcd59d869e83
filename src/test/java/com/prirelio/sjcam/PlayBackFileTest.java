/*
 * Checks the PlayBackFile_new album under Robolectric against a StandInCamera whose card is a
 * temporary folder, judging results by the phone's elubao folder in external storage. Each test
 * seeds files, opens the screen through open, then clicks views and polls with SettingTest.await.
 * Teardown destroys the activity, resets FileDownloader's static state and stops the camera, so
 * the next test starts without a service bound to this test's app.
 */
package com.prirelio.sjcam;

import static com.prirelio.sjcam.MainActivityTest.tapInDialog;
import static com.prirelio.sjcam.SettingTest.await;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.caltadex.philipscamera.R;
import com.prirelio.fragment.FragmentAlbumTest;
import com.prirelio.sjcam.ore.OreAlbumTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import camera.StandInCamera;

/** The album screen PlayBackFile_new (camera files, and the phone's download folder), opened plainly, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private final File phone = new File(Environment.getExternalStorageDirectory(), "elubao");
	private ActivityController<PlayBackFile_new> controller;

	@Before
	public void startCamera() throws Exception {
		// The camera's card is the temporary folder, so a file written under tmp appears as a
		// camera file.
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
		phone.mkdirs();
	}

	@After
	public void stopCamera() throws Exception {
		// controller is still null when a test fails before open, so there is nothing to tear
		// down.
		if (controller != null) controller.pause().stop().destroy();
		OreAlbumTest.downloaderServiceGone();
		camera.stopAndUnproxy();
	}

	private PlayBackFile_new open(int files) throws Exception {
		controller = Robolectric.buildActivity(PlayBackFile_new.class).setup();
		final PlayBackFile_new a = controller.get();
		// The count is for the list first shown, which is the camera's, so a test with files only
		// on the phone passes 0.
		await(() -> a.myGridViewAdapter.getCount() == files);
		return a;
	}

	@Test
	public void downloadsThePickedCameraFileToThePhone() throws Exception {
		// Clears FileDownloader state left by an earlier test before
		// FragmentAlbumTest.serveFileDownloader runs.
		OreAlbumTest.downloaderServiceGone();
		FragmentAlbumTest.serveFileDownloader();
		Files.write(new File(tmp.getRoot(), "DCIM/MOVIE/2023_0508_101010_001.MOV").toPath(), new byte[300000]);
		final PlayBackFile_new a = open(1);
		a.mGridView.performItemClick(a.myGridViewAdapter.getView(0, null, a.mGridView), 0, 0);
		a.findViewById(R.id.new_album_download).performClick();
		final File got = new File(phone, "2023_0508_101010_001.MOV");
		// Both conditions are needed: the screen's download flag must drop and the whole 300000
		// bytes must have arrived.
		await(() -> !a.isDownloading() && got.length() == 300000);
	}

	@Test
	public void selectAllInPhoneModePicksEveryFileForDeletion() throws Exception {
		for (String name : new String[]{"A.JPG", "B.JPG", "C.MP4"}) new File(phone, name).createNewFile();
		final PlayBackFile_new a = open(0);
		// Switches to the phone's files; the count of 3 shows that each of the three files is
		// listed.
		a.findViewById(R.id.new_album_mode_change).performClick();
		assertEquals(3, a.myGridViewAdapter.getCount());
		// The long click enters pick mode, which All-pick and delete act on.
		a.mGridView.getOnItemLongClickListener().onItemLongClick(a.mGridView, a.myGridViewAdapter.getView(0, null, a.mGridView), 0, 0);
		a.findViewById(R.id.new_album_all_pick).performClick();
		a.findViewById(R.id.new_album_deleted).performClick();
		tapInDialog(a.getString(R.string.yes));
		await(() -> phone.list().length == 0);
	}
}
