package com.dorlavik.daelim;

import android.widget.TextView;

import java.util.List;

/**
 * Shows the settings rows: icon and title as the menus do, and the details text under the title.
 */
public class ConfMenuItemRecyclerViewAdapter extends MenuItemRecyclerViewAdapter {

    public ConfMenuItemRecyclerViewAdapter(List<MenuItem> items, OnListFragmentInteractionListener listener) {
        super(items, listener, R.layout.conf_menu_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.mView.findViewById(R.id.details)).setText(holder.mItem.details);
    }

    /**
     * One settings row. Unlike the menus' rows, details is a string id.
     */
    public static class MenuItem extends MenuItemRecyclerViewAdapter.MenuItem {
        public MenuItem(int id, int icon, int title, int details) {
            super(id, icon, title, details);
        }
    }
}
