/*
 * Fetches a card's TCGPlayer high, average, low and foil prices over HTTP, parses the XML product
 * reply with TcgPlayerCardPriceXMLHandler and caches it in the TcgPlayerPrices content-provider
 * table. Unlike the CardShark engine, network and parse errors are thrown to the caller.
 * getCardPriceFromLocalDb reads the cache back, and createCardListItem supplies
 * TcgPlayerCardListPrice for list totals.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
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

public class TcgPlayerApi extends PriceApi<TcgPlayerCardPrice> {

  private static final String TCGPLAYER_HOST = "partner.tcgplayer.com";
  private static final String TCGPLAYER_PATH = "x3/phl.asmx/p";
  private static final String TCGPLAYER_BASE_URL = "http://" + TCGPLAYER_HOST + "/" + TCGPLAYER_PATH + "?";

  public TcgPlayerApi(Context context) {
    super(context);
  }

  @Override
  public TcgPlayerCardPrice getPrice(String cardName, SetInfo set) throws Exception {
    // Replaces the Æ ligature with "Ae", e.g. "Æther Vial" becomes "Aether Vial".
    String cleanCardName = cardName.replace("Æ", "Ae").replace("æ", "ae");
    // The test uses the original name, so any name starting with "rathi Berserker" is sent as
    // "Aerathi Berserker".
    if (cardName.startsWith("rathi Berserker")) {
      cleanCardName = "Aerathi Berserker";
    }
    // Only a name equal to "Séance", ignoring case, loses its accent; other names keep "é".
    if (cleanCardName.contains("é") && cleanCardName.equalsIgnoreCase("Séance")) {
      cleanCardName = cleanCardName.replace("é", "e");
    }
    cleanCardName = cleanCardName.replace("û", "u");
    int index = cleanCardName.indexOf('(');
    // The parenthesised suffix is cut without trimming, so "Forest (2)" is sent as "Forest " with
    // its trailing space.
    if (index > 0) {
      cleanCardName = cleanCardName.substring(0, index);
    }
    String setName;
    if (set != null) {
      setName = set.getTcgPlayerName();
      // Cards of set PGP1 get " (2018 Gift Pack)" added to the product name; with no set, the s
      // parameter is still sent, empty.
      if (set.getShortName().equals("PGP1")) {
        cleanCardName += " (2018 Gift Pack)";
      }
    } else {
      setName = "";
    }
    HttpUrl.Builder urlBuilder = new HttpUrl.Builder().scheme("http").host(TCGPLAYER_HOST).addPathSegments(TCGPLAYER_PATH);
    urlBuilder.addQueryParameter("pk", "YOUR_PARTNER_KEY");
    urlBuilder.addQueryParameter("s", setName);
    urlBuilder.addQueryParameter("p", cleanCardName);
    Request request = new Request.Builder().url(urlBuilder.build()).build();
    // Network and parse failures propagate to the caller instead of returning null.
    // The response is closed on every path, which releases its connection.
    try (Response response = client.newCall(request).execute()) {
      if (response.isSuccessful()) {
        InputStream resultStream = response.body().byteStream();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        SAXParser parser = parserFactory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // Never resolve external entities referenced by the response
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        TcgPlayerCardPriceXMLHandler handler = new TcgPlayerCardPriceXMLHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(resultStream));
        // The result is cached under the original, uncleaned card name.
        updateCardInfo(handler.info, set, cardName);
        return handler.info;
      }
      return null;
    }
  }

  @Override
  public PriceApiFactory.PriceEngine getPriceEngine() {
    return PriceApiFactory.PriceEngine.TCGPlayer;
  }

  @Override
  public TcgPlayerCardPrice getCardPriceFromLocalDb(String cardId, SetInfo set) {
    ContentResolver cr = getContentResolver();
    String setId;
    if (set != null && set.getTcgPlayerName().length() > 0) {
      String dbName = set.getTcgPlayerName();
      Cursor setCursor = cr
          .query(MtgContentProvider.Sets.getContentUri(), null,
              "tcg_player_id = ?", new String[]{dbName}, null);
      setCursor.moveToFirst();
      setId = setCursor.getString(setCursor.getColumnIndex("_id"));
      setCursor.close();
    } else {
      setId = "-1";
    }

    Cursor cursor = cr.query(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), null,
        "card_id = ? AND set_id = ?", new String[]{cardId,setId}, null);
    TcgPlayerCardPrice price = null;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      price = new TcgPlayerCardPrice(cursor, getCachingDays());
    }
    cursor.close();
    return price;
  }


  @Override
  protected void updateCardPrice(String cardName, String setId, TcgPlayerCardPrice price)  {
    ContentResolver cr = getContentResolver();
    String cardId = CardUtils.getCardId(cr, cardName);
    ContentValues cv = new ContentValues();
    cv.put("card_id", cardId);
    cv.put("set_id", setId);
    cv.put("price_hi", price.hiPrice);
    cv.put("price_avg", price.avgPrice);
    cv.put("price_low", price.lowPrice);
    cv.put("price_foil", price.foilPrice);
    cv.put("tcgplayerId", price.tcgPlayerId);
    cv.put("url", price.mUrl);
    cv.put("timestamp", System.currentTimeMillis());
    Cursor cursor = cr.query(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), null,
        "card_id = ? AND set_id = ?", new String[]{cardId,setId}, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
      cr.update(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), cv,
          "_id = " + rowId, null);
    } else {
      cr.insert(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), cv);
    }
    cursor.close();
  }

  @Override
  protected CardListPrice<TcgPlayerCardPrice> createCardListItem() {
    return new TcgPlayerCardListPrice();
  }

  @Override
  public void cleanCache() {
    // Deletes every cached TCGPlayer price row.
    ContentResolver cr = getContentResolver();
    cr.delete(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), null, null);
  }

}
