package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30TextItemAdapter;

import java.util.ArrayList;

/**
 * Rows of the backups found on the USB storage, each showing its folder name. Taps are handled by
 * the fragment, which reads the item back through the list.
 */
public class STG30RestoreAdapter extends STG30TextItemAdapter<G30Response_USBBackupRestoreInfo> {

    public STG30RestoreAdapter(Activity activity, ArrayList<G30Response_USBBackupRestoreInfo> items) {
        // A reply without a backup list shows an empty list.
        super(activity, items != null ? items : new ArrayList<G30Response_USBBackupRestoreInfo>());
    }

    @Override
    protected String getText(G30Response_USBBackupRestoreInfo item) {
        return item.getFolder_name();
    }
}
