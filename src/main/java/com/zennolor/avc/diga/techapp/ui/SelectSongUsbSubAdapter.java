/*
 * Binds a list of input selectors to rows that show each selector's name and icon. A check mark
 * appears only on the row whose selector is the one stored by setCurrentSelector, and only the
 * SPOTIFY row shows an info icon whose tap opens a user guide dialog. Row views are recycled
 * through a ViewHolder, so every per-row state is set again on each getView call.
 * setCurrentSelector only stores the value, and the checks change once the list is redrawn.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;

import java.util.List;

public class SelectSongUsbSubAdapter extends
        ArrayAdapter<Selector> {

    private Context mContext;
    private Selector mCurrentSelector;

    /**
     * @param context コンテキスト
     */
    public SelectSongUsbSubAdapter(Context context,List<Selector> selectorList) {
        // The built-in layout given to the superclass is not what shows, because getView inflates
        // list_item_check_text itself.
        super(context, android.R.layout.simple_list_item_activated_1, selectorList);
        mContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_check_text,
                    null);
            holder = new ViewHolder();
            holder.checkedImage = (ImageView) convertView.findViewById(R.id.checked);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            // This first drawable is only a placeholder; it is replaced on every bind with the
            // selector's own icon.
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    BackgroundColorUtility.GetIDByColor(R.drawable.btn_input_n, holder.textView), 0, 0, 0);
            holder.additionalInformationImage = (ImageView)convertView.findViewById(R.id.additional_information);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 値を設定する
        Selector item = getItem(position);
        holder.textView.setText(item.getValueName(mContext.getResources()));
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                BackgroundColorUtility.GetIDByColor(getResId(item), holder.textView), 0, 0, 0);

        // 選択済みかどうかで表示を切り替える
        if (item == mCurrentSelector) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImage.setVisibility(View.INVISIBLE);
        }
        // 追加の説明文がある場合には情報アイコンを表示
        setAdditionalInformationView(item, holder.additionalInformationImage);
        BackgroundColorUtility.SetColor(holder.textView, R.color.white_theme_text_color);

        return convertView;
    }

    private static class ViewHolder {
        ImageView checkedImage;
        TextView textView;
        ImageView additionalInformationImage;
    }

    /**
     * @param selector セレクタ
     * @return セレクタのアイコンリソースID
     */
    private int getResId(Selector selector) {
        // A selector not named in the switch keeps the USB icon; a null selector would throw on
        // the switch.
        int resId = R.drawable.ic_select_usb;
        switch (selector) {
            case CD:
                resId = R.drawable.ic_select_cd;
                break;
            case BLUETOOTH:
                resId =  R.drawable.ic_select_bluetooth;
                break;
            case PC:
                resId = R.drawable.ic_select_pc;
                break;
            case COAX1:
            case COAX2:
                resId = R.drawable.btn_menu_coax_n;
                break;
            case OPT:
                resId = R.drawable.btn_menu_optin_n;
                break;
            case AUX:
                resId = R.drawable.btn_menu_aux_n;
                break;
            case LINE:
                resId = R.drawable.btn_menu_linein_n;
                break;
            case PHONO:
                resId = R.drawable.btn_menu_record_n;
                break;
            case VTUNER:
                resId = R.drawable.ic_select_vtuner;
                break;
            case SPOTIFY:
                resId = R.drawable.ic_select_spotify;
                break;
            case TIDAL:
                resId = R.drawable.ic_select_tidal;
                break;
            default:
                break;
        }

        return  resId;
    }

    /**
     * Only stores the value, so the caller must redraw the list for the check marks to move.
     */
    public void setCurrentSelector(Selector currentSelector) {
        mCurrentSelector = currentSelector;
    }

    /**
     * Visibility is set on every call because a recycled row may have shown the SPOTIFY icon
     * before; its old touch listener stays attached, but the view is GONE.
     */
    private void setAdditionalInformationView(Selector selector, ImageView additionalInformationImage) {
        boolean visible = true;
        switch (selector) {
            case SPOTIFY:
                additionalInformationImage.setImageResource(R.drawable.btn_info);
                additionalInformationImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The dialog opens on ACTION_UP only, while returning true consumes every
                        // touch event so the row itself does not get the tap; getContext must be
                        // an Activity for the cast.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            SpotifyAppUserGuideDialogFragment dialog =
                                    SpotifyAppUserGuideDialogFragment.newInstance();
                            dialog.show(((Activity) getContext()).getFragmentManager(), null);
                        }
                        return true;
                    }
                });
                break;
            default:
                visible = false;
                break;
        }
        if (visible) {
            additionalInformationImage.setVisibility(View.VISIBLE);
        } else {
            additionalInformationImage.setVisibility(View.GONE);
        }
    }

}
