/*
 * Each accepted connection runs on its own daemon thread: serve() completes a SOCKS5 handshake,
 * then hands the stream to http() for a single request or to push() for an endless status feed.
 * http() routes by query and path to novatek(), ore(), file() or thumbnail(). These all read and
 * write the same folder, and the two protocols share the in-memory settings under the object's
 * lock. A recording is only a start time until it stops; stopping writes a small MP4 whose stored
 * duration later feeds the Ore listings and the NMEA track.
 */
package camera;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.ImageIO;

/**
 * A plain stand-in for the dash camera device, run on this machine for tests and runs; it is not
 * the camera's firmware. It is a SOCKS5 listener on 127.0.0.1: with socksProxyHost=127.0.0.1 and
 * socksProxyPort=getPort() every connection the app opens to the camera's fixed addresses arrives
 * here, and is served by its destination port: 80 HTTP (both the Novatek-style "?custom=1&cmd=N"
 * protocol with its /DCIM listings and files, and the Ore "/cgi-bin/Config.cgi" protocol with its
 * /SD files, a movie's .NMEA GPS track and /thumb thumbnails), 3333 the Novatek status pushes; other ports are refused.
 * It keeps a real SD card in the folder it is given: DCIM/MOVIE and DCIM/PHOTO (Novatek),
 * SD/{Normal,Event,Parking,Photo}/{F,R,M} (Ore). Settings live in memory while it runs.
 * Run alone: java camera.StandInCamera FOLDER [PORT]
 */
public class StandInCamera implements Closeable {
	private static final int[] SETTING_CMDS = {1002, 2002, 2003, 2007, 2011, 3008, 3009, 3026, 9003, 9004};
	private static final List<String> ORE_MENU = Arrays.asList("VideoRes", "GSensor", "LoopingVideo",
			"SoundRecord", "Volume", "Flicker", "TimelapsePowerOff", "Timelapse");
	private static final String ORE_OK = "0\nOK\n", ORE_ERROR = "-1\nERROR\n";

	private final File sd;
	private final ServerSocket server;
	private final Set<Socket> open = new CopyOnWriteArraySet<Socket>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
	private final Map<String, String> ore = new LinkedHashMap<String, String>();
	private String version = "V1.0.0", date = "", time = "", apInfo = "";
	private int mode = 1, view = 0, wifiMode = 0, battery = 5, counter = 0;
	private long recordStart = -1; // ms when recording began, -1 when stopped
	private long capacity = Long.MAX_VALUE; // the card's size in bytes
	private volatile String address; // when set, connections to other addresses are refused

	public StandInCamera(File sdCard) throws IOException {
		this(sdCard, 0);
	}

	public StandInCamera(File sdCard, int port) throws IOException {
		sd = sdCard;
		for (String d : new String[]{"DCIM/MOVIE", "DCIM/PHOTO", "SD/Normal/F", "SD/Normal/R", "SD/Normal/M",
				"SD/Event/F", "SD/Event/R", "SD/Parking/F", "SD/Parking/R", "SD/Photo/F", "SD/Photo/R"})
			new File(sd, d).mkdirs();
		factoryReset();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						open.add(s);
						Thread c = new Thread(new Runnable() { public void run() { serve(s); } });
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stand-in camera");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() { return server.getLocalPort(); }

	public File getSdCard() { return sd; }

	/** The HTTP request targets received so far, oldest first. */
	public List<String> getRequests() { return requests; }

	/** From now on it answers only at this address, as a camera does at its own address alone. */
	public void answerOnlyAt(String ip) { address = ip; }

	/** The date and time last set on the camera (3005/3006), "YYYY-MM-DD HH:MM:SS". */
	public synchronized String getClock() { return date + " " + time; }

	/** The card's size: once its files take this many bytes, photos and recordings are refused. */
	public synchronized void setCapacity(long bytes) { capacity = bytes; }

	/** 0 when a photo or recording can go on the card, -22 with no card (its folder gone), -11 when it is full. */
	private int cardState() throws IOException {
		if (!sd.isDirectory()) return -22;
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(sd.toPath())) {
			return files.mapToLong(f -> f.toFile().isFile() ? f.toFile().length() : 0).sum() >= capacity ? -11 : 0;
		}
	}

