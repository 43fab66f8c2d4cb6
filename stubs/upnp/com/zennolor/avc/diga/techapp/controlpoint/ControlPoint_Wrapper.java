/*
 * Stands in for the missing UPnP control-point library (formerly a native library) that ControlPoint
 * calls: a small working replacement in plain Java. SSDP discovery (M-SEARCH, replies, NOTIFY
 * alive/byebye, expiry), device descriptions, SOAP actions, GENA events and the phone's own small
 * media server. SSDP goes to 239.255.255.250:1900 unless the system property "controlpoint.ssdp"
 * ("host:port") points it elsewhere; search replies and NOTIFYs are received on the same socket.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlPoint_Wrapper {
	private static final String TAG = ControlPoint_Wrapper.class.getSimpleName();

	private static final String SSDP_DEFAULT = "239.255.255.250:1900";
	private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
	private static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	/** The renderer's streaming-queue service (ControlPoint.RENDERER_SERVICE_TD1), matched by its end */
	private static final String TDS = ":service:tidal:1";
	private static final long SEARCH_INTERVAL = 5000;
	private static final int SUBSCRIBE_TIMEOUT = 1800;

	private static Context sContext;
	private static DeviceUpnpList sList;
	/** uuid ("uuid:...") -> device */
	private static final Map<String, DeviceUpnp> sDevices = new LinkedHashMap<String, DeviceUpnp>();
	/** uuid -> time of its last search reply or alive */
	private static final Map<String, Long> sSeen = new ConcurrentHashMap<String, Long>();
	private static final Set<String> sFetching = Collections.synchronizedSet(new HashSet<String>());
	private static volatile String sServer;
	private static volatile String sRenderer;
	private static DatagramSocket sSsdp;
	private static InetSocketAddress sTarget;
	private static Thread sSearchRoot;
	private static Thread sSearchDms;
	private static Thread sSearchDmr;
	private static ServerSocket sEvents;
	private static Timer sTimer;
	/** callback path -> subscription */
	private static final Map<String, Sub> sSubs = new ConcurrentHashMap<String, Sub>();
	private static int sSubNo;
	private static ServerSocket sDms;
	private static String sDmsBase;
	/** content number -> {object id (path or content: URI), mime type, DIDL-Lite} */
	private static final Map<String, String[]> sDmsContents = new ConcurrentHashMap<String, String[]>();
	private static int sDmsNo;

	private ControlPoint_Wrapper() {
	}

	/* ---------------- engine ---------------- */

	public static void setContext(Context context) {
		sContext = context;
	}

	public static synchronized int startUpnpd(String dir, byte[] seed) {
		if (sSsdp != null) {
			return 0;
		}
		try {
			String[] t = System.getProperty("controlpoint.ssdp", SSDP_DEFAULT).split(":");
			sTarget = new InetSocketAddress(t[0], Integer.parseInt(t[1]));
			if (sTarget.getAddress().isMulticastAddress()) {
				MulticastSocket m;
				try {
					m = new MulticastSocket(sTarget.getPort());
				} catch (IOException e) {
					m = new MulticastSocket();
				}
				m.joinGroup(sTarget.getAddress());
				sSsdp = m;
			} else {
				sSsdp = new DatagramSocket();
			}
			sSsdp.setSoTimeout(1000);
			sEvents = new ServerSocket(0);
			sTimer = new Timer("upnp-renew", true);
		} catch (IOException e) {
			MyLog.e(true, TAG, "startUpnpd " + e);
			stopUpnpd();
			return -1;
		}
		final DatagramSocket ssdp = sSsdp;
		daemon(new Runnable() {
			public void run() {
				receiveSsdp(ssdp);
			}
		});
		serve(sEvents, new Http() {
			public void handle(String method, String path, Map<String, String> h, byte[] body, OutputStream out) throws IOException {
				Sub s = sSubs.get(path);
				if (!"NOTIFY".equals(method) || s == null) {
					out.write("HTTP/1.1 412 Precondition Failed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					return;
				}
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				ControlPoint.getInstance().notify_subscriber_callback(s.mName, s.mKind,
						new String(body, StandardCharsets.UTF_8), toInt(h.get("SEQ"), 0));
			}
		});
		return 0;
	}

	public static synchronized void stopUpnpd() {
		stopMsrchRootDevice();
		stopMsrchMediaServer();
		stopMsrchMediaRenderer();
		for (Sub s : new ArrayList<Sub>(sSubs.values())) {
			unRegSubscribe(s.mUuid, s.mName);
		}
		endDMS();
		close(sSsdp);
		close(sEvents);
		if (sTimer != null) {
			sTimer.cancel();
		}
		sSsdp = null;
		sEvents = null;
		sTimer = null;
		synchronized (sDevices) {
			sDevices.clear();
		}
		sSeen.clear();
		sServer = null;
		sRenderer = null;
	}

	/* ---------------- discovery ---------------- */

	public static void setDeviceListInstance(DeviceUpnpList list) {
		sList = list;
	}

	/** Fills the list given to setDeviceListInstance with the known devices of that kind (0 DMR, 1 DMS). */
	public static void getDeviceList(int kind) {
		DeviceUpnpList list = sList;
		if (list == null) {
			return;
		}
		synchronized (sDevices) {
			for (DeviceUpnp d : sDevices.values()) {
				if (d.mKind == kind) {
					list.add(d);
				}
			}
		}
	}

	public static synchronized int startMsrchRootDevice(int mx) {
		stopMsrchRootDevice();
		sSearchRoot = searchLoop("upnp:rootdevice", mx);
		return 0;
	}

	public static synchronized int stopMsrchRootDevice() {
		sSearchRoot = stop(sSearchRoot);
		return 0;
	}

	public static synchronized int startMsrchMediaServer(int mx) {
		stopMsrchMediaServer();
		sSearchDms = searchLoop("urn:schemas-upnp-org:device:MediaServer:1", mx);
		return 0;
	}

	public static synchronized int stopMsrchMediaServer() {
		sSearchDms = stop(sSearchDms);
		return 0;
	}

	public static synchronized int startMsrchMediaRenderer(int mx) {
		stopMsrchMediaRenderer();
		sSearchDmr = searchLoop("urn:schemas-upnp-org:device:MediaRenderer:1", mx);
		return 0;
	}

	public static synchronized int stopMsrchMediaRenderer() {
		sSearchDmr = stop(sSearchDmr);
		return 0;
	}

	/** Blocking search for one target ("uuid:..."): 1 when it answered within 3 s, 0 when not, -1 when not started. */
	public static int msearch(String st) {
		long t0 = System.currentTimeMillis();
		if (!send(st, 1)) {
			return -1;
		}
		for (int i = 0; i < 30; i++) {
			Long seen = sSeen.get(st);
			if (seen != null && seen >= t0) {
				return 1;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return 0;
	}

	public static String getFriendlyName(String uuid) {
		DeviceUpnp d = device(uuid);
		return d == null ? null : d.mFriendlyName;
	}

	public static int setMediaServer(String uuid) {
		if (device(uuid) == null) {
			return -1;
		}
		sServer = uuid;
		return 0;
	}

	public static int setMediaRenderer(String uuid) {
		if (device(uuid) == null) {
			return -1;
		}
		sRenderer = uuid;
		return 0;
	}

	private static Thread searchLoop(final String st, final int mx) {
		return daemon(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted() && send(st, mx)) {
					try {
						Thread.sleep(SEARCH_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}

	private static Thread stop(Thread t) {
		if (t != null) {
			t.interrupt();
		}
		return null;
	}

	private static boolean send(String st, int mx) {
		DatagramSocket s = sSsdp;
		if (s == null) {
			return false;
		}
		String m = "M-SEARCH * HTTP/1.1\r\nHOST: " + sTarget.getHostString() + ":" + sTarget.getPort()
				+ "\r\nMAN: \"ssdp:discover\"\r\nMX: " + Math.max(mx, 1) + "\r\nST: " + st + "\r\n\r\n";
		byte[] b = m.getBytes(StandardCharsets.US_ASCII);
		try {
			s.send(new DatagramPacket(b, b.length, sTarget));
			return true;
		} catch (IOException e) {
			MyLog.d(true, TAG, "M-SEARCH " + e);
			return !s.isClosed();
		}
	}

	private static void receiveSsdp(DatagramSocket s) {
		byte[] buf = new byte[8192];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				onSsdp(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
				// only the expiry check below
			} catch (IOException e) {
				break;
			}
			long now = System.currentTimeMillis();
			List<DeviceUpnp> gone = new ArrayList<DeviceUpnp>();
			synchronized (sDevices) {
				for (DeviceUpnp d : new ArrayList<DeviceUpnp>(sDevices.values())) {
					if (d.mExpiry < now) {
						sDevices.remove(d.mUDN);
						gone.add(d);
					}
				}
			}
			for (DeviceUpnp d : gone) {
				notifyChange(d);
			}
		}
	}

	/** A search reply or a NOTIFY */
	private static void onSsdp(String msg) {
		Map<String, String> h = head(msg);
		String first = h.get("");
		boolean reply = first.startsWith("HTTP/");
		String usn = h.get("USN");
		if ((!reply && !first.startsWith("NOTIFY")) || usn == null) {
			return;
		}
		final String uuid = usn.split("::")[0];
		if ("ssdp:byebye".equals(h.get("NTS"))) {
			DeviceUpnp d;
			synchronized (sDevices) {
				d = sDevices.remove(uuid);
			}
			if (d != null) {
				notifyChange(d);
			}
			return;
		}
		long now = System.currentTimeMillis();
		sSeen.put(uuid, now);
		String cc = h.get("CACHE-CONTROL");
		final long expiry = now + 1000L * (cc != null && cc.contains("=") ? toInt(cc.substring(cc.indexOf('=') + 1).trim(), 1800) : 1800);
		final String location = h.get("LOCATION");
		DeviceUpnp d = device(uuid);
		if (d != null && (location == null || location.equals(d.mLocation))) {
			d.mExpiry = expiry;
			// a search reply or alive of a known device is passed on too, at most once a second
			if (now - d.mNotified > 1000) {
				d.mNotified = now;
				notifyChange(d);
			}
		} else if (location != null && sFetching.add(uuid)) {
			// new, or moved to another address: its description is read (again)
			daemon(new Runnable() {
				public void run() {
					try {
						DeviceUpnp nd = describe(location);
						if (nd != null && uuid.equals(nd.mUDN)) {
							nd.mExpiry = expiry;
							nd.mNotified = System.currentTimeMillis();
							synchronized (sDevices) {
								sDevices.put(uuid, nd);
							}
							notifyChange(nd);
						}
					} finally {
						sFetching.remove(uuid);
					}
				}
			});
		}
	}

	private static void notifyChange(DeviceUpnp d) {
		if (d.mKind == ControlPoint.DEVICE_TYPE_DMS || d.mKind == ControlPoint.DEVICE_TYPE_DMR) {
			ControlPoint.getInstance().sendMessageSearchDevice(ControlPoint.MESSAGE_UPDATE_DEVICE,
					d.mKind == ControlPoint.DEVICE_TYPE_DMS ? ControlPoint.MESSAGE_FOUND_MEDIA_SERVER
							: ControlPoint.MESSAGE_FOUND_MEDIA_RENDERER, 0, null);
		}
	}

	/** Fetches and reads a device description */
	private static DeviceUpnp describe(String location) {
		try {
			String xml = http("GET", location, null, null);
			if (xml == null) {
				return null;
			}
			URL base = new URL(location);
			String urlBase = tag(xml, "URLBase");
			if (urlBase != null && urlBase.length() > 0) {
				base = new URL(urlBase);
			}
			DeviceUpnp d = new DeviceUpnp();
			d.mLocation = location;
			d.mUDN = tag(xml, "UDN");
			d.mFriendlyName = tag(xml, "friendlyName");
			d.mDeviceType = tag(xml, "deviceType");
			if (d.mDeviceType != null && d.mDeviceType.contains(":device:MediaRenderer:")) {
				d.mKind = ControlPoint.DEVICE_TYPE_DMR;
			} else if (d.mDeviceType != null && d.mDeviceType.contains(":device:MediaServer:")) {
				d.mKind = ControlPoint.DEVICE_TYPE_DMS;
			}
			for (String icon : blocks(xml, "icon")) {
				d.mIcons.add(new DeviceUpnp.Icon(new URL(base, tag(icon, "url")).toString()));
			}
			for (String s : blocks(xml, "service")) {
				String control = tag(s, "controlURL");
				String event = tag(s, "eventSubURL");
				d.mServices.put(tag(s, "serviceType"), new String[] { control == null ? null : new URL(base, control).toString(),
						event == null ? null : new URL(base, event).toString() });
			}
			byte[] ip = InetAddress.getByName(base.getHost()).getAddress();
			d.mIpAddr = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
			return d;
		} catch (Exception e) {
			MyLog.d(true, TAG, "description " + location + " " + e);
			return null;
		}
	}

	private static DeviceUpnp device(String uuid) {
		if (uuid == null) {
			return null;
		}
		synchronized (sDevices) {
			return sDevices.get(uuid);
		}
	}

	/** {type, controlURL, eventSubURL} of the device's service of that type (or ending with it) */
	private static String[] service(String uuid, String type) {
		DeviceUpnp d = device(uuid);
		if (d != null) {
			for (Map.Entry<String, String[]> e : d.mServices.entrySet()) {
				if (e.getKey() != null && (e.getKey().equals(type) || e.getKey().endsWith(type))) {
					return new String[] { e.getKey(), e.getValue()[0], e.getValue()[1] };
				}
			}
		}
		return null;
	}

	/* ---------------- SOAP ---------------- */

	/** Sends one action; returns the response envelope, or null on any failure */
	private static String call(String uuid, String type, String action, String... args) {
		String[] svc = service(uuid, type);
		if (svc == null || svc[1] == null) {
			MyLog.d(true, TAG, action + ": no " + type + " on " + uuid);
			return null;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<s:Body><u:" + action + " xmlns:u=\"" + svc[0] + "\">");
		for (int i = 0; i + 1 < args.length; i += 2) {
			sb.append('<').append(args[i]).append('>').append(esc(args[i + 1])).append("</").append(args[i]).append('>');
		}
		sb.append("</u:").append(action).append("></s:Body></s:Envelope>");
		return http("POST", svc[1], "\"" + svc[0] + "#" + action + "\"", sb.toString());
	}

	/** GET, or POST of a SOAP body; the reply body on 200, else null */
	private static String http(String method, String url, String soapAction, String body) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(15000);
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
				c.setRequestProperty("SOAPACTION", soapAction);
				OutputStream o = c.getOutputStream();
				o.write(body.getBytes(StandardCharsets.UTF_8));
				o.close();
			}
			int code = c.getResponseCode();
			InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
			String r = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
			if (code != 200) {
				MyLog.d(true, TAG, url + " " + soapAction + " -> " + code + " " + r);
				return null;
			}
			return r;
		} catch (IOException e) {
			MyLog.d(true, TAG, url + " " + e);
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static int browse(DmcBrowseRes res, String r) {
		if (r == null) {
			return -1;
		}
		if (res != null) {
			res.mResult = tag(r, "Result");
			res.mNumberReturned = toInt(tag(r, "NumberReturned"), 0);
			res.mTotalMatches = toInt(tag(r, "TotalMatches"), 0);
		}
		return 0;
	}

	public static int actionBrowse(String objId, String flag, String filter, int start, int count, String sort, DmcBrowseRes res) {
		return actionBrowseFromUUID(sServer, objId, flag, filter, start, count, sort, res);
	}

	public static int actionBrowseFromUUID(String uuid, String objId, String flag, String filter, int start, int count, String sort,
			DmcBrowseRes res) {
		return browse(res, call(uuid, CDS, "Browse", "ObjectID", objId, "BrowseFlag", flag, "Filter", filter,
				"StartingIndex", "" + start, "RequestedCount", "" + count, "SortCriteria", sort));
	}

	public static int actionSearch(String containerId, String criteria, String filter, int start, int count, String sort, DmcSearchRes res) {
		return actionSearchFromUUID(sServer, containerId, criteria, filter, start, count, sort, res);
	}

	public static int actionSearchFromUUID(String uuid, String containerId, String criteria, String filter, int start, int count,
			String sort, DmcSearchRes res) {
		return browse(res, call(uuid, CDS, "Search", "ContainerID", containerId, "SearchCriteria", criteria, "Filter", filter,
				"StartingIndex", "" + start, "RequestedCount", "" + count, "SortCriteria", sort));
	}

	public static int actionGetSearchCapabilities(DmcSearchCapRes res) {
		return actionGetSearchCapabilitiesFromUUID(sServer, res);
	}

	public static int actionGetSearchCapabilitiesFromUUID(String uuid, DmcSearchCapRes res) {
		String r = call(uuid, CDS, "GetSearchCapabilities");
		if (r == null) {
			return -1;
		}
		res.mSearchCaps = tag(r, "SearchCaps");
		return 0;
	}

	public static long actionGetSystemUpdateID() {
		String r = call(sServer, CDS, "GetSystemUpdateID");
		return r == null ? -1 : toLong(tag(r, "Id"), -1);
	}

	/** AVTransport / RenderingControl / ConnectionManager of the selected renderer, InstanceID 0 */
	private static String avt(String action, String... args) {
		String[] a = new String[args.length + 2];
		a[0] = "InstanceID";
		a[1] = "0";
		System.arraycopy(args, 0, a, 2, args.length);
		return call(sRenderer, AVT, action, a);
	}

	private static int ok(String r) {
		return r == null ? -1 : 0;
	}

	public static int actionGetTransportInfo(int instance, long cp, DmcTransportInfoRes res) {
		String r = avt("GetTransportInfo");
		if (r == null) {
			return -1;
		}
		res.mState = tag(r, "CurrentTransportState");
		res.mStatus = tag(r, "CurrentTransportStatus");
		res.mSpeed = tag(r, "CurrentSpeed");
		return 0;
	}

	public static int actionGetPositionInfo(int instance, long cp, DmcPositionInfoRes res) {
		String r = avt("GetPositionInfo");
		if (r == null) {
			return -1;
		}
		res.mTrack = toInt(tag(r, "Track"), 0);
		res.mTrackDuration = tag(r, "TrackDuration");
		res.mRelTime = tag(r, "RelTime");
		res.mAbsTime = tag(r, "AbsTime");
		res.mTrackURI = tag(r, "TrackURI");
		return 0;
	}

	public static int actionGetMediaInfo(int instance, long cp, DmcMediaInfoRes res) {
		String r = avt("GetMediaInfo");
		if (r == null) {
			return -1;
		}
		res.mCurrentUri = tag(r, "CurrentURI");
		res.mCurrentUriMetaData = tag(r, "CurrentURIMetaData");
		res.mDuration = tag(r, "MediaDuration");
		return 0;
	}

	public static int actionSetAVTransportURI(int instance, long cp, String uri, String metaData) {
		return ok(avt("SetAVTransportURI", "CurrentURI", uri, "CurrentURIMetaData", metaData));
	}

	public static int actionSetNextAVTransportURI(int instance, long cp, String uri, String metaData) {
		return ok(avt("SetNextAVTransportURI", "NextURI", uri, "NextURIMetaData", metaData));
	}

	public static int actionPlay(int instance, long cp, String speed) {
		return ok(avt("Play", "Speed", speed));
	}

	public static int actionSeek(int instance, long cp, String unit, String target) {
		return ok(avt("Seek", "Unit", unit, "Target", target));
	}

	public static int actionPause(int instance, long cp) {
		return ok(avt("Pause"));
	}

	public static int actionStop(int instance, long cp) {
		return ok(avt("Stop"));
	}

	public static int actionNext(int instance, long cp) {
		return ok(avt("Next"));
	}

	public static int actionPrevious(int instance, long cp) {
		return ok(avt("Previous"));
	}

	public static int actionSetPlayMode(int instance, long cp, String mode) {
		return ok(avt("SetPlayMode", "NewPlayMode", mode));
	}

	public static int actionGetVolume(int instance, String channel) {
		return actionGetVolumeWithUUID(sRenderer, instance, channel);
	}

	public static int actionGetVolumeWithUUID(String uuid, int instance, String channel) {
		String r = call(uuid, RCS, "GetVolume", "InstanceID", "0", "Channel", channel);
		return r == null ? -1 : toInt(tag(r, "CurrentVolume"), -1);
	}

	public static int actionSetVolume(int instance, String channel, int volume) {
		return actionSetVolumeWithUUID(sRenderer, instance, channel, volume);
	}

	public static int actionSetVolumeWithUUID(String uuid, int instance, String channel, int volume) {
		return ok(call(uuid, RCS, "SetVolume", "InstanceID", "0", "Channel", channel, "DesiredVolume", "" + volume));
	}

	public static int actionGetMute(int instance, String channel) {
		String r = call(sRenderer, RCS, "GetMute", "InstanceID", "0", "Channel", channel);
		if (r == null) {
			return -1;
		}
		String m = tag(r, "CurrentMute");
		return "1".equals(m) || "true".equalsIgnoreCase(m) ? 1 : 0;
	}

	public static int actionSetMute(int instance, String channel, int mute) {
		return ok(call(sRenderer, RCS, "SetMute", "InstanceID", "0", "Channel", channel, "DesiredMute", "" + mute));
	}

	public static int actionGetProtocolInfo(int instance, DmcProtocolInfoRes res) {
		return getMediaRendererProtocolInfo(sRenderer, res);
	}

	public static int getMediaRendererProtocolInfo(String uuid, DmcProtocolInfoRes res) {
		String r = call(uuid, CMS, "GetProtocolInfo");
		if (r == null) {
			return -1;
		}
		res.mSource = tag(r, "Source");
		res.mSink = tag(r, "Sink");
		return 0;
	}

	/** Hands the renderer a queue of the streaming service's tracks; controllerId names this app. */
	public static int actionX_SetTIDALTracks(int instance, String controllerId, String userId, String password, String quality,
			int startIndex, String trackIds) {
		return ok(call(sRenderer, TDS, "X_SetTIDALTracks", "InstanceID", "0", "ControllerID", controllerId, "UserID", userId,
				"Password", password, "SoundQuality", quality, "StartIndex", "" + startIndex, "TrackIDs", trackIds));
	}

	public static int actionX_EditTIDALTracks(int instance, String controllerId, String editType, String value) {
		return ok(call(sRenderer, TDS, "X_EditTIDALTracks", "InstanceID", "0", "ControllerID", controllerId, "EditType", editType,
				"EditValue", value));
	}

	public static int actionX_SetTIDALSoundQuality(int instance, String controllerId, String quality) {
		return ok(call(sRenderer, TDS, "X_SetTIDALSoundQuality", "InstanceID", "0", "ControllerID", controllerId, "SoundQuality",
				quality));
	}

	/* ---------------- GENA ---------------- */

	private static class Sub {
		String mUuid;
		String mName;
		String mType;
		String mUrl;
		String mSid;
		String mPath;
		int mKind;
		TimerTask mRenew;
	}

	public static synchronized int regSubscribe(String uuid, String serviceType, String name) {
		String[] svc = service(uuid, serviceType);
		if (svc == null || svc[2] == null || sEvents == null) {
			return -1;
		}
		unRegSubscribe(uuid, name);
		Sub s = new Sub();
		s.mUuid = uuid;
		s.mName = name;
		s.mType = serviceType;
		s.mUrl = svc[2];
		s.mKind = device(uuid).mKind;
		s.mPath = "/ev/" + (++sSubNo);
		sSubs.put(s.mPath, s);
		String host;
		try {
			host = localIp(new URL(s.mUrl).getHost());
		} catch (IOException e) {
			host = null;
		}
		Map<String, String> r = host == null ? null : gena("SUBSCRIBE", s.mUrl, "CALLBACK",
				"<http://" + host + ":" + sEvents.getLocalPort() + s.mPath + ">", "NT", "upnp:event", "TIMEOUT", "Second-" + SUBSCRIBE_TIMEOUT);
		if (r == null || r.get("SID") == null) {
			sSubs.remove(s.mPath);
			return -1;
		}
		s.mSid = r.get("SID");
		scheduleRenew(s, r.get("TIMEOUT"));
		return 0;
	}

	public static synchronized int unRegSubscribe(String uuid, String name) {
		for (Sub s : sSubs.values()) {
			if (s.mUuid.equals(uuid) && s.mName.equals(name)) {
				sSubs.remove(s.mPath);
				if (s.mRenew != null) {
					s.mRenew.cancel();
				}
				return gena("UNSUBSCRIBE", s.mUrl, "SID", s.mSid) == null ? -1 : 0;
			}
		}
		return -1;
	}

	private static void scheduleRenew(final Sub s, String timeout) {
		int secs = timeout != null && timeout.startsWith("Second-") ? toInt(timeout.substring(7), SUBSCRIBE_TIMEOUT) : SUBSCRIBE_TIMEOUT;
		s.mRenew = new TimerTask() {
			public void run() {
				Map<String, String> r = gena("SUBSCRIBE", s.mUrl, "SID", s.mSid, "TIMEOUT", "Second-" + SUBSCRIBE_TIMEOUT);
				if (r != null) {
					scheduleRenew(s, r.get("TIMEOUT"));
				} else if (sSubs.get(s.mPath) == s) {
					// the device forgot us: a new subscription
					regSubscribe(s.mUuid, s.mType, s.mName);
				}
			}
		};
		if (sTimer != null) {
			sTimer.schedule(s.mRenew, Math.max(secs / 2, 1) * 1000L);
		}
	}

	/** SUBSCRIBE / UNSUBSCRIBE; the reply headers on 200, else null */
	private static Map<String, String> gena(String method, String url, String... headers) {
		Socket so = new Socket();
		try {
			URL u = new URL(url);
			int port = u.getPort() < 0 ? 80 : u.getPort();
			so.connect(new InetSocketAddress(u.getHost(), port), 5000);
			so.setSoTimeout(10000);
			StringBuilder sb = new StringBuilder(method + " " + u.getFile() + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + port + "\r\n");
			for (int i = 0; i + 1 < headers.length; i += 2) {
				sb.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
			}
			sb.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
			so.getOutputStream().write(sb.toString().getBytes(StandardCharsets.US_ASCII));
			Map<String, String> h = head(readHead(new BufferedInputStream(so.getInputStream())));
			if (h.get("").contains(" 200")) {
				return h;
			}
			MyLog.d(true, TAG, method + " " + url + " -> " + h.get(""));
		} catch (IOException e) {
			MyLog.d(true, TAG, method + " " + url + " " + e);
		} finally {
			close(so);
		}
		return null;
	}

	/* ---------------- the phone's own media server ---------------- */

	public static int initDMS(String name, String descr, String production) {
		return 0;
	}

	/** Starts the HTTP server of the phone's contents; ip and port are chosen here when not given. */
	public static synchronized int startServerDMS(String name, String rootDir, String ip, String nic, String port) {
		if (sDms != null) {
			return 0;
		}
		try {
			sDms = new ServerSocket(toInt(port, 0));
			if (ip == null) {
				ip = localIp(sTarget != null ? sTarget.getHostString() : SSDP_DEFAULT.split(":")[0]);
			}
			sDmsBase = "http://" + ip + ":" + sDms.getLocalPort();
		} catch (IOException e) {
			MyLog.e(true, TAG, "startServerDMS " + e);
			return -1;
		}
		serve(sDms, new Http() {
			public void handle(String method, String path, Map<String, String> h, byte[] body, OutputStream out) throws IOException {
				serveContent(method, path, h, out);
			}
		});
		return 0;
	}

	public static synchronized int stopServerDMS() {
		close(sDms);
		sDms = null;
		return 0;
	}

	public static int deleteContentDMS() {
		sDmsContents.clear();
		return 0;
	}

	public static int endDMS() {
		stopServerDMS();
		return deleteContentDMS();
	}

	/** Publishes a file path or a content: URI; returns its number, the DIDL-Lite in res. */
	public static synchronized int addContentDMS(String objId, String fname, String classId, DmsContentDetail detail,
			DmsContentMetaDataRes res) {
		if (sDms == null || objId == null) {
			return -1;
		}
		String mime;
		long size;
		String name = objId.substring(objId.lastIndexOf('/') + 1);
		try {
			if (objId.startsWith("content:")) {
				ContentResolver cr = sContext.getContentResolver();
				mime = cr.getType(Uri.parse(objId));
				AssetFileDescriptor fd = cr.openAssetFileDescriptor(Uri.parse(objId), "r");
				size = fd.getLength();
				fd.close();
			} else {
				File f = new File(objId);
				if (!f.isFile()) {
					return -1;
				}
				size = f.length();
				mime = URLConnection.guessContentTypeFromName(name);
			}
		} catch (Exception e) {
			MyLog.d(true, TAG, "addContentDMS " + objId + " " + e);
			return -1;
		}
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
		if (mime == null) {
			mime = "mp3".equals(ext) ? "audio/mpeg" : "audio/" + (ext.length() > 0 ? ext : "mpeg");
		}
		int no = ++sDmsNo;
		String url = sDmsBase + "/content/" + no + (ext.length() > 0 ? "." + ext : "");
		DmsContentDetail dt = detail != null ? detail : new DmsContentDetail();
		long sec = dt.mDuration;
		String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + no + "\" parentID=\"0\" restricted=\"1\">"
				+ "<dc:title>" + esc(dt.mTitle != null ? dt.mTitle : fname != null ? fname : name) + "</dc:title>"
				+ (dt.mArtist != null ? "<upnp:artist>" + esc(dt.mArtist) + "</upnp:artist>" : "")
				+ (dt.mAlbum != null ? "<upnp:album>" + esc(dt.mAlbum) + "</upnp:album>" : "")
				+ "<upnp:class>" + (classId != null ? classId : "object.item.audioItem.musicTrack") + "</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:" + mime + ":*\" size=\"" + size + "\" duration=\""
				+ String.format(Locale.US, "%d:%02d:%02d.000", sec / 3600, sec / 60 % 60, sec % 60) + "\">" + esc(url) + "</res>"
				+ "</item></DIDL-Lite>";
		sDmsContents.put("" + no, new String[] { objId, mime, didl, url });
		if (res != null) {
			res.mContentMetaData = "<?xml version=\"1.0\"?>" + didl;
		}
		return no;
	}

	public static int getContentMetaDataDMS(String url, DmsContentMetaDataRes res) {
		for (String[] c : sDmsContents.values()) {
			if (c[3].equals(url)) {
				res.mContentMetaData = "<?xml version=\"1.0\"?>" + c[2];
				return 0;
			}
		}
		return -1;
	}

	/** GET / HEAD /content/N[.ext], Range welcome */
	private static void serveContent(String method, String path, Map<String, String> h, OutputStream out) throws IOException {
		String no = path.startsWith("/content/") ? path.substring(9).split("\\.")[0] : "";
		String[] c = sDmsContents.get(no);
		InputStream in = null;
		long size = -1;
		if (c != null) {
			try {
				if (c[0].startsWith("content:")) {
					AssetFileDescriptor fd = sContext.getContentResolver().openAssetFileDescriptor(Uri.parse(c[0]), "r");
					size = fd.getLength();
					in = fd.createInputStream();
				} else {
					size = new File(c[0]).length();
					in = new FileInputStream(c[0]);
				}
			} catch (Exception e) {
				in = null;
			}
		}
		if (in == null) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		try {
			long from = 0;
			long to = size - 1;
			String range = h.get("RANGE");
			if (range != null && range.startsWith("bytes=")) {
				String[] r = range.substring(6).split("-", 2);
				if (r[0].trim().length() > 0) {
					from = toLong(r[0].trim(), 0);
					if (r.length > 1 && r[1].trim().length() > 0) {
						to = Math.min(toLong(r[1].trim(), to), size - 1);
					}
				} else if (r.length > 1) {
					from = Math.max(0, size - toLong(r[1].trim(), 0));
				}
				if (from > to) {
					out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + size + "\r\nContent-Length: 0\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					return;
				}
			}
			out.write(((range != null ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size + "\r\n"
					: "HTTP/1.1 200 OK\r\n") + "Content-Type: " + c[1] + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + (to - from + 1)
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if ("HEAD".equals(method)) {
				return;
			}
			for (long skipped = 0; skipped < from;) {
				long n = in.skip(from - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			byte[] buf = new byte[16384];
			for (long left = to - from + 1; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			in.close();
		}
	}

	/* ---------------- small helpers ---------------- */

	private interface Http {
		void handle(String method, String path, Map<String, String> headers, byte[] body, OutputStream out) throws IOException;
	}

	/** Accepts on ss until it is closed; one thread per request, one request per connection. */
	private static void serve(final ServerSocket ss, final Http handler) {
		daemon(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					final Socket so;
					try {
						so = ss.accept();
					} catch (IOException e) {
						break;
					}
					daemon(new Runnable() {
						public void run() {
							try {
								so.setSoTimeout(15000);
								InputStream in = new BufferedInputStream(so.getInputStream());
								Map<String, String> h = head(readHead(in));
								String[] line = h.get("").split(" ");
								byte[] body = new byte[toInt(h.get("CONTENT-LENGTH"), 0)];
								for (int n = 0; n < body.length;) {
									int r = in.read(body, n, body.length - n);
									if (r < 0) {
										break;
									}
									n += r;
								}
								OutputStream out = so.getOutputStream();
								handler.handle(line[0], line.length > 1 ? line[1] : "/", h, body, out);
								out.flush();
							} catch (IOException e) {
								MyLog.d(false, TAG, "http " + e);
							} finally {
								close(so);
							}
						}
					});
				}
			}
		});
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		int state = 0;
		while (state < 4 && (c = in.read()) >= 0) {
			b.write(c);
			state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : c == '\r' ? 1 : 0;
		}
		return b.toString("ISO-8859-1");
	}

	/** Header lines by upper-case name; the first line under "" */
	private static Map<String, String> head(String msg) {
		Map<String, String> h = new HashMap<String, String>();
		String[] lines = msg.split("\r?\n");
		h.put("", lines[0]);
		for (int i = 1; i < lines.length; i++) {
			int k = lines[i].indexOf(':');
			if (k > 0) {
				h.put(lines[i].substring(0, k).trim().toUpperCase(Locale.US), lines[i].substring(k + 1).trim());
			}
		}
		return h;
	}

	/** The address of this machine that reaches host */
	private static String localIp(String host) throws IOException {
		DatagramSocket s = new DatagramSocket();
		try {
			s.connect(InetAddress.getByName(host), 1900);
			InetAddress a = s.getLocalAddress();
			return (a == null || a.isAnyLocalAddress() ? InetAddress.getLocalHost() : a).getHostAddress();
		} finally {
			s.close();
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "upnp");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) >= 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	/** Unescaped text of the first element with this local name, "" when empty, null when absent */
	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?(?:/>|>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>)", Pattern.DOTALL)
				.matcher(xml);
		return m.find() ? unesc(m.group(1) == null ? "" : m.group(1).trim()) : null;
	}

	/** Raw contents of every element with this local name */
	private static List<String> blocks(String xml, String name) {
		List<String> l = new ArrayList<String>();
		Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			l.add(m.group(1));
		}
		return l;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static int toInt(String s, int def) {
		return (int) toLong(s, def);
	}

	private static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
