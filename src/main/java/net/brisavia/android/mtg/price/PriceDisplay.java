/*
 * Price layout choice, either normal and foil or low, average and high, read from preferences by
 * enum name with NormalFoil as the default. PriceView uses it to show or hide the TCGPlayer
 * fields.
 */
package net.brisavia.android.mtg.price;

import android.content.Context;
import android.preference.PreferenceManager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;

public enum PriceDisplay {
    NormalFoil, LowAvgHigh;

    public int getSettingTextResId() {
        switch (this) {
            case NormalFoil: return R.string.price_display_normal_foil;
            case LowAvgHigh: return R.string.price_display_low_avg_high;
            // No current constant reaches this, and 0 is not a resource id.
            default: return 0;
        }
    }

    public static PriceDisplay getPreferredPriceDisplay(Context context) {
        String defaultValue = NormalFoil.toString();
        String priceDisplayMode = PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.PRICE_DISPLAY, defaultValue);
        return PriceDisplay.valueOf(priceDisplayMode);
    }
}
