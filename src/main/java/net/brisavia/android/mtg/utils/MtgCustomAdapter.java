/*
 * A list adapter that can be told a selected column value and refreshed.
 */
package net.brisavia.android.mtg.utils;

import android.widget.ListAdapter;

public interface MtgCustomAdapter extends ListAdapter {

	public void setSelectedColumnAndValue(String column, String value);

	public void notifyDataSetChanged();
}
