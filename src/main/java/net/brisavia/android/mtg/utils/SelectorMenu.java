package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A menu adapter holding selector items.
 */
public class SelectorMenu extends ArrayAdapter<SelectorItem> {

    /**
     * Title of the menu.
     */
    private String mTitle;

    public SelectorMenu(Context context) {
        // Takes the dropdown layout id stored in MtgBaseBaseActivity when the menu is built.
        super(context, MtgBaseBaseActivity.mDropdownItemResId);
    }

    /**
     * Add item to menu.
     *
     * @param itemId Item ID.
     * @param text   Text to display.
     */
    public void add(int itemId, String text) {
        add(new SelectorItem(itemId, text));
    }

    /**
     * The title is only stored here; the adapter does not display it.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
