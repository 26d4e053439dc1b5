package com.dorlavik.daelim;

import com.dorlavik.daelim.content.DiagKehinContent;

import java.util.List;

/**
 * The diagnosis menu of DiagKehinContent, for the ECU 250.
 */
public class DiagKehinFragment extends MenuListFragment {

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return DiagKehinContent.ITEMS;
    }
}
