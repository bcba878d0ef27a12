/*
 * Static helpers over the tracker's deck tables: deck rows, the card rows of each deck, and the
 * games that reference a deck. Most cursor getters return an open cursor that the caller must
 * close; they filter by deck id and main-deck amount and share getSortString for ordering, with
 * the per-type getters routed through getCardTypeCursor. Deleting a deck runs through a dialog:
 * deleteDeck offers either deleting the deck's games or moving them to deck 0 through
 * OnMoveToDeckClickListener, and both paths then remove the deck and its cards, notify the
 * DeleteDeckListener, log analytics and broadcast ACTION_DECKS_CHANGED. updateCardType fills in
 * card data on deck rows from the card database.
 */
package net.brisavia.android.mtg.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.HashSet;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.deck.DeleteDeckListener;
import net.brisavia.android.mtg.game.LifeCounterFragment;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.TrackerWrapper;

public final class DecksDao {
    private DecksDao() {

    }

    /**
     * Collects the color letters found in the costs of the deck's cards, with one cost query per
     * card row; rows without a card id are skipped. For example, costs "{1}{W}" and "{u}{u}" give
     * the set {W, U}.
     */
    public static String getColorsOfDeck(final ContentResolver contentResolver, final Long deckId) {
        // Get all the cards from the deck
        Cursor deckCards = contentResolver.query(MtgTrackerContentProvider.DeckCards.getContentUri(), new String[]{"card_id"}, "deck_id = " + deckId, null, null);

        HashSet<String> colorSet = new HashSet<String>();
        // Letters are checked in upper and lower case; a card with no cost row contributes nothing
        // because getCardCost returns "".
        String[] colors = {"W", "U", "B", "R", "G"};

        // Iterate over all the deck cards
        while (deckCards.moveToNext()) {
            String cardId = deckCards.getString(0);
            if (cardId != null) {
                // Get the card cost for the current deck card
                String cardCost = CardsDao.getCardCost(contentResolver, cardId);

                // Iterate over all colors to check if the cost is that color
                for (String color : colors) {
                    if (cardCost.contains(color) || cardCost.contains(color.toLowerCase())) {
                        colorSet.add(color);
                    }
                }
            }
        }

        StringBuffer sb = new StringBuffer();

        // Generate the color string
        for (String color : colorSet) {
            sb.append(color);
        }

        deckCards.close();

        return sb.toString();
    }

