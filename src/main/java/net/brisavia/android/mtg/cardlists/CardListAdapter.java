/*
 * Extends the card search result adapter for a saved list: it appends one extra row after the
 * cursor rows, gives that last row view type 0, and writes a header showing both the found count
 * and the list total, which comes from setListTotals and is 0 until that is called.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.Context;
import android.database.Cursor;

import java.text.NumberFormat;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardSearchResultAdapter;
import net.brisavia.android.mtg.search.CleanSearchListener;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public class CardListAdapter extends CardSearchResultAdapter {
    private int mTotalCards;

    public CardListAdapter(QuickActionViewListener qal, Context context, int layout, Cursor c, String[] from,
            int[] to, SortMode mode, CleanSearchListener clsl) {
        super(qal, context, layout, c, from, to, mode, clsl);
    }

    public void setListTotals(int totalCards) {
        mTotalCards = totalCards;
    }

    @Override
    protected boolean shouldHideTouchToClean(int position) {
        // The touch-to-clean hint is also hidden at the position equal to the list total, for
        // example position 12 in a 12-card list.
        return super.shouldHideTouchToClean(position) || mTotalCards == position;
    }

    @Override
    protected String getHeaderText(int cardCount) {
        // Both counts are formatted for the default locale, so 1234 becomes 1,234 in an English
        // locale.
        String numCards = NumberFormat.getInstance().format(cardCount);
        String totalCards = NumberFormat.getInstance().format(mTotalCards);
        return String.format(mContext.getString(R.string.num_cards_list_found), numCards, totalCards);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return 0;
        } else {
            return super.getItemViewType(position);
        }
    }
}
