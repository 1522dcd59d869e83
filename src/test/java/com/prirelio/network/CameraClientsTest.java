/*
 * Drives the camera client classes (CameraRequest, OreCameraRequest, NovatekControl,
 * AddBleAddressTask and explorer_define) through their public calls against a StandInCamera that
 * each test starts over a fresh temporary folder and reaches through the JVM's SOCKS proxy
 * setting. Assertions check what a call returns and also what it leaves behind, either by listing
 * the camera's folders under the temporary root or by reading the requests the camera logged.
 * Clients that report asynchronously post to Handlers on their own HandlerThreads. The tests
 * collect those messages into blocking queues and poll them with a five-second bound. The last
 * tests repoint the proxy port at a stalling or absent listener to check that failures end
 * quickly.
 */
package com.prirelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.StateTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import camera.StandInCamera;

/** The camera clients' jobs, through their own code, against the stand-in camera (reached by the proxy setting). */
@RunWith(RobolectricTestRunner.class)
public class CameraClientsTest {
	/**
	 * Prefix of the numeric-command URL: tests append a command number and optionally an &par=
	 * value, e.g. N + "2002&par=3".
	 */
	private static final String N = "http://192.168.1.254/?custom=1&cmd=";
	/**
	 * Query-string prefix for the other camera's CGI endpoint; tests append action=get, set or dir
	 * parameters.
	 */
	private static final String O = "http://192.72.1.1/cgi-bin/Config.cgi?";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInCamera camera;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startCamera() throws Exception {
		// Each test gets a new camera whose files live under the rule's temporary root, so files()
		// sees only what this test's camera wrote.
		camera = StandInCamera.reachedByProxy(tmp.getRoot());
	}

	@After
	public void stopCamera() {
		// Runs after every test, failed or not, so no later test inherits this camera.
		camera.stopAndUnproxy();
	}

	/**
	 * Returns the names in a folder under the temporary root, sorted so that [0] is deterministic.
	 * File.list gives null for a missing folder, and Arrays.sort then throws NullPointerException,
	 * which fails the test.
	 */
	private String[] files(String dir) {
		String[] names = new File(tmp.getRoot(), dir).list();
		Arrays.sort(names);
		return names;
	}

	/** A handler on its own thread that queues a copy of each message it gets. */
	private static Handler queueing(final LinkedBlockingQueue<Message> got) {
		// Each call starts a new looper thread, which callers end through
		// handler.getLooper().quit().
		HandlerThread ht = new HandlerThread("client");
		ht.start();
		return new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message because the looper recycles the original
				// once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
	}

	@Test
	public void cameraRequestChecksTheLinkAndSwitchesMode() {
		CameraRequest cr = new CameraRequest(context);
		assertTrue(cr.isConnectCamera());
		// Each mode is set and then read back, so the check rests on the value the camera reports.
		assertTrue(cr.setCameraMode(0));
		assertEquals(0, cr.getCameraMode());
		assertTrue(cr.setCameraMode(1));
		assertEquals(1, cr.getCameraMode());
		assertTrue(cr.isHeartBeating());
	}

	@Test
	public void cameraRequestRecordsAMovieAndTakesAPhoto() {
		CameraRequest cr = new CameraRequest(context);
		// 1 starts recording and 0 stops it, and each call returns 0 on success; the stop is what
		// leaves exactly one file in DCIM/MOVIE.
		assertEquals(0, cr.setCameraRecordOrNot(1));
		assertTrue(cr.isRecording());
		assertEquals(0, cr.setCameraRecordOrNot(0));
		assertFalse(cr.isRecording());
		assertEquals(1, files("DCIM/MOVIE").length);
		assertEquals(0, cr.takePicture());
		assertTrue(files("DCIM/PHOTO")[0].endsWith(".JPG"));
	}

	@Test
	public void cameraRequestReadsBatteryVersionAndASetting() {
		CameraRequest cr = new CameraRequest(context);
		assertTrue(cr.getCameraBattery() >= 0);
		assertEquals(StateTag.CameraVersion._V1, cr.getCameraVersion());
		// par=3 changes setting 2002, and getTargetSettingValue then reads 3 back from the camera.
		assertTrue(cr.sendCmd(N + "2002&par=3"));
		assertEquals(3, cr.getTargetSettingValue("2002"));
	}

