/*
 * Base class for price engines. It turns a card name into a card id, reads a stored price through
 * the subclass, and asks the subclass for a fresh price when none is stored or the stored one is
 * old. The list methods walk a cursor of card rows and add each price and count to a CardListPrice
 * that the subclass creates. The constructor reads the caching days and fills the OkHttpClient
 * from the application's Toothpick scope.
 */
package net.brisavia.android.mtg.price;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import javax.inject.Inject;

import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.sql.MtgContentProvider;

import okhttp3.OkHttpClient;

import toothpick.Scope;
import toothpick.Toothpick;

public abstract class PriceApi<E extends CardPrice> {

    @Inject
    protected OkHttpClient client;

    /**
     * Keeps the application context rather than the given one, since PriceApiFactory holds this
     * object in a static field.
     */
    private Context mContext;
    /**
     * Starts from the stored preference (3 when unset), can be replaced by updatePriceCaching, and
     * is read by subclasses through getCachingDays.
     */
    private int mCachingDays;

    public PriceApi(Context context) {
        mContext = context.getApplicationContext();
        mCachingDays = PriceCaching.getCurrentPriceCaching(context);
        // Must follow the mContext assignment, because the scope is opened for that context.
        injectSelf();
    }

    private void injectSelf() {
        Scope applicationScope = Toothpick.openScope(mContext);
        Toothpick.inject(this, applicationScope);
    }

    public void updatePriceCaching(int priceCaching) {
        mCachingDays = priceCaching;
    }

    public abstract PriceApiFactory.PriceEngine getPriceEngine();

    /**
     * Blocks the calling thread for the whole lookup; PriceTask calls it in the background.
     * Returns null when the name has no card id, otherwise the stored price, refreshed through
     * getPrice when absent or old.
     */
    public E getCardPriceSync(String cardName, SetInfo setInfo) {
        String cardId = CardUtils.getCardId(mContext.getContentResolver(), cardName);
        if (cardId == null) {
            return null;
        }
        E cardPrice = getCardPriceFromLocalDb(cardId, setInfo);
        if (cardPrice == null || cardPrice.isOld()) {
            try {
                // A null from getPrice replaces an old stored price, while a thrown exception
                // keeps the stored value, which may be old or null.
                cardPrice = getPrice(cardName, setInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cardPrice;
    }

    protected int getCachingDays() {
        return mCachingDays;
    }

    /**
     * Uses moveToNext, so it reads from the cursor's current position onward. Rows with a null
     * magic id are skipped, and so are basic lands unless basicLands is set. The count adds
     * regular and foil copies, so 3 and 1 give 4.
     */
    public CardListPrice<E> getCardListPriceFromCursor(Cursor cursor, boolean basicLands,
            int columnMagicId, int columnCardName, int columnCardCount, int columnCardFoilCount) {
        CardListPrice<E> cardListPrice = createCardListItem();
        while (cursor.moveToNext()) {
            if (cursor.getString(columnMagicId) != null) {
                // Function doesn't know about card set - use regular card name
                String cardName = cursor.getString(columnCardName);
                if (!basicLands && CardUtils.isBasicLand(cardName)) {
                    continue;
                }
                E cardPrice = getCardPriceSync(cardName, null);

                if (cardPrice == null || cardPrice.isMissing()) {
                    cardListPrice.addMissing(cardName);
                }
                int count = cursor.getInt(columnCardCount) + cursor.getInt(columnCardFoilCount);
                // Called even when the price is null or missing, so add must accept a null price.
                cardListPrice.add(cardPrice, count);
            }
        }
        return cardListPrice;
    }

    protected ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    /**
     * Visits every row by absolute position, so the cursor's starting position does not matter; it
     * is synchronized on this instance. Only columnCardCount is counted, with no foil copies
     * added.
     */
    public synchronized CardListPrice<E> getCardListPriceFromCursorWithSet(Cursor cursor,
            int columnMagicId, int columnCardName, int columnCardCount, int colCardSetShortName) {
        CardListPrice<E> cardListPrice = createCardListItem();
        ContentResolver contentResolver = mContext.getContentResolver();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                getCardListPriceFromCurrentCursorWithSet(cursor, columnMagicId, columnCardName, columnCardCount, colCardSetShortName, cardListPrice, contentResolver);
            }
        }
        return cardListPrice;
    }

    private void getCardListPriceFromCurrentCursorWithSet(Cursor cursor, int columnMagicId,
            int columnCardName, int columnCardCount, int colCardSetShortName,
            CardListPrice<E> cardListPrice, ContentResolver contentResolver) {
        if (cursor.getString(columnMagicId) != null) {
            String cardName = cursor.getString(columnCardName);
            String setShortName = cursor.getString(colCardSetShortName);
            SetInfo setInfo = SetInfo.fromShortName(contentResolver, setShortName);
            E cardPrice = getCardPriceSync(cardName, setInfo);

            // Unlike the list method without sets, this does not add a price whose isMissing is
            // true to the missing names.
            if (cardPrice == null) {
                Log.e("DeckPriceLoadTask", cardName + " does not have price");
                cardListPrice.addMissing(cardName);
            }
            int count = cursor.getInt(columnCardCount);
            cardListPrice.add(cardPrice, count);
        }
    }

    /**
     * With no set or an empty short name the set id stays -1. Otherwise it is the _id of the first
     * Sets row with that short name.
     */
    protected void updateCardInfo(E cardPrice, SetInfo setInfo, String cardName) {
        String setId = "-1";
        if (setInfo != null && setInfo.getShortName().length() > 0) {
            ContentResolver contentResolver = getContentResolver();
            Uri setsUri = MtgContentProvider.Sets.getContentUri();
            String selection = "shortName = ?";
            String[] projection = null;
            String[] selectionArgs = new String[] {setInfo.getShortName()};
            String sortOrder = null;
            Cursor c = contentResolver.query(setsUri, projection, selection, selectionArgs, sortOrder);
            c.moveToFirst();
            setId = c.getString(c.getColumnIndex("_id"));
            c.close();
        }
        updateCardPrice(cardName, setId, cardPrice);
    }

    abstract public E getCardPriceFromLocalDb(String cardId, SetInfo setInfo);

    /**
     * May throw; getCardPriceSync catches and prints any exception.
     */
    protected abstract E getPrice(String cardName, SetInfo setInfo) throws Exception;

    abstract public void cleanCache();

    protected abstract CardListPrice<E> createCardListItem();

    protected abstract void updateCardPrice(String cardName, String setId, E cardPrice);
}
