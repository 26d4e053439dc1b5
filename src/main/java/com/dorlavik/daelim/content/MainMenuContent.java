/*
 * Builds the main menu when the class loads, with four entries in ITEMS: diagnosis, repair guide,
 * support and settings. They have ids 0 to 3 in that order, so position matches the MENU_ id. Each
 * entry has its own icon, and ITEM_MAP indexes them by title string resource id rather than by id.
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
public class MainMenuContent {

    public static final List<MenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<MenuItemRecyclerViewAdapter.MenuItem>();

    public static final Map<Integer, MenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, MenuItemRecyclerViewAdapter.MenuItem>();

    public static final int MENU_DIAG       = 0;
    public static final int MENU_INFO       = 1;
    public static final int MENU_SUPPORT    = 2;
    public static final int MENU_CONF       = 3;

    static {
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(MENU_DIAG, R.drawable.ic_diag, R.string.title_activity_diag, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(MENU_INFO, R.drawable.ic_fix, R.string.title_activity_repairguide, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(MENU_SUPPORT, R.drawable.ic_help, R.string.title_activity_support, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(MENU_CONF, R.drawable.ic_tools, R.string.title_activity_conf, R.string.Camera_use));
    }

    /**
     * Appends to the display list and indexes the same entry by its title resource id.
     */
    private static void addItem(MenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }

}
