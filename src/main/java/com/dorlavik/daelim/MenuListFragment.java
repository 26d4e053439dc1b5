/*
 * Base for the menu screens: each subclass supplies its rows through items(), and this class lays
 * them out. The column count travels in the arguments bundle set by withColumnCount. onCreate
 * reads it, and onCreateView uses it to choose a linear or a grid layout. The host bound in
 * onAttach is handed to the adapter, and onResume calls its onClearCommand.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of menu rows in one or more columns. Taps go to the host activity, which must implement
 * OnListFragmentInteractionListener. Each time the list shows again, the host is asked to clear
 * what the previous screen left running.
 */
public abstract class MenuListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * This stays 1 when no arguments were set, as for subclasses created without withColumnCount,
     * so those get a single column.
     */
    private int mColumnCount = 1;
    private MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener mListener;

    /**
     * The method is generic so that a subclass's newInstance returns its own type. Arguments set
     * here survive when the system re-creates the fragment, unlike constructor fields.
     */
    static <T extends MenuListFragment> T withColumnCount(T fragment, int columnCount) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The rows of this menu, from its content class.
     */
    abstract List<MenuItemRecyclerViewAdapter.MenuItem> items();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without the key yields 0, which onCreateView treats as one column.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.menu_list, container, false);
        Context context = recyclerView.getContext();
        // Zero or negative counts also fall back to a single column. A grid is used only for two
        // or more columns; for example, 2 places two rows side by side.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // mListener is already set here, because onAttach runs before onCreateView.
        recyclerView.setAdapter(new MenuItemRecyclerViewAdapter(items(), mListener));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.onClearCommand();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener) {
            mListener = (MenuItemRecyclerViewAdapter.OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
