/*
 * List adapter that inflates its own row layout, caches the label view in the row's tag, and fills
 * it from the subclass's getText on each bind.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;

import java.util.List;

/**
 * Rows of one label each, in the music-server menus' text row. Taps are handled by the fragment.
 */
public abstract class STG30TextItemAdapter<T> extends ArrayAdapter<T> {

    private LayoutInflater mLayoutInflater;

    public STG30TextItemAdapter(Activity activity, List<T> items) {
        // The platform layout only satisfies ArrayAdapter's constructor; getView below inflates
        // its own layout for rows instead.
        super(activity, android.R.layout.simple_list_item_activated_1, items);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /** The label of a row. */
    protected abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_only_text, parent, false);
            textView = (TextView) convertView.findViewById(R.id.text);
            // Recycled rows reuse the TextView stored here and skip findViewById; the cast below
            // relies on every convertView coming from this method.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(getText(getItem(position)));
        BackgroundColorUtility.SetColor(this, textView, R.color.white_theme_text_color);
        return convertView;
    }
}
