/*
 * Binds the cost column of card_cost views by rendering its symbols as images through
 * CardUtils.processCost. For any other view, setViewValue returns false and leaves
 * SimpleCursorAdapter to bind the column its usual way.
 */
package net.brisavia.android.mtg.search;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;

public class CardsViewBinder implements SimpleCursorAdapter.ViewBinder {

	private Context mContext;

	public CardsViewBinder(Context context) {
		mContext = context;
	}

	@Override
	public boolean setViewValue(View view, Cursor c, int columnIndex) {
		final int resId = view.getId();
		switch (resId) {
			case R.id.card_cost:
				final String costStr = c.getString(columnIndex);
				final Spannable costSpannable = CardUtils.processCost(mContext, costStr);
				TextView tv = (TextView) view;
				tv.setText(costSpannable);
				return true;
		}
		return false;
	}
}