    /**
     * Deletes the deck.
     */
    public static void deleteDeck(final Activity activity, final long deckId, final DeleteDeckListener listener) {
        // If the deck is in use don't delete it.
        if (LifeCounterFragment.checkIfDeckIsBeingUsed(String.valueOf(deckId), activity)) {
            // A deck that LifeCounterFragment reports as in use is left alone and no dialog
            // appears.
            return;
        } else {
            // Ask user to delete all stats for this deck
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // Nothing is deleted until the user taps a button: the positive button erases the
            // games played with and against the deck, while the neutral button keeps them under
            // deck 0. Dismissing the dialog changes nothing.
            dialog.setMessage(activity.getText(R.string.ask_delete_stats_for_deck)).setTitle(activity.getText(R.string.clean_stats)).setPositiveButton(activity.getText(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Games are matched both as the player's deck and as the opponent's deck, so
                    // after both deletes no game row refers to this deck id.
                    activity.getContentResolver().delete(MtgTrackerContentProvider.Games.getContentUri(), "deck = " + deckId, null);
                    activity.getContentResolver().delete(MtgTrackerContentProvider.Games.getContentUri(), "opponent_deck = " + deckId, null);

                    // Delete all the deck information
                    activity.getContentResolver().delete(MtgTrackerContentProvider.Decks.getContentUri(), "_id = " + deckId, null);

                    // Delete all the deck cards for this deck
                    activity.getContentResolver().delete(MtgTrackerContentProvider.DeckCards.getContentUri(), "deck_id = " + deckId, null);

                    // Notify the listener that the deck was deleted
                    listener.onDeckDeleted(deckId);

                    // Register the action for Google analytics.
                    TrackerWrapper googleTracker = GoogleAnalyticsTracker.getInstance();
                    googleTracker.trackEvent("deck", "delete", "", 1);

                    // Broadcast that the decks changed
                    Intent decksChanged = new Intent();
                    decksChanged.setAction(MtgBaseBaseActivity.ACTION_DECKS_CHANGED);
                    // The broadcast goes out only after all deletes, so receivers that reload see
                    // the deck already gone.
                    activity.sendBroadcast(decksChanged);
                }
            }).setNeutralButton(activity.getString(R.string.move_to_no_deck), new OnMoveToDeckClickListener(listener, activity, deckId)).create().show();
        }
    }

    /**
     * Counts deck rows by running a full query and reading the cursor count.
     */
    public static int getNumDecks(final ContentResolver contentResolver) {
        Cursor decksCursor = contentResolver.query(MtgTrackerContentProvider.Decks.getContentUri(), null, null, null, null);
        int numDecks = decksCursor.getCount();
        decksCursor.close();
        return numDecks;
    }

    /**
     * Sets the correct type of the card on the list.
     */
    public static int updateCardType(final Context context, final Cursor cardListCursor) {
        // Works like CardListsDao.updateCardType on deck rows, but also stores the numeric type
        // from CardUtils.getCardType, the full type line and the cmc; the return value counts the
        // rows written. The cursor is walked with moveToNext from its current position.
        int updateCount = 0;
        int cardNameIndex = cardListCursor.getColumnIndex("card_name");
        int idIndex = cardListCursor.getColumnIndex("_id");
        int cardIdIndex = cardListCursor.getColumnIndex("card_id");
        int cmcIndex = cardListCursor.getColumnIndex("card_cmc_int");

        while (cardListCursor.moveToNext()) {
            String cardName = cardListCursor.getString(cardNameIndex);
            String cardId = cardListCursor.getString(cardIdIndex);
            long id = cardListCursor.getLong(idIndex);
            // The row's stored cmc is kept as the default and written back unchanged when no
            // unique card match is found.
            Integer cmc = cardListCursor.getInt(cmcIndex);

            Cursor card;
            if (cardId == null || cardId.equals("0")) { // There is no card id yet, so look the card up by name
                card = CardUtils.getCardCursorByName(context, cardName);
                cardId = "0";
            } else {
                card = CardUtils.getCardCursorById(context, cardId);
            }

            long type = 0;
            String typeLine = "";
            String cost = "";
            // Only exactly one matching card supplies values; otherwise type stays 0 and type line
            // and cost stay "", and these defaults are still written when the row has a card id.
            if (card.getCount() == 1) {
                card.moveToFirst();
                if (cardId == null || cardId.equals("0")) {
                    cardId = card.getString(card.getColumnIndex("_id"));
                }
                // The numeric type and the type line both come from the same type column of the
                // card.
                type = CardUtils.getCardType(card.getString(card.getColumnIndex("type")));
                typeLine = card.getString(card.getColumnIndex("type"));
                cost = card.getString(card.getColumnIndex("cost"));
                cmc = card.getInt(card.getColumnIndex("cmc"));
            }
            card.close();

            // Update the card id if we have one, otherwise is not usefull
            if (!cardId.equals("0")) {
                ContentValues values = new ContentValues();
                values.put("card_id", cardId);
                values.put("card_type", type);
                values.put("card_type_line", typeLine);
                values.put("card_cost", cost);
                values.put("card_cmc_int", cmc);
                // Rows are targeted by their own _id; rows whose id is still "0" are neither
                // written nor counted.
                context.getContentResolver().update(MtgTrackerContentProvider.DeckCards.getContentUri(), values, "_id = " + id, null);
                updateCount++;
            }
        }
        return updateCount;
    }

    /**
     * Returns the deck's rows with sb_amount > 0, in the chosen sort order; the caller closes the
     * cursor.
     */
    public static Cursor getSideboardCursor(final Context context, final Long deckId, final SortMode sortMode) {
        String sortString = getSortString(sortMode);

        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, "deck_id = " + deckId + " AND sb_amount > 0", null, sortString);
    }

    /**
     * Returns how many cards the deck has on the main.
     */
    public static int getDeckMainCount(final Context context, final Long deckId) {
        // Sums the amount column over every row of the deck, so rows with amount 0 add nothing;
        // for example, amounts 4, 2 and 0 give 6.
        Cursor listCards = context.getContentResolver().query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, "deck_id = " + deckId, null, null);

        int amountIndex = listCards.getColumnIndex("amount");
        int totalAmount = 0;
        while (listCards.moveToNext()) {
            totalAmount += listCards.getInt(amountIndex);
        }

        listCards.close();
        return totalAmount;
    }

    public static Cursor getSpellsCursor(final Context context, final long deckId, final SortMode sortMode) {
        ContentResolver contentResolver = context.getContentResolver();

        // Lands and creatures have getters of their own. A null card_type counts as a spell.
        String where = "deck_id = " + deckId + " AND amount > 0 AND (card_type NOT IN (?,?,?, ?, ?) OR card_type is NULL )";
        // The five excluded types are bound in the order of the placeholders. Rows with card_type
        // NULL are kept, so they also show up in getOthersCursor; only rows with amount > 0 are
        // included.
        String[] whereArguments = new String[]{String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND),
                String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE),
                String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_GENERAL),
                String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_OATHBREAKER),
                String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_SIGNATURE_SPELL)};
        String sortString = getSortString(sortMode);

        return contentResolver.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, where, whereArguments, sortString);
    }

    /**
     * Main-deck rows (amount > 0) of exactly one card type; a NULL card_type never equals the
     * argument, so such rows appear only through getSpellsCursor and getOthersCursor.
     */
    public static Cursor getCardTypeCursor(final Context context, final long deckId, final int cardType, final SortMode sortMode) {
        ContentResolver contentResolver = context.getContentResolver();

        String where = "deck_id = " + deckId + " AND amount > 0 AND card_type = ?";
        String[] whereArguments = new String[]{String.valueOf(cardType)};
        String sortString = getSortString(sortMode);

        return contentResolver.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, where, whereArguments, sortString);
    }

    /**
     * This and the following typed getters each fix cardType to one DeckCards constant and share
     * the filter and ordering of getCardTypeCursor.
     */
    public static Cursor getSchemesCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_SCHEME, sortMode);
    }

    public static Cursor getPhenomenonCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_PHENOMENON, sortMode);
    }

    public static Cursor getPlanesCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANE, sortMode);
    }

    public static Cursor getArtifactsCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_ARTIFACT, sortMode);
    }

    public static Cursor getEnchantmentsCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_ENCHANTMENT, sortMode);
    }

    public static Cursor getPlaneswalkersCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANESWALKER, sortMode);
    }

    public static Cursor getSorceriesCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_SORCERY, sortMode);
    }

    public static Cursor getInstantsCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_INSTANT, sortMode);
    }

    public static Cursor getLandsCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND, sortMode);
    }

    public static Cursor getCreaturesCursor(final Context context, final long deckId, final SortMode sortMode) {
        return getCardTypeCursor(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE, sortMode);
    }

    /**
     * Main-deck rows whose type is NULL or 0, the value updateCardType writes when no unique card
     * matches.
     */
    public static Cursor getOthersCursor(final Context context, final long deckId, final SortMode sortMode) {
        ContentResolver contentResolver = context.getContentResolver();

        String where = "deck_id = " + deckId + " AND amount > 0 AND (card_type = 0 OR card_type is NULL )";
        String sortString = getSortString(sortMode);

        return contentResolver.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, where, null, sortString);
    }

    /**
     * Maps the sort mode to an ORDER BY clause; NOCASE makes name order ignore letter case. For
     * CMC_ASC, two cards of cmc 3 are ordered by cost descending and then by name; any other mode
     * falls back to a case-sensitive name order.
     */
    private static String getSortString(SortMode sortMode) {
        switch (sortMode) {
            case NAME_ASC:
                return "card_name COLLATE NOCASE ASC";
            case NAME_DESC:
                return "card_name COLLATE NOCASE DESC";
            case CMC_ASC:
                return "card_cmc_int ASC, card_cost DESC, card_name COLLATE NOCASE ASC";
            case CMC_DESC:
                return "card_cmc_int DESC, card_cost ASC, card_name COLLATE NOCASE DESC";
            default:
                return "card_name ASC";
        }
    }

    /**
     * Retrieves the deck name for the deck id.
     *
     * @param asDefault If the name is null return the unnamed deck name
     */
    public static String getDeckName(final Context context, final Long deckId, final boolean asDefault) {
        // Reads the name of the deck row with this id, or null when there is no such row.
        Cursor deckCursor = context.getContentResolver().query(MtgTrackerContentProvider.Decks.getContentUri(), null, "_id = ? ", new String[]{String.valueOf(deckId)},
                null);

        String deckName = null;

        if (deckCursor.moveToFirst()) {
            deckName = deckCursor.getString(deckCursor.getColumnIndex("name"));
        }
        deckCursor.close();

        // With asDefault, a missing, null or blank name such as "  " becomes the unnamed_deck
        // string; without it the raw value, possibly null, is returned.
        if (asDefault && (deckName == null || deckName.trim().length() == 0)) {
            // Return the default value
            deckName = context.getString(R.string.unnamed_deck);
        }

        return deckName;
    }

    /**
     * Same as getDeckName with asDefault true, so it never returns null or a blank name.
     */
    public static String getDeckName(final Context context, final Long deckId) {
        return getDeckName(context, deckId, true);
    }

    /**
     * Returns the deck's type column as its format, or 0 when the deck is missing.
     */
    public static int getDeckFormat(final Activity activity, final Long deckId) {
        Cursor deckCursor = activity.getContentResolver().query(MtgTrackerContentProvider.Decks.getContentUri(), null, "_id = ? ", new String[]{String.valueOf(deckId)}, null);

        int format = 0;
        if (deckCursor.moveToFirst()) {
            format = deckCursor.getInt(deckCursor.getColumnIndex("type"));
        }
        deckCursor.close();
        return format;
    }

    /**
     * Returns the deck's notes, or null when the deck is missing or has no notes.
     */
    public static String getNotes(final ContentResolver contentResolver, final Long deckId) {
        Cursor deckCursor = contentResolver.query(MtgTrackerContentProvider.Decks.getContentUri(), null, "_id = ? ", new String[]{String.valueOf(deckId)}, null);
        String notes = null;

        if (deckCursor.moveToFirst()) {
            notes = deckCursor.getString(deckCursor.getColumnIndex("notes"));
        }

        deckCursor.close();
        return notes;
    }

    /**
     * Overwrites the notes column of the deck row; an unknown id updates nothing.
     */
    public static void saveNotes(final ContentResolver contentResolver, final Long deckId, final String notes) {
        ContentValues newValues = new ContentValues();
        newValues.put("notes", notes);
        contentResolver.update(MtgTrackerContentProvider.Decks.getContentUri(), newValues, "_id = ?", new String[]{String.valueOf(deckId)});
    }

    /**
     * Neutral-button handler from deleteDeck; it keeps the listener, context and deck id because
     * it runs after deleteDeck has returned. Its constructor is private, so only DecksDao creates
     * it.
     */
    public static final class OnMoveToDeckClickListener implements DialogInterface.OnClickListener {
        private final DeleteDeckListener listener;
        private final Context context;
        private final long deckId;

        private OnMoveToDeckClickListener(final DeleteDeckListener listener, final Context context, final long deckId) {
            this.listener = listener;
            this.context = context;
            this.deckId = deckId;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Move all the games from that deck to No Deck
            // Update the games played with this deck
            ContentValues newValues = new ContentValues();
            // Games played with or against the deck are kept but reassigned to deck "0" before the
            // deck row and its cards are removed.
            newValues.put("deck", "0");
            context.getContentResolver().update(MtgTrackerContentProvider.Games.getContentUri(), newValues, "deck = " + deckId, null);

            // Update the games played against this deck.
            ContentValues newValues2 = new ContentValues();
            newValues2.put("opponent_deck", "0");
            context.getContentResolver().update(MtgTrackerContentProvider.Games.getContentUri(), newValues2, "opponent_deck = " + deckId, null);

            // Delete all the deck information
            context.getContentResolver().delete(MtgTrackerContentProvider.Decks.getContentUri(), "_id = " + deckId, null);

            // Delete all the deck cards for this deck
            context.getContentResolver().delete(MtgTrackerContentProvider.DeckCards.getContentUri(), "deck_id = " + deckId, null);

            // Notify the listener that the deck was deleted
            listener.onDeckDeleted(deckId);

            // Register the action for Google analytics.
            TrackerWrapper googleTracker = GoogleAnalyticsTracker.getInstance();
            // After the deletes, the same listener notification, analytics event and broadcast as
            // the positive button follow.
            googleTracker.trackEvent("deck", "delete", "", 1);

            // Broadcast that the decks changed
            context.sendBroadcast(new Intent(MtgBaseBaseActivity.ACTION_DECKS_CHANGED));
        }
    }
}
