package com.dorlavik.daelim;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows menu rows with their icon and title. A tap on a row is handed to the listener, the host
 * activity.
 */
public class MenuItemRecyclerViewAdapter extends RecyclerView.Adapter<MenuItemRecyclerViewAdapter.ViewHolder> {

    private final List<? extends MenuItem> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final int mLayout;

    public MenuItemRecyclerViewAdapter(List<? extends MenuItem> items, OnListFragmentInteractionListener listener) {
        this(items, listener, R.layout.menu_item);
    }

    MenuItemRecyclerViewAdapter(List<? extends MenuItem> items, OnListFragmentInteractionListener listener, int layout) {
        mValues = items;
        mListener = listener;
        mLayout = layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mIconView.setImageResource(holder.mItem.icon);
        holder.mTitleView.setText(holder.mItem.title);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconView;
        public final TextView mTitleView;
        public MenuItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconView = (ImageView) view.findViewById(R.id.icon);
            mTitleView = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * One menu row. icon is a drawable id and title a string id. details is a plain number that
     * the rows do not show; VehicleTypeContent keeps the ECU type in it.
     */
    public static class MenuItem {
        public final int id;
        public final int icon;
        public final int title;
        public final int details;

        public MenuItem(int id, int icon, int title, int details) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.details = details;
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(MenuItem item);

        /**
         * Asked by a menu list each time it shows, so the host can stop what the previous screen
         * left running.
         */
        void onClearCommand();
    }
}
