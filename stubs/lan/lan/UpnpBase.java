/*
 * Stand-in LAN: the UPnP device part shared by the stand-in media server and renderer (and the hi-fi
 * unit and music server built on them). Serves its description, SOAP control and GENA events over
 * HTTP on its own loopback address; Ssdp announces it.
 */
package lan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves a UPnP device over HTTP on an ephemeral port at its own address. start() must run before
 * getLocation() is called, and stop() drops every subscription. handle() routes each request: the
 * description and icon are built in code, POST to /{service}/control goes to action(), SUBSCRIBE
 * and UNSUBSCRIBE to /{service}/event manage mSubs, and anything else goes to other(). event() and
 * the first reply to a new subscription queue GENA NOTIFY messages on one daemon thread, numbered
 * by each subscription's SEQ counter.
 */
public abstract class UpnpBase {
	protected final String mIp;
	protected volatile String mFriendlyName;
	protected final String mUuid;
	private String mModelName;
	private String mManufacturer = "Stand-in";
	private HttpServer mHttp;
	private ExecutorService mEvents;
	/** SID -> {service name, callback URL, next SEQ, expiry ms} */
	private final Map<String, Object[]> mSubs = new ConcurrentHashMap<>();

	/** A SOAP action refused with a UPnP error code */
	public static class Fault extends Exception {
		final int mCode;

		public Fault(int code, String description) {
			super(description);
			mCode = code;
		}
	}

	/** uuid without the "uuid:" prefix */
	protected UpnpBase(String ip, String friendlyName, String uuid, String modelName) {
		mIp = ip;
		mFriendlyName = friendlyName;
		mUuid = uuid;
		mModelName = modelName;
	}

