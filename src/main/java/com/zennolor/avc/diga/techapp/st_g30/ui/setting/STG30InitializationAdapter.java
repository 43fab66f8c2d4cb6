package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;

import com.zennolor.avc.diga.techapp.st_g30.ui.STG30TextItemAdapter;

import java.util.List;

/**
 * Rows of the initialization menu, one label each. Taps are handled by the fragment.
 */
public class STG30InitializationAdapter extends STG30TextItemAdapter<STG30InitializationContent.STG30InitializationItem> {

    public STG30InitializationAdapter(Activity activity, List<STG30InitializationContent.STG30InitializationItem> items) {
        super(activity, items);
    }

    @Override
    protected String getText(STG30InitializationContent.STG30InitializationItem item) {
        return getContext().getString(item.stringId);
    }
}
