/*
 * Formats three views of a deck list row from cursor columns: the deck name, the deck colors drawn
 * through the card cost formatter, and the stored format code shown as its localized name.
 * Returning false for any other view lets SimpleCursorAdapter bind that view the default way.
 */
package net.brisavia.android.mtg.deck;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;

public class DeckListViewBinder implements SimpleCursorAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, final Cursor cursor, int columnIndex) {
		
		if (view.getId() == R.id.deck_name) {
			TextView deckName = (TextView) view;
			String name = cursor.getString(columnIndex);
			// Whitespace-only names count as blank, so a name of "  " also shows the unnamed-deck
			// label.
			if (name == null || name.trim().length() == 0) {
				deckName.setText(R.string.unnamed_deck);
			} else {
				deckName.setText(name);
			}
			return true;
		} else if (view.getId() == R.id.deck_colors) {
			TextView colors = (TextView) view;
			colors.setText(CardUtils.processCost(
				view.getContext(), cursor.getString(columnIndex)));
			return true;
		} else if (view.getId() == R.id.deck_format) {
			TextView format = (TextView) view;
			format.setText(
				DeckUtils.getFormatString(view.getContext(), cursor.getInt(columnIndex)));
			return true;
		}
		
		return false;
	}
}
