/*
 * Exposes the rows of a trade adapter's cursor as a CardList, giving each position's card id, name
 * and set. It keeps the cursor the adapter held at construction and caches its column indexes, so
 * each getter moves that shared cursor and reads the current row.
 */
package net.brisavia.android.mtg.trade;

import android.database.Cursor;

import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;

public class TradeCardList implements CardList {

    private Cursor mCursor;
    private int mCardIdCol;
    private int mCardNameCol;
    private int mSetCol;

    public TradeCardList(QuickActionCursorAdapter adapter) {
        mCursor = adapter.getCursor();
        mCardIdCol = mCursor.getColumnIndex("card_id");
        mCardNameCol = mCursor.getColumnIndex("card_name");
        mSetCol = mCursor.getColumnIndex("set_name");
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public long getCardId(int position) {
        // Moving the cursor changes the position the adapter's cursor reports; the getters never
        // restore the previous position.
        mCursor.moveToPosition(position);
        return mCursor.getLong(mCardIdCol);
    }

    @Override
    public String getCardName(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getString(mCardNameCol);
    }

    @Override
    public String getCardSet(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getString(mSetCol);
    }

}
