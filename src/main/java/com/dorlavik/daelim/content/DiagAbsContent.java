/*
 * Builds a short diagnosis menu when the class loads. It holds four entries in this order: DTC,
 * sensor, actuator and system info. Their ids are the DIAG_ constants, so a list position does not
 * equal the id: position 1 holds id 2 (DIAG_SERVICE). ITEM_MAP is keyed by title string resource
 * id, and every entry shares the ic_diag icon and the Camera_use description.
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
public class DiagAbsContent {

    public static final List<MenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<MenuItemRecyclerViewAdapter.MenuItem>();

    public static final Map<Integer, MenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, MenuItemRecyclerViewAdapter.MenuItem>();

    public static final int DIAG_DTC = 0;
    public static final int DIAG_FREEZE = 1;
    public static final int DIAG_SERVICE = 2;
    public static final int DIAG_ACTUATOR = 3;
    public static final int DIAG_SYSTEM = 4;
    public static final int DIAG_ECURESET = 5;

    static {
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_DTC, R.drawable.ic_diag, R.string.menu_DTC, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_SERVICE, R.drawable.ic_diag, R.string.menu_SENSOR, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_ACTUATOR, R.drawable.ic_diag, R.string.menu_ACT, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(DIAG_SYSTEM, R.drawable.ic_diag, R.string.menu_SYSINFO, R.string.Camera_use));
    }

    /**
     * Adds to both collections; an entry with a duplicate title id would replace the earlier one
     * in ITEM_MAP but stay in ITEMS.
     */
    private static void addItem(MenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }

}
