/*
 * Static helpers for deck-level work: exporting a deck as plain text to share or to save on
 * external storage, remembering the last opened deck in the default shared preferences, refreshing
 * card types, and recomputing stored deck colors. getDeckAsString drives both exports. It walks a
 * fixed series of cursors (special cards, lands, creatures, spells or per-type groups, sideboard)
 * and appends one "amount name" line per row under a "//" heading. The card-type refresh runs on a
 * background thread kept in a static field, and starting a new one interrupts the previous one.
 */
package net.brisavia.android.mtg.deck;

import android.app.Activity;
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
import java.io.FileOutputStream;

import net.brisavia.android.mtg.Config;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;

public final class DeckUtils {
	/**
	 * Preference key under which setLatestDeck stores the id that getLatestDeckId reads back.
	 */
	private final static String PREF_LATEST_DECK = "pref_latest_deck";
	
	private DeckUtils() {
		// Private to prevent creation;
	}
	
	/**
	 * Most recently started card-type update thread, shared across calls so that a new request can
	 * interrupt the earlier one.
	 */
	private static Thread updateThread;
	
	/**
	 * Builds the text export and opens the system share chooser with it as plain text; it always
	 * returns true.
	 */
	public static boolean shareDeck(Activity activity, Long deckId, SortMode sortOrder) {
		GoogleAnalyticsTracker.getInstance().trackEvent("deck", "share", "", 1);
		
		String deckString = DeckUtils.getDeckAsString(activity, deckId, sortOrder);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain"); 
		shareIntent.putExtra(Intent.EXTRA_TEXT, deckString ); 
		activity.startActivity(Intent.createChooser(shareIntent, "Share deck")); 
		
		return true;
	}
	
	/**
	 * The column indexes are taken from the special-cards cursor once and reused for every later
	 * cursor. This relies on each DecksDao cursor exposing amount, card_name and sb_amount at the
	 * same positions.
	 */
	public static String getDeckAsString(Context context, Long deckId, SortMode sortOrder) {
		String deckName = DecksDao.getDeckName(context, deckId);
		
		StringBuffer sb = new StringBuffer();
		
		int mainTotal = DecksDao.getDeckMainCount(context, deckId);
		
		sb.append("// Deck: ");
		// For a deck named Burn with 60 main cards, the first line reads "// Deck: Burn (60)".
		sb.append(deckName).append(" (").append(mainTotal).append(")").append("\n");
		
		Cursor cursor = getSpecialCardsCursor(context, deckId);
		
		int amountIndex = cursor.getColumnIndex("amount");
		int cardNameIndex = cursor.getColumnIndex("card_name");
		int sbAmountIndex = cursor.getColumnIndex("sb_amount");
		
		// Only the first special card is written under General, even when the cursor also holds a
		// signature spell.
		if (cursor.getCount() > 0) {
			sb.append("\n// General\n");
			cursor.moveToFirst();
			
			sb.append(cursor.getInt(amountIndex)).append(" ");
			sb.append(cursor.getString(cardNameIndex)).append("\n");
		}
		
		// This setting chooses between one Spells section and the separate per-type sections.
		boolean extended = Config.useExtendedDeckView(context);
		
		cursor.close();
		cursor = DecksDao.getLandsCursor(context, deckId, sortOrder);
		
		// The Lands and Creatures headings are written even when those groups are empty, unlike
		// the extended sections.
		sb.append("\n// Lands\n");
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			
			sb.append(cursor.getInt(amountIndex)).append(" ");
			sb.append(cursor.getString(cardNameIndex)).append("\n");
		}
		
		cursor.close();
		cursor = DecksDao.getCreaturesCursor(context, deckId, sortOrder);
		
