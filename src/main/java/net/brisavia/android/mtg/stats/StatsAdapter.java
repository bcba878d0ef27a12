/*
 * Binds a list of Stats to rows inflated from the stats_line layout, one row per group. Each row
 * shows a header with the display name and total, a summary text and a two-level progress bar.
 * formatStatsString is static and is also used by ReloadGamesStatsTask for the overall header, so
 * the rows and the header share one summary format.
 */
package net.brisavia.android.mtg.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;

/**
 * An adapter used to display a user's stats in a list.
 * 
 * More precisely, this crates {@link View}s for each listed element of a List
 * of {@link Stats}. This is implemented via a {@link ViewHolder} pattern.
 * 
 * @see Stats
 * 
 */
public class StatsAdapter extends BaseAdapter {

	private List<Stats> mStats;
	private LayoutInflater mInflater;
	private Context mContext;

	public StatsAdapter(Context context) {
		mContext = context;
		this.mStats = new ArrayList<Stats>();

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Adopts the given list object itself, so a later clear() empties the caller's list too.
	 */
	public void setValues(List<Stats> stats) {
		this.mStats = stats;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mStats.size();
	}

	@Override
	public Stats getItem(int position) {
		return mStats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item across setValues.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// A new row is inflated only when no recycled view is offered; otherwise the cached
			// holder is reused.
			convertView = mInflater.inflate(R.layout.stats_line, null);

			viewHolder = new ViewHolder();

			viewHolder.text = (TextView) convertView
					.findViewById(R.id.stats_line_text);

			viewHolder.textWin = (TextView) convertView
					.findViewById(R.id.stats_line_win);

			viewHolder.bar = (ProgressBar) convertView
					.findViewById(R.id.stats_line_bar);
			viewHolder.bar.setIndeterminate(false);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Stats selectedItem = getItem(position);

		viewHolder.text.setText(String.format(
				mContext.getString(R.string.stats_player_header), selectedItem.mDisplay, selectedItem.getTotal()));

		int lost = selectedItem.getLost();
		String matchsSummary = formatStatsString(mContext, selectedItem.getWins(),
				selectedItem.getDraws(), lost);

		viewHolder.textWin.setText(matchsSummary);
		// Entries built by ReloadGamesStatsTask come from count(*) group rows, so their total is
		// at least one, which this division relies on.
		viewHolder.bar.setProgress(100 * selectedItem.getWins()
				/ selectedItem.getTotal());

		// The secondary bar covers wins plus draws; 3 wins and 1 draw out of 7 give 42 for the
		// primary bar and 57 for the secondary one.
		viewHolder.bar.setSecondaryProgress(100
				* (selectedItem.getWins() + selectedItem.getDraws())
				/ selectedItem.getTotal());

		return convertView;
	}
	
    public static String formatStatsString(Context context, int wins, int draws, int lost) {

    	// The total is rebuilt from the three parts, so the percentages always share the same
    	// base.
    	int total = wins + draws + lost;
    	
        String matchsSummary = "";
        // Each part is added only when positive, so all-zero input returns "" without dividing; 3,
        // 1 and 3 give 42, 14 and 42 percent, truncated.
        if (wins > 0) {
	        matchsSummary += String.format(context.getString(R.string.stats_player_summary_win), wins*100/total, wins);
        }
        if (draws > 0) {
        	// The separator is added only when an earlier part exists, so the text never starts
        	// with a comma.
        	if (matchsSummary.length() > 0) {
        		matchsSummary += ", ";
        	}
	       	matchsSummary += String.format(context.getString(R.string.stats_player_summary_draw), draws*100/total, draws);
	    }
	    if (lost > 0) {
	    	if (matchsSummary.length() > 0) {
        		matchsSummary += ", ";
        	}
	       	matchsSummary += String.format(context.getString(R.string.stats_player_summary_lost), lost*100/total, lost);
	    }
        
        return matchsSummary;
    }
	
	/* Clear all stored values */
	public final void clear() {
		mStats.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * This is necessary to avoid needless findViewById calls over and over 
	 *
	 */
    private class ViewHolder {
        /**
         * Cached row views, stored as the row's tag when the row is first inflated.
         */
        public TextView text;
        public TextView textWin;
        public ProgressBar bar;
    }
}
