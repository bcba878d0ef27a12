/*
 * Static helpers over the tracker content provider's card-list tables and the card rows in each
 * list, plus one preference that remembers the last opened list. Name, count and text helpers
 * query and close their own cursors, while getAllCardListsCursor hands its open cursor to the
 * caller. Saving and sharing both take the list name from getCardListName and write each card row
 * as an "amount [set]name" line, formatted the same way by the string builder and by the file
 * writer. updateCardType fills in card id, type and cost on list rows from the card database
 * through CardUtils.
 */
package net.brisavia.android.mtg.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.TrackerWrapper;

/**
 * A final class with a private constructor, so it is used only through its static methods.
 */
public final class CardListsDao {
    /**
     * Preference key read by getLatestCardListId and written by setLatestCardList; both must use
     * the same key for the stored id to round-trip.
     */
    private static final String LATEST_CARD_LIST = "net.shaafi.android.mtg.last.opened.cardList.id.long";

    private CardListsDao() {

    }

    /**
     * Returns all list rows with every column; the cursor stays open and the caller must close it.
     */
    public static Cursor getAllCardListsCursor(final ContentResolver contentResolver) {
        return contentResolver.query(MtgTrackerContentProvider.CardLists.getContentUri(), null, null, null, null);
    }

    /**
     * Card rows of the list are deleted before the list row itself; both statements bind the same
     * single id argument.
     */
    public static void deleteCardList(final ContentResolver contentResolver, final long listId) {
        String[] selectionArgs = new String[]{String.valueOf(listId)};
        contentResolver.delete(MtgTrackerContentProvider.CardsCardList.getContentUri(), "list_id = ?", selectionArgs);
        contentResolver.delete(MtgTrackerContentProvider.CardLists.getContentUri(), "_id = ?", selectionArgs);
    }

    /**
     * Inserts a row holding only the name and returns its id, read from the last segment of the
     * uri the provider returns, e.g. a uri ending in /7 yields 7.
     */
    public static long createNewList(final ContentResolver contentResolver, final String name) {
        // Create the new list on the data base
        ContentValues newValues = new ContentValues();
        newValues.put("name", name);

        // getLastPathSegment returns the id
        return Long.parseLong(contentResolver.insert(MtgTrackerContentProvider.CardLists.getContentUri(), newValues).getLastPathSegment());
    }

    /**
     * Collection and wishlist ids map to localized names with no query; any other id reads the
     * name column of its row, and an id with no row yields "". This name is also the file name in
     * saveCardList and the analytics label in saving and sharing.
     */
    public static String getCardListName(final Context context, final long listId) {
        String listName = "";
        if (listId == MtgTrackerContentProvider.CardLists.CARDLIST_COLLECTION) {
            listName = context.getString(R.string.collection);
        } else if (listId == MtgTrackerContentProvider.CardLists.CARDLIST_WISHLIST) {
            listName = context.getString(R.string.wishlist);
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor listsCursor = contentResolver.query(MtgTrackerContentProvider.CardLists.getContentUri(), new String[]{"name"}, "_id = ?", new String[]{String.valueOf(listId)}, null);
            // Only the first matching row is read.
            if (listsCursor.moveToFirst()) {
                listName = listsCursor.getString(0);
            }
            listsCursor.close();
        }
        return listName;
    }

