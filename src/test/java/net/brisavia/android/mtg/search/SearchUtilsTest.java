/*
 * Checks how SearchUtils.getParams turns the name, type and text fields into a where clause of
 * LIKE terms joined by AND, with one %-wrapped argument per term. Whitespace splits words, double
 * quotes keep a phrase whole, and a leading ~ gives NOT LIKE.
 */
package net.brisavia.android.mtg.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchUtilsTest {

    @Test
    public void buildsOneClausePerWordPhraseAndExclusion() {
        SearchUtils.CardSearchParams p = SearchUtils.getParams("bolt", "Legendary  Creature", "\"draw a card\" ~flying");
        // The double space in the type field yields two words and no empty term.
        assertEquals("name LIKE ?  AND type LIKE ?  AND type LIKE ?  AND text LIKE ?  AND text NOT LIKE ? ", p.queryString);
        assertArrayEquals(new String[]{"%bolt%", "%Legendary%", "%Creature%", "%draw a card%", "%flying%"}, p.params);
    }

    @Test
    public void aQuoteLeftOpenRunsToTheEndOfTheField() {
        SearchUtils.CardSearchParams p = SearchUtils.getParams("", "", "flying \"draw a card");
        // The phrase comes before flying although it is typed after it, so a field's phrases are
        // ordered ahead of its plain words.
        assertArrayEquals(new String[]{"%draw a card%", "%flying%"}, p.params);
        p = SearchUtils.getParams("", "Elf \"", "");
        assertEquals("%Elf%", p.params[1]);
    }

    @Test
    public void emptyFieldsMatchEverything() {
        SearchUtils.CardSearchParams p = SearchUtils.getParams("", "", "");
        // With no terms, the clause falls back to 1=1 so it can still follow WHERE.
        assertEquals(" 1=1 ", p.queryString);
        assertEquals(0, p.params.length);
    }
}
