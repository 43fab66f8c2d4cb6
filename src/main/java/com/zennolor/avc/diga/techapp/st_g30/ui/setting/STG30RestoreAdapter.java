package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_USBBackupRestoreInfo;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;

import java.util.ArrayList;

/**
 * Rows of the backups found on the USB storage, each showing its folder name. Taps are handled by
 * the fragment, which reads the item back through the list.
 */
public class STG30RestoreAdapter extends ArrayAdapter<G30Response_USBBackupRestoreInfo> {

    private LayoutInflater mLayoutInflater;

    public STG30RestoreAdapter(Activity activity, ArrayList<G30Response_USBBackupRestoreInfo> items) {
        // A reply without a backup list shows an empty list.
        super(activity, android.R.layout.simple_list_item_activated_1,
                items != null ? items : new ArrayList<G30Response_USBBackupRestoreInfo>());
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
        holder.textView.setText(getItem(position).getFolder_name());
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
