package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;

/**
 * The root {@link android.app.Fragment} of all fragment, its main responsibility of this
 * class is to set the background color based on the application background color.
 *
 */
public class BaseFragment extends Fragment {
    /**
     * Applies the theme once the view exists, so each subclass gets the application background
     * color without doing it itself.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BackgroundColorUtil.changeTheme(this);
    }
}
