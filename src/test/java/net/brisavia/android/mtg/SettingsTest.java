/*
 * Robolectric tests of the settings screen. Values are set through the same calls the preference
 * dialogs make, then read back from summaries, stored preferences and the screens that use them.
 * The backup test turns the archive path into a folder to force a failed save, then saves, deletes
 * a deck and restores it from the archive.
 */
package net.brisavia.android.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import net.brisavia.android.mtg.game.PlayerLifeActivity;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerSqlLiteOpen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    public static Settings openSettings() {
        return (Settings) Screens.openDrawerItem(R.id.drawerSettings);
    }

    /** Picks a value the way the preference's dialog does. */
    static void choose(ListPreference preference, String value) {
        // The change listener runs first; only when there is none or it returns true is the value
        // stored, so a rejected pick keeps the old value and summary.
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    static void typeRoundLength(Settings settings, int minutes) {
        // The round-length dialog is opened through the click handler; its input and confirm
        // button carry the currentlife and button_change_life ids.
        settings.onPreferenceClick(settings.findPreference("round_length"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.currentlife)).setText(String.valueOf(minutes));
        dialog.findViewById(R.id.button_change_life).performClick();
    }

    @Test
    public void changedSettingsShowTheirValueAndTakeEffectWhereTheyAreRead() {
        Settings settings = openSettings();
        ListPreference buttons = (ListPreference) settings.findPreference("buttons_layout");
        assertEquals("Minus on top", buttons.getSummary().toString());
        // Value 3 of buttons_layout is the "No buttons" entry, which later hides the life screen's
        // button row.
        choose(buttons, "3");
        assertEquals("No buttons", buttons.getSummary().toString());

        Preference round = settings.findPreference("round_length");
        assertEquals("50 minutes", round.getSummary().toString());
        // Zero is rejected with a toast; 45 is then stored as an int, since getInt reads it back.
        typeRoundLength(settings, 0);
        assertEquals("The length must be above zero", ShadowToast.getTextOfLatestToast());
        typeRoundLength(settings, 45);
        assertEquals("45 minutes", round.getSummary().toString());
        assertEquals(45, round.getSharedPreferences().getInt("round_length", 0));

        ListPreference engine = (ListPreference) settings.findPreference("priceEngine");
        assertEquals("None selected", engine.getSummary().toString());
        choose(engine, "CardShark");
        assertEquals("CardShark", engine.getSummary().toString());
        assertEquals(PriceApiFactory.PriceEngine.CardShark, PriceApiFactory.getInstance(settings).getPriceEngine());

        ((CheckBoxPreference) settings.findPreference("stay_awake")).setChecked(false);
        // Turning off stay_awake must leave FLAG_KEEP_SCREEN_ON clear on the life screen, and the
        // Dark theme must give it a background whose red channel is below 0x80.
        choose((ListPreference) settings.findPreference("theme"), "Dark");

        PlayerLifeActivity life = (PlayerLifeActivity) Screens.openTile(0);
        assertEquals(View.GONE, life.findViewById(R.id.buttons_layout).getVisibility());
        assertEquals(0, life.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TypedValue background = new TypedValue();
        life.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(Color.red(life.getColor(background.resourceId)) < 0x80);
    }

    @Test
    public void aBackupBringsBackADeletedDeck() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri decks = MtgTrackerContentProvider.Decks.getContentUri();
        Screens.insert(decks, "name", "Burn");
        Settings settings = openSettings();
        // a folder where the archive goes stands for storage that can't be written
        Field backupDir = MtgTrackerSqlLiteOpen.class.getDeclaredField("SDCARD_BASE_DIR");
        backupDir.setAccessible(true);
        // Any earlier archive is removed, then a directory of the same name is made where the
        // backup file would be written.
        File archive = new File((File) backupDir.get(null), "mtgtracker.db");
        archive.delete();
        assertTrue(archive.mkdirs());
        settings.onPreferenceClick(settings.findPreference("pref_backup"));
        assertEquals("The backup could not be saved", ShadowToast.getTextOfLatestToast());
        // The directory is empty, so delete removes it and the second backup can write the file.
        archive.delete();
        settings.onPreferenceClick(settings.findPreference("pref_backup"));
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());

        // The deck is deleted through the resolver, and the zero count confirms Burn was the only
        // deck before the restore.
        settings.getContentResolver().delete(decks, "name = 'Burn'", null);
        assertEquals(0, Screens.count(decks, null));
        settings.onPreferenceClick(settings.findPreference("pref_restore"));
        // Restoring asks for confirmation first; the positive button starts it.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Screens.count(decks, "name = 'Burn'"));
    }
}
