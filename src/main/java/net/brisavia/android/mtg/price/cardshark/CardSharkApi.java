/*
 * Fetches one card's CardShark normal and foil price over HTTP, parses the XML reply with
 * CardSharkPriceXMLHandler and caches the result in the CardSharkPrices content-provider table,
 * keyed by card id and set id. getPrice cleans the card name and makes one or two requests through
 * getOnlinePrice. Each parsed result goes to the inherited updateCardInfo, and the cached row is
 * written by updateCardPrice. getCardPriceFromLocalDb reads a row back, with staleness judged by
 * CardSharkCardPrice, and cleanCache empties the table.
 */
package net.brisavia.android.mtg.price.cardshark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.PriceApi;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CardSharkApi extends PriceApi<CardSharkCardPrice> {

  private static final String CARDSHARK_API_KEY = "YOUR_CARDSHARK_API_KEY";
  private static final String CARDSHARK_HOST = "www.cardshark.com";
  private static final String CARDSHARK_PATH = "API/MTGTracker/Get-Price.aspx";
  private static final String CARDSHARK_BASE_URL = "http://" + CARDSHARK_HOST + "/" + CARDSHARK_PATH + "?";

  public CardSharkApi(Context context) {
    super(context);
  }

  @Override
  protected CardListPrice<CardSharkCardPrice> createCardListItem() {
    return new CardSharkListPrice();
  }

  @Override
  public PriceApiFactory.PriceEngine getPriceEngine() {
    return PriceApiFactory.PriceEngine.CardShark;
  }

  @Override
  public CardSharkCardPrice getPrice(String cardName, SetInfo set) {
    String toSearchName;
    // Only a "//" found past index 1 counts as a split-card separator, so "Fire // Ice" is
    // searched as "Fire Ice"; a "//" at index 0 or 1 leaves the name unchanged.
    if (cardName.indexOf("//") > 1) {
      toSearchName = cardName.replace(" // ", " ");
    } else {
      toSearchName = cardName;
    }
    // Cuts a parenthesised suffix and trims, so "Forest (2)" becomes "Forest"; a name that starts
    // with '(' (index 0) is kept whole.
    int index = toSearchName.indexOf('(');
    if (index > 0) {
      toSearchName = toSearchName.substring(0, index).trim();
    }
    // The hyphen test uses the original cardName rather than the cleaned name; a hyphen at index 0
    // does not trigger the double search.
    if (cardName.indexOf("-") > 0) {
      return performTwoSearchesAndTakeHigherPrice(toSearchName, set, cardName);
    } else {
      return getOnlinePrice(toSearchName, set, cardName);
    }
  }

  /**
   * Searches the hyphenated spelling and the spelled-with-spaces spelling, e.g. "Jack-in-the-Mox"
   * and "Jack in the Mox". It returns whichever is not null, or the one with the higher normal
   * price. On a tie the spaced result wins, and if both fail the result is null.
   */
  private CardSharkCardPrice performTwoSearchesAndTakeHigherPrice(String cardName, SetInfo set, String originalCardName) {
    CardSharkCardPrice hyphenatedPrice = getOnlinePrice(cardName,  set, originalCardName);
    CardSharkCardPrice spacedPrice = getOnlinePrice(cardName.replace("-", " "), set, originalCardName);
    if (hyphenatedPrice == null) {
      return spacedPrice;
    } else if (spacedPrice == null) {
      return hyphenatedPrice;
    } else if (hyphenatedPrice.price > spacedPrice.price) {
      // The second search cached its own price, so the higher one is cached again.
      updateCardInfo(hyphenatedPrice, set, originalCardName);
      return hyphenatedPrice;
    } else {
      return spacedPrice;
    }


  }

  /**
   * HttpUrl percent-encodes the query values, so names with spaces or accents need no escaping
   * here; the CardSet parameter is left out when no set is given. The method returns null on a
   * non-success status or on any exception, and only a parsed reply is cached.
   */
  private CardSharkCardPrice getOnlinePrice(String cardName, SetInfo set, String originalCardName) {
    Request request;
    HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme("http")
        .host(CARDSHARK_HOST).addPathSegments(CARDSHARK_PATH);
    urlBuilder.addQueryParameter("apiKey", CARDSHARK_API_KEY);
    urlBuilder.addQueryParameter("CardName", cardName);
    if (set != null) {
      urlBuilder.addQueryParameter("CardSet", set.getCardSharkName());
    }
    request = new Request.Builder().url(urlBuilder.build()).build();
    // try-with-resources closes the response on every path, including when parsing throws.
    try (Response response = client.newCall(request).execute()) {
      if (response.isSuccessful()) {
        CardSharkPriceXMLHandler handler = new CardSharkPriceXMLHandler();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        // Never resolve external entities referenced by the response
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        reader.setContentHandler(handler);
        reader.parse(new InputSource(response.body().byteStream()));
        updateCardInfo(handler.info, set, originalCardName);
        return handler.info;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return null;
  }

  @Override
  protected void updateCardPrice(String cardName, String setId, CardSharkCardPrice price) {
    ContentResolver cr = getContentResolver();
    String cardId = CardUtils.getCardId(cr, cardName);
    ContentValues cv = new ContentValues();
    cv.put("card_id", cardId);
    cv.put("set_id", setId);
    cv.put("price", price.price);
    cv.put("price_foil", price.foilprice);
    cv.put("url", price.url);
    cv.put("timestamp", System.currentTimeMillis());
    Cursor cursor = cr.query(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), null,
        "card_id = ? AND set_id = ?", new String[]{cardId,setId}, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
      cr.update(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), cv,
          "_id = " + rowId, null);
    } else {
      cr.insert(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), cv);
    }
    cursor.close();
  }

  @Override
  public CardSharkCardPrice getCardPriceFromLocalDb(String cardId, SetInfo set) {
    // A null card id yields an empty price whose zero prices make isMissing true, unlike the null
    // returned when no cached row exists.
    if (cardId == null) {
      return new CardSharkCardPrice();
    }
    ContentResolver cr = getContentResolver();
    String setId;
    // Resolves the set's local row id from its CardShark name; a null set or an empty CardShark
    // name maps to set_id "-1".
    if (set != null && set.getCardSharkName().length() > 0) {
      Cursor setCursor = cr
          .query(MtgContentProvider.Sets.getContentUri(), null,
              "cardSharkName = ?", new String[]{set.getCardSharkName()}, null);
      setCursor.moveToFirst();
      setId = setCursor.getString(setCursor.getColumnIndex("_id"));
      setCursor.close();
    } else {
      setId = "-1";
    }

    Cursor cursor = cr.query(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), null,
        "card_id = ? AND set_id = ?", new String[]{cardId,setId}, null);
    CardSharkCardPrice price = null;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      price = new CardSharkCardPrice(cursor, getCachingDays());
    }
    cursor.close();
    return price;

  }

  @Override
  public void cleanCache() {
    ContentResolver cr = getContentResolver();
    cr.delete(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), null, null);
  }

}
