package net.brisavia.android.mtg.deck;

public interface DeleteDeckListener {
	void onDeckDeleted(long deckId);
}
