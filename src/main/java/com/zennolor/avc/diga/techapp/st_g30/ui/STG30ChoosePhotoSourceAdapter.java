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
 * Rows of the album-art source menu, one label each. Taps are handled by the fragment.
 */
public class STG30ChoosePhotoSourceAdapter extends ArrayAdapter<STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem> {

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;

    public STG30ChoosePhotoSourceAdapter(Activity activity, List<STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem> items) {
        super(activity, android.R.layout.simple_list_item_activated_1, items);
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_only_text, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(mActivity.getString(getItem(position).stringId));
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
