/*
 * Adapts a cursor of cards into list rows that show each card's name, cost and type, mapping those
 * three columns onto the matching views of the card list item layout and handing row formatting to
 * a card view binder.
 */
package net.brisavia.android.mtg.format;

import android.content.Context;
import android.database.Cursor;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardsViewBinder;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public class CardDetailsCursorAdapter extends QuickActionCursorAdapter {

	public CardDetailsCursorAdapter(QuickActionViewListener listener, Context context, Cursor cursor) {
		super(listener, context, R.layout.card_list_item, cursor, new String[] {
				"name", "cost", "type" }, new int[] { R.id.card_name, R.id.card_cost, R.id.card_type });
		
		setViewBinder(new CardsViewBinder(context));
	}

}
