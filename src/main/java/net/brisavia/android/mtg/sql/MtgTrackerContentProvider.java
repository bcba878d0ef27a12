package net.brisavia.android.mtg.sql;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import net.brisavia.android.mtg.R;

/**
 * Class implementation of the {@link ContentProvider}
 */
public class MtgTrackerContentProvider extends ContentProvider {

    private static final String FAILED_TO_INSERT_ROW_ERROR = "Failed to insert row into ";
    private static final String UNKNOWN_URI_ERROR = "Unknown URI ";

    private static String sAuthority;
    private MtgTrackerSqlLiteOpen mHelper;
    
    // Map caller Uri to specific calls.
    private static UriMatcher sUriMatcher;
    /**
     * Codes only need to be distinct from each other and from UriMatcher.NO_MATCH (-1), because
     * each is returned by match and compared in the switches below.
     */
    protected static final int GAMES = 1;
    protected static final int DECKS = 3;
    protected static final int DECKCARDS = 5;
    protected static final int PLAYERS = 7;
    protected static final int DECKSPLAYER = 4;
    protected static final int CARD_LIST = 8;
    protected static final int TCGPLAYER_PRICES = 9;
    protected static final int STATS_BY_OPPONENT = 10;
    protected static final int STATS_BY_DECK = 11;
    protected static final int STATS_BY_OPPONENT_DECK = 12;
    protected static final int TRADES = 13;
    protected static final int CARDSHARK_PRICES = 14;
    protected static final int CARD_LIST_LIST = 15;

    /**
     * Initializes the content provider with the string value of the content provider's authority.
     * @param context application context
     */
    public static void init(Context context) {
    	// The authority is set before the matcher is built because every addURI call reads
    	// sAuthority. Calling init again rebuilds the matcher. Content URIs already cached in the
    	// column classes keep the authority they were first built with.
    	sAuthority = context.getString(R.string.app_cp_auth);
    	populateUriMatcher();
    }
    
