/*
 * Serves the card database through a ContentProvider. init reads the authority from a string
 * resource and builds the static URI matcher that query, getType and insert rely on, so init, or
 * createAuthority, must run before any of them and before any getContentUri call. The nested
 * column classes name table columns and lazily build content URIs from that shared authority.
 * query maps each URI to a table or a join, and the *_WHERE constants are selections written for
 * the cards and cardsets join; insert only adds card rows, while delete and update change nothing.
 */
package net.brisavia.android.mtg.sql;

import android.app.SearchManager;
import android.content.ContentProvider;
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

import java.util.HashMap;
import java.util.Map;

import net.brisavia.android.mtg.R;

public class MtgContentProvider extends ContentProvider {
	/**
	 * Set by init; each getContentUri throws IllegalStateException while it is still null.
	 */
	private static String mAuthority;

	/**
	 * Drops rows whose set has tournamentValid = 0; it names cardsets columns, so the query must
	 * include that table.
	 */
	public static final String ONLY_VALID_SETS_WHERE =
			MtgSqlLiteOpen.CARDSETS_TABLE_NAME+
					"."+
					CardSets.SET_ID +
					" NOT IN (SELECT "+Sets._ID+" FROM "+MtgSqlLiteOpen.SETS_TABLE_NAME+" WHERE "+Sets.TOURNAMENT_VALID+" = 0)";

	/**
	 * Two ? placeholders, both taking a format name: the first keeps rows whose set is listed for
	 * that format in setsformat, the second drops cards listed for it in bannedformat, and rows
	 * with special nonzero are excluded too. Example: selectionArgs {f, f} for format f. It names
	 * both cards and cardsets, which only the advanced URI joins.
	 */
	public static final String FORMAT_WHERE = 
			MtgSqlLiteOpen.CARDSETS_TABLE_NAME+
					"."+
					CardSets.SET_ID +
					" IN (SELECT "+SetsFormat.SET_ID+" FROM "+MtgSqlLiteOpen.SETS_FORMAT_TABLE_NAME+" WHERE "+SetsFormat.FORMAT_NAME+" = ?)"
					+ "AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + "." + Cards._ID +
					" NOT IN (SELECT "+BannedFormat.CARD_ID+" from "+MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME+" WHERE "+BannedFormat.FORMAT_NAME+" = ?)"
					+ " AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + ".special=0";

	/**
	 * Like FORMAT_WHERE, but the set test is the tournament-valid check instead of a format list,
	 * leaving one ? for the banned-list format name.
	 */
	public static final String ETERNAL_FORMAT_WHERE = 
			MtgSqlLiteOpen.CARDSETS_TABLE_NAME+
					"."+
					CardSets.SET_ID +
					" NOT IN (SELECT "+Sets._ID+" FROM "+MtgSqlLiteOpen.SETS_TABLE_NAME+" WHERE "+Sets.TOURNAMENT_VALID+" = 0)"
					+ "AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + "." + Cards._ID +
					" NOT IN (SELECT "+BannedFormat.CARD_ID+" from "+MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME+" WHERE "+
					BannedFormat.FORMAT_NAME+" = ?)"
					+ " AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + ".special=0";

	/**
	 * ETERNAL_FORMAT_WHERE narrowed further to cardsets rows with rarity 'C' or 'L'; it still
	 * takes one ? for the banned-list format.
	 */
	public static final String PAUPER_FORMAT_WHERE = 
			MtgSqlLiteOpen.CARDSETS_TABLE_NAME+
					"."+
					CardSets.SET_ID +
					" NOT IN (SELECT "+Sets._ID+" FROM "+MtgSqlLiteOpen.SETS_TABLE_NAME+" WHERE "+Sets.TOURNAMENT_VALID+" = 0)"
					+ "AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + "." + Cards._ID +
					" NOT IN (SELECT "+BannedFormat.CARD_ID+" from "+MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME+" WHERE "+
					BannedFormat.FORMAT_NAME+" = ?)"
					+ " AND " +
					MtgSqlLiteOpen.CARDS_TABLE_NAME + ".special=0"
					+ " AND (" +
					MtgSqlLiteOpen.CARDSETS_TABLE_NAME + "." + CardSets.RARITY + " = 'C'" +
					" OR "+
					MtgSqlLiteOpen.CARDSETS_TABLE_NAME + "." + CardSets.RARITY + " = 'L')";

