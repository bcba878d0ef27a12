/*
 * Collects each priced card with its count, plus the names of cards lacking prices.
 */
package net.brisavia.android.mtg.price;

public interface CardListPrice<E extends CardPrice> extends Price{

    void addMissing(String cardName);

    void add(E price, int count);

    int getMissingCardsCount();

    String getMissingCard(int index);
}
