/*
 * Builds a three-entry diagnosis menu when the class loads: DTC, freeze frame and sensor. They
 * carry ids 0, 1 and 2, so each entry's position in ITEMS equals its id. Entries are also indexed
 * in ITEM_MAP by title string resource id, and all three share the ic_diag icon and the Camera_use
 * description.
 */
package com.dorlavik.daelim.content;

import com.dorlavik.daelim.MenuItemRecyclerViewAdapter;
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
public class DiagKehinContent {

    public static final List<MenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<MenuItemRecyclerViewAdapter.MenuItem>();

    public static final Map<Integer, MenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, MenuItemRecyclerViewAdapter.MenuItem>();

    public static final int DIAG_DTC        = 0;
    public static final int DIAG_FREEZE     = 1;
    public static final int DIAG_SERVICE    = 2;
    public static final int DIAG_ACTUATOR   = 3;
    public static final int DIAG_SYSTEM     = 4;
    public static final int DIAG_ECURESET   = 5;

    static {
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_DTC, R.drawable.ic_diag, R.string.menu_DTC, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_FREEZE, R.drawable.ic_diag, R.string.menu_FREEZE, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_SERVICE, R.drawable.ic_diag, R.string.menu_SENSOR, R.string.Camera_use));
    }

    /**
     * The same object goes into both collections, so the list and the map always share entries.
     */
    private static void addItem(MenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }

}
