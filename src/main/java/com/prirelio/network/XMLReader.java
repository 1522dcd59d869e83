package com.prirelio.network;

import android.content.Context;

/**
 * Reads values out of the camera's replies: the XML of its HTTP commands and the status text it
 * pushes on port 3333 (`<Cmd>id</Cmd><Status>n</Status>`, possibly followed by NULs or stale
 * bytes of an earlier push). Plain text search, so broken or padded text does no harm.
 */
public class XMLReader {

	public XMLReader(Context context) {
	}

	/**
	 * Text of the first <tag>...</tag>, or null when xml is null or has no such element.
	 */
	public String read(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0) {
			return null;
		}
		// Skips past the opening tag: for "Status" that is 6 characters plus '<' and '>', 8 in
		// all.
		start += tag.length() + 2;
		// The search starts after the opening tag, so a closing tag earlier in the text is never
		// paired with it.
		int end = xml.indexOf("</" + tag + ">", start);
		return end < 0 ? null : xml.substring(start, end);
	}

	/**
	 * The <Status> that follows <Cmd>cmdId</Cmd> (before the next <Cmd>) as an int; -1 when the cmd
	 * or its status is absent or not a number.
	 */
	public int read_cmd_status(String xml, String cmdId) {
		if (xml == null) {
			return -1;
		}
		String cmd = "<Cmd>" + cmdId + "</Cmd>";
		int at = xml.indexOf(cmd);
		if (at < 0) {
			return -1;
		}
		String rest = xml.substring(at + cmd.length());
		// Cutting at the next <Cmd> keeps a later command's Status from being read as this one's.
		int next = rest.indexOf("<Cmd>");
		String status = read(next < 0 ? rest : rest.substring(0, next), "Status");
		try {
			// trim drops the newlines or spaces the camera may put around the number.
			return status == null ? -1 : Integer.parseInt(status.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The status pushed for cmdId in a socket read buffer; the first push in the buffer is the
	 * newest. -1 when absent.
	 */
	public int read_socket_cmd(String buf, String cmdId) {
		// indexOf finds the first push, which is the newest one.
		return read_cmd_status(buf, cmdId);
	}
}
