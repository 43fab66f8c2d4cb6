/*
 * Stand-in for the maker's firmware download host (a plain stand-in, not a rebuild): serves the
 * music server's firmware index that STG30FirmwareUpdate reads from its fixed http host
 * (firmware.example, mapped to 127.0.0.8 port 80 by stubs/lan/hosts). The index names the newest
 * firmware version held here; the app reads the first ID="NNN"> of it as N.NN.
 */
package lan;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FirmwareIndex {
	static final String PATH = "/pc/jp/audio/ndl/stg30/index.xml";

	/** Newest firmware offered for the music server, as the app compares it (N.NN). */
	static String sVersion = "1.10";

	private static HttpServer sServer;

	public static synchronized void start() {
		if (sServer != null) return;
		try {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.8", 80), 0);
		} catch (Exception e) {
			throw new IllegalStateException("firmware index stand-in cannot start", e);
		}
		sServer.createContext("/", exchange -> {
			byte[] body = new byte[0];
			if (PATH.equals(exchange.getRequestURI().getPath())) {
				String id = sVersion.replace(".", "");
				body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<index>\n<firmware model=\"music server\" version=\""
						+ sVersion + "\" ID=\"" + id + "\">\n<file>firmware_" + id + ".bin</file>\n</firmware>\n</index>\n")
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
			}
			StreamingApi.send(exchange, body.length == 0 ? 404 : 200, body);
		});
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer == null) return;
		sServer.stop(0);
		sServer = null;
	}
}
