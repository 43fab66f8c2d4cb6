/*
 * Describes a UPnP media server or renderer, identified by its UUID and an integer IP. For a
 * renderer, the protocol info is fetched from the ControlPoint singleton by UUID; other types
 * return the stored value. compare needs both the IP and the UUID to match, compareUUID only the
 * UUID, and both accept only DMS or DMR devices.
 */
package com.zennolor.avc.diga.techapp.device;

import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;

public class UpnpDevice extends Device
{
	private static final long serialVersionUID = 7501420322991667281L;
	private String mUuid;
	private String mIconURI;
	private int     mIp;
	private String  mProtocolInfo;
	private String  mUsbDacModel;
	
	/**
	 * volatile, so a write from one thread is seen by reads on other threads.
	 */
	public volatile boolean isJP;

	public UpnpDevice(String name, DeviceType type)
	{
		super(name, type);
	}
	
	public String getUuid() { return mUuid; }
	public void   setUuid(String uuid) { mUuid = uuid; }
	
	public String getIconUri() { return mIconURI; }
	public void   setIconUri(String iconuri) { mIconURI = iconuri; }
	
	public int  getIp() { return mIp; }
	public void setIp(int ip) { mIp = ip; }
	
	public String getProtocolInfo()
	{
		String protocol = "";
		if (super.isDmr()) {
			protocol = ControlPoint.getInstance().getMediaRendererProtocolInfo(mUuid);
		} else {
			protocol = mProtocolInfo;
		}
		return protocol;
	}
	public void setProtocolInfo(String protocol) { mProtocolInfo = protocol; }
	
	/**
	 * Casts dev to UpnpDevice once its type is DMS or DMR and calls equals on mUuid, so mUuid must
	 * be set before comparing.
	 */
	@Override
	public boolean compare(Device dev)
	{
		if (dev != null) {
			if (dev.getDeviceType() == Device.DeviceType.DMS || 
				dev.getDeviceType() == Device.DeviceType.DMR) {
				if (mIp == ((UpnpDevice)dev).getIp()) {
					if (mUuid.equals(((UpnpDevice)dev).getUuid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean compareUUID(Device dev)
	{
		if (dev != null) {
			if (dev.getDeviceType() == Device.DeviceType.DMS || 
				dev.getDeviceType() == Device.DeviceType.DMR) {
				if (mUuid.equals(((UpnpDevice)dev).getUuid())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getUsbDacModel() 
	{ 
		// Null or empty becomes an empty string, so callers never get null.
		if (TextUtils.isEmpty(mUsbDacModel)) {
			mUsbDacModel = "";
		}
		return mUsbDacModel; 
	}
	public void setUsbDacModel(String model) { mUsbDacModel = model; } 


}
