/*
 * Adapter for the source menu. Each row's icon is the enabled or disabled version depending on the
 * stored selection position, and narrow mode hides the text and cursor. When the STG30 display
 * setting is 1, the NAS and SETTING rows are hidden. setClickPositon moves the selection on any
 * tap except on SETTING, setIsNarrow triggers a redraw, and isEnabled makes rows whose stringId is
 * -1 unselectable.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.util.List;

// ソース選択リストのアダプタ
public class SelectSourceAdapter extends
        ArrayAdapter<SelectSourceContent.SelectSourceItem> {

    /** 未選択の場合の選択位置 */
    public static final int NON_SELECTED = -1;

    private Context mContext;
    /**
     * Starts as NON_SELECTED, so every row is drawn with its enabled icon until a click is
     * recorded.
     */
    private int mSelectPosition = -1;
    /**
     * Taken once from the list size in the constructor and not updated afterwards.
     */
    private int mItemCount = 0;

    /** ナローレイアウトかどうか */
    private boolean mIsNarrow;

    /**
     * @param context コンテキスト
     */
    public SelectSourceAdapter(Context context, List<SelectSourceContent.SelectSourceItem> selectSourceList) {
        super(context, android.R.layout.simple_list_item_activated_1, selectSourceList);
        mContext = context;
        mItemCount = selectSourceList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_text_and_cursor,
                    null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.cursor = (ImageView) convertView.findViewById(R.id.cursor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 選択済みで選択された位置と異なる場合は、グレー表示
        // それ以外（未選択または選択項目）は、色あり表示
        SelectSourceContent.SelectSourceItem selectSourceItem = getItem(position);
        // For example, with mSelectPosition 2, rows 0 and 1 get disableImageId and row 2 gets
        // enableImageId; with -1, every row is enabled.
        if (position != mSelectPosition && mSelectPosition != NON_SELECTED) {
            BackgroundColorUtility.SetResource(this, holder.textView,
                    getItem(position).disableImageId, 0, 0, 0);

        } else {
            BackgroundColorUtility.SetResource(this, holder.textView,
                    getItem(position).enableImageId, 0, 0, 0);
        }

        // ナロー・ワイドで表示対象を切り替え
        if (!mIsNarrow) {
            holder.textView.setText(mContext.getString(getItem(position).stringId));
            holder.cursor.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setText("");
            holder.cursor.setVisibility(View.GONE);
        }
        BackgroundColorUtility.SetColor(this, holder.textView, R.color.white_theme_text_color);
        ImageView cursorImage = (ImageView)convertView.findViewById(R.id.cursor);
        BackgroundColorUtility.SetResource(this, cursorImage, R.drawable.cursor_r, true);

        // Recycled rows may have been set to GONE on an earlier bind, so visibility is reset
        // before the STG30 check.
        convertView.setVisibility(View.VISIBLE);
        // STG30の表示設定が1の場合は、NASとSETTINGの項目を非表示にする
        if (STG30DisplaySettingUtility.getCurrentSetting(getContext()) == 1) {

            // compareTo equal to 0 means the same enum constant; the NAS row returns early, and
            // the SETTING check below ends at the same return.
            if (selectSourceItem.id.compareTo(SelectSourceContent.MenuItem.TECHNICS_NAS) == 0) {

                convertView.setVisibility(View.GONE);
                return convertView;
            }
            if (selectSourceItem.id.compareTo(SelectSourceContent.MenuItem.TECHNICS_SETTING) == 0) {

                convertView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        ImageView cursor;
    }

    /**
     * @param position クリック位置
     */
    public void setClickPositon(int position) {
        // SETTING項目のクリックでは選択位置を変えない
        // 未選択状態へ戻す
        if (position != NON_SELECTED) {
            // position must be a valid index here. For example, with the selection at 1, tapping
            // SETTING at 4 leaves it at 1, while NON_SELECTED always clears it.
            if (!getItem(position).id.equals(SelectSourceContent.MenuItem.TECHNICS_SETTING)) {
                mSelectPosition = position;
            }
        } else {
            mSelectPosition = position;
        }
    }

    /**
     * ナローレイアウトかどうかを設定
     *
     * @param isNarrow true:ナローレイアウト、false:ワイドレイアウト
     */
    public void setIsNarrow(boolean isNarrow) {
        mIsNarrow = isNarrow;
        // Redraws the rows so that the text and cursor follow the new mode at once.
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // stringIdが-1の項目は選択不可
        SelectSourceContent.SelectSourceItem item = getItem(position);
        // A null item counts as enabled; only an explicit stringId of -1 disables a row.
        return item == null || item.stringId != -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row instead of treating all
        // rows as tappable.
        return false;
    }
}
