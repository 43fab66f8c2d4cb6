/*
 * Holds the fixed list of second-level items for the USB source as public static data. The static
 * block fills ITEMS and ITEM_MAP through addItem, which keeps the list and the id-keyed map in
 * step. There is one entry, USB.
 */
package com.zennolor.avc.diga.techapp.ui;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * USB機器へ接続した場合の機器選択画面（階層２、機器選択項目）
 *
 */
public class SelectSongUsbSubContent {

    /**
     * The ids that key ITEM_MAP; each item is added once, under its own id.
     */
    public static enum TechnicsMenuItem {
        // 機器選択
        USB
    }

    /**
     * リスト項目
     */
    public static class SelectSongUsbSubItem {

        public TechnicsMenuItem id;

        public int stringId;

        public int imageId;

        public SelectSongUsbSubItem(TechnicsMenuItem id, int stringId, int imageId) {
            this.id = id;
            this.stringId = stringId;
            this.imageId = imageId;
        }
    }

    /**
     * リスト項目
     */
    public static final List<SelectSongUsbSubItem> ITEMS = new ArrayList<SelectSongUsbSubItem>();

    /**
     * リスト項目IDをキーとして項目を管理
     */
    public static final Map<TechnicsMenuItem, SelectSongUsbSubItem> ITEM_MAP = new HashMap<TechnicsMenuItem, SelectSongUsbSubItem>();

    static {
        // 機器選択項目を初期値で追加
        addItem(new SelectSongUsbSubItem(TechnicsMenuItem.USB, R.string.selector_usb, R.drawable.btn_input_n));
    }

    /**
     * A second item with the same id would be listed twice but would replace the earlier one in
     * the map.
     */
    private static void addItem(SelectSongUsbSubItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

}
