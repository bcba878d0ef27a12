/*
 * Tests the card search screen: its basic, advanced and random searches, its sort and clean menu
 * items, its name suggestions, and the search intents it answers. Shared helpers open the screen,
 * type a query and run the search, then wait until the search button is enabled again. That
 * re-enabled button marks the search as finished before results are read. Result names are read
 * from the cursor rows behind the list adapter. Spinner changes go through select, which idles the
 * main looper so the selection takes effect before the next search.
 */
package net.brisavia.android.mtg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardSearchTest {

    public static CardSearchActivity openSearch() {
        return (CardSearchActivity) Screens.openTile(5);
    }

    /**
     * Switches to the basic segment, types the text and runs the search, then blocks until the
     * button is enabled again. The list is found before the click and returned so the caller can
     * read the results.
     */
    public static ListView basicSearch(CardSearchActivity search, String text) {
        search.findViewById(R.id.segmented_basic_search).performClick();
        ((TextView) search.findViewById(R.id.search_card)).setText(text);
        ListView list = search.findViewById(R.id.card_search_list);
        search.findViewById(R.id.search_button).performClick();
        Screens.waitUntil(() -> search.findViewById(R.id.search_button).isEnabled());
        return list;
    }

    @Test
    public void basicSearchListsTheMatchingCards() {
        CardSearchActivity search = openSearch();
        ListView list = basicSearch(search, "angel");

        // Three matching cards plus the header row that shows the count.
        assertEquals(3 + 1, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("3 cards found", ((TextView) header.findViewById(R.id.numCardsInResult)).getText().toString());

        AutoCompleteTextView field = search.findViewById(R.id.search_card);
        CursorAdapter names = (CursorAdapter) field.getAdapter();
        // The name field's suggestions come from the adapter's own query, called directly on the
        // test thread here.
        Cursor suggested = names.runQueryOnBackgroundThread("bolt");
        assertTrue(suggested.moveToFirst());
        assertEquals("Lightning Bolt", names.convertToString(suggested).toString());

        // A search with no match shows the no_results view.
        basicSearch(search, "nothing like this");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // the adapter's first position is the header; its items are the cursor rows
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // Reads getCount() - 1 rows, taking the name column from each cursor row.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex("name")));
        }
        return names;
    }

    private static void tap(View view) {
        // Sends a press and then a release at the view's corner as raw touch events, instead of a
        // click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Runs the advanced search with whatever the form holds and waits for the button to come back.
     * Filters stay set between calls, so each later search narrows or widens the previous one.
     */
    private static ListView advancedSearch(CardSearchActivity search) {
        search.findViewById(R.id.advanced_search_button).performClick();
        Screens.waitUntil(() -> search.findViewById(R.id.advanced_search_button).isEnabled());
        return search.findViewById(R.id.advanced_search_list);
    }

    @Test
    public void advancedSearchFiltersByTextRarityColourCostAndFormat() {
        CardSearchActivity search = openSearch();
        search.findViewById(R.id.segmented_advanced_search).performClick();
        ((TextView) search.findViewById(R.id.adv_search_card_type)).setText("Creature");
        ((TextView) search.findViewById(R.id.adv_search_card_rules)).setText("Flying");
        // Creature type, Flying in the rules text and white, taken together, match two angels.
        tap(search.findViewById(R.id.card_white));
        assertEquals(Arrays.asList("Baneslayer Angel", "Serra Angel"), names(advancedSearch(search)));

        ((CheckBox) search.findViewById(R.id.adv_search_mythic)).setChecked(true);
        // Adding the mythic box leaves only Baneslayer Angel.
        assertEquals(Arrays.asList("Baneslayer Angel"), names(advancedSearch(search)));

        // "only selected colours" lets colourless cards through
        ((CheckBox) search.findViewById(R.id.adv_search_mythic)).setChecked(false);
        select(search, R.id.search_color_mode, 1);
        assertEquals(Arrays.asList("Baneslayer Angel", "Insectile Aberration", "Platinum Angel", "Serra Angel"),
                names(advancedSearch(search)));
        // With blue also chosen, colour modes 2 and 3 narrow the results to two cards and then
        // none. The empty result shows advanced_no_results.
        tap(search.findViewById(R.id.card_blue));
        select(search, R.id.search_color_mode, 2);
        assertEquals(Arrays.asList("Baneslayer Angel", "Serra Angel"), names(advancedSearch(search)));
        select(search, R.id.search_color_mode, 3);
        assertEquals(Arrays.asList(), names(advancedSearch(search)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.advanced_no_results).getVisibility());

        // After the clean menu item, the earlier type, rules and colour filters no longer apply,
        // as the non-white Shivan Dragon in the next result shows.
        shadowOf(search).clickMenuItem(R.id.menu_search_clean);
        ((TextView) search.findViewById(R.id.adv_cmc)).setText("6");
        assertEquals(Arrays.asList("Platinum Angel", "Shivan Dragon"), names(advancedSearch(search)));
        // With the same cost of 6, the cmc spinner's first entry keeps only Shivan Dragon.
        select(search, R.id.adv_cmc_spinner, 0);
        assertEquals(Arrays.asList("Shivan Dragon"), names(advancedSearch(search)));

        ((TextView) search.findViewById(R.id.adv_cmc)).setText("");
        // The cost text is emptied first so it does not limit the set search. Format position 1
        // with set position 4 matches two cards.
        select(search, R.id.adv_set_format_spinner, 1);
        select(search, R.id.adv_card_set, 4);
        assertEquals(Arrays.asList("Gitaxian Probe", "Mental Misstep"), names(advancedSearch(search)));

        select(search, R.id.adv_set_format_spinner, 0);
        // Format back at 0, set position 1, and cost 2 with cmc spinner entry 2 give two cards,
        // listed in name order.
        select(search, R.id.adv_card_set, 1);
        ((TextView) search.findViewById(R.id.adv_cmc)).setText("2");
        select(search, R.id.adv_cmc_spinner, 2);
        assertEquals(Arrays.asList("Essence Scatter", "Lava Axe"), names(advancedSearch(search)));
    }

    /**
     * Sets the position, then idles the main looper so the selection callback runs before anything
     * reads the form.
     */
    private static void select(CardSearchActivity search, int spinner, int position) {
        ((Spinner) search.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuSortsAndClearsTheResults() {
        CardSearchActivity search = openSearch();
        ListView list = basicSearch(search, "angel");

        // Each sort runs the search again, so the test waits for the button before reading the
        // list.
        shadowOf(search).clickMenuItem(R.id.menu_search_sort_name_desc);
        Screens.waitUntil(() -> search.findViewById(R.id.search_button).isEnabled());
        assertEquals(Arrays.asList("Serra Angel", "Platinum Angel", "Baneslayer Angel"), names(list));
        shadowOf(search).clickMenuItem(R.id.menu_search_sort_cmc_desc);
        Screens.waitUntil(() -> search.findViewById(R.id.search_button).isEnabled());
        // Of the three angels, Platinum Angel comes first when sorted by descending cost and last
        // (index 2) when sorted by ascending cost.
        assertEquals("Platinum Angel", names(list).get(0));
        shadowOf(search).clickMenuItem(R.id.menu_search_sort_cmc_asc);
        Screens.waitUntil(() -> search.findViewById(R.id.search_button).isEnabled());
        assertEquals("Platinum Angel", names(list).get(2));
        shadowOf(search).clickMenuItem(R.id.menu_search_sort_name_asc);
        Screens.waitUntil(() -> search.findViewById(R.id.search_button).isEnabled());
        assertEquals(Arrays.asList("Baneslayer Angel", "Platinum Angel", "Serra Angel"), names(list));

        // Clean empties the text field and leaves only the header row.
        shadowOf(search).clickMenuItem(R.id.menu_search_clean);
        assertEquals("", ((TextView) search.findViewById(R.id.search_card)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aResultPickedAgainShowsItsCardAfterPagingAway() {
        CardSearchActivity search = openSearch();
        ListView list = basicSearch(search, "angel");
        // Position 1 is the first result after the header, with id 1.
        CardActivity card = (CardActivity) Screens.openFrom(search, () -> list.performItemClick(list.getChildAt(1), 1, 1));
        assertEquals("Baneslayer Angel", card.getSupportActionBar().getTitle().toString());
        ((ViewPager) card.findViewById(R.id.pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Platinum Angel", card.getSupportActionBar().getTitle().toString());

        // the card screen is still open when the first result is picked again
        shadowOf(search).clearNextStartedActivities();
        // Because the intents were cleared, the next started intent is the one from this second
        // pick. It is handed to the open card screen as a new intent, which brings back the first
        // result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Screens.newIntent(card, shadowOf(search).getNextStartedActivity());
        assertEquals("Baneslayer Angel", card.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void randomCardOpensAMatchingCardOrSaysNoneMatch() {
        CardSearchActivity search = openSearch();
        search.findViewById(R.id.segmented_random_search).performClick();
        ((TextView) search.findViewById(R.id.random_cmc)).setText("7");
        // Cost 7 with card type entry 2 must match only Platinum Angel, because the random pick is
        // checked by name.
        select(search, R.id.cardtype_spinner, 2);
        // Started intents are cleared so the wait sees only the one from this search.
        shadowOf(search).clearNextStartedActivities();
        search.findViewById(R.id.perform_random_search).performClick();
        Screens.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        CardActivity card = (CardActivity) Screens.open(shadowOf(search).getNextStartedActivity());
        assertEquals("Platinum Angel", card.getSupportActionBar().getTitle().toString());

        // the only match is printed only in an un-set, which the search leaves out
        ((TextView) search.findViewById(R.id.random_cmc)).setText("0");
        select(search, R.id.cardtype_spinner, 3);
        search.findViewById(R.id.perform_random_search).performClick();
        Screens.waitUntil(() -> "No card found".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) search.findViewById(R.id.random_cmc)).setText("99");
        // A cost of 99 matches nothing and gives the same toast.
        search.findViewById(R.id.perform_random_search).performClick();
        Screens.waitUntil(() -> "No card found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void suggestionsAndSearchIntentsReachTheSearchScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Querying the provider's search-suggestion path with bolt returns Lightning Bolt in the
        // first suggestion text column.
        Cursor suggestions = app.getContentResolver().query(Uri.parse("content://"
                + app.getString(R.string.mtg_cp_auth) + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/bolt"),
                null, null, null, null);
        assertTrue(suggestions.moveToFirst());
        assertEquals("Lightning Bolt", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        // A search intent runs its query when the screen opens. A count of 4 means three results
        // plus the header.
        Intent typed = new Intent(Intent.ACTION_SEARCH).setClass(app, CardSearchActivity.class)
                .putExtra(SearchManager.QUERY, "angel");
        CardSearchActivity search = (CardSearchActivity) Screens.open(typed);
        ListView list = search.findViewById(R.id.card_search_list);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 4);

        // A view intent whose data is a card name makes the search screen start that card's
        // screen, which the test then opens from the recorded intent.
        Intent chosen = new Intent(Intent.ACTION_VIEW, Uri.parse("Lightning Bolt")).setClass(app, CardSearchActivity.class);
        CardSearchActivity suggested = (CardSearchActivity) Screens.open(chosen);
        Screens.waitUntil(() -> shadowOf(suggested).peekNextStartedActivity() != null);
        CardActivity card = (CardActivity) Screens.open(shadowOf(suggested).getNextStartedActivity());
        assertEquals("Lightning Bolt", card.getSupportActionBar().getTitle().toString());
    }
}
