package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;

import java.util.List;

/**
 * Rows of the album-art source menu, one label each. Taps are handled by the fragment.
 */
public class STG30ChoosePhotoSourceAdapter extends STG30TextItemAdapter<STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem> {

    public STG30ChoosePhotoSourceAdapter(Activity activity, List<STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem> items) {
        super(activity, items);
    }

    @Override
    protected String getText(STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem item) {
        return getContext().getString(item.stringId);
    }
}
