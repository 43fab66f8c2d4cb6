/*
 * Callback for device list changes reported by type, and for monitor updates carrying a device and
 * an add flag.
 */
package com.zennolor.avc.diga.techapp.device;

import java.util.EventListener;

public interface DeviceListener extends EventListener
{
    public void onDeviceListUpdated(Device.DeviceType deviceType);

    public void onMonitorUpdated( Device device, boolean add );

}
