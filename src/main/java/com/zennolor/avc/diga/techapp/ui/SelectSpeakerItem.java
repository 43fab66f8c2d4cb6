/*
 * One row of the speaker list: a device, plus whether the row is a section header.
 */
package com.zennolor.avc.diga.techapp.ui;

import com.zennolor.avc.diga.techapp.device.Device;

public class SelectSpeakerItem {
    public Device device;
    public boolean isSection;

    public SelectSpeakerItem(final Device device, final Device.DeviceType deviceType, final boolean boo) {
        this.device = device;
        isSection = boo;
    }
}
