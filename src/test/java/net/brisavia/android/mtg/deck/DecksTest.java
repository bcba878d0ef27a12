/*
 * Drives the deck screens through their views. These are the list of decks from dashboard tile 1,
 * one deck's editor with its card list, format spinner and quick actions, and the menu items that
 * save, share, delete, import and playtest a deck. Decks, games and players are seeded straight
 * into the content provider with Screens.insert. The UI is then worked, and each outcome is read
 * back from the views or with deckCard, which queries one column of one card of a deck. Other
 * helpers find a deck row by id, a card row by name, a playtest zone by its fragment class and the
 * items of the latest popup menu, mostly after idling the main looper.
 */
package net.brisavia.android.mtg.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.deck.play.BattlefieldFragment;
import net.brisavia.android.mtg.deck.play.GraveyardFragment;
import net.brisavia.android.mtg.deck.play.HandFragment;
import net.brisavia.android.mtg.deck.play.LibraryFragment;
import net.brisavia.android.mtg.deck.play.PlayLocation;
import net.brisavia.android.mtg.deck.play.PlaySimulationActivity;
import net.brisavia.android.mtg.game.Player;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.filebrowser.FileBrowserActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DecksTest {

    /**
     * Rows of the decks table; counting them shows whether a deck was created or deleted.
     */
    static final Uri DECKS = MtgTrackerContentProvider.Decks.getContentUri();

    static DecksActivity openDecks() {
        // The tile at index 1 opens the list of decks.
        return (DecksActivity) Screens.openTile(1);
    }

    @Test
    public void decksAreListedAndFilteredByFormatAndName() {
        // The type column holds the format. Here the two decks with type 7 are the ones the Modern
        // filter shows below.
        Screens.insert(DECKS, "name", "Burn", "type", 2);
        Screens.insert(DECKS, "name", "Elves", "type", 7);
        Screens.insert(DECKS, "name", "Bolt Tribal", "type", 7);
        DecksActivity decks = openDecks();
        ListView list = decks.findViewById(R.id.deck_list);
        TextView selector = decks.findViewById(R.id.menu_selector);
        assertEquals("Decks: All formats (3)", selector.getText().toString());
        // The adapter holds one row more than there are decks, so 1 is subtracted to count the
        // decks.
        assertEquals(3, list.getAdapter().getCount() - 1);

        selector.performClick();
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the format dialog is Modern, and the selector then counts the two decks with
        // type 7.
        shadowOf(formats).clickOnItem(5); // Modern
        assertEquals("Decks: Modern (2)", selector.getText().toString());

        ((TextView) decks.findViewById(R.id.decks_filter)).setText("bolt");
        // The count is polled because the filtered list is not checked right away; "bolt" matches
        // only "Bolt Tribal", so case is ignored.
        Screens.waitUntil(() -> list.getAdapter().getCount() - 1 == 1);
        decks.findViewById(R.id.fab).performClick(); // a new deck takes the format shown
        // The new deck takes the shown format, which makes three decks with type 7.
        assertEquals(3, Screens.count(DECKS, "type = 7"));
    }

    @Test
    public void newDecksOpenForEditingUpToTheFreeLimit() {
        DecksActivity decks = openDecks();
        // The add button both creates a deck and opens it, and the new deck's id is read from the
        // "_id" extra of the editor's intent.
        SingleDeckActivity created = (SingleDeckActivity) Screens.openFrom(decks,
                () -> decks.findViewById(R.id.fab).performClick());
        long deckId = created.getIntent().getLongExtra("_id", -1);
        assertEquals(1, Screens.count(DECKS, "_id = ?", String.valueOf(deckId)));
        // One deck from the button and one from the menu, then three more from the button, make 5
        // decks.
        Screens.openFrom(decks, () -> shadowOf(decks).clickMenuItem(R.id.menu_new_deck));
        for (int i = 0; i < 3; i++) {
            decks.findViewById(R.id.fab).performClick();
        }
        assertEquals(5, Screens.count(DECKS, null));

        // the sixth needs the purchase, and the billing stand-in sells nothing
        decks.findViewById(R.id.fab).performClick();
        // Idling lets the purchase dialog appear; the count stays at 5, so no sixth deck was made.
        ShadowLooper.idleMainLooper();
        assertEquals(5, Screens.count(DECKS, null));
        assertEquals("Unlock Unlimited decks for ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // Answering yes to the purchase offer ends in this toast, not in a new deck.
        assertEquals("In-app purchases are not available", ShadowToast.getTextOfLatestToast());
    }

    static final Uri DECK_CARDS = MtgTrackerContentProvider.DeckCards.getContentUri();

    /** Opens the deck from the dashboard's Decks tile. */
    public static SingleDeckActivity openDeck(long deckId) {
        // The decks screen is opened anew on each call, so decks inserted just before are listed.
        DecksActivity decks = openDecks();
        ListView list = decks.findViewById(R.id.deck_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by adapter item id. The click then passes the row as position and
            // the deck id as id.
            if (list.getAdapter().getItemId(i) == deckId) {
                int row = i;
                return (SingleDeckActivity) Screens.openFrom(decks, () -> list.performItemClick(list.getChildAt(row), row, deckId));
            }
        }
        throw new AssertionError("deck " + deckId + " is not listed");
    }

    /** Adds cards through the deck's add button and its card dialog. */
    static void addCard(SingleDeckActivity deck, String name, int main, int sideboard) {
        deck.findViewById(R.id.fab).performClick();
        // Screens.confirmCardDialog fills in and confirms the card dialog that the add button has
        // just opened.
        Screens.confirmCardDialog(name, main, sideboard);
    }

    /** Adds each card, given as "main name" or "main+sideboard name". */
    static void addCards(SingleDeckActivity deck, String... cards) {
        for (String card : cards) {
            // Worked example: "2+1 lightning bolt" gives the amounts {"2", "1"} and the name
            // "lightning bolt", so main 2 and sideboard 1. "4 Mountain" has no "+", so its
            // sideboard is 0. The name is everything after the first space and may itself hold
            // spaces.
            String[] amounts = card.substring(0, card.indexOf(' ')).split("\\+");
            addCard(deck, card.substring(card.indexOf(' ') + 1), Integer.parseInt(amounts[0]),
                    amounts.length > 1 ? Integer.parseInt(amounts[1]) : 0);
        }
    }

    @Test
    public void nameFormatAndNotesAreSavedAndTheCountFollowsTheFormat() {
        // The deck starts with format type 0 and no name.
        long deckId = Screens.insert(DECKS, "type", 0);
        SingleDeckActivity deck = openDeck(deckId);
        addCard(deck, "Lightning Bolt", 4, 0);
        TextView count = deck.findViewById(R.id.deck_num_cards);
        assertEquals("(4)", count.getText().toString());
        // At 4 cards the count is shown in red, and at 60 cards in Standard it turns white.
        assertEquals(Color.RED, count.getCurrentTextColor());

        ((TextView) deck.findViewById(R.id.deck_name)).setText("Burn");
        ((Spinner) deck.findViewById(R.id.spinner_deck_format)).setSelection(2); // Standard
        // Idling lets the spinner's selection reach its listener before the next step.
        ShadowLooper.idleMainLooper();
        ((TextView) deck.findViewById(R.id.deckNotesText)).setText("Fast deck");
        addCard(deck, "Mountain", 56, 0);
        assertEquals("(60)", count.getText().toString());
        assertEquals(Color.WHITE, count.getCurrentTextColor());

        // The stored row is checked only after a pause and resume of the screen: name, format type
        // 2, notes, and colour "R" from the red cards.
        Screens.pauseAndResume(deck);
        assertEquals(1, Screens.count(DECKS, "_id = ? AND name = 'Burn' AND type = 2 AND notes = 'Fast deck' AND colors = 'R'",
                String.valueOf(deckId)));
    }

    /** Long-presses the deck row of the card, which opens its quick actions. */
    static void pressRow(SingleDeckActivity deck, String card) {
        ListView list = deck.findViewById(R.id.card_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Header rows are not Cursors and are skipped; names are compared ignoring case.
            if (row instanceof Cursor && card.equalsIgnoreCase(((Cursor) row).getString(((Cursor) row).getColumnIndex("card_name")))) {
                // Adapter positions are turned into child indexes by subtracting the first visible
                // position.
                View view = list.getChildAt(i - list.getFirstVisiblePosition());
                list.getOnItemLongClickListener().onItemLongClick(list, view, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(card + " is not in the deck");
    }

    static String deckCard(long deckId, String card, String column) {
        // LIKE with no wildcards matches the whole name, and in SQLite it ignores ASCII case. The
        // column may be any SQL expression, as the import test uses.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(DECK_CARDS, new String[]{column},
                "deck_id = ? AND card_name LIKE ?", new String[]{String.valueOf(deckId), card}, null);
        // The method returns null when the deck holds no such card, which the removal check relies
        // on.
        String value = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        return value;
    }

    @Test
    public void cardsAreAddedMergedEditedRemovedAndMarkedAsGeneral() {
        // Decks with type 6 offer "Make general" for a card such as Olivia Voldaren.
        long deckId = Screens.insert(DECKS, "name", "Olivia", "type", 6);
        SingleDeckActivity deck = openDeck(deckId);
        addCards(deck, "1 Olivia Voldaren", "1 Lightning Bolt", "2+1 lightning bolt");
        assertEquals("3", deckCard(deckId, "Lightning Bolt", "amount"));
        assertEquals("1", deckCard(deckId, "Lightning Bolt", "sb_amount"));
        // The lower-case "2+1 lightning bolt" merged into the existing row, so 1 + 2 = 3 main and
        // 1 sideboard sit in one row, leaving two rows in all.
        assertEquals(2, Screens.count(DECK_CARDS, "deck_id = ?", String.valueOf(deckId)));

        pressRow(deck, "Lightning Bolt");
        Screens.choose("Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.card_amount1)).setText("1");
        edit.findViewById(R.id.ok).performClick();
        // Edit replaces the main amount, so it becomes 1 rather than 3 + 1.
        assertEquals("1", deckCard(deckId, "Lightning Bolt", "amount"));

        pressRow(deck, "Lightning Bolt");
        // The open menu is inspected before choosing, since choosing closes it.
        assertFalse(menuHas("Make general"));
        Screens.choose("Remove");
        // Remove deletes the whole row, so deckCard now returns null.
        assertEquals(null, deckCard(deckId, "Lightning Bolt", "amount"));

        pressRow(deck, "Olivia Voldaren");
        Screens.choose("Make general");
        // Making a card the general stores card_type 3.
        assertEquals("3", deckCard(deckId, "Olivia Voldaren", "card_type"));
    }

    @Test
    public void oathbreakerDecksMarkTheirOathbreakerAndSignatureSpellUntilTheFormatChanges() {
        // Decks with type 10 offer the oathbreaker and signature spell marks in place of "Make
        // general".
        long deckId = Screens.insert(DECKS, "name", "Garruk", "type", 10);
        SingleDeckActivity deck = openDeck(deckId);
        addCards(deck, "1 Garruk Wildspeaker", "1 Giant Growth");

        pressRow(deck, "Garruk Wildspeaker");
        assertFalse(menuHas("Make general"));
        assertFalse(menuHas("Make signature spell"));
        Screens.choose("Make oathbreaker");
        pressRow(deck, "Giant Growth");
        // Once a card is the oathbreaker, a second card is no longer offered that mark.
        assertFalse(menuHas("Make oathbreaker"));
        Screens.choose("Make signature spell");
        assertEquals("12", deckCard(deckId, "Garruk Wildspeaker", "card_type"));
        // The two marks are stored as card_type 12 and 13.
        assertEquals("13", deckCard(deckId, "Giant Growth", "card_type"));

        ((Spinner) deck.findViewById(R.id.spinner_deck_format)).setSelection(5); // Modern
        ShadowLooper.idleMainLooper();
        assertEquals("8", deckCard(deckId, "Garruk Wildspeaker", "card_type"));
        // After the change to Modern the marks are gone, and the card types are 8 and 4.
        assertEquals("4", deckCard(deckId, "Giant Growth", "card_type"));
    }

    @Test
    public void changingTheFormatMarksIllegalBannedAndExcessCards() {
        long deckId = Screens.insert(DECKS, "type", 0);
        SingleDeckActivity deck = openDeck(deckId);
        addCards(deck, "4 Lightning Bolt", "1 Punishing Fire", "4+1 Shock", "1 Jack-in-the-Mox", "20 Mountain", "1 Homemade Token");

        ((Spinner) deck.findViewById(R.id.spinner_deck_format)).setSelection(5); // Modern
        // Polling for Punishing Fire's value waits until the new format's check has been stored
        // before the other cards are read.
        Screens.waitUntil(() -> "2".equals(deckCard(deckId, "Punishing Fire", "valid_in_format")));
        assertEquals("1", deckCard(deckId, "Lightning Bolt", "valid_in_format"));
        assertEquals("5", deckCard(deckId, "Shock", "valid_in_format"));
        assertEquals("2", deckCard(deckId, "Jack-in-the-Mox", "valid_in_format"));
        assertEquals("1", deckCard(deckId, "Mountain", "valid_in_format"));
        // The resulting values are Lightning Bolt 1, Punishing Fire 2, Shock 5, Jack-in-the-Mox 2,
        // Mountain 1 and Homemade Token 0.
        assertEquals("0", deckCard(deckId, "Homemade Token", "valid_in_format"));
    }

    /** The deck's rows from top to bottom: card names, and "-" for each header and the footer. */
    static String rows(SingleDeckActivity deck) {
        ShadowLooper.idleMainLooper();
        ListView list = deck.findViewById(R.id.card_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Each row that is not a Cursor, whether a section header or the footer, is written as
            // "-".
            rows.append(row instanceof Cursor ? ((Cursor) row).getString(((Cursor) row).getColumnIndex("card_name")) : "-").append(' ');
        }
        // The trailing space is trimmed, so rows are compared as single-spaced text.
        return rows.toString().trim();
    }

    @Test
    public void statsCountManaValuesColoursAndGamesAndTheListSorts() throws Exception {
        // A deck with type 7 is given three games below.
        long deckId = Screens.insert(DECKS, "name", "Izzet", "type", 7);
        Uri games = MtgTrackerContentProvider.Games.getContentUri();
        long opponent = Screens.insert(MtgTrackerContentProvider.Players.getContentUri(), "name", "Ann");
        // The deck is counted whether it appears as "deck" or as "opponent_deck", which gives
        // three games in all.
        Screens.insert(games, "deck", deckId, "opponent_deck", 0, "win", 1, "opponent_id", opponent);
        Screens.insert(games, "deck", 0, "opponent_deck", deckId, "win", 1, "opponent_id", opponent);
        Screens.insert(games, "deck", deckId, "opponent_deck", 0, "win", 2, "opponent_id", opponent);
        SingleDeckActivity adding = openDeck(deckId);
        addCards(adding, "4 Lightning Bolt", "2 Lava Axe", "2 Cancel", "10 Mountain");
        // The cards are added on one editor and the deck is then opened again, so the stats are
        // built from the stored cards.
        SingleDeckActivity deck = openDeck(deckId);

        TextView line = deck.findViewById(R.id.stats_line_text);
        Screens.waitUntil(() -> line.getText().toString().equals("3 games"));
        // Only the part before the first comma is compared; 1 win of 3 games is 33%.
        assertEquals("33% won (1)", ((TextView) deck.findViewById(R.id.stats_line_win)).getText().toString().split(",")[0].trim());
        // The counts per mana value are read from a private field by reflection. Index 0 holds the
        // 10 Mountain, 1 the 4 Lightning Bolt, 3 the 2 Cancel and 5 the 2 Lava Axe.
        int[] cmc = (int[]) field(deck.findViewById(R.id.cmc_layout), "mCmcArray");
        assertEquals(10, cmc[0]);
        assertEquals(4, cmc[1]);
        assertEquals(2, cmc[3]);
        assertEquals(2, cmc[5]);
        int[] colours = (int[]) field(deck.findViewById(R.id.deck_color_pie), "mPercentDisplay");
        // The colour chart holds six percentages, and here they add up to 100.
        assertEquals("[0, 20, 0, 30, 0, 50]", java.util.Arrays.toString(colours));

        assertEquals("- Mountain - - Cancel Lava Axe Lightning Bolt - -", rows(deck));
        shadowOf(deck).clickMenuItem(R.id.menu_search_sort_cmc_desc);
        // Sorting by mana value, highest first, puts Lava Axe ahead of Cancel within their
        // section; other sections stay as they were.
        assertEquals("- Mountain - - Lava Axe Cancel Lightning Bolt - -", rows(deck));

        PreferenceManager.getDefaultSharedPreferences(deck).edit().putBoolean("deckExtendedView", true).commit();
        // The preference is read when the deck opens, so a fresh editor shows more section rows,
        // and Lava Axe sits in a section of its own.
        assertEquals("- Mountain - - Cancel Lightning Bolt - Lava Axe - - - - -", rows(openDeck(deckId)));
    }

    static Object field(Object view, String name) throws Exception {
        // getDeclaredField searches only the view's own runtime class, not its superclasses.
        java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void decksAreSavedSharedAndDeletedWhenNotInUse() throws Exception {
        long deckId = Screens.insert(DECKS, "name", "R/G Aggro", "type", 7);
        SingleDeckActivity deck = openDeck(deckId);
        addCards(deck, "4 Llanowar Elves", "2 Mountain", "3+2 Lightning Bolt");
        // Expected text: a title with the main count 4 + 2 + 3 = 9, then sections for lands,
        // creatures, spells and the sideboard, with sideboard lines prefixed "SB: ".
        String text = "// Deck: R/G Aggro (9)\n\n// Lands\n2 Mountain\n\n// Creatures\n4 Llanowar Elves\n"
                + "\n// Spells\n3 Lightning Bolt\n\n// Sideboard\nSB: 2 Lightning Bolt\n";

        // Storage is marked as mounted so that the save can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(deck).clickMenuItem(R.id.menu_deck_save);
        // The "/" in "R/G Aggro" becomes a space in the file name.
        File saved = new File(Environment.getExternalStorageDirectory(), "mtgtracker/R G Aggro.dec");
        assertEquals(text, new String(Files.readAllBytes(saved.toPath())));
        assertEquals("Deck saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        shadowOf(deck).clickMenuItem(R.id.menu_deck_share);
        Intent chooser = shadowOf(deck).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the second player of the life counter plays it
        Player.storePlayerDeck(deck, String.valueOf(deckId), 1);
        shadowOf(deck).clickMenuItem(R.id.menu_deck_delete);
        assertEquals("The deck is in use in the current game", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the deck row in place.
        assertEquals(1, Screens.count(DECKS, "_id = ?", String.valueOf(deckId)));

        // Storing "0" frees the deck, and the game added next makes the delete ask what to do with
        // games.
        Player.storePlayerDeck(deck, "0", 1);
        Uri games = MtgTrackerContentProvider.Games.getContentUri();
        long opponent = Screens.insert(MtgTrackerContentProvider.Players.getContentUri(), "name", "Ann");
        Screens.insert(games, "deck", deckId, "opponent_deck", 0, "win", 1, "opponent_id", opponent);
        shadowOf(deck).clickMenuItem(R.id.menu_deck_delete);
        Screens.answer(AlertDialog.BUTTON_NEUTRAL); // keep the games under no deck
        assertTrue(deck.isFinishing());
        assertEquals(0, Screens.count(DECKS, null));
        assertEquals(0, Screens.count(DECK_CARDS, null));
        // The neutral answer deletes the deck and its cards but keeps the game, moved to deck 0.
        assertEquals(1, Screens.count(games, "deck = 0"));

        long other = Screens.insert(DECKS, "name", "Elves");
        SingleDeckActivity elves = openDeck(other);
        Screens.insert(games, "deck", 0, "opponent_deck", other, "win", 1, "opponent_id", opponent);
        shadowOf(elves).clickMenuItem(R.id.menu_deck_delete);
        Screens.answer(AlertDialog.BUTTON_POSITIVE); // delete its games too
        assertEquals(0, Screens.count(DECKS, null));
        // The positive answer also deletes the game that lists Elves as the opponent's deck, so
        // only the earlier kept game remains.
        assertEquals(1, Screens.count(games, null));
    }

    @Test
    public void decksAreImportedFromAFileChosenInTheBrowser() throws Exception {
        // The file mixes a comment, main lines, one with a printing, an "SB: " line, a blank line
        // and a plain "Sideboard" line before Cancel.
        Screens.writeToStorage("Burn.dec", "// Burn\n4 Lightning Bolt\n20 [M10] Mountain\nSB: 2 Shock\n\nSideboard\n3 Cancel\n");
        DecksActivity decks = openDecks();
        FileBrowserActivity browser = (FileBrowserActivity) Screens.openFrom(decks,
                () -> shadowOf(decks).clickMenuItem(R.id.menu_import_deck));
        ListView files = browser.findViewById(R.id.list);
        int row = 1; // after the parent folder
        assertEquals("Burn.dec", ((File) files.getAdapter().getItem(row)).getName());

        Screens.openFrom(browser, () -> files.performItemClick(files.getChildAt(row), row, row));
        // Import is polled until all four cards are stored.
        Screens.waitUntil(() -> Screens.count(DECK_CARDS, null) == 4);
        // The imported deck is the only deck row, so the first row is taken.
        Cursor deck = RuntimeEnvironment.getApplication().getContentResolver().query(DECKS, null, null, null, null);
        deck.moveToFirst();
        assertEquals("Burn.dec", deck.getString(deck.getColumnIndex("name")));
        long deckId = deck.getLong(deck.getColumnIndex("_id"));
        deck.close();
        assertEquals("4 0", deckCard(deckId, "Lightning Bolt", "amount || ' ' || sb_amount"));
        assertEquals("20 0", deckCard(deckId, "Mountain", "amount || ' ' || sb_amount"));
        assertEquals("0 2", deckCard(deckId, "Shock", "amount || ' ' || sb_amount"));
        // A line under the "Sideboard" header lands in the sideboard just as an "SB: " line does:
        // Shock 0 2 and Cancel 0 3.
        assertEquals("0 3", deckCard(deckId, "Cancel", "amount || ' ' || sb_amount"));
    }

    /** The zone page of the playtest, shown in the pager. */
    static ListView zone(PlaySimulationActivity play, int page, Class<?> fragment) {
        ((ViewPager) play.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Idling after the page change lets the pager attach that page's fragment before the
        // fragments are searched.
        ShadowLooper.idleMainLooper();
        for (Fragment shown : play.getSupportFragmentManager().getFragments()) {
            // The first shown fragment of the given class supplies the zone's list.
            if (fragment.isInstance(shown)) {
                return shown.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError(fragment + " is not shown");
    }

    static void pressCard(ListView list, int row) {
        // getChildAt(row) takes the row as a child index, so the list must be scrolled to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getAdapter().getItemId(row));
    }

    @Test
    public void playtestNeedsThePurchaseAndFortyCardsThenPlaysThroughTheZones() {
        long deckId = Screens.insert(DECKS, "name", "Red", "type", 0);
        SingleDeckActivity deck = openDeck(deckId);
        // 24 + 4 + 4 + 4 + 3 = 39 main deck cards, one short of the 40 checked below.
        addCards(deck, "24 Mountain", "4 Lightning Bolt", "4 Lava Axe", "4 Shock", "3 Llanowar Elves");

        shadowOf(deck).clickMenuItem(R.id.menu_deck_play);
        ShadowLooper.idleMainLooper();
        // The first try stops at the purchase offer, before the card count is checked.
        assertEquals("Unlock Playtest for ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PreferenceManager.getDefaultSharedPreferences(deck).edit().putBoolean("purchases.playtest", true).commit();
        shadowOf(deck).clickMenuItem(R.id.menu_deck_play);
        assertEquals("A deck needs at least 40 main deck cards to be playtested", ShadowToast.getTextOfLatestToast());
        // One more Llanowar Elves makes 40, so the next play opens the playtest.
        addCard(deck, "Llanowar Elves", 1, 0);

        PlaySimulationActivity play = (PlaySimulationActivity) Screens.openFrom(deck,
                () -> shadowOf(deck).clickMenuItem(R.id.menu_deck_play));
        TextView selector = play.findViewById(R.id.menu_selector);
        // The opening hand is polled until the selector shows seven cards.
        Screens.waitUntil(() -> selector.getText().toString().equals("Hand (7)"));
        ListView hand = zone(play, 1, HandFragment.class);
        assertEquals(7, hand.getAdapter().getCount());
        View handPage = (View) hand.getParent();
        handPage.findViewById(R.id.playSimulatorTakeMulligan).performClick();
        assertEquals(6, hand.getAdapter().getCount());
        // After the mulligan the hand holds 6 and the library 40 - 6 = 34.
        assertEquals(34, zone(play, 0, LibraryFragment.class).getAdapter().getCount());
        // The hand page is brought back, since the library check moved the pager away from it.
        zone(play, 1, HandFragment.class);

        handPage.findViewById(R.id.playSimulatorKeepHand).performClick();
        assertEquals("Turn 1", ((TextView) play.findViewById(R.id.playSimulatorTurnCount)).getText().toString());
        handPage.findViewById(R.id.playSimulatorDrawDard).performClick();
        // After keeping the hand at turn 1, one draw takes the hand from 6 to 7.
        assertEquals(7, ((ListView) handPage.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Hand (7)", selector.getText().toString());

        shadowOf(play).clickMenuItem(R.id.menu_play_sort_name_asc);
        hand = handPage.findViewById(R.id.list);
        String first = ((java.util.Map<?, ?>) hand.getAdapter().getItem(0)).get("cardName").toString();
        String last = ((java.util.Map<?, ?>) hand.getAdapter().getItem(6)).get("cardName").toString();
        // Only the first and last names are compared, as a check of ascending order.
        assertTrue(first + " after " + last, first.compareTo(last) <= 0);

        ShadowLooper.idleMainLooper();
        pressCard(hand, 0);
        Screens.choose("Move to battlefield");
        assertEquals(6, ((ListView) handPage.findViewById(R.id.list)).getAdapter().getCount());
        ListView battlefield = zone(play, 2, BattlefieldFragment.class);
        assertEquals(3 + 1, battlefield.getAdapter().getCount()); // three headers and the card
        // The battlefield has three section headers. The moved card sits at row 1 if it is a
        // Mountain, row 2 if it is a Llanowar Elves, and row 3 otherwise.
        int row = first.equals("Mountain") ? 1 : first.equals("Llanowar Elves") ? 2 : 3;
        pressCard(battlefield, row);
        Screens.choose("Tap");
        assertTrue(PlaySimulatorDao.isTapped(battlefield.getAdapter().getItemId(row)));
        play.findViewById(R.id.playSimulatorNextTurnButton).performClick();
        // Going to the next turn untaps the card and moves to turn 2.
        assertFalse(PlaySimulatorDao.isTapped(battlefield.getAdapter().getItemId(row)));
        assertEquals("Turn 2", ((TextView) play.findViewById(R.id.playSimulatorTurnCount)).getText().toString());

        // The list is fetched again after the turn change.
        battlefield = zone(play, 2, BattlefieldFragment.class);
        pressCard(battlefield, row);
        Screens.choose("Move to graveyard");
        assertEquals(1, zone(play, 3, GraveyardFragment.class).getAdapter().getCount());

        // a rotation keeps the game and its turn
        PlaySimulationActivity turned = (PlaySimulationActivity) Screens.recreate(play);
        // Polls until no dialog is showing on the recreated screen.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Turn 2", ((TextView) turned.findViewById(R.id.playSimulatorTurnCount)).getText().toString());
        assertEquals(1, zone(turned, 3, GraveyardFragment.class).getAdapter().getCount());

        shadowOf(turned).clickMenuItem(R.id.menu_play_reset);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        Screens.waitUntil(() -> PlaySimulatorDao.getCount(null, PlayLocation.Hand) == 7);
        // The reset deals a new hand of 7, which leaves 40 - 7 = 33 in the library, and clears the
        // graveyard.
        assertEquals(33, PlaySimulatorDao.getLibrary().size());
        assertEquals(0, PlaySimulatorDao.getCount(null, PlayLocation.Graveyard));
        assertEquals("Turn 0", ((TextView) turned.findViewById(R.id.playSimulatorTurnCount)).getText().toString());
    }

    /** Whether the popup menu shown last offers this item. */
    static boolean menuHas(String title) {
        // The latest popup window is taken from the application's shadow; its content view is a
        // ListView whose items are MenuItems.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }
}
