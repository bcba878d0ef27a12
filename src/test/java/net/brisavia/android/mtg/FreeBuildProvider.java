/*
 * Backs the importer URIs in tests with an in-memory SQLite database: query and insert take the
 * table name from the URI's last path segment, so each importer URI must end in one of the six
 * table names created in onCreate. Only reads and inserts are served, which is all that
 * ImportDialog and the import test use.
 */
package net.brisavia.android.mtg;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test helper: the free build's data provider, which a pro build imports from. One in-memory
 * table per importer path.
 */
public class FreeBuildProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A database created with a null path lives in memory, so every new provider instance
        // starts with empty tables.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE decks (_id INTEGER PRIMARY KEY, name TEXT, type TEXT, colors TEXT, notes TEXT)");
        mDb.execSQL("CREATE TABLE players (_id INTEGER PRIMARY KEY, name TEXT, dci TEXT)");
        mDb.execSQL("CREATE TABLE deckcards (_id INTEGER PRIMARY KEY, deck_id INTEGER, card_name TEXT, card_id INTEGER,"
                + " amount INTEGER, sb_amount INTEGER, card_type INTEGER, card_type_line TEXT, card_cost TEXT,"
                + " card_cmc_int INTEGER, valid_in_format INTEGER)");
        mDb.execSQL("CREATE TABLE decksplayer (_id INTEGER PRIMARY KEY, player_id INTEGER, deck_id INTEGER)");
        mDb.execSQL("CREATE TABLE games (_id INTEGER PRIMARY KEY, date LONG, deck TEXT, opponent_deck TEXT, event TEXT,"
                + " win INTEGER, player_id INTEGER, opponent_id INTEGER)");
        mDb.execSQL("CREATE TABLE wishlist (_id INTEGER PRIMARY KEY, card_id INTEGER, card_name TEXT, wish INTEGER, own INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projections qualified by table, such as games._id that ImportDialog asks for, resolve
        // only because the segment is that same table name.
        return mDb.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure; it is appended to the URI
        // because ImportDialog and Screens.insert read the id back from the last segment.
        return ContentUris.withAppendedId(uri, mDb.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
