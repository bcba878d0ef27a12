/*
 * Reads and writes rows of the trades table through MtgTrackerContentProvider, and looks up card
 * details through MtgContentProvider and CardUtils. Queries return either cursors or Trade objects
 * built by Trade.fromCursor. The caller keeps and must close the cursors from getTradeOutCards and
 * getTradeInCards, while every other query here closes its own cursor. A trade's card id, type and
 * cost come from prepareContentValues or insertNewTrade and can be filled in later by
 * updateCardType, where a card_id of "0" marks a card not found. Trade holds one row's values and
 * sends its changes back through the static methods, keyed by its _id.
 */
package net.brisavia.android.mtg.trade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public final class TradeDao {

    private TradeDao() {
        // Utility class should not be constructed
    }

    /**
     * Returns only rows whose trade_out count is above zero, sorted by card name, and leaves the
     * cursor open.
     */
    public static Cursor getTradeOutCards(Context context) {
        Uri tradesUri = MtgTrackerContentProvider.Trades.getContentUri();
        return context.getContentResolver().query(tradesUri, null, "trade_out > 0", null, "card_name ASC");
    }

    public static Cursor getTradeInCards(Context context) {
        Uri tradesUri = MtgTrackerContentProvider.Trades.getContentUri();
        return context.getContentResolver().query(tradesUri, null, "trade_in > 0", null, "card_name ASC");
    }

    /**
     * With no selection, this deletes every row of the trades table.
     */
    public static void clean(Context context) {
        Uri tradesUri = MtgTrackerContentProvider.Trades.getContentUri();
        context.getContentResolver().delete(tradesUri, null, null);
    }

    /**
     * Builds values from the first card whose name matches cardName through LIKE; it does not put
     * set_name or the trade counts. Example: an unmatched name yields card_id "0", the
     * card_unknown string as type and an empty cost, and updateCardType later retries such a row
     * by name.
     */
    public static ContentValues prepareContentValues(Context context, String cardName) {
        ContentValues values = new ContentValues();
        Cursor cardCursor = context.getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null,
                "name LIKE ?", new String[] { cardName }, null);
        String cardId;
        String cardType;
        String cardCost;
        if (cardCursor.moveToFirst()) {
            cardId = cardCursor.getString(cardCursor.getColumnIndex("_id"));
            cardType = cardCursor.getString(cardCursor.getColumnIndex("type"));
            cardCost = cardCursor.getString(cardCursor.getColumnIndex("cost"));
        } else {
            cardId = "0";
            cardType = context.getString(R.string.card_unknown);
            cardCost = "";
        }
        values.put("card_id", cardId);
        values.put("card_type", cardType);
        values.put("card_cost", cardCost);
        values.put("card_name", cardName);
        cardCursor.close();
        return values;
    }

    /**
     * Returns null when no trade has this _id.
     */
    public static Trade getTradeById(Context context, String tradeId) {
        Trade trade = null;
        Cursor tradeCursor = context.getContentResolver().query(MtgTrackerContentProvider.Trades.getContentUri(), null,
                "_id = ?", new String[] { tradeId }, null);
        if (tradeCursor.moveToFirst()) {
            trade = Trade.fromCursor(tradeCursor);
        }
        tradeCursor.close();
        return trade;
    }

    public static Trade checkForExistingCardByName(Context context, String cardName, String setName) {
        return checkForExistingCardByField(context, "card_name", cardName, setName);
    }

    /**
     * field is joined into the selection text, so only the two column names passed by the public
     * wrappers reach it; value goes through LIKE as a bound argument while the set name must match
     * exactly. Returns the first matching row or null.
     */
    private static Trade checkForExistingCardByField(Context context, String field, String value, String setName) {
        Trade trade = null;
        Cursor tradeCursor = context.getContentResolver().query(MtgTrackerContentProvider.Trades.getContentUri(), null,
                field + " LIKE ? AND set_name = ?", new String[] { value, setName }, null);
        if (tradeCursor.moveToFirst()) {
            trade = Trade.fromCursor(tradeCursor);
        }
        tradeCursor.close();
        return trade;
    }

    public static Trade checkForExistingCardById(Context context, String cardId, String setName) {
        return checkForExistingCardByField(context, "card_id", cardId, setName);
    }

    /**
     * Stores in and out as given, even when both are zero; card_cost is copied from the passed
     * trade.
     */
    public static void insertNewTrade(Context context, int in, int out, String cardId, String setName, Trade trade) {
        ContentValues values = new ContentValues();
        values.put("set_name", setName);
        values.put("card_id", cardId);
        values.put("card_name", CardUtils.getCardNameById(context, cardId));
        values.put("trade_in", in);
        values.put("trade_out", out);
        values.put("card_name", trade.mCardName);
        values.put("card_cost", trade.mCardCost);
        context.getContentResolver().insert(MtgTrackerContentProvider.Trades.getContentUri(), values);
    }

    public static void deleteTrade(Context context, String id) {
        context.getContentResolver().delete(MtgTrackerContentProvider.Trades.getContentUri(), "_id = ?",
                new String[] { id });
    }

    /**
     * Unlike Trade.updateValues, this keeps the row even when both counts are zero.
     */
    public static void updateTrade(Context context, String id, int in, int out, String setName) {
        ContentValues values = new ContentValues();
        values.put("set_name", setName);
        values.put("trade_in", in);
        values.put("trade_out", out);
        context.getContentResolver().update(MtgTrackerContentProvider.Trades.getContentUri(), values, "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /*
     * Fills in card id, type and cost of each trade from the card database.
     */
    public static void updateCardType(Context context, Cursor tradeCursor) {
        String cardId;
        String cardName;
        long tradeId;

        // Iteration uses moveToNext from the cursor's current position, so a freshly queried
        // cursor is processed from its first row; the cursor is not closed here and stays with the
        // caller.
        int nameCol = tradeCursor.getColumnIndex("card_name");
        int idCol = tradeCursor.getColumnIndex("_id");
        int cardIdCol = tradeCursor.getColumnIndex("card_id");

        while (tradeCursor.moveToNext()) {
            String cardType = "";
            String cardCost = "";
            Cursor cardCursor;
            cardId = tradeCursor.getString(cardIdCol);
            cardName = tradeCursor.getString(nameCol);
            tradeId = tradeCursor.getLong(idCol);
            // Example: a trade stored with card_id "0" is looked up by its name. If exactly one
            // card matches, that card's _id replaces "0" and its type and cost are copied; if zero
            // or several match, cardId stays "0" and the row is skipped below.
            if (cardId == null || cardId.equals("0")) {
                cardCursor = CardUtils.getCardCursorByName(context, cardName);
                cardId = "0";
            } else {
                cardCursor = CardUtils.getCardCursorById(context, cardId);
            }
            // For a lookup by a non-zero id that does not return exactly one row, type and cost
            // stay empty and the row is still updated with those empty values.
            if (cardCursor.getCount() == 1) {
                cardCursor.moveToFirst();
                if (cardId == null || cardId.equals("0")) {
                    cardId = cardCursor.getString(cardCursor.getColumnIndex("_id"));
                }
                cardType = cardCursor.getString(cardCursor.getColumnIndex("type"));
                cardCost = cardCursor.getString(cardCursor.getColumnIndex("cost"));
            }
            cardCursor.close();

            if (!cardId.equals("0")) {
                ContentValues values = new ContentValues();
                values.put("card_id", cardId);
                values.put("card_type", cardType);
                values.put("card_cost", cardCost);
                context.getContentResolver().update(MtgTrackerContentProvider.Trades.getContentUri(), values,
                        "_id = " + tradeId, null);
            }
        }
    }

    public static class Trade {

        public String mId;
        public String mCardName;
        public String mCardId;
        public int mTradeIn;
        public int mTradeOut;
        public String mSetName;
        public String mCardType;
        public String mCardCost;

        public Trade(String id, String cardName, String cardId, int in, int out, String setName, String cardType,
                String cardCost) {
            mId = id;
            mCardName = cardName;
            mCardId = cardId;
            mTradeIn = in;
            mTradeOut = out;
            mSetName = setName;
            mCardType = cardType;
            mCardCost = cardCost;
        }

        /**
         * Reads the cursor's current row, so the caller must position it first, as getTradeById
         * and checkForExistingCardByField do with moveToFirst.
         */
        public static Trade fromCursor(Cursor cursor) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            int in = cursor.getInt(cursor.getColumnIndex("trade_in"));
            int out = cursor.getInt(cursor.getColumnIndex("trade_out"));
            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            String cardName = cursor.getString(cursor.getColumnIndex("card_name"));
            String setName = cursor.getString(cursor.getColumnIndex("set_name"));
            String cardType = cursor.getString(cursor.getColumnIndex("card_type"));
            String cardCost = cursor.getString(cursor.getColumnIndex("card_cost"));
            return new Trade(id, cardName, cardId, in, out, setName, cardType, cardCost);
        }

        public void delete(Context context) {
            TradeDao.deleteTrade(context, mId);
        }

        public void updateSet(Context context, String setName) {
            updateTrade(context, mId, mTradeIn, mTradeOut, setName);
        }

        public void updateValues(Context context, int in, int out) {
            // Zero in both directions deletes the row; otherwise only the counts change, and the
            // set and card fields are kept.
            if (in == 0 && out == 0) {
                delete(context);
            } else {
                ContentValues values = new ContentValues();
                values.put("trade_in", in);
                values.put("trade_out", out);
                context.getContentResolver().update(MtgTrackerContentProvider.Trades.getContentUri(), values,
                        "_id = ?", new String[] { mId });
            }
        }
    }
}
