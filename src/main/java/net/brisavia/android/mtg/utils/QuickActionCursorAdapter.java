/*
 * A SimpleCursorAdapter whose rows get a quick action icon and an optional highlight. getView
 * first lets the superclass bind the row. It then wires the icon to the listener, or hides the
 * icon when there is no listener. Finally it tints the row when the selected column of the current
 * cursor row equals the selected value. setSelectedColumnAndValue and setSelectedId store the
 * column index and value read by later getView calls. The static helpers are shared with
 * MtgMultiCursorAdapter.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;

/**
 * Simple cursor adapter with quick action view listener support.
 */
public class QuickActionCursorAdapter extends SimpleCursorAdapter implements MtgCustomAdapter {

    private QuickActionViewListener mListener;
    /**
     * The column index is looked up once, against the cursor present when the selection is set.
     */
    private int mSelectedColumn;
    private String mSelectedValue;

    public QuickActionCursorAdapter(QuickActionViewListener listener, Context context, int layout, Cursor c,
                                    String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass's getView moves the cursor to position, so getCursor below reads the row
        // being shown.
        View view = super.getView(position, convertView, parent);
        if (mListener != null) {
            wrapQuickActionListener(position, view, mListener);
        } else {
            view.findViewById(R.id.quick_action_selector).setVisibility(View.GONE);
        }

        // A matching row gets a translucent tint (alpha 50 of 255). Other rows are set to
        // transparent explicitly, because recycled views keep their earlier color.
        if (mSelectedValue != null && getCursor().getString(mSelectedColumn).equals(mSelectedValue)) {
            view.setBackgroundColor(Color.argb(50, 100, 100, 0));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    /**
     * Make quick action preparations for a given view.
     *
     * @param position View position.
     * @param view     View.
     * @param listener Quick action listener.
     */
    public static void wrapQuickActionListener(final int position, final View view,
                                               final QuickActionViewListener listener) {
        if (view == null) {
            return;
        }
        final ImageView imgView = (ImageView) view.findViewById(R.id.quick_action_selector);
        imgView.setImageResource(R.drawable.ic_menu_quickaction);
        view.findViewById(R.id.quick_action_selector).setVisibility(View.VISIBLE);
        // The touch handler acts only on ACTION_UP but returns true for every event, so it
        // consumes all touches on the icon. The position captured when the row was bound is sent
        // with the icon's parent view.
        view.findViewById(R.id.quick_action_selector).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) view).setImageResource(R.drawable.ic_menu_quickaction_active);
                    listener.onQuickActionClicked((View) view.getParent(), position);
                }
                return true;
            }
        });

    }

    /**
     * Mark quick action as active after a long click.
     *
     * @param view view.
     */
    public static void onItemLongClick(View view) {
        // A null view or a view without the selector throws a NullPointerException, which is
        // swallowed.
        try {
            ImageView imgView = (ImageView) view.findViewById(R.id.quick_action_selector);
            imgView.setImageResource(R.drawable.ic_menu_quickaction_active);
        } catch (NullPointerException e) {
            // The view or its selector may be missing; ignore.
        }
    }

    @Override
    public void setSelectedColumnAndValue(String column, String value) {
        Cursor c = getCursor();
        // Without a cursor the previous selection stays in place.
        if (c == null) {
            return;
        }
        mSelectedColumn = c.getColumnIndex(column);
        mSelectedValue = value;
    }

    /**
     * Selects the row whose _id column equals selectedId, compared as text.
     */
    public void setSelectedId(long selectedId) {
        setSelectedColumnAndValue(BaseColumns._ID, String.valueOf(selectedId));
    }

    /**
     * Moves the adapter's shared cursor to position as a side effect.
     */
    public String getColumnAtPosition(String columnName, int position) {
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getString(c.getColumnIndex(columnName));
    }

}
