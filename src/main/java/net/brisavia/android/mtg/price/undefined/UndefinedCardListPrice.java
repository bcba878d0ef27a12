/*
 * Card list price for the undefined engine that holds nothing: it reports zero missing cards,
 * returns null for any position, drops everything added and is never old.
 */
package net.brisavia.android.mtg.price.undefined;

import net.brisavia.android.mtg.price.CardListPrice;

public class UndefinedCardListPrice implements CardListPrice<UndefinedCardPrice> {

    @Override
    public int getMissingCardsCount() {
        return 0;
    }

    @Override
    public String getMissingCard(int position) {
        return null;
    }

    @Override
    public void addMissing(String cardName) {

    }

    @Override
    public void add(UndefinedCardPrice cardPrice, int count) {

    }

    @Override
    public boolean isOld() {
        return false;
    }
}
