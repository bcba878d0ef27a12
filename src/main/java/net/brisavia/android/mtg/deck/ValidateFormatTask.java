package net.brisavia.android.mtg.deck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

/**
 * Sets valid_in_format on every card of the deck passed first: 0 means no card id, 1 legal, 2 not
 * legal. Bit 4 is added for too many copies.
 */
public class ValidateFormatTask extends AsyncTask<Long, Void, Void> {
	/**
	 * A "known" card has a card id that is not null, empty or '0'. setUnknownCardsToUnknown
	 * matches exactly the rest of the deck.
	 */
	private static final String ALL_KNOWN_CARDS_QUERY = "deck_id = ? AND card_id NOT NULL AND card_id != '' AND card_id != '0'";
	private Activity mParent;
	private int formatId;
	private ProgressDialog dialog;
	private NotifierListener mListener;
	private String formatName;

	public interface NotifierListener {
		void notifyDataSetInvalidated();
	}

	public ValidateFormatTask(Activity parent, int formatId,
			NotifierListener listener) {
		mParent = parent;
		this.formatId = formatId;
		this.formatName = FormatUtils.getFormatString(formatId);
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(mParent, "",
				mParent.getString(R.string.validating_format), true);
	}

	@Override
	protected void onPostExecute(Void result) {
		// Errors from dismissing or notifying are ignored.
		try {
			dialog.dismiss();
			mListener.notifyDataSetInvalidated();
		} catch (Exception e) {
		}
	}

	@Override
	protected Void doInBackground(Long... deckIds) {

		Long deckId = deckIds[0];
		String[] deckIdArray = new String[] { String.valueOf(deckId) };
		// cards that don't have a card id set are marked as unknown
		// if format is unknown, this is where the task ends
		setUnknownCardsToUnknown(deckIdArray);
		// With an unknown format every known card is treated as legal, and copy limits are not
		// checked.
		if (formatName.equals("unknown")) {
			setAllKnownCardsToValue(deckIdArray, MtgTrackerContentProvider.DeckCards.VALIDITY_VALID);
			return null;
		}
		// mark all the known cards as illegal first
		setAllKnownCardsToValue(deckIdArray, MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID);
		// figure out which cards are valid in the format
		// build a query string with all the card ids
		String cardIds = getValidCardIdsAsString(deckIdArray);
		// get all the card ids of cards that are valid in the requested format
		String validCardsInFormat = getValidCardsInFormat(cardIds);
		// update the cards we have. cards not in the legal format list
		// keep the status set above
		ContentValues values = new ContentValues();
		values.put("valid_in_format", MtgTrackerContentProvider.DeckCards.VALIDITY_VALID);
		mParent.getContentResolver().update(
				MtgTrackerContentProvider.DeckCards.getContentUri(),
				values,
				"card_id IN "
						+ validCardsInFormat + " AND deck_id = ?", deckIdArray);
		
		// Singleton formats allow 1 copy, all others 4.
		int maxCopies = (FormatUtils.isSingleton(formatId) ? 1 : 4);
		validateMaxCopies(maxCopies, deckId);
		return null;
	}
	
	private void validateMaxCopies(int maxCopies, Long deckId) {
		Cursor cursor = mParent.getContentResolver().query(
				MtgTrackerContentProvider.DeckCards.getContentUri(),
				new String[] { "amount", "sb_amount",
						"_id", "valid_in_format", "card_type_line", "card_name" },
				"deck_id = ? ",
				new String[] { String.valueOf(deckId) },
				null);
		while (cursor.moveToNext()) {
			// Main deck and sideboard copies are counted together.
			int amount = cursor.getInt(0) + cursor.getInt(1);
			if (allowedUnlimitedCopies(cursor)) {
				continue;
			}
			if (amount > maxCopies) {
				long deckCardId = cursor.getLong(2);
				// Adds bit 4 to the legality value, so 1 becomes 5, 2 becomes 6 and 0 becomes 4.
				int valid = cursor.getInt(3) | MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID_COPIES;
				ContentValues values = new ContentValues();
				values.put("valid_in_format",
						valid);
				mParent.getContentResolver().update(
						MtgTrackerContentProvider.DeckCards.getContentUri(),
						values, "_id = ?",
						new String[] { String.valueOf(deckCardId) });
			}
		}
		cursor.close();
	}

