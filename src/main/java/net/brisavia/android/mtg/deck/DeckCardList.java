/*
 * Exposes a DeckCardsAdapter as a CardList by reading card_id and card_name by position. getCardId
 * returns -1 when the value cannot be read or parsed, and no set is given.
 */
package net.brisavia.android.mtg.deck;

import net.brisavia.android.mtg.search.shared.CardList;

public class DeckCardList implements CardList {
	
	private DeckCardsAdapter mDeckAdapter;
	
	public DeckCardList(final DeckCardsAdapter adapter) {
		mDeckAdapter = adapter;
	}

	@Override
	public int getCount() {
		return mDeckAdapter.getCardListCount();
	}
	
	@Override
	public long getCardId(int position) {
		long cardId = -1;
		try {	
			cardId = Long.parseLong( mDeckAdapter.getColumnByCardPosition("card_id", position) );
		} catch (Exception e) { }
		return cardId;
	}

	@Override
	public String getCardName(int position) {
		return mDeckAdapter.getColumnByCardPosition("card_name", position);
	}

	@Override
	public String getCardSet(int position) {
		return null;
	}

}
