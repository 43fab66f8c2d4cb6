/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A device found on the LAN, filled from its description by ControlPoint_Wrapper.
 */
public class DeviceUpnp {
	String mFriendlyName;
	String mUDN;
	String mDeviceType;
	String mLocation;
	int mIpAddr;
	/** 0 DMR, 1 DMS (ControlPoint.DEVICE_TYPE_*), 9 other */
	int mKind = ControlPoint.DEVICE_TYPE_UNKNOWN;
	/** service type -> {controlURL, eventSubURL}, both absolute */
	final Map<String, String[]> mServices = new HashMap<String, String[]>();
	final List<Icon> mIcons = new ArrayList<Icon>();
	volatile long mExpiry;
	volatile long mNotified;

	public String getFriendlyName() { return mFriendlyName; }
	public String getUDN() { return mUDN; }
	/** IPv4 address, first octet in the lowest byte (as WifiInfo.getIpAddress) */
	public int getIpAddr() { return mIpAddr; }
	public int getIconListSize() { return mIcons.size(); }
	public Icon getIcon(int i) { return mIcons.get(i); }

	/** One entry of the description's iconList */
	public static class Icon {
		private final String mUrl;
		Icon(String url) { mUrl = url; }
		/** absolute URL */
		public String getUrl() { return mUrl; }
	}
}
