/*
 * Holds the network settings menu as one shared static model. A static block builds six items and
 * adds each one to both an ordered list for display and a map keyed by menu id, so the two
 * collections refer to the same item objects. editStateItem and editValueItem change an item's
 * state or value text in place, and resetItem clears every value while leaving states as they are.
 * All of this lives in static fields, so every caller reads and changes the same items.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30NetworkContent {

    /**
     * The network menu items, in display order.
     */
    public static List<STG30NetworkItem> ITEMS = new ArrayList<STG30NetworkItem>();

    /**
     * The network menu items, by menu id.
     */
    public static Map<MenuItem, STG30NetworkItem> ITEM_MAP = new LinkedHashMap<MenuItem, STG30NetworkItem>();

    /**
     * Adding to both collections keeps them in step; an id already present would be listed twice
     * in ITEMS but would replace the earlier item in ITEM_MAP.
     */
    private static void addItem(STG30NetworkItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A network menu item.
     */
    public static class STG30NetworkItem {
        public MenuItem id;
        public int stringId;
        public String state;
        public String value;
        public boolean isVisibilityImage;
        public int enableImageId;
        public int disableImageId;

        public STG30NetworkItem(MenuItem id, int stringId,String state, String value, boolean isVisibilityImage, int enableImageId, int disableImageId) {
            this.id = id;
            this.stringId = stringId;
            this.state = state;
            this.value = value;
            this.isVisibilityImage = isVisibilityImage;
            this.enableImageId = enableImageId;
            this.disableImageId = disableImageId;
        }
    }

    public enum MenuItem {
        FIENDLY_NAME,
        MAC_ADDR,
        IP_ADDR,
        DHCP,
        PROXY_SERVER,
        FILE_SHARING
    }

    static {
        // Display order comes from these calls, not from the enum: DHCP is placed before IP_ADDR
        // here. Only DHCP, proxy and file sharing start with a state text (on, off, on), and every
        // value starts empty.
        addItem(new STG30NetworkItem(MenuItem.FIENDLY_NAME, R.string.stg30_net_friendlyname, "", "", true, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new STG30NetworkItem(MenuItem.MAC_ADDR, R.string.stg30_net_macaddress, "", "", false, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new STG30NetworkItem(MenuItem.DHCP, R.string.stg30_net_dhcp, "on", "", true, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new STG30NetworkItem(MenuItem.IP_ADDR, R.string.stg30_net_ipaddress, "", "", false, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new STG30NetworkItem(MenuItem.PROXY_SERVER, R.string.stg30_net_proxy, "off", "", true, R.drawable.btn_server_n, R.drawable.btn_server_d));
        addItem(new STG30NetworkItem(MenuItem.FILE_SHARING, R.string.stg30_net_samba, "on", "", true, R.drawable.btn_server_n, R.drawable.btn_server_d));
    }

    /**
     * Clears only the value of each of the six items; states set through editStateItem are kept.
     */
    public static void resetItem() {
        editValueItem(MenuItem.FIENDLY_NAME, "");
        editValueItem(MenuItem.MAC_ADDR, "");
        editValueItem(MenuItem.DHCP, "");
        editValueItem(MenuItem.IP_ADDR, "");
        editValueItem(MenuItem.PROXY_SERVER, "");
        editValueItem(MenuItem.FILE_SHARING, "");
    }

    public static void editStateItem(MenuItem menuItem, String state) {

        // Only the first item with a matching id is changed; an id not in the list leaves
        // everything unchanged.
        for(int i = 0; i < ITEMS.size(); i++) {
            if(ITEMS.get(i).id == menuItem) {
                STG30NetworkItem editItem = ITEMS.get(i);
                editItem.state = state;
                ITEMS.set(i, editItem);
                break;
            }
        }

        // The map holds the same objects as ITEMS, so this sets the field again on the item
        // already updated above; put with the same key keeps its place in the LinkedHashMap order.
        for (MenuItem key : ITEM_MAP.keySet()) {
            if (key != null && key == menuItem) {
                STG30NetworkItem editItem = ITEM_MAP.get(key);
                editItem.state = state;
                ITEM_MAP.put(key, editItem);
                break;
            }
        }
    }

    public static void editValueItem(MenuItem menuItem, String value) {

        // Works like editStateItem but sets the value text; resetItem, for example, passes an
        // empty string for each id.
        for(int i = 0; i < ITEMS.size(); i++) {
            if(ITEMS.get(i).id == menuItem) {
                STG30NetworkItem editItem = ITEMS.get(i);
                editItem.value = value;
                ITEMS.set(i, editItem);
                break;
            }
        }

        for (MenuItem key : ITEM_MAP.keySet()) {
            if (key != null && key == menuItem) {
                STG30NetworkItem editItem = ITEM_MAP.get(key);
                editItem.value = value;
                ITEM_MAP.put(key, editItem);
                break;
            }
        }
    }
}
