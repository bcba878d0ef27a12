/*
 * Exposes a drawn hand, held as a list of column-name maps, through the CardList interface.
 */
package net.brisavia.android.mtg.deck;

import java.util.HashMap;
import java.util.List;

import net.brisavia.android.mtg.search.shared.CardList;

public class DeckHandCardList implements CardList {
	private List<HashMap<String, String>> mHand;
	
	public DeckHandCardList(List<HashMap<String, String>> hand) {
		mHand = hand;
	}
	
	@Override
	public int getCount() {
		return mHand.size();
	}

	@Override
	public long getCardId(int position) {
		// Returns -1 when the row's _id is missing or not a number.
		try {
			return Long.parseLong(mHand.get(position).get("_id"));
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public String getCardName(int position) {
		return mHand.get(position).get("name");
	}

	@Override
	public String getCardSet(int position) {
		// Hand rows carry no set, so this is always null.
		return null;
	}

}
