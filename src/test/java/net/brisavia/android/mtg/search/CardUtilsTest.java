/*
 * Checks three groups of static helpers in CardUtils. The first gives type codes from a type line;
 * the second turns costs and rules text into spans with symbol images; the third checks commander,
 * oathbreaker and signature spell rules on cards looked up by name. Symbol output is compared by
 * listing the text each ImageSpan covers. That shows both how many images were made and which
 * characters each one replaced.
 */
package net.brisavia.android.mtg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typeCodesFollowTheTypeLine() {
        // Only the returned codes are checked. Enchant Creature and Enchantment Creature get
        // different codes, and Token gives 0.
        assertEquals(1, CardUtils.getCardType("Artifact Land"));
        assertEquals(2, CardUtils.getCardType("Enchantment Creature — God"));
        assertEquals(7, CardUtils.getCardType("Enchant Creature"));
        assertEquals(8, CardUtils.getCardType("Planeswalker — Ajani"));
        assertEquals(9, CardUtils.getCardType("Plane — Kinshala"));
        assertEquals(0, CardUtils.getCardType("Token"));
    }

    /** One image per symbol, each covering the characters of its symbol. */
    private static String symbols(Spannable text) {
        StringBuilder out = new StringBuilder();
        // Spans are listed in getSpans order and each is wrapped in brackets, so adjacent symbols
        // stay separate in the output.
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            out.append('[').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(']');
        }
        return out.toString();
    }

    @Test
    public void costsAndRulesTextTurnIntoSymbols() {
        // A multi-digit generic cost such as 10 becomes one symbol, and so does a parenthesised
        // hybrid such as (G/W).
        assertEquals("[10][R][R]", symbols(CardUtils.processCost(context, "10RR")));
        assertEquals("[1][(G/W)][(G/W)]", symbols(CardUtils.processCost(context, "1(G/W)(G/W)")));
        // In rules text, symbols are written in braces. The reminder text's parentheses and plain
        // words such as 2 life get no image.
        assertEquals("[{T}][{G}]", symbols(CardUtils.convertRulesText(context, "{T}: Add {G}.")));
        assertEquals("[{U/P}][{U}]", symbols(CardUtils.convertRulesText(context, "({U/P} can be paid with either {U} or 2 life.)")));
    }

    @Test
    public void commanderOathbreakerAndSignatureSpellRules() {
        // Card ids are looked up by name through the content resolver, then passed to each check.
        String olivia = CardUtils.getCardId(context.getContentResolver(), "Olivia Voldaren");
        String serra = CardUtils.getCardId(context.getContentResolver(), "Serra Angel");
        String ajani = CardUtils.getCardId(context.getContentResolver(), "Ajani Goldmane");
        String bolt = CardUtils.getCardId(context.getContentResolver(), "Lightning Bolt");
        assertTrue(CardUtils.canBeCommander(context, olivia));
        assertFalse(CardUtils.canBeCommander(context, serra));
        assertFalse(CardUtils.canBeCommander(context, ajani));
        // Ajani Goldmane fails the commander check but passes as oathbreaker. Lightning Bolt
        // passes as a signature spell and Olivia Voldaren does not.
        assertTrue(CardUtils.canBeOathbreaker(context, ajani));
        assertTrue(CardUtils.canBeSignatureSpell(context, bolt));
        assertFalse(CardUtils.canBeSignatureSpell(context, olivia));
    }
}
