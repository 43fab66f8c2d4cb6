/*
 * Recolors a view tree when BackgroundColorUtility.getCurrentSetting returns 1. Text views not
 * already in text_blue get white_theme_text_color, and the group with id rootViewDialog gets the
 * black dialog drawable. Every other group gets white_theme_background_color. With any other
 * setting the walk still recurses through the tree but changes nothing.
 */
package com.zennolor.avc.diga.techapp.st_g30.util;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;

public class BackgroundColorUtil {

    /**
     * Resolves to the Context/View overload because getActivity() is a Context and getView() a
     * View, so the fragment's root view is recolored as well. A null view matches neither branch
     * and changes nothing.
     */
    public static void changeTheme(Fragment fragment) {
        changeTheme(fragment.getActivity(), fragment.getView());
    }

    // Change fragment theme
    public static void changeTheme(Fragment fragment, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (BackgroundColorUtility.getCurrentSetting(fragment.getActivity()) == 1) {
                    // Blue text keeps its color
                    if(textView.getCurrentTextColor() != fragment.getActivity().getResources().getColor(R.color.text_blue)) {
                        BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
                    }
                }
            } else if (child instanceof ViewGroup) {
                if (BackgroundColorUtility.getCurrentSetting(fragment.getActivity()) == 1) {
                    if (child.getId() == R.id.rootViewDialog) {
                        BackgroundColorUtility.SetResource(child, R.drawable.dialog_background_black, false);
                    } else {
                        BackgroundColorUtility.SetColor(child, R.color.white_theme_background_color);
                    }
                }
                changeTheme(fragment, ((ViewGroup) child));
            }
        }
    }

    /**
     * Unlike the Fragment/ViewGroup overload, this one handles the passed view itself first and
     * then recurses into each of its children.
     */
    public static void changeTheme(Context context, View child) {
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            if (BackgroundColorUtility.getCurrentSetting(context) == 1) {
                if(textView.getCurrentTextColor() != context.getResources().getColor(R.color.text_blue)) {
                    BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
                }
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            if (BackgroundColorUtility.getCurrentSetting(context) == 1) {
                if (child.getId() == R.id.rootViewDialog) {
                    BackgroundColorUtility.SetResource(child, R.drawable.dialog_background_black, false);
                } else {
                    BackgroundColorUtility.SetColor(viewGroup, R.color.white_theme_background_color);
                }
            }

            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                changeTheme(context, viewGroup.getChildAt(i));
            }
        }
    }
}
