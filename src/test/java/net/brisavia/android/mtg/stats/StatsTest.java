/*
 * Records games into the content provider before each test and reads the stats screen as rows of
 * "header: results". The win column holds 1 for a win, 0 for a loss and 2 for a draw. A game
 * counts for both the player and the opponent, so Ann's own record of her loss shows up as my win.
 * Grouping is switched through the separator menu, and a row can filter, undo or delete its games.
 * Rows load asynchronously, so every check goes through waitForRows. The last test checks the
 * Stats arithmetic and the percentage text without any screen.
 */
package net.brisavia.android.mtg.stats;

import static net.brisavia.android.mtg.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brisavia.android.mtg.MTGTrackerActivity;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.StatsActivity;
import net.brisavia.android.mtg.deck.DecksTest;
import net.brisavia.android.mtg.deck.SingleDeckActivity;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * Shared by game() and the count after clearing.
     */
    static final Uri GAMES = MtgTrackerContentProvider.Games.getContentUri();

    /**
     * Ids from the inserts in recordGames, for the tests to reuse.
     */
    long me;
    long ann;
    long bob;
    long burn;
    long control;

    /** Me with Burn: two games against Ann's Elves and a draw against Bob's Control; Ann also recorded a game from her side. */
    @Before
    public void recordGames() {
        Uri players = MtgTrackerContentProvider.Players.getContentUri();
        Uri decks = MtgTrackerContentProvider.Decks.getContentUri();
        me = Screens.insert(players, "name", "Me");
        ann = Screens.insert(players, "name", "Ann");
        bob = Screens.insert(players, "name", "Bob");
        burn = Screens.insert(decks, "name", "Burn");
        long elves = Screens.insert(decks, "name", "Elves");
        control = Screens.insert(decks, "name", "Control");
        // From my side Ann's games are 2 wins and 1 loss, giving 66%, and the third comes from her
        // own record at date 4.
        game(me, ann, burn, elves, 1, 1);
        game(me, ann, burn, elves, 0, 2);
        game(me, bob, burn, control, 2, 3);
        // Dates rise with each game, which makes date 4 the latest so far; "last game" undo picks
        // by this order.
        game(ann, me, elves, burn, 0, 4); // Ann lost to me
    }

    static void game(long player, long opponent, long deck, long opponentDeck, int win, long date) {
        Screens.insert(GAMES, "player_id", player, "opponent_id", opponent, "deck", deck, "opponent_deck", opponentDeck,
                "win", win, "date", date);
    }

    static StatsActivity openStatsOf(String player) {
        // Opens the stats screen from the navigation drawer; the player picker then chooses whose
        // stats are shown.
        StatsActivity stats = (StatsActivity) Screens.openDrawerItem(R.id.drawerStats);
        stats.findViewById(R.id.menu_selector).performClick();
        Screens.pick(player);
        return stats;
    }

    /** The breakdown rows as "header: results". */
    static List<String> rows(StatsActivity stats) {
        ListView list = stats.findViewById(R.id.stats_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than read from visible children, so every
            // row counts whether laid out or not.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.stats_line_text) + ": " + text(row, R.id.stats_line_win));
        }
        return rows;
    }

    static void waitForRows(StatsActivity stats, String... rows) {
        try {
            // Polls until the rows match, since they load off the main thread.
            Screens.waitUntil(() -> rows(stats).equals(Arrays.asList(rows)));
        } catch (AssertionError timedOut) {
            // On timeout, asserting again fails with the expected and actual row lists side by
            // side instead of a bare timeout.
            assertEquals(Arrays.asList(rows), rows(stats));
        }
    }

    static void pressRow(StatsActivity stats, int row, String action) {
        ListView list = stats.findViewById(R.id.stats_list);
        // An item click opens the row's action menu, and choose picks the action by its label.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screens.choose(action);
    }

    @Test
    public void gamesAreCountedFromBothSidesByOpponentAndDeckAndARowFiltersThem() {
        StatsActivity stats = openStatsOf("Me");
        waitForRows(stats, "Ann (3 games): 66% won (2), 33% lost (1)", "Bob (1 games): 100% drawn (1)");
        // The summary line above the list covers all 4 games, so 2 wins, 1 draw and 1 loss give
        // 50%, 25% and 25%.
        assertEquals("4 games", text(stats.findViewById(android.R.id.content), R.id.stats_line_text));
        assertEquals("50% won (2), 25% drawn (1), 25% lost (1)", text(stats.findViewById(android.R.id.content), R.id.stats_line_win));

        stats.findViewById(R.id.stats_separator).performClick();
        Screens.pick("opponent deck");
        // Regrouping by opponent deck keeps the same counts, since Ann always played Elves and Bob
        // always played Control.
        waitForRows(stats, "Elves (3 games): 66% won (2), 33% lost (1)", "Control (1 games): 100% drawn (1)");
        stats.findViewById(R.id.stats_separator).performClick();
        Screens.pick("my deck");
        waitForRows(stats, "Burn (4 games): 50% won (2), 25% drawn (1), 25% lost (1)");

        stats.findViewById(R.id.stats_separator).performClick();
        Screens.pick("opponent deck");
        waitForRows(stats, "Elves (3 games): 66% won (2), 33% lost (1)", "Control (1 games): 100% drawn (1)");
        // Filter by this opens a new stats screen limited to the Elves games; all 3 were against
        // Burn, so one row remains.
        StatsActivity elves = (StatsActivity) Screens.openFrom(stats, () -> pressRow(stats, 0, "Filter by this"));
        assertEquals("Opponent deck: Elves", text(elves.findViewById(android.R.id.content), R.id.stats_filter_oponent_deck));
        waitForRows(elves, "Burn (3 games): 66% won (2), 33% lost (1)");

        // a deck's stats line opens the stats of that deck
        SingleDeckActivity deck = DecksTest.openDeck(burn);
        // The deck screen's stats line opens the stats filtered to that deck as my deck, grouped
        // by opponent deck.
        StatsActivity ofBurn = (StatsActivity) Screens.openFrom(deck, () -> deck.findViewById(R.id.stats_line).performClick());
        assertEquals("My deck: Burn", text(ofBurn.findViewById(android.R.id.content), R.id.stats_filter_deck));
        waitForRows(ofBurn, "Elves (3 games): 66% won (2), 33% lost (1)", "Control (1 games): 100% drawn (1)");
    }

    @Test
    public void rowsAndTheMenuUndoTheLastGameOrClearTheGames() {
        // Date 5 makes this win over Bob the latest game.
        game(me, bob, burn, control, 1, 5);
        StatsActivity stats = openStatsOf("Me");
        waitForRows(stats, "Ann (3 games): 66% won (2), 33% lost (1)", "Bob (2 games): 50% won (1), 50% drawn (1)");
        Shadows.shadowOf(stats).clickMenuItem(R.id.menu_undo); // the win over Bob, the last game
        waitForRows(stats, "Ann (3 games): 66% won (2), 33% lost (1)", "Bob (1 games): 100% drawn (1)");
        // Of the games with Ann, only the date 2 loss goes, not her date 4 record. Undo therefore
        // skips games recorded with Ann as the player, and what is left is the date 1 and date 4
        // wins.
        pressRow(stats, 0, "Undo last game"); // the loss against Ann
        waitForRows(stats, "Ann (2 games): 100% won (2)", "Bob (1 games): 100% drawn (1)");
        pressRow(stats, 1, "Delete these games");
        // Deleting waits for the confirmation dialog; the positive button carries it out.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        waitForRows(stats, "Ann (2 games): 100% won (2)");

        // clearing deletes the games recorded for me; Ann's record of our game stays
        Shadows.shadowOf(stats).clickMenuItem(R.id.menu_clear);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        waitForRows(stats, "Ann (1 games): 100% won (1)");
        // One game row is left in the whole table, Ann's record at date 4.
        assertEquals(1, Screens.count(GAMES, null));

        // commit writes synchronously, so the setting holds before the dashboard starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_stats", false).commit();
        MTGTrackerActivity dashboard = Screens.start();
        Shadows.shadowOf(dashboard).clearNextStartedActivities();
        dashboard.openStats();
        // With stats turned off, openStats starts no screen.
        assertNull(Shadows.shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void drawsFromBothSidesLeaveWinsAndLossesRightAndPercentagesTruncate() {
        Stats stats = new Stats("1", "Ann");
        // as player: 1 win, 2 draws, 1 loss, so sum(win) = 1 + 2 * 2
        stats.setValuesAsPlayer1(4, 5);
        // As player, 4 games summing to 5 with 2 draws worth 2 each leave 1 win and 1 loss.
        stats.adjustDrawsPlayer1(2);
        // as opponent: Ann won 1 (win = 1), I won 1 (win = 0), 1 draw (win = 2)
        stats.setValuesAsPlayer2(3, 3);
        // As opponent, 3 games summing to 3 with 1 draw leave one game at win = 1, Ann's win and
        // so my loss, and one at 0, my win.
        stats.adjustDrawsPlayer2(1);
        assertEquals(7, stats.getTotal());
        assertEquals(2, stats.getWins());
        assertEquals(3, stats.getDraws());
        assertEquals(2, stats.getLost());
        // 2 of 7 is 28.57% and 3 of 7 is 42.86%, shown as 28 and 42, so the shares truncate and
        // need not add up to 100.
        assertEquals("28% won (2), 42% drawn (3), 28% lost (2)",
                StatsAdapter.formatStatsString(RuntimeEnvironment.getApplication(), 2, 3, 2));
    }
}
