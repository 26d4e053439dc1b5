/*
 * Builds the support menu when the class loads: call center, homepage, showroom and newsletter,
 * with ids 0 to 3 in that order. SupportActivity.changeSubScreen takes these same SUPPORT_ ids,
 * from list clicks and mapped drawer items, to choose the page it opens. Each entry has its own
 * icon. ITEM_MAP indexes the entries by title string resource id.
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
public class SupportContent {

    public static final List<MenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<MenuItemRecyclerViewAdapter.MenuItem>();

    public static final Map<Integer, MenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, MenuItemRecyclerViewAdapter.MenuItem>();

    public static final int SUPPORT_CALL_CENTER = 0;
    public static final int SUPPORT_HOMEPAGE    = 1;
    public static final int SUPPORT_SHOWROOM    = 2;
    public static final int SUPPORT_NEWSLETTER  = 3;

    static {
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(SUPPORT_CALL_CENTER, R.drawable.ic_call, R.string.title_activity_callcenter, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(SUPPORT_HOMEPAGE, R.drawable.ic_homepage, R.string.title_activity_home, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(SUPPORT_SHOWROOM, R.drawable.ic_showroom, R.string.title_activity_productshowroom, R.string.Camera_use));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(SUPPORT_NEWSLETTER, R.drawable.ic_news, R.string.title_activity_letter, R.string.Camera_use));
    }

    /**
     * The same object goes into the list for display and into the map by title id.
     */
    private static void addItem(MenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }

}