	/** Starts one on a free port and points Java's proxy setting (so the app's camera calls) at it. */
	public static StandInCamera reachedByProxy(File sdCard) throws IOException {
		StandInCamera camera = new StandInCamera(sdCard);
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(camera.getPort()));
		return camera;
	}

	/** Points the proxy setting back at port 9, where nothing listens, and stops. */
	public void stopAndUnproxy() {
		System.setProperty("socksProxyPort", "9");
		stop();
	}

	/** Closes the listener and every open connection. */
	public void stop() {
		try { server.close(); } catch (IOException ignored) { }
		for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
	}

	public void close() { stop(); }

	public static void main(String[] args) throws Exception {
		StandInCamera c = new StandInCamera(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("stand-in camera: socksProxyHost=127.0.0.1 socksProxyPort=" + c.getPort());
		Thread.currentThread().join();
	}

	private synchronized void factoryReset() {
		for (int id : SETTING_CMDS) settings.put(id, 0);
		ore.clear();
		String[] kv = {"VideoRes", "1080P30fps", "GSensor", "LEVEL2", "LoopingVideo", "1MIN", "SoundRecord", "ON",
				"Volume", "5", "Flicker", "50Hz", "TimelapsePowerOff", "OFF", "Timelapse", "0fps/s", "UIMode", "VIDEO",
				"ImageRes", "2M", "DeviceID", "DASHCAM:1.0.0", "FWversion", "1.0.0@20230508"};
		for (int i = 0; i < kv.length; i += 2) ore.put("Camera.Menu." + kv[i], kv[i + 1]);
		ore.put("Camera.Preview.Source.1.Camid", "front");
		ore.put("Camera.Preview.RTSP.av", "3");
	}

	// ---- SOCKS5, then by port ----
	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			if (in.read() != 5) return;
			// The client's offered authentication methods are read and discarded, and the reply
			// 5,0 always selects no authentication, a choice RFC 1928 leaves to the server.
			in.readFully(new byte[in.read()]);
			out.write(new byte[]{5, 0});
			byte[] h = new byte[4];
			in.readFully(h);
			byte[] to = new byte[h[3] == 1 ? 4 : h[3] == 4 ? 16 : in.read()];
			in.readFully(to);
			int port = in.readUnsignedShort();
			// Only CONNECT (command 1) to port 80 or 3333 is granted; BIND and UDP ASSOCIATE,
			// which a full SOCKS5 server offers, get reply code 5, connection refused. A
			// domain-name destination (type 3) is compared as sent, and an IPv4 or IPv6 one as its
			// printed address.
			boolean ok = h[1] == 1 && (port == 80 || port == 3333) && (address == null
					|| address.equals(h[3] == 3 ? new String(to, StandardCharsets.US_ASCII) : InetAddress.getByAddress(to).getHostAddress()));
			out.write(new byte[]{5, (byte) (ok ? 0 : 5), 0, 1, 0, 0, 0, 0, 0, 0});
			out.flush();
			if (port == 80 && ok) http(in, out);
			else if (ok) push(out);
		} catch (Exception ignored) {
		} finally {
			try { s.close(); } catch (IOException ignored) { }
			open.remove(s);
		}
	}

	/** Port 3333: status every second while connected; 2020 (seconds + 1) while recording. */
	private void push(OutputStream out) throws Exception {
		while (true) {
			long start;
			synchronized (this) { start = recordStart; }
			String msg = "<Cmd>3020</Cmd><Status>" + (start >= 0 ? 8 : 9) + "</Status>";
			if (start >= 0) msg += "<Cmd>2020</Cmd><Status>" + ((System.currentTimeMillis() - start) / 1000 + 1) + "</Status>";
			out.write(msg.getBytes(StandardCharsets.US_ASCII));
			out.flush();
			Thread.sleep(1000);
		}
	}

	// ---- HTTP: one request a connection ----
	private void http(InputStream in, OutputStream out) throws IOException {
		String line = readLine(in), l;
		while ((l = readLine(in)) != null && !l.isEmpty()) { }
		if (line == null) return;
		String target = line.split(" ")[1].replaceFirst("^http://[^/]*", "");
		requests.add(target);
		String path = target, query = "";
		int q = target.indexOf('?');
		if (q >= 0) { path = target.substring(0, q); query = target.substring(q + 1); }
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(kv.substring(0, e), decode(kv.substring(e + 1)));
		}
		Object body;
		try {
			if ("4001".equals(p.get("cmd")) && path.length() > 1) body = thumbnail(resolve(decode(path)));
			else if ("1".equals(p.get("custom"))) body = novatek(Integer.parseInt(p.get("cmd")), p);
			else if (path.equals("/cgi-bin/Config.cgi")) body = ore(p);
			else if (path.startsWith("/thumb/")) body = thumbnail(resolve(decode(path.substring(6)).replaceFirst("^/(?!SD/|mnt/)", "/SD/")));
			else body = file(decode(path));
		} catch (Exception e) {
			body = null;
		}
		byte[] b = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
		String type = body instanceof String ? (path.equals("/") ? "text/xml" : path.startsWith("/cgi") ? "text/plain" : "text/html")
				: path.toUpperCase().endsWith(".JPG") || query.contains("4001") || path.startsWith("/thumb") ? "image/jpeg" : "application/octet-stream";
		if (b == null) b = "Not Found".getBytes(StandardCharsets.US_ASCII);
		out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(b);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) return sb.length() == 0 ? null : sb.toString();
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	private static String decode(String s) {
		// URLDecoder alone would turn '+' into a space; encoding it first as %2B keeps a literal
		// plus, so only the %-escapes change.
		try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
	}

	/** A path on the card, folder names matched without case (the app asks for both MOVIE and Movie). */
	private File resolve(String path) {
		File f = sd;
		for (String seg : path.replaceFirst("^/mnt/mmc", "/SD").split("/")) {
			if (seg.isEmpty()) continue;
			if (seg.equals("..")) return null;
			File g = new File(f, seg);
			String[] names = f.list();
			if (!g.exists() && names != null) for (String n : names) if (n.equalsIgnoreCase(seg)) g = new File(f, n);
			f = g;
		}
		return f;
	}

	private Object file(String path) throws IOException {
		File f = resolve(path);
		if (f != null && !f.exists() && path.toUpperCase().endsWith(".NMEA")) {
			File movie = resolve(path.substring(0, path.length() - 4) + "MOV");
			if (movie != null && movie.isFile()) return nmea(movie);
		}
		if (f == null || !f.exists()) return null;
		if (f.isFile()) return Files.readAllBytes(f.toPath());
		// the DCIM folder listing, one row a file, in the form the album reads
		StringBuilder sb = new StringBuilder("<html><head><title>" + path + "</title></head><body><table>\n");
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (File x : sorted(f))
			sb.append("<tr><td><a href=\"").append(path).append('/').append(x.getName()).append("\"><b>").append(x.getName())
					.append("</b></a></td><td align=right> ").append(x.length()).append("<td align=right>")
					.append(df.format(new Date(x.lastModified()))).append("\n<td align=right><a href=\"").append(path).append('/')
					.append(x.getName()).append("?del=1\">Remove</a></td></tr>\n");
		return sb.append("</table></body></html>\n").toString();
	}

	private static File[] sorted(File dir) {
		File[] fs = dir.listFiles(File::isFile);
		if (fs == null) return new File[0];
		Arrays.sort(fs);
		return fs;
	}

	// ---- Novatek style: /?custom=1&cmd=N[&par=p|&str=s] ----
	private synchronized String novatek(int cmd, Map<String, String> p) throws IOException {
		String par = p.get("par"), str = p.get("str"), extra = "";
		int status = 0;
		switch (cmd) {
			case 1001:
				if ((status = cardState()) == 0) takePhoto(false);
				break;
			case 2001:
				if (!"1".equals(par)) stopRecording(false);
				else if ((status = cardState()) == 0) startRecording();
				break;
			case 2016: extra = value(recordStart >= 0 ? 1 : 0); break;
			case 3001: mode = Integer.parseInt(par); break;
			case 3016: status = mode; break;
			case 3005: date = str; break;
			case 3006: time = str; break;
			case 3007: stopRecording(false); break;
			case 3010: clear(new File(sd, "DCIM")); break;
			case 3012: extra = "<String>" + version + "</String>\n"; break;
			case 3014:
				StringBuilder sb = new StringBuilder();
				for (int id : SETTING_CMDS) sb.append("<Cmd>").append(id).append("</Cmd>\n<Status>").append(settings.get(id)).append("</Status>\n");
				return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + sb + "</Function>\n";
			case 3017: extra = value(sd.getUsableSpace()); break;
			case 3019: extra = value(battery); break;
			case 3024: extra = value(sd.isDirectory() ? 1 : 0); break;
			case 3027: extra = value(1); break;
			case 3034: view = Integer.parseInt(par); break;
			case 3037: wifiMode = Integer.parseInt(par); break;
			case 3038: apInfo = str; break;
			case 3018: break;
			case 4003:
				File f = resolve(str.substring(str.indexOf(':') + 1).replace('\\', '/'));
				status = f == null || !f.isFile() ? -2 : !f.canWrite() ? -4 : f.delete() ? 0 : -1;
				break;
			case 4004: clear(new File(sd, "DCIM")); break;
			case 4006:
				File[] movies = sorted(new File(sd, "DCIM/MOVIE"));
				if (movies.length == 0) status = -1;
				else extra = "<String>A:\\DCIM\\MOVIE\\" + movies[movies.length - 1].getName() + "</String>\n";
				break;
			default:
				if (Arrays.binarySearch(SETTING_CMDS, cmd) >= 0) settings.put(cmd, Integer.parseInt(par.trim()));
				else status = -256;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
				+ "</Status>\n" + extra + "</Function>\n";
	}

	private static String value(long v) { return "<Value>" + v + "</Value>\n"; }

	// ---- Ore: /cgi-bin/Config.cgi?action=..&property=..[&value=..] ----
	private synchronized String ore(Map<String, String> p) throws IOException {
		String action = p.get("action"), prop = p.get("property"), v = p.get("value");
		if (action == null || prop == null) return ORE_ERROR;
		if (action.equals("get")) {
			StringBuilder sb = new StringBuilder(ORE_OK);
			if (prop.startsWith("Camera.Preview.")) {
				ore.put("Camera.Preview.MJPEG.status.record", recordStart >= 0 ? "Recording" : "Standby");
				ore.put("Camera.Preview.MJPEG.status.mode", "Videomode");
			}
			String prefix = prop.endsWith("*") ? prop.substring(0, prop.length() - 1) : null;
			for (Map.Entry<String, String> e : ore.entrySet())
				if (prefix != null ? e.getKey().startsWith(prefix) : e.getKey().equals(prop))
					sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			return sb.length() > ORE_OK.length() ? sb.toString() : ORE_ERROR;
		}
		if (action.equals("del")) {
			File f = resolve(prop);
			return f != null && f.isFile() && f.delete() ? ORE_OK : ORE_ERROR;
		}
		if (action.endsWith("dir")) return oreListing(action, prop, p);
		if (!action.equals("set") || v == null) return ORE_ERROR;
		String menu = prop.equals("Videores") ? "VideoRes" : prop;
		if (ORE_MENU.contains(menu)) ore.put("Camera.Menu." + menu, v);
		else if (prop.equals("Video") && v.equals("record")) startRecording();
		else if (prop.equals("Video") && v.equals("recordoff")) stopRecording(true);
		else if (prop.equals("Video") && v.equals("capture")) takePhoto(true);
		else if (prop.equals("Playback") || prop.equals("Setting"))
			ore.put("Camera.Menu.UIMode", v.equals("enter") ? prop.toUpperCase() : "VIDEO");
		else if (prop.equals("Camera.Preview.Source.1.Camid") && v.matches("front|rear|mid")) ore.put(prop, v);
		else if (prop.equals("FactoryReset")) factoryReset();
		else if (prop.equals("SD0") && v.equals("format")) clear(new File(sd, "SD"));
		else if (prop.equals("TimeSettings")) time = v;
		else if (!prop.matches("Heartbeat|Bitrate|Reactivate")) return ORE_ERROR;
		return ORE_OK;
	}

	/** dir/reardir/middir: the root element is the property, a page of files, then amount (files in the page). */
	private String oreListing(String action, String prop, Map<String, String> p) throws IOException {
		String folder = prop.matches("(?i)DCIM|Normal") ? "Normal" : prop.matches("(?i)Photo|Picture") ? "Photo" : prop;
		String side = action.equals("dir") ? "F" : action.equals("reardir") ? "R" : "M";
		String fmt = p.containsKey("format") ? p.get("format") : "all";
		int from = Integer.parseInt(p.containsKey("from") ? p.get("from") : "0");
		int count = Integer.parseInt(p.containsKey("count") ? p.get("count") : "8");
		File dir = resolve("/SD/" + folder + "/" + side);
		File[] all = dir != null && !folder.contains("/") ? sorted(dir) : new File[0];
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + prop + ">\n");
		int n = 0, seen = 0;
		for (int i = all.length - 1; i >= 0 && n < count; i--) { // newest first
			String name = all[i].getName().toUpperCase();
			boolean movie = name.matches(".*\\.(MOV|MP4|TS)"), jpeg = name.endsWith(".JPG");
			if (fmt.equals("mov") && !movie || fmt.equals("jpeg") && !jpeg || seen++ < from) continue;
			sb.append("<file>\n<name>/SD/").append(folder).append('/').append(side).append('/').append(all[i].getName())
					.append("</name>\n<format fps=\"30\" res=\"").append(ore.get("Camera.Menu.VideoRes")).append("\" time=\"")
					.append(movie ? duration(all[i]) : 0).append("\">").append(movie ? "mov" : "jpeg").append("</format>\n<size>")
					.append(all[i].length()).append("</size>\n<attr>").append(all[i].canWrite() ? "RW" : "RO")
					.append("</attr>\n<time>").append(df.format(new Date(all[i].lastModified()))).append("</time>\n</file>\n");
			n++;
		}
		return sb.append("<amount>").append(n).append("</amount>\n</").append(prop).append(">\n").toString();
	}

	// ---- the card's work: photos, recordings, thumbnails ----
	/** Novatek names 2026_1212_221700_001, Ore names 261212-221700-000001. */
	private String stamp(boolean oreLayout) {
		return new SimpleDateFormat(oreLayout ? "yyMMdd-HHmmss" : "yyyy_MMdd_HHmmss").format(new Date())
				+ String.format(oreLayout ? "-%06d" : "_%03d", ++counter);
	}

	private void takePhoto(boolean oreLayout) throws IOException {
		String name = stamp(oreLayout);
		File f = new File(sd, oreLayout ? "SD/Photo/F/IMG" + name + "F.JPG" : "DCIM/PHOTO/" + name + ".JPG");
		Files.write(f.toPath(), jpeg(frame(1280, 720, counter)));
	}

	private void startRecording() {
		if (recordStart < 0) recordStart = System.currentTimeMillis();
	}

	private void stopRecording(boolean oreLayout) throws IOException {
		if (recordStart < 0) return;
		long ms = System.currentTimeMillis() - recordStart;
		recordStart = -1;
		String name = stamp(oreLayout);
		if (oreLayout) for (String side : new String[]{"F", "R"})
			mp4(new File(sd, "SD/Normal/" + side + "/FILE" + name + side + ".MOV"), ms);
		else mp4(new File(sd, "DCIM/MOVIE/" + name + ".MOV"), ms);
	}

	/** The GPS track of a movie (X.NMEA beside X.MOV): one $GPRMC fix a second, driving north-east from 31°50'N 117°20'E. */
	private static byte[] nmea(File movie) {
		StringBuilder sb = new StringBuilder();
		long ms = (long) (duration(movie) * 1000), start = movie.lastModified() - ms;
		for (int i = 0; i <= Math.max(2, ms / 1000); i++) {
			Date at = new Date(start + i * 1000L);
			String s = String.format(java.util.Locale.ROOT, "GPRMC,%s.00,A,3150.%04d,N,11720.%04d,E,20.0,45.0,%s,,,A",
					new SimpleDateFormat("HHmmss").format(at), 100 + 12 * i, 100 + 15 * i, new SimpleDateFormat("ddMMyy").format(at));
			int sum = 0;
			// The checksum is the XOR of every character between '$' and '*', printed as two hex
			// digits, as NMEA 0183 defines it.
			for (char c : s.toCharArray()) sum ^= c;
			sb.append('$').append(s).append(String.format("*%02X\r\n", sum));
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A tiny MP4: ftyp and a moov holding only mvhd (timescale 1000, the recorded duration). */
	private static void mp4(File f, long ms) throws IOException {
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.writeInt(20); o.writeBytes("ftypisom"); o.writeInt(512); o.writeBytes("isom");
		o.writeInt(8 + 108); o.writeBytes("moov");
		o.writeInt(108); o.writeBytes("mvhd"); o.writeInt(0); o.writeInt(0); o.writeInt(0);
		o.writeInt(1000); o.writeInt((int) ms); o.writeInt(0x00010000); o.writeShort(0x0100); o.write(new byte[10]);
		int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
		for (int m : matrix) o.writeInt(m);
		o.write(new byte[24]); o.writeInt(2);
		o.close();
	}

	/** Seconds, read back from the movie's mvhd; 0 for files that are not such a movie. */
	private static float duration(File f) {
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			byte[] b = new byte[4];
			r.seek(32);
			r.readFully(b);
			r.seek(52);
			// Only a file laid out as mp4() writes it is understood. Its 20-byte ftyp, 8-byte moov
			// header and mvhd size put "mvhd" at bytes 32-35. Version, flags, the two times and
			// the timescale then put the duration at 52. A file with a longer ftyp, or other boxes
			// first, gives 0.
			return new String(b, StandardCharsets.US_ASCII).equals("mvhd") ? r.readInt() / 1000f : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	private static void clear(File dir) {
		File[] fs = dir.listFiles();
		if (fs != null) for (File f : fs) if (f.isDirectory()) clear(f); else f.delete();
	}

	private static BufferedImage frame(int w, int h, int seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((seed % 12) / 12f, 0.6f, 0.9f), w, h, Color.DARK_GRAY));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	/** A 160x90 JPEG: the photo scaled down, or a plain frame for a movie. */
	private byte[] thumbnail(File f) throws IOException {
		if (f == null || !f.isFile()) return null;
		BufferedImage src = f.getName().toUpperCase().endsWith(".JPG") ? ImageIO.read(f) : null;
		BufferedImage t = frame(160, 90, f.getName().hashCode() & 0xff);
		if (src != null) {
			Graphics2D g = t.createGraphics();
			g.drawImage(src, 0, 0, 160, 90, null);
			g.dispose();
		}
		return jpeg(t);
	}
}