    /**
     * Initializes the {@link UriMatcher} for query routing.
     */
    public static void populateUriMatcher() {
        // Route all URIs that point to games to a GAMES
        // operation
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	
        // Only bare directory paths are registered, with no "#" patterns. An item URI such as
        // .../games/5 therefore matches nothing: delete, insert, getType and query throw for it,
        // and update returns 0. Every path is built on sAuthority, so the authority must be set
        // before this runs.
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.GAMES_TABLE_NAME, GAMES);
        // Route all URIs that point to decks to a DECKS
        // operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.DECKS_TABLE_NAME, DECKS);
        // Route all URIs that point to deckcards to a DECKCARDS
        // operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.DECKCARDS_TABLE_NAME, DECKCARDS);
        // Route all URIs that point to players to a PLAYERS
        // operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.PLAYERS_TABLE_NAME, PLAYERS);
        // Route all URIs that point to decksplayer to a DECKSPLAYER
        // operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.DECKSPLAYER_TABLE_NAME, DECKSPLAYER);
        // Route all URIs that point to cardsList to a CARD_LIST
        // operation
        sUriMatcher.addURI(sAuthority, CardsCardList.getTableName(), CARD_LIST);
        // Route all URIs that point to prices to a TCGPLAYER_PRICES
        // operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.TCGPLAYER_PRICES_TABLE_NAME, TCGPLAYER_PRICES);
        // Route all URIs that point to csprices to a
        // CARDSHARK_PRICES operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.CARDSHARK_PRICES_TABLE_NAME, CARDSHARK_PRICES);
        // Route all URIs that point to stats_opponent to a
        // STATS_BY_OPPONENT operation
        sUriMatcher.addURI(sAuthority, "stats_opponent", STATS_BY_OPPONENT);
        // Route all URIs that point to stats_deck to a STATS_BY_DECK
        // operation
        sUriMatcher.addURI(sAuthority, "stats_deck", STATS_BY_DECK);
        // Route all URIs that point to stats_opponent_deck to a
        // STATS_BY_OPPONENT_DECK operation
        sUriMatcher.addURI(sAuthority, "stats_opponent_deck", STATS_BY_OPPONENT_DECK);
        // Route all URIs that point to trades to a TRADES operation
        sUriMatcher.addURI(sAuthority, MtgTrackerSqlLiteOpen.TRADES_TABLE_NAME, TRADES);
        // Route all URIs that point to cardListsList to a CARD_LIST_LIST operation
        sUriMatcher.addURI(sAuthority, CardLists.getTableName(), CARD_LIST_LIST);
    }

    @Override
    public boolean onCreate() {
        // The MTG Tracker helper class
        mHelper = new MtgTrackerSqlLiteOpen(getContext());
        
        // The system can create the provider before any call to init, so the authority is filled
        // in here. When init has already run, its value is kept and the matcher is not rebuilt.
        if (sAuthority == null) {
        	sAuthority = getContext().getString(R.string.app_cp_auth);
        	populateUriMatcher();
        }
        
        return (mHelper == null) ? false : true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Opens the database and handle the request depending on the URI passed
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // A null selection deletes every row of the table, the count of removed rows is returned,
        // and observers of the URI are told. The stats paths are not listed here, so deleting
        // through them throws like any unknown URI.
        switch (sUriMatcher.match(uri)) {
        case GAMES:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.GAMES_TABLE_NAME, selection, selectionArgs));
        case DECKS:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.DECKS_TABLE_NAME, selection, selectionArgs));
        case DECKCARDS:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.DECKCARDS_TABLE_NAME, selection, selectionArgs));
        case PLAYERS:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.PLAYERS_TABLE_NAME, selection, selectionArgs));
        case DECKSPLAYER:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.DECKSPLAYER_TABLE_NAME, selection, selectionArgs));
        case CARD_LIST:
            return notifyDeleted(uri, db.delete(CardsCardList.getTableName(), selection, selectionArgs));
        case TCGPLAYER_PRICES:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.TCGPLAYER_PRICES_TABLE_NAME, selection, selectionArgs));
        case TRADES:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.TRADES_TABLE_NAME, selection, selectionArgs));
        case CARDSHARK_PRICES:
            return notifyDeleted(uri, db.delete(MtgTrackerSqlLiteOpen.CARDSHARK_PRICES_TABLE_NAME, selection, selectionArgs));
        case CARD_LIST_LIST:
            return notifyDeleted(uri, db.delete(CardLists.getTableName(), selection, selectionArgs));
        default:
            throw new IllegalArgumentException(UNKNOWN_URI_ERROR + uri);
        }
    }

    private int notifyDeleted(Uri uri, int count) {
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Choose the MIME type based on the incoming URI
        // Routes to a handler based on the incoming URI
    	switch (sUriMatcher.match(uri)) {
        // The stats paths have no MIME type here and throw like unknown URIs.
        case GAMES:
            return Games.CONTENT_TYPE;
        case DECKS:
            return Decks.CONTENT_TYPE;
        case DECKCARDS:
            return DeckCards.CONTENT_TYPE;
        case PLAYERS:
            return Players.CONTENT_TYPE;
        case DECKSPLAYER:
            return DecksPlayer.CONTENT_TYPE;
        case CARD_LIST:
            return CardsCardList.CONTENT_TYPE;
        case TCGPLAYER_PRICES:
            return TcgPlayerPrices.CONTENT_TYPE;
        case CARDSHARK_PRICES:
            return CardSharkPrices.CONTENT_TYPE;
        case TRADES:
            return Trades.CONTENT_TYPE;
        case CARD_LIST_LIST:
            return CardLists.CONTENT_TYPE;
        default:
            throw new IllegalArgumentException(UNKNOWN_URI_ERROR + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Routes to a handler based on the incoming URI
    	switch (sUriMatcher.match(uri)) {
        // Each table has its own helper because the returned URI and the nullColumnHack column
        // differ per table. The stats paths are query-only and fall through to the default.
        case GAMES:
            return insertGame(uri, initialValues);
        case DECKS:
            return insertDeck(uri, initialValues);
        case DECKCARDS:
            return insertCardInDeck(uri, initialValues);
        case PLAYERS:
            return insertPlayer(uri, initialValues);
        case DECKSPLAYER:
            return insertDeckToPlayer(uri, initialValues);
        case CARD_LIST:
            return insertCardInCardList(uri, initialValues);
        case TCGPLAYER_PRICES:
            return insertTcgPlayerCardPriceDetails(uri, initialValues);
        case TRADES:
            return insertTrade(uri, initialValues);
        case CARDSHARK_PRICES:
            return insertCardSharkCardPriceDetails(uri, initialValues);
        case CARD_LIST_LIST:
            return insertCardList(uri, initialValues);
        default:
            throw new IllegalArgumentException(UNKNOWN_URI_ERROR + uri);
        }
    }

    private Uri insertTrade(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Naming a nullColumnHack column lets an empty ContentValues still produce a row, with
        // that column set to NULL.
        long rowId = db.insert(MtgTrackerSqlLiteOpen.TRADES_TABLE_NAME, BaseColumns._ID, initialValues);

        // insert returns -1 when the row could not be written, and automatically assigned rowids
        // start at 1, so only a positive id counts as success. The item URI is the one notified.
        // Cursors from query watch their directory URI together with its descendants, so they
        // still hear about the new row. The other insert helpers follow the same rule.
        if (rowId > 0) {

            // If the insert succeeded, the row ID exists.
            Uri tradeUri = ContentUris.withAppendedId(Trades.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(tradeUri, null);
            
            return tradeUri;
        }

        // Failure reaches the caller as an unchecked SQLException carrying the request URI, not as
        // a null return.
        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertDeckToPlayer(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        long rowId = db.insert(MtgTrackerSqlLiteOpen.DECKSPLAYER_TABLE_NAME, BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri decksPlayerUri = ContentUris.withAppendedId(DecksPlayer.getContentUri(), rowId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(decksPlayerUri, null);
            
            return decksPlayerUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertPlayer(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        long rowId = db.insert(MtgTrackerSqlLiteOpen.PLAYERS_TABLE_NAME, BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri playerUri = ContentUris.withAppendedId(Players.getContentUri(), rowId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(playerUri, null);
            
            return playerUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertTcgPlayerCardPriceDetails(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(MtgTrackerSqlLiteOpen.TCGPLAYER_PRICES_TABLE_NAME, BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri pricesUri = ContentUris.withAppendedId(TcgPlayerPrices.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(pricesUri, null);
            
            return pricesUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertCardSharkCardPriceDetails(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(MtgTrackerSqlLiteOpen.CARDSHARK_PRICES_TABLE_NAME, BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri pricesUri = ContentUris.withAppendedId(CardSharkPrices.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(pricesUri, null);
            
            return pricesUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertCardInCardList(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(CardsCardList.getTableName(), BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri cardUri = ContentUris.withAppendedId(CardsCardList.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(cardUri, null);
            
            return cardUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertCardList(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(CardLists.getTableName(), BaseColumns._ID, initialValues);

        if (rowId > 0) {
            Uri cardListUri = ContentUris.withAppendedId(CardLists.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(cardListUri, null);
            
            return cardListUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }


    private Uri insertCardInDeck(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // deck_id is the nullColumnHack here, so empty or null values still insert a row whose
        // deck_id is NULL.
        long rowId = db.insert(MtgTrackerSqlLiteOpen.DECKCARDS_TABLE_NAME, DeckCards.DECK_ID, initialValues);

        if (rowId > 0) {
            Uri deckCardUri = ContentUris.withAppendedId(DeckCards.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(deckCardUri, null);
            
            return deckCardUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    private Uri insertDeck(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // name is the nullColumnHack here, so empty or null values insert a deck with a NULL name.
        long rowId = db.insert(MtgTrackerSqlLiteOpen.DECKS_TABLE_NAME, Decks.NAME, initialValues);

        if (rowId > 0) {
            Uri deckUri = ContentUris.withAppendedId(Decks.getContentUri(), rowId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(deckUri, null);
            
            return deckUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    /**
     * Unlike the other inserts, null values are turned away here and the caller receives null
     * instead of an exception. Empty but non-null values still insert a game, with event set to
     * NULL.
     */
    private Uri insertGame(Uri uri, ContentValues initialValues) {
        // Nothing to insert without values
        if (initialValues == null) return null;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(MtgTrackerSqlLiteOpen.GAMES_TABLE_NAME, Games.EVENT, initialValues);

        if (rowId > 0) {
            Uri gameUri = ContentUris.withAppendedId(Games.getContentUri(), rowId);
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(gameUri, null);

            return gameUri;
        }

        throw new SQLException(FAILED_TO_INSERT_ROW_ERROR + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Constructs a new query builder and sets its table name
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    	if (sUriMatcher == null) getContext();
    	
        switch (sUriMatcher.match(uri)) {
        case GAMES:
            // The INNER JOIN drops any game whose opponent_id has no matching players row. A
            // column name found in both tables must carry a table prefix in projection, selection
            // and sort order, or SQLite rejects it as ambiguous.
            qb.setTables("games INNER JOIN players" + 
            			" ON games." + Games.OPPONENT_ID + 
            			" = players." + Players._ID);
            break;
        case DECKS:
            qb.setTables(MtgTrackerSqlLiteOpen.DECKS_TABLE_NAME);
            break;
        case DECKCARDS:
            qb.setTables(MtgTrackerSqlLiteOpen.DECKCARDS_TABLE_NAME);
            break;
        case PLAYERS:
            qb.setTables(MtgTrackerSqlLiteOpen.PLAYERS_TABLE_NAME);
            break;
        case DECKSPLAYER:
            // Only decksplayer rows whose deck_id matches a deck are returned, and each one
            // carries that deck's columns. Shared column names need a table prefix, as with games.
            qb.setTables("decksplayer INNER JOIN decks" 
            			+ " ON decksplayer." + DecksPlayer.DECK_ID 
            			+ " = decks." + Decks._ID);
            break;
        case CARD_LIST:
            qb.setTables(CardsCardList.getTableName());
            break;
        case TCGPLAYER_PRICES:
            qb.setTables(MtgTrackerSqlLiteOpen.TCGPLAYER_PRICES_TABLE_NAME);
            break;
        // The stats paths have no table of their own. Each runs over games alone, without the join
        // to players, and is grouped by the first projected column. For example, a projection of
        // {opponent, count(*)} returns one row per opponent with that opponent's game count.
        // projection must therefore be non-null and hold at least one entry, or indexing it
        // throws.
        case STATS_BY_OPPONENT:
        	// Grouped by the first projected column
        	return queryStats(
        			uri, projection, projection[0], selection, selectionArgs, sortOrder);
        case STATS_BY_DECK:
        	return queryStats(
        			uri, projection, projection[0], selection, selectionArgs, sortOrder);
        case STATS_BY_OPPONENT_DECK:
        	return queryStats(
        			uri, projection, projection[0], selection, selectionArgs, sortOrder);
        case TRADES:
            qb.setTables(MtgTrackerSqlLiteOpen.TRADES_TABLE_NAME);
            break;
        case CARDSHARK_PRICES:
            qb.setTables(MtgTrackerSqlLiteOpen.CARDSHARK_PRICES_TABLE_NAME);
            break;
        case CARD_LIST_LIST:
            qb.setTables(CardLists.getTableName());
            break;

        default:
            throw new IllegalArgumentException(UNKNOWN_URI_ERROR + uri);
        }
        
        // Does the query against a read-only version of the database
        Cursor c = qb.query(mHelper.getReadableDatabase(),/*projection*/ projection, /*selection*/ selection,
                /*selectionArgs*/ selectionArgs, null /*groupBy*/, null /*having*/, /*sortOrder*/ sortOrder);

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor watches the caller's URI and its descendants, so the item URI notified by an
        // insert into the same table reaches it.
        return c;
    }

    /**
     * Runs an aggregate query on games with the given GROUP BY and no HAVING clause. The cursor
     * watches the stats URI passed in, not the games URI, so it hears only notifications sent to
     * that URI or to URIs beneath it.
     */
    private Cursor queryStats(Uri uri, String[] projection, String groupBy, String 
    		selection, String[] selectionArgs, String sortOrder) {
        // Constructs a new query builder and sets its table name
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(MtgTrackerSqlLiteOpen.GAMES_TABLE_NAME);
        // Does the query against a read-only version of the database
        Cursor c = qb.query(mHelper.getReadableDatabase(), /*projection*/projection, /*selection*/selection,
                /*selectionArgs*/selectionArgs, groupBy, /*having*/ null, /*sortOrder*/ sortOrder);

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = null;
		
        // Routes to a handler based on the incoming URI
    	switch (sUriMatcher.match(uri)) {
        case GAMES:
        	table = MtgTrackerSqlLiteOpen.GAMES_TABLE_NAME;
            break;
        case DECKS:
            table = MtgTrackerSqlLiteOpen.DECKS_TABLE_NAME;
            break;
        case DECKCARDS:
            table = MtgTrackerSqlLiteOpen.DECKCARDS_TABLE_NAME;
            break;
        case PLAYERS:
            table = MtgTrackerSqlLiteOpen.PLAYERS_TABLE_NAME;
            break;
        case DECKSPLAYER:
            table = MtgTrackerSqlLiteOpen.DECKSPLAYER_TABLE_NAME;
            break;
        case CARD_LIST:
            table = CardsCardList.getTableName();
            break;
        case TCGPLAYER_PRICES:
        	table = MtgTrackerSqlLiteOpen.TCGPLAYER_PRICES_TABLE_NAME;
            break;
        case TRADES:
            table = MtgTrackerSqlLiteOpen.TRADES_TABLE_NAME;
            break;
        case CARDSHARK_PRICES:
            table = MtgTrackerSqlLiteOpen.CARDSHARK_PRICES_TABLE_NAME;
            break;
        case CARD_LIST_LIST:
        	table = CardLists.getTableName();
            break;
        // An unmatched URI, including the stats paths and item URIs, yields a count of 0 here,
        // whereas delete, insert and getType throw for it.
        default:
            return 0;
        }

		// A null selection updates every row of the table, and the return value is the number of
		// rows changed.
		int cnt = mHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return cnt;
	}

    /**
     * These columns are shared by both price tables. The interface is package-private, so code
     * outside the package reaches these names only through TcgPlayerPrices and CardSharkPrices.
     */
    interface Prices extends BaseColumns {
        String SET_ID = "set_id";
        String CARD_ID = "card_id";
        String TIMESTAMP = "timestamp";
    }
    
    /** 
     * Binds to fields holding PlayBase data.
     */
    public abstract static class PlayBaseColumns implements BaseColumns {
        /**
         * abstract blocks direct instances, and the private constructor lets only classes nested
         * in this file extend it.
         */
        public static final String TAP = "tapped";
        public static final String CARD_NAME = "cardName";
        public static final String CARD_ID = "cardId";
        public static final String CARD_TYPE_INT = "cardTypeInt";
        public static final java.lang.String CARD_CMC = "cmc";
        public static final String CARD_TYPE = "cardType";
        public static final String CARD_COST = "cardCost";

        // This class cannot be instantiated
        private PlayBaseColumns() {}
    }

    /**
     * Binds to fields holding Trades data.
     */
    public static final class Trades implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
    	private Trades() {}
        
        private static Uri mContentUri;
        public static final String TRADE_IN = "trade_in";
        public static final String TRADE_OUT = "trade_out";
        public static final String CARD_ID = "card_id";
        public static final String CARD_NAME = "card_name";
        public static final String CARD_COST = "card_cost";
        public static final String CARD_TYPE = "card_type";
        public static final String SET_SHORT_NAME = "set_name";
        
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	// Every getContentUri needs init or onCreate to have set the authority first.
        	// Otherwise it fails fast instead of building a URI that contains "null".
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	// Built on first use and then kept, so it reflects the authority current at that first
        	// call.
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/trades");
        	return mContentUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.trade";

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.brisavia.trade";
    }

    /**
     * Binds to fields holding DecksPlayer data.
     */
    public static final class DecksPlayer implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private DecksPlayer() {}
        
        private static Uri mContentUri;
        public static final String PLAYER_ID = "player_id";
        public static final String DECK_ID = "deck_id";
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/decksplayer");
        	return mContentUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.deckplayer";

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.brisavia.deckplayer";
    }

    /**
     * Binds to fields holding Players data.
     */
    public static final class Players implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private Players() {}
        
        private static Uri mContentUri;
        public static final String NAME = "name";
        public static final String DCI = "dci";
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/players");
        	return mContentUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.player";

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.brisavia.player";
    }

    
    /**
     * Binds to fields holding TcgPlayer price data.
     */
    public static final class TcgPlayerPrices implements
    			MtgTrackerContentProvider.Prices, BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private TcgPlayerPrices() {}
        
        private static Uri mContentUri;
        public static final String TCGPLAYER_ID = "tcgplayerId";
        public static final String PRICE_LOW = "price_low";
        public static final String PRICE_AVG = "price_avg";
        public static final String PRICE_HI = "price_hi";
        public static final String PRICE_FOIL = "price_foil";
        public static final String URL = "url";

        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/prices");
        	return mContentUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.price";
    }

    /**
     * Binds to fields holding CardShark price data.
     */
    public static final class CardSharkPrices implements Prices, BaseColumns {

    	// This class cannot be instantiated
        @SuppressWarnings("unused")
		private CardSharkPrices() {}
        
        private static Uri mContentUri;
        public static final String PRICE = "price";
        public static final String PRICE_FOIL = "price_foil";
        public static final String URL = "url";

        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/csprices");
        	return mContentUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.csprice";
    }

    /**
     * Binds to fields holding Match deck card data.
     */
    public static final class DeckCards implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private DeckCards() {}
        
        private static Uri mContentUri;
        public static final String AMOUNT = "amount";
        public static final String SB_AMOUNT = "sb_amount";
        public static final String DECK_ID = "deck_id";
        public static final String CARD_NAME = "card_name";
        public static final String CARD_COST = "card_cost";
        public static final String CARD_ID = "card_id";
        public static final String CARD_CMC = "card_cmc_int";
        public static final String CARD_TYPE = "card_type";
        public static final String CARD_TYPE_LINE = "card_type_line";
        /**
         * The type codes are plain ints. Changing one alters the meaning of any value already
         * written with it.
         */
        public static final int CARDTYPE_SPELL = 0;
        public static final int CARDTYPE_LAND = 1;
        public static final int CARDTYPE_CREATURE = 2;
        public static final int CARDTYPE_GENERAL = 3;
        public static final int CARDTYPE_INSTANT = 4;
        public static final int CARDTYPE_ARTIFACT = 5;
        public static final int CARDTYPE_SORCERY = 6;
        public static final int CARDTYPE_ENCHANTMENT = 7;
        public static final int CARDTYPE_PLANESWALKER = 8;
        public static final int CARDTYPE_PLANE = 9;
        public static final int CARDTYPE_SCHEME = 10;
        public static final int CARDTYPE_PHENOMENON = 11;
        public static final int CARDTYPE_OATHBREAKER = 12;
        public static final int CARDTYPE_SIGNATURE_SPELL = 13;
        public static final String VALID_IN_FORMAT = "valid_in_format";
        
        /**
         * The different validity values.
         */
        public static final int VALIDITY_UNKNOWN = 0;
        /**
         * INVALID_COPIES is 4, not 3, so a check over the range 0 to 3 would miss it. Compare
         * against these constants instead.
         */
        public static final int VALIDITY_VALID = 1;
        public static final int VALIDITY_INVALID = 2;
        public static final int VALIDITY_INVALID_COPIES = 4;
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/deckcards");
        	return mContentUri; 
        }
        
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.deckcard";
    }
    
    /**
     * Binds to fields holding cardList data.
     */
    public static final class CardLists implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private CardLists() {}

        private static Uri mContentUri;
        public static final String NAME = "name";         
        /**
         * These repeat the two values declared in CardsCardList.
         */
        public static final int CARDLIST_WISHLIST = 0;
        public static final int CARDLIST_COLLECTION = 1;
        
        /**
         * The table name doubles as the URI path and as the MIME subtype. populateUriMatcher and
         * delete, query and update also call this method, so renaming it moves all of them
         * together.
         */
        public static String getTableName() { return "cardListsList"; }            
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/" + getTableName());
        	return mContentUri; 
        }
        
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia." + getTableName();

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.brisavia." + getTableName();
    }    

    /**
     * Binds to fields holding the cards of a card list.
     */
    public static final class CardsCardList implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private CardsCardList() {}

        private static Uri mContentUri;
        public static final String LIST_ID = "list_id";
        
        public static final int CARDLIST_WISHLIST = 0;
        public static final int CARDLIST_COLLECTION = 1;
        
        public static final String AMOUNT = "amount";
        public static final String CARD_NAME = "card_name";
        public static final String CARD_COST = "card_cost";
        public static final String CARD_ID = "card_id";
        public static final String CARD_TYPE = "card_type";
        public static final String SET_SHORT_NAME = "set_name";
        
    	/**
    	 * As with CardLists, this one name is the table, the URI path and the MIME subtype, and
    	 * the matcher and the data methods read it through this call.
    	 */
    	public static String getTableName() {
                return "cardsList";
        }
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/" + getTableName());
        	return mContentUri; 
        }
        
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia." + getTableName();

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.brisavia." + getTableName();
    }

    /**
     * Binds to fields holding Decks data.
     */
    public static final class Decks implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private Decks() {}

        private static Uri mContentUri;
        public static final String NAME = "name";
        public static final String COLORS = "colors";
        public static final String NOTES = "notes";
        public static final String TYPE = "type";
        /**
         * Format codes run from 0 to 13 with no gaps, and FORMAT_ALL is the largest.
         */
        public static final int FORMAT_UNKNOWN = 0;
        public static final int FORMAT_BLOCK = 1;
        public static final int FORMAT_STANDARD = 2;
        public static final int FORMAT_PAUPER = 3;
        public static final int FORMAT_LEGACY = 4;
        public static final int FORMAT_VINTAGE = 5;
        public static final int FORMAT_EDH = 6;
        public static final int FORMAT_MODERN = 7;
        public static final int FORMAT_TINY_LEADERS = 8;
        public static final int FORMAT_DUEL_COMMANDER = 9;
        public static final int FORMAT_OATHBREAKER = 10;
        public static final int FORMAT_PIONEER = 11;
        public static final int FORMAT_HISTORIC = 12;
        public static final int FORMAT_ALL = 13;
        
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = Uri.parse("content://" + sAuthority + "/decks");
        	return mContentUri; 
        }
        
        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.deck";
    }

    /**
     * Binds to fields holding Match data.
     */
    public static final class Games implements BaseColumns {
        // This class cannot be instantiated
        @SuppressWarnings("unused")
		private Games() {}

        public static final String DATE = "date";
        public static final String OPPONENT = "opponent";
        public static final String OPPONENT_ID = "opponent_id";
        public static final String OPPONENT_DECK = "opponent_deck";
        public static final String WIN = "win";
        public static final String DECK = "deck";
        public static final String EVENT = "event";
        public static final String PLAYER = "player";
        public static final String PLAYER_ID = "player_id";
        private static Uri mContentUri;
        private static Uri mContentOpponentUri;
        private static Uri mContentDeckUri;
        private static Uri mContentOpponentDeckUri;
        /**
         * The content URI for this table.
         */
        public static Uri getContentUri() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentUri == null) mContentUri = 
        		Uri.parse("content://" + sAuthority + "/games");
        	return mContentUri; 
        }

        /**
         * The content URI for a "stats by opponent table" contained in this table.
         */
        public static Uri getContentUriByOpponent() {
        	// The three stats URIs share the authority but route to grouped queries over games.
        	// Through them, insert and delete throw and update changes nothing.
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentOpponentUri == null) mContentOpponentUri = 
        		Uri.parse("content://" + sAuthority + "/" + "stats_opponent");
        	return mContentOpponentUri; 
        }

        /**
         * The content URI for a "stats by deck table" contained in this table.
         */
        public static Uri getContentUriByDeck() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}

        	if (mContentDeckUri == null) mContentDeckUri = 
        		Uri.parse("content://" + sAuthority + "/" + 
        		"stats_deck");
        	return mContentDeckUri; 
        }

        /**
         * The content URI for a "stats by opponent deck table" 
         * contained in this table.
         */
        public static Uri getContentUriByOpponentDeck() {
        	if (sAuthority == null) {
        		throw new IllegalStateException("Init was not called");
        	}
        	
        	if (mContentOpponentDeckUri == null) mContentOpponentDeckUri = 
        		Uri.parse("content://" + sAuthority + "/" + 
        		"stats_opponent_deck");
        	return mContentOpponentDeckUri; 
        }

        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.brisavia.game";
    }
}