    /**
     * Sets the correct type of the card on the list.
     */
    public static void updateCardType(final Context context, final Cursor cursor) {
        // moveToNext below advances from the cursor's current position, so the caller should pass
        // it before the first row or earlier rows are skipped. Rows are matched to the card
        // database by id when known, otherwise by name.
        int cardNameIndex = cursor.getColumnIndex("card_name");
        int idIndex = cursor.getColumnIndex("_id");
        int cardIdIndex = cursor.getColumnIndex("card_id");

        while (cursor.moveToNext()) {
            String cardId = cursor.getString(cardIdIndex);
            String cardName = cursor.getString(cardNameIndex);
            long id = cursor.getLong(idIndex);

            Cursor card;
            // A null id is normalized to "0" on this branch so the later checks only need to
            // compare against "0".
            if (cardId == null || cardId.equals("0")) { // There is no card id yet, so look the card up by name
                card = CardUtils.getCardCursorByName(context, cardName);
                cardId = "0";
            } else {
                card = CardUtils.getCardCursorById(context, cardId);
            }

            String type = "";
            String cost = "";
            // Only an unambiguous match supplies data; zero or several matches leave type and cost
            // as "". On the name path the id is taken from the match, e.g. a row named "Shock"
            // with card_id "0" gets the matched card's _id.
            if (card.getCount() == 1) {
                card.moveToFirst();
                if (cardId == null || cardId.equals("0")) {
                    cardId = card.getString(card.getColumnIndex("_id"));
                }
                type = card.getString(card.getColumnIndex("type"));
                cost = card.getString(card.getColumnIndex("cost"));
            }
            card.close();

            // Update the card id if we have one, otherwise is not usefull
            if (!cardId.equals("0")) {
                // Rows whose id is still "0" are left untouched; a row with a known id but no
                // unique match is written with empty type and cost.
                ContentValues values = new ContentValues();
                values.put("card_id", cardId);
                values.put("card_type", type);
                values.put("card_cost", cost);
                // The row is targeted by its own _id from the list cursor, not by card_id, so
                // repeated entries of the same card in a list are each updated separately.
                context.getContentResolver().update(MtgTrackerContentProvider.CardsCardList.getContentUri(), values, "_id = " + id, null);
            }
        }
    }

    /**
     * Formats every row starting from position 0, whatever the cursor's current position, and
     * leaves the cursor open for the caller.
     */
    public static String getCardListAsString(Cursor cardListCursor) {
        StringBuffer cardListSb = getCardListAsStringBuffer(cardListCursor);

        return cardListSb.toString();
    }

    /**
     * Queries all card rows of the list, formats them through getCardListAsString(Cursor) and
     * closes the cursor; a list with no rows yields "".
     */
    public static String getCardListAsString(Context context, long listId) {
        ContentResolver cr = context.getContentResolver();
        String where = "list_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(listId)};

        Cursor cardListCursor = cr.query(MtgTrackerContentProvider.CardsCardList.getContentUri(), null, where, selectionArgs, null);

        String cardListString = getCardListAsString(cardListCursor);

        cardListCursor.close();

        return cardListString;
    }

