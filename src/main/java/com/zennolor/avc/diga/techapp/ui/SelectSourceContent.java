/*
 * Builds the list of entries for the source-selection screen, each pairing a menu id with a label
 * string and two images, one for the enabled state and one for the disabled state. ITEMS keeps the
 * display order and ITEM_MAP gives lookup by id. Both are shared static state, filled with five
 * entries at class load and changed by addItem and removeItem.
 */
package com.zennolor.avc.diga.techapp.ui;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ソース選択画面の要素定義
 */
public class SelectSourceContent {

    public enum MenuItem {
        HOME,
        MUSIC_SERVER,
        THIS_DEVICE,
        TECHNICS_PLAYLISTS,
        TECHNICS_INPUTS,
        SETTING,
        TECHNICS_NAS,
        TECHNICS_SETTING,
    }

    public static class SelectSourceItem {
        public MenuItem id;
        public int stringId;
        public int enableImageId;
        public int disableImageId;

        public SelectSourceItem(MenuItem id, int stringResourceId, int enableImageId, int disableImageId) {
            this.id = id;
            this.stringId = stringResourceId;
            this.enableImageId = enableImageId;
            this.disableImageId = disableImageId;
        }
    }

    /**
     * Kept in step with ITEM_MAP, so each id appears at most once, in insertion order.
     */
    public static final List<SelectSourceItem> ITEMS = new ArrayList<>();
    public static final Map<MenuItem, SelectSourceItem> ITEM_MAP = new HashMap<>();

    static {
        addItem(new SelectSourceItem(MenuItem.MUSIC_SERVER, R.string.music_server, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new SelectSourceItem(MenuItem.THIS_DEVICE, R.string.this_device, R.drawable.btn_device_n, R.drawable.btn_device_f));
        addItem(new SelectSourceItem(MenuItem.TECHNICS_PLAYLISTS, R.string.local_playlists, R.drawable.btn_pl_n, R.drawable.btn_pl_d));
        addItem(new SelectSourceItem(MenuItem.TECHNICS_INPUTS, R.string.technics_player, R.drawable.btn_tech_p_n, R.drawable.btn_tech_p_d));
        addItem(new SelectSourceItem(MenuItem.TECHNICS_NAS, R.string.stg30_menu, R.drawable.l_btn_stg30_setting_n, R.drawable.l_btn_stg30_setting_d));
    }

    /**
     * An id that is already present is skipped without error, so the first entry for an id wins.
     */
    private static void addItem(SelectSourceItem item) {
        if (item != null && ITEM_MAP.get(item.id) == null) {
            ITEMS.add(item);
            ITEM_MAP.put(item.id, item);
        }
    }

    /**
     * ITEMに設定画面メニュー項目を追加
     *
     * @param id 追加するAPメニュー項目
     */
    public static void addItem(MenuItem id) {
        // Removing the id first makes this a replace that appends to the end. For example,
        // addItem(THIS_DEVICE) moves it from index 1 to index 4 and gives it the settings label.
        // id must not be null, because the next line calls equals on it.
        removeItem(id);
        if (id.equals(MenuItem.TECHNICS_NAS)) {
            addItem(new SelectSourceItem(id, R.string.stg30_menu, R.drawable.l_btn_stg30_setting_n, R.drawable.l_btn_stg30_setting_d));
        } else {
            // Every id other than TECHNICS_NAS gets the settings label, with the same image for
            // both states.
            addItem(new SelectSourceItem(id, R.string.stg30_menu_setting, R.drawable.l_btn_condition_n, R.drawable.l_btn_condition_n));
        }
    }

    /**
     * ITEMS/ITEM_MAPから引数menuの項目を削除
     *
     * @param menu 削除する項目
     */
    public static void removeItem(MenuItem menu) {
        for (SelectSourceItem selectSourceItem : ITEMS) {
            if (selectSourceItem.id == menu) {
                ITEMS.remove(selectSourceItem);
                // Stopping right after the list removal avoids continuing the for-each over a
                // modified list. One match is enough because ids are unique.
                break;
            }
        }
        // Entries are deleted through the iterator so the map can be changed while it is being
        // walked.
        Iterator<Map.Entry<SelectSourceContent.MenuItem, SelectSourceContent.SelectSourceItem>> it = ITEM_MAP.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SelectSourceContent.MenuItem, SelectSourceContent.SelectSourceItem> entry = it.next();
            if (entry.getKey() == menu) {
                it.remove();
            }
        }
    }

}
