/*
 * Static helpers for card data. They render cost and rules strings as spannables with symbol
 * images, query the card content provider for ids, names, costs, set details and deck-role checks,
 * build image URLs, and delete cached image files. Rendering runs from processCost or
 * convertRulesText into getImageResource. That method tries a drawable named after the symbol by
 * reflection, then falls back to fixed symbols, the cost tables or getImageResourceExactly.
 * CostInfo carries back the drawable id and the number of characters it covers. Every query helper
 * closes its cursors, except those that return a Cursor, which the caller must close.
 */
package net.brisavia.android.mtg.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.card.tasks.DownloadImageTask;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public final class CardUtils {
	public static final int NO_COST = -1;
	/**
	 * Selection that binds a single _id value; getCardSets uses it to look up each set row.
	 */
	public static final String SETS_FILTER = "_id = ?";
	/**
	 * Selection that binds one card _id; all the id-based card queries below share it.
	 */
	public static final String CARD_BY_ID_QUERY = "_id = ?";

	private static final String MTGPICS_URL_TEMPLATE = "https://www.mtgpics.com/pics/big/{set}/{number}.jpg";
	private static final String SCRYFALL_URL_TEMPLATE = "https://img.scryfall.com/cards/normal/front/{id1}/{id2}/{id}.jpg";

	private static final String ISLAND = "island";
	private static final String SWAMP = "swamp";
	private static final String PLAINS = "plains";
	private static final String FOREST = "forest";
	private static final String MOUNTAIN = "mountain";

	/**
	 * Parallel arrays: the cost string at index i maps to the drawable at the same index of the
	 * matching ResId array, so each pair must keep the same length and order.
	 */
	private static String[] sPyrexianCost = new String[]{"(W/P)", "(U/P)", "(B/P)", "(R/P)", "(G/P)"};
	private static int[] sPyrexianResId = new int[]{R.drawable.mana_wp, R.drawable.mana_up, R.drawable.mana_bp, R.drawable.mana_rp, R.drawable.mana_gp};

	private static String[] sSplitCost = new String[]{"(2/W)", "(2/U)", "(2/B)", "(2/R)", "(2/G)"};
	private static int[] sSplitResId = new int[]{R.drawable.mana_2w, R.drawable.mana_2u, R.drawable.mana_2b, R.drawable.mana_2r, R.drawable.mana_2g};

	private static String[] sHybridCost = new String[]{"(W/U)", "(U/B)", "(B/R)", "(R/G)", "(G/W)", "(W/B)", "(B/G)", "(G/U)", "(U/R)", "(R/W)"};
	/**
	 * Holds the same hybrid pairs as sHybridCost, without parentheses, and reuses sHybridResId, so
	 * both must keep the same order.
	 */
	private static String[] sHybridCostWithBrackets = new String[]{"W/U", "U/B", "B/R", "R/G", "G/W", "W/B", "B/G", "G/U", "U/R", "R/W"};
	private static int[] sHybridResId = new int[]{R.drawable.mana_wu, R.drawable.mana_ub, R.drawable.mana_br, R.drawable.mana_rg, R.drawable.mana_gw, R.drawable.mana_wb, R.drawable.mana_bg, R.drawable.mana_gu, R.drawable.mana_ur, R.drawable.mana_rw};

	/**
	 * Adds no wildcards, so callers pass the name as typed; getCardCursorByName narrows to an
	 * exact match when this returns several rows.
	 */
	private static final String CARD_LIKE_NAME_QUERY = "name LIKE ?";

	private CardUtils() {
	}

	/**
	 * Deletes cached images for a fixed list of card names. Any exception ends the loop silently,
	 * so names after the failing one are not processed.
	 */
	public static void removeOffensiveImages(Context context) {
		final List<String> offensiveCardList = Arrays.asList("Invoke Prejudice", "Cleanse", "Stone-Throwing Devils", "Pradesh Gypsies", "Jihad", "Imprison", "Crusade");
		try {
			for (String cardName : offensiveCardList) {
				removeCard(context, cardName);
			}
		} catch (Exception e) {
			// Nothing to do
		}
	}

	/**
	 * Deletes the card's image in each set image directory, then the one in the set-less
	 * directory. File names use the same escaping that getImageUrl applies.
	 */
	private static void removeCard(Context context, String cardName) {
		String cardId = getCardId(context.getContentResolver(), cardName);
		String escapedCardName = escapeCardName(cardName);
		for (SetInfo setInfo : getCardSets(context, cardId)) {
			deleteSetCardImage(context, setInfo, escapedCardName);
		}
		deleteGenericCardImage(context, escapedCardName);
	}

	private static void deleteGenericCardImage(Context context, String escapedCardName) {
		deleteFromDir(context, escapedCardName, DownloadImageTask.SDCARD_IMAGE_DIR);
	}

	/**
	 * File.delete returns false for a missing file rather than throwing, so absent images are
	 * skipped; the context argument is not used.
	 */
	private static void deleteFromDir(Context context, String escapedCardName, String sdcardImageDir) {
		new File(sdcardImageDir, escapedCardName + ".jpg").delete();
	}

	private static void deleteSetCardImage(Context context, SetInfo setInfo, String escapedCardName) {
		deleteFromDir(context, escapedCardName, DownloadImageTask.SDCARD_IMAGE_BASE_DIR + setInfo.getImageDir());
	}

	/**
	 * Finds each '{' and lays an image span over the symbol it opens, leaving other text as it is;
	 * null becomes empty text. For "{2}" the piece is "{2", so the lookup starts after the brace
	 * and a correction of 2 widens the one-character match to cover both braces.
	 */
	public static Spannable convertRulesText(Context context, String text) {
		if (text == null) {
			text = "";
		}

		final Spannable spannable = new SpannableString(text);
		int startPosition = text.indexOf('{');
		while (startPosition != -1) {
			int endPosition = text.indexOf('}', startPosition);
			int firstOpenBracketPosition = text.indexOf('{', startPosition + 1);
			// A '{' that comes before the closing brace ends this symbol early.
			if (firstOpenBracketPosition != -1 && firstOpenBracketPosition < endPosition) {
				endPosition = firstOpenBracketPosition;
			}
			String symbol = text.substring(startPosition, endPosition);
			final CostInfo costInfo;
			final int correction;
			// Four characters with a slash, such as "{W/U" from "{W/U}", are looked up from the
			// brace itself. Reflection cannot match '{', so getImageResource takes its '{' case
			// and returns size 5, and no correction is added.
			if (symbol.length() == 4 && symbol.contains("/")) {
				costInfo = getImageResource(text, startPosition);
				correction = 0;
			} else {
				costInfo = getImageResource(text, startPosition + 1);
				correction = 2;
			}
			// Sets a span only for a positive id; the cost tables yield 0 when nothing matches.
			if (costInfo.resId > 0) {
				final Drawable drawable = context.getResources().getDrawable(costInfo.resId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), startPosition, startPosition + costInfo.size + correction, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// Moves to the next brace after the current one, whatever length was spanned.
			startPosition = text.indexOf('{', startPosition + 1);
		}
		return spannable;
	}

	/**
	 * Consumes the whole cost string symbol by symbol, so every character ends up under some span;
	 * null yields null. For "10G", "10" is looked up as mana_10 and covers two characters, then
	 * "G" covers one.
	 */
	public static Spannable processCost(Context context, String cost) {
		if (cost == null) {
			return null;
		}

		final Spannable spannable = new SpannableString(cost);
		for (int i = 0; i < cost.length(); ) {
			final CostInfo costInfo = getImageResource(cost, i);
			// resId goes straight to getDrawable, so every symbol in the string must resolve to a
			// drawable.
			final Drawable drawable = context.getResources().getDrawable(costInfo.resId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), i, i + costInfo.size, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			i += costInfo.size;
		}
		return spannable;
	}

	/**
	 * Reads one symbol at offset: any character other than X takes in the digits after it, then a
	 * drawable named mana_ plus the lowercased text is found by reflection. For "2W" at offset 0
	 * this gives "2", size 1, mana_2.
	 */
	private static CostInfo getImageResource(String cost, int offset) {
		CostInfo costInfo = new CostInfo();
		int i = offset + 1;
		// X never takes digits, so "X1" is read as X and then 1.
		if (cost.charAt(offset) != 'X') {
			while (i < cost.length() && isNumeric(cost.charAt(i))) {
				i++;
			}
		}
		costInfo.size = i - offset;
		String resourceName = "mana_" + cost.substring(offset, i).toLowerCase();
		try {
			costInfo.resId = R.drawable.class.getField(resourceName).getInt(null);
		} catch (Exception e) {
			// Reflection found no field, so the first character decides; the default case covers
			// one character with mana_1.
			switch (cost.charAt(offset)) {
				case 'Q':
					costInfo.resId = R.drawable.q;
					break;
				case 'T':
					costInfo.resId = R.drawable.t;
					break;
				case 'E':
					costInfo.resId = R.drawable.e;
					break;
				case 'S':
					costInfo.resId = R.drawable.mana_s;
					break;
				case 'C':
					costInfo.resId = R.drawable.mana_c;
					break;
				// Matches the five characters, such as "(W/U)", against the hybrid, split and
				// sPyrexianCost tables. The boolean result is ignored here, so a match in the last
				// table still sets resId.
				case '(':
					processHybridAndSplitCost(cost.substring(offset, offset + 5), costInfo, sHybridCost);
					break;
				case '{':
					int offsetWithoutBrackets = offset + 5;
					// Taken when the five-character piece would run past the end or matches no
					// table. The braces add 2 to the inner size, so "{W/U}" ends as mana_wu
					// covering 5 characters.
					if (offsetWithoutBrackets >= cost.length() || !processHybridAndSplitCost(cost.substring(offset, offsetWithoutBrackets), costInfo, sHybridCostWithBrackets)) {
						// Look up the symbol between the braces by its own name
						costInfo = getImageResourceExactly(cost.substring(offset + 1, cost.indexOf('}', offset)));
						costInfo.size += 2;
					}
					break;
				default:
					costInfo.resId = R.drawable.mana_1;
					costInfo.size = 1;
			}
		}
		return costInfo;
	}

	/**
	 * Strips slashes and lowercases before the lookup. On failure CostInfo keeps its defaults,
	 * mana_0 and size 1. On success the size is the symbol length without braces.
	 */
	private static CostInfo getImageResourceExactly(String cost) {
		final CostInfo costInfo = new CostInfo();
		String resourceName = "mana_" + cost.replace("/", "").toLowerCase();
		try {
			costInfo.resId = R.drawable.class.getField(resourceName).getInt(null);
			costInfo.size = cost.length();
		} catch (Exception e) {
		}
		return costInfo;
	}

	private static boolean isNumeric(char charAt) {
		return charAt >= '0' && charAt <= '9';
	}

	/**
	 * Sets the size to the whole piece first, then tries the hybrid, split and sPyrexianCost
	 * tables in that order. Returns true only for the first two, but a sPyrexianCost match still
	 * stays in resId; no match leaves 0.
	 */
	private static boolean processHybridAndSplitCost(String cost, CostInfo costInfo, String[] costArray) {
		costInfo.size = cost.length();
		costInfo.resId = processArrayOfCost(cost, costArray, sHybridResId);
		if (costInfo.resId != 0) {
			return true;
		}
		costInfo.resId = processArrayOfCost(cost, sSplitCost, sSplitResId);
		if (costInfo.resId != 0) {
			return true;
		}
		costInfo.resId = processArrayOfCost(cost, sPyrexianCost, sPyrexianResId);
		return false;
	}

	/**
	 * Case-insensitive linear search; returns the drawable at the matching index, or 0.
	 */
	private static int processArrayOfCost(String cost, String[] costArray, int[] resIdArray) {
		for (int index = 0, size = costArray.length; index < size; index++) {
			if (cost.equalsIgnoreCase(costArray[index])) {
				return resIdArray[index];
			}
		}
		return 0;
	}

	/**
	 * The first substring that matches wins. "Land" beats everything. "Enchant " with a space is
	 * caught before Creature, while "Enchantment Creature" falls through to creature. "Creature"
	 * beats "Artifact", and "Planeswalker" must come before "Plane" since it contains it. Anything
	 * else is a spell.
	 */
	public static int getCardType(String type) {
		if (type.contains("Land")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND;
		} else if (type.contains("Enchant ")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_ENCHANTMENT;
		} else if (type.contains("Creature")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE;
		} else if (type.contains("Summon")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE;
		} else if (type.contains("Artifact")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_ARTIFACT;
		} else if (type.contains("Enchantment")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_ENCHANTMENT;
		} else if (type.contains("Instant")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_INSTANT;
		} else if (type.contains("Sorcery")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_SORCERY;
		} else if (type.contains("Planeswalker")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANESWALKER;
		} else if (type.contains("Plane")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANE;
		} else if (type.contains("Scheme")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_SCHEME;
		} else if (type.contains("Phenomenon")) {
			return MtgTrackerContentProvider.DeckCards.CARDTYPE_PHENOMENON;
		}
		return MtgTrackerContentProvider.DeckCards.CARDTYPE_SPELL;
	}

	/**
	 * Returns the cmc column of the first row with this _id, or 0 when there is none.
	 */
	public static int getCMC(Context context, String cardId) {
		int cmc = 0;
		final Cursor cursor = context.getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, CARD_BY_ID_QUERY, new String[]{cardId}, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			cmc = cursor.getInt(cursor.getColumnIndex("cmc"));
		}
		cursor.close();
		return cmc;
	}

	/**
	 * Result of a symbol lookup: the drawable id and how many characters of the source string it
	 * covers.
	 */
	public static class CostInfo {
		public int resId = R.drawable.mana_0;
		public int size = 1;
	}

	/**
	 * Pads the number on the left with zeros to three digits, so "7" becomes "007"; longer numbers
	 * pass through unchanged. The set code is lowercased.
	 */
	public static String getMtgPicsUrl(String set, String number) {
		StringBuffer buf = new StringBuffer(number);
		while (buf.length() < 3) {
			buf.insert(0, '0');
		}
		return MTGPICS_URL_TEMPLATE.replace("{set}", set.toLowerCase()).replace("{number}", buf.toString());
	}

	public static String getScryfallPicsUrl(final String id) {
		// The first and second characters of the id form two directory levels, so the id needs at
		// least two characters.
		return SCRYFALL_URL_TEMPLATE.replace("{id1}", id.substring(0, 1)).replace("{id2}", id.substring(1, 2)).replace("{id}", id);
	}

	public static String getImageMultiverseIdUrl(String multiverseId) {
		return "https://gatherer.wizards.com/Handlers/Image.ashx?type=card&multiverseid=" + multiverseId;
	}

	/**
	 * getImageUrl(String...) - Get an Image URL
	 * <p>This method will return the URL for a specific card's image.</p>
	 *
	 * @param args The card name, optionally followed by the set image directory.
	 */
	public static String getImageUrl(String... args) { // Card name + Set
		// The set falls back to "general" when it is absent, null or empty.
		String cardName = args[0];
		String set;
		if (args.length > 1 && args[1] != null && args[1].length() > 0) {
			set = args[1];
		} else {
			set = "general";
		}
		final int splitCard = cardName.indexOf("//");
		// For names containing "//", keeps only the part before it and also drops the one
		// character just before it, so "A // B" becomes "A".
		if (splitCard != -1) {
			cardName = cardName.substring(0, splitCard - 1);
		}
		cardName = escapeCardName(cardName);
		final StringBuilder strImageUrl = new StringBuilder();
		strImageUrl.append("http://www.wizards.com/global/images/magic/");
		strImageUrl.append(set);
		strImageUrl.append("/");
		strImageUrl.append(cardName);
		strImageUrl.append(".jpg");
		return strImageUrl.toString();
	}

	/**
	 * Spaces and hyphens become underscores; apostrophes, ')', ':' and ',' are dropped; '('
	 * discards everything read so far. "Ab, c-d" becomes "Ab_c_d", and "Ab (e)" becomes "e".
	 */
	private static String escapeCardName(String cardName) {
		String escapedCardName = "";
		for (int i = 0; i < cardName.length(); i++) {
			switch (cardName.charAt(i)) {
				case ' ':
				case '-':
					escapedCardName += "_";
					break;
				case '(':
					escapedCardName = "";
					break;
				case '\'':
				case ')':
				case ':':
				case ',':
					break;
				default:
					escapedCardName += cardName.charAt(i);
			}
		}
		return escapedCardName;
	}

	/**
	 * Returns the _id of the first row whose name matches with LIKE, or null when no row matches.
	 */
	public static String getCardId(ContentResolver contentResolver, String card) {
		final Cursor cursor = contentResolver.query(MtgContentProvider.Cards.getContentUri(), null, CARD_LIKE_NAME_QUERY, new String[]{String.valueOf(card)}, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		final String result = cursor.getString(cursor.getColumnIndex("_id"));
		cursor.close();
		return result;
	}

	public static Cursor getCardCursorByName(Context context, String cardName) {
		return getCardCursorByName(context.getContentResolver(), cardName);
	}

	/**
	 * When LIKE finds more than one row, reruns the query with exact equality, which may then
	 * return no rows. The caller must close the returned cursor.
	 */
	public static Cursor getCardCursorByName(ContentResolver contentResolver, String cardName) {
		Cursor cursor = contentResolver.query(MtgContentProvider.Cards.getContentUri(), null, CARD_LIKE_NAME_QUERY, new String[]{cardName}, null);
		if (cursor.getCount() > 1) {
			cursor.close();
			cursor = contentResolver.query(MtgContentProvider.Cards.getContentUri(), null, "name = ?", new String[]{cardName}, null);
		}
		return cursor;
	}

	/**
	 * Returns the cost column for the card, or an empty string when no row matches.
	 */
	public static String getCardCost(Context context, String cardId) {
		String cost = "";
		final Cursor cursor = context.getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, CARD_BY_ID_QUERY, new String[]{cardId}, null);
		if (cursor.moveToFirst()) {
			cost = cursor.getString(cursor.getColumnIndex("cost"));
		}
		cursor.close();
		return cost;
	}

	/**
	 * Case-insensitive match against the five basic land names only.
	 */
	public static boolean isBasicLand(String card) {
		return card.equalsIgnoreCase(PLAINS) || card.equalsIgnoreCase(ISLAND)
				|| card.equalsIgnoreCase(SWAMP) || card.equalsIgnoreCase(MOUNTAIN)
				|| card.equalsIgnoreCase(FOREST);
	}

	/**
	 * Builds a fragment for appending to an existing selection from four checkboxes; with none
	 * checked it returns an empty string. With mythic and common checked it gives " AND rarity IN
	 * (  'M', 'C')", because substring(1) drops only the leading comma.
	 */
	public static String getRarityQuery(View parentView) {
		final boolean isMythicOn = ((CheckBox) parentView.findViewById(R.id.adv_search_mythic)).isChecked();
		final boolean isRareOn = ((CheckBox) parentView.findViewById(R.id.adv_search_rare)).isChecked();
		final boolean isUncommonOn = ((CheckBox) parentView.findViewById(R.id.adv_search_uncommon)).isChecked();
		final boolean isCommonOn = ((CheckBox) parentView.findViewById(R.id.adv_search_common)).isChecked();
		if (!isMythicOn && !isRareOn && !isUncommonOn && !isCommonOn) {
			return "";
		}
		String rarityQueryPart = "";
		if (isMythicOn) {
			rarityQueryPart += ", 'M'";
		}
		if (isRareOn) {
			rarityQueryPart += ", 'R'";
		}
		if (isUncommonOn) {
			rarityQueryPart += ", 'U'";
		}
		if (isCommonOn) {
			rarityQueryPart += ", 'C'";
		}
		return " AND rarity IN ( " + rarityQueryPart.substring(1) + ")";
	}

	/**
	 * getCardSets(Context, String) - Get card sets
	 * <p>This method will return a list of sets where the card was released.</p>
	 *
	 * @param cardId The card ID
	 */
	public static ArrayList<SetInfo> getCardSets(Context context, String cardId) {
		// Each card_sets row triggers a second lookup in the sets table. Sets with a null or empty
		// imageDir are left out, and the result is sorted by SetInfo's natural order.
		final Cursor cursor = context.getContentResolver().query(MtgContentProvider.CardSets.getContentUri(), null, "card_id = ?", new String[]{String.valueOf(cardId)}, null);
		cursor.moveToFirst();
		final ArrayList<SetInfo> sets = new ArrayList<SetInfo>();
		// Resolves the column indexes once, before the row loop.
		final int setIdIndex = cursor.getColumnIndex("set_id");
		final int rarityIndex = cursor.getColumnIndex("rarity");
		final int multiverseIdIndex = cursor.getColumnIndex("multiverseId");
		final int numberIndex = cursor.getColumnIndex("number");
		final int scryfallIdIndex = cursor.getColumnIndex("scryfallId");
		// moveToFirst has already positioned the cursor, so the do-while reads the first row
		// before it advances.
		if (cursor.getCount() > 0) {
			do {
				final String rarity = cursor.getString(rarityIndex);
				final String multiverseId = cursor.getString(multiverseIdIndex);
				final String number = cursor.getString(numberIndex);
				final String scryfallId = cursor.getString(scryfallIdIndex);
				final String setId = cursor.getString(setIdIndex);
				final Cursor setCursor = context.getContentResolver().query(MtgContentProvider.Sets.getContentUri(), null, SETS_FILTER, new String[]{setId}, null);
				setCursor.moveToFirst();
				final String imageDir = setCursor.getString(setCursor.getColumnIndex("imageDir"));
				final String setName = setCursor.getString(setCursor.getColumnIndex("set_name"));
				if ((imageDir != null) && imageDir.length() > 0) {
					final String tcgPlayerId = setCursor.getString(setCursor.getColumnIndex("tcg_player_id"));
					final String cardSharkName = setCursor.getString(setCursor.getColumnIndex("cardSharkName"));
					final String setAbbr = setCursor.getString(setCursor.getColumnIndex("shortName"));
					sets.add(new SetInfo(imageDir, tcgPlayerId, cardSharkName, setName, setAbbr, rarity, multiverseId, number, scryfallId));
				}
				setCursor.close();
			} while (cursor.moveToNext());
		}
		cursor.close();
		Collections.sort(sets);
		return sets;
	}

	public static SetInfo getCardSetInfo(Context context, String cardId, String setAbbr) {
		// Returns null when no set has this shortName. The set cursor is closed before the
		// card_sets query opens.
		final Cursor setCursor = context.getContentResolver().query(MtgContentProvider.Sets.getContentUri(), null, "shortName = ?", new String[]{setAbbr}, null);
		if (setCursor.moveToFirst()) {
			final String imageDir = setCursor.getString(setCursor.getColumnIndex("imageDir"));
			final String setName = setCursor.getString(setCursor.getColumnIndex("set_name"));
			final String cardSharkName = setCursor.getString(setCursor.getColumnIndex("cardSharkName"));
			final String setId = setCursor.getString(setCursor.getColumnIndex("_id"));
			final String tcgPlayerId = setCursor.getString(setCursor.getColumnIndex("tcg_player_id"));
			setCursor.close();
			final Cursor cursor = context.getContentResolver().query(MtgContentProvider.CardSets.getContentUri(), null, "set_id = ? AND card_id = ?", new String[]{setId, cardId}, null);
			// Defaults for when the card is not in this set: rarity "C", and empty ids and number.
			String rarity = "C";
			String multiverseId = "";
			String number = "";
			String scryfallId = "";
			if (cursor.moveToFirst()) {
				rarity = cursor.getString(cursor.getColumnIndex("rarity"));
				multiverseId = cursor.getString(cursor.getColumnIndex("multiverseId"));
				number = cursor.getString(cursor.getColumnIndex("number"));
				scryfallId = cursor.getString(cursor.getColumnIndex("scryfallId"));
			}
			cursor.close();
			return new SetInfo(imageDir, tcgPlayerId, cardSharkName, setName, setAbbr, rarity, multiverseId, number, scryfallId);
		} else {
			setCursor.close();
			return null;
		}
	}

	public static String getCardNameById(Context context, String cardId) {
		String result = "";
		// The projection holds only name, so the value is in column 0; returns an empty string
		// when there is no row.
		final Cursor cursor = context.getContentResolver().query(MtgContentProvider.Cards.getContentUri(), new String[]{"name"}, CARD_BY_ID_QUERY, new String[]{cardId}, null);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * The caller must close the returned cursor.
	 */
	public static Cursor getCardCursorById(Context context, String cardId) {
		return context.getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, CARD_BY_ID_QUERY, new String[]{cardId}, null);
	}

	/**
	 * A creature qualifies only with "Legendary" in its type line, and a planeswalker only when
	 * its rules text contains the phrase checked below. Any other type, or an unknown id, gives
	 * false. Because of getCardType's order, a type line containing "Land" counts as land and is
	 * rejected.
	 */
	public static boolean canBeCommander(Context context, String cardId) {
		boolean result;
		final Cursor cardCursor = getCardCursorById(context, cardId);
		if (cardCursor.moveToFirst()) {
			String cardType = cardCursor.getString(cardCursor.getColumnIndex("type"));
			switch (getCardType(cardType)) {
				case MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE:
					result = cardType.contains("Legendary");
					break;
				case MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANESWALKER:
					String text = cardCursor.getString(cardCursor.getColumnIndex("text"));
					result = text.contains("can be your commander");
					break;
				default:
					result = false;
					break;
			}
		} else {
			result = false;
		}
		cardCursor.close();
		return result;
	}

	/**
	 * True only for cards that getCardType classifies as planeswalkers; false for unknown ids.
	 */
	public static boolean canBeOathbreaker(Context context, String cardId) {
		boolean result;
		final Cursor cardCursor = getCardCursorById(context, cardId);
		if (cardCursor.moveToFirst()) {
			String cardType = cardCursor.getString(cardCursor.getColumnIndex("type"));
			result = getCardType(cardType) == MtgTrackerContentProvider.DeckCards.CARDTYPE_PLANESWALKER;
		} else {
			result = false;
		}
		cardCursor.close();
		return result;
	}

	/**
	 * True only for instants and sorceries as classified by getCardType; false for unknown ids.
	 */
	public static boolean canBeSignatureSpell(Context context, String cardId) {
		boolean result = false;
		final Cursor cardCursor = getCardCursorById(context, cardId);
		if (cardCursor.moveToFirst()) {
			String cardType = cardCursor.getString(cardCursor.getColumnIndex("type"));
			int cardTypeId = getCardType(cardType);
			if (cardTypeId == MtgTrackerContentProvider.DeckCards.CARDTYPE_INSTANT
					|| cardTypeId == MtgTrackerContentProvider.DeckCards.CARDTYPE_SORCERY) {
				result = true;
			}
		}
		cardCursor.close();
		return result;
	}

	/**
	 * On a fresh cursor, moveToNext lands on the first row. Returns that row's fullName, or the
	 * given name when nothing matches.
	 */
	public static String getCardFullNameByName(Context context, String cardName) {
		final Cursor cursor = getCardCursorByName(context, cardName);
		String fullCardName = cardName;
		if (cursor.moveToNext()) {
			fullCardName = cursor.getString(cursor.getColumnIndex("fullName"));
		}
		cursor.close();
		return fullCardName;
	}
}
