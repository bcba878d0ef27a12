/*
 * Callback that receives an int result once a deck update completes.
 */
package net.brisavia.android.mtg.deck;

public interface UpdateDeckListener {
	void onDeckUpdateCompleted(int result);
}
