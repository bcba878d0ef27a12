/*
 * Static lookups against the card database content provider that map card ids to multiverse ids,
 * costs and set validity, and card names to ids. Each method queries, reads the first useful row,
 * closes its cursor and returns a fallback ("" or 0) when nothing matches.
 */
package net.brisavia.android.mtg.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.brisavia.android.mtg.sql.MtgContentProvider;

public final class CardsDao {
    /**
     * Projection with only the cost column, so getCardCost reads the cost at index 0.
     */
    private static final String[] CARD_COST_PROJECTION = new String[]{"cost"};

    private CardsDao() {

    }

    /**
     * Returns the multiverse id for a given card id.
     */
    public static String getMultiverseIdByCardId(final Context context, final String cardId) {
        ContentResolver resolver = context.getContentResolver();

        String where = "card_id = ?";
        String[] selectionArgs = new String[]{cardId};
        String orderBy = "multiverseId DESC";

        // Descending multiverseId order puts the highest id first; a card with no set rows yields
        // "".
        Cursor setCursor = resolver.query(MtgContentProvider.CardSets.getContentUri(), null, where, selectionArgs, orderBy);

        if (setCursor.moveToFirst()) {
            // Return the first one as it has the highest multiverse id
            String multiverseid = setCursor.getString(setCursor.getColumnIndex("multiverseId"));
            setCursor.close();
            return multiverseid;
        }
        setCursor.close();

        return "";
    }

    /**
     * Returns the set name if is a valid set for the card id.
     */
    public static String validateSetNameForCard(final ContentResolver contentResolver, final String cardId, final String previousSetName) {
        String selectedSetName = "";

        // A null set name or a card id of "0" skips the lookup and yields "". Every set with that
        // short name is checked, and the name is kept if the card appears in any one of them.
        if (previousSetName != null && !cardId.equals("0")) {

            Cursor sets = contentResolver.query(MtgContentProvider.Sets.getContentUri(), null, "shortName = ?", new String[]{previousSetName}, null);

            while (sets.moveToNext()) {
                String setId = sets.getString(sets.getColumnIndex("_id"));

                // Check if we have a valid set for this card.
                Cursor cardAvailableInSet = contentResolver.query(MtgContentProvider.CardSets.getContentUri(), null, "card_id = ? AND set_id = ?", new String[]{cardId, setId}, null);

                // We have a valid set, so keep the set name
                if (cardAvailableInSet.moveToFirst()) {
                    selectedSetName = previousSetName;
                }
                cardAvailableInSet.close();
            }
            sets.close();
        }
        return selectedSetName;
    }

    public static String getCardCost(final ContentResolver contentResolver, final String cardId) {
        Cursor costCursor = contentResolver.query(MtgContentProvider.Cards.getContentUri(), CARD_COST_PROJECTION, "_id = ?", new String[]{cardId}, null);

        String costString = "";
        if (costCursor.moveToFirst()) {
            costString = costCursor.getString(0);
        }
        costCursor.close();
        return costString;
    }

    public static long getCardIdByName(final ContentResolver contentResolver, final String cardName) {
        long cardId = 0;

        // The name is used as a LIKE pattern, so % or _ in it act as wildcards; the first row wins
        // and no match gives 0.
        Cursor cursor = contentResolver.query(MtgContentProvider.Cards.getContentUri(), new String[]{"_id"}, "name LIKE ? ", new String[]{cardName}, null);

        if (cursor.moveToFirst()) {
            cardId = cursor.getLong(0);
        }

        cursor.close();

        return cardId;
    }
}
