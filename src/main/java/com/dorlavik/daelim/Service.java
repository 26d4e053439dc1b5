/*
 * Holds the fixed description of one readable value: a display name, an id that the list adapters
 * use as their lookup key, a view type code that selects how the value is shown, and a unit added
 * after numeric output.
 */
package com.dorlavik.daelim;

public class Service {
    public static final String VIEW_TEXT = "T";
    public static final String VIEW_ON_OFF = "O";
    /**
     * The digit codes also serve as the number of decimals in the adapters' format string; for
     * example, "2" gives %.2f.
     */
    public static final String VIEW_ROUND_0 = "0";
    public static final String VIEW_ROUND_1 = "1";
    public static final String VIEW_ROUND_2 = "2";
    public static final String VIEW_ROUND_3 = "3";

    final String name;
    final String id;
    final String viewType;
    final String unit;

    public Service(String name, String id, String viewType, String unit) {
        this.name = name;
        this.id = id;
        this.viewType = viewType;
        this.unit = unit;
    }

    @Override
    public String toString(){
        return name;
    }
}
