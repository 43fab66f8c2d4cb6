/*
 * Stand-in for the music server on the test LAN (a plain stand-in for a music server device, not a
 * rebuild of one). It answers the a-nas.cgi requests that the app's st_g30 package sends (see
 * shared/notes/stg30-protocol.md) on 127.0.0.4:61603 from state it holds: a CD in the tray with
 * album candidates, ripping that progresses per track, a USB stick to browse and import from,
 * backup and restore, settings answered back as last set, download history, a player whose time
 * advances, and tag, album-art and delete edits on its music library.
 * Jobs advance with the clock: each request first moves every running job on by the time passed.
 * Its destination (region) is 1 unless the system property musicserver.destination says otherwise
 * (3: the download services are offered).
 */
package lan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MusicServer {

	public static final String IP = "127.0.0.4";
	public static final int PORT = 61603;
	public static final String PATH = "/a-nas.cgi";
	/** The model name the app looks for in product_inf. */
	public static final String MODEL = "ST-G30";

	/** Time one job step takes: a ripped track, an imported, backed-up or downloaded file. */
	static final long STEP_MS = 400;
	static final long LIST_GETTING_MS = 600;
	static final long FW_DOWNLOAD_MS = 1500;
	static final long FW_APPLY_MS = 1000;
	static final int PAGE = 20;
	/** The key the app's AESCrypt holds, which the encrypted parts (enc.bin) are sealed with. */
	static final String ENC_KEY = "YOUR_AES_KEY_PLACEHOLDER";

	private HttpServer mHttp;
	private final MusicLibrary mLib;
	private final MediaServer mMedia;

	// ---- settings, answered back as last set
	private final Map<String, String> mSet = new LinkedHashMap<>();
	private String mSwVersion = "1.05";
	private long mClockOffset;

	// ---- CD drive
	private boolean mTrayOpen;
	private boolean mDiscIn = true;
	private final int[] mDisc = {212, 187, 254, 199, 231};
	private final List<Candidate> mTitleDb = new ArrayList<>();
	private List<Candidate> mLookup = new ArrayList<>();
	private String mRipState = "stop";
	private long mListReadyAt;
	private Candidate mRipAlbum;
	private String mRipFormat;
	private Job mRip;

	// ---- USB stick and the jobs that use it
	private boolean mUsbIn = true;
	private final Node mStick = new Node("", true);
	private Job mImport;
	private String mImportName;
	private Job mBackup;
	private Job mRestore;
	private String mBackupName;

	// ---- downloads, history, firmware
	private final Map<String, Service> mServices = new LinkedHashMap<>();
	private long mFwStart = -1;

	// ---- player
	private MediaLibrary.Track mPlaying;
	private MediaLibrary.Track mNext;
	private String mPlayStatus = "stop";
	private double mPos;
	private long mPosAt;
	private int mSeq;

	/** A music server holding two albums, named on the LAN as friendlyName with this uuid. */
	public MusicServer(String friendlyName, String uuid) {
		MediaLibrary media = new MediaLibrary();
		mLib = new MusicLibrary(media);
		String[] ta = {"Harbor Lights", "Salt Air", "Breakwater", "Night Ferry"};
		for (int i = 0; i < ta.length; i++) {
			mLib.add("Music/Morning Tide", "Morning Tide", "Harbor Quartet", ta[i], "Harbor Quartet", "Jazz", "2019",
					i + 1, 201 + 23 * i);
		}
		String[] tb = {"City Lights", "Rooftops", "Last Train"};
		for (int i = 0; i < tb.length; i++) {
			mLib.add("Music/City Lights", "City Lights", "Nora Vale", tb[i], "Nora Vale", "Pop", "2021", i + 1, 180 + 31 * i);
		}
		mMedia = new MediaServer(IP, friendlyName, uuid, media);
		mMedia.setModelName(MODEL);
		// The music server dates every track; year 0 when the track has none
		mMedia.setYears(t -> mLib.year(t).isEmpty() ? "0" : mLib.year(t));
		mSet.put("name", friendlyName);
		mSet.put("destination", System.getProperty("musicserver.destination", "1"));
		mSet.put("enc_lvl", "5");
		mSet.put("led.main", "1");
		mSet.put("led.lan", "1");
		mSet.put("lan_speed", "auto");
		mSet.put("dhcp", "on");
		mSet.put("proxy", "off");
		mSet.put("proxy_address", "");
		mSet.put("proxy_port", "0");
		mSet.put("samba", "off");
		mSet.put("time_sync", "on");
		mSet.put("auto_dl_eonkyo_launch", "off");
		mSet.put("auto_dl_ttrack_launch", "off");
		mSet.put("vbus", "off");
		mSet.put("mac", "02:00:7f:00:00:04");
		mSet.put("storage_total", "1000000");

		mTitleDb.add(new Candidate(1, "Northern Roads", "The Fieldnotes", "Folk", "2014",
				new String[]{"Open Country", "Lanterns", "Mile Marker", "Low Tide", "Home Again"}, mDisc));
		mTitleDb.add(new Candidate(2, "Northern Roads (Live)", "The Fieldnotes", "Folk", "2015",
				new String[]{"Open Country (Live)", "Lanterns (Live)", "Mile Marker (Live)", "Low Tide (Live)",
						"Home Again (Live)"}, mDisc));
		for (MusicLibrary.Album a : mLib.albums()) {
			// The title database also knows the library's albums, under a second spelling.
			List<MediaLibrary.Track> ts = mLib.tracksOf(a);
			String[] titles = new String[ts.size()];
			int[] secs = new int[ts.size()];
			for (int i = 0; i < ts.size(); i++) {
				titles[i] = ts.get(i).title.toUpperCase(Locale.ROOT);
				secs[i] = ts.get(i).duration;
			}
			mTitleDb.add(new Candidate(mTitleDb.size() + 1, a.title.toUpperCase(Locale.ROOT), a.artist,
					ts.get(0).genre, mLib.year(ts.get(0)), titles, secs));
		}

		Node jazz = mStick.add(new Node("Jazz Night", true));
		String[] jt = {"Blue Hour", "Side Street", "Last Call"};
		for (int i = 0; i < jt.length; i++) {
			jazz.add(new Node(String.format(Locale.ROOT, "%02d %s.flac", i + 1, jt[i]), false));
		}
		Node piano = mStick.add(new Node("Piano Studies", true));
		for (int i = 1; i <= 24; i++) {
			piano.add(new Node(String.format(Locale.ROOT, "%02d Study %d.wav", i, i), false));
		}
		mStick.add(new Node("Field Recording.flac", false));

		Service s = new Service();
		s.pending.add(new String[]{"Morning Glass", "Ada Rook", "Quiet Rooms"});
		s.pending.add(new String[]{"Paper Boats", "Ada Rook", "Quiet Rooms"});
		mServices.put("dl_eonkyo", s);
		s = new Service();
		for (int i = 1; i <= 23; i++) {
			s.history.add(new String[]{"Track " + i, "Various", "Archive Sessions", "20240101" +
					String.format(Locale.ROOT, "%02d", i % 24) + "0000", "Archive Sessions/" + i + ".flac"});
		}
		s.pending.add(new String[]{"Evening Bells", "Milo Hart", "Evening Bells"});
		mServices.put("dl_ttracks", s);
	}

	public MusicLibrary getLibrary() {
		return mLib;
	}

	/** The UPnP media server on the same address, serving the library this server edits. */
	public MediaServer getMediaServer() {
		return mMedia;
	}

	/** Starts a-nas.cgi and the media server; Lan announces the media server. */
	public synchronized void start() {
		if (mHttp != null) {
			return;
		}
		mMedia.start();
		mLib.setBase(mMedia.getLocation().substring(0, mMedia.getLocation().indexOf("/description.xml")));
		try {
			mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName(IP), PORT), 0);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		mHttp.createContext(PATH, this::handle);
		mHttp.createContext("/jacket/", this::handleJacket);
		mHttp.start();
	}

	public synchronized void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mHttp = null;
			mMedia.stop();
		}
	}

	// =============================== HTTP ===============================

	/** One request: its String params, its list parts and its image part. */
	static class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, List<String>> lists = new LinkedHashMap<>();
		byte[] image;
		boolean encrypted;

		String get(String k) {
			return p.get(k);
		}

		List<String> list(String k) {
			List<String> l = lists.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		String first(String k) {
			List<String> l = list(k);
			return l.isEmpty() ? null : l.get(0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			Req r = parse(ex);
			synchronized (this) {
				tick();
				body = dispatch(r);
			}
		} catch (RuntimeException e) {
			body = reply("err_critical", "");
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private void handleJacket(HttpExchange ex) throws IOException {
		String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/jacket/".length()),
				"UTF-8");
		byte[] img;
		synchronized (this) {
			img = jacketBytes(key);
		}
		if (img == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, img.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(img);
		}
	}

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		if ("GET".equals(ex.getRequestMethod())) {
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String kv : q.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
								URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					}
				}
			}
			return r;
		}
		byte[] data = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = ct != null && ct.contains("boundary=") ? ct.substring(ct.indexOf("boundary=") + 9) : "abcxyz";
		// Latin-1 keeps one char per byte, so positions found in text are byte positions.
		String raw = new String(data, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = raw.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (raw.startsWith("--", start)) {
				break;
			}
			start = raw.indexOf("\r\n", start) + 2;
			int next = raw.indexOf("\r\n" + delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = raw.indexOf("\r\n\r\n", start);
			String head = raw.substring(start, headEnd);
			byte[] content = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
			String name = headerParam(head, "name");
			if ("anas.cmd".equals(name) || "encanas.cmd".equals(name)) {
				r.encrypted = "encanas.cmd".equals(name);
				for (String kv : new String(content, StandardCharsets.UTF_8).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						r.p.put(kv.substring(0, i), kv.substring(i + 1));
					}
				}
			} else if (head.contains("filename=")) {
				r.image = content;
			} else if (name != null) {
				List<String> l = r.lists.get(name);
				if (l == null) {
					l = new ArrayList<>();
					r.lists.put(name, l);
				}
				l.add(new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
		return r;
	}

	private static String headerParam(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			bo.write(b, 0, n);
		}
		return bo.toByteArray();
	}

	// =============================== replies ===============================

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String el(String tag, Object v) {
		return "<" + tag + ">" + esc(v == null ? "" : String.valueOf(v)) + "</" + tag + ">";
	}

	static String reply(String result, String inner) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reply>" + el("result", result) + inner + "</reply>\n";
	}

	static String ok(String inner) {
		return reply("ok", inner);
	}

	static String progress(double cur, double total) {
		return "<progress>" + el("current", num(cur)) + el("total", num(total)) + "</progress>";
	}

	static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	// =============================== dispatch ===============================

	private String dispatch(Req r) {
		String cmd = r.get("cmd");
		String type = r.get("type");
		if (cmd == null || type == null) {
			return reply("err_param", "");
		}
		switch (cmd) {
			case "get_status":
				return getStatus(type);
			case "get_setup":
				return getSetup(type, r);
			case "set_setup":
				return setSetup(type, r);
			case "get_history":
				return getHistory(type, r);
			case "ctrl":
				return ctrl(type, r.get("action"), r);
			default:
				return reply("err_non_supported", "");
		}
	}

	private String getStatus(String type) {
		switch (type) {
			case "operation_inf":
				return ok(el("ripping_status", act(mRipState.equals("list_getting") || running(mRip)))
						+ el("import_status", act(running(mImport)))
						+ el("backup_status", act(running(mBackup)))
						+ el("restore_status", act(running(mRestore)))
						+ el("eonkyo_status", act(running(mServices.get("dl_eonkyo").job)))
						+ el("ttrack_status", act(running(mServices.get("dl_ttracks").job)))
						+ el("usb_dac_status", act(!mPlayStatus.equals("stop")))
						+ el("usb_hdd_status", act(false)));
			case "ripping_inf": {
				StringBuilder sb = new StringBuilder(el("ripping_status", mRipState));
				if (mRipAlbum != null && mRip != null) {
					sb.append(el("album_id", mRipAlbum.id)).append(el("track_num", mRipAlbum.seconds.length));
					long ran = Math.min(now() - mRip.start, mRip.total * STEP_MS);
					for (int i = 0; i < mRipAlbum.seconds.length; i++) {
						double part = Math.max(0, Math.min(1, (ran - i * STEP_MS) / (double) STEP_MS));
						if (i < mRip.done) {
							part = 1;
						}
						int secs = mRipAlbum.seconds[i];
						sb.append("<track_inf>").append(el("track_id", i + 1))
								.append(progress(Math.floor(secs * part), secs))
								.append(el("bit_perfect", i < mRip.done ? "on" : "unknown")).append("</track_inf>");
					}
				}
				return ok(sb.toString());
			}
			case "usb_import_inf":
				return jobStatus(mImport, el("import_name", mImportName == null ? "" : mImportName));
			case "usb_backup_inf":
				return jobStatus(mBackup, backupInfo(mBackupName, mLib.size(), mLib.albums().size()));
			case "usb_restore_inf":
				return jobStatus(mRestore, "");
			case "dl_eonkyo_inf":
				return jobStatus(mServices.get("dl_eonkyo").job, "");
			case "dl_ttrack_inf":
				return jobStatus(mServices.get("dl_ttracks").job, "");
			case "play_inf":
				return playInf();
			case "internal_storage_inf": {
				long total = Long.parseLong(mSet.get("storage_total"));
				// Sizes in megabytes, as the storage screen reads them.
				return ok(el("total_space", total) + el("remain_space", num(total - mLib.usedSpace() / 1e6)));
			}
			case "mac_inf":
				return ok(el("mac_addr", mSet.get("mac")));
			case "version_up_inf": {
				boolean active = mFwStart >= 0;
				boolean dl = active && now() - mFwStart < FW_DOWNLOAD_MS;
				return ok(el("func_status", act(active)) + el("fw_dl_status", act(dl)));
			}
			default:
				return reply("err_non_supported", "");
		}
	}

	private String jobStatus(Job j, String extra) {
		int done = j == null ? 0 : j.done;
		int total = j == null ? 0 : j.total;
		return ok(el("func_status", act(running(j))) + progress(done, total) + extra);
	}

	private static String backupInfo(String folder, int files, int folders) {
		return el("folder_name", folder == null ? "" : folder) + el("file_num", files) + el("folder_num", folders);
	}

	private static String act(boolean b) {
		return b ? "active" : "inactive";
	}

	private static boolean running(Job j) {
		return j != null && j.active();
	}

	private String getSetup(String type, Req r) {
		switch (type) {
			case "product_inf":
				return ok(el("model", MODEL) + el("name", mSet.get("name")) + el("destination", mSet.get("destination")));
			case "version_inf":
				return ok(el("sw_version", mSwVersion));
			case "rec_inf":
				return ok(el("enc_lvl", mSet.get("enc_lvl")));
			case "led_dimmer": {
				String v = mSet.get("led." + r.get("target"));
				return v == null ? reply("err_param", "") : ok(el("level", v));
			}
			case "lan_speed":
				return ok(el("lan_speed", mSet.get("lan_speed")));
			case "friendry_name":
				return ok(el("name", mSet.get("name")));
			case "dhcp_launch": {
				boolean on = mSet.get("dhcp").equals("on");
				return ok(el("status", mSet.get("dhcp"))
						+ el("ip", on ? IP : mSet.get("ip"))
						+ el("subnetmask", on ? "255.0.0.0" : mSet.get("subnetmask"))
						+ el("gateway", on ? "127.0.0.1" : mSet.get("gateway"))
						+ el("primary_dns", on ? "127.0.0.1" : mSet.get("primary_dns"))
						+ el("secondary_dns", on ? "0.0.0.0" : mSet.get("secondary_dns")));
			}
			case "proxy":
				return ok(el("status", mSet.get("proxy")) + el("proxy_address", mSet.get("proxy_address"))
						+ el("port_number", mSet.get("proxy_port")));
			case "samba_launch":
				return ok(el("status", mSet.get("samba")));
			case "auto_time_sync":
				return ok(el("func_state", mSet.get("time_sync"))
						+ el("date_time", timeFormat().format(new Date(now() + mClockOffset))));
			case "auto_dl_eonkyo_launch":
			case "auto_dl_ttrack_launch":
				return ok(el("status", mSet.get(type)));
			case "eonkyo_account":
				return ok(el("dev_auth_key", mSet.containsKey("eonkyo_key") ? "on" : "off"));
			case "ttrack_account":
				return ok(el("user", mSet.containsKey("ttrack_pass") ? mSet.get("ttrack_user") : "")
						+ el("country", mSet.get("ttrack_country")));
			case "usb_audio":
				if (!"get_active".equals(r.get("action"))) {
					return reply("err_param", "");
				}
				return ok("<usb_inf>" + el("vendor_id", "4DA") + el("product_id", "23BF")
						+ el("usb_name", "USB DAC") + "</usb_inf>" + el("vbus", mSet.get("vbus")));
			default:
				return reply("err_non_supported", "");
		}
	}

	private String setSetup(String type, Req r) {
		switch (type) {
			case "cd_tray":
				if (running(mRip) || mRipState.equals("list_getting")) {
					return reply("err_busy", "");
				}
				mTrayOpen = !mTrayOpen;
				mRipState = "stop";
				mLookup = new ArrayList<>();
				return ok("");
			case "rec_inf":
				return put("enc_lvl", r.get("enc_lvl"), "uncompressed", "0", "1", "2", "3", "4", "5", "6", "7", "8");
			case "led_dimmer": {
				String key = "led." + r.get("target");
				if (!mSet.containsKey(key)) {
					return reply("err_param", "");
				}
				return put(key, r.get("level"), "0", "1", "2", "3");
			}
			case "lan_speed":
				return put("lan_speed", r.get("speed"), "auto", "high", "low");
			case "friendry_name": {
				String name = r.first("name.bin");
				if (name == null || name.trim().isEmpty()) {
					return reply("err_param", "");
				}
				mSet.put("name", name);
				return ok("");
			}
			case "dhcp_launch":
				if ("on".equals(r.get("status"))) {
					mSet.put("dhcp", "on");
					return ok("");
				}
				if (!"off".equals(r.get("status"))) {
					return reply("err_param", "");
				}
				for (String k : new String[]{"ip", "subnetmask", "gateway", "primary_dns", "secondary_dns"}) {
					if (!isIp(r.get(k))) {
						return reply("err_param", "");
					}
				}
				for (String k : new String[]{"ip", "subnetmask", "gateway", "primary_dns", "secondary_dns"}) {
					mSet.put(k, r.get(k));
				}
				mSet.put("dhcp", "off");
				return ok("");
			case "proxy":
				if ("on".equals(r.get("status"))) {
					String addr = r.first("proxyaddress.bin");
					String port = r.get("proxy_port");
					if (addr == null || addr.isEmpty() || port == null || !port.matches("\\d{1,5}")) {
						return reply("err_param", "");
					}
					mSet.put("proxy_address", addr);
					mSet.put("proxy_port", port);
				}
				return put("proxy", r.get("status"), "on", "off");
			case "samba_launch":
				if ("on".equals(r.get("status")) && decrypt(r.first("enc.bin")) == null) {
					return reply("err_param", "");
				}
				return put("samba", r.get("status"), "on", "off");
			case "auto_time_sync":
				if ("off".equals(r.get("status")) && r.get("time") != null) {
					try {
						mClockOffset = timeFormat().parse(r.get("time")).getTime() - now();
					} catch (ParseException e) {
						return reply("err_param", "");
					}
				} else if ("on".equals(r.get("status"))) {
					mClockOffset = 0;
				}
				return put("time_sync", r.get("status"), "on", "off");
			case "auto_dl_eonkyo_launch":
			case "auto_dl_ttrack_launch":
				return put(type, r.get("status"), "on", "off");
			case "eonkyo_account": {
				String key = r.encrypted ? decrypt(r.first("enc.bin")) : null;
				if (key == null || key.isEmpty()) {
					return reply("err_auth_ng", "");
				}
				mSet.put("eonkyo_key", key);
				return ok("");
			}
			case "ttrack_account": {
				String user = r.first("user.bin");
				String pass = r.encrypted ? decrypt(r.first("enc.bin")) : null;
				if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
					return reply("err_auth_ng", "");
				}
				mSet.put("ttrack_user", user);
				mSet.put("ttrack_pass", pass);
				mSet.put("ttrack_country", r.get("country"));
				return ok("");
			}
			case "personal_inf_clr":
				mSet.remove("eonkyo_key");
				mSet.remove("ttrack_user");
				mSet.remove("ttrack_pass");
				for (Service s : mServices.values()) {
					s.history.clear();
				}
				return ok("");
			case "format":
				if (busy()) {
					return reply("err_busy", "");
				}
				if ("internal".equals(r.get("storage"))) {
					mLib.clear();
					stopPlayer();
				} else if ("usb".equals(r.get("storage"))) {
					if (!mUsbIn) {
						return reply("err_usb_disconnect", "");
					}
					mStick.children.clear();
				} else {
					return reply("err_param", "");
				}
				return ok("");
			case "version_up":
				if (mFwStart >= 0 || busy()) {
					return reply("err_busy", "");
				}
				mFwStart = now();
				return ok("");
			case "usb_audio":
				return put("vbus", r.get("vbus"), "on", "off");
			default:
				return reply("err_non_supported", "");
		}
	}

	private String put(String key, String value, String... allowed) {
		for (String a : allowed) {
			if (a.equals(value)) {
				mSet.put(key, value);
				return ok("");
			}
		}
		return reply("err_param", "");
	}

	private static boolean isIp(String s) {
		if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String p : s.split("\\.")) {
			if (Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}

	/** Opens an enc.bin part: Base64 of AES/ECB with PKCS#7 padding under the shared key. */
	static String decrypt(String b64) {
		if (b64 == null) {
			return null;
		}
		try {
			byte[] key = new byte[32];
			byte[] k = ENC_KEY.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(k, 0, key, 0, Math.min(k.length, 32));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(b64.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SimpleDateFormat timeFormat() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
	}

	private boolean busy() {
		return running(mRip) || running(mImport) || running(mBackup) || running(mRestore)
				|| running(mServices.get("dl_eonkyo").job) || running(mServices.get("dl_ttracks").job);
	}

	// =============================== history ===============================

	private String getHistory(String type, Req r) {
		Service s = mServices.get(type.equals("dl_eonkyo_inf") ? "dl_eonkyo" : type.equals("dl_ttrack_inf") ? "dl_ttracks" : "");
		if (s == null) {
			return reply("err_non_supported", "");
		}
		String action = r.get("action");
		if ("get_num".equals(action)) {
			return ok(el("num", s.history.size()));
		}
		int pos;
		try {
			pos = Integer.parseInt(r.get("resume_pos"));
		} catch (NumberFormatException e) {
			return reply("err_param", "");
		}
		if ("get_list".equals(action)) {
			StringBuilder sb = new StringBuilder();
			for (int i = pos; i < Math.min(pos + PAGE, s.history.size()); i++) {
				String[] h = s.history.get(i);
				sb.append("<item>").append(el("title", h[0])).append(el("artist", h[1]))
						.append(el("album_title", h[2])).append(el("date_time", h[3])).append("</item>");
			}
			return ok(sb.toString());
		}
		if ("get_detail".equals(action)) {
			if (pos < 0 || pos >= s.history.size()) {
				return reply("err_param", "");
			}
			return ok(el("no", pos + 1) + el("file", s.history.get(pos)[4]));
		}
		return reply("err_param", "");
	}

	// =============================== ctrl ===============================

	private String ctrl(String type, String action, Req r) {
		if (action == null) {
			return reply("err_param", "");
		}
		switch (type) {
			case "ripping":
				return ripping(action, r);
			case "content_edit":
				return contentEdit(action, r);
			case "usb_import":
				return usbImport(action, r);
			case "usb_backup":
				return usbBackup(action);
			case "usb_restore":
				return usbRestore(action, r);
			case "dl_eonkyo":
			case "dl_ttracks":
				return download(type, action);
			case "player":
				return player(action, r);
			default:
				return reply("err_non_supported", "");
		}
	}

	private String discError() {
		if (mTrayOpen) {
			return "err_tray_open";
		}
		return mDiscIn ? null : "err_disk_not_contain";
	}

	private String ripping(String action, Req r) {
		switch (action) {
			case "ready": {
				if (discError() != null) {
					return reply(discError(), "");
				}
				if (running(mRip) || running(mBackup) || running(mRestore)) {
					return reply("err_busy", "");
				}
				mLookup = match(mDisc);
				mRipState = "list_getting";
				mListReadyAt = now() + LIST_GETTING_MS;
				return ok("");
			}
			case "get_album_list":
				if (discError() != null) {
					return reply(discError(), "");
				}
				if (mRipState.equals("list_getting")) {
					return reply("err_busy", "");
				}
				return albumList(mLookup);
			case "get_album":
			case "get_jacket":
			case "check_album":
			case "start": {
				boolean needsDisc = action.equals("check_album") || action.equals("start");
				if (needsDisc && discError() != null) {
					return reply(discError(), "");
				}
				Candidate c = candidate(r.get("id"));
				if (c == null) {
					return reply("err_param", "");
				}
				if (action.equals("get_album")) {
					return ok(albumXml(c));
				}
				if (action.equals("get_jacket")) {
					return jacketReply(c.id, "cd-" + c.id);
				}
				if (action.equals("check_album")) {
					return reply(mLib.findAlbum(c.title, c.artist) != null ? "err_album_exist" : "ok", "");
				}
				if (running(mRip) || running(mBackup) || running(mRestore)) {
					return reply("err_busy", "");
				}
				String lvl = r.get("enc_lvl") == null || r.get("enc_lvl").equals("null") ? mSet.get("enc_lvl") : r.get("enc_lvl");
				mRipFormat = lvl.equals("uncompressed") ? "wav" : "flac";
				mRipAlbum = c;
				mRipState = "ripping";
				mRip = new Job(c.seconds.length) {
					@Override
					void step(int i) {
						MediaLibrary.Track t = mLib.add("CD/" + mRipAlbum.title, mRipAlbum.title, mRipAlbum.artist,
								mRipAlbum.titles[i], mRipAlbum.artist, mRipAlbum.genre, mRipAlbum.year, i + 1, mRipAlbum.seconds[i]);
						// the disc's art, as its candidate's jacket shows it
						mLib.setJacket(t, jacketBytes("cd-" + mRipAlbum.id));
					}

					@Override
					void finish() {
						mRipState = "complete";
					}
				};
				return ok("");
			}
			case "stop":
				if (running(mRip)) {
					mRip.stop();
				}
				mRipState = "stop";
				return ok("");
			default:
				return reply("err_non_supported", "");
		}
	}

	private Candidate candidate(String id) {
		for (Candidate c : mLookup) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** Title database entries whose track lengths match the given ones, as a disc lookup would. */
	private List<Candidate> match(int[] secs) {
		List<Candidate> out = new ArrayList<>();
		for (Candidate c : mTitleDb) {
			if (java.util.Arrays.equals(c.seconds, secs)) {
				out.add(c);
			}
		}
		return out;
	}

	private String albumList(List<Candidate> list) {
		if (list.isEmpty()) {
			return reply("err_no_contents", "");
		}
		StringBuilder sb = new StringBuilder(el("album_num", list.size()));
		for (Candidate c : list) {
			sb.append("<album_inf>").append(el("id", c.id)).append(el("album_title", c.title))
					.append(el("album_artist", c.artist)).append(el("track_num", c.seconds.length))
					.append(tracksXml(c)).append("</album_inf>");
		}
		return ok(sb.toString());
	}

	private String albumXml(Candidate c) {
		return "<album_inf>" + el("id", c.id) + el("album_title", c.title) + el("album_artist", c.artist)
				+ el("track_num", c.seconds.length) + tracksXml(c) + "</album_inf>";
	}

	private String tracksXml(Candidate c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.seconds.length; i++) {
			sb.append("<track_inf>").append(el("id", i + 1)).append(el("title", c.titles[i]))
					.append(el("artist", c.artist)).append(el("album_title", c.title))
					.append(el("album_artist", c.artist)).append(el("genre", c.genre)).append(el("year", c.year))
					.append(el("sample_num", 44100L * c.seconds[i])).append(el("bitrate", 1411))
					.append(el("sample_bits", 16)).append(el("sample_rate", 44100))
					.append(el("playback_time", c.seconds[i])).append("</track_inf>");
		}
		return sb.toString();
	}

	private String jacketReply(int id, String key) {
		if (jacketBytes(key) == null) {
			return reply("err_no_contents", "");
		}
		return ok("<album_inf>" + el("id", id) + el("jacket", "http://" + IP + ":" + PORT + "/jacket/" + key)
				+ "</album_inf>");
	}

	private byte[] jacketBytes(String key) {
		if (key.startsWith("cd-")) {
			try {
				int id = Integer.parseInt(key.substring(3));
				return id >= 1 && id <= mTitleDb.size() ? MediaLibrary.png((id * 40 & 255) << 16 | 120 << 8 | (200 - id * 30 & 255)) : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private String contentEdit(String action, Req r) {
		switch (action) {
			case "ready":
			case "get_album_info": {
				MediaLibrary.Track t = mLib.byPath(r.first("content.path"));
				if (t == null) {
					return reply("err_no_contents", "");
				}
				List<MediaLibrary.Track> ts = mLib.tracksOf(mLib.albumOf(t));
				int[] secs = new int[ts.size()];
				for (int i = 0; i < secs.length; i++) {
					secs[i] = ts.get(i).duration;
				}
				mLookup = match(secs);
				return action.equals("ready") ? ok("") : albumList(mLookup);
			}
			case "get_album_list":
				return albumList(mLookup);
			case "get_album":
			case "get_jacket": {
				Candidate c = candidate(r.get("id"));
				if (c == null) {
					return reply("err_param", "");
				}
				return action.equals("get_album") ? ok(albumXml(c)) : jacketReply(c.id, "cd-" + c.id);
			}
			case "get_track": {
				MediaLibrary.Track t = mLib.byPath(r.first("content.path"));
				if (t == null) {
					return reply("err_no_contents", "");
				}
				return ok("<track_inf>" + el("id", t.trackNo) + el("title", t.title) + el("artist", t.artist)
						+ el("album_title", t.album) + el("album_artist", mLib.albumArtist(t)) + el("genre", t.genre)
						+ el("year", mLib.year(t)) + el("sample_num", (long) MusicLibrary.SAMPLE_RATE * t.duration)
						+ el("sample_bits", MusicLibrary.BITS) + el("sample_rate", MusicLibrary.SAMPLE_RATE)
						+ el("bitrate", MusicLibrary.KBPS) + el("file_format", MusicLibrary.format(t)) + "</track_inf>");
			}
			case "tag_edit":
			case "jacket_chg":
			case "remove": {
				List<String> paths = r.list("content.path");
				List<MediaLibrary.Track> ts = new ArrayList<>();
				for (String p : paths) {
					MediaLibrary.Track t = mLib.byPath(p);
					if (t == null) {
						return reply("err_no_contents", "");
					}
					ts.add(t);
				}
				if (ts.isEmpty() || busy()) {
					return reply(ts.isEmpty() ? "err_param" : "err_busy", "");
				}
				if (action.equals("jacket_chg")) {
					if (r.image == null || r.image.length == 0) {
						return reply("err_param", "");
					}
					for (MediaLibrary.Track t : ts) {
						mLib.setJacket(t, r.image);
					}
				} else if (action.equals("remove")) {
					for (MediaLibrary.Track t : ts) {
						if (t == mPlaying) {
							stopPlayer();
						}
						mLib.remove(t);
					}
				} else {
					for (int i = 0; i < ts.size(); i++) {
						String[] tags = new String[7];
						String[] keys = {"title", "artist", "album_title", "album_artist", "id", "genre", "year"};
						for (int k = 0; k < keys.length; k++) {
							List<String> v = r.list(keys[k]);
							tags[k] = v.isEmpty() ? null : v.get(Math.min(i, v.size() - 1));
						}
						if (tags[4] != null && !tags[4].matches("\\d+")) {
							return reply("err_param", "");
						}
						mLib.editTags(ts.get(i), tags[0], tags[1], tags[2], tags[3],
								tags[4] == null ? null : Integer.valueOf(tags[4]), tags[5], tags[6]);
					}
				}
				return ok("");
			}
			default:
				return reply("err_non_supported", "");
		}
	}

	// =============================== USB ===============================

	private String usbImport(String action, Req r) {
		switch (action) {
			case "browse_content": {
				if (!mUsbIn) {
					return reply("err_usb_disconnect", "");
				}
				Node n = mStick.find(r.first("path.bin"));
				int pos;
				try {
					pos = Integer.parseInt(r.get("resume_pos"));
				} catch (NumberFormatException e) {
					return reply("err_param", "");
				}
				if (n == null || !n.folder) {
					return reply("err_param", "");
				}
				StringBuilder sb = new StringBuilder(el("total_file", n.children.size()));
				for (int i = pos; i < Math.min(pos + PAGE, n.children.size()); i++) {
					Node c = n.children.get(i);
					sb.append("<item>").append(el("name", c.name)).append(el("type", c.folder ? "folder" : "file"))
							.append("</item>");
				}
				return ok(sb.toString());
			}
			case "start": {
				if (!mUsbIn) {
					return reply("err_usb_disconnect", "");
				}
				if (busy()) {
					return reply("err_busy", "");
				}
				final List<Node> files = new ArrayList<>();
				final List<String> albums = new ArrayList<>();
				for (String p : r.list("path")) {
					Node n = mStick.find(p);
					if (n == null) {
						return reply("err_param", "");
					}
					String[] parts = p.split("/");
					String album = n.folder ? (n == mStick ? "USB" : n.name) : parts.length > 2 ? parts[parts.length - 2] : "USB";
					n.collect(files, albums, album);
				}
				if (files.isEmpty()) {
					return reply("err_no_contents", "");
				}
				mImportName = r.first("path");
				mImport = new Job(files.size()) {
					@Override
					void step(int i) {
						Node f = files.get(i);
						String title = f.name.replaceAll("^\\d+ ", "").replaceAll("\\.[^.]*$", "");
						if (mLib.findTrack(albums.get(i), title) == null) {
							mLib.add("USB/" + albums.get(i), albums.get(i), "Unknown Artist", title, "Unknown Artist", "",
									"", i + 1, 120 + 17 * (f.name.length() % 9));
						}
					}
				};
				return ok("");
			}
			case "stop":
				if (running(mImport)) {
					mImport.stop();
				}
				return ok("");
			default:
				return reply("err_non_supported", "");
		}
	}

	private String usbBackup(String action) {
		if (action.equals("stop")) {
			if (running(mBackup)) {
				mBackup.stop();
			}
			return ok("");
		}
		if (!action.equals("start")) {
			return reply("err_non_supported", "");
		}
		if (!mUsbIn) {
			return reply("err_usb_disconnect", "");
		}
		if (busy()) {
			return reply("err_busy", "");
		}
		if (mLib.size() == 0) {
			return reply("err_no_contents", "");
		}
		mBackupName = "BACKUP_" + timeFormat().format(new Date(now() + mClockOffset));
		final Node folder = new Node(mBackupName, true);
		final List<MusicLibrary.Saved> all = mLib.save();
		final int albums = mLib.albums().size();
		mBackup = new Job(all.size()) {
			@Override
			void step(int i) {
				MusicLibrary.Saved t = all.get(i);
				folder.add(new Node(t.album + "/" + t.title + "." + t.mime.substring(t.mime.indexOf('/') + 1), false));
			}

			@Override
			void finish() {
				folder.backup = all;
				folder.albums = albums;
				mStick.add(folder);
			}
		};
		return ok("");
	}

	private String usbRestore(String action, Req r) {
		switch (action) {
			case "get_list": {
				if (!mUsbIn) {
					return reply("err_usb_disconnect", "");
				}
				StringBuilder sb = new StringBuilder();
				for (Node n : mStick.children) {
					if (n.backup != null) {
						sb.append("<item>").append(backupInfo(n.name, n.backup.size(), n.albums))
								.append("</item>");
					}
				}
				return ok(sb.toString());
			}
			case "start": {
				if (busy()) {
					return reply("err_busy", "");
				}
				Node n = mStick.find(r.first("path"));
				if (n == null || n.backup == null) {
					return reply("err_param", "");
				}
				final List<MusicLibrary.Saved> all = n.backup;
				stopPlayer();
				mLib.clear();
				mRestore = new Job(all.size()) {
					@Override
					void step(int i) {
						mLib.restore(all.get(i));
					}
				};
				return ok("");
			}
			case "stop":
				if (running(mRestore)) {
					mRestore.stop();
				}
				return ok("");
			default:
				return reply("err_non_supported", "");
		}
	}

	// =============================== downloads ===============================

	private String download(String type, String action) {
		final Service s = mServices.get(type);
		if (!action.equals("start")) {
			return reply("err_non_supported", "");
		}
		boolean account = type.equals("dl_eonkyo") ? mSet.containsKey("eonkyo_key") : mSet.containsKey("ttrack_pass");
		if (!account) {
			return reply("err_auth_ng", "");
		}
		if (running(s.job) || running(mBackup) || running(mRestore)) {
			return reply("err_busy", "");
		}
		final List<String[]> items = new ArrayList<>(s.pending);
		s.pending.clear();
		s.job = new Job(items.size()) {
			@Override
			void step(int i) {
				String[] it = items.get(i);
				mLib.add("Downloads/" + it[2], it[2], it[1], it[0], it[1], "", "", i + 1, 200 + 10 * i);
				s.history.add(0, new String[]{it[0], it[1], it[2], timeFormat().format(new Date(now() + mClockOffset)),
						it[2] + "/" + it[0] + ".flac"});
			}
		};
		return ok("");
	}

	// =============================== player ===============================

	private String player(String action, Req r) {
		switch (action) {
			case "start": {
				MediaLibrary.Track t = mLib.byPath(r.first("content.path"));
				if (t == null) {
					return reply("err_no_contents", "");
				}
				if (t != mPlaying || mPlayStatus.equals("stop")) {
					mPlaying = t;
					mPos = 0;
					mSeq++;
				}
				setPlay("play");
				return ok("");
			}
			case "update_next": {
				String p = r.first("content.path");
				mNext = p == null ? null : mLib.byPath(p);
				return p != null && mNext == null ? reply("err_no_contents", "") : ok("");
			}
			case "pause":
			case "ff":
			case "rev":
				if (mPlayStatus.equals("stop")) {
					return reply("err_param", "");
				}
				setPlay(action);
				return ok("");
			case "seek": {
				if (mPlayStatus.equals("stop")) {
					return reply("err_param", "");
				}
				double to;
				try {
					to = Double.parseDouble(r.get("offset_sec"));
				} catch (RuntimeException e) {
					return reply("err_param", "");
				}
				if (to < 0 || to > mPlaying.duration) {
					return reply("err_param", "");
				}
				mPos = to;
				mPosAt = now();
				return ok("");
			}
			case "stop":
				stopPlayer();
				return ok("");
			default:
				return reply("err_non_supported", "");
		}
	}

	private void setPlay(String status) {
		mPlayStatus = status;
		mPosAt = now();
	}

	private void stopPlayer() {
		mPlayStatus = "stop";
		mPos = 0;
		mPlaying = null;
	}

	private String playInf() {
		StringBuilder sb = new StringBuilder(el("func_status", act(!mPlayStatus.equals("stop"))))
				.append(el("play_status", mPlayStatus)).append(el("seq_id", mSeq));
		MediaLibrary.Track t = mPlaying;
		if (t != null) {
			sb.append(progress(Math.floor(mPos), t.duration)).append(el("codec", MusicLibrary.format(t)))
					.append(el("bitrate", MusicLibrary.KBPS)).append(el("sample_bits", MusicLibrary.BITS))
					.append(el("sample_rate", MusicLibrary.SAMPLE_RATE));
		} else {
			sb.append(progress(0, 0));
		}
		return ok(sb.toString());
	}

	// =============================== time ===============================

	long now() {
		return System.currentTimeMillis();
	}

	/** Moves every running job and the player on to the present. */
	private void tick() {
		long now = now();
		if (mRipState.equals("list_getting") && now >= mListReadyAt) {
			mRipState = "list_complete";
		}
		for (Job j : new Job[]{mRip, mImport, mBackup, mRestore, mServices.get("dl_eonkyo").job,
				mServices.get("dl_ttracks").job}) {
			if (j != null) {
				j.advance(now);
			}
		}
		if (mFwStart >= 0 && now - mFwStart >= FW_DOWNLOAD_MS + FW_APPLY_MS) {
			mFwStart = -1;
			// The update installs the newest firmware the firmware index offers.
			if (Float.parseFloat(FirmwareIndex.sVersion) > Float.parseFloat(mSwVersion)) {
				mSwVersion = FirmwareIndex.sVersion;
			}
		}
		double speed = mPlayStatus.equals("play") ? 1 : mPlayStatus.equals("ff") ? 10 : mPlayStatus.equals("rev") ? -10 : 0;
		if (mPlaying != null && speed != 0) {
			mPos += speed * (now - mPosAt) / 1000.0;
			mPosAt = now;
			while (mPlaying != null && mPos >= mPlaying.duration) {
				double over = mPos - mPlaying.duration;
				if (mNext != null && mLib.contains(mNext)) {
					mPlaying = mNext;
					mNext = null;
					mSeq++;
					mPos = over;
					mPlayStatus = "play";
				} else {
					stopPlayer();
				}
			}
			if (mPos < 0) {
				mPos = 0;
				mPlayStatus = "play";
			}
		}
	}

	/** A job of total steps, one every STEP_MS from its start; a stopped job keeps its total and neither steps nor finishes. */
	abstract class Job {
		final long start = now();
		final int total;
		int done;
		boolean finished;
		boolean stopped;

		Job(int total) {
			this.total = total;
		}

		boolean active() {
			return !stopped && done < total;
		}

		void stop() {
			stopped = true;
		}

		void advance(long now) {
			if (stopped) {
				return;
			}
			long due = Math.min(total, (now - start) / STEP_MS);
			while (done < due) {
				step(done++);
			}
			if (!active() && !finished) {
				finished = true;
				finish();
			}
		}

		abstract void step(int i);

		void finish() {
		}
	}

	/** One title-database entry: an album as a disc lookup names it. */
	static class Candidate {
		final int id;
		final String title, artist, genre, year;
		final String[] titles;
		final int[] seconds;

		Candidate(int id, String title, String artist, String genre, String year, String[] titles, int[] seconds) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.genre = genre;
			this.year = year;
			this.titles = titles;
			this.seconds = seconds;
		}
	}

	/** A folder or file on the USB stick; a backup folder carries the library it saved. */
	static class Node {
		final String name;
		final boolean folder;
		final List<Node> children = new ArrayList<>();
		List<MusicLibrary.Saved> backup;
		int albums;

		Node(String name, boolean folder) {
			this.name = name;
			this.folder = folder;
		}

		Node add(Node n) {
			children.add(n);
			return n;
		}

		/** Finds "./a/b" (or "a/b"); "./" and "" are the top folder. */
		Node find(String path) {
			if (path == null) {
				return null;
			}
			Node n = this;
			for (String part : path.split("/")) {
				if (part.isEmpty() || part.equals(".")) {
					continue;
				}
				Node next = null;
				for (Node c : n.children) {
					if (c.name.equals(part)) {
						next = c;
					}
				}
				if (next == null) {
					return null;
				}
				n = next;
			}
			return n;
		}

		void collect(List<Node> files, List<String> albums, String album) {
			if (!folder) {
				files.add(this);
				albums.add(album);
				return;
			}
			for (Node c : children) {
				c.collect(files, albums, c.folder ? c.name : album);
			}
		}
	}

	/** A download service: the items bought and waiting, and what was downloaded before. */
	static class Service {
		final List<String[]> pending = new ArrayList<>();
		final List<String[]> history = new ArrayList<>();
		Job job;
	}
}
