/*
 * Callback contract with a single no-argument cleanSearch method for implementers.
 */
package net.brisavia.android.mtg.search;

public interface CleanSearchListener {
	void cleanSearch();
}
