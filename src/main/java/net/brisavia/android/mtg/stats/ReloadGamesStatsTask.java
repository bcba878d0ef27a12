/*
 * Computes win, draw and loss statistics in the background and fills a stats list and a summary
 * header. onPreExecute clears the adapter and shows the loading view. doInBackground picks a
 * grouping from params[0], publishes its legend, and runs four grouped queries in a fixed order;
 * these build one Stats per group, kept both in a map for lookup and in mStatsList for display.
 * onPostExecute hands that list to the adapter and draws the overall totals. The caller supplies
 * two where-clauses, one for games played as the recorded player and one as the opponent, which
 * share one argument array.
 */
package net.brisavia.android.mtg.stats;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class ReloadGamesStatsTask extends AsyncTask<Integer, String, Stats> {
	
	/**
	 * Filled in doInBackground and passed by reference to the adapter in onPostExecute, so the
	 * adapter shows this same list object.
	 */
	List<Stats> mStatsList = new ArrayList<Stats>();
	
	private Context mContext;

	private View mRoot;

	private StatsAdapter mStatsAdapter;

	private String mQueryStringOurs;

	private String mQueryStringAsOpponent;

	/**
	 * Bound to all four grouped queries, so both where-clauses must use the same placeholders in
	 * the same order.
	 */
	private String[] mQueryArguments;
	
	public static final int PERCENT_100 = 100;

	public ReloadGamesStatsTask(Context context, View root, StatsAdapter statsAdapter,
			String queryStringOurs, String queryStringAsOpponent, String[] queryArguments) {
		mContext = context;
		mRoot = root;
		this.mStatsAdapter = statsAdapter;
		this.mQueryStringOurs = queryStringOurs;
		this.mQueryStringAsOpponent = queryStringAsOpponent;
		this.mQueryArguments = queryArguments;
	}
	
	private View findViewById(int id) {
		return mRoot.findViewById(id);
	}

	private String getString(int id) {
		return mContext.getString(id);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		enableControls(false);

		// Empties the list the adapter currently holds before new results arrive.
		mStatsAdapter.clear();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		// values[0] is the selectorLegend published from doInBackground.
		String statsSeparatorText = String.format(
				getString(R.string.stats_selector), values[0]);

		((TextView) findViewById(R.id.stats_separator)).setText(statsSeparatorText);
	}

	@Override
	protected Stats doInBackground(Integer... params) {
		Uri gamesGroupUri;
		Uri gamesUri;
		// Groups by opponent, by opponent deck, or with any other value by the user's own deck.
		int typeSelector = params[0];
		String selectorLegend;
		String nestedProjection;
		String groupProjection;

		if (typeSelector == StatsFragment.BY_OPONENT) {
			gamesGroupUri = MtgTrackerContentProvider.Games
					.getContentUriByOpponent();
			selectorLegend = getString(R.string.stats_separator);

			gamesUri = MtgTrackerContentProvider.Players
					.getContentUri();
			groupProjection = "opponent_id";
			nestedProjection = "player_id";
		} else if (typeSelector == StatsFragment.BY_OPONENT_DECK) {
			gamesGroupUri = MtgTrackerContentProvider.Games
					.getContentUriByOpponentDeck();
			selectorLegend = getString(R.string.stats_separator_oponent_deck);

			gamesUri = MtgTrackerContentProvider.Decks
					.getContentUri();
			groupProjection = "opponent_deck";
			nestedProjection = "deck";
		} else  {
			gamesGroupUri = MtgTrackerContentProvider.Games
					.getContentUriByDeck();
			selectorLegend = getString(R.string.stats_separator_deck);

			gamesUri = MtgTrackerContentProvider.Decks
					.getContentUri();
			groupProjection = "deck";
			nestedProjection = "opponent_deck";
		}

		// Posted before the queries so the separator text changes while the counts are still
		// loading.
		publishProgress(selectorLegend);

		Map<String, Stats> totals = new HashMap<String, Stats>();

		// Order matters: processQueryWins and processQueryWins2 look up entries with totals.get
		// and never create them, so each must follow the totals query that builds entries for the
		// same where-clause.
		try {
			// Total Games
			processQueryTotals(gamesGroupUri, groupProjection, gamesUri, totals, "name");

			// Won Games
            processQueryWins(gamesGroupUri, groupProjection, gamesUri, totals, "name");

			// Total Games and Won Games (if you are the opponent)
            processQueryTotals2(gamesGroupUri, nestedProjection, gamesUri, totals, "name");

			// Won games (if you are the opponent)
            processQueryWins2(gamesGroupUri, nestedProjection, gamesUri, totals, "name");
		} catch (IllegalArgumentException e) {
			// Keep the stats collected so far
		}

		// Totals
		Stats statsItem = new Stats("", "");

		// Sums every group into one Stats; groups of 3 and 4 games with 2 and 1 wins give a total
		// of 7 with 3 wins.
		for (int i = 0; i < mStatsList.size(); i++) {
			statsItem.addTotalValues(mStatsList.get(i).getTotal(),
					mStatsList.get(i).getDraws(),
					mStatsList.get(i).getWins());
		}

		return statsItem;
	}

	/**
	 * Counts draws per group, since rows with win = 2 are treated as draws, and corrects the wins
	 * set by processQueryTotals.
	 */
	protected void processQueryWins(Uri uri, String groupProjection, final Uri gamesUri, Map<String, Stats> totals, String displayProjection) {
		
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri,
			    new String[] {groupProjection, "count(*)"},
			    mQueryStringOurs + " AND win = 2",
			    mQueryArguments,
			    null);

		int indexCount = cursor.getColumnIndex("count(*)");
		int indexId = cursor.getColumnIndex(groupProjection);
		
		while (cursor.moveToNext()) {
			String id = cursor.getString(indexId);
			int count = cursor.getInt(indexCount);
			// This query uses the where-clause of processQueryTotals narrowed by win = 2, so every
			// group returned here already has an entry.
			Stats currentValue = totals.get(id);
    		// With 5 games, 2 wins, 1 draw and 2 losses, sum(win) is 4; subtracting 2 per draw
    		// leaves 2 wins and sets draws to 1.
    		currentValue.adjustDrawsPlayer1(count);
		}

		cursor.close();
	}

	/**
	 * Creates one Stats per group for games played as the recorded player; sum(win) counts a draw
	 * as 2, so wins stay inflated until processQueryWins runs.
	 */
	protected void processQueryTotals(Uri uri, String groupProjection, final Uri gamesUri, Map<String, Stats> totals, String displayProjection) {

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri,
			    new String[] {groupProjection, "count(*)", "sum(win)"},
			    mQueryStringOurs,
			    mQueryArguments,
			    null);

		int indexCount = cursor.getColumnIndex("count(*)");
		int indexSum = cursor.getColumnIndex("sum(win)");
		int indexId = cursor.getColumnIndex(groupProjection);
		
		while (cursor.moveToNext()) {
			String id = cursor.getString(indexId);
    		// One extra query per group fetches the name shown for its id.
    		String display = getUsingSlaveTable(gamesUri, id, displayProjection);
    		Stats currentValue = new Stats(id, display);
    		currentValue.setValuesAsPlayer1(cursor.getInt(indexCount), cursor.getInt(indexSum));
    		totals.put(id, currentValue);
			mStatsList.add(currentValue);
		}

		cursor.close();
	}

	/**
	 * Counts draws per group for games where the user was the opponent and adds them to that
	 * side's wins.
	 */
	protected void processQueryWins2(Uri uri, String groupProjection, final Uri gamesUri, Map<String, Stats> totals, String displayProjection) {
		
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri,
			    new String[] {groupProjection, "count(*)"},
			    mQueryStringAsOpponent + " AND win = 2",
			    mQueryArguments,
			    null);

		int indexCount = cursor.getColumnIndex("count(*)");
		int indexId = cursor.getColumnIndex(groupProjection);

		while (cursor.moveToNext()) {
			String id = cursor.getString(indexId);
			int count = cursor.getInt(indexCount);
    		Stats currentValue = totals.get(id);
    		// With 4 games, 1 recorded-player win, 1 draw and 2 recorded-player losses, sum(win)
    		// is 3, giving 4 - 3 = 1 win; adding the draw gives 2 wins, 1 draw, 1 loss.
    		currentValue.adjustDrawsPlayer2(count);
		}

		cursor.close();
	}

	/**
	 * Adds the opponent side, keyed by the nested column, onto any group with a matching id
	 * already built, and creates entries for ids not yet seen.
	 */
	protected void processQueryTotals2(Uri uri, String groupProjection, final Uri gamesUri, Map<String, Stats> totals, String displayProjection) {
		
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri,
			    new String[] {groupProjection, "count(*)", "sum(win)"},
			    mQueryStringAsOpponent,
			    mQueryArguments,
			    null);

		int indexCount = cursor.getColumnIndex("count(*)");
		int indexSum = cursor.getColumnIndex("sum(win)");
		int indexId = cursor.getColumnIndex(groupProjection);

		while (cursor.moveToNext()) {
			String id = cursor.getString(indexId);
    		Stats currentValue = totals.get(id);

    		// Creates an entry only for ids not found by processQueryTotals; existing entries keep
    		// their first-player values and gain second-player ones.
    		if (currentValue == null) {
    			String display = getUsingSlaveTable(gamesUri, id, displayProjection);
    			currentValue = new Stats(id, display);
        		totals.put(id, currentValue);
    			mStatsList.add(currentValue);
    		}

    		currentValue.setValuesAsPlayer2(cursor.getInt(indexCount), cursor.getInt(indexSum));
		}

		cursor.close();
	}
	
	/**
	 * Returns the displayProjection column of the row whose _id matches, or "" when no row
	 * matches.
	 */
	private String getUsingSlaveTable(Uri uri, String id, String displayProjection) {

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri,
			    null,
			    "_id = ?",
			    new String[] { String.valueOf(id) },
			    null);

		int indexDisplay;
		String display = "";

		if (cursor.moveToNext()) {
			indexDisplay = cursor.getColumnIndex(displayProjection);
			display = cursor.getString(indexDisplay);
		}

		cursor.close();

		return display;
	}

	@Override
	protected void onPostExecute(Stats gamesStats) {
		super.onPostExecute(gamesStats);
		
		// Derived from the fully adjusted totals as total minus wins minus draws.
		final int losses = gamesStats.getLost();

		mStatsAdapter.setValues(mStatsList);

		TextView statsOverviewText = (TextView) findViewById(R.id.stats_line_text);
		TextView statsOverviewWin = (TextView) findViewById(R.id.stats_line_win);
		ProgressBar statsOverviewBar = (ProgressBar) findViewById(R.id.stats_line_bar);

		// A zero total skips the percentage divisions below; enableControls is not called, so the
		// loading view stays visible showing the empty message.
		if (gamesStats.getTotal() == 0) {
			statsOverviewText.setText("");
			statsOverviewWin.setText("");

			statsOverviewBar.setVisibility(View.INVISIBLE);

			findViewById(R.id.stats_separator).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.loading_stats_text))
					.setText(R.string.stats_empty);
		} else {
			findViewById(R.id.stats_separator).setVisibility(View.VISIBLE);

			statsOverviewBar.setVisibility(View.VISIBLE);
			// For 7 games with 3 wins, 1 draw and 3 losses, progress is 300 / 7 = 42 and the
			// secondary progress is 100 - 42 = 58, covering wins plus draws.
			statsOverviewBar.setProgress(PERCENT_100 * gamesStats.getWins() / gamesStats.getTotal());
			statsOverviewBar.setSecondaryProgress(PERCENT_100 - PERCENT_100 * losses / gamesStats.getTotal());

			String statsOverviewHeader = String.format(
					getString(R.string.stats_overview), gamesStats.getTotal());

			statsOverviewText.setText(statsOverviewHeader);

			String statsSummary = StatsAdapter.formatStatsString(mContext, gamesStats.getWins(), gamesStats.getDraws(),
					losses);
			statsOverviewWin.setText(statsSummary);

			mStatsAdapter.notifyDataSetInvalidated();

            enableControls(true);
		}
	}

	private ContentResolver getContentResolver() {
		return mContext.getContentResolver();
	}

	/**
	 * Shows the loading view with its loading text when disabling, and hides it with GONE when
	 * enabling.
	 */
	public void enableControls(boolean enabled) {
		
		 if (enabled) {
    			findViewById(R.id.loading_stats).setVisibility(View.GONE);
    	 } else {
    		 ((TextView) findViewById(R.id.loading_stats_text)).setText(R.string.loading_stats);
    		 findViewById(R.id.loading_stats).setVisibility(View.VISIBLE);
    	 }
  	}
}
