/*
 * Result orders: by name or CMC, either direction, or draw order.
 */
package net.brisavia.android.mtg.search;

public enum SortMode {

    NAME_ASC,
    NAME_DESC,
    CMC_ASC,
    CMC_DESC,
    DRAW_ORDER;

}
