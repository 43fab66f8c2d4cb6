/*
 * Builds the initialization menu entries once, when the class is loaded; each entry pairs a
 * MenuItem with the string resource of its label. ITEMS keeps display order, and ITEM_MAP finds an
 * entry by its MenuItem in that same order. DELETE_INFORMATION is added only when
 * STG30SettingContent.isJP is true, giving three entries in that case and two otherwise.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30SettingContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30InitializationContent {

    /**
     * The initialization menu items, in display order.
     */
    public static List<STG30InitializationItem> ITEMS = new ArrayList<STG30InitializationItem>();

    /**
     * A map of menu items, by ID.
     */
    public static Map<MenuItem, STG30InitializationItem> ITEM_MAP = new LinkedHashMap<MenuItem, STG30InitializationItem>();

    /**
     * Adds the entry to both collections so they stay in step. A second entry with the same id
     * would add a list row but replace the map value.
     */
    private static void addItem(STG30InitializationItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * An initialization menu item with its label string resource.
     */
    public static class STG30InitializationItem {
        public MenuItem id;
        public int stringId;

        public STG30InitializationItem(MenuItem id, int stringId) {
            this.id = id;
            this.stringId = stringId;
        }
    }

    public static enum MenuItem {
        DELETE_INFORMATION,
        DELETE_ALL_CONTENT_SSD,
        DELETE_ALL_CONTENT_USB,
    }

    static {
        // isJP is read only here, while this class is being initialized.
        if (STG30SettingContent.isJP) {
            addItem(new STG30InitializationItem(MenuItem.DELETE_INFORMATION, R.string.stg30_init_account));
        }

        addItem(new STG30InitializationItem(MenuItem.DELETE_ALL_CONTENT_SSD, R.string.stg30_init_ssd));
        addItem(new STG30InitializationItem(MenuItem.DELETE_ALL_CONTENT_USB, R.string.stg30_init_usb));
    }
}
