/*
 * Adapts a Cursor to CardList, finding the id and name column indexes once in the constructor.
 * Every getter moves the shared cursor first, so its position changes under any other reader of
 * the same cursor.
 */
package net.brisavia.android.mtg.search.shared;

import android.database.Cursor;
import android.provider.BaseColumns;

import net.brisavia.android.mtg.sql.MtgContentProvider;

public class CursorCardList implements CardList {
	private Cursor mCursor;
	private int mIdCol;
	private int mNameCol;

	public CursorCardList(Cursor cursor) {
		mCursor = cursor;
		mIdCol = cursor.getColumnIndex(BaseColumns._ID);
		mNameCol = cursor.getColumnIndex(MtgContentProvider.Cards.NAME);
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	@Override
	public long getCardId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(mIdCol);
	}

	@Override
	public String getCardName(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(mNameCol);
	}

	@Override
	public String getCardSet(int position) {
		// No set column is read, so the set is always null.
		return null;
	}

}
