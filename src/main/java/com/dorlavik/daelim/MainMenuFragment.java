/*
 * Menu list of the MainMenuContent rows. newInstance stores the column count in the arguments, and
 * MenuListFragment reads it in onCreate.
 */
package com.dorlavik.daelim;

import com.dorlavik.daelim.content.MainMenuContent;

import java.util.List;

/**
 * The main menu rows of MainMenuContent.
 */
public class MainMenuFragment extends MenuListFragment {

    public static MainMenuFragment newInstance(int columnCount) {
        return withColumnCount(new MainMenuFragment(), columnCount);
    }

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return MainMenuContent.ITEMS;
    }
}
