package net.brisavia.android.mtg.deck;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class DeckCardViewBinder implements SimpleCursorAdapter.ViewBinder {

	private int mColorPrimary;
	
	public DeckCardViewBinder(Context context) {
		mColorPrimary = MtgBaseActivity.getPrimaryColor(context);
	}
	
	/**
	 * Returning true marks the view as handled, so SimpleCursorAdapter does not set its text. The
	 * amount columns return false, so their text is still set and only the colour changes here.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// valid_in_format holds bit flags describing the card's legality
		if ( cursor.getColumnName(columnIndex).equals( "valid_in_format" ) ) {
			TextView sbValue= (TextView) view;
			int validInFormat = cursor.getInt(columnIndex);
			// The invalid bit takes priority over the valid bit. With neither bit set, the text is grey.
			if ( ( validInFormat & MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID ) == MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID ) {
				sbValue.setTextColor(Color.RED);
			} else if ( ( validInFormat & MtgTrackerContentProvider.DeckCards.VALIDITY_VALID ) == MtgTrackerContentProvider.DeckCards.VALIDITY_VALID ) {
				sbValue.setTextColor(mColorPrimary);
			} else {
				sbValue.setTextColor(Color.GRAY);
			}					
			return true;
		} else if (cursor.getColumnName(columnIndex).equals("amount")
				|| cursor.getColumnName(columnIndex).equals("sb_amount") ) {
			TextView sbValue = (TextView) view;
			// The cursor must include valid_in_format for the amount columns to be coloured. The
			// invalid-copies or invalid bit turns them red.
			int validInFormat = cursor.getInt(cursor.getColumnIndex("valid_in_format"));
			if ( ( validInFormat & MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID_COPIES ) == MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID_COPIES ) {
				sbValue.setTextColor(Color.RED);
			} else if ( ( validInFormat & MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID ) == MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID ) {
				sbValue.setTextColor(Color.RED);
			} else {
				sbValue.setTextColor(mColorPrimary);
			}
			
		}
		
		return false;
	}

}
