/*
 * Wraps a single USBInfo value behind a getter and a setter. The field starts null because no
 * constructor sets it.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBInfo;

public class G30Response_USBInfo extends G30Res_Base {

    public static final String ACTION_GET_ACTIVE = "get_active";
    private static final long serialVersionUID = -6540779109644680226L;

    private USBInfo mUSBInfo;

    public USBInfo getUSBInfo() {
        return mUSBInfo;
    }

    public void setUSBInfo(USBInfo usbinfo) {
        this.mUSBInfo = usbinfo;
    }
}
