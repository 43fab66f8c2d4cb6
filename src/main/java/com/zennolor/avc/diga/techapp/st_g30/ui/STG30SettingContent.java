/*
 * Builds the ordered list of ST-G30 setting entries, each pairing a MenuItem id with a string
 * resource, and keeps it in two static fields: ITEMS in display order and ITEM_MAP keyed by id.
 * getItems rebuilds both from scratch on each call, so the static isJP flag must be set before the
 * call for the E_ONKYO entry to be included.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30SettingContent {


    /**
     * getItems assigns a new list here instead of clearing this one, so lists returned by earlier
     * calls keep their old contents.
     */
    public static List<STG30SettingItem> ITEMS = new ArrayList<STG30SettingItem>();

    public static Map<MenuItem, STG30SettingItem> ITEM_MAP = new LinkedHashMap<MenuItem, STG30SettingItem>();

    public enum MenuItem {
        FLAC_LEVEL,
        E_ONKYO,
        TECTNICS_TRACKS,
        LED_DIMMER,
        LAN_LED,
        LAN_SPEED,
        QUANTITY_SSD,
        NETWORK,
        DATE_TIME,
        BACKUP_RESTORING,
        INITIALIZATION,
        DISPLAY_VERSION_MACHINE,
        SOFTWARE_UPGRADE,
    }

    /**
     * Static flag read by getItems here and by STG30SelectDeviceFragment when a device is picked.
     */
    public static boolean isJP;

    public static List<STG30SettingItem> getItems() {
        ITEMS = new ArrayList<STG30SettingItem>();
        ITEM_MAP = new LinkedHashMap<MenuItem, STG30SettingItem>();

        addItem(new STG30SettingItem(MenuItem.FLAC_LEVEL,
                R.string.stg30_setting_recset));

        // With isJP true the list has 12 entries and E_ONKYO comes second; with it false the list
        // has 11.
        if (isJP) {
            addItem(new STG30SettingItem(MenuItem.E_ONKYO,
                    R.string.stg30_setting_eonkyo));
        }

        addItem(new STG30SettingItem(MenuItem.LED_DIMMER,
                R.string.stg30_setting_dimmer));

        addItem(new STG30SettingItem(MenuItem.LAN_LED,
                R.string.stg30_setting_lanled));

        addItem(new STG30SettingItem(MenuItem.LAN_SPEED,
                R.string.stg30_setting_lanspeed));

        addItem(new STG30SettingItem(MenuItem.QUANTITY_SSD,
                R.string.stg30_setting_ssdcapa));

        addItem(new STG30SettingItem(MenuItem.NETWORK,
                R.string.stg30_setting_network));

        addItem(new STG30SettingItem(MenuItem.DATE_TIME,
                R.string.stg30_setting_date));

        addItem(new STG30SettingItem(MenuItem.BACKUP_RESTORING,
                R.string.stg30_setting_bup_rstore));

        addItem(new STG30SettingItem(MenuItem.INITIALIZATION,
                R.string.stg30_setting_init));

        addItem(new STG30SettingItem(MenuItem.DISPLAY_VERSION_MACHINE,
                R.string.stg30_setting_version));

        addItem(new STG30SettingItem(MenuItem.SOFTWARE_UPGRADE,
                R.string.stg30_seting_firmup));

        return ITEMS;
    }

    /**
     * Adds the item to both collections; a repeated id would appear twice in ITEMS but only once,
     * as the last one added, in ITEM_MAP.
     */
    private static void addItem(STG30SettingItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Plain holder with public fields; the adapter switches on id and shows the text of stringId.
     */
    public static class STG30SettingItem {
        public MenuItem id;
        public int stringId;

        public STG30SettingItem(MenuItem id, int stringId) {
            this.id = id;
            this.stringId = stringId;
        }
    }
}