	private boolean allowedUnlimitedCopies(Cursor cursor) {
		String cardType = cursor.getString(cursor.getColumnIndex("card_type_line"));
		// Basic lands and the two named cards have no copy limit.
		if (cardType.startsWith("Basic")) {
			return true;
		}
		
		String cardName = cursor.getString(cursor.getColumnIndex("card_name"));
		if (cardName.equalsIgnoreCase("Relentless Rats") || cardName.equalsIgnoreCase("Shadowborn Apostle")) {
			return true;
		}
			
		return false;
	}

	/**
	 * Based on provided format, returns a comma separated list with all the card
	 * ids of cards that are allowed in the format specified
	 * 
	 * @param cardIds
	 *            List of card ids concatenated as a comma separated string
	 * @return list of all card ids of cards that are allowed in the format
	 */
	protected String getValidCardsInFormat(String cardIds) {
		String[] formatArg;
		String query;
		// Pauper takes tournament-valid sets, unbanned, non-special cards printed at rarity C or
		// L.
		if (formatName.equals("pauper")) {
			// pauper only allows commons and lands (rarity L)
			formatArg = new String[] { formatName };
			query = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)"
					+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND "
					+ "cards.special=0 AND (cardsets.rarity = 'C' OR cardsets.rarity = 'L')";
		} else if (FormatUtils.usesAllValidSets(formatName)) {
			formatArg = new String[] { formatName };
			query = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)"
					+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND "
					+ "cards.special=0";
		} else {
			// Other formats use only the sets listed for them in setsformat. The format name fills
			// both placeholders.
			formatArg = new String[] { formatName, formatName };
			query = "cardsets.set_id IN (SELECT set_id FROM setsformat WHERE format = ?)"
					+ "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND "
					+ "cards.special=0";
		}
		
		if (formatName.equals("tiny_leaders")) {
			// tiny_leaders also caps the mana value at 3.
			query += " AND cards.cmc <= 3";
		}
		
		Cursor cursor = mParent
				.getContentResolver()
				.query(MtgContentProvider.Cards.getAdvancedContentUri(),
						null,
						"_id IN " + cardIds + " AND "
								+ query,
						formatArg,
						null);
		
		String ids = "( ";
		while (cursor.moveToNext()) {
			ids += cursor.getString(cursor
					.getColumnIndex("card_id"))
					+ ",";
		}
		// Replaces the trailing comma with ")". With no rows, "( " becomes "()".
		ids = ids.substring(0, ids.length() - 1) + ")";
		cursor.close();
		return ids;
	}

	/**
	 * @param deckIdArray
	 *            the deck id
	 * @return the ids of all known cards in the deck as a parenthesized,
	 *         comma separated list
	 */
	protected String getValidCardIdsAsString(String[] deckIdArray) {

		Cursor cursor = mParent.getContentResolver().query(
				MtgTrackerContentProvider.DeckCards.getContentUri(), null, ALL_KNOWN_CARDS_QUERY, deckIdArray, null);
		String cardIds = "( ";
		int columnIndex = cursor
				.getColumnIndex("card_id");
		while (cursor.moveToNext()) {
			cardIds += cursor.getString(columnIndex) + ",";
		}
		cursor.close();

		// replace last comma with )
		cardIds = cardIds.substring(0, cardIds.length() - 1) + ")";
		return cardIds;
	}

	protected void setAllKnownCardsToValue(String[] deckId, int value) {
		ContentValues values = new ContentValues();
		values.put("valid_in_format", value);
		mParent.getContentResolver().update(MtgTrackerContentProvider.DeckCards.getContentUri(),
				values, ALL_KNOWN_CARDS_QUERY,
				deckId);
	}

	/**
	 * Cards without a card id get 0.
	 */
	protected void setUnknownCardsToUnknown(String[] deckId) {
		ContentValues values = new ContentValues();
		values.put("valid_in_format",
				MtgTrackerContentProvider.DeckCards.VALIDITY_UNKNOWN);
		String query = "deck_id = ? AND "
				+ "("
				+ "card_id IS NULL OR "
				+ "card_id = '' OR "
				+ "card_id = '0' )";
		mParent.getContentResolver().update(
				MtgTrackerContentProvider.DeckCards.getContentUri(), values,
				query, deckId);
	}

}
