/*
 * Lists the three purchasable features and gives each one its store code, display name and price
 * label, reading the cached price through InAppBIllingHelper.
 */
package net.brisavia.android.mtg.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import net.brisavia.android.mtg.R;

public enum InAppPurchase {
	UnlimitedDecks,
	Playtest,
	UnlimitedCardLists;

	private String getPrice(Context context) {
		return InAppBIllingHelper.getItemPrice(getIabCode(), context);
	}

	public String getFullString(Context context) {
		// The price part is empty until updatePrices has cached a price for this code.
		return String.format(context.getString(R.string.unlock_feature),
				context.getString(getStringResId()),
				getPrice(context));
	}

	@SuppressLint("DefaultLocale")
	public String getIabCode() {
		// For example, UnlimitedDecks gives "unlimiteddecks", which is used in billing requests
		// and in preference keys.
		return this.toString().toLowerCase();
	}

	public int getStringResId() {
		switch (this) {
		case UnlimitedDecks:
			return R.string.iab_unlimited_decks;

		case Playtest:
			return R.string.iab_playtest_decks;

		case UnlimitedCardLists:
			return R.string.iab_unlimited_card_lists;

		default:
			return R.string.unnamed_player;
		}
	}
}
