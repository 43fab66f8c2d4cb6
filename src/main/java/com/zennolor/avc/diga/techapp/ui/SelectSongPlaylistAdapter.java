/*
 * Turns each saved local playlist into a list row. A row view is inflated only when none is
 * recycled, and its icon and text views are cached in a ViewHolder kept as the view's tag. Each
 * bind sets the same playlist icon and the text color through BackgroundColorUtility, and shows
 * the playlist's name.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.queue.Playlist;

import java.util.List;

/**
 * Rows of the saved local playlists: a playlist icon and the playlist's name.
 */
public class SelectSongPlaylistAdapter extends ArrayAdapter<Playlist> {
    private Context mContext;

    public SelectSongPlaylistAdapter(Context context, List<Playlist> objects) {
        // The layout given to super is never used for rows, because getView inflates its own.
        super(context, android.R.layout.simple_list_item_activated_1, objects);
        mContext = context;
    }

    /**
     * Kept as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.list_item_playlist, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Playlist playlist = getItem(position);
        // Every playlist gets the same icon. It is set on each bind, not only when the row is
        // inflated.
        BackgroundColorUtility.SetResource(this, viewHolder.imageView, R.drawable.icn_home_playlist, true);
        viewHolder.textView.setText(playlist.getName());
        BackgroundColorUtility.SetColor(this, viewHolder.textView, R.color.white_theme_text_color);
        return convertView;
    }
}
