/*
 * Pairs an item id with display text. toString returns the text, so an ArrayAdapter such as
 * SelectorMenu displays it.
 */
package net.brisavia.android.mtg.utils;

/**
 * Class representing an item in a selector menu.
 */
public class SelectorItem {
    private String mText;
    private int mItemId;

    public SelectorItem(int itemId, String text) {
        mItemId = itemId;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public int getItemId() {
        return mItemId;
    }

    public String toString() {
        return mText;
    }
}
