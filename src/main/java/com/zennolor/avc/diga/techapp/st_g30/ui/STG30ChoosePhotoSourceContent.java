package com.zennolor.avc.diga.techapp.st_g30.ui;

import com.zennolor.avc.diga.techapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30ChoosePhotoSourceContent {

    /**
     * The photo source menu items, in display order.
     */
    public static List<STG30ChoosePhotoSourceItem> ITEMS = new ArrayList<STG30ChoosePhotoSourceItem>();

    /**
     * The photo source menu items, by ID.
     */
    public static Map<MenuItem, STG30ChoosePhotoSourceItem> ITEM_MAP = new LinkedHashMap<MenuItem, STG30ChoosePhotoSourceItem>();

    public enum MenuItem {
        SEARCH_INTERNET,
        TAKE_PHOTO,
        FROM_LIBRARY
    }


    static {
        addItem(new STG30ChoosePhotoSourceItem(MenuItem.TAKE_PHOTO, R.string.stg30_albumart_takepic));
        addItem(new STG30ChoosePhotoSourceItem(MenuItem.FROM_LIBRARY, R.string.stg30_albumart_selectpic));
    }

    /**
     * Keeps ITEMS and ITEM_MAP in step. On a repeated id the list holds both entries while the map
     * keeps only the last.
     */
    private static void addItem(STG30ChoosePhotoSourceItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }


    public static class STG30ChoosePhotoSourceItem {
        public MenuItem id;//id is based on the name of chooseOption which will be shown at Android List View
        public int stringId;//stringId is based on the corresponding strings.xml to show on UI, which is name of chooseOption
        public STG30ChoosePhotoSourceItem(MenuItem illustConatiner, int stringId) {
            this.id = illustConatiner;
            this.stringId = stringId;
        }

    }
}