	/** The name the description gives from now on (a device renamed from its settings) */
	public void setFriendlyName(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public void setModelName(String modelName) {
		mModelName = modelName;
	}

	public void setManufacturer(String manufacturer) {
		mManufacturer = manufacturer;
	}

	public String getIp() {
		return mIp;
	}

	/** "uuid:" + uuid, as the description and SSDP give it */
	public String getUdn() {
		return "uuid:" + mUuid;
	}

	public String getLocation() {
		return "http://" + mIp + ":" + mHttp.getAddress().getPort() + "/description.xml";
	}

	public abstract String getDeviceType();

	/** {short name, service type} of each service */
	protected abstract String[][] services();

	/** Runs one action; returns its out-arguments in order */
	protected abstract Map<String, String> action(String service, String action, Map<String, String> in) throws Fault;

	/** The evented variables of a service now, raw (escaped when sent) */
	protected abstract Map<String, String> evented(String service);

	/** Requests this device serves besides description, control and events; false when not its path */
	protected boolean other(HttpExchange x, String path) throws IOException {
		return false;
	}

	public synchronized void start() {
		if (mHttp != null) {
			return;
		}
		try {
			mHttp = HttpServer.create(new InetSocketAddress(mIp, 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, mFriendlyName);
			t.setDaemon(true);
			return t;
		}));
		mEvents = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, mFriendlyName + " events");
			t.setDaemon(true);
			return t;
		});
		mHttp.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		});
		mHttp.start();
	}

	public synchronized void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mEvents.shutdownNow();
			mHttp = null;
			mSubs.clear();
		}
	}

	public synchronized boolean isRunning() {
		return mHttp != null;
	}

	private void handle(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath();
		String method = x.getRequestMethod();
		String[] p = path.split("/");
		if (path.equals("/description.xml")) {
			reply(x, 200, "text/xml; charset=\"utf-8\"", description().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/icon.png")) {
			reply(x, 200, "image/png", MediaLibrary.png(0x3366cc));
		} else if (p.length == 3 && p[2].equals("control") && method.equals("POST")) {
			control(x, p[1]);
		} else if (p.length == 3 && p[2].equals("event") && (method.equals("SUBSCRIBE") || method.equals("UNSUBSCRIBE"))) {
			gena(x, p[1], method);
		} else if (!other(x, path)) {
			reply(x, 404, "text/plain", new byte[0]);
		}
	}

	private String description() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + getDeviceType()
				+ "</deviceType><friendlyName>" + esc(mFriendlyName) + "</friendlyName><manufacturer>" + esc(mManufacturer)
				+ "</manufacturer><modelName>" + esc(mModelName) + "</modelName><UDN>" + getUdn() + "</UDN>"
				+ "<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height><depth>24</depth>"
				+ "<url>/icon.png</url></icon></iconList><serviceList>");
		for (String[] s : services()) {
			sb.append("<service><serviceType>").append(s[1]).append("</serviceType><serviceId>urn:upnp-org:serviceId:").append(s[0])
					.append("</serviceId><controlURL>/").append(s[0]).append("/control</controlURL><eventSubURL>/").append(s[0])
					.append("/event</eventSubURL></service>");
		}
		return sb.append("</serviceList></device></root>\n").toString();
	}

	/** Service types, for Ssdp */
	String[] serviceTypes() {
		String[][] s = services();
		String[] t = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			t[i] = s[i][1];
		}
		return t;
	}

	private String type(String service) {
		for (String[] s : services()) {
			if (s[0].equals(service)) {
				return s[1];
			}
		}
		return null;
	}

	/**
	 * The SOAPACTION header is never read; the action name comes only from the first element
	 * inside the SOAP Body.
	 */
	private void control(HttpExchange x, String service) throws Exception {
		String type = type(service);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(x.getRequestBody())
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element act = child(body);
		Map<String, String> in = new LinkedHashMap<>();
		for (Node n = act == null ? null : act.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				in.put(n.getLocalName(), n.getTextContent());
			}
		}
		String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
		try {
			if (type == null || act == null) {
				throw new Fault(401, "Invalid Action");
			}
			Map<String, String> out = action(service, act.getLocalName(), in);
			StringBuilder sb = new StringBuilder(env + "<u:" + act.getLocalName() + "Response xmlns:u=\"" + type + "\">");
			for (Map.Entry<String, String> e : out.entrySet()) {
				sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			}
			sb.append("</u:").append(act.getLocalName()).append("Response></s:Body></s:Envelope>");
			reply(x, 200, "text/xml; charset=\"utf-8\"", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Fault e) {
			reply(x, 500, "text/xml; charset=\"utf-8\"", (env + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
					+ "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.mCode + "</errorCode>"
					+ "<errorDescription>" + esc(e.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Element child(Element e) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private void gena(HttpExchange x, String service, String method) throws IOException {
		String sid = x.getRequestHeaders().getFirst("SID");
		String callback = x.getRequestHeaders().getFirst("CALLBACK");
		String timeout = x.getRequestHeaders().getFirst("TIMEOUT");
		int secs = timeout != null && timeout.startsWith("Second-") && !timeout.endsWith("infinite") ? Integer.parseInt(timeout.substring(7)) : 1800;
		// A renewal that also carries CALLBACK or NT is accepted here, where UPnP Device
		// Architecture answers 400 for those conflicting headers.
		if (method.equals("UNSUBSCRIBE") || sid != null) {
			Object[] s = sid == null ? null : mSubs.get(sid);
			if (s == null || !s[0].equals(service)) {
				reply(x, 412, "text/plain", new byte[0]);
				return;
			}
			if (method.equals("UNSUBSCRIBE")) {
				mSubs.remove(sid);
			} else {
				s[3] = System.currentTimeMillis() + secs * 1000L;
				x.getResponseHeaders().add("SID", sid);
				x.getResponseHeaders().add("TIMEOUT", "Second-" + secs);
			}
			reply(x, 200, null, null);
			return;
		}
		// The NT header is not checked, so a new subscription without NT: upnp:event is accepted
		// here, where UPnP Device Architecture answers 412.
		if (type(service) == null || callback == null || !callback.startsWith("<")) {
			reply(x, 412, "text/plain", new byte[0]);
			return;
		}
		sid = "uuid:" + UUID.randomUUID();
		Object[] s = { service, callback.substring(1, callback.indexOf('>')), 0, System.currentTimeMillis() + secs * 1000L };
		mSubs.put(sid, s);
		x.getResponseHeaders().add("SID", sid);
		x.getResponseHeaders().add("TIMEOUT", "Second-" + secs);
		reply(x, 200, null, null);
		send(sid, s, body(service));
	}

	/** Sends the service's evented variables now to its subscribers */
	protected void event(String service) {
		String body = body(service);
		for (Map.Entry<String, Object[]> e : mSubs.entrySet()) {
			if (e.getValue()[0].equals(service)) {
				send(e.getKey(), e.getValue(), body);
			}
		}
	}

	private String body(String service) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
		for (Map.Entry<String, String> v : evented(service).entrySet()) {
			sb.append("<e:property><").append(v.getKey()).append('>').append(esc(v.getValue())).append("</").append(v.getKey())
					.append("></e:property>");
		}
		return sb.append("</e:propertyset>").toString();
	}

	private void send(final String sid, final Object[] s, final String body) {
		final int seq;
		synchronized (s) {
			seq = (Integer) s[2];
			s[2] = seq + 1;
		}
		ExecutorService ex = mEvents;
		if (ex == null || ex.isShutdown()) {
			return;
		}
		ex.execute(() -> {
			if ((Long) s[3] < System.currentTimeMillis()) {
				mSubs.remove(sid);
				return;
			}
			try (Socket so = new Socket()) {
				URL u = new URL((String) s[1]);
				so.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 3000);
				so.setSoTimeout(5000);
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				OutputStream out = so.getOutputStream();
				out.write(("NOTIFY " + u.getFile() + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + u.getPort()
						+ "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + sid
						+ "\r\nSEQ: " + seq + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(b);
				out.flush();
				InputStream in = so.getInputStream();
				while (in.read() >= 0) {
					// wait for the reply
				}
			} catch (IOException e) {
				// the subscriber is gone
				mSubs.remove(sid);
			}
		});
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			x.getResponseHeaders().set("Content-Type", type);
		}
		x.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0 && !x.getRequestMethod().equals("HEAD")) {
			x.getResponseBody().write(body);
		}
	}

	/** Serves bytes, honouring a Range header */
	static void serveBytes(HttpExchange x, String type, byte[] data) throws IOException {
		String range = x.getRequestHeaders().getFirst("Range");
		int from = 0;
		int to = data.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			if (r[0].isEmpty()) {
				from = Math.max(0, data.length - Integer.parseInt(r[1].trim()));
			} else {
				from = Integer.parseInt(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) {
					to = Math.min(to, Integer.parseInt(r[1].trim()));
				}
			}
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				reply(x, 416, null, null);
				return;
			}
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		reply(x, range != null ? 206 : 200, type, part);
	}
}
