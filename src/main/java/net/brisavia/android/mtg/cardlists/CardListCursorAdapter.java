/*
 * Supplies card-name suggestions for a dropdown, drawn only from one card list: each typed query
 * runs against the content provider's cards-in-list table, filtered by list id and a substring
 * match on card_name and sorted A to Z.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;

public class CardListCursorAdapter extends SimpleCursorAdapter {
    private ContentResolver mContentResolver;
    private String mCardListId;

    public CardListCursorAdapter(Context ctx, long cardListId) {
        super(ctx, MtgBaseBaseActivity.mDropdownItemResId, null, new String[] {
                "card_name"
        }, new int[] {
                android.R.id.text1
        }, 0);

        mContentResolver = ctx.getContentResolver();
        mCardListId = String.valueOf(cardListId);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence query) {
        // No query text gives no cursor rather than the whole list.
        if (query == null) {
            return null;
        }

        Cursor cursor;

        Uri content = MtgTrackerContentProvider.CardsCardList.getContentUri();
        String filter = "list_id = ? AND card_name Like ? ";

        // Selection arguments bind as strings, which is why the list id is kept as a String; the
        // query bolt becomes the pattern %bolt%.
        cursor = mContentResolver.query(content, null, filter, new String[] {
                mCardListId, "%" + query + "%"
        }, "card_name ASC");
        // Makes a chosen suggestion convert to its card_name text.
        setStringConversionColumn(cursor.getColumnIndex("card_name"));

        return cursor;
    }
}
