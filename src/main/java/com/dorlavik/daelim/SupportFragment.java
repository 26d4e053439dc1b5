/*
 * Menu list of the SupportContent rows. It has no factory that sets arguments, so it shows one
 * column.
 */
package com.dorlavik.daelim;

import com.dorlavik.daelim.content.SupportContent;

import java.util.List;

/**
 * The support rows of SupportContent.
 */
public class SupportFragment extends MenuListFragment {

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return SupportContent.ITEMS;
    }
}
