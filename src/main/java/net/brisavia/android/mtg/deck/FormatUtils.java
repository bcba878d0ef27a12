package net.brisavia.android.mtg.deck;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgContentProvider;

/**
 * Format helpers over two keys: int codes 1 to 13 stored on decks, and lowercase names used in
 * SQL.
 */
public final class FormatUtils {
	private FormatUtils() {
		// Private to prevent creation;
	}
	/**
	 * Formats checked against every tournament-valid set rather than a per-format set list.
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
	 * Maps a display name back to its key by comparing it case-insensitively with the localized
	 * names of codes 0 to 12. Returns "" when none match.
	 */
	public static String getUnlocalizedFormatName(String localizedFormat, Context context) {
		for (int i = 0; i < 13; i++) {
			if (context.getString(FormatUtils.getFormatLocalizedString(i)).equalsIgnoreCase(localizedFormat)) {
				return getFormatString(i);
			}
		}
		
		return "";
	}
	/**
	 * A card is valid when it has a printing in an allowed set, is not banned in the format and is
	 * not special. Pauper also needs a C or L printing, and tiny_leaders needs cmc at most 3.
	 */
	public static boolean checkCardValidity(ContentResolver cr, long cardId, String format) {
		boolean valid = true;
		String caseString;
		String[] selectionArgs;
		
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
			caseString = "cardsets.set_id IN (SELECT set_id FROM setsformat WHERE format = ?)"
				+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?)"
				+ " AND cards.special=0";
			selectionArgs = new String[3];
			selectionArgs[1] = format;
			selectionArgs[2] = format;
		}
		
		// The card id fills the first ? because "_id = ? AND " comes before caseString. The format
		// fills the remaining ones in order.
		selectionArgs[0] = String.valueOf(cardId);
		
		Cursor cursor = cr.query(MtgContentProvider.Cards.getAdvancedContentUri(), null, 
			"_id = ? AND " + caseString, selectionArgs, null);
		
		if (cursor.moveToFirst()) {
		
			if (format.equals("tiny_leaders")) {
				cursor.moveToFirst();
				
				int fixedCmcIndex = cursor.getColumnIndex("cmc");
				
				int fixedCmc = cursor.getInt(fixedCmcIndex);
				
				// Only the first matching row's cmc is checked.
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
	public static boolean hasSpecialSection(int format) {
		return hasGeneral(format) || hasOathbreaker(format);
	}
	/**
	 * Codes outside 1 to 13 give format_undefined.
	 */
	public static int getFormatLocalizedString(int format) {
		switch (format) {
		case 1:
			return R.string.format_block;
		case 2:
			return R.string.format_standard;
		case 3:
			return R.string.format_pauper;
		case 4:
			return R.string.format_legacy;
		case 5:
			return R.string.format_vintage;
		case 6:
			return R.string.format_edh;
		case 7:
			return R.string.format_modern;
		case 8:
			return R.string.format_tiny_leaders;
		case 9:
			return R.string.format_duel_commander;
		case 10:
			return R.string.format_oathbreaker;
		case 11:
			return R.string.format_pioneer;
		case 12:
			return R.string.format_historic;
		case 13:
			return R.string.format_all;
		}
		
		return R.string.format_undefined;
	}
	/**
	 * Code 13 has no key and returns "unknown", like any other unlisted code.
	 */
	public static String getFormatString(int format) {
		switch (format) {
		case 1:
			return "block";
		case 2:
			return "standard";
		case 3:
			return "pauper";
		case 4:
			return "legacy";
		case 5:
			return "vintage";
		case 6:
			return "edh";
		case 7:
			return "modern";
		case 8:
			return "tiny_leaders";
		case 9:
			return "duel_commander";
		case 10:
			return "oathbreaker";
		case 11:
			return "pioneer";
		case 12:
			return "historic";
		}
		
		return "unknown";
	}
	/**
	 * Returns null for formats without a rules page.
	 */
	public static String getFormatWebsite(int format) {
		switch(format) {
		case 3:
			return "http://archive.wizards.com/Magic/tcg/resources.aspx?x=magic/rules/pauper";
		case 8:
			return "http://tinyleaders.blogspot.ie/p/tiny-leaders-magic-gathering-format.html";
		case 6: 			
			return "http://www.mtgcommander.net/rules.php";
		case 9:
			return "http://duelcommander.com/";
		case 10:
			return "https://weirdcards.org/oathbreaker";
		}
		
		return null;
	}
	/**
	 * Codes 6, 8 and 9 have a general. Oathbreaker, code 10, is handled by hasOathbreaker.
	 */
	public static boolean hasGeneral(int format) {
		return format == 6 || format == 8 || format == 9;
	}
	public static boolean hasOathbreaker(int format) {
		return format == 10;
	}
	/**
	 * Pauper, code 3, is included alongside the commander-style formats.
	 */
	public static boolean hasSpecialRules(int format) {
		return format == 6 || format == 8 || format == 9 || format == 10 || format == 3;
	}
	public static boolean isSingleton(int format) {
		return format == 6 || format == 10 || format == 8 || format == 9;
	}
	
}
