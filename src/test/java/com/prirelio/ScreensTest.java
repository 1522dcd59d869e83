/*
 * Robolectric tests that launch each screen with the intent extras it reads, let the main looper
 * run for half a second, and check that the key views are on screen. A StandInCamera is started
 * before each test and stopped after it. open builds and sets up the activity; assertShown checks
 * a list of ids and names the first one that fails. The cases cover the launcher screens, the live
 * views, settings given a camera version, albums in modes 1 to 4 and the two players.
 */
package com.prirelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.caltadex.philipscamera.R;
import com.prirelio.fragment.FragmentAlbum;
import com.prirelio.play.JzPlayActivity;
import com.prirelio.sjcam.MainActivity;
import com.prirelio.sjcam.PreviewActivity;
import com.prirelio.sjcam.setting;
import com.prirelio.sjcam.ore.OreFragmentAlbum;
import com.prirelio.sjcam.ore.OreMainActivity;
import com.prirelio.sjcam.ore.OrePreviewActivity2;
import com.prirelio.sjcam.ore.OreSetting;
import com.prirelio.sjcam.ore.OreVideoActivity;
import com.prirelio.util.StateTag;
import com.prirelio.widget.VideoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;

import camera.StandInCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each declared screen opens from the intent its callers send and shows its main views.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own temporary folder for the camera, so files from one test do not
        // carry into the next.
        camera = StandInCamera.reachedByProxy(Files.createTempDirectory("sd").toFile());
    }

    @After
    public void tearDown() {
        // Undoes what setUp started, so each test begins with its own camera.
        camera.stopAndUnproxy();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass replaces any component on the given intent, so one launcher intent can open
        // several activities; setup() takes the activity through create, start, resume and
        // visible.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Advances the main looper by 500 ms so posted work and short delays run before any view
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            View v = activity.findViewById(id);
            // The failure message is the id's resource entry name; isShown is false when the view
            // or any ancestor is hidden.
            assertTrue(activity.getResources().getResourceEntryName(id), v != null && v.isShown());
        }
    }

    @Test
    public void homeScreensOpenFromTheLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The same launcher intent opens both home screens; each must show its connect and
        // local-media buttons.
        assertShown(open(MainActivity.class, launcher), R.id.connect_iv, R.id.tv_connect, R.id.bt_localImage, R.id.bt_localVideo);
        assertShown(open(OreMainActivity.class, launcher), R.id.connect_iv, R.id.bt_localImage, R.id.bt_localVideo);
    }

    @Test
    public void liveViewsOpen() {
        // The preview reads mode 1 from its extras, and its main surface must be a VideoViewer.
        Activity preview = open(PreviewActivity.class, new Intent().putExtra("mode", 1));
        assertTrue(preview.findViewById(R.id.main_surface) instanceof VideoViewer);
        assertShown(preview, R.id.main_surface, R.id.setting_button, R.id.video_play_back_bt, R.id.image_play_back_bt);
        Activity ore = open(OrePreviewActivity2.class, new Intent());
        assertShown(ore, R.id.main_surface, R.id.setting_button, R.id.bt_start_record);
    }

    @Test
    public void settingsOpenWithTheCameraTheyAreGiven() {
        Bundle camera = new Bundle();
        // The local Bundle named camera hides the StandInCamera field in this method; the version
        // travels as a Serializable under the key camera, and the settings list must not be empty.
        camera.putSerializable("camera", StateTag.CameraVersion._V1);
        Activity novatek = open(setting.class, new Intent().putExtras(camera));
        assertShown(novatek, R.id.listView, R.id.return_button);
        assertTrue(((android.widget.ListView) novatek.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        Activity ore = open(OreSetting.class, new Intent().putExtras(camera));
        assertShown(ore, R.id.listView, R.id.return_button);
    }

    @Test
    public void albumsOpenInEachMode() {
        // Modes 1 and 2 expect a two-page pager and modes 3 and 4 a single page, for both album
        // classes.
        for (int mode = 1; mode <= 4; mode++) {
            for (Class<? extends Activity> cls : new Class[]{FragmentAlbum.class, OreFragmentAlbum.class}) {
                Activity album = open(cls, new Intent().putExtra("LogMode", mode));
                assertShown(album, R.id.id_vp, R.id.id_indicator, R.id.bt_delete);
                assertEquals(cls.getSimpleName() + " " + mode, mode <= 2 ? 2 : 1,
                        ((ViewPager) album.findViewById(R.id.id_vp)).getAdapter().getCount());
            }
        }
    }

    @Test
    public void playersOpenWithAPath() {
        // OreVideoActivity gets the MOV path and JzPlayActivity the same path with MOV replaced by
        // TS.
        String path = "http://" + "192.72.1.1" + "/SD/Normal/F/FILE200707-084705-000001F.MOV";
        assertShown(open(OreVideoActivity.class, new Intent().putExtra("path", path)), R.id.main_surface, R.id.mediacontroller_play_pause);
        assertShown(open(JzPlayActivity.class, new Intent().putExtra("path", path.replace("MOV", "TS"))), R.id.jz_video);
    }
}
