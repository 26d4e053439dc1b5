package com.dorlavik.daelim;

import com.dorlavik.daelim.content.DiagAbsContent;

import java.util.List;

/**
 * The diagnosis menu of DiagAbsContent, for the ABS ECU 199.
 */
public class DiagAbsFragment extends MenuListFragment {

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return DiagAbsContent.ITEMS;
    }
}
