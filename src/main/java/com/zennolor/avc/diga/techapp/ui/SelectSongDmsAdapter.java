package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;

import java.util.List;

/**
 * Media server rows: the server's icon and name. Icons are fetched from the server only while the
 * list is not scrolling; until then the bundled icon shows.
 */
public class SelectSongDmsAdapter extends ArrayAdapter<Device> {
    private Context mContext;
    private boolean mIsScroll;
    private LoadBitmapProcess mLoadBitmapProcess;
    private int mImageSize;

    public SelectSongDmsAdapter(Context context, List<Device> objects) {
        // The layout given to super is never used for rows, because getView inflates its own.
        super(context, android.R.layout.simple_list_item_activated_1, objects);
        mContext = context;
        mIsScroll = false;
        mLoadBitmapProcess = LoadBitmapManager.getInstance()
                .getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
        mImageSize = (int) mContext.getResources().getDimension(R.dimen.list_item_height_default);
    }

    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.list_item_st_g30_select_device, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.server_icon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Device device = getItem(position);
        // The loader shows a fetched icon only in a view still tagged with the same device.
        viewHolder.imageView.setTag(device);
        viewHolder.imageView.setImageResource(
                BackgroundColorUtility.GetIDByColor(device.getIconId(), viewHolder.imageView));
        if (mLoadBitmapProcess != null
                && (!mIsScroll || mLoadBitmapProcess.isProcessed(device))) {
            mLoadBitmapProcess.doLoadBitmap(viewHolder.imageView, device, mImageSize, mImageSize);
        }

        viewHolder.textView.setText(device.getName());
        BackgroundColorUtility.SetColor(this, viewHolder.textView, R.color.white_theme_text_color);
        return convertView;
    }

    /**
     * Only stores the flag. Rows already shown change only when the caller redraws them.
     */
    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }
}
