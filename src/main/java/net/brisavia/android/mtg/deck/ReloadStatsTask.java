/*
 * Computes deck statistics off the UI thread for a deck fragment. Under the fragment's lock it
 * fills in card details and builds a mana value histogram and color share array from the
 * fragment's card list. It then counts games played, won and drawn for the deck id given as the
 * first parameter. If the task is not cancelled and the fragment is attached, it passes all of
 * these to onDeckStatsReady.
 */
package net.brisavia.android.mtg.deck;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.HashMap;

import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class ReloadStatsTask extends AsyncTask<String, Object, DeckViewFragment.DeckStats> {

	/**
	 * The histogram has slots 0 to 19; a card with a cmc below 0 or of 20 or more is left out of
	 * both the histogram and the color totals.
	 */
	private static final int MAX_CARD_CMC = 20;

	private final DeckViewFragment deckViewFragment;

	/**
	 * These five colors fill slots 0 to 4 of the color distribution, and slot 5 holds colorless.
	 */
	char[] colors = new char[] { 'W', 'U', 'B', 'R', 'G' };

	private int played;
	private int won;
	private int draw;

	ReloadStatsTask(DeckViewFragment deckFragment) {
		this.deckViewFragment = deckFragment;
	}

	@Override
	protected DeckViewFragment.DeckStats doInBackground(String... params) {
		DeckViewFragment.DeckStats stats;
		// The card list is read under the lock shared with the fragment; if computing stats
		// throws, null is returned and the game counts are skipped.
		synchronized (DeckViewFragment.mLock) {
			completeDeckInfo();
			try {
				stats = calculateCmcAndColorDistribution();
			} catch (Exception e) {
				return null;
			}
		}

		// A NullPointerException, such as from a missing activity or cursor, stops the remaining
		// counts, which keep their earlier values (0 at first).
		try {
			Cursor c;
			c = deckViewFragment
					.getActivity()
					.getContentResolver()
					.query(MtgTrackerContentProvider.Games.getContentUri(),
							new String[] { "count(*)" },
							"deck = ? OR opponent_deck = ?",
							new String[] { params[0], params[0] },
							null);
			if (c.moveToFirst())
				played = c.getInt(0);
			c.close();

			// A win counts when win is 1 and this deck is the player's deck, or when win is 0 and
			// it is the opponent's deck.
			c = deckViewFragment
					.getActivity()
					.getContentResolver()
					.query(MtgTrackerContentProvider.Games.getContentUri(),
							new String[] { "count(*)" },
							"(deck = ? AND win = 1) OR (opponent_deck = ? AND win = 0)",
							new String[] { params[0], params[0] },
							null);
			if (c.moveToFirst()) {
				won = c.getInt(0);
			}
			c.close();

			// A win value of 2 marks a draw.
			c = deckViewFragment
					.getActivity()
					.getContentResolver()
					.query(MtgTrackerContentProvider.Games.getContentUri(),
							new String[] { "count(*)" },
							"win = 2 AND (deck = ? OR opponent_deck = ?)",
							new String[] { params[0], params[0] }, null);
			if (c.moveToFirst()) {
				draw = c.getInt(0);
			}
			c.close();
		} catch (NullPointerException nex) {
		}
		return stats;
	}

	protected DeckViewFragment.DeckStats calculateCmcAndColorDistribution() {
		int[] cmcDistribution = new int[MAX_CARD_CMC];
		float[] colorDistribution = new float[6];
		float totalColorCost = 0;
		int cmc;
		for (int i = 0; i < deckViewFragment.mCards.size(); i++) {
			HashMap<String, String> card = deckViewFragment.mCards.get(i);
			String cardId = card.get("_id");
			cmc = CardUtils.getCMC(deckViewFragment.getActivity(), cardId);
			if (cmc > -1 && cmc < MAX_CARD_CMC) {
				cmcDistribution[cmc]++;
				totalColorCost += updateCosts(card.get("_id"),
						colorDistribution);
			}
		}
		for (int i = 0; i < 6; i++) {
			// Turns the totals into fractions, and max avoids division by zero; totals of W 2 and
			// U 1 give 0.67 and 0.33.
			colorDistribution[i] /= Math.max(totalColorCost, 1);
		}
		return deckViewFragment.new DeckStats(cmcDistribution,
				colorDistribution);
	}

	/**
	 * Adds a card's colored symbols to the array and returns how many were added. A cost with two
	 * W and no hybrid adds 2 to slot 0, while a hybrid color adds half its count.
	 */
	private float updateCosts(String cardId, float[] colorDistribution) {
		String manaCost = CardUtils.getCardCost(deckViewFragment.getActivity(), cardId);
		float totalColorCost = 0;
		for (int color = 0; color < colors.length; color++) {
			int colorCount = countColor(manaCost, colors[color]);
			if (colorCount > 0) {
				if (isHybrid(manaCost, colors[color])) {
					float hybridCount = colorCount / 2f;
					totalColorCost += hybridCount;
					colorDistribution[color] += hybridCount;
				} else {
					totalColorCost += colorCount;
					colorDistribution[color] += colorCount;
				}
			}
		}
		// colorless cards are counted in the last slot
		if (totalColorCost == 0) {
			totalColorCost++;
			colorDistribution[5]++;
		}
		return totalColorCost;
	}

	private int countColor(String mana, char color) {
		int sum = 0;
		for (int i = 0; i < mana.length(); i++) {
			if (mana.charAt(i) == color)
				sum++;
		}
		return sum;
	}

	private boolean isHybrid(String mana, char color) {
		// e.g. (U/B)
		return mana.contains("(" + color) || mana.contains("/" + color);
	}

	private void completeDeckInfo() {
		for (int i = 0; i < deckViewFragment.mCards.size(); i++) {
			HashMap<String, String> card = deckViewFragment.mCards.get(i);
			try {
				deckViewFragment.completeCardInfo(card);
			} catch (NullPointerException nex) {
			}
		}
	}

	@Override
	protected void onPostExecute(DeckViewFragment.DeckStats stats) {
		super.onPostExecute(stats);
		// Exceptions from the fragment callback are ignored.
		if (!isCancelled() && !deckViewFragment.isDetached()) {
			try {
				deckViewFragment.onDeckStatsReady(stats, played, won, draw);
			} catch (Exception e) {
			}
		}
	}

}
