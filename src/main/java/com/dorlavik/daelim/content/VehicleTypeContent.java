/*
 * Builds the vehicle model list when the class loads; each entry pairs a model name with the ECU
 * mode the diagnosis should use. The mode is stored in the entry's details field, and
 * VehicleTypeActivity copies it into DiagActivity's ECU type extra. That activity finds entries by
 * comparing ids across ITEMS, so ids must stay unique. Display order follows the insertion order
 * below, not the numeric ids.
 */
package com.dorlavik.daelim.content;

import com.dorlavik.daelim.MenuItemRecyclerViewAdapter;
import com.dorlavik.daelim.R;
import com.dorlavik.daelim.message.IScanG;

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
public class VehicleTypeContent {

    /**
     * ITEMS gives the on-screen order; ITEM_MAP holds the same entries keyed by title string
     * resource id.
     */
    public static final List<MenuItemRecyclerViewAdapter.MenuItem> ITEMS = new ArrayList<MenuItemRecyclerViewAdapter.MenuItem>();
    public static final Map<Integer, MenuItemRecyclerViewAdapter.MenuItem> ITEM_MAP = new HashMap<Integer, MenuItemRecyclerViewAdapter.MenuItem>();

    /**
     * There are eighteen ids, 0 to 10 and 12 to 18; no entry uses 11.
     */
    public static final int VEHICLE_SQ_125      = 0;
    public static final int VEHICLE_VJ_125      = 1;
    public static final int VEHICLE_SL_125U     = 2;
    public static final int VEHICLE_VJF_125     = 3;
    public static final int VEHICLE_VJF_250     = 4;
    public static final int VEHICLE_VL_125      = 5;
    public static final int VEHICLE_VL_125Z     = 6;
    public static final int VEHICLE_VL_250      = 7;
    public static final int VEHICLE_SV_125      = 8;
    public static final int VEHICLE_SV_250      = 9;
    public static final int VEHICLE_SN_125      = 10;
    public static final int VEHICLE_DX250       = 12;
    public static final int VEHICLE_RETRO       = 13;
    public static final int VEHICLE_TRAVIS      = 14;
    public static final int VEHICLE_VF100F      = 15;
    public static final int VEHICLE_VN100F      = 16;
    public static final int VEHICLE_QL_125      = 17;
    public static final int VEHICLE_ABS         = 18;

    static {
        // Listed first although their ids are 12 to 16: three models use MODE_DELPHI and two use
        // MODE_KEHIN.
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_DX250, R.drawable.ic_diag, R.string.DX250, IScanG.MODE_DELPHI));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_RETRO, R.drawable.ic_diag, R.string.RETRO, IScanG.MODE_DELPHI));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_TRAVIS, R.drawable.ic_diag, R.string.TRAVIS, IScanG.MODE_DELPHI));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VF100F, R.drawable.ic_diag, R.string.VF100F, IScanG.MODE_KEHIN));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VN100F, R.drawable.ic_diag, R.string.VN100F, IScanG.MODE_KEHIN));

        // Ids 0 to 10 follow in order, all using MODE_KEFICO.
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_SQ_125, R.drawable.ic_diag, R.string.SQ_125, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VJ_125, R.drawable.ic_diag, R.string.VJ_125, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_SL_125U, R.drawable.ic_diag, R.string.SL_125U, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VJF_125, R.drawable.ic_diag, R.string.VJF_125, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VJF_250, R.drawable.ic_diag, R.string.VJF_250, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VL_125, R.drawable.ic_diag, R.string.VL_125, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VL_125Z, R.drawable.ic_diag, R.string.VL_125Z, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_VL_250, R.drawable.ic_diag, R.string.VL_250, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_SV_125, R.drawable.ic_diag, R.string.SV_125, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_SV_250, R.drawable.ic_diag, R.string.SV_250, IScanG.MODE_KEFICO));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_SN_125, R.drawable.ic_diag, R.string.SN_125, IScanG.MODE_KEFICO));

        // Id 17 uses MODE_DELPHI and id 18 uses MODE_BOSCH; these two are last in the list.
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_QL_125, R.drawable.ic_diag, R.string.QL_125, IScanG.MODE_DELPHI));
        addItem(new MenuItemRecyclerViewAdapter.MenuItem(VEHICLE_ABS, R.drawable.ic_diag, R.string.ABS, IScanG.MODE_BOSCH));
    }

    /**
     * If two entries shared a title id, ITEM_MAP would keep only the later one while ITEMS would
     * show both.
     */
    private static void addItem(MenuItemRecyclerViewAdapter.MenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.title, item);
    }

}
