/*
 * Sorted snapshot of the cards in one play location, exposed through CardList. The DAO's list is
 * copied into a new list and sorted by a CardComparator for the given SortMode, so later
 * additions, removals or reordering in the DAO's list do not alter it.
 */
package net.brisavia.android.mtg.deck.play;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.search.shared.CardList;

public class PlayCardList implements CardList {

	private List<HashMap<String, String>> mList;

	public PlayCardList(PlayLocation location, SortMode sort) {
		mList = new ArrayList<HashMap<String, String>>();
		mList.addAll(PlaySimulatorDao.getList(location));

		Collections.sort(mList, new CardComparator(sort));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getCardId(int position) {
		// The id comes from the "cardId" column rather than from the row's "_id".
		return Long.parseLong(mList.get(position).get("cardId"));
	}

	@Override
	public String getCardName(int position) {
		return mList.get(position).get("cardName");
	}

	@Override
	public String getCardSet(int position) {
		return null;
	}
}
