/*
 * Prices a card list off the UI thread. The constructor snapshots the cursor, onPreExecute shows
 * the loading state through the listener, doInBackground finds the columns and hands the copy to
 * the price API, and onPostExecute passes the result to the listener unless the task was
 * cancelled.
 */
package net.brisavia.android.mtg.cardlists;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.trade.TradePriceLoadTask;

/**
 * Computes the price of a whole card list on a background thread. The caller's cursor is copied
 * when the task is made, on the UI thread, so the list may move or close its cursor meanwhile.
 * This task never closes it.
 */
public class CardListPriceLoadTask extends AsyncTask<String, Void, CardListPrice<? extends CardPrice>> {

    private Activity mParent;
    private TradePriceLoadTask.CompletionListener mCompletionListener;
    /**
     * Set by onCancelled, and checked along with isCancelled before the listener is given a
     * result.
     */
    private boolean mCancelled;
    private Cursor mCursor;

    public CardListPriceLoadTask(Activity parent, Cursor result,
            TradePriceLoadTask.CompletionListener completionListener) {
        mParent = parent;
        mCompletionListener = completionListener;
        // Every value is read with getString, so the copy holds each column as text; the loop also
        // leaves the caller's cursor positioned after its last row.
        MatrixCursor copy = new MatrixCursor(result.getColumnNames());
        for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
            String[] row = new String[result.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = result.getString(i);
            }
            copy.addRow(row);
        }
        mCursor = copy;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCompletionListener.displayLoadingPrice();
    }

    @Override
    protected CardListPrice<? extends CardPrice> doInBackground(String... params) {
        // Cleared at the start of each run, so a cancellation only counts once the run has begun.
        mCancelled = false;

        // Expects the card_id, card_name, set_name and amount columns produced by the list search;
        // a missing column gives index -1.
        int idIndex = mCursor.getColumnIndex("card_id");
        int nameIndex = mCursor.getColumnIndex("card_name");
        int setIndex = mCursor.getColumnIndex("set_name");
        int cardAmountIndex = mCursor.getColumnIndex("amount");

        return PriceApiFactory
                .getInstance(mParent)
                .getCardListPriceFromCursorWithSet(mCursor, idIndex, nameIndex, cardAmountIndex, setIndex);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mCancelled = true;
    }

    @Override
    protected void onPostExecute(CardListPrice<? extends CardPrice> price) {
        // A cancelled task gives the listener no result, even if pricing had finished.
        if (isCancelled()) {
            return;
        }
        if (!mCancelled) {
            mCompletionListener.updatePriceInfo(price);
        }
    }
}
