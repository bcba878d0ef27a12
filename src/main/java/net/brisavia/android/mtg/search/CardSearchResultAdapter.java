/*
 * Wraps a cursor adapter with an extra summary row at position 0. The row shows the result count
 * and, when a clean listener exists, a tappable hint that clears the search. Every later position
 * maps to the cursor row one lower. getCount adds one for the header, and position 0 has its own
 * view type and is not enabled.
 */
package net.brisavia.android.mtg.search;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public class CardSearchResultAdapter extends QuickActionCursorAdapter implements View.OnClickListener {

    /**
     * May be null; then the hint stays hidden and clicks are ignored.
     */
    private CleanSearchListener mCleanListener;

    /**
     * The two view types returned by getItemViewType: the header at position 0, and cursor rows
     * after it.
     */
    protected static final int VIEW_SUMMARY = 0;

    private static final int VIEW_CARD = 1;

    public CardSearchResultAdapter(
            QuickActionViewListener quickAction,
            Context context,
            int layout,
            Cursor c,
            String[] from,
            int[] to,
            SortMode mode,
            CleanSearchListener cleanListener
    ) {
        super(quickAction, context, layout, c, from, to);
        this.mCleanListener = cleanListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_SUMMARY) {
            return getViewSummary(convertView);
        }
        // Shifts past the header, so list position 3 binds cursor row 2.
        return super.getView(position - 1, convertView, parent);
    }

    private View getViewSummary(View convertView) {
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.card_list_item_header, null);
        }

        // super.getCount() is the cursor row count, without the header.
        int numCards = super.getCount();

        if (numCards == 0) {
            // With no results the header view is hidden, but it still takes position 0.
            convertView.setVisibility(View.GONE);
        }
        else {
            convertView.setVisibility(View.VISIBLE);

            TextView txtNumCards = (TextView) convertView.findViewById(R.id.numCardsInResult);
            txtNumCards.setText(getHeaderText(numCards));

            if (shouldHideTouchToClean(numCards)){
                convertView.findViewById(R.id.cardFilteredInfo).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.cardFilteredInfo).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.cardFilteredInfo).setOnClickListener(this);
            }
        }

        return convertView;
    }

    /**
     * Hook for subclasses; here the hint hides only when there is no clean listener.
     */
    protected boolean shouldHideTouchToClean(int numCards){
        return mCleanListener == null;
    }

    protected String getHeaderText(int numCards) {
        // Uses default-locale grouping, so 1234 becomes "1,234" in an English locale before it
        // fills the num_cards_found format.
        String numCardsStr = NumberFormat.getInstance().format(numCards);
        return String.format(mContext.getString(R.string.num_cards_found),numCardsStr);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cardFilteredInfo){
            if (this.mCleanListener != null) {
                this.mCleanListener.cleanSearch();
                // Invalidated after the listener runs so the list redraws with the header and rows
                // rebuilt.
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the header at position 0 is not clickable.
        return position > 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so recycled header views are never reused for card rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_SUMMARY : VIEW_CARD;
    }
}
