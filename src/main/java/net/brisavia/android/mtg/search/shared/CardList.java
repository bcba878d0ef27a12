/*
 * Read-only, position-indexed view of cards giving id, name and set.
 */
package net.brisavia.android.mtg.search.shared;

public interface CardList {
	public int getCount();
	public long getCardId(int position);
	public String getCardName(int position);
	public String getCardSet(int position);
}
