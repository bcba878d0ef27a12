/*
 * Callback that receives the count reported when a deck update finishes.
 */
package net.brisavia.android.mtg.deck;

public interface DeckUpdateListener {
	void onDeckUpdateCompleted(int updateCount);
}
