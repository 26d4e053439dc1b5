/*
 * Menu list of the VehicleTypeContent rows. newInstance puts the column count in the arguments,
 * and a count of two or more gives a grid.
 */
package com.dorlavik.daelim;

import com.dorlavik.daelim.content.VehicleTypeContent;

import java.util.List;

/**
 * The vehicle models of VehicleTypeContent.
 */
public class VehicleTypeFragment extends MenuListFragment {

    public static VehicleTypeFragment newInstance(int columnCount) {
        return withColumnCount(new VehicleTypeFragment(), columnCount);
    }

    @Override
    List<MenuItemRecyclerViewAdapter.MenuItem> items() {
        return VehicleTypeContent.ITEMS;
    }
}
