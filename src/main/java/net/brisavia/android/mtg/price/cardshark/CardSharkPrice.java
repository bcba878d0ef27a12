/*
 * Base for CardShark card and list prices: a normal and a foil price that start at 0, plus an old
 * flag.
 */
package net.brisavia.android.mtg.price.cardshark;

import net.brisavia.android.mtg.price.Price;

public class CardSharkPrice implements Price {
  public Float price;
  public Float foilprice;
  protected boolean mIsOld;

  public CardSharkPrice() {
    price = 0f;
    foilprice = price;
  }

  @Override
  public boolean isOld() {
    return mIsOld;
  }
}
