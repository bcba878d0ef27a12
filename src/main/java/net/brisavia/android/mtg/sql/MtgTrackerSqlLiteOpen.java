/*
 * Manages the app's SQLite database file: it creates the base tables, migrates older schemas, and
 * copies the file to and from a gzip backup on external storage. Schema changes come from two
 * sources. The first is hard-coded statements that run only for old versions. The second is
 * per-version asset scripts run through executeSqlFile, which skips failing statements and missing
 * files. backup writes the compressed database plus a one-byte version file. restore overwrites
 * the live file from that backup and then replays onUpgrade from the stored version, so an older
 * backup is migrated as it is restored.
 */
package net.brisavia.android.mtg.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.brisavia.android.mtg.BuildConfig;

public class MtgTrackerSqlLiteOpen extends SQLiteOpenHelper {

    private static final String TAG = MtgTrackerSqlLiteOpen.class.getSimpleName();
 
    /**
     * The helper and getDatabasePath in backup and restore both use this one name, so the live
     * file and its backup copy share it.
     */
    private static final String DATABASE_NAME = "mtgtracker.db";
 
    /**
     * Table name constants for the package (players and trades also public); onCreate and
     * onUpgrade write their statements with literal table names instead.
     */
    public static final String PLAYERS_TABLE_NAME = "players";
    static final String DECKS_TABLE_NAME = "decks";
    static final String DECKSPLAYER_TABLE_NAME = "decksplayer";
    static final String GAMES_TABLE_NAME = "games";
    static final String DECKCARDS_TABLE_NAME = "deckcards";
    static final String WISHLIST_TABLE_NAME = "wishlist";
    public static final String TRADES_TABLE_NAME = "trades";
    static final String TCGPLAYER_PRICES_TABLE_NAME = "prices";
    static final String CARDSHARK_PRICES_TABLE_NAME = "csprices";
 
    /**
     * Kept for getDatabasePath in backup and restore and for getAssets in executeSqlFile.
     */
    private Context mContext;
 
    public MtgTrackerSqlLiteOpen(Context context) {
        // BuildConfig.DB_VERSION is also the script bound in onCreate, the byte written by backup
        // and the target in restore.
        super(context, DATABASE_NAME, null, BuildConfig.DB_VERSION);
        mContext = context;
    }

    // Create initial database structure
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// deckcards is created here in its full shape, including sb_amount, card_id, card_type and
    	// valid_in_format, which onUpgrade adds one by one to older databases.
    	String sqlGames = "CREATE TABLE games (_id INTEGER PRIMARY KEY,date LONG,deck TEXT,event TEXT,opponent_deck TEXT,win BOOLEAN);";
    	db.execSQL(sqlGames);

    	String sqlDecks = "CREATE TABLE decks (_id INTEGER PRIMARY KEY,name TEXT,type TEXT);";
    	db.execSQL(sqlDecks);
    	
    	String sqlDeckCards = "CREATE TABLE deckcards (_id INTEGER PRIMARY KEY,card_name TEXT,deck_id INTEGER,amount INTEGER, sb_amount INTEGER, card_id LONG, card_type INTEGER, valid_in_format INTEGER);";
    	db.execSQL(sqlDeckCards);
    
    	db.execSQL(QUERY_WISHLIST_CREATE);

    	db.execSQL(QUERY_PRICES_CREATE);

