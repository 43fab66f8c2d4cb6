/*
 * Binds download-history entries to list rows showing the title, "album/artist" and download time,
 * and loads further pages as the user scrolls. When the last row of a list that holds a whole
 * number of 20-item pages is drawn, it clears the fragment's isScroll flag and asks the fragment
 * for the next page, starting at the current count. The fragment's isBrowse and isScroll flags
 * decide whether a fetch may start.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.DownloadHistoryContent;
import com.zennolor.avc.diga.techapp.st_g30.util.BackgroundColorUtil;

import java.util.ArrayList;

public class STG30DownloadHistoryAdapter extends BaseAdapter {
    /** TAGのフィルタ *****************************************/
    private final String TAG = getClass().getSimpleName();

    private LayoutInflater layoutInflater;
    private ArrayList<DownloadHistoryContent> historyContents;
    private STG30DownloadHistoryFragment historyFragment;

    private Context context;

    /**
     * Page size: another fetch is requested only when the list length is a multiple of 20.
     */
    private static final Integer NUM_HISTORY = 20;

    public STG30DownloadHistoryAdapter(Context context, STG30DownloadHistoryFragment historyFragment,
            UpnpDevice device, String server,
            ArrayList<DownloadHistoryContent> historyContents, ArrayList<Boolean> isPlayingList) {
        this.context = context;
        this.historyFragment = historyFragment;
        this.historyContents = historyContents;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return historyContents != null ? historyContents.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; rows are read from historyContents directly in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // ListViewに表示するViewを作成
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and keep their TextViews in a ViewHolder tag; recycled rows
        // reuse it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_st_g30_history, parent, false);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtArtist = (TextView) convertView.findViewById(R.id.artist_album);
            holder.txtDownloadDate = (TextView) convertView.findViewById(R.id.download_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DownloadHistoryContent item = historyContents.get(position);

        holder.txtTitle.setText(item.getTitle());
        // For example, album "A" and artist "B" display as "A/B".
        holder.txtArtist.setText(item.getAlbum() + "/" + item.getArtist());
        holder.txtDownloadDate.setText(item.getTime());

        // 最後の行まで表示されたら次の履歴を取得
        if (historyFragment != null
                && !historyFragment.isBrowse
                && historyFragment.isScroll
                && position == historyContents.size() - 1
                && (position + 1) % NUM_HISTORY == 0) {
            // Cleared before the request so redrawing the last row does not ask for the same page
            // again.
            historyFragment.isScroll = false;
            historyFragment.getDownloadHistoryContent(position + 1);
        }

        // テーマカラー
        BackgroundColorUtil.changeTheme(context, convertView);
        return convertView;
    }

    private static class ViewHolder {
        public TextView txtTitle;
        public TextView txtArtist;
        public TextView txtDownloadDate;
    }
}
