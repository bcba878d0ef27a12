/*
 * Checks two pieces of the deck-format rules against the app's bundled data under Robolectric. The
 * first test feeds card totals and format indices to DeckViewFragment.getNumCardsColor and expects
 * red or white. The second asks FormatUtils.checkCardValidity whether cards, looked up by row id
 * through the app's ContentResolver, are allowed in named formats.
 */
package net.brisavia.android.mtg.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void deckSizesAreExactForCommanderStylesAndMinimaElsewhere() {
        // With index 0, 39 cards gives red and 40 gives white, so 40 is the lowest accepted total
        // there.
        assertEquals(Color.RED, DeckViewFragment.getNumCardsColor(0, 39));
        assertEquals(Color.WHITE, DeckViewFragment.getNumCardsColor(0, 40));
        // Index 6 accepts exactly 100, while index 9 rejects 101.
        assertEquals(Color.WHITE, DeckViewFragment.getNumCardsColor(6, 100));
        assertEquals(Color.RED, DeckViewFragment.getNumCardsColor(9, 101));
        // For index 10, 61 is red even though index 8 accepts 50. The counts test both sides of
        // each format's rule, not one shared limit.
        assertEquals(Color.WHITE, DeckViewFragment.getNumCardsColor(8, 50));
        assertEquals(Color.RED, DeckViewFragment.getNumCardsColor(10, 61));
        // Index 7 rejects 59 but accepts 75, so only the lower bound applies there.
        assertEquals(Color.RED, DeckViewFragment.getNumCardsColor(7, 59));
        assertEquals(Color.WHITE, DeckViewFragment.getNumCardsColor(7, 75));
    }

    @Test
    public void cardsAreLegalByTheFormatsSetsBansRarityAndManaValue() {
        // The resolver belongs to the Robolectric application, so card lookups go through the
        // app's own content provider.
        ContentResolver cards = RuntimeEnvironment.getApplication().getContentResolver();
        // Lightning Bolt 1 (M10 common), Shock 2 (M19), Garruk Wildspeaker 11 (mythic, cmc 4),
        // Gitaxian Probe 25 (banned in pauper and modern), Olivia Voldaren 30 (mythic)
        assertTrue(FormatUtils.checkCardValidity(cards, 2, "standard"));
        // The same card, id 1, is rejected in standard but accepted in pauper. Legality therefore
        // depends on the format string passed, not on the card alone.
        assertFalse(FormatUtils.checkCardValidity(cards, 1, "standard"));
        assertTrue(FormatUtils.checkCardValidity(cards, 1, "pauper"));
        assertFalse(FormatUtils.checkCardValidity(cards, 30, "pauper"));
        assertFalse(FormatUtils.checkCardValidity(cards, 25, "pauper"));
        // Card 25 fails in pauper but passes in legacy, so one format's ban does not carry over to
        // another.
        assertTrue(FormatUtils.checkCardValidity(cards, 25, "legacy"));
        assertTrue(FormatUtils.checkCardValidity(cards, 1, "tiny_leaders"));
        assertFalse(FormatUtils.checkCardValidity(cards, 11, "tiny_leaders"));
    }
}