        // Runs update_0.sql through update_(DB_VERSION-1).sql so a fresh install gets every
        // scripted change; with version 18 that is update_0 to update_17, and any script that is
        // absent is only logged.
        for (long i = 0; i < BuildConfig.DB_VERSION; ++i) {
        	executeSqlFile(db, "update_" + i + ".sql");
        }
    }
    /**
     * Shared by onCreate and the version-17 step of onUpgrade, so a rebuilt prices table matches a
     * freshly created one.
     */
    private static final String QUERY_PRICES_CREATE = "CREATE TABLE prices (_id INTEGER PRIMARY KEY,card_id INTEGER, set_id INTEGER, timestamp LONG, price_hi FLOAT, price_avg FLOAT, price_low FLOAT, tcgplayerId LONG );";

    private static final String QUERY_WISHLIST_CREATE = "CREATE TABLE wishlist (_id INTEGER PRIMARY KEY,card_id INTEGER, card_name TEXT, wish INTEGER, own INTEGER );";

    // Apply needed db updates
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Each block runs only for databases older than its threshold, in ascending order, so an
    	// old database gets every later step; oldVersion 11 skips the first two blocks but runs
    	// the <12, <15, <17 and <18 blocks.
    	if (oldVersion < 10) {
    		String sqlDeckCards = "CREATE TABLE deckcards (_id INTEGER PRIMARY KEY,card_name TEXT, deck_id INTEGER, amount INTEGER );";
    		db.execSQL(sqlDeckCards);
    	}
    	if (oldVersion < 11) {
    		String sqlDeckCardsUp = "ALTER TABLE deckcards ADD sb_amount INTEGER ;";
    		db.execSQL(sqlDeckCardsUp);
    	}
    	if (oldVersion < 12) {
    		String sqlMagicCardsUp = "ALTER TABLE deckcards ADD card_id LONG ;";
    		db.execSQL(sqlMagicCardsUp);
    		sqlMagicCardsUp = "ALTER TABLE deckcards ADD card_type INTEGER ;";
    		db.execSQL(sqlMagicCardsUp);
    	}
    	if (oldVersion < 15) {
    		// Dropping and recreating discards any wishlist rows that existed before version 15.
    		db.execSQL("DROP TABLE IF EXISTS wishlist");
    		db.execSQL(QUERY_WISHLIST_CREATE);
    	}
    	if (oldVersion < 17) {
    		db.execSQL("DROP TABLE IF EXISTS prices");
    		db.execSQL(QUERY_PRICES_CREATE);
    	}
        if (oldVersion < 18) {
            db.execSQL("ALTER TABLE deckcards ADD valid_in_format INTEGER ;");
        }
    	// Run all update scripts from oldVersion to newVersion.
        for (long i = oldVersion; i < newVersion; ++i) {
        	// For oldVersion 16 and newVersion 18 this runs update_16.sql and update_17.sql; no
        	// script named after newVersion itself is run.
        	executeSqlFile(db, "update_" + i + ".sql");
        }
    	
       	// Always run the safety migration script at the end
        executeSqlFile(db, "migration_safe.sql");

    }
    
    /**
     * Resolved once when the class loads; backup writes into this directory and restore reads from
     * it.
     */
    private static final File SDCARD_BASE_DIR = new File(Environment.getExternalStorageDirectory(), "mtgtracker/backup/");

    /**
     * Holds a single byte, the schema version at backup time, read back by restore.
     */
    private static final String VERSION_FILE = "version.txt";
    
    public boolean backup() {
    	 // The result of mkdirs is ignored; if the directory can't be made, opening the output
    	 // file throws and backup returns false.
    	 SDCARD_BASE_DIR.mkdirs();

    	 File out = new File(SDCARD_BASE_DIR, DATABASE_NAME);
    	 try
    	 {
    	     // Opening the stream truncates any earlier backup with the same name.
    	     GZIPOutputStream fileOutputStream = new GZIPOutputStream(new FileOutputStream(out));
    	 
    	     String sfPath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
	         InputStream sfStream = new FileInputStream(sfPath);
    	     byte[] buffer = new byte[1024];
    	     int length;
    	     // Copies in 1 KiB chunks until read returns -1 at end of file.
    	     while ((length = sfStream.read(buffer)) > 0){
    	    	 fileOutputStream.write(buffer, 0, length);
    	     }
    	     fileOutputStream.flush();
    	     // Closing the gzip stream writes its trailer; until then the backup is not a complete
    	     // gzip file.
    	     fileOutputStream.close();
    	     sfStream.close();
	         
    	     File version = new File(SDCARD_BASE_DIR, VERSION_FILE);
    	     
    	     FileOutputStream versionStream = new FileOutputStream(version);
	         // OutputStream.write(int) stores only the low 8 bits, so only versions 0 to 255 come
	         // back unchanged from read() in restore.
	         versionStream.write(BuildConfig.DB_VERSION);
	         versionStream.flush();
	         versionStream.close();

	         
	     }catch(Exception e){
	         // Any exception, from I/O or otherwise, is printed and reported as false; files
	         // already written are left as they are.
	         e.printStackTrace();
	         return false;
	     }
	     return true;
    }
    
    public boolean restore(){

        try {
            // Opening once makes the helper create the database file and its directory if they are
            // missing, so copyDataBase has a destination path.
            SQLiteDatabase db = getReadableDatabase();
            db.close();
            
            // Copy backup to database file
            copyDataBase();
            
            // Closes the helper's cached connection so the next getWritableDatabase opens the file
            // just copied in, not the old one.
            close();
            
      	 	File version = new File(SDCARD_BASE_DIR, VERSION_FILE);
      	 	FileInputStream versionStream = new FileInputStream(version);
      	 	// read() returns the first byte of the file, or -1 if the file is empty.
      	 	int oldVersion = versionStream.read();
      	 	versionStream.close();
      	 	
            // Migrates from the backup's version to the current one; a backup at 16 with version
            // 18 runs the <17 and <18 blocks, update_16.sql, update_17.sql and migration_safe.sql.
            onUpgrade(getWritableDatabase(), oldVersion, BuildConfig.DB_VERSION);

    	 } catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
            
        return true;
    }
    
    /**
     * Decompresses the backup over the live database path, replacing its contents; restore calls
     * it while its own connection is closed.
     */
    private void copyDataBase() throws IOException{
    	 	File in = new File(SDCARD_BASE_DIR, DATABASE_NAME);
    	 	GZIPInputStream fileInputStream = new GZIPInputStream(new FileInputStream(in));
    	 
    	 	String df = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
	 	 	OutputStream datastream = new FileOutputStream(df);
	         
	 	 	byte[] buffer = new byte[1024];
	 	 	int length;
	 	 	while ((length = fileInputStream.read(buffer)) > 0){
	 	 		datastream.write(buffer, 0, length);
	 	 	}
	 	 	
	 	 	//Close the streams
	 	 	datastream.flush();
    	     datastream.close();
    	     fileInputStream.close();
    }
    
    private void executeSqlFile(SQLiteDatabase db, String file) {
    	InputStream in = null; 
     	try {
    		in = mContext.getAssets().open(file);
    		BufferedReader bis = new BufferedReader(new InputStreamReader(in));
    		for(String line = bis.readLine(); line != null; line = bis.readLine()) {
    			if (line.length() > 0 && ! line.startsWith("/*")) {
    				try {
    					db.execSQL(line);
    				}
    				catch (SQLException e) {
    					// Ignore statements that fail
    				}
    			}
    		}
    	} catch (IOException e) {
    		// Any IOException ends the file quietly, whether the asset is missing or reading stops
    		// partway; lines already executed stay applied.
    		Log.i(TAG, file + " does not require a migration");
    	} finally {
    		try {
    			if (in != null) in.close();
    		} catch (IOException e) {
    		}
    	}
    }

}
