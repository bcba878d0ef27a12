/*
 * Reads the price caching period in days from preferences, with 3 as the default. It maps 1, 3 and
 * 5 to labels and any other value to the none label.
 */
package net.brisavia.android.mtg.price;

import android.content.Context;
import android.preference.PreferenceManager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;

public final class PriceCaching {

    public static int getCurrentPriceCaching(Context context) {
        String priceCachingString = PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.PRICE_CACHE, "3");
        // A stored string that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt(priceCachingString);
    }

    public static int getSettingTextResId(int priceCaching) {
        switch (priceCaching) {
            case 1: return R.string.one_day;
            case 3: return R.string.three_days;
            case 5: return R.string.five_days;
            default: return R.string.none;
        }
    }
}
