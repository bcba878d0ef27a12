/*
 * Maps deck format codes to localized names, string keys, rule pages and rule flags, and checks a
 * card's legality in a format by querying the card provider. getFormatString produces the
 * lowercase keys that usesAllValidSets and checkCardValidity compare against, so a key changed in
 * one place must change in the others. getUnlocalizedFormatName works the other way, from a
 * displayed name back to its key.
 */
package net.brisavia.android.mtg.deck;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public final class FormatUtils {
	private FormatUtils() {
		// Private to prevent creation;
	}
	/**
	 * Formats whose legal sets are all tournament-valid sets rather than a per-format set list;
	 * checkCardValidity uses this to choose its set filter.
	 */
	public static boolean usesAllValidSets(String format) {
		return format.equals("legacy")
		|| format.equals("vintage")
		|| format.equals("edh")
		|| format.equals("tiny_leaders")
		|| format.equals("duel_commander")
		|| format.equals("oathbreaker")
		|| format.equals("pauper");
	}
	/**
	 * Scans codes 0 to FORMAT_ALL - 1 and compares their localized names case-insensitively. If
	 * the legacy label is "Legacy", then "LEGACY" returns "legacy"; no match returns an empty
	 * string.
	 */
	public static String getUnlocalizedFormatName(String localizedFormat, Context context) {
		for (int i = 0; i < MtgTrackerContentProvider.Decks.FORMAT_ALL; i++) {
			if (context.getString(FormatUtils.getFormatLocalizedString(i)).equalsIgnoreCase(localizedFormat)) {
				return getFormatString(i);
			}
		}
		
		return "";
	}
	public static boolean checkCardValidity(ContentResolver cr, long cardId, String format) {
		boolean valid = true;
		String caseString;
		String[] selectionArgs;
		
		// Each branch leaves index 0 of selectionArgs for the card id, filled below, so the
		// placeholders bind in order: the card id, then the format once or twice. Pauper also
		// restricts printings to rarity C or L.
		if (format.equals("pauper")) {
			caseString = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)"
				+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?)"
				+ " AND cards.special=0"
				+ " AND (cardsets.rarity = 'C' OR cardsets.rarity = 'L')";
			selectionArgs = new String[2];
			selectionArgs[1] = format;
		} else if (usesAllValidSets(format)) {
			caseString = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)"
				+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?)"
				+ " AND cards.special=0";
			selectionArgs = new String[2];
			selectionArgs[1] = format;
		} else {
			// Other formats take their sets from the setsformat list for the format, so the format
			// is bound twice.
			caseString = "cardsets.set_id IN (SELECT set_id FROM setsformat WHERE format = ?)"
				+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?)"
				+ " AND cards.special=0";
			selectionArgs = new String[3];
			selectionArgs[1] = format;
			selectionArgs[2] = format;
		}
		
		selectionArgs[0] = String.valueOf(cardId);
		
		Cursor cursor = cr.query(MtgContentProvider.Cards.getAdvancedContentUri(), null, 
			"_id = ? AND " + caseString, selectionArgs, null);
		
		// No matching printing means the card is not legal in this format.
		if (cursor.moveToFirst()) {
		
			if (format.equals("tiny_leaders")) {
				cursor.moveToFirst();
				
				int fixedCmcIndex = cursor.getColumnIndex("cmc");
				
				int fixedCmc = cursor.getInt(fixedCmcIndex);
				
				// Tiny Leaders also rejects cards whose cmc is above 3: cmc 3 passes and cmc 4
				// fails. Only the first returned row is checked.
				if (fixedCmc > 3) {
					valid = false;
				}
			}
		} else {
			valid = false;
		}
		
		cursor.close();
		
		return valid;
	}
	/**
	 * True for formats with a general slot or an oathbreaker slot.
	 */
	public static boolean hasSpecialSection(int format) {
		return hasGeneral(format) || hasOathbreaker(format);
	}
	/**
	 * Codes outside FORMAT_BLOCK to FORMAT_ALL give format_undefined.
	 */
	public static int getFormatLocalizedString(int format) {
		switch (format) {
		case MtgTrackerContentProvider.Decks.FORMAT_BLOCK:
			return R.string.format_block;
		case MtgTrackerContentProvider.Decks.FORMAT_STANDARD:
			return R.string.format_standard;
		case MtgTrackerContentProvider.Decks.FORMAT_PAUPER:
			return R.string.format_pauper;
		case MtgTrackerContentProvider.Decks.FORMAT_LEGACY:
			return R.string.format_legacy;
		case MtgTrackerContentProvider.Decks.FORMAT_VINTAGE:
			return R.string.format_vintage;
		case MtgTrackerContentProvider.Decks.FORMAT_EDH:
			return R.string.format_edh;
		case MtgTrackerContentProvider.Decks.FORMAT_MODERN:
			return R.string.format_modern;
		case MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS:
			return R.string.format_tiny_leaders;
		case MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER:
			return R.string.format_duel_commander;
		case MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER:
			return R.string.format_oathbreaker;
		case MtgTrackerContentProvider.Decks.FORMAT_PIONEER:
			return R.string.format_pioneer;
		case MtgTrackerContentProvider.Decks.FORMAT_HISTORIC:
			return R.string.format_historic;
		case MtgTrackerContentProvider.Decks.FORMAT_ALL:
			return R.string.format_all;
		}
		
		return R.string.format_undefined;
	}
	/**
	 * FORMAT_ALL has no key and returns "unknown", like any other unlisted code.
	 */
	public static String getFormatString(int format) {
		switch (format) {
		case MtgTrackerContentProvider.Decks.FORMAT_BLOCK:
			return "block";
		case MtgTrackerContentProvider.Decks.FORMAT_STANDARD:
			return "standard";
		case MtgTrackerContentProvider.Decks.FORMAT_PAUPER:
			return "pauper";
		case MtgTrackerContentProvider.Decks.FORMAT_LEGACY:
			return "legacy";
		case MtgTrackerContentProvider.Decks.FORMAT_VINTAGE:
			return "vintage";
		case MtgTrackerContentProvider.Decks.FORMAT_EDH:
			return "edh";
		case MtgTrackerContentProvider.Decks.FORMAT_MODERN:
			return "modern";
		case MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS:
			return "tiny_leaders";
		case MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER:
			return "duel_commander";
		case MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER:
			return "oathbreaker";
		case MtgTrackerContentProvider.Decks.FORMAT_PIONEER:
			return "pioneer";
		case MtgTrackerContentProvider.Decks.FORMAT_HISTORIC:
			return "historic";
		}
		
		return "unknown";
	}
	/**
	 * Returns a rules page only for the five formats that hasSpecialRules also flags; any other
	 * code gives null, which callers must check.
	 */
	public static String getFormatWebsite(int format) {
		switch(format) {
		case MtgTrackerContentProvider.Decks.FORMAT_PAUPER:
			return "http://archive.wizards.com/Magic/tcg/resources.aspx?x=magic/rules/pauper";
		case MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS:
			return "http://tinyleaders.blogspot.ie/p/tiny-leaders-magic-gathering-format.html";
		case MtgTrackerContentProvider.Decks.FORMAT_EDH: 			
			return "http://www.mtgcommander.net/rules.php";
		case MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER:
			return "http://duelcommander.com/";
		case MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER:
			return "https://weirdcards.org/oathbreaker";
		}
		
		return null;
	}
	/**
	 * EDH, Tiny Leaders and Duel Commander have a general. Oathbreaker is handled by
	 * hasOathbreaker.
	 */
	public static boolean hasGeneral(int format) {
		return format == MtgTrackerContentProvider.Decks.FORMAT_EDH || format == MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS || format == MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER;
	}
	public static boolean hasOathbreaker(int format) {
		return format == MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER;
	}
	/**
	 * Pauper is included alongside the commander-style formats.
	 */
	public static boolean hasSpecialRules(int format) {
		return format == MtgTrackerContentProvider.Decks.FORMAT_EDH || format == MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS || format == MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER || format == MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER || format == MtgTrackerContentProvider.Decks.FORMAT_PAUPER;
	}
	/**
	 * The singleton formats are exactly those for which hasGeneral or hasOathbreaker is true.
	 */
	public static boolean isSingleton(int format) {
		return format == MtgTrackerContentProvider.Decks.FORMAT_EDH || format == MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER || format == MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS || format == MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER;
	}
	
}
