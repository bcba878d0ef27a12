/*
 * Takes one profile through its whole life on the profiles screens: adding it from the menu,
 * typing a name and DCI number, linking it to a deck, showing its game record and deleting it.
 * Changes are checked in the provider's tables through Screens.count as well as on screen. The
 * steps must run in this order, because each relies on the rows the earlier ones left. The final
 * delete is shown clearing the deck link and the games that the earlier steps created.
 */
package net.brisavia.android.mtg.profiles;

import static net.brisavia.android.mtg.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.game.Player;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    static final Uri PLAYERS = MtgTrackerContentProvider.Players.getContentUri();
    static final Uri GAMES = MtgTrackerContentProvider.Games.getContentUri();

    @Test
    public void profilesAreAddedEditedLinkedToDecksShowTheirGamesAndAreDeletedWhenNotPlaying() {
        long burn = Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Burn");
        Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Elves");
        ProfilesActivity profiles = (ProfilesActivity) Screens.openDrawerItem(R.id.drawerProfiles);
        ProfileDetailsActivity created = (ProfileDetailsActivity) Screens.openFrom(profiles,
                () -> shadowOf(profiles).clickMenuItem(R.id.menu_profiles_add));
        // The new profile's row id is read from the opened details screen's intent extra; -1 would
        // mean the extra is absent.
        long ann = created.getIntent().getLongExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID, -1);
        View points = created.findViewById(R.id.buttonViewPlaneswalkerPoints);
        // The points button starts disabled and is enabled after the name and DCI are typed.
        // Clicking it starts a view intent whose data ends with the DCI.
        assertFalse(points.isEnabled());
        ((TextView) created.findViewById(R.id.profileDetailsName)).setText("Ann");
        ((TextView) created.findViewById(R.id.profileDetailsDci)).setText("1234567");
        assertTrue(points.isEnabled());
        points.performClick();
        Intent page = shadowOf(created).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/1234567"));
        // The typed values are already in the player row, although the test takes no save action.
        assertEquals(1, Screens.count(PLAYERS, "_id = ? AND name = 'Ann' AND dci = '1234567'", String.valueOf(ann)));

        created.findViewById(R.id.segmented_profile_decks).performClick();
        ListView decks = created.findViewById(R.id.deck_list);
        // Adapter row 0 is Burn, and checking its box writes the link row at once.
        View burnRow = decks.getAdapter().getView(0, null, decks);
        assertEquals("Burn", text(burnRow, R.id.deckName));
        CheckBox linked = burnRow.findViewById(R.id.deckSelected);
        linked.performClick();
        assertEquals(1, Screens.count(MtgTrackerContentProvider.DecksPlayer.getContentUri(), "player_id = ? AND deck_id = ?",
                String.valueOf(ann), String.valueOf(burn)));

        long bob = Screens.insert(PLAYERS, "name", "Bob");
        // Three games between Ann and Bob are inserted: one with Ann as player and two with her as
        // opponent, each with a different win value.
        Screens.insert(GAMES, "player_id", ann, "opponent_id", bob, "win", 1);
        Screens.insert(GAMES, "player_id", bob, "opponent_id", ann, "win", 1);
        Screens.insert(GAMES, "player_id", bob, "opponent_id", ann, "win", 2);
        ListView list = profiles.findViewById(R.id.profilesList);
        CursorAdapter shown = (CursorAdapter) list.getAdapter();
        Screens.pauseAndResume(profiles);
        assertNull(shown.getCursor()); // the list made anew closed the old one's cursor
        // Profile order is not assumed: of the first two rows, the one whose id is Ann's is
        // clicked.
        int row = list.getAdapter().getItemId(0) == ann ? 0 : 1;
        ProfileDetailsActivity details = (ProfileDetailsActivity) Screens.openFrom(profiles,
                () -> list.performItemClick(null, row, ann));
        View content = details.findViewById(android.R.id.content);
        Screens.waitUntil(() -> text(content, R.id.stats_line_text).equals("3 games"));
        // Each outcome is one game out of three, and 1/3 is shown as 33%.
        assertEquals("33% won (1), 33% drawn (1), 33% lost (1)", text(content, R.id.stats_line_win));

        // While Ann's id is stored under the first player key, deletion is refused with a toast.
        // After that key is removed, the confirmed delete removes her. The counts over the whole
        // link and games tables drop to zero because every link and game inserted here involved
        // her.
        PreferenceManager.getDefaultSharedPreferences(details).edit().putLong(Player.getPrefsKeyId(1), ann).commit();
        shadowOf(details).clickMenuItem(R.id.menu_profile_delete);
        assertEquals("The profile is in the current game", ShadowToast.getTextOfLatestToast());
        PreferenceManager.getDefaultSharedPreferences(details).edit().remove(Player.getPrefsKeyId(1)).commit();
        shadowOf(details).clickMenuItem(R.id.menu_profile_delete);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertEquals(0, Screens.count(PLAYERS, "_id = ?", String.valueOf(ann)));
        assertEquals(0, Screens.count(MtgTrackerContentProvider.DecksPlayer.getContentUri(), null));
        assertEquals(0, Screens.count(GAMES, null));
    }
}
