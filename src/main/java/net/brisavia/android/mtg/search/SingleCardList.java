/*
 * Presents one card as a CardList: getCount is 1 and every position returns the same id and name,
 * while getCardSet always returns null.
 */
package net.brisavia.android.mtg.search;

import net.brisavia.android.mtg.search.shared.CardList;

public class SingleCardList implements CardList {

    private long mCardId;

    private String mCardName;

    public SingleCardList(long cardId, String cardName) {
        mCardId = cardId;
        mCardName = cardName;
    }

    @Override
    public long getCardId(int position) {
        return mCardId;
    }

    @Override
    public String getCardName(int position) {
        return mCardName;
    }

    @Override
    public String getCardSet(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
