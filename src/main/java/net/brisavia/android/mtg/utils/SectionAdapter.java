/*
 * A cursor adapter for a single collapsible section. While collapsed, getCount reports 0, so the
 * multi-section adapter shows only the header. toggle flips the state and invalidates observers.
 * Rows whose selected column equals the selected value are tinted, and values are read by moving
 * the cursor to a position.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * A cursor adapter for one collapsible section of a list.
 */
public class SectionAdapter extends SimpleCursorAdapter implements ISectionAdapter {

    private int mColumnPos;
    private String mColumnValue;
    private int mCardIdCol;

    // A section might be collapsed, getCount returns 0 if so.
    boolean mExpanded = true;

    public SectionAdapter(Context context, Cursor c, int layout, String[] from, int[] to, String cardIdColumnName) {
        super(context, layout, c, from, to, 0);
        // The card id column is resolved once from the initial cursor, so c must be non-null.
        mCardIdCol = c.getColumnIndex(cardIdColumnName);
    }

    public void toggle() {
        mExpanded = !mExpanded;
        // Invalidation makes observers re-read getCount, which now reflects the new state.
        notifyDataSetInvalidated();
    }

    public int getCount() {
        if (mExpanded) {
            return super.getCount();
        }
        return 0;
    }

    public void setSelectedColumnAndValue(String column, String value) {
        mColumnPos = getCursor().getColumnIndex(column);
        mColumnValue = value;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // With no selected value the background is left as it is, rather than reset to
        // transparent.
        if (mColumnValue != null) {
            Cursor c = getCursor();
            c.moveToPosition(position);
            if (c.getString(mColumnPos).equals(mColumnValue)) {
                view.setBackgroundColor(Color.argb(50, 100, 100, 0));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        return view;
    }

    public long getCardId(int position) {
        Cursor c = getCursor();
        // Moves the shared cursor as a side effect.
        c.moveToPosition(position);
        return c.getLong(mCardIdCol);
    }

    public String getColumnAtPosition(String columnName, int position) {
        getCursor().moveToPosition(position);
        return getCursor().getString(getCursor().getColumnIndex(columnName));
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
