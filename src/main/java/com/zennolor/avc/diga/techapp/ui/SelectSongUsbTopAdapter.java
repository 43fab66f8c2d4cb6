/*
 * Turns each hi-fi unit into a list row showing its name, the unit's icon and a right cursor
 * image. Recycled row views are reused through a ViewHolder kept as the view's tag. The icon, text
 * color and cursor are applied through BackgroundColorUtility on every bind, so a recycled row
 * never keeps another unit's icon.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;

import java.util.List;

/**
 * Hi-fi unit rows: the unit's icon and name, with a cursor leading to its inputs.
 */
public class SelectSongUsbTopAdapter extends ArrayAdapter<Device> {

    private Context mContext;

    public SelectSongUsbTopAdapter(Context context, List<Device> deviceList) {
        // The layout given to super is never used for rows, because getView inflates its own.
        super(context, android.R.layout.simple_list_item_activated_1, deviceList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_text_and_cursor, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.cursor = (ImageView) convertView.findViewById(R.id.cursor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = getItem(position);
        holder.textView.setText(device.getName());
        // The unit's icon is attached to the text view itself, since the holder keeps no image
        // view for it. It comes from each device, so it has to be set per row.
        BackgroundColorUtility.SetResource(this, holder.textView, device.getIconId(), 0, 0, 0);
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        BackgroundColorUtility.SetResource(this, holder.cursor, R.drawable.cursor_r, true);
        return convertView;
    }

    /**
     * Kept as the row's tag, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView cursor;
    }
}
