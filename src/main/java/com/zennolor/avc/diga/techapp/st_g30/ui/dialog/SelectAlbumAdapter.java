/*
 * Binds album entries to single-text list rows, showing "title/artist" for each one. Recycled rows
 * are reused through a ViewHolder stored in the row's tag.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.AlbumInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;

import java.util.ArrayList;

public class SelectAlbumAdapter extends ArrayAdapter<AlbumInfo> {
    private LayoutInflater layoutInflater;
    private ArrayList<AlbumInfo> albums;
    private Context context;

    public SelectAlbumAdapter(Context context, ArrayList<AlbumInfo> albums) {
        // The same list is handed to ArrayAdapter, so getCount and getItem come from albums. The
        // built-in row layout passed here is never used, because getView inflates its own.
        super(context, android.R.layout.simple_list_item_activated_1, albums);
        this.context = context;
        this.albums = albums;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is none to recycle, and its TextView is cached in
        // the tag. Recycled rows reuse the cached holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_st_g30_only_text, parent, false);

            holder = new ViewHolder();
            holder.albumTitleAndArtist = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, an album with title "Blue" and artist "Band" is shown as "Blue/Band".
        holder.albumTitleAndArtist.setText(albums.get(position).getTitleName() + "/" + albums.get(position).getArtist());
        // The text colour and theme are applied on every bind, so a recycled row never keeps
        // styling from its earlier use.
        holder.albumTitleAndArtist.setTextColor(context.getResources().getColor(R.color.text_black));

        BackgroundColorUtil.changeTheme(context, convertView);

        return convertView;
    }

    private static class ViewHolder {
        TextView albumTitleAndArtist;
    }
}
