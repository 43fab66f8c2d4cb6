/*
 * Supplies the rows of the timer source list: one TimerSelector for each entry that
 * HifiDeviceFunction.getTimerSelector returns for the model, each drawn with its image and name.
 * When a selector carries a favorite number, that number indexes the favorites array passed in.
 * The row then adds the registered selector's name, an optional info line and an info icon that
 * opens an alert with those details. Rows reuse their inflated views through a ViewHolder kept as
 * the view's tag.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceFunction;
import com.zennolor.avc.diga.techapp.hifidevice.Model;
import com.zennolor.avc.diga.techapp.hifidevice.TimerData;
import com.zennolor.avc.diga.techapp.hifidevice.TimerFavData;

import java.util.ArrayList;
import java.util.List;

class TimerSelectSourceAdapter extends ArrayAdapter<TimerData.TimerSelector> {
    /**
     * Passed to TimerFavData to format the favorite's info line.
     */
    private Model mModel;
    /**
     * Indexed directly by each selector's favorite number, so it must have an entry at every
     * favorite number the selectors carry.
     */
    private TimerFavData[] mTimerFavData;

    TimerSelectSourceAdapter(Context context, Model model, TimerFavData[] favoriteData) {
        super(context, 0);
        // The list contents are fixed here; the favorites array is read only when rows are drawn.
        addAll(getSourceArray(model));
        mModel = model;
        mTimerFavData = favoriteData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_timer_select_source_adapter, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.selector_image);
            holder.selectorText1 = (TextView) convertView.findViewById(R.id.selector_text1);
            holder.selectorText2 = (TextView) convertView.findViewById(R.id.selector_text2);
            holder.selectorText3 = (TextView) convertView.findViewById(R.id.selector_text3);
            holder.infoImageView = (ImageView) convertView.findViewById(R.id.info_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TimerData.TimerSelector selector = getItem(position);
        // A null item returns the view without rebinding, so a recycled row keeps what it showed
        // before.
        if (selector == null) {
            return convertView;
        }

        BackgroundColorUtility.SetResource(holder.imageView, selector.getImageId(), false);

        // Colors are reapplied on each bind because a recycled view may come from any row.
        BackgroundColorUtility.SetColor(holder.selectorText1, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(holder.selectorText2, R.color.white_theme_text_color);
        BackgroundColorUtility.SetColor(holder.selectorText3, R.color.white_theme_text_color);

        final String selectorName = selector.getSelectorString(getContext().getResources());
        holder.selectorText1.setText(selectorName);

        // A favorite number of -1 marks a selector without a favorite: only the image and name
        // line show.
        if (selector.getFavoriteNo() == -1) {
            // お気に入りを未設定の場合はリストの2行目と3行目は非表示にする。
            holder.selectorText2.setVisibility(View.GONE);
            holder.selectorText3.setVisibility(View.GONE);
            holder.infoImageView.setVisibility(View.GONE);

        } else {
            // お気に入りを設定済の場合はお気に入りデータを読み込みリストの2行目に表示する。
            holder.selectorText2.setVisibility(View.VISIBLE);

            // For example, favorite number 2 reads mTimerFavData[2] for both the second line here
            // and the third line below.
            final String regSelectorName = mTimerFavData[selector.getFavoriteNo()].getFavoriteRegSelector().getSelectorString(getContext().getResources());
            holder.selectorText2.setText(regSelectorName);

            String formatInfo = mTimerFavData[selector.getFavoriteNo()].getFavoriteRegInfoFormat(mModel);
            // A null or empty info string hides the third line, but the info icon is still shown.
            if (formatInfo == null || formatInfo.isEmpty()) {
                // リストの3行目は非表示にする。
                holder.selectorText3.setVisibility(View.GONE);
            } else {
                // 情報をリストの3行目に表示する。
                holder.selectorText3.setVisibility(View.VISIBLE);
                holder.selectorText3.setText(formatInfo);
            }

            holder.infoImageView.setVisibility(View.VISIBLE);
            // Copied into a final local so the anonymous touch listener can capture it.
            final String contentStr = formatInfo;
            // Uses a touch listener that opens the alert on ACTION_UP and returns true for every
            // event, so touches on the icon are consumed there.
            holder.infoImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The message joins the registered selector name and the info with a
                        // newline; the row's own selector name is passed as well.
                        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, regSelectorName + "\n" + contentStr, selectorName);
                        // Casting the context requires the adapter to have been built with an
                        // Activity.
                        FragmentManager manager = ((Activity) getContext()).getFragmentManager();
                        dialogFragment.show(manager, null);
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Copies each selector returned for the model into an array, keeping their order, for addAll.
     */
    private TimerData.TimerSelector[] getSourceArray(Model model) {
        List<TimerData.TimerSelector> result = new ArrayList<>();
        for (TimerData.TimerSelector selector : HifiDeviceFunction.getTimerSelector(model)) {
            result.add(selector);
        }
        return result.toArray(new TimerData.TimerSelector[result.size()]);
    }

    /**
     * Holds a row's views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView selectorText1;
        TextView selectorText2;
        TextView selectorText3;
        ImageView infoImageView;
    }
}
