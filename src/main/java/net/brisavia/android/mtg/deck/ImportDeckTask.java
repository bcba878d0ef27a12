/*
 * Imports a deck from a text file at a content Uri, naming the deck after the Uri's last path
 * segment. In the background it inserts a new deck row with an unknown format and passes the row
 * id to the listener. It then parses each line into a count and a card name and reports it as a
 * main deck or sideboard card. Afterwards it dismisses the progress dialog, updates card types for
 * the deck and asks the listener to reload.
 */
package net.brisavia.android.mtg.deck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;

public class ImportDeckTask extends AsyncTask<Uri, Void, Void> {
	
	private final ImportDeckTaskListener listener;
	private Context mContext;
	private Uri mUrl;
	private ProgressDialog dialog;
	private String mDeckName;


	public interface ImportDeckTaskListener extends UpdateDeckListener {
		void setDeckId(long deckId);
		void setDeckName(String deckName);
		void setEdtingCardId(String cardId);
		void onCardDetailsUpdated(String cardName, int amount, int sbAmount, boolean showMessage);
		void reloadCards();
		long getDeckId();
		Activity getActivity();
	}

	public ImportDeckTask(ImportDeckTaskListener listener, Context context, Uri url) {
		this.listener = listener;
		this.mContext = context;
		mDeckName = url.getLastPathSegment();
		mUrl = url;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.importing),
				true);
		listener.setDeckName(mDeckName);
	}

	@Override
	protected Void doInBackground(Uri... params) {
		// For "SB: 2 [M20] Opt", group 1 is "SB:", group 2 is "2" and group 3 is "Opt", and the
		// bracketed text is skipped; find() needs a digit, so lines blanked below never match.
		Pattern pattern = Pattern
				.compile("\\s*(SB:)?\\s*(\\d+)\\s*(?:\\[.*\\])?\\s*(.*)");

		ContentValues values = new ContentValues();
		values.put("name", mDeckName);
		values.put("type", MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN);
		Uri newDeck = mContext.getContentResolver().insert(MtgTrackerContentProvider.Decks.getContentUri(),
				values);
		// The new deck id comes from the inserted row's Uri and is set before any card is
		// reported, so cards are added to this deck.
		listener.setDeckId(Long.parseLong(newDeck.getLastPathSegment()));
		try (InputStream input = mContext.getContentResolver().openInputStream(
					mUrl)) {
			int count = 0;
			String line;
			// After a "sideboard" heading line, every later card goes to the sideboard.
			boolean sideboard = false;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					input));
			line = reader.readLine();
			while (line != null) {
				count++;
				boolean comment = line.trim().startsWith("//");
				if (comment)
					line = "";

				boolean sideboardTitle = line.trim().equalsIgnoreCase("sideboard");
				if (sideboardTitle) {
					sideboard = true;
					line = "";
				}
				Matcher m = pattern.matcher(line);
				if (m.find()) {
					int amount = Integer.parseInt(m.group(2));
					String cardName = m.group(3);
					listener.setEdtingCardId(null);
					// An "SB:" prefix or an earlier sideboard heading puts the whole amount in the
					// sideboard count and zero in the main deck.
					if ((m.group(1) != null) || sideboard) {
						// Only every fourth line read (4, 8, 12, ...) asks for a message, and
						// comment and blank lines count too.
						listener.onCardDetailsUpdated(cardName, 0, amount,
								(count % 4 == 0));
					} else {
						listener.onCardDetailsUpdated(cardName, amount, 0,
								(count % 4 == 0));
					}
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dialog.dismiss();
		
		// Card types are updated only after all lines are processed, then the list is reloaded.
		DeckUtils.updateDeckCardTypes(listener.getActivity(), listener.getDeckId(),
				listener);
		listener.reloadCards();
		GoogleAnalyticsTracker.getInstance().trackEvent("deck", "import", "", 1);
	}
}
