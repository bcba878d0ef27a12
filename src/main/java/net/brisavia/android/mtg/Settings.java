/*
 * Shows the app's settings screen from the settings preference resource, using the light theme.
 * onCreate fills each summary from its current stored value and registers this activity as the
 * change or click listener. Change events refresh summaries, and a new caching value is also
 * pushed to the price factory. Click events run backup, confirm a restore or a cache clear, show
 * the about box, or open a number dialog whose result comes back through onValueUpdated. Leaving
 * the screen rebuilds all price views.
 */
package net.brisavia.android.mtg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.price.PriceCaching;
import net.brisavia.android.mtg.price.PriceDisplay;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.sql.MtgTrackerSqlLiteOpen;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.SingleValueEditDialog;

/**
 * Implementing all three listener interfaces lets this activity itself handle value changes,
 * clicks and the number dialog's result.
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, SingleValueEditDialog.ValueEditListener {

    public static final String PREF_SHOW_ALERT_EXIT_PLAYTEST = "showAlertExitingPlaytest";

    private static final String RESTORE = "pref_restore";

    private static final String BACKUP = "pref_backup";

    public static final String SETTING_THEME = "theme";

    public static final String THEME_LIGHT = "Light";

    public static final String SHOW_HISTORY = "show_history";

    public static final String SHOW_POISON = "show_poison";

    static final String USE_BASIC_LANDS = "useBasicLands";

    private static final String ABOUT = "prefAbout";

    private static final String PRICE_CACHE_CLEAR = "priceCacheClean";

    public static final String BUTTONS_LAYOUT = "buttons_layout";

    public static final String PRICE_ENGINE = "priceEngine";

    public static final String PRICE_CACHE = "priceCaching";

    public static final String PRICE_DISPLAY = "priceDisplay";

    public static final String NUM_PLAYERS = "number_players";

    /**
     * Stored as an int. Every read here falls back to 50 when it is unset.
     */
    public static final String ROUND_LENGHT = "round_length";

    /**
     * PreferenceActivity's addPreferencesFromResource and findPreference are deprecated, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());

        // Set the correct theme
        setTheme(R.style.AppThemeLight);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings);

        // The summary shows the human-readable label of the selected entry, not its stored value.
        ListPreference lp = (ListPreference) findPreference(BUTTONS_LAYOUT);
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(this);

        Preference pp = findPreference(PRICE_ENGINE);
        // Null checks let these entries be absent from the resource without a crash.
        if(pp != null) {
            pp.setSummary(PriceApiFactory.PriceEngine.getCurrentPriceEngine(this).getSettingTextResId());
            pp.setOnPreferenceChangeListener(this);
        }

        pp = findPreference(PRICE_CACHE);
        if(pp != null) {
            pp.setSummary(PriceCaching.getSettingTextResId(PriceCaching.getCurrentPriceCaching(this)));
            pp.setOnPreferenceChangeListener(this);
        }

        pp = findPreference(PRICE_DISPLAY);
        if(pp != null) {
            pp.setSummary(PriceDisplay.getPreferredPriceDisplay(this).getSettingTextResId());
            pp.setOnPreferenceChangeListener(this);
        }

        pp = findPreference(PRICE_CACHE_CLEAR);
        if(pp != null) {
            pp.setOnPreferenceClickListener(this);
        }

        pp = findPreference(ABOUT);
        if(pp != null) {
            try {
                // The summary shows versionName and versionCode. If the lookup fails, both the
                // summary and the click listener stay unset.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                pp.setSummary(getText(R.string.about_box_title) + ", V. " + packageInfo.versionName + ", Build: " + packageInfo.versionCode);
                pp.setOnPreferenceClickListener(this);
            } catch (PackageManager.NameNotFoundException e) {}
        }

        pp = findPreference(ROUND_LENGHT);
        pp.setOnPreferenceClickListener(this);
        // Unlike the entries above, this one is used without a null check. Its summary is
        // formatted with the stored length, or 50 when unset.
        int duration = pp.getSharedPreferences().getInt(ROUND_LENGHT, 50);
        pp.setSummary(String.format(getString(R.string.setting_round_length_summary), duration));

        // A missing backup or restore entry is tolerated by catching the NullPointerException. The
        // restore listener is reached only when the backup entry exists.
        try {
            pp = findPreference(BACKUP);
            pp.setOnPreferenceClickListener(this);
            pp = findPreference(RESTORE);
            pp.setOnPreferenceClickListener(this);
        } catch (NullPointerException e) {
            // Do nothing
        }

    }

    /**
     * The title adds the current versionName. OK has no listener, so it only closes the dialog.
     */
    private void showAboutDialog() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            new AlertDialog.Builder(this)
            .setTitle(getText(R.string.about_box_title) + " " + versionName)
            .setMessage(R.string.about_box_body)
            .setPositiveButton(R.string.ok, null)
            .show();
        } catch (PackageManager.NameNotFoundException e) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Price views are rebuilt on leaving, so changed price settings are reflected when those
        // views are shown again.
        PriceView.recreateAllViews();
    }

	/**
	 * Returning true lets the new value be stored, and returning false rejects it.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference.getKey().equals(BUTTONS_LAYOUT)) {
            int selection = -1;
            try {
                // The stored value is treated as an index into the entries. Example: "2" shows
                // getEntries()[2] as the summary. A value that is not a number returns false, so
                // it is not saved.
                selection = Integer.parseInt((String) newValue);
            } catch (Exception e) {
                return false;
            }
            ListPreference lp = (ListPreference) preference;
            preference.setSummary(lp.getEntries()[selection]);
        } else if (preference.getKey().equals(ROUND_LENGHT)) {
            int duration = preference.getSharedPreferences().getInt(ROUND_LENGHT, 50);
            preference.setSummary(String.format(getString(R.string.setting_round_length_summary), duration));
        } else if (preference.getKey().equals(PRICE_ENGINE)) {
            String engineName = (String) newValue;
            // valueOf needs the value to match an enum constant name exactly.
            PriceApiFactory.PriceEngine pe = PriceApiFactory.PriceEngine.valueOf(engineName);
            preference.setSummary(pe.getSettingTextResId());
        } else if (preference.getKey().equals(PRICE_CACHE)) {
            // Parsed as an int, shown as text, and passed straight to the price factory's
            // updatePriceCaching.
            int cachingValue = Integer.parseInt((String) newValue);
            preference.setSummary(PriceCaching.getSettingTextResId(cachingValue));
            PriceApiFactory.getInstance(this).updatePriceCaching(cachingValue);
        } else if (preference.getKey().equals(PRICE_DISPLAY)) {
            String displayVal = (String) newValue;
            PriceDisplay pd = PriceDisplay.valueOf(displayVal);
            preference.setSummary(pd.getSettingTextResId());
        }

        return true;
    }

    /**
     * Every branch returns true, so every click counts as handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(ROUND_LENGHT)) {
            onRoundLenghtPrefClicked();
        } else if (preference.getKey().equals(BACKUP)) {
            // Backup runs synchronously on the UI thread, and a toast reports whether it returned
            // true.
            boolean saved = (new MtgTrackerSqlLiteOpen(this)).backup();
            Toast.makeText(this, getString(saved ? R.string.backup_done : R.string.backup_error), Toast.LENGTH_SHORT).show();
        } else if (preference.getKey().equals(RESTORE)) {
            onRestoreBackupPrefClicked();
        } else if (preference.getKey().equals(ABOUT)) {
            showAboutDialog();
        } else if(preference.getKey().equals(PRICE_CACHE_CLEAR)) {
            showClearCacheConfirmDialog();
        }

        return true;
    }

    private void showClearCacheConfirmDialog() {
        // The dialog cannot be cancelled by back or outside taps. Only Yes clears the price cache,
        // and a toast confirms it.
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        builder.setMessage(getString(R.string.confirm_price_clear))
           .setCancelable(false)
           .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    PriceApiFactory.getInstance(Settings.this).cleanCache();
                    Toast.makeText(getBaseContext(), getString(R.string.price_clear_done),
                            Toast.LENGTH_SHORT).show();
                }
           })
           .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Will show a confirmation dialog on restoring the backup.
     */
    protected void onRestoreBackupPrefClicked() {
        // The restore runs only after Yes. Its boolean result picks the success or error toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
        builder.setMessage(getString(R.string.setting_restore_alert))
           .setCancelable(false)
           .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    if(new MtgTrackerSqlLiteOpen(getBaseContext()).restore()) {
                        Toast.makeText(getBaseContext(), getString(R.string.restore_done),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.restore_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
           })
           .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void onRoundLenghtPrefClicked() {
        // The dialog opens with the stored length, or 50 when none is set. This activity is the
        // listener, so the chosen value comes back through onValueUpdated.
        int originalValue = PreferenceManager.getDefaultSharedPreferences(this).getInt(
                ROUND_LENGHT, 50);
        SingleValueEditDialog vd = new SingleValueEditDialog(this, this, originalValue,
                getString(R.string.setting_round_length), true);
        vd.show();
    }

    public void onValueUpdated(int value) {
        // Zero or negative values show an error and are not stored. Example: 0 is rejected, while
        // 45 is committed and the summary is formatted with 45.
        if (value <= 0) {
            Toast.makeText(this, getString(R.string.error_lenght_negative),
                    Toast.LENGTH_LONG).show();
            return;
        }

        Preference pp = findPreference(ROUND_LENGHT);
        // commit writes synchronously, so the new length is stored before the summary is updated.
        pp.getEditor().putInt(ROUND_LENGHT, value).commit();
        pp.setSummary(String.format(getString(R.string.setting_round_length_summary), value));
    }
}
