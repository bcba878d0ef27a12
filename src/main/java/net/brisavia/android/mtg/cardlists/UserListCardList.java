/*
 * Exposes a cursor of list rows as a CardList, reading the card_name, card_id and set_name columns
 * by position.
 */
package net.brisavia.android.mtg.cardlists;

import android.database.Cursor;

import net.brisavia.android.mtg.search.shared.CardList;

public class UserListCardList implements CardList {
	
	private Cursor mCursor;
	private int mNameCol;
	private int mIdCol;

	private int mSetCol;
	
	public UserListCardList(Cursor cursor) {
		mCursor = cursor;
		// Column indexes are resolved once here. getColumnIndex returns -1 for a column the cursor
		// lacks.
		mNameCol = cursor.getColumnIndex("card_name");
		mIdCol = cursor.getColumnIndex("card_id");
		mSetCol = cursor.getColumnIndex("set_name");
	}
	
	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	@Override
	public long getCardId(int position) {
		// Each getter moves the shared cursor, leaving it on the last position read.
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
		mCursor.moveToPosition(position);
		return mCursor.getString(mSetCol);
	}

}
