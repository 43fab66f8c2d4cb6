package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-Z tab beside a content list: one row per index letter. A row's item id is the list
 * position of that letter's header, where a tap on the row jumps to.
 */
public class SelectSongContentAlphaTabAdapter extends ArrayAdapter<Character> {

    private Context mContext;
    private List<Integer> mHeaderPos;

    /**
     * @param indexChars index letters; null when the list has no index
     * @param headerPos list position of each letter's header, at the same index
     */
    public SelectSongContentAlphaTabAdapter(Context context, List<Character> indexChars, List<Integer> headerPos) {
        // The layout given to super is never used for rows, because getView inflates its own.
        super(context, android.R.layout.simple_list_item_1,
                indexChars == null ? new ArrayList<Character>() : indexChars);
        mContext = context;
        mHeaderPos = headerPos;
    }

    @Override
    public long getItemId(int position) {
        return mHeaderPos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_alpha_tab, null);
            textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(String.valueOf(getItem(position)));
        BackgroundColorUtility.SetColor(this, textView, R.color.white_theme_text_color);
        return convertView;
    }
}
