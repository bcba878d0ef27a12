/*
 * Exposes a cursor of cards as a position-indexed card list. The name and card_id column indexes
 * are looked up once in the constructor, and each lookup moves the cursor to the requested row
 * before reading it, so any other reader of the same cursor sees its position change.
 */
package net.brisavia.android.mtg.format;

import android.database.Cursor;

import net.brisavia.android.mtg.search.shared.CardList;

public class FormatCardList implements CardList {

	private Cursor mCursor;
	private int mIdColId;
	private int mNameColId;

	public FormatCardList(Cursor cursor) {
		mCursor = cursor;
		mNameColId = cursor.getColumnIndex("name");
		mIdColId = mCursor.getColumnIndex("card_id");
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	@Override
	public long getCardId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(mIdColId);
	}

	@Override
	public String getCardName(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(mNameColId);
	}

	@Override
	public String getCardSet(int position) {
		// Rows from this cursor carry no set, so the set is always null.
		return null;
	}

}
