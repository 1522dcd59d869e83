/*
 * Checks the text-reading helpers the camera clients rely on: XMLReader's lookups in XML replies
 * and socket push text, Matchers.match on key=value lines, and SharedPreferencesUtils' typed
 * storage. Each test feeds fixed input and asserts the result, including what comes back when a
 * key or element is absent.
 */
package com.prirelio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.prirelio.util.Matchers;
import com.prirelio.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the camera clients read the camera's replies and the app's settings by. */
@RunWith(RobolectricTestRunner.class)
public class CameraReplyParsingTest {
	/**
	 * One reader serves every test, and each call takes its text as an argument.
	 */
	private final XMLReader reader = new XMLReader(null);

	@Test
	public void readGivesTheElementTextOrNull() {
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3027</Cmd>\n"
				+ "<Status>0</Status>\n<Value>1</Value>\n</Function>";
		assertEquals("0", reader.read(reply, "Status"));
		assertEquals("1", reader.read(reply, "Value"));
		// A missing element and a null reply both give null, not an empty string.
		assertNull(reader.read(reply, "String"));
		assertNull(reader.read(null, "Status"));
	}

	@Test
	public void readCmdStatusTakesTheStatusAfterItsCmd() {
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n"
				+ "<Cmd>1002</Cmd>\n<Status>3</Status>\n<Cmd>2002</Cmd>\n<Status>1</Status>\n"
				+ "<Cmd>2003</Cmd>\n<Status>2</Status>\n</Function>";
		// Each Cmd's own following Status is taken, not the first Status in the reply: 2002 gives
		// 1 even though 1002's 3 comes earlier. A Cmd that is absent gives -1.
		assertEquals(1, reader.read_cmd_status(reply, "2002"));
		assertEquals(3, reader.read_cmd_status(reply, "1002"));
		assertEquals(-1, reader.read_cmd_status(reply, "9004"));
	}

	@Test
	public void readSocketCmdParsesAPushInAPaddedBuffer() throws Exception {
		byte[] buf = new byte[1024];
		byte[] push = "<Cmd>3020</Cmd><Status>8</Status><Cmd>2020</Cmd><Status>13</Status>".getBytes("GB2312");
		System.arraycopy(push, 0, buf, 0, push.length);
		// Decoding the whole 1024-byte buffer leaves NUL characters after the push, as when a
		// socket read fills only part of its buffer.
		String text = new String(buf, "GB2312");
		assertEquals(8, reader.read_socket_cmd(text, "3020"));
		assertEquals(13, reader.read_socket_cmd(text, "2020"));
		assertEquals(-1, reader.read_socket_cmd(text, "1013"));
		Arrays.fill(buf, (byte) 0);
		// A buffer of zeros holds no Cmd at all, so the result is -1.
		assertEquals(-1, reader.read_socket_cmd(new String(buf, "GB2312"), "2020"));
	}

	@Test
	public void matchTakesTheValueOfAKeyLine() {
		String reply = "0\nOK\nCamera.Menu.VideoRes=1080P30fps\nCamera.Menu.GSensor=LEVEL2\n";
		// The group takes the rest of the line after '=', up to the newline. A key missing from
		// the reply gives an empty string, not null.
		assertEquals("LEVEL2", Matchers.match("Camera.Menu.GSensor=([\\S ]+)\n", reply));
		assertEquals("", Matchers.match("Camera.Menu.Flicker=([\\S ]+)\n", reply));
	}

	@Test
	public void preferencesComeBackInTheDefaultsType() {
		Context context = RuntimeEnvironment.getApplication();
		// The default's type decides what comes back: an int default reads an int and a String
		// default reads a String, both before and after a write.
		assertEquals(-1, (int) SharedPreferencesUtils.getParam(context, "networkID", -1));
		assertEquals("CVR88888", (String) SharedPreferencesUtils.getParam(context, "password", "CVR88888"));
		SharedPreferencesUtils.setParam(context, "networkID", 7);
		SharedPreferencesUtils.setParam(context, "password", "12345678");
		assertEquals(7, (int) SharedPreferencesUtils.getParam(context, "networkID", -1));
		assertEquals("12345678", (String) SharedPreferencesUtils.getParam(context, "password", "CVR88888"));
	}
}
