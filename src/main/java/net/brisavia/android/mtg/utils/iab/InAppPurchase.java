package net.brisavia.android.mtg.utils.iab;

import net.brisavia.android.mtg.R;

public enum InAppPurchase {

    UnlimitedDecks, Playtest, UnlimitedCardLists;

    /**
     * @return The in app purchase code name
     */
    public String getIabCode() {
        // In app purchase codes should be the same as the enum names, except all lower case.
        return this.toString().toLowerCase();
    }

    /**
     * @return A description of the in app purchase
     */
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
