/*
 * Totals CardShark prices over a card list and records the names of cards with no price, which are
 * read back by position.
 */
package net.brisavia.android.mtg.price.cardshark;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.price.CardListPrice;

public class CardSharkListPrice extends CardSharkPrice implements CardListPrice<CardSharkCardPrice> {

  private List<String> mMissingCards;

  public CardSharkListPrice() {
    mMissingCards = new ArrayList<String>();
    mIsOld = false;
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
  public void add(CardSharkCardPrice price, int cardCount) {
    if (price == null) {
      return;
    }
    // Each price is weighted by its copy count, e.g. 2.50 × 4 adds 10.00. A null price adds
    // nothing and is not recorded as missing here. One old card price marks the whole total old.
    this.price += price.price * cardCount;
    foilprice += price.foilprice * cardCount;
    if (price.isOld()) {
      mIsOld = true;
    }
  }

}
