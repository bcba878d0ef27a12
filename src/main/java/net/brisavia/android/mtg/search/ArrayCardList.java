/*
 * Exposes parallel arrays of card IDs and names as a CardList. The count comes from the ID array
 * alone, a null array counts as zero, and the set is always null.
 */
package net.brisavia.android.mtg.search;

import net.brisavia.android.mtg.search.shared.CardList;

public class ArrayCardList implements CardList {
	private long[] mIds;
	private String[] mNames;
	
	public ArrayCardList(long[] ids, String[] names) {
		mIds = ids;
		mNames = names;
	}
	public int getCount() {
		return mIds == null ? 0 : mIds.length;
	}

	public long getCardId(int location) {
		return mIds[location];
	}

	public String getCardName(int location) {
		return mNames[location];
	}
	
	public String getCardSet(int index) {
		return null;
	}
}
