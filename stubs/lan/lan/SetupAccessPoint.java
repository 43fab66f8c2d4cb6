/*
 * Stand-in for a new hi-fi unit's setup access point (a plain stand-in, not a rebuild): the small
 * web server that the unit runs on its own setup Wi-Fi, at the fixed address that WiFiSetting names
 * (here 127.0.0.9 port 80, the setting networksetup.host pointing the app at it). It answers the
 * paths the app requests: SSIDAutoSearch.asp (the unit searches for networks), SSIDList.asp (one
 * line of SSID(SECURITY) entries it saw in its last search), wireless_network_config.asp (its
 * network page) and goform/formHandlerConfigureProfileSettings (the profile the app sends, which it
 * keeps: SSID, security, and the password decoded from the form the app encodes it in).
 */
package lan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SetupAccessPoint {
	/** Networks around the unit, SSID to security, as its Wi-Fi would find them. */
	public static final Map<String, String> sAround = new LinkedHashMap<>();
	/** What the unit found in its last search. */
	static final Map<String, String> sSeen = new LinkedHashMap<>();
	/** The profile last sent to the unit: SSID, security and password of its home network, or null. */
	public static volatile String sSsid, sSecurity, sPassword;

	private static ServerSocket sServer;

	public static synchronized void start() {
		if (sServer != null) return;
		sAround.clear();
		sAround.put("Home Network", "WPA2-PSK AES");
		sAround.put("Neighbour", "WPA-PSK TKIP");
		sAround.put("Cafe Guest", "NONE");
		sSeen.clear();
		sSsid = sSecurity = sPassword = null;
		try {
			sServer = new ServerSocket(80, 8, InetAddress.getByName("127.0.0.9"));
		} catch (Exception e) {
			throw new IllegalStateException("setup access point stand-in cannot start", e);
		}
		ServerSocket server = sServer;
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s), "setup-ap").start();
				} catch (Exception e) {
					// closed
				}
			}
		}, "setup-ap-accept");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stop() {
		if (sServer == null) return;
		try {
			sServer.close();
		} catch (Exception e) {
			// already closed
		}
		sServer = null;
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(2000);
			InputStream in = socket.getInputStream();
			String[] request = line(in).split(" ");
			int length = -1;
			for (String h; !(h = line(in)).isEmpty();) {
				if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
			}
			String path = request.length > 1 ? request[1] : "/";
			String body = "POST".equals(request[0]) ? body(in, length) : "";
			String answer = answer(path, body);
			byte[] b = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/html\r\n"
					+ "Content-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(b);
			out.flush();
		} catch (Exception e) {
			// the app closes without reading when it needs no answer
		}
	}

	private static synchronized String answer(String path, String body) throws Exception {
		switch (path) {
			case "/SSIDAutoSearch.asp":
				sSeen.clear();
				sSeen.putAll(sAround);
				return "<html><body>Searching</body></html>\n";
			case "/SSIDList.asp": {
				StringBuilder list = new StringBuilder();
				for (Map.Entry<String, String> e : sSeen.entrySet()) {
					list.append(list.length() > 0 ? "," : "").append(e.getKey()).append('(').append(e.getValue()).append(')');
				}
				return list + "\n";
			}
			case "/wireless_network_config.asp":
				return "<html><body>Profile: " + (sSsid == null ? "none" : sSsid + "(" + sSecurity + ")") + "</body></html>\n";
			case "/goform/formHandlerConfigureProfileSettings": {
				Map<String, String> form = new LinkedHashMap<>();
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
				// the SSID field is the network's SSID and its (SECURITY), URL-encoded
				String key = URLDecoder.decode(form.getOrDefault("SSID", ""), "UTF-8");
				int open = key.lastIndexOf('(');
				sSsid = open < 0 ? key : key.substring(0, open);
				sSecurity = open < 0 ? "" : key.substring(open + 1, key.length() - 1);
				// the passphrase comes as sent, each character XORed with the low 4 bits of the key's;
				// it is read whole, up to the Passphrase1 field sent after it, as a scrambled one may be '&'
				String pass = body.substring(body.indexOf("&Passphrase=", body.indexOf("&Cipher1=")) + 12, body.lastIndexOf("&Passphrase1="));
				StringBuilder plain = new StringBuilder();
				for (int i = 0, j = 0; i < pass.length(); i++, j = (j + 1) % key.length()) {
					plain.append((char) (pass.charAt(i) ^ (key.charAt(j) & 0xf)));
				}
				sPassword = plain.toString();
				return "<html><body>Saved</body></html>\n";
			}
			default:
				return null;
		}
	}

	/** A line of the request head; the app ends its lines with \n alone. */
	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0 && c != '\n';) {
			if (c != '\r') b.write(c);
		}
		return b.toString("UTF-8");
	}

	/** The POST body: Content-Length bytes, or, as the app sends none, all until it closes. */
	private static String body(InputStream in, int length) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			for (int c; (length < 0 || b.size() < length) && (c = in.read()) >= 0;) {
				b.write(c);
			}
		} catch (SocketTimeoutException e) {
			// the sender stopped without closing
		}
		return b.toString("UTF-8");
	}
}
