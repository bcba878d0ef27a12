package net.brisavia.android.mtg;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The configuration class. Reads configuration values from the user preferences.
 */
public final class Config {

    /**
     * Flag to enable/disable fast scrolling on card lists.
     */
    public final static boolean FAST_SCROLL_ENABLED = false;

    /**
     * Use extended deck view.
     */
    private static final String USE_DECK_EXTENDED_VIEW = "deckExtendedView";

    /**
     * Private, nobody should create it, since all stuff is static
     */
    private Config() {
    }

    /**
     * @return true if user want's to use that extended deck view
     */
    public static boolean useExtendedDeckView(Context ctx) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // False when the user has never set the preference.
        return settings.getBoolean(USE_DECK_EXTENDED_VIEW, false);
    }

    public static String getTheme(Context ctx) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Falls back to "Light" when unset; the stored string is returned as is, with no check
        // against known themes.
        return settings.getString(Settings.SETTING_THEME, Settings.THEME_LIGHT);
    }

    public static boolean getUseBasicLands(Context ctx) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // False when the preference has never been stored.
        return settings.getBoolean(Settings.USE_BASIC_LANDS, false);
    }
}
