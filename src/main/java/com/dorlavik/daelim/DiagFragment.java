package com.dorlavik.daelim;

import com.dorlavik.daelim.content.DiagContent;

import java.util.List;

/**
 * The full diagnosis menu of DiagContent, for the engine ECUs 100 and 200.
 */
public class DiagFragment extends MenuListFragment {

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return DiagContent.ITEMS;
    }
}
