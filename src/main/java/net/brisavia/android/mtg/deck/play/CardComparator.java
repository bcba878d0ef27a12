/*
 * Orders card rows, which are maps from column name to string, by a SortMode. The CMC modes
 * compare the cmc string first, then the cost, then the name. The name modes compare only the
 * name. Every comparison is a case-insensitive string comparison, so a cmc of "10" sorts before
 * "9".
 */
package net.brisavia.android.mtg.deck.play;

import java.util.Comparator;
import java.util.HashMap;

import net.brisavia.android.mtg.search.SortMode;

public class CardComparator implements Comparator<HashMap<String, String>> {

    private SortMode mSortOrder;

    public CardComparator(SortMode sortMode) {
        mSortOrder = sortMode;
    }

    @Override
    public int compare(HashMap<String, String> cardA, HashMap<String, String> cardB) {
        if (mSortOrder == null) {
            return 1;
        }
        switch (mSortOrder) {
            case CMC_ASC:
                // Sorts by ascending CMC, then by descending cost string, then by ascending name.
                // For example, with equal cmc, '1' sorts before 'G' in "{1}{G}" against "{G}{G}",
                // so the negated result puts "{G}{G}" first.
                int v = cardA.get("cmc").compareToIgnoreCase(cardB.get("cmc"));
                if (v == 0) {
                    v = -cardA.get("cardCost").compareToIgnoreCase(cardB.get("cardCost"));
                }
                if (v == 0) {
                    v = cardA.get("cardName").compareToIgnoreCase(cardB.get("cardName"));
                }
                return v;
            case CMC_DESC:
                // Sorts by descending CMC, then by ascending cost string, then by ascending name.
                v = -cardA.get("cmc").compareToIgnoreCase(cardB.get("cmc"));
                if (v == 0) {
                    v = cardA.get("cardCost").compareToIgnoreCase(cardB.get("cardCost"));
                }
                if (v == 0) {
                    v = cardA.get("cardName").compareToIgnoreCase(cardB.get("cardName"));
                }
                return v;
            case NAME_ASC:
                return cardA.get("cardName").compareToIgnoreCase(cardB.get("cardName"));
            case NAME_DESC:
                return -cardA.get("cardName").compareToIgnoreCase(cardB.get("cardName"));
            case DRAW_ORDER:
                return -1;
        }
        // Shouldn't happen, but oh well.
        return 0;
    }

}
