/*
 * Totals TCGPlayer prices over a card list and records names of cards with no price, which are
 * read back by position.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.price.CardListPrice;

public class TcgPlayerCardListPrice extends TcgPlayerPrice implements CardListPrice<TcgPlayerCardPrice> {

  private List<String> mMissingCards;

  public TcgPlayerCardListPrice() {
    mMissingCards = new ArrayList<String>();
  }

  @Override
  public void addMissing(String cardName) {
    mMissingCards.add(cardName);
  }

  @Override
  public int getMissingCardsCount() {
    return mMissingCards.size();
  }

  @Override
  public String getMissingCard(int pos) {
    return mMissingCards.get(pos);
  }

  @Override
  public void add(TcgPlayerCardPrice price, int cardCount) {
    if (price == null) {
      return;
    }
    // Each of the four prices is weighted by copy count, e.g. a 1.25 low price × 3 adds 3.75. A
    // null price is skipped, and one old card price marks the total old.
    hiPrice += price.hiPrice * cardCount;
    lowPrice += price.lowPrice * cardCount;
    avgPrice += price.avgPrice * cardCount;
    foilPrice += price.foilPrice * cardCount;
    if (price.isOld()) {
      mIsOld = true;
    }
  }

}
