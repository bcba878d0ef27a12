/*
 * Holds one card's CardShark price and link, either created empty for the XML handler to fill or
 * loaded from a cached database row.
 */
package net.brisavia.android.mtg.price.cardshark;

import android.database.Cursor;

import net.brisavia.android.mtg.price.CardPrice;

public class CardSharkCardPrice extends CardSharkPrice implements CardPrice {

  public String url;

  public CardSharkCardPrice(Cursor cursor, int days) {
    price = cursor.getFloat(cursor.getColumnIndex("price"));
    foilprice = cursor.getFloat(cursor.getColumnIndex("price_foil"));
    url = cursor.getString(cursor.getColumnIndex("url"));
    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    long now = System.currentTimeMillis();
    // Zero caching days marks every row old; with 7 days the cutoff is 7 × 86,400,000 =
    // 604,800,000 ms, and the 24L keeps the product in long arithmetic.
    if (days == 0 || now - timestamp > days * 24L * 60 * 60 * 1000) {
      mIsOld = true;
    } else {
      mIsOld = false;
    }
  }

  public CardSharkCardPrice() {
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public boolean isMissing() {
    // A card counts as missing only when both the normal and the foil price are zero.
    return price == 0 && foilprice  == 0;
  }
}
