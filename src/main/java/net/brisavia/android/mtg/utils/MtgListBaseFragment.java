/*
 * Base fragment for card lists that lets the user pick one of four sort orders from the options
 * menu. The chosen mode is read lazily from default shared preferences and cached in mSortMode.
 * The current choice is hidden from the menu, and a new choice is written back and followed by
 * reloadCards. Subclasses implement reloadCards and setItemSelected.
 */
package net.brisavia.android.mtg.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.SortMode;

public abstract class MtgListBaseFragment extends MtgBaseFragment {

	/**
	 * Preference key for the stored mode name; shared by every subclass, so they all use one
	 * ordering.
	 */
	private static final String DECK_SORT_MODE = "net.brisavia.mtg.deck.sortMode.string";

	/**
	 * Null until first read from preferences; after that the cached value is used.
	 */
	private SortMode mSortMode = null;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// All four items are shown first, then the current mode's item is hidden; a mode not
		// listed below leaves all four visible.
		menu.findItem(R.id.menu_search_sort_name_asc).setVisible(true);
		menu.findItem(R.id.menu_search_sort_name_desc).setVisible(true);
		menu.findItem(R.id.menu_search_sort_cmc_asc).setVisible(true);
		menu.findItem(R.id.menu_search_sort_cmc_desc).setVisible(true);
		switch (getSortMode()) {
		case NAME_ASC:
			menu.findItem(R.id.menu_search_sort_name_asc).setVisible(false);
			break;
		case NAME_DESC:
			menu.findItem(R.id.menu_search_sort_name_desc).setVisible(false);
			break;
		case CMC_ASC:
			menu.findItem(R.id.menu_search_sort_cmc_asc).setVisible(false);
			break;
		case CMC_DESC:
			menu.findItem(R.id.menu_search_sort_cmc_desc).setVisible(false);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences.Editor editor;

		int id = item.getItemId();
		if (id == R.id.menu_search_sort_name_asc) {
			mSortMode = SortMode.NAME_ASC;
		} else if (id == R.id.menu_search_sort_name_desc) {
			mSortMode = SortMode.NAME_DESC;
		} else if (id == R.id.menu_search_sort_cmc_asc) {
			mSortMode = SortMode.CMC_ASC;
		} else if (id == R.id.menu_search_sort_cmc_desc) {
			mSortMode = SortMode.CMC_DESC;
		} else {
			// Other items go to the superclass and skip the save and reload.
			return super.onOptionsItemSelected(item);
		}

		// Put new SortMode into SharedPreferences.
		editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		// getSortMode returns the field just set, since it is no longer null.
		editor.putString(DECK_SORT_MODE, getSortMode().toString());
		// commit writes before returning, so the stored mode is saved before the reload starts.
		editor.commit();

		// Once we set the SortMode, we have to reload the deck:
		reloadCards();
		return true;
	}

	protected SortMode getSortMode() {
		// If SortMode is null here, then we haven't gotten from SharedPreferences, yet:
		if (null == mSortMode) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			String modeName = prefs.getString(DECK_SORT_MODE, SortMode.NAME_ASC.toString());
			try {
				// An unknown stored name makes valueOf throw, and the mode falls back to NAME_ASC.
				mSortMode = SortMode.valueOf(modeName);
			} catch (Exception e) {
				mSortMode = SortMode.NAME_ASC;
			}
		}

		return mSortMode;
	}

	public abstract void setItemSelected(String id);
	protected abstract void reloadCards();

}
