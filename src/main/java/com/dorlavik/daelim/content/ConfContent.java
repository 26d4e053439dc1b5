/*
 * Builds the settings menu when the class loads: two entries, language setting and app info, added
 * in display order to ITEMS. Both entries use the same icon and the same menu_appinfo_text
 * description. ITEM_MAP is keyed by each entry's title string resource id, not by its CONF_ id.
 */
package com.dorlavik.daelim.content;

import com.dorlavik.daelim.ConfMenuItemRecyclerViewAdapter;
import com.dorlavik.daelim.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu Item Content
 *
 *  メニューの項目を抽出
 *
 */
public class ConfContent {

    public static final List<ConfMenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<ConfMenuItemRecyclerViewAdapter.MenuItem>();

    public static final Map<Integer, ConfMenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, ConfMenuItemRecyclerViewAdapter.MenuItem>();

    public static final int CONF_LANGUAGE   = 0;
    public static final int CONF_APP_INFO   = 1;

    static {
        addItem(new ConfMenuItemRecyclerViewAdapter.MenuItem(CONF_LANGUAGE, R.drawable.ic_tools, R.string.menu_language_setting, R.string.menu_appinfo_text));
        addItem(new ConfMenuItemRecyclerViewAdapter.MenuItem(CONF_APP_INFO, R.drawable.ic_tools, R.string.menu_appinfo, R.string.menu_appinfo_text));
    }

    /**
     * The list keeps every entry added; the map keeps only the last entry for a given title id.
     */
    private static void addItem(ConfMenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }
}