	/**
	 * Built only in createAuthority; until then it is null and query, getType and insert fail on
	 * their first match call.
	 */
	private static UriMatcher sUriMatcher;

	public static void init(Context context) {
		mAuthority = createAuthority(context);
	}

	/**
	 * Returns the authority without storing it in mAuthority, but it rebuilds the shared matcher
	 * on every call, replacing any earlier one.
	 */
	public static String createAuthority(Context context) {
		String AUTHORITY = context.getString(R.string.mtg_cp_auth);
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.CARDS_TABLE_NAME, CARDS);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.CARDS_TABLE_NAME+"/#", CARD);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.SETS_TABLE_NAME, SETS);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.SETS_TABLE_NAME+"/#", SET);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.CARDSETS_TABLE_NAME, CARDSET);
		sUriMatcher.addURI(AUTHORITY, "advanced", ADVANCED);
		// The * segment is the typed search text; query reads it back with getLastPathSegment.
		sUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SUGGESTIONS);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.SETS_FORMAT_TABLE_NAME, SETSFORMAT);
		sUriMatcher.addURI(AUTHORITY, MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME, BANNEDFORMAT);
		return AUTHORITY;
	}

	public static final class Cards implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.brisavia.card";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.brisavia.card";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String COST = "cost";
		public static final String CMC = "cmc";
		public static final String TEXT = "text";
		public static final String POW_TGH = "pow_tgh";
		public static final String TRANSFORM_ID = "transform_id";
		public static final String STRIPPED_TYPE = "strippedType";
		public static final String FULL_NAME = "fullName";
		/**
		 * getProjectionMap hands out this array itself, so a caller changing an element changes it
		 * for every later caller.
		 */
		private static String[] sProyectionMap = { NAME,_ID,COST,TYPE,TEXT,POW_TGH,CMC };

		private static Uri mContentUri;
		public static String[] getProjectionMap() {
			return sProyectionMap;
		}

		public static Uri getContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			// Cached on first use; later calls return the same Uri even if init runs again with
			// another authority.
			if (mContentUri == null) {
				mContentUri = Uri.parse("content://" + mAuthority + "/" + MtgSqlLiteOpen.CARDS_TABLE_NAME);
			}
			return mContentUri;
		}

		/**
		 * Not cached: each call parses a new Uri for the advanced join path.
		 */
		public static Uri getAdvancedContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			return Uri.parse("content://" + mAuthority + "/advanced");
		}

		private Cards() {
			// Nothing to instantiate here
		}
	}

	/**
	 * Column names of the setsformat table, which FORMAT_WHERE and the SETSFORMAT join use to tie
	 * set ids to a format name.
	 */
	public static final class SetsFormat implements BaseColumns {
		public static final String SET_ID = "set_id";
		public static final String FORMAT_NAME = "format";

		private static Uri mContentUri;

		public static Uri getContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			if (mContentUri == null) {
				mContentUri = Uri.parse("content://" + mAuthority + "/" + MtgSqlLiteOpen.SETS_FORMAT_TABLE_NAME);
			}
			return mContentUri;
		}

		private SetsFormat() {
			// Nothing to instantiate here
		}
	}
	/**
	 * Column names of the bannedformat table, whose card ids the format selections exclude for a
	 * given format name.
	 */
	public static final class BannedFormat implements BaseColumns {
		public static final String CARD_ID = "card_id";
		public static final String FORMAT_NAME = "format";

		private static Uri mContentUri;

		public static Uri getContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			if (mContentUri == null) {
				mContentUri = Uri.parse("content://" + mAuthority + "/" + MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME);
			}
			return mContentUri;
		}

		private BannedFormat() {
			// Nothing to instantiate here
		}
	}
	/**
	 * Column names of the sets table; tournamentValid = 0 is what the tournament-valid selections
	 * exclude.
	 */
	public static final class Sets implements BaseColumns {
		public static final String SHORT_NAME = "shortName";
		public static final String NAME = "set_name";
		public static final String CARDSHARK_NAME = "cardSharkName";
		public static final String TCGPLAYER_NAME = "tcg_player_id";
		public static final String IMAGE_DIR = "imageDir";
		public static final String TOURNAMENT_VALID = "tournamentValid";

		private static Uri mContentUri;

		public static Uri getContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			if (mContentUri == null) {
				mContentUri = Uri.parse("content://" + mAuthority + "/" + MtgSqlLiteOpen.SETS_TABLE_NAME);
			}
			return mContentUri;
		}

		private Sets() {
			// Nothing to instantiate here
		}
	}

	/**
	 * Column names of the cardsets table, which the advanced URI joins to cards through card_id.
	 */
	public static final class CardSets implements BaseColumns {
		public static final String CARD_ID = "card_id";
		public static final String SET_ID = "set_id";
		public static final String NUMBER = "number";
		public static final String RARITY = "rarity";
		public static final String MULTIVERSE_ID = "multiverseId";
		public static final String SCRYFALL_ID = "scryfallId";

		private static Uri mContentUri;

		public static Uri getContentUri() {
			if (mAuthority == null) throw new IllegalStateException("need to call init");
			if (mContentUri == null) {
				mContentUri = Uri.parse("content://" + mAuthority + "/" + MtgSqlLiteOpen.CARDSETS_TABLE_NAME);
			}
			return mContentUri;
		}

		private CardSets() {
			// Nothing to instantiate here
		}
	}

	/**
	 * Created in onCreate; its constructor copies the database from the assets when the stored
	 * version is behind DATABASE_VERSION or the file can't be opened.
	 */
	private MtgSqlLiteOpen mHelper;

	// Codes for URI matches
	private static final int CARDS = 1;
	/**
	 * Match codes only need to be distinct; UriMatcher.NO_MATCH (-1) falls to the default
	 * branches.
	 */
	private static final int CARD = 2;
	private static final int SETS = 3;
	private static final int SET = 4;
	private static final int CARDSET = 5;
	private static final int ADVANCED = 7;
	private static final int SETSFORMAT = 8;
	private static final int BANNEDFORMAT = 9;
	private static final int SUGGESTIONS = 6;

	@Override
	public boolean onCreate() {
		// Constructing the helper may copy the bundled database from the assets here, before any
		// query runs.
		mHelper = new MtgSqlLiteOpen(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Chose the MIME type based on incoming URI pattern
		switch (sUriMatcher.match(uri)) {
		// Only card URIs have a type here; sets, cardsets, format and advanced URIs that query
		// serves make this throw IllegalArgumentException.
		case CARDS:
		case SUGGESTIONS:
			return Cards.CONTENT_TYPE;
		case CARD:
			return Cards.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// One readable database serves every branch, including the suggestion branch that returns
		// early.
		SQLiteDatabase db = mHelper.getReadableDatabase();

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case CARDS:
			builder.setTables(MtgSqlLiteOpen.CARDS_TABLE_NAME);
			break;
		case CARD:
			builder.setTables(MtgSqlLiteOpen.CARDS_TABLE_NAME);
			// The id is the second path segment: for cards/42 this appends _id=42. The # pattern
			// admits only digits, so the value is numeric.
			builder.appendWhere(Cards._ID + "=" + uri.getPathSegments().get(1));
			break;
		case SETS:
			builder.setTables(MtgSqlLiteOpen.SETS_TABLE_NAME);
			break;
		case SET:
			builder.setTables(MtgSqlLiteOpen.SETS_TABLE_NAME);
			builder.appendWhere(Sets._ID + "=" + uri.getPathSegments().get(1));
			break;
		case CARDSET:
			builder.setTables(MtgSqlLiteOpen.CARDSETS_TABLE_NAME);
			break;
		case SETSFORMAT:
			// Implicit join of setsformat with sets on the set id; DISTINCT drops rows the
			// projection leaves identical.
			builder.setTables(MtgSqlLiteOpen.SETS_FORMAT_TABLE_NAME+","+MtgSqlLiteOpen.SETS_TABLE_NAME);
			builder.appendWhere(MtgSqlLiteOpen.SETS_FORMAT_TABLE_NAME+"."+SetsFormat.SET_ID+ " = " +MtgSqlLiteOpen.SETS_TABLE_NAME+"."+Sets._ID);
			builder.setDistinct(true);
			break;
		case BANNEDFORMAT:
			builder.setTables(MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME+","+MtgSqlLiteOpen.CARDS_TABLE_NAME);
			builder.appendWhere(MtgSqlLiteOpen.BANNED_FORMAT_TABLE_NAME+"."+BannedFormat.CARD_ID+ " = " +MtgSqlLiteOpen.CARDS_TABLE_NAME+"."+Cards._ID);
			builder.setDistinct(true);
			break;
		case ADVANCED:
			// Join meant for the *_WHERE selections. A card printed in three sets gives three
			// joined rows; with only card columns projected, DISTINCT folds them into one.
			builder.setTables(MtgSqlLiteOpen.CARDS_TABLE_NAME+","+MtgSqlLiteOpen.CARDSETS_TABLE_NAME);
			builder.appendWhere(MtgSqlLiteOpen.CARDS_TABLE_NAME+"."+Cards._ID+" = "+MtgSqlLiteOpen.CARDSETS_TABLE_NAME+"."+CardSets.CARD_ID);
			builder.setDistinct(true);
			break;
		case SUGGESTIONS:
			// The caller's selection and arguments are replaced: typing bolt yields the single
			// argument %bolt%, matched with LIKE against the card name.
			selectionArgs = new String[] {"%"+uri.getLastPathSegment()+"%"};
			builder.setTables(MtgSqlLiteOpen.CARDS_TABLE_NAME);
			Map<String,String> columns = new HashMap<String,String>();
			columns.put(BaseColumns._ID, BaseColumns._ID);
			columns.put(Cards.NAME, Cards.NAME);
			// The map aliases card columns to the names the search framework reads, e.g.
			// suggest_text_1 comes from the name column.
			columns.put(SearchManager.SUGGEST_COLUMN_TEXT_1, Cards.NAME+" AS "+SearchManager.SUGGEST_COLUMN_TEXT_1);
			columns.put(SearchManager.SUGGEST_COLUMN_TEXT_2, Cards.TYPE+" AS "+SearchManager.SUGGEST_COLUMN_TEXT_2);
			columns.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA, Cards.NAME+" AS "+SearchManager.SUGGEST_COLUMN_INTENT_DATA);
			builder.setProjectionMap(columns);
			// Returns before setNotificationUri, so suggestion cursors are not told of later
			// changes.
			return builder.query(db, projection, Cards.NAME + " Like ?", selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Only the non-suggestion branches reach here; the caller's selection is ANDed with any
		// appendWhere clause.
		Cursor c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		if (sUriMatcher.match(uri) != CARDS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// A null ContentValues returns null without touching the database.
		if (initialValues != null) {
			values = initialValues;
		} else {
			return null;
		}
		// Name, type and cost are required; missing any of them returns null and inserts nothing.
		if (values.containsKey(Cards.NAME) &&
				values.containsKey(Cards.TYPE) &&
				values.containsKey(Cards.COST)) {

			// Absent text is stored as an empty string rather than NULL.
			if (!values.containsKey(Cards.TEXT)) {
				values.put(Cards.TEXT, "");
			}
			SQLiteDatabase db = mHelper.getWritableDatabase();
			// Cards.NAME is the null-column hack, used only for empty values, which the checks
			// above rule out.
			long rowId = db.insert(MtgSqlLiteOpen.CARDS_TABLE_NAME, Cards.NAME, values);
			// SQLiteDatabase.insert returns -1 on failure; a new row id such as 17 yields
			// cards/17, and observers of that URI are notified.
			if (rowId > 0) {
				Uri cardUri = ContentUris.withAppendedId(Cards.getContentUri(), rowId);
				getContext().getContentResolver().notifyChange(cardUri, null);
				return cardUri;
			}

			// Reached only when insert returned a non-positive id.
			throw new SQLException("Failed to insert row into " + uri);
		} else {
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are never removed here; every call reports 0 rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Likewise no row is changed; every call reports 0.
		return 0;
	}

}
