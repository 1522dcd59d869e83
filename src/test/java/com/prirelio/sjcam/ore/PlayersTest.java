/*
 * Exercises the two video players under Robolectric, each opened with the "path" extra.
 * OreVideoActivity plays on a VideoViewer and draws a GPS track on a MapView, and JzPlayActivity
 * is built on JzvdStd. movie writes a 100-byte file into the app's folder in external storage and
 * registers a 5000 ms duration for it with ShadowMediaMetadataRetriever. openVideo builds the
 * activity and then calls the fake surface holder's callbacks, since no surface is ever created.
 * State is read back through drawable resource ids (icon), reflection on map objects (field) and
 * thread stack traces (clocks), and reset restores the static logMode and the default locale.
 */
package com.prirelio.sjcam.ore;

import static com.prirelio.sjcam.ore.OreAlbumTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.caltadex.philipscamera.R;
import com.prirelio.play.JzPlayActivity;
import com.prirelio.widget.VideoViewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** OreVideoActivity and JzPlayActivity, opened with the "path" extra the albums send. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File phone = new File(Environment.getExternalStorageDirectory(), "PhilipsCamera");
	/**
	 * Saved so that reset can restore it after the test that switches to German.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void reset() {
		OreFragmentAlbum.logMode = 0;
		Locale.setDefault(locale);
	}

	/** A local movie the platform reads as 5 s long. */
	private File movie(String name) throws Exception {
		phone.mkdirs();
		File f = new File(phone, name);
		// Zero bytes. Only the metadata registered for this absolute path gives the file a
		// duration, so the intent must carry the same path string.
		Files.write(f.toPath(), new byte[100]);
		ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		return f;
	}

	private ActivityController<OreVideoActivity> openVideo(File f) {
		ActivityController<OreVideoActivity> c = Robolectric.buildActivity(OreVideoActivity.class,
				new Intent(app, OreVideoActivity.class).putExtra("path", f.getAbsolutePath())).setup();
		// the system hands the surface over
		VideoViewer surface = c.get().findViewById(R.id.main_surface);
		// The callbacks are registered during setup(), so they can only be called after it.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		return c;
	}

	private static int icon(ImageButton b) {
		// Which image the button shows, as a resource id: pause while playing, play while paused.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void oreVideoPlaysPausesShowsTimesTogglesControlsAndGoesFullScreenAndBack() throws Exception {
		ActivityController<OreVideoActivity> c = openVideo(movie("A.MOV"));
		OreVideoActivity a = c.get();
		ImageButton play = a.findViewById(R.id.mediacontroller_play_pause);
		TextView total = a.findViewById(R.id.mediacontroller_time_total);
		// Playback starts without a click, and the pause image means it is playing.
		waitFor(() -> icon(play) == R.drawable.mediacontroller_pause && total.getText().length() > 0);
		// The 5000 ms duration is formatted as hours, minutes and seconds.
		assertEquals("00:00:05", total.getText().toString());
		assertEquals("A.MOV", ((TextView) a.findViewById(R.id.mediacontroller_file_name)).getText().toString());
		play.performClick();
		waitFor(() -> icon(play) == R.drawable.mediacontroller_play);
		TextView current = a.findViewById(R.id.mediacontroller_time_current);
		String at = current.getText().toString();
		// Three seconds of main-looper time with no change in the current time show that the pause
		// took effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(at, current.getText().toString());

		// the controls hide after 3 s and a tap shows them
		View controls = a.findViewById(R.id.rl_media_controller);
		// Already hidden, because the three seconds just idled also ran the controls' hide timer.
		assertEquals(View.INVISIBLE, controls.getVisibility());
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
		// A down and an up 300 ms apart at one point make a tap, which shows the controls.
		a.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 500, 500, 0));
		assertEquals(View.VISIBLE, controls.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, controls.getVisibility());

		// Switching the qualifier and passing the new configuration makes the activity handle a
		// turn to landscape, where the map is hidden.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.GONE, a.findViewById(R.id.mapLayout).getVisibility());
		a.findViewById(R.id.mediacontroller_top_back).performClick();
		// In landscape the top back button asks for portrait instead of closing the activity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mapLayout).getVisibility());
		// played to its end, which releases the player, the clip plays again
		play.performClick();
		// Six seconds is longer than the 5 s clip, so playback reaches its end and the icon
		// returns to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> icon(play) == R.drawable.mediacontroller_play);
		play.performClick();
		// A further click starts the clip over from the released player.
		waitFor(() -> icon(play) == R.drawable.mediacontroller_pause);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void oreVideoDrawsTheGpsTrackWithStartAndEndMarkers() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a phone whose numbers take a decimal comma
		File f = movie("FILE1F.MOV");
		// Five lines: three fixes with status A, one with status V and no position, and a broken
		// last line. Only the three A fixes may become track points.
		Files.write(new File(phone, "FILE1F.NMEA").toPath(), ("$GPRMC,101500.00,A,3150.0100,N,11720.0100,E,20.0,45.0,121226,,,A*6F\r\n"
				+ "$GPRMC,101501.00,V,,,,,,,121226,,,N*7B\r\n"
				+ "$GPRMC,101502.00,A,3150.0200,N,11720.0300,E,20.0,45.0,121226,,,A*6F\r\n"
				+ "$GPRMC,101503.00,A,3150.0400,N,11720.0600,E,20.0,45.0,121226,,,A*6F\r\n"
				+ "$GPRMC,101504.00,A,3150.04").getBytes()); // power lost while writing the last line
		// The phone is on HomeNet, not a camera's network. After the connectivity broadcast below,
		// the map is expected to be visible.
		shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(OreAlbumTest.wifi("HomeNet"));
		ActivityController<OreVideoActivity> c = openVideo(f);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = c.get().findViewById(R.id.mapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		// The package-private list that BaiduMap fills in addOverlay order: the track first, then
		// the start and end markers.
		List<?> overlays = (List<?>) field(map.getMap(), "overlays");
		assertEquals(3, overlays.size());
		List<?> points = (List<?>) field(overlays.get(0), "points");
		assertEquals(3, points.size());
		// NMEA gives ddmm.mmmm, so 3150.0100 N is 31 degrees plus 50.01 minutes: 31 + 50.01/60 =
		// 31.8335. Under the comma locale this holds only if the parsing does not follow the
		// default locale.
		assertEquals(31 + 50.01 / 60, (double) field(points.get(0), "latitude"), 1e-6);
		// Likewise, 11720.0600 E on the third point is 117 + 20.06/60 ≈ 117.334333.
		assertEquals(117 + 20.06 / 60, (double) field(points.get(2), "longitude"), 1e-6);
		// The start marker's position equals the track's first point, and the end marker's equals
		// its last point.
		assertEquals(points.get(0), field(overlays.get(1), "position"));
		assertEquals(R.drawable.ic_track_start, field(field(overlays.get(1), "icon"), "resId"));
		assertEquals(points.get(2), field(overlays.get(2), "position"));
		assertEquals(R.drawable.ic_track_end, field(field(overlays.get(2), "icon"), "resId"));
		c.pause().stop().destroy();
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones. setAccessible
	 * opens private and package-private fields.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void oreVideoRunsOneClockWhileOpenAndNoneOnceClosed() throws Exception {
		Set<Thread> earlier = clocks();
		ActivityController<OreVideoActivity> c = openVideo(movie("D.MOV"));
		VideoViewer surface = c.get().findViewById(R.id.main_surface);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder()); // the surface comes back, e.g. from the background
		Set<Thread> mine = clocks();
		// Threads left from earlier tests are taken out, so only this activity's clocks are
		// counted.
		mine.removeAll(earlier);
		// The second surfaceCreated must not start a second clock.
		assertEquals(1, mine.size());
		c.pause().stop().destroy();
		// After destroy, every clock thread this activity started must end.
		waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
	}

	/** The threads running OreVideoActivity's clock. */
	private static Set<Thread> clocks() {
		Set<Thread> clocks = new HashSet<>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			for (StackTraceElement f : stack)
				if (f.getClassName().equals(OreVideoActivity.class.getName()) && f.getMethodName().equals("run")) clocks.add(t);
		});
		return clocks;
	}

	@Test
	public void socketDisBroadcastClosesTheOreVideo() throws Exception {
		ActivityController<OreVideoActivity> c = openVideo(movie("B.MOV"));
		// This broadcast alone must make the activity finish.
		app.sendBroadcast(new Intent("SOCKET_DIS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void jzPlayPlaysATsFileTogglesFullScreenAndBackCloses() throws Exception {
		String path = movie("C.TS").getAbsolutePath();
		// A 60 s clip with no preparation delay that reports rendering start 100 ms into playback.
		// It is registered under the data source made from the same path the intent carries.
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
		media.scheduleInfoAtOffset(100, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(path), null), media);
		ActivityController<JzPlayActivity> c = Robolectric.buildActivity(JzPlayActivity.class,
				new Intent(app, JzPlayActivity.class).putExtra("path", path)).setup();
		JzPlayActivity a = c.get();
		JzvdStd player = a.findViewById(R.id.jz_video);
		// the system hands the surface over
		player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		waitFor(() -> player.state == Jzvd.STATE_PLAYING);

		// The player opens full screen in landscape. The first click therefore leaves full screen
		// (portrait, SCREEN_NORMAL), and the second goes back to it.
		player.fullscreenButton.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
		player.fullscreenButton.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
		// The first back key only leaves full screen, and the second one closes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}
}
