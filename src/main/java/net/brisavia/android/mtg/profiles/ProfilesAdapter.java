/*
 * Binds player rows from the content provider, sorted by name, to list rows or spinner items.
 * Empty DCI numbers are hidden, and blank names show a placeholder string. Typing in a filter
 * reruns the query with a substring match. The selected profile is kept as the string form of its
 * _ID, and getView tints the row whose _ID matches it. Calling setSelectedId(-1) also swaps in a
 * freshly queried cursor.
 */
package net.brisavia.android.mtg.profiles;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class ProfilesAdapter extends SimpleCursorAdapter {

  public class ProfilesViewBinder implements ViewBinder {
    
    /**
     * The profileDci view gets a "DCI#: " prefix, or is hidden when the value is null or empty;
     * every other bound view gets the name or the unnamed-player string. Returning true tells
     * SimpleCursorAdapter the view is already bound.
     */
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
      if(view.getId() == R.id.profileDci) {
        final String dci = cursor.getString(columnIndex);
        if(dci != null && dci.length() > 0) {
          view.setVisibility(View.VISIBLE);
          ((TextView) view).setText("DCI#: " + dci);
        } else {
          view.setVisibility(View.GONE);         
        }
      } else {
        final String name = cursor.getString(columnIndex);
        ((TextView) view).setText((name == null || name.length() == 0)?
            view.getContext().getString(R.string.unnamed_player): name);
      }
      return true;
    }
  }
  
  public class ProfilesFilterQueryProvider implements FilterQueryProvider {
    
    private ContentResolver mContentResolver;

    public ProfilesFilterQueryProvider(ContentResolver contentResolver) {
      this.mContentResolver = contentResolver;
    }

    /**
     * The constraint is wrapped in % signs and passed as a selection argument, so for example
     * "ann" matches "Joanna".
     */
    public Cursor runQuery(CharSequence constraint) {
      return mContentResolver.query(
          MtgTrackerContentProvider.Players.getContentUri(),
          null, "name LIKE ?", new String[] { "%" + constraint + "%" },
    		  "name ASC");
    }
  }
  
  /**
   * The spinner variant binds only the name column to the platform's text1 view.
   */
  private static String[] from = new String[]{
    "name"};
  
  private static int[] to = new int[]{android.R.id.text1};
  
  /**
   * Builds the adapter with the platform spinner layouts and registers a content observer.
   */
  public  static ProfilesAdapter createForSpinner(Context context) {
    final ProfilesAdapter adapter = new ProfilesAdapter(context, 
        android.R.layout.simple_spinner_item, 
        from, to, 
        FLAG_REGISTER_CONTENT_OBSERVER);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    return adapter;
  }
  
  /**
   * Index of the _ID column in the cursor; it is compared together with mSelectedValue.
   */
  private int mSelectedColumn;
  /**
   * The selected ID as text; while null, no row is highlighted.
   */
  private String mSelectedValue;


  public ProfilesAdapter(Context context, int flags) {
    this(context, R.layout.profile_list_item, new String[] {
        "name",
        "dci" }, new int[] {
    		R.id.profileName, R.id.profileDci }, flags);
  }

  private ProfilesAdapter(Context context, int layout, String[] from, int[] to,
      int flags) {
    // The initial cursor holds all players, ordered by name ascending, and is queried when the
    // adapter is built.
    super(context, layout,
        context.getContentResolver().query( // query
            MtgTrackerContentProvider.Players.getContentUri(), // url
            null, // projection 
            null, // selection
            null, // selectionArgs
    		"name ASC"), // sortOrder
    		from, to, flags);
    setViewBinder(new ProfilesViewBinder());
    setFilterQueryProvider(new ProfilesFilterQueryProvider(context.getContentResolver()));
  }
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
     final View view = super.getView(position, convertView, parent);
     // super.getView has already moved the cursor to this position, so the comparison reads this
     // row's _ID. A match gets a translucent tint with alpha 50.
     if(mSelectedValue != null && getCursor().getString(mSelectedColumn).equals(mSelectedValue)) {
       view.setBackgroundColor(Color.argb(50, 100, 100, 0));
     } else {
       view.setBackgroundColor(Color.TRANSPARENT);
     }
     return view;
  }
  /**
   * The column index comes from the current cursor before any requery. For -1 the old cursor is
   * replaced through changeCursor, and notifyDataSetChanged then redraws the rows with the new
   * highlight.
   */
  public void setSelectedId(final long id) {
    mSelectedColumn = getCursor().getColumnIndex(BaseColumns._ID);
    mSelectedValue = String.valueOf(id);
    if(id == -1) {
      // Requery the data
    	changeCursor(mContext.getContentResolver().query( // query
                MtgTrackerContentProvider.Players.getContentUri(), // url
                null, // projection 
                null, // selection
                null, // selectionArgs
                "name ASC")); // sortOrder
    }
    notifyDataSetChanged();
  }
  
  /**
   * Scans the rows linearly and returns -1 when no row has the ID.
   */
  public int getPositionForId(final long id) {
    for(int i = 0; i < getCount(); i++) {
      if(id == getItemId(i)) {
        return i;
      }
    }
    return -1;
  }
}
