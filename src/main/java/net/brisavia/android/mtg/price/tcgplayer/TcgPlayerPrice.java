/*
 * Base for TCGPlayer card and list prices: four amounts starting at 0, plus an old flag.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import net.brisavia.android.mtg.price.Price;

public class TcgPlayerPrice implements Price {

  public float hiPrice = 0;
  public float lowPrice = 0;
  public float avgPrice = 0;
  public float foilPrice = 0;
  protected boolean mIsOld;

  public TcgPlayerPrice() {
  }

  @Override
  public boolean isOld() {
    return mIsOld;
  }
}
