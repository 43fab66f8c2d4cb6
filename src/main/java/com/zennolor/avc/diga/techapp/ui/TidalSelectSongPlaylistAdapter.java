/*
 * Renders each playlist Content as a row with a thumbnail and a centred title. Rows reuse inflated
 * views through ViewHolder tags, and thumbnails come from the shared list-cache LoadBitmapProcess.
 * The owner toggles setIsScroll, which makes getView skip its second load call while the list
 * moves.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.techapp.loadbitmap.LoadBitmapProcess;

import java.util.List;

public class TidalSelectSongPlaylistAdapter extends ArrayAdapter<Content> {
    private Context mContext;
    private boolean mIsScroll;
    private LoadBitmapProcess mLoadBitmapProcess;
    /**
     * Square thumbnail edge in pixels: the default list item height truncated to int, e.g. 72.5
     * becomes 72.
     */
    private int mImageSize;

    public TidalSelectSongPlaylistAdapter(Context context, List<Content> objects) {
        // The built-in row layout given to super is never used, because getView inflates
        // list_item_playlist itself.
        super(context, android.R.layout.simple_list_item_activated_1, objects);
        mContext = context;
        mIsScroll = false;

        LoadBitmapManager mgr = LoadBitmapManager.getInstance();
        mLoadBitmapProcess =
                mgr.getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.LIST_CACHE);
        mImageSize = (int)mContext.getResources().getDimension(R.dimen.list_item_height_default);
    }

    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row; otherwise the holder stored in its tag is reused.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.list_item_playlist, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.thumbnail);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Content content = getItem(position);
        // The image view is tagged with the item it now shows, so a recycled row carries its new
        // content.
        viewHolder.imageView.setTag(content);

        // thumbnail
        if(mLoadBitmapProcess != null&&mLoadBitmapProcess.isProcessed(content)){
            mLoadBitmapProcess.doLoadBitmap(viewHolder.imageView, content, mImageSize, mImageSize);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(
                    BackgroundColorUtility.GetIDByColor(R.drawable.ic_folder, viewHolder.imageView));
            viewHolder.imageView.setImageDrawable(drawable);
        }
        // While scrolling, no further load is started; the owner's invalidateViews on idle brings
        // the row back here.
        if (!mIsScroll) {
            if (mLoadBitmapProcess != null) {
                mLoadBitmapProcess.doLoadBitmap(viewHolder.imageView, content, mImageSize,
                        mImageSize);
            }
        }

        viewHolder.textView.setText(content.getTitle());
        viewHolder.textView.setGravity(Gravity.CENTER);
        BackgroundColorUtility.SetColor(viewHolder.textView, R.color.white_theme_text_color);

        return convertView;
    }

    public void setIsScroll(boolean isScroll)
    {
        mIsScroll = isScroll;
    }
}
