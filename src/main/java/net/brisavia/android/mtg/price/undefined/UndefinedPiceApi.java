/*
 * Price API for the UNDEFINED engine. Every lookup, remote or local, returns a new empty
 * UndefinedCardPrice, and card lists are built as UndefinedCardListPrice. Updating a stored price
 * and cleaning the cache do nothing, so this engine never keeps any state.
 */
package net.brisavia.android.mtg.price.undefined;

import android.content.Context;

import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.PriceApi;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.search.card.SetInfo;

public class UndefinedPiceApi extends PriceApi<UndefinedCardPrice> {

    public UndefinedPiceApi(Context context) {
        super(context);
    }

    @Override
    public PriceApiFactory.PriceEngine getPriceEngine() {
        return PriceApiFactory.PriceEngine.UNDEFINED;
    }

    @Override
    protected UndefinedCardPrice getPrice(String cardName, SetInfo setInfo) throws Exception {
        // Makes no request and throws nothing, even though the signature allows an exception.
        return new UndefinedCardPrice();
    }

    @Override
    protected void updateCardPrice(String cardName, String setId, UndefinedCardPrice cardPrice) {

    }

    @Override
    public UndefinedCardPrice getCardPriceFromLocalDb(String cardId, SetInfo setInfo) {
        return new UndefinedCardPrice();
    }

    @Override
    protected CardListPrice<UndefinedCardPrice> createCardListItem() {
        return new UndefinedCardListPrice();
    }

    @Override
    public void cleanCache() {

    }
}
