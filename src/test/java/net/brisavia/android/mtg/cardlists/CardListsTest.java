/*
 * Drives the card list screens through their views. These are the list of lists opened from
 * dashboard tile 3, the paged screen of one list, its card dialog and row quick actions, and its
 * import, save and share menu items. The helpers find a page by its list id, add a card through
 * the dialog, read the rows as text and long-press a row. Each idles the main looper, so queued UI
 * work has run before anything is checked. Outcomes are read either from the views or from the
 * provider through the two content URIs held as fields.
 */
package net.brisavia.android.mtg.cardlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.filebrowser.FileBrowserActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardListsTest {

    /**
     * Rows of the lists table; counting them shows whether a click created or deleted a list.
     */
    static final Uri LISTS = MtgTrackerContentProvider.CardLists.getContentUri();
    static final Uri LIST_CARDS = MtgTrackerContentProvider.CardsCardList.getContentUri();

    /**
     * The tile at index 3, the fourth, is the one that opens the list of lists.
     */
    static CardListsListActivity openLists() {
        return (CardListsListActivity) Screens.openTile(3);
    }

    static String listName(ListView lists, int row) {
        // The row view is built from the adapter rather than taken from the list's children, so a
        // row can be read even when it has not been laid out.
        View item = lists.getAdapter().getView(row, null, lists);
        return ((TextView) item.findViewById(R.id.card_list_name)).getText().toString();
    }

    static void unlockLists(CardListsListActivity lists) {
        // Setting this preference lets a test create more than the two free lists without going
        // through a purchase.
        PreferenceManager.getDefaultSharedPreferences(lists).edit().putBoolean("purchases.unlimitedcardlists", true).commit();
    }

    @Test
    public void listsShowTheWishlistCollectionAndOwnListsAndAreCreatedAndDeleted() {
        CardListsListActivity lists = openLists();
        ListView list = lists.findViewById(R.id.card_lists_list);
        // A fresh store holds exactly two lists, the Wishlist at row 0 and the Collection at row
        // 1; openList(0) and openList(1) below rely on this order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Wishlist", listName(list, 0));
        assertEquals("Collection", listName(list, 1));

        // the two lists of every user are the free limit, and the billing stand-in sells nothing
        lists.findViewById(R.id.fab).performClick();
        // Idling lets the dialog that the click posted appear before its message is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Unlock Unlimited card lists for ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The count staying at 2 shows that the refused click created no list.
        assertEquals(2, Screens.count(LISTS, null));

        unlockLists(lists);
        // Once the limit is lifted, the same button creates a third list and opens it. That list
        // gets id 2, which page uses below to find its page.
        CardListPhoneActivity created = (CardListPhoneActivity) Screens.openFrom(lists,
                () -> lists.findViewById(R.id.fab).performClick());
        assertEquals(3, Screens.count(LISTS, null));
        ((TextView) page(created, 2).findViewById(R.id.card_list_name)).setText("Trade binder");
        // Idling lets the typed name reach the stored list, so the list of lists shows it at row
        // 2.
        ShadowLooper.idleMainLooper();
        assertEquals("Trade binder", listName(list, 2));

        // The long-click listener is called directly with row 2 as both position and id, which
        // opens the quick actions that Screens.choose then picks from.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        Screens.choose("Delete");
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, Screens.count(LISTS, null));
    }

    /** The shown page of the list with this id. */
    static View page(CardListPhoneActivity lists, long listId) {
        // Idling commits any pending fragment transactions, so the pager's fragments exist before
        // they are searched.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : lists.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries its list's id in the "cardListId" argument, and the first
            // fragment that matches is returned.
            if (fragment.getArguments().getLong("cardListId") == listId) {
                return fragment.getView();
            }
        }
        throw new AssertionError("list " + listId + " is not shown");
    }

    static CardListPhoneActivity openList(int row) {
        CardListsListActivity lists = openLists();
        ListView list = lists.findViewById(R.id.card_lists_list);
        // The row number is passed as view index, position and id alike.
        return (CardListPhoneActivity) Screens.openFrom(lists, () -> list.performItemClick(list.getChildAt(row), row, row));
    }

    /** Adds a card through the page's add button and the list card dialog. */
    static void addCard(View page, String name, int amount) {
        page.findViewById(R.id.fab).performClick();
        // The latest dialog is the card dialog that the add button has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.card_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.card_amount1)).setText(String.valueOf(amount));
        dialog.findViewById(R.id.ok).performClick();
        // Idling lets the added card reach the page's list before the next step reads it or adds
        // more.
        ShadowLooper.idleMainLooper();
    }

    /** The page's rows as "amount name [set]". */
    static String rows(View page) {
        ShadowLooper.idleMainLooper();
        // Screens.cardRows reads the page's result list, using the "amount" column for the count
        // shown in front of each name.
        return Screens.cardRows(page.findViewById(R.id.advanced_search_list), "amount");
    }

    /** Long-presses the row of the page's list and picks the quick action. */
    static void pressRow(View page, int row, String action) {
        ListView list = page.findViewById(R.id.advanced_search_list);
        // Position 0 of the adapter is the summary header, so card row 0 sits at position 1 and
        // row 2 at position 3.
        int position = row + 1; // after the summary header
        View item = list.getAdapter().getView(position, null, list);
        // The row view is built from the adapter and passed with id 0, so the listener must work
        // out the card from the position.
        list.getOnItemLongClickListener().onItemLongClick(list, item, position, 0);
        Screens.choose(action);
    }

    @Test
    public void listCardsAreAddedMergedEditedGivenAPrintingFilteredAndCleared() {
        CardListPhoneActivity collection = openList(1);
        // The Collection list has id 1, so its page is looked up by that id.
        View page = page(collection, 1);
        addCard(page, "Shock", 2);
        // A second Shock with no printing merges into the first one: 2 + 1 gives a single row of 3
        // Shock.
        addCard(page, "Shock", 1);
        addCard(page, "Llanowar Elves", 4);
        addCard(page, "Lightning Bolt", 1);
        // Rows come back sorted by name, each followed by a comma and a space.
        assertEquals("1 Lightning Bolt, 4 Llanowar Elves, 3 Shock, ", rows(page));

        // Card row 1 is Llanowar Elves in the order Lightning Bolt, Llanowar Elves, Shock.
        pressRow(page, 1, "Choose printing");
        // Item 0 of the printing chooser is the newest printing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // M19, the newest
        assertEquals("1 Lightning Bolt, 4 Llanowar Elves [M19], 3 Shock, ", rows(page));
        addCard(page, "Llanowar Elves", 2);
        // A new Llanowar Elves with no printing does not merge into the M19 row; it is listed as
        // its own row right after it.
        assertEquals("1 Lightning Bolt, 4 Llanowar Elves [M19], 2 Llanowar Elves, 3 Shock, ", rows(page));
        pressRow(page, 2, "Choose printing");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Giving the second row the same printing folds it into the first: 4 + 2 gives 6 Llanowar
        // Elves [M19].
        assertEquals("1 Lightning Bolt, 6 Llanowar Elves [M19], 3 Shock, ", rows(page));

        pressRow(page, 0, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.card_amount1)).setText("0");
        edit.findViewById(R.id.ok).performClick();
        // Saving an amount of 0 through Edit removes the Lightning Bolt row.
        assertEquals("6 Llanowar Elves [M19], 3 Shock, ", rows(page));
        ContentValues noSet = new ContentValues();
        noSet.putNull("set_name");
        // The set is cleared straight in the provider, so the next Edit runs on a row whose
        // set_name is null.
        collection.getContentResolver().update(LIST_CARDS, noSet, "card_name = 'Shock'", null);
        pressRow(page, 1, "Edit"); // a row with no set at all
        edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.card_amount1)).setText("4");
        edit.findViewById(R.id.ok).performClick();
        // Editing the row with no set still keeps it, and only its amount changes from 3 to 4.
        assertEquals("6 Llanowar Elves [M19], 4 Shock, ", rows(page));

        ((TextView) page.findViewById(R.id.adv_search_card_type)).setText("Creature");
        page.findViewById(R.id.advanced_search_button).performClick();
        // The filtered list is polled until only the creature row remains, since it is not checked
        // right after the click.
        Screens.waitUntil(() -> rows(page).equals("6 Llanowar Elves [M19], "));

        shadowOf(collection).clickMenuItem(R.id.menu_clear_wishlist);
        // Confirming the clear dialog empties the table of list cards.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Screens.count(LIST_CARDS, null));
    }

    @Test
    public void theSummaryCountsCardsLandsCreaturesAndSpells() {
        // These rows go straight into list 0, the Wishlist, before its screen opens.
        Screens.insert(LIST_CARDS, "list_id", 0, "card_name", "Llanowar Elves", "card_id", 9, "amount", 3);
        Screens.insert(LIST_CARDS, "list_id", 0, "card_name", "Mountain", "card_id", 38, "amount", 10);
        Screens.insert(LIST_CARDS, "list_id", 0, "card_name", "Lightning Bolt", "card_id", 1, "amount", 4);
        Screens.insert(LIST_CARDS, "list_id", 0, "card_name", "Cancel", "card_id", 19, "amount", 1);
        CardListPhoneActivity wishlist = openList(0);
        page(wishlist, 0);
        shadowOf(wishlist).clickMenuItem(R.id.menu_wishlist_info);
        // Worked numbers: 3 + 10 + 4 + 1 = 18 cards over 4 names; the 10 Mountain are the lands
        // and the 3 Llanowar Elves the creatures; Lightning Bolt 4 plus Cancel 1 give 5 spells
        // over 2 names.
        assertEquals("Cards: 18 (4 different)\nLands: 10 (1 different)\nCreatures: 3 (1 different)\nSpells: 5 (2 different)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listsAreSavedSharedAndImportedIntoANewListOrTheOpenOne() throws Exception {
        // The file is written to storage before the browser opens, so the browser lists it.
        File saved = Screens.writeToStorage("Binder.txt", "// my binder\n4 [M19] Llanowar Elves\n2 Shock\n1 Homemade Token\n");
        CardListsListActivity lists = openLists();
        unlockLists(lists);
        FileBrowserActivity browser = (FileBrowserActivity) Screens.openFrom(lists,
                () -> shadowOf(lists).clickMenuItem(R.id.menu_import_list));
        ListView files = browser.findViewById(R.id.list);
        // Row 0 of the browser comes before the files, so Binder.txt is row 1.
        assertEquals("Binder.txt", ((File) files.getAdapter().getItem(1)).getName());
        CardListsListActivity imported = (CardListsListActivity) Screens.openFrom(browser,
                () -> files.performItemClick(files.getChildAt(1), 1, 1));
        // Choosing the file returns to the list of lists, which then starts the new list's screen;
        // that queued intent is opened here.
        CardListPhoneActivity binder = (CardListPhoneActivity) Screens.open(shadowOf(imported).getNextStartedActivity());
        // The id of the new list comes from the intent extra, with -1 as the default when the
        // extra is absent.
        long binderId = binder.getIntent().getLongExtra("extra.cardList.id.long", -1);
        // An imported list is named after its file.
        assertEquals("Binder.txt", CardListsDao.getCardListName(binder, binderId));
        View page = page(binder, binderId);
        // The comment line adds no row, so the three card lines become three rows.
        Screens.waitUntil(() -> rows(page).equals("1 Homemade Token, 4 Llanowar Elves [M19], 2 Shock, "));

        FileBrowserActivity again = (FileBrowserActivity) Screens.openFrom(binder,
                () -> shadowOf(binder).clickMenuItem(R.id.menu_wishlist_import_into));
        ListView moreFiles = again.findViewById(R.id.list);
        CardListPhoneActivity same = (CardListPhoneActivity) Screens.openFrom(again,
                () -> moreFiles.performItemClick(moreFiles.getChildAt(1), 1, 1));
        View samePage = page(same, binderId);
        // Importing the same file into the open list adds the amounts: 1 + 1 = 2, 4 + 4 = 8 and 2
        // + 2 = 4.
        Screens.waitUntil(() -> rows(samePage).equals("2 Homemade Token, 8 Llanowar Elves [M19], 4 Shock, "));

        shadowOf(same).clickMenuItem(R.id.menu_save_wishlist);
        // Saving writes back to the file the list was imported from.
        assertEquals("List saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        String text = new String(Files.readAllBytes(saved.toPath()));
        assertEquals(3, text.split("\n").length);
        // The saved text has one line per card, and the printing is written directly before the
        // name with no space between them.
        assertTrue(text.contains("8 [M19]Llanowar Elves\n"));

        shadowOf(same).clickMenuItem(R.id.menu_share_wishlist);
        Intent chooser = shadowOf(same).getNextStartedActivity();
        // The share text sits in the intent wrapped in the chooser and equals the saved file's
        // text.
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