		sb.append("\n// Creatures\n");
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			
			sb.append(cursor.getInt(amountIndex)).append(" ");
			sb.append(cursor.getString(cardNameIndex)).append("\n");
		}
		
		if (extended) {
			sb.append(getExtendedBreakdown(context, deckId, amountIndex, cardNameIndex, sortOrder));
		} else {
			sb.append(getSimpleBreakdown(context, deckId, amountIndex, cardNameIndex, sortOrder));
		}
		
		// This closes the creatures cursor; the breakdown helpers open and close their own
		// cursors.
		cursor.close();
		cursor = DecksDao.getSideboardCursor(context, deckId, sortOrder);
		
		sb.append("\n// Sideboard\n");
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			
			// Sideboard lines use the sideboard amount and a "SB: " prefix, for example "SB: 2
			// Duress".
			sb.append("SB: ").append(cursor.getInt(sbAmountIndex)).append(" ");
			sb.append(cursor.getString(cardNameIndex)).append("\n");
		}
		
		cursor.close();
		return sb.toString();
	}
	
	/**
	 * Writes every row of the spells cursor under one Spells heading, which appears even when
	 * there are no rows.
	 */
	private static String getSimpleBreakdown(Context context, Long deckId, int amountIndex, int cardNameIndex, 
		SortMode sortOrder) {
		Cursor cursor = DecksDao.getSpellsCursor(context, deckId, sortOrder);
		String out = "\n// Spells\n";
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			
			out += cursor.getInt(amountIndex) + " "
				+ cursor.getString(cardNameIndex) + "\n";
		}
		
		cursor.close();
		return out;
	}
	
	/**
	 * Writes Instants, Sorceries, Enchantments, Artifacts, Planeswalkers and Other in that order.
	 * The heading of any group without rows is skipped, so a deck with none of these returns an
	 * empty string.
	 */
	private static String getExtendedBreakdown(Context context, Long deckId, int amountIndex, int cardNameIndex, 
		SortMode sortOrder) {
		Cursor cursor = DecksDao.getInstantsCursor(context, deckId, sortOrder);
		
		String out = "";
		
		if (cursor.getCount() > 0) {
			out += "\n// Instants\n";
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		cursor = DecksDao.getSorceriesCursor(context, deckId, sortOrder);
		
		if (cursor.getCount() > 0) {
			out += "\n// Sorceries\n";
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		cursor = DecksDao.getEnchantmentsCursor(context, deckId, sortOrder);
		
		if (cursor.getCount() > 0) {
			out += "\n// Enchantments\n";
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		cursor = DecksDao.getArtifactsCursor(context, deckId, sortOrder);
		
		if (cursor.getCount() > 0) {
			out += "\n// Artifacts\n";
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		cursor = DecksDao.getPlaneswalkersCursor(context, deckId, sortOrder);
		
		if (cursor.getCount() > 0) {
			out += "\n// Planeswalkers\n";
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		cursor = DecksDao.getOthersCursor(context, deckId, sortOrder);
		
		if (cursor.getCount() > 0) {
			out += "\n// Other\n";
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				out += cursor.getInt(amountIndex) + " "
					+ cursor.getString(cardNameIndex) + "\n";
			}
		}
		
		cursor.close();
		return out;
	}
	
	/**
	 * Writes the export to a .dec file named after the deck inside an mtgtracker folder on
	 * external storage, and reports the path or the error in a toast. It returns true whether or
	 * not the write succeeded.
	 */
	public static boolean saveDeck(Context context, Long deckId, SortMode sortOrder) {
		GoogleAnalyticsTracker.getInstance().trackEvent("deck", "save", "", 1);
		
		String deckString = DeckUtils.getDeckAsString(context, deckId, sortOrder);
		
		if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
		    // We can read and write the media
			File sdCardDir = Environment.getExternalStorageDirectory();
		    String sFileName = DecksDao.getDeckName(context, deckId);
		    // A null or empty deck name falls back to the localized unnamed label, but unlike the
		    // list binder this keeps whitespace-only names.
		    if (sFileName == null || sFileName.length() == 0) {
		    	sFileName = context.getString(R.string.unnamed_deck);
		    }
		    
		    File mtgDir = new File(sdCardDir,"mtgtracker");
		    // The result of mkdir is ignored: if the folder already exists the write simply
		    // proceeds, and if it cannot be created the stream constructor throws into the catch
		    // block.
		    mtgDir.mkdir();
		    
		    // Slashes become spaces so that a name like "U/W Control" stays one file name, "U W
		    // Control.dec", instead of becoming a path.
		    File file = new File(mtgDir, sFileName.replace("/", " ") + ".dec");

		    try {
		       FileOutputStream f = new FileOutputStream(file);
		       // getBytes encodes with the platform default charset.
		       f.write(deckString.getBytes());
		       f.close();
		       
		       Toast.makeText(context, String.format(
	    			context.getString(R.string.toast_deck_saved),
	    				file.getPath()), Toast.LENGTH_LONG).show();
		    } catch (Exception e) {
		       Toast.makeText(context, 
		    		   context.getText(R.string.toast_no_sdcard_error) + ":" + e.getLocalizedMessage(), 
		    	   Toast.LENGTH_LONG).show();
		    }
			
	    } else {
	        Toast.makeText(context, context.getText(R.string.toast_no_sdcard_error), Toast.LENGTH_LONG).show();
	    }
		
		return true;
	}
	
	/**
	 * Turns a format code into its localized display name through FormatUtils' resource mapping.
	 */
	public static String getFormatString(Context context, int format) {
		return context.getString(FormatUtils.getFormatLocalizedString(format));
	}
	/**
	 * Interrupts any earlier update thread still referenced, then starts a fresh one for this
	 * deck. The listener is called on that background thread, not on the UI thread.
	 */
	public static void updateDeckCardTypes(Activity activity, long deckId, UpdateDeckListener listener) {
		if (updateThread != null) {
			updateThread.interrupt();
		}
		
		updateThread = new UpdateDeckCardTypesThread(listener, activity, deckId);
		updateThread.start();
	}
	
	/**
	 * Background worker that passes the deck's rows with no card id to DecksDao.updateCardType and
	 * reports the returned count.
	 */
	private static final class UpdateDeckCardTypesThread extends Thread {
		private final UpdateDeckListener listener;
		private final Activity context;
		private final long deckId;
		private UpdateDeckCardTypesThread(UpdateDeckListener listener,
			Activity context, long deckId) {
			this.listener = listener;
			this.context = context;
			this.deckId = deckId;
		}
		
		@Override
		public void run() {
			int updateCount = 0;
			
			ContentResolver cr = context.getContentResolver();
			// Selects only the rows of this deck whose card_id is null or 0.
			Cursor cursor = cr.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null,
				"deck_id = " + deckId + " AND (card_id IS NULL OR card_id = 0)", null, null);
			
			// A failure is only printed, so the listener is not called in that case; the finally
			// block closes the cursor either way.
			try {
				updateCount = DecksDao.updateCardType(context, cursor);
				listener.onDeckUpdateCompleted(updateCount);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	public static void setLatestDeck(Context context, Long deckId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PREF_LATEST_DECK, deckId);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}
	
	/**
	 * Returns -1 when no deck id has ever been stored.
	 */
	public static Long getLatestDeckId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(PREF_LATEST_DECK, -1);
	}

	/**
	 * Returns the deck's special-slot rows that have a positive amount, sorted by card name; the
	 * caller must close the cursor.
	 */
	public static Cursor getSpecialCardsCursor(Context context, long deckId) {
		String selection = "deck_id = " + deckId;
		selection += " AND amount > 0";
		// 3 = general, 12 = oathbreaker, 13 = signature spell
		selection += " AND card_type IN (3, 12, 13)";
		
		return context.getContentResolver().query(MtgTrackerContentProvider.DeckCards.getContentUri(), null,
			selection, null, "card_name ASC ");
	}
	
	public static void cleanExistingGeneral(Context context, Long deckId) {
		cleanExistingByCardType(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_GENERAL);
	}

	/**
	 * Passes every row of the deck with the given card type to DecksDao.updateCardType.
	 */
	private static void cleanExistingByCardType(Context context, Long deckId, int cardType) {
		ContentResolver cr = context.getContentResolver();
		Cursor deckCards = cr.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null,
			"deck_id = " + deckId + " AND card_type = " + cardType, null, null);
		
		DecksDao.updateCardType(context, deckCards);
	}

	public static void cleanExistingOathbreaker(Context context, Long deckId) {
		cleanExistingByCardType(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_OATHBREAKER);
	}

	public static void cleanExistingSignatureSpell(Context context, Long deckId) {
		cleanExistingByCardType(context, deckId, MtgTrackerContentProvider.DeckCards.CARDTYPE_SIGNATURE_SPELL);
	}
	
	/**
	 * Recomputes one deck's color string from its cards and writes it, together with the given id
	 * and name, back to that deck's row.
	 */
	public static void updateDeckColors(Long deckId, String deckName, Context context) {
		ContentResolver cr = context.getContentResolver();
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("_id", deckId);
		updateValues.put("name", deckName);
		updateValues.put("colors",
				DecksDao.getColorsOfDeck(cr, deckId));
		
		cr.update(MtgTrackerContentProvider.Decks.getContentUri(), updateValues,
			"_id = ?", new String[]{String.valueOf(deckId)});
	}
	
	/**
	 * Recomputes the colors of every deck with one update per row; per the projection, column 0 is
	 * _id and column 1 is name.
	 */
	public static void calculateColorOfAllDecks(Context context) {
		Cursor c = context.getContentResolver().query(
			MtgTrackerContentProvider.Decks.getContentUri(), new String[] {"_id", "name"}, null, null, null);
		while (c.moveToNext()) {
			updateDeckColors(c.getLong(0), c.getString(1), context);
		}
		
		c.close();
	}
}
