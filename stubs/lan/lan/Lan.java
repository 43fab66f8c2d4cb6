/*
 * Stand-in LAN: starts and stops the stand-in home network on loopback addresses of this machine.
 * SSDP on 127.0.0.1, a media server on 127.0.0.2, the hi-fi unit on 127.0.0.3, the music server on
 * 127.0.0.4, a renderer on 127.0.0.5; the streaming service on 127.0.0.6, its image
 * host on 127.0.0.7, the firmware index on 127.0.0.8 (see stubs/lan/hosts). A new unit's setup access point on 127.0.0.9. SSDP answers on the address that the system
 * property controlpoint.ssdp names, or on a free port that start() then puts there, so that the
 * app's UPnP side searches here.
 */
package lan;

import java.util.ArrayList;
import java.util.List;

public class Lan {
	public static final String SERVER_UUID = "5f0d0c1e-0000-4000-8000-000000000002";
	public static final String RENDERER_UUID = "5f0d0c1e-0000-4000-8000-000000000005";

	private static Ssdp sSsdp;
	private static final List<UpnpBase> sDevices = new ArrayList<>();
	public static MediaLibrary library;
	public static MediaServer server;
	public static MediaRenderer renderer;
	public static MusicServer musicServer;
	public static HifiUnit hifiUnit;

	public static synchronized void start() {
		if (sSsdp != null) {
			return;
		}
		// the address the setting names (surefire's argLine), else a free port of 127.0.0.1, kept for later starts
		String[] at = System.getProperty("controlpoint.ssdp", "127.0.0.1:0").split(":");
		sSsdp = new Ssdp(at[0], Integer.parseInt(at[1]));
		sSsdp.start();
		System.setProperty("controlpoint.ssdp", sSsdp.getAddress());
		library = MediaLibrary.sample();
		server = add(new MediaServer("127.0.0.2", "Living Room Library", SERVER_UUID, library));
		renderer = add(new MediaRenderer("127.0.0.5", "Kitchen Speaker", RENDERER_UUID));
		musicServer = new MusicServer("Music Server", "5f0d0c1e-0000-4000-8000-000000000004");
		musicServer.start();
		add(musicServer.getMediaServer());
		hifiUnit = new HifiUnit("127.0.0.3", "Hi-Fi Unit", "5f0d0c1e-0000-4000-8000-000000000003");
		hifiUnit.start();
		add(hifiUnit.getRenderer());
		StreamingApi.start();
		FirmwareIndex.start();
		SetupAccessPoint.start();
	}

	/** Starts a device and announces it */
	public static synchronized <T extends UpnpBase> T add(T device) {
		device.start();
		sDevices.add(device);
		sSsdp.add(device);
		return device;
	}

	/** Says goodbye for a device and stops it */
	public static synchronized void remove(UpnpBase device) {
		sSsdp.remove(device);
		device.stop();
		sDevices.remove(device);
	}

	public static synchronized void stop() {
		if (sSsdp == null) {
			return;
		}
		for (UpnpBase d : new ArrayList<>(sDevices)) {
			remove(d);
		}
		if (musicServer != null) {
			musicServer.stop();
			musicServer = null;
		}
		if (hifiUnit != null) {
			hifiUnit.stop();
			hifiUnit = null;
		}
		StreamingApi.stop();
		FirmwareIndex.stop();
		SetupAccessPoint.stop();
		sSsdp.stop();
		sSsdp = null;
		server = null;
		renderer = null;
		library = null;
	}
}
