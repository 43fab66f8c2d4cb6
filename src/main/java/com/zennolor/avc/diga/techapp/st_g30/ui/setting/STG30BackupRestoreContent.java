package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu content of the backup/restore list.
 */
public class STG30BackupRestoreContent {

    /**
     * The menu items, in display order.
     */
    public static List<STG30BackupRestoreItem> ITEMS = new ArrayList<>();

    /**
     * The menu items, by ID.
     */
    public static Map<MenuItem, STG30BackupRestoreItem> ITEM_MAP = new LinkedHashMap<MenuItem, STG30BackupRestoreItem>();

    static {
        // Add items.
        addItem(new STG30BackupRestoreItem(MenuItem.BACKUP,R.string.stg30_setting_bup));
        addItem(new STG30BackupRestoreItem(MenuItem.RESTORING,R.string.stg30_setting_rstore));
    }

    /**
     * Keeps ITEMS and ITEM_MAP in step. An item with a repeated id would appear twice in ITEMS but
     * replace its entry in ITEM_MAP.
     */
    private static void addItem(STG30BackupRestoreItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A model item.
     */
    public static class STG30BackupRestoreItem {

        public MenuItem id;
        public int  stringId;

        public STG30BackupRestoreItem(MenuItem id,int  stringId) {
            this.id = id;
            this.stringId=stringId;
        }
    }
    /**
     * Kind of menu items.
     */
    public enum MenuItem {
        /**
         * The adapter switches on these values, and only RESTORING has a special err_busy message.
         */
        BACKUP, RESTORING
    }

}
