/*
 * Contract for a collapsible list section backed by a cursor adapter. Besides the usual adapter
 * calls, it exposes expand-state toggling, a card id per row, reading a named column at a row, a
 * view binder and a column/value selection.
 */
package net.brisavia.android.mtg.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public interface ISectionAdapter {
    View getView(int position, View convertView, ViewGroup parent);

    long getCardId(int position);

    boolean isExpanded();

    void toggle();

    int getCount();

    void notifyDataSetChanged();

    Object getItem(int position);

    long getItemId(int position);

    String getColumnAtPosition(String column, int position);

    void registerDataSetObserver(DataSetObserver observer);

    void setViewBinder(SimpleCursorAdapter.ViewBinder binder);

    void setSelectedColumnAndValue(String column, String value);
}
