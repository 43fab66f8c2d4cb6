/*
 * Builds the main menu once, when the class loads: five entries in display order, each holding a
 * menu id and a label string resource. ITEMS keeps that order, and ITEM_MAP gives lookup by id in
 * the same order.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for holding Main Menu's data
 */
public class STG30MainContent {

    /**
     * The main menu items, in display order.
     */
    public static List<STG30MainItem> ITEMS = new ArrayList<STG30MainItem>();

    /**
     * The main menu items, by ID.
     */
    public static Map<MenuItem, STG30MainItem> ITEM_MAP
            = new LinkedHashMap<MenuItem, STG30MainItem>();

    static {
        addItem(new STG30MainItem(MenuItem.RECORDING_CD, R.string.stg30_menu_cdrec));
        addItem(new STG30MainItem(MenuItem.IMPORT_USB, R.string.stg30_menu_import));
        addItem(new STG30MainItem(MenuItem.TITLE_EDIT, R.string.stg30_menu_edit));
        addItem(new STG30MainItem(MenuItem.CONTENTS_DELETION, R.string.stg30_menu_delete));
        addItem(new STG30MainItem(MenuItem.SETTING, R.string.stg30_menu_setting));
    }

    /**
     * Adds to both collections so the list and the map hold the same entries; a repeated id would
     * replace the map value but add a second list entry.
     */
    private static void addItem(STG30MainItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Menu ID
     */
    public enum MenuItem {
        RECORDING_CD,
        IMPORT_USB,
        TITLE_EDIT,
        CONTENTS_DELETION,
        SETTING,
        /**
         * No menu entry is created for this id, so ITEM_MAP has no value for it.
         */
        TEST_API,
    }

    /**
     * A main menu entry with its label string.
     */
    public static class STG30MainItem {
        public MenuItem id;
        public int stringId;

        public STG30MainItem(MenuItem id, int stringId) {
            this.id = id;
            this.stringId = stringId;
        }
    }
}
