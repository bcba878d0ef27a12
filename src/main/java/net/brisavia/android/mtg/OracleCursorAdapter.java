/*
 * Feeds a dropdown list of card names. For each typed text, it queries the cards provider for
 * names that contain that text, sorted ascending. The name column is shown in text1 and also used
 * as the string inserted on selection.
 */
package net.brisavia.android.mtg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;

public class OracleCursorAdapter extends SimpleCursorAdapter {

    private ContentResolver mContentResolver;


    public OracleCursorAdapter(Context context) {
        super(context, MtgBaseBaseActivity.mDropdownItemResId, null, new String[] { "name" },
                new int[] { android.R.id.text1 }, 0);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        // A null constraint gives no cursor. An empty one builds the pattern %%, which matches
        // every name.
        if (constraint == null) {
            return null;
        }
        Cursor result = mContentResolver.query(MtgContentProvider.Cards.getContentUri(), null, "name Like ?",
                new String[] { "%" + constraint + "%" }, "name ASC");
        setStringConversionColumn(result.getColumnIndex("name"));
        return result;
    }
}
