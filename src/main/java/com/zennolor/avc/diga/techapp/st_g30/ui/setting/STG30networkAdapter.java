/*
 * Binds network setting items to rows of list_item_st_g30_network, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Each row shows the item's label from its string resource and
 * its state text, blank when the state is null. The value appears only when it is non-blank, and
 * the cursor image only when the item asks for it. Theme colors are applied on every bind.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;

import java.util.List;

public class STG30networkAdapter extends ArrayAdapter<STG30NetworkContent.STG30NetworkItem> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Both markers are negative, so neither can equal a valid list position.
     */
    public final static int SETTING_SELECTED = -2;
    public final static int NON_SELECTED = -1;

    public STG30networkAdapter(Context context, List<STG30NetworkContent.STG30NetworkItem> objects) {
        // getView inflates list_item_st_g30_network for every row, so the layout given here does
        // not shape the rows this adapter draws.
        super(context, android.R.layout.simple_list_item_activated_1, objects);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled row is offered; recycled
        // rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_st_g30_network,
                    parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.textViewState = (TextView) convertView.findViewById(R.id.text_state);
            holder.textViewValue = (TextView) convertView.findViewById(R.id.text_value);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colors and the cursor drawable are set on every bind, for new and recycled rows alike.
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, holder.textViewState, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(this, holder.textViewValue, R.color.white_theme_text_color);
        BackgroundColorUtility.SetResource(this, holder.imageView, R.drawable.cursor_r, true);

        holder.textView.setText(mContext.getString(getItem(position).stringId));
        // The state is set to "" when null, so a recycled row never keeps an earlier item's state.
        if(getItem(position).state != null){
            holder.textViewState.setText(getItem(position).state);
        } else {
            holder.textViewState.setText("");
        }

        // A value that is null or only whitespace, such as "  ", hides the value view entirely.
        if (getItem(position).value != null && !getItem(position).value.trim().isEmpty()) {
            holder.textViewValue.setVisibility(View.VISIBLE);
            holder.textViewValue.setText(getItem(position).value);
        } else {
            holder.textViewValue.setVisibility(View.GONE);
        }
        // Visibility is set in both branches because a recycled row may carry the other state from
        // a previous item.
        if (getItem(position).isVisibilityImage) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        TextView textViewState;
        TextView textViewValue;
        ImageView imageView;
    }
}
