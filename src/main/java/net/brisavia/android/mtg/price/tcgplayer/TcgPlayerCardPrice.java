/*
 * Holds one card's TCGPlayer prices, product id and link, either filled by the XML handler or
 * loaded from a cached row that also carries the card id.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import android.database.Cursor;

import net.brisavia.android.mtg.price.CardPrice;

public class TcgPlayerCardPrice extends TcgPlayerPrice implements CardPrice {

  private static final String TCGPLAYER_QUERY = "http://store.tcgplayer.com/product.aspx?id=%s&partner=YOUR_PARTNER_KEY";
  public String tcgPlayerId;
  String mUrl;
  private String mCardId;

  public TcgPlayerCardPrice(Cursor cursor, int days) {
    hiPrice = cursor.getFloat(cursor.getColumnIndex("price_hi"));
    lowPrice = cursor.getFloat(cursor.getColumnIndex("price_low"));
    avgPrice = cursor.getFloat(cursor.getColumnIndex("price_avg"));
    foilPrice = cursor.getFloat(cursor.getColumnIndex("price_foil"));
    tcgPlayerId = cursor.getString(cursor.getColumnIndex("tcgplayerId"));
    mUrl = cursor.getString(cursor.getColumnIndex("url"));
    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    long now = System.currentTimeMillis();
    mCardId = cursor.getString(cursor.getColumnIndex("card_id"));
    // Zero caching days marks every row old; otherwise the row is old once it is older than days ×
    // 86,400,000 ms.
    if (days == 0 || now - timestamp > days * 24L * 60 * 60 * 1000) {
      mIsOld = true;
    } else {
      mIsOld = false;
    }
  }

  public TcgPlayerCardPrice() {
  }

  @Override
  public String getUrl() {
    // Prefers the stored link; a null or empty one falls back to a store URL built from
    // tcgPlayerId.
    if (mUrl != null && mUrl.length() > 0) {
      return mUrl;
    } else {
      return String.format(TCGPLAYER_QUERY, tcgPlayerId);
    }
  }

  public String getCardId() {
    return mCardId;
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  @Override
  public boolean isMissing() {
    // Every TCGPlayer price counts as found, even when all its amounts are zero.
    return false;
  }
}
