/*
 * The common parent of these dialogs: after the parent's view setup, it applies
 * BackgroundColorUtil.changeTheme to each dialog whose onViewCreated calls super.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;
import com.zennolor.avc.diga.techapp.ui.MyDialogFragment;

public class BaseDialogFragment extends MyDialogFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BackgroundColorUtil.changeTheme(this);
    }

}
