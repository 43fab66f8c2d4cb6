/*
 * Shows each device as a row with its name and an icon loaded through Glide. Rows are reused
 * through a ViewHolder kept in the view's tag, and each item is cast to UpnpDevice to read its
 * icon URI.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;

import java.util.List;

public class STG30SelectDeviceAdapter extends ArrayAdapter<Device> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public STG30SelectDeviceAdapter(Context context, List<Device> objects) {
        // The built-in layout passed to super only satisfies the constructor, because getView
        // always inflates its own row layout.
        super(context, android.R.layout.simple_list_item_activated_1, objects);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up only once. Recycled rows reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_select_device, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.server_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = getItem(position);
        holder.textView.setText(device.getName());

        // Every item must be a UpnpDevice, or this cast throws ClassCastException.
        UpnpDevice upnpDevice = (UpnpDevice)device;
        // With no icon URI, the device's bundled icon resource is loaded. The later NONE
        // disk-cache setting replaces the earlier ALL, so it is not cached on disk.
        if (upnpDevice.getIconUri() == null) {
            Glide.with(mContext)
                    .load(device.getIconId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(device.getIconId())
                    .error(device.getIconId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.imageView);
        } else {
            // A remote icon is cached on disk. The bundled icon is shown while it loads and if it
            // fails.
            Glide.with(mContext)
                    .load(upnpDevice.getIconUri())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//以前にとったものを使う
                    .placeholder(device.getIconId())
                    .error(device.getIconId())
                    .into(holder.imageView);
        }
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        return convertView;
    }

}
