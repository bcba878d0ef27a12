/*
 * Host activity callbacks that CardFragment casts to, for adding cards by name.
 */
package net.brisavia.android.mtg.search.card;

public interface CardFragmentListener {

    void addToDeck(String cardName);

    void addToCardList(String cardName);
}
