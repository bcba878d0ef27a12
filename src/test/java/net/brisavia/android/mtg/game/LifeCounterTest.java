/*
 * Exercises the multiplayer life counter end to end under Robolectric. Helpers find each player's
 * panel, tap its buttons, and type values into the edit dialog, idling the main looper so posted
 * work runs before checks. Tests cover counters and history, new-game types, commander damage, the
 * mana pool, and recorded game results. They also cover tournament rounds with alarms and
 * notifications, dice, poison limits, the poison setting, and the round text. Many steps read back
 * state after Screens.pauseAndResume, or straight from default SharedPreferences, to prove it was
 * stored.
 */
package net.brisavia.android.mtg.game;

import static net.brisavia.android.mtg.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.SettingsTest;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LifeCounterTest {

    static PlayerLifeActivity openLife() {
        // Tile 0 of the home screen is expected to open the life counter.
        return (PlayerLifeActivity) Screens.openTile(0);
    }

    /** The panel of the player at this position; separators stand between the panels. */
    static View player(Activity life, int position) {
        ViewGroup players = life.findViewById(R.id.multiplayer_root_layout);
        // Children alternate panel, separator, panel, so the panel for position p sits at child
        // 2p. For example, position 1 is child 2.
        return players.getChildAt(2 * position);
    }

    static void tap(View panel, int id, int times) {
        for (int i = 0; i < times; i++) {
            panel.findViewById(id).performClick();
        }
        // The clicks only post work, so the looper runs it before the caller reads any view.
        ShadowLooper.idleMainLooper();
    }

    /** Types a value into the edit dialog that the panel's value opens. */
    static void typeValue(int value) {
        // Acts on whichever dialog opened last, so the tap that opens the editor must come right
        // before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.currentlife)).setText(String.valueOf(value));
        // Confirming applies the typed value, and the looper idle lets the panel redraw.
        dialog.findViewById(R.id.button_change_life).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lifePoisonAndEnergyCountWithAHistoryThatOutlivesAPause() {
        PlayerLifeActivity life = openLife();
        View first = player(life, 0);
        View second = player(life, 1);
        assertEquals("20", text(first, R.id.lifeTrackerText));
        assertEquals("Player 2 (No deck)", text(second, R.id.player_name));

        // Two +1 taps and one −5 tap give 20 + 2 − 5 = 17, with a pending change of −3.
        tap(first, R.id.add_1_button, 2);
        tap(first, R.id.substract_5_button, 1);
        assertEquals("17", text(first, R.id.lifeTrackerText));
        assertEquals(" ( -3 )", text(first, R.id.tmp_life));
        // the change is written to the history a second after the last tap
        Screens.waitUntil(() -> text(first, R.id.history_life).equals("20 ( -3 )"));

        // Tapping the poison image moves the +/− buttons onto poison. The next two taps raise
        // poison to 2, not life.
        tap(first, R.id.poisonTrackerImage, 1);
        tap(first, R.id.add_1_button, 2);
        assertEquals("2", text(first, R.id.poisonTrackerText));
        tap(first, R.id.lifeTrackerImage, 1);
        // Setting life straight to 12 from 17 adds a "17 ( -5 )" line under the earlier entry.
        tap(first, R.id.current_life_touch_area, 1);
        typeValue(12);
        assertEquals("12", text(first, R.id.lifeTrackerText));
        assertEquals("20 ( -3 )\n17 ( -5 )", text(first, R.id.history_life));
        // On the second panel, energy is +5 then −1, which gives 4.
        tap(second, R.id.energyTrackerImage, 1);
        tap(second, R.id.add_5_button, 1);
        tap(second, R.id.substract_1_button, 1);
        assertEquals("4", text(second, R.id.energyTrackerText));

        // Each panel is looked up again after the pause, and every counter and history must come
        // back from storage.
        Screens.pauseAndResume(life);
        assertEquals("12", text(player(life, 0), R.id.lifeTrackerText));
        assertEquals("2", text(player(life, 0), R.id.poisonTrackerText));
        assertEquals("20 ( -3 )\n17 ( -5 )", text(player(life, 0), R.id.history_life));
        assertEquals("4", text(player(life, 1), R.id.energyTrackerText));
        // the poison taps, cut short by the switch back to life, went to poison's own history
        assertEquals("0 ( +2 )", PreferenceManager.getDefaultSharedPreferences(life).getString("p0PoisonHistory", null));
    }

    /** Picks the game type and player count in the new game dialog of the toolbar selector. */
    static void newGame(PlayerLifeActivity life, int typePosition, int players) {
        // The toolbar selector opens the new-game dialog, which the next line takes as the latest
        // dialog.
        life.findViewById(R.id.menu_selector).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.game_type_spinner)).setSelection(typePosition);
        ((Spinner) dialog.findViewById(R.id.num_players_spinner)).setSelection(players - 2);
        dialog.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newGamesStartEachTypesLifeAndPlayersTakeAProfileAndADeck() {
        // The row ids returned here are later matched against spinner item ids.
        long ann = Screens.insert(MtgTrackerContentProvider.Players.getContentUri(), "name", "Ann");
        long burn = Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Burn");
        // The link row ties the deck to the profile, so the deck spinner can offer it once Ann is
        // picked.
        Screens.insert(MtgTrackerContentProvider.DecksPlayer.getContentUri(), "player_id", ann, "deck_id", burn);
        PlayerLifeActivity life = openLife();
        // Type position 2 starts every player at 40; position 1 at 30, and position 3 at 25.
        newGame(life, 2, 3); // Commander
        assertEquals("Commander, 3 players", text(life.findViewById(android.R.id.content), R.id.menu_selector));
        for (int i = 0; i < 3; i++) {
            assertEquals("40", text(player(life, i), R.id.lifeTrackerText));
        }
        newGame(life, 1, 4); // Two-Headed Giant
        assertEquals("30", text(player(life, 3), R.id.lifeTrackerText));
        newGame(life, 3, 2); // Tiny Leaders
        assertEquals("25", text(player(life, 1), R.id.lifeTrackerText));

        player(life, 0).findViewById(R.id.player_name).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        Spinner profiles = choose.findViewById(R.id.player_name_spinner);
        // The profile is picked by row id rather than by position, since other entries may come
        // before it.
        for (int i = 0; i < profiles.getCount(); i++) {
            if (profiles.getItemIdAtPosition(i) == ann) {
                profiles.setSelection(i);
            }
        }
        // Idling lets the deck spinner reload for the profile just chosen.
        ShadowLooper.idleMainLooper();
        Spinner decks = choose.findViewById(R.id.player_deck);
        // Position 0 holds an entry that is not a deck, so the linked deck appears at position 1.
        assertEquals(2, decks.getCount());
        assertEquals("Burn", decks.getItemAtPosition(1));
        decks.setSelection(1);
        choose.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann (Burn)", text(player(life, 0), R.id.player_name));
        // The chosen deck is stored as its row id in string form under a key for player 0.
        assertEquals(String.valueOf(burn), PreferenceManager.getDefaultSharedPreferences(life).getString("selectedDeckId0", null));
    }

    @Test
    public void commanderDamageAndGeneralCastsCountPerOpponentAndTheManaPoolKeepsItsCounters() {
        PlayerLifeActivity life = openLife();
        newGame(life, 2, 2); // Commander
        View first = player(life, 0);
        ListView generals = first.findViewById(R.id.general_damage_list);
        // The list holds one row per player in the game, two here.
        assertEquals(2, generals.getAdapter().getCount());
        tap(first, R.id.poisonTrackerImage, 1); // the damage still goes to life
        // The listener is called directly with position and id 1 to pick the second player's row.
        generals.getOnItemClickListener().onItemClick(generals, null, 1, 1); // Player 2's general
        typeValue(7);
        // Each adapter row is a map, and its "damage" entry holds the typed amount.
        assertEquals(7, ((java.util.Map<?, ?>) generals.getAdapter().getItem(1)).get("damage"));
        // Commander damage also lowers life, from 40 by 7 to 33.
        assertEquals("33", text(first, R.id.lifeTrackerText));
        tap(first, R.id.general_cast, 1);
        typeValue(2);
        assertEquals("2", text(first, R.id.general_cast));

        tap(first, R.id.mana_pool, 1);
        // Three adds and one subtract leave the red counter at 2.
        tap(first, R.id.add_red_counter, 3);
        tap(first, R.id.substract_red_counter, 1);
        tap(first, R.id.add_spells_counter, 1);
        assertEquals("2", text(first, R.id.red_counter));
        tap(first, R.id.back_to_life_counter, 1);
        Screens.pauseAndResume(life);
        assertEquals("2", text(player(life, 0), R.id.red_counter));
        assertEquals("1", text(player(life, 0), R.id.spells_counter));
        assertEquals("2", text(player(life, 0), R.id.general_cast));

        // a general that deals 21 ends the game for that player
        generals = player(life, 0).findViewById(R.id.general_damage_list);
        generals.getOnItemClickListener().onItemClick(generals, null, 1, 1);
        typeValue(21);
        // A single general reaching 21 damage brings up a dialog titled "Loss".
        assertEquals("Loss", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The games table, counted by its win column to check what each answer records.
     */
    static final Uri GAMES = MtgTrackerContentProvider.Games.getContentUri();

    @Test
    public void endedGamesAreRecordedForTwoPlayersAndResetsAreNot() {
        PlayerLifeActivity life = openLife();
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        // Each of the three answers records one game, with win values 1, 2 and 0, as the counts
        // below check.
        Screens.answer(AlertDialog.BUTTON_POSITIVE); // I won
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        Screens.answer(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, Screens.count(GAMES, "win = 1"));
        assertEquals(1, Screens.count(GAMES, "win = 2"));
        assertEquals(1, Screens.count(GAMES, "win = 0"));

        // the opponent drops to 0 and the app asks for the next game itself
        tap(player(life, 1), R.id.current_life_touch_area, 1);
        // Typing 0 for the opponent's life opens a "Win" dialog without any menu tap.
        typeValue(0);
        assertEquals("Win", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Accepting records a second win and starts a new game, which puts the opponent back at
        // 20.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, Screens.count(GAMES, "win = 1"));
        assertEquals("20", text(player(life, 1), R.id.lifeTrackerText));

        tap(player(life, 0), R.id.substract_5_button, 1);
        // Clearing resets life but adds no game row, so the total stays at 4.
        shadowOf(life).clickMenuItem(R.id.menu_clear_game);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("20", text(player(life, 0), R.id.lifeTrackerText));
        assertEquals(4, Screens.count(GAMES, null));

        // with more players a loss asks who won, and nothing is recorded
        newGame(life, 0, 3);
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        // With three players a loss asks who won instead of recording, and the count of 4 shows
        // nothing was written.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Select the winner", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(4, Screens.count(GAMES, null));
    }

    @Test
    public void tournamentRoundsScoreMatchPointsTimeTheRoundAndNotifyBeforeItsEnd() throws Exception {
        // Round length 4 with tournament mode on, written before the activity opens so it is read
        // at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tournament_mode", true).putInt("round_length", 4).commit();
        PlayerLifeActivity life = openLife();
        TextView round = life.findViewById(R.id.round_info);
        assertEquals(View.GONE, round.getVisibility());
        shadowOf(life).clickMenuItem(R.id.menu_start_tournament);
        // A four-minute round shows "03:" as soon as the first seconds pass.
        Screens.waitUntil(() -> round.getText().toString().startsWith("Round 1, points 0, time left 03:"));
        ShadowAlarmManager alarms = shadowOf(life.getSystemService(AlarmManager.class));
        // Starting the tournament schedules exactly two alarms.
        assertEquals(2, alarms.getScheduledAlarms().size()); // five minutes before the end, and the end

        // two wins take the match: 3 points when the next round starts
        for (int game = 0; game < 2; game++) {
            shadowOf(life).clickMenuItem(R.id.menu_new_game);
            Screens.answer(AlertDialog.BUTTON_POSITIVE);
        }
        // Two wins in the round give 3 match points, which show when the next round starts.
        shadowOf(life).clickMenuItem(R.id.menu_new_round);
        Screens.waitUntil(() -> round.getText().toString().startsWith("Round 2, points 3,"));
        // one game each gives a draw: 1 point
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf(life).clickMenuItem(R.id.menu_new_game);
        // One win and one loss count as a draw, adding 1 point for a total of 4.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(life).clickMenuItem(R.id.menu_new_round);
        Screens.waitUntil(() -> round.getText().toString().startsWith("Round 3, points 4,"));

        // the rounds last four minutes, so the alarm for five minutes before the end is due
        PendingIntent fiveMinutes = alarms.getNextScheduledAlarm().operation;
        // Sending the alarm's intent by hand stands in for the alarm firing. The looper then
        // delivers it.
        fiveMinutes.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = life.getSystemService(NotificationManager.class);
        assertEquals("5 minutes left in the round",
                shadowOf(shadowOf(notifications).getNotification(TournamentInfo.ROUND_NOTIFICATIONS_ID)).getContentText());

        // Ending the tournament hides the round line, cancels both alarms and removes every
        // notification.
        shadowOf(life).clickMenuItem(R.id.menu_end_tournament);
        assertEquals(View.GONE, round.getVisibility());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theGeneralMenuRollsDiceThePlanarDieAndFlipsACoin() {
        PlayerLifeActivity life = openLife();
        shadowOf(life).clickMenuItem(R.id.menu_roll_dice);
        PopupWindow dice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dice.isShowing());
        // Choosing the D20 closes the popup and shows the result in an alert dialog.
        dice.getContentView().findViewById(R.id.dice_20).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dice.isShowing());
        AlertDialog roll = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dice roll(D20)", shadowOf(roll).getTitle().toString());
        // The dialog's view is a TextView holding only the number, so it parses as an int between
        // 1 and 20.
        int result = Integer.parseInt(((TextView) shadowOf(roll).getView()).getText().toString());
        assertTrue(result >= 1 && result <= 20);

        shadowOf(life).clickMenuItem(R.id.menu_roll_dice);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.planeswalker_dice).performClick();
        assertEquals("Planar die", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(life).clickMenuItem(R.id.menu_roll_dice);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.coin).performClick();
        String side = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        // The coin's result is the dialog title itself, either "Heads" or "Tails".
        assertTrue(side, side.equals("Heads") || side.equals("Tails"));
    }

    @Test
    public void poisonKillsAtTenAndInTwoHeadedGiantAtFifteen() {
        PlayerLifeActivity life = openLife();
        tap(player(life, 1), R.id.poisonTrackerImage, 1);
        tap(player(life, 1), R.id.current_life_touch_area, 1);
        // In a normal game, 10 poison on the opponent ends the game as a win.
        typeValue(10);
        assertEquals("Win", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);

        // Starting Two-Headed Giant may show a dialog, so it is kept as the latest before poison
        // is set.
        newGame(life, 1, 2); // Two-Headed Giant
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        tap(player(life, 1), R.id.poisonTrackerImage, 1);
        tap(player(life, 1), R.id.current_life_touch_area, 1);
        typeValue(10);
        // At 10 poison no new dialog appears, so the latest dialog is the same object as before.
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        tap(player(life, 1), R.id.current_life_touch_area, 1);
        // At 15 poison the win dialog opens.
        typeValue(15);
        assertEquals("Win", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Ticks or unticks "Show poison" on the Settings screen. */
    static void showPoison(boolean shown) {
        ((CheckBoxPreference) SettingsTest.openSettings().findPreference("show_poison")).setChecked(shown);
    }

    /**
     * Checks the poison image, count and divider on both players' panels.
     */
    static void assertPoisonShown(PlayerLifeActivity life, int visibility) {
        for (int i = 0; i < 2; i++) {
            for (int id : new int[] {R.id.poisonTrackerImage, R.id.poisonTrackerText, R.id.poisonTrackerDivider}) {
                assertEquals(visibility, player(life, i).findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void showPoisonHidesEachPlayersPoisonCounterAndShowsItAgainOnReturn() {
        // The setting is changed before the activity opens, so the panels are built already
        // hidden.
        showPoison(false);
        PlayerLifeActivity life = openLife();
        assertPoisonShown(life, View.GONE);

        showPoison(true);
        // The changed setting takes effect when the screen resumes.
        Screens.pauseAndResume(life);
        assertPoisonShown(life, View.VISIBLE);
    }

    @Test
    public void theRoundLineShowsTimeLeftThenTimeOver() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("roundCounter", 2).putInt("points", 4).putLong("currentRoundEndTime", 1).commit();
        // Built straight from an empty list and the application, without opening the life counter.
        TournamentInfo tournament = new TournamentInfo(new java.util.ArrayList<>(), RuntimeEnvironment.getApplication());
        tournament.restoreStatus(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The argument is milliseconds left: 125,500 ms is 125 whole seconds, shown as 02:05.
        assertEquals("Round 2, points 4, time left 02:05", tournament.getRoundDisplayString(125_500));
        // A negative time switches to "round over" with the same mm:ss, signed.
        assertEquals("Round 2, points 4, round over -02:05", tournament.getRoundDisplayString(-125_500));
        assertTrue(tournament.isTimeOfTheRound());
        // After a reset the text shows that no tournament has started, whatever time is passed.
        tournament.resetTournament();
        assertEquals("Tournament not started", tournament.getRoundDisplayString(0));
    }
}
