/*
 * Loads price data for one deck's cards off the UI thread and hands the result to a listener. The
 * caller passes the deck id as the first execute argument. doInBackground queries that deck's card
 * rows, finds the id, name, main and sideboard amount columns, and lets the configured price API
 * build a priced list from that cursor. onPostExecute then delivers the list to the listener
 * unless the task was cancelled.
 */
package net.brisavia.android.mtg.deck;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import net.brisavia.android.mtg.Config;
import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class DeckPriceLoadTask extends AsyncTask<Long, Void, CardListPrice<?>> {
	
	private Activity mParent;
	private CompletionListener mCompletionListener;
	
	public interface CompletionListener {
		void updatePriceInfo(CardListPrice<? extends CardPrice> priceList);
	}
	
	public DeckPriceLoadTask(Activity activity, CompletionListener listener) {
		mParent = activity;
		mCompletionListener = listener;
	}
	
	// Perform the task on a background thread.
	@Override
	protected CardListPrice<? extends CardPrice> doInBackground(Long... params) {
		// The basic-lands setting is read once per run and decides whether basic lands are priced.
		boolean includeBasicLands = Config.getUseBasicLands(mParent);
		
		// Only the first parameter is read; executing with no arguments throws here.
		long deckId = params[0];
		String selection = "deck_id = ? ";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(deckId);
		
		Cursor deckCards = mParent.getContentResolver().query(MtgTrackerContentProvider.DeckCards.getContentUri(), 
			null, selection, selectionArgs, null);
		
		// Column indexes are looked up by name so the price API needs no knowledge of the
		// provider's column order.
		int cardIdIndex = deckCards.getColumnIndex("card_id");
		int cardNameIndex = deckCards.getColumnIndex("card_name");
		int amountIndex = deckCards.getColumnIndex("amount");
		int sbAmountIndex = deckCards.getColumnIndex("sb_amount");
		
		return PriceApiFactory.getInstance(mParent)
			.getCardListPriceFromCursor(deckCards, includeBasicLands,
				cardIdIndex, cardNameIndex, amountIndex, sbAmountIndex);
	}
	
	// Method executed on the UI thread, consuming the
	// output of doInBackground.
	@Override
	protected void onPostExecute(CardListPrice<?> result) {
		// A cancelled task drops its result so the listener never receives it.
		if (isCancelled()) {
			return;
		}
		
		mCompletionListener.updatePriceInfo(result);
	}
}