	@Test
	public void statusSocketPostsRecordingStateAndSeconds() throws Exception {
		final LinkedBlockingQueue<Map<String, Integer>> got = new LinkedBlockingQueue<Map<String, Integer>>();
		HandlerThread ht = new HandlerThread("status");
		ht.start();
		Handler handler = new Handler(ht.getLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Only messages with what 106 are kept, and msg.obj is copied so the test keeps
				// the values as they were posted.
				if (msg.what == 106) got.add(new HashMap<String, Integer>((Map<String, Integer>) msg.obj));
			}
		};
		final CameraRequest cr = new CameraRequest(context);
		// Recording starts before the socket opens, so the first push already shows status 8 and
		// at least one second in 2020.
		cr.setCameraRecordOrNot(1);
		// Socke_Connect keeps reading pushes until disSocketConnect, so it needs its own thread.
		Thread reader = new Thread(() -> cr.Socke_Connect(handler));
		reader.start();
		// Gives null after five seconds without a push, which assertNotNull then reports.
		Map<String, Integer> status = got.poll(5, TimeUnit.SECONDS);
		cr.disSocketConnect();
		ht.quit();
		assertNotNull(status);
		assertEquals(8, (int) status.get("3020"));
		assertTrue(status.get("2020") >= 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void oreStatusSocketReadsOnlyTheLatestPush() throws Exception {
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		Handler handler = queueing(got);
		final OreCameraRequest ocr = new OreCameraRequest(context);
		ocr.setCameraRecordOrNot(1);
		new Thread(() -> ocr.Socke_Connect(handler)).start();
		assertNotNull(got.poll(5, TimeUnit.SECONDS)); // a push with the recording seconds (2020)
		ocr.setCameraRecordOrNot(0);
		Map<String, Integer> status;
		// Pushes may still show the earlier state, so messages are drained until 3020 reads 9. A
		// poll that times out gives null, and the NullPointerException fails the test.
		do status = (Map<String, Integer>) got.poll(5, TimeUnit.SECONDS).obj; while (status.get("3020") != 9);
		ocr.disSocketConnect();
		handler.getLooper().quit();
		assertEquals(-1, (int) status.get("2020")); // the stopped camera's shorter push has none
	}

	@Test
	public void addBleAddressTaskHandsItsResultToTheHandler() throws Exception {
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		Handler handler = queueing(got);
		// The reply to a get of the whole Camera.Menu list reaches handler as a message.
		new AddBleAddressTask(handler, O + "action=get&property=Camera.Menu.*").execute();
		Message msg = got.poll(5, TimeUnit.SECONDS);
		handler.getLooper().quit();
		// what 133 with a false obj is what the task posts for this reply.
		assertEquals(133, msg.what);
		assertEquals(false, msg.obj); // the reply holds no Status 0
	}

	@Test
	public void explorerDefineListsSendsAndDeletesNovatekFiles() {
		// A fresh photo gives the listing a known name, the first and only one in DCIM/PHOTO.
		new CameraRequest(context).takePicture();
		String photo = files("DCIM/PHOTO")[0];
		explorer_define ed = new explorer_define();
		// getInput2 returns the folder's HTML index, where each file name appears inside a bold
		// tag.
		assertTrue(ed.getInput2("http://192.168.1.254/DCIM/PHOTO").contains("<b>" + photo + "</b>"));
		assertTrue(ed.sendCmd(N + "3001&par=2"));
		// 0 means every listed name was deleted, as the empty folder then confirms.
		assertEquals(0, ed.makoto_delete(new ArrayList<String>(Arrays.asList(photo))));
		assertEquals(0, files("DCIM/PHOTO").length);
	}

	@Test
	public void explorerDefineReportsDeletesAsTheCameraAnswers() throws Exception {
		new CameraRequest(context).takePicture();
		String photo = files("DCIM/PHOTO")[0];
		explorer_define ed = new explorer_define();
		// a file the camera cannot delete fails the delete, though a later one goes
		assertEquals(-1, ed.makoto_delete(new ArrayList<String>(Arrays.asList("GONE.JPG", photo))));
		// The photo listed after the failed name is still removed, so the delete carries on past a
		// failure.
		assertEquals(0, files("DCIM/PHOTO").length);
		// the camera's plain success text (the stand-in serves it as a file)
		Files.write(new File(tmp.getRoot(), "DCIM/deleted").toPath(), "Delete file ok".getBytes());
		assertTrue(ed.sendCmd_delete("http://192.168.1.254/DCIM/deleted"));
	}

	@Test
	public void explorerDefineStopsRetryingACameraThatKeepsTimingOut() throws Exception {
		// Every fetch of this file answers with the timeout text.
		Files.write(new File(tmp.getRoot(), "DCIM/busy").toPath(), "Request Timeout".getBytes());
		final explorer_define ed = new explorer_define();
		FutureTask<String> busy = new FutureTask<String>(() -> ed.getInput("http://192.168.1.254/DCIM/busy"));
		new Thread(busy).start();
		// getInput gives null once it stops retrying; the 10-second bound fails the test if it
		// never stops.
		assertNull(busy.get(10, TimeUnit.SECONDS));
		// Only getInput has talked to this camera, so three logged requests are exactly its
		// attempts.
		assertEquals(3, camera.getRequests().size());
	}

	@Test
	public void explorerDefineListsAndDeletesOreFiles() {
		OreCameraRequest ocr = new OreCameraRequest(context);
		// Opening and then closing recording leaves one movie under SD/Normal/F to list and
		// delete.
		ocr.openVideoRec();
		ocr.closeVideoRec();
		String movie = files("SD/Normal/F")[0];
		explorer_define ed = new explorer_define();
		// The dir action answers in XML, with each file's full camera path in a name element.
		String xml = ed.getInput(O + "action=dir&property=Normal&format=mov&count=8&from=0&backward=backward");
		assertTrue(xml.contains("<name>/SD/Normal/F/" + movie + "</name>"));
		// ore_delete takes full camera paths, whereas makoto_delete takes bare file names.
		assertEquals(0, ed.ore_delete(new ArrayList<String>(Arrays.asList("/SD/Normal/F/" + movie))));
		assertEquals(0, files("SD/Normal/F").length);
	}

	@Test
	public void oreCameraRequestReadsSettingsRecordsAndSnaps() {
		OreCameraRequest ocr = new OreCameraRequest(context);
		assertTrue(ocr.isConnectCamera());
		// The value is set with a raw set action on the Videores property; getTargetSettingValue
		// reads it back under the Camera.Menu.VideoRes key.
		assertNotNull(new explorer_define().getInput(O + "action=set&property=Videores&value=720P30fps"));
		assertEquals("720P30fps", ocr.getTargetSettingValue("Camera.Menu.VideoRes"));
		assertTrue(ocr.openVideoRec());
		assertTrue(ocr.getVideoStatus());
		assertTrue(ocr.closeVideoRec());
		assertFalse(ocr.getVideoStatus());
		assertEquals(1, files("SD/Normal/F").length);
		assertEquals(0, ocr.takePicture());
		assertEquals(1, files("SD/Photo/F").length);
		// Switching with false makes the preview property report Camid 1 for source 1.
		assertTrue(ocr.cameraSwitchTo(false));
		assertEquals("1", ocr.getCameraPreviewProperty().get("Camera.Preview.Source.1.Camid"));
		assertEquals(0, ocr.takeVideoHeartbeat());
	}

	@Test
	public void novatekControlReadsFreeSpaceAndCardAndSendsTheWifi() throws Exception {
		NovatekControl nc = new NovatekControl(context);
		// The free space comes back as a decimal string, which must parse as a positive long.
		assertTrue(Long.parseLong(nc.getSDcardSpace()) > 0);
		assertTrue(nc.isHaveSDcard());
		// The name and password contain a space, &, # and :, all of which have meaning in a URL,
		// so they must be encoded.
		assertTrue(nc.setApInfo("Home Net&5G", "pa#ss:1"));
		String sent = camera.getRequests().get(camera.getRequests().size() - 1);
		// The last logged request carries name:password after &str=. Decoding it must give the
		// original text joined by a colon, even though the password itself contains one.
		assertEquals("Home Net&5G:pa#ss:1", URLDecoder.decode(sent.substring(sent.indexOf("&str=") + 5), "UTF-8"));
	}

	@Test
	public void novatekControlGivesUpOnAReplyThatStalls() throws Exception {
		// Port 0 picks a free port, with a backlog of 1 on loopback; this server plays the SOCKS
		// proxy for one connection.
		final ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = stalling.accept()) { // a camera that takes the request and never answers
				s.getOutputStream().write(new byte[]{5, 0, 5, 0, 0, 1, 0, 0, 0, 0, 0, 0}); // SOCKS5: no auth, connected
				// Reads until the client closes, so the connection stays open and never gets a
				// reply.
				while (s.getInputStream().read() >= 0) { }
			} catch (IOException ignored) { }
		}).start();
		// From here on, SOCKS connections in this JVM go to the stalling server.
		System.setProperty("socksProxyPort", String.valueOf(stalling.getLocalPort()));
		FutureTask<Boolean> card = new FutureTask<Boolean>(new NovatekControl(context)::isHaveSDcard);
		new Thread(card).start();
		// isHaveSDcard must give up and return false within 10 seconds rather than wait for the
		// reply.
		assertFalse(card.get(10, TimeUnit.SECONDS));
		stalling.close();
	}

	@Test
	public void noCameraListeningFailsQuickly() {
		// Nothing is expected to listen on port 9, so each connect is refused at once.
		System.setProperty("socksProxyPort", "9");
		long start = System.currentTimeMillis();
		assertFalse(new CameraRequest(context).isConnectCamera());
		assertNull(new explorer_define().getInput2("http://192.168.1.254/DCIM/MOVIE"));
		// Each client reports failure its own way: false, null, or an empty string.
		assertEquals("", new OreCameraRequest(context).GetResponse(O + "action=get&property=Camera.Menu.*"));
		// All three failures together must take under 3 seconds, so none of them waits out a long
		// timeout.
		assertTrue(System.currentTimeMillis() - start < 3000);
	}
}
