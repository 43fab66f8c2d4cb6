/*
 * Carries a list of G30Response_USBBackupRestoreInfo entries, set by the constructor or the setter
 * and returned by the getter.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import java.io.Serializable;
import java.util.ArrayList;

public class G30Response_USBRestoreList extends G30Res_Base implements
        Serializable {

    private static final long serialVersionUID = -825709756231010374L;

    private ArrayList<G30Response_USBBackupRestoreInfo> usbBackupRestoreInfos;

    public G30Response_USBRestoreList() {
    }

    /**
     * Keeps the same list reference that is passed in, so later changes the caller makes to that
     * list show through getUsbBackupRestoreInfos.
     */
    public G30Response_USBRestoreList(
            ArrayList<G30Response_USBBackupRestoreInfo> usbBackupRestoreInfos) {
        this.usbBackupRestoreInfos = usbBackupRestoreInfos;
    }

    public ArrayList<G30Response_USBBackupRestoreInfo> getUsbBackupRestoreInfos() {
        return usbBackupRestoreInfos;
    }

    public void setUsbBackupRestoreInfos(
            ArrayList<G30Response_USBBackupRestoreInfo> usbBackupRestoreInfos) {
        this.usbBackupRestoreInfos = usbBackupRestoreInfos;
    }

}
