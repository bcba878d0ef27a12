/*
 * Keeps one shared PriceApi for the price engine stored in preferences. It builds a new engine
 * object whenever the stored engine differs from the cached one's. PriceEngine stores the choice
 * as the constant's name and maps each engine to its setting and button label resources.
 */
package net.brisavia.android.mtg.price;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.price.cardshark.CardSharkApi;
import net.brisavia.android.mtg.price.tcgplayer.TcgPlayerApi;
import net.brisavia.android.mtg.price.undefined.UndefinedPiceApi;

public final class PriceApiFactory {

    /**
     * Shared by all callers and not guarded by a lock; a replaced instance is simply dropped.
     */
    private static PriceApi<? extends CardPrice> mInstance;

    private PriceApiFactory() {}

    /**
     * Reads the preferences on every call. For example, if TCGPlayer is stored while the cached
     * object reports CardShark, a new TcgPlayerApi is built, and it re-reads the caching days.
     */
    public static PriceApi<? extends CardPrice> getInstance(Context context) {
        PriceEngine currentPriceEngine = PriceEngine.getCurrentPriceEngine(context);
        if (mInstance == null || mInstance.getPriceEngine() != currentPriceEngine) {
            switch (currentPriceEngine) {
                case CardShark:
                    mInstance = new CardSharkApi(context);
                    break;
                case TCGPlayer:
                    mInstance = new TcgPlayerApi(context);
                    break;
                case UNDEFINED:
                    mInstance = new UndefinedPiceApi(context);
                    break;
            }
        }
        return mInstance;
    }

    public enum PriceEngine {
        /**
         * The constant names are the stored preference values, so renaming one makes valueOf fail
         * on strings already stored.
         */
        UNDEFINED, TCGPlayer, CardShark;

        public int getSettingTextResId() {
            switch (this) {
                case UNDEFINED: return R.string.price_undefined;
                case TCGPlayer: return R.string.price_tcgplayer;
                case CardShark: return R.string.price_cardshark;
                default: return R.string.price_undefined;
            }
        }

        public int getButtonTextResId() {
            switch (this) {
                case TCGPlayer: return R.string.open_tcgplayer;
                case CardShark: return R.string.open_cardshark;
                default: return R.string.open_price_engine_selection;
            }
        }

        public static PriceEngine getCurrentPriceEngine(Context context) {
            String defaultValue = UNDEFINED.toString();
            String currentPriceEngine = PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.PRICE_ENGINE, defaultValue);
            // A missing key gives UNDEFINED; a stored string that is not a constant name makes
            // valueOf throw IllegalArgumentException.
            return PriceEngine.valueOf(currentPriceEngine);
        }

        public static void setCurrentPriceEngine(Context context, PriceEngine newValue) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(Settings.PRICE_ENGINE, newValue.toString());
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        }
    }
}
