/*
 * Stand-in LAN: the SSDP side of the LAN (what multicast 239.255.255.250:1900 is on a real one).
 * Answers M-SEARCH for each added device on one UDP address of this machine, the address the app's
 * "controlpoint.ssdp" setting names, and sends NOTIFY alive/byebye to every control point that has
 * searched there (a loopback LAN has no multicast group to send them to).
 */
package lan;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ssdp {
	private static final int MAX_AGE = 1800;

	private final String mHost;
	private final int mPort;
	private DatagramSocket mSocket;
	private final List<UpnpBase> mDevices = new CopyOnWriteArrayList<>();
	/** where the control points search from: their replies and NOTIFYs go there */
	private final Set<SocketAddress> mListeners = ConcurrentHashMap.newKeySet();

	/** port 0: a free one */
	public Ssdp(String host, int port) {
		mHost = host;
		mPort = port;
	}

	/** "host:port", the value for the system property controlpoint.ssdp */
	public String getAddress() {
		return mHost + ":" + mSocket.getLocalPort();
	}

	public synchronized void start() {
		if (mSocket != null) {
			return;
		}
		try {
			mSocket = new DatagramSocket(new InetSocketAddress(mHost, mPort));
			mSocket.setSoTimeout(1000);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final DatagramSocket s = mSocket;
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			long announced = System.currentTimeMillis();
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					if (msg.startsWith("M-SEARCH")) {
						search(msg, p.getSocketAddress());
					}
				} catch (SocketTimeoutException e) {
					// re-announce below
				} catch (IOException e) {
					break;
				}
				if (System.currentTimeMillis() - announced > MAX_AGE * 1000L / 3) {
					announced = System.currentTimeMillis();
					for (UpnpBase d : mDevices) {
						notify(d, "ssdp:alive");
					}
				}
			}
		}, "ssdp");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (mSocket != null) {
			for (UpnpBase d : mDevices) {
				notify(d, "ssdp:byebye");
			}
			mDevices.clear();
			mSocket.close();
			mSocket = null;
		}
	}

	/** Announces a started device */
	public void add(UpnpBase d) {
		mDevices.add(d);
		notify(d, "ssdp:alive");
	}

	/** Says goodbye for a device (before or after it stops) */
	public void remove(UpnpBase d) {
		if (mDevices.remove(d)) {
			notify(d, "ssdp:byebye");
		}
	}

	/** {NT, USN} of each notification type of a device */
	private static List<String[]> targets(UpnpBase d) {
		List<String[]> l = new ArrayList<>();
		l.add(new String[] { "upnp:rootdevice", d.getUdn() + "::upnp:rootdevice" });
		l.add(new String[] { d.getUdn(), d.getUdn() });
		l.add(new String[] { d.getDeviceType(), d.getUdn() + "::" + d.getDeviceType() });
		for (String t : d.serviceTypes()) {
			l.add(new String[] { t, d.getUdn() + "::" + t });
		}
		return l;
	}

	private void search(String msg, SocketAddress from) {
		mListeners.add(from);
		String st = null;
		for (String line : msg.split("\r?\n")) {
			if (line.toUpperCase(Locale.US).startsWith("ST:")) {
				st = line.substring(3).trim();
			}
		}
		for (UpnpBase d : mDevices) {
			for (String[] t : targets(d)) {
				if (d.isRunning() && ("ssdp:all".equals(st) || t[0].equals(st))) {
					send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + MAX_AGE + "\r\nEXT:\r\nLOCATION: " + d.getLocation()
							+ "\r\nSERVER: Linux UPnP/1.0 stand-in/1.0\r\nST: " + t[0] + "\r\nUSN: " + t[1] + "\r\n\r\n", from);
				}
			}
		}
	}

	private void notify(UpnpBase d, String nts) {
		if (nts.equals("ssdp:alive") && !d.isRunning()) {
			return;
		}
		for (String[] t : targets(d)) {
			String m = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + t[0] + "\r\nNTS: " + nts + "\r\nUSN: " + t[1]
					+ (nts.equals("ssdp:alive") ? "\r\nCACHE-CONTROL: max-age=" + MAX_AGE + "\r\nLOCATION: " + d.getLocation()
							+ "\r\nSERVER: Linux UPnP/1.0 stand-in/1.0" : "") + "\r\n\r\n";
			for (SocketAddress a : mListeners) {
				send(m, a);
			}
		}
	}

	private void send(String m, SocketAddress to) {
		DatagramSocket s = mSocket;
		byte[] b = m.getBytes(StandardCharsets.UTF_8);
		try {
			if (s != null) {
				s.send(new DatagramPacket(b, b.length, to));
			}
		} catch (IOException e) {
			// that control point is gone
		}
	}
}
