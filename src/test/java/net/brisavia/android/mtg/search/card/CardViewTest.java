/*
 * Drives the card detail screen end to end. A card is reached by searching from the dashboard and
 * clicking a result, and the tests then read its fields, flip a double-faced card and switch the
 * shown printing. One test does this through the menu, another through the sets and formats screen
 * and its result. The last test adds a card to the latest deck through the card menu, and to the
 * latest list through a search row's long-press menu. It then counts the rows the content provider
 * stored.
 */
package net.brisavia.android.mtg.search.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.deck.DeckUtils;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.CardSearchActivity;
import net.brisavia.android.mtg.search.CardSearchTest;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardViewTest {

    /** Searches by name from the dashboard and opens the first result. */
    public static CardActivity openCard(String name) {
        // openSearch and basicSearch are shared with CardSearchTest, so a card opens exactly as a
        // user would reach it.
        CardSearchActivity search = CardSearchTest.openSearch();
        ListView list = CardSearchTest.basicSearch(search, name);
        // Position 1 with id 1 is taken as the first result; Screens.openFrom runs the click and
        // returns the screen it starts, cast here to the card screen.
        return (CardActivity) Screens.openFrom(search, () -> list.performItemClick(list.getChildAt(1), 1, 1));
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView.
     */
    private static String text(CardActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowThePlaneswalkerAndTheDoubleFacedCardTransforms() {
        CardActivity card = openCard("Ajani");
        assertEquals("Ajani Goldmane", text(card, R.id.card_name));
        assertEquals("Planeswalker — Ajani", text(card, R.id.card_type));
        assertEquals("4", text(card, R.id.card_loyalty));
        // A planeswalker shows loyalty, so the power/toughness row is hidden and the transform
        // button is gone for this single-faced card.
        assertEquals(View.GONE, card.findViewById(R.id.card_pow_row).getVisibility());
        assertTrue(text(card, R.id.card_text).startsWith("+1: You gain 2 life."));
        // The set line carries a trailing space after the rarity, which the expected text keeps.
        assertEquals("Magic 2010 (M) ", text(card, R.id.card_set));
        assertEquals(View.GONE, card.findViewById(R.id.transform_button).getVisibility());

        CardActivity delver = openCard("Delver");
        // Transforming swaps the shown face in place, so name and power/toughness now read from
        // the back face.
        delver.findViewById(R.id.transform_button).performClick();
        assertEquals("Insectile Aberration", text(delver, R.id.card_name));
        assertEquals("3/2", text(delver, R.id.card_pow));

        // the card menu switches to the image of the printing
        shadowOf(card).clickMenuItem(R.id.menu_card_view_image);
        // Runs the work posted to the main looper so the image view has its set name before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Magic 2010", text(card, R.id.card_image_set_name));
    }

    @Test
    public void printingsAndFormatLegality() {
        CardActivity card = openCard("Lightning Bolt");
        CardSetFormatActivity sets = (CardSetFormatActivity) Screens.openFrom(card,
                () -> card.findViewById(R.id.open_sets_legal).performClick());
        ListView list = sets.findViewById(R.id.sets_list);
        FormatsAndSetsAdapter adapter = (FormatsAndSetsAdapter) list.getAdapter();
        // Item 0 is the formats header, so the 12 formats are items 1 to 12; each is waited on
        // because its legality arrives asynchronously.
        for (int i = 1; i <= 12; i++) {
            Screens.waitUntil(((FormatInfo) adapter.getItem(i))::isRetrieved);
        }
        // rows: formats header, the 12 formats of available_formats, sets header, the printings
        assertEquals(false, ((FormatInfo) adapter.getItem(1)).isValid()); // block: Zendikar only
        assertEquals(false, ((FormatInfo) adapter.getItem(2)).isValid()); // standard
        assertEquals(true, ((FormatInfo) adapter.getItem(5)).isValid()); // modern
        assertEquals(true, ((FormatInfo) adapter.getItem(11)).isValid()); // pauper
        // After the header, 12 formats and the sets header, item 14 is the first printing.
        assertEquals("Magic 2010", ((SetInfo) adapter.getItem(14)).getName());

        // Choosing a printing finishes the sets screen with a result instead of opening another
        // screen.
        list.performItemClick(list.getChildAt(14), 14, 14);
        assertTrue(sets.isFinishing());
        // receiveResult hands the sets screen's result code and intent to the card screen, matched
        // by the intent the card screen started for a result.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(sets).getResultCode(), shadowOf(sets).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Magic 2010", text(card, R.id.card_image_set_name));
    }

    @Test
    public void cardGoesToTheLatestDeckFromItsMenuAndToTheLatestListFromAResult() {
        Context app = RuntimeEnvironment.getApplication();
        long deckId = Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Burn");
        // Marking Burn as the latest deck makes the card menu add to it.
        DeckUtils.setLatestDeck(app, deckId);
        // List 0 is made the latest list, so the count below filters on list_id = 0.
        CardListsDao.setLatestCardList(app, 0);

        CardActivity card = openCard("Shock");
        Screens.openFrom(card, () -> shadowOf(card).clickMenuItem(R.id.menu_card_add_to_deck));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Exactly one row ties Shock to this deck after the dialog's OK.
        assertEquals(1, Screens.count(MtgTrackerContentProvider.DeckCards.getContentUri(),
                "deck_id = ? AND card_name = ?", String.valueOf(deckId), "Shock"));

        CardSearchActivity search = CardSearchTest.openSearch();
        ListView list = CardSearchTest.basicSearch(search, "Shock");
        // The long-press is called on the listener directly, with the same position and id as the
        // click in openCard.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Clearing first makes getNextStartedActivity return only the screen that the menu choice
        // starts.
        shadowOf(search).clearNextStartedActivities();
        Screens.choose("Add to latest list");
        Screens.open(shadowOf(search).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(1, Screens.count(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                "list_id = 0 AND card_name = ?", "Shock"));
    }
}