    /**
     * Saves the card list on the sd card.
     */
    public static void saveCardList(final Context context, final long listId) {
        // Get the file to save content
        String listName = CardListsDao.getCardListName(context, listId);

        // Register the action for Google analytics.
        TrackerWrapper googleTracker = GoogleAnalyticsTracker.getInstance();
        // The event is sent before the storage check, so it is recorded even when nothing gets
        // written.
        googleTracker.trackEvent("list", "save", listName, 1);

        // The storage state string is checked for the mounted state; otherwise a toast reports no
        // sd card and no file is written.
        if (!Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
            // there is no writeable sdcard
            Toast.makeText(context, context.getText(R.string.toast_no_sdcard_error), Toast.LENGTH_LONG).show();
        } else {
            File sdCard = Environment.getExternalStorageDirectory();
            // Files go into a mtgtracker folder at the storage root; the result of mkdir is
            // ignored, so an existing folder is simply reused.
            File dir = new File(sdCard, "mtgtracker");
            dir.mkdir();

            // The file name is the list name, so saving the same list again writes to the same
            // file.
            File file = new File(dir, listName);

            // Any exception from writing, not only IOException, is shown with the same no sd card
            // toast as missing storage.
            try {
                CardListsDao.saveCardListOnStream(file, context, listId);

                // The saved path is inserted into the toast_list_saved format string.
                Toast.makeText(context, String.format(context.getString(R.string.toast_list_saved), file.getPath()), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, context.getText(R.string.toast_no_sdcard_error),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads every card row of the list, passes the open cursor to the writer overload and closes
     * it afterwards.
     */
    private static void saveCardListOnStream(final File file, final Context context, final long listId) throws IOException {
        // Query the card list
        ContentResolver cr = context.getContentResolver();

        String where = "list_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(listId)};
        Cursor cardListCursor = cr.query(MtgTrackerContentProvider.CardsCardList.getContentUri(), null, where, selectionArgs, null);

        saveCardListOnStream(cardListCursor, file);

        cardListCursor.close();
    }

    /**
     * FileWriter opens the file fresh, replacing any previous content. Each row becomes "amount
     * [set]name" with no space after the bracket, e.g. amount 4, set M10, name Shock gives "4
     * [M10]Shock"; a row without a set name gives "4 Shock".
     */
    private static void saveCardListOnStream(final Cursor cardListCursor, final File file) throws IOException {
        FileWriter fw = new FileWriter(file);

        int amountIndex = cardListCursor.getColumnIndex("amount");
        int cardNameIndex = cardListCursor.getColumnIndex("card_name");
        int setNameIndex = cardListCursor.getColumnIndex("set_name");

        // Build the content string.
        for (int i = 0; i < cardListCursor.getCount(); i++) {
            cardListCursor.moveToPosition(i);

            String shortSetName = cardListCursor.getString(setNameIndex);
            fw.append(cardListCursor.getString(amountIndex)).append(" ");
            if (shortSetName != null && shortSetName.length() > 0) {
                fw.append("[").append(shortSetName).append("]");
            }

            fw.append(cardListCursor.getString(cardNameIndex)).append("\n");

            // Flushing after each row pushes the lines written so far to the file before the next
            // row is read.
            fw.flush();
        }

        // The writer is closed only after the loop completes normally.
        fw.close();
    }

    /**
     * Builds the same line format as the file writer overload, so shared text and saved files
     * match line for line.
     */
    private static StringBuffer getCardListAsStringBuffer(Cursor cardListCursor) {
        StringBuffer cardListSb = new StringBuffer();
        int amountIndex = cardListCursor.getColumnIndex("amount");
        int cardNameIndex = cardListCursor.getColumnIndex("card_name");
        int setNameIndex = cardListCursor.getColumnIndex("set_name");

        // Build the content string.
        for (int i = 0; i < cardListCursor.getCount(); i++) {
            cardListCursor.moveToPosition(i);

            String shortSetName = cardListCursor.getString(setNameIndex);
            cardListSb.append(cardListCursor.getString(amountIndex)).append(" ");
            if (shortSetName != null && shortSetName.length() > 0) {
                cardListSb.append("[").append(shortSetName).append("]");
            }

            cardListSb.append(cardListCursor.getString(cardNameIndex)).append("\n");
        }
        return cardListSb;
    }

    /**
     * Formats the whole list as plain text and offers it through a system chooser for ACTION_SEND;
     * the list name is used only as the analytics label.
     */
    public static void shareCardList(Context context, long listId) {
        // Get the card list name
        String listName = CardListsDao.getCardListName(context, listId);

        // Register the action for Google analytics.
        TrackerWrapper googleTracker = GoogleAnalyticsTracker.getInstance();
        googleTracker.trackEvent("list", "share", listName, 1);

        // Create the share string with all the cards.
        String shareString = CardListsDao.getCardListAsString(context, listId);

        // Create a send intent to share the list text.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        // A null title leaves the chooser's title to the system default.
        context.startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Counts list rows by running a full query and reading the cursor count.
     */
    public static int getNumCardLists(final ContentResolver contentResolver) {
        Cursor listCursor = contentResolver.query(MtgTrackerContentProvider.CardLists.getContentUri(), null, null, null, null);
        int numLists = listCursor.getCount();
        listCursor.close();
        return numLists;
    }

    /**
     * Returns -1 when no list id has been stored yet.
     */
    public static long getLatestCardListId(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(LATEST_CARD_LIST, -1);
    }

    public static void setLatestCardList(final Context context, final long cardListId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a following getLatestCardListId sees the new id.
        sp.edit().putLong(LATEST_CARD_LIST, cardListId).commit();
    }

    /**
     * Renames by updating only the name column of the row with this id; an unknown id updates
     * nothing.
     */
    public static void saveCardListName(final Context context, final long listId, final String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        context.getContentResolver().update(MtgTrackerContentProvider.CardLists.getContentUri(), values, "_id = ?", new String[]{String.valueOf(listId)});
    }

    /**
     * Counts card rows, not copies: a row with amount 4 counts once. getDeckMainCount in DecksDao
     * instead sums the amounts.
     */
    public static int getTotalCardsOfList(final Context context, final long listId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MtgTrackerContentProvider.CardsCardList.getContentUri(), null, "list_id = ?", new String[]{String.valueOf(listId)}, null);

        int numberOfCardList = cursor.getCount();
        cursor.close();

        return numberOfCardList;
    }
}
