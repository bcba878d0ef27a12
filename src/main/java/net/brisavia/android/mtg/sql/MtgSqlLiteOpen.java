package net.brisavia.android.mtg.sql;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Opens a prebuilt database copied from a gzipped asset. The schema is never built here, and the
 * version check is kept in shared preferences.
 */
public class MtgSqlLiteOpen extends SQLiteOpenHelper {
	/**
	 * Version of the database shipped in the assets. A stored version lower than
	 * this one forces the database to be copied again from the assets.
	 */
	public static final int DATABASE_VERSION = 227;
	private static final String DATABASE_NAME = "mtg.db";
	private static final String MTG_DATABASE_PREFERENCES = "mtg_db_prefs";
	private static final String MTG_DATABASE_VERSION = "mtg_db_version";
	
	private Context mContext;

	static final String CARDS_TABLE_NAME = "cards";

	static final String SETS_TABLE_NAME = "sets";

	static final String CARDSETS_TABLE_NAME = "cardsets";
	static final String SETS_FORMAT_TABLE_NAME = "setsformat";
	static final String BANNED_FORMAT_TABLE_NAME = "bannedformat";



	public MtgSqlLiteOpen(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		// Runs in the constructor, so the first construction can block while the asset is copied.
		createDataBaseIfNeeded();
	}

	/**
	 * Creates the database if needed. The database comes form the assets
	 */
	public final void createDataBaseIfNeeded() {
		if (!checkDataBase()) {
			// The database does not exist, create it and copy it from the assets
			try {
				// Opening first makes the database directory and file exist before the copy
				// overwrites the file.
				SQLiteDatabase sqdb = getReadableDatabase();
				sqdb.close(); // Opening creates the database file, then make sure it is closed
				copyDataBase();

				// Close all opened database to force a reopening
				this.close();
				
				// Store the database version in Shared Preferences
				SharedPreferences preferences;
				preferences = mContext.getSharedPreferences(MTG_DATABASE_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// The version is written only after a successful copy, so a failed copy is retried
				// on the next construction.
				editor.putLong(MTG_DATABASE_VERSION, DATABASE_VERSION);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
				// The IOException becomes an Error, which catch (Exception) blocks do not catch.
				throw new Error("Error copying database");
			}

		} 
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {

		// If the saved version is minor than the one included with the apk
		// we must recreate the database to get things working
		SharedPreferences preferences;
		preferences = mContext.getSharedPreferences(MTG_DATABASE_PREFERENCES, Context.MODE_PRIVATE);
		// The default of 1 means a missing preference always forces a copy.
		long parsedDatabaseVersion = preferences.getLong(MTG_DATABASE_VERSION, 1L);
		if (parsedDatabaseVersion < DATABASE_VERSION)
			return false;


		String myPath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}

		// True only if the file could be opened read-only.
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * 
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		GZIPInputStream zis = new GZIPInputStream(mContext.getAssets().open(DATABASE_NAME));
		
		// Path to the just created empty db
		String outFileName = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// Transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = zis.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		zis.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty because upgrades happen by copying the asset again, not by altering tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
