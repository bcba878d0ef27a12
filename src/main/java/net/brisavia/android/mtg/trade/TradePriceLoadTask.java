/*
 * Computes the price total of one side of the trade in the background. It queries the trade rows
 * whose given count column is above zero, hands the cursor to the price API, and reports to a
 * CompletionListener. The listener gets displayLoadingPrice before the query and updatePriceInfo
 * with the result afterwards, unless the task was cancelled.
 */
package net.brisavia.android.mtg.trade;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class TradePriceLoadTask extends AsyncTask<String, Void, CardListPrice<? extends CardPrice>> {

    public interface CompletionListener {
         void updatePriceInfo(CardListPrice<? extends CardPrice> priceInfo);

         void displayLoadingPrice();
    }

    private Activity mParent;
    private CompletionListener mCompletionListener;

    public TradePriceLoadTask(Activity parent, CompletionListener completionListener) {
        mParent = parent;
        mCompletionListener = completionListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCompletionListener.displayLoadingPrice();
    }

    @Override
    protected CardListPrice<? extends CardPrice> doInBackground(String... columnName) {
        Cursor cursor = mParent.getContentResolver().query(MtgTrackerContentProvider.Trades.getContentUri(),
                null, columnName[0] + " > 0", null, null);

        int idIdx = cursor.getColumnIndex("card_id");
        int nameIdx = cursor.getColumnIndex("card_name");
        int setIdx = cursor.getColumnIndex("set_name");
        int amountIdx = cursor.getColumnIndex(columnName[0]);

        return PriceApiFactory.getInstance(mParent)
                .getCardListPriceFromCursorWithSet(cursor, idIdx, nameIdx, amountIdx, setIdx);
    }

    @Override
    protected void onPostExecute(CardListPrice<? extends CardPrice> priceInfo) {
        // Drops a cancelled task's result so the total from a newer refresh is kept.
        if(isCancelled()) {
            return;
        }
        mCompletionListener.updatePriceInfo(priceInfo);
    }
}
