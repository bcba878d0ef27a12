/*
 * Runs one card price lookup through the current PriceApi in the background. It then hands the
 * result, together with the set that was requested, to a listener on the main thread.
 */
package net.brisavia.android.mtg.price;

import android.content.Context;
import android.os.AsyncTask;

import net.brisavia.android.mtg.search.card.SetInfo;

public class PriceTask extends AsyncTask<Void, Void, CardPrice> {

    private Context mContext;
    private String mCardName;
    private SetInfo mCardSet;
    private CardPriceListener mListener;

    public PriceTask(Context context, String cardName, SetInfo cardSet, CardPriceListener listener) {
        mContext = context;
        mCardName = cardName;
        mCardSet = cardSet;
        mListener = listener;
    }

    @Override
    protected CardPrice doInBackground(Void... params) {
        try {
            PriceApi<? extends CardPrice> instance = PriceApiFactory.getInstance(mContext);
            // Any exception, including one from the factory, yields null, and the listener
            // receives that null.
            return instance.getCardPriceSync(mCardName, mCardSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(CardPrice cardPrice) {
        super.onPostExecute(cardPrice);
        // AsyncTask skips onPostExecute after cancel, which PriceView relies on when rebinding;
        // the set is passed back so the listener can compare it.
        mListener.onCardPriceRetrieved(cardPrice, mCardSet);
    }


    public interface CardPriceListener {
        void onCardPriceRetrieved(CardPrice cardPrice, SetInfo cardSet);
    }
}
