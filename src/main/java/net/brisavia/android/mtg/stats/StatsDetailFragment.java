/*
 * A StatsFragment built from a given argument bundle that shows no options menu and otherwise
 * keeps the parent's behaviour.
 */
package net.brisavia.android.mtg.stats;

import android.os.Bundle;

public class StatsDetailFragment extends StatsFragment {
	
	public static StatsDetailFragment newInstance(Bundle arguments) {
		StatsDetailFragment statsDetailFragment = new StatsDetailFragment();
		statsDetailFragment.setArguments(arguments);
		return statsDetailFragment;
	}

	// Don't display an option menu
	@Override
	protected boolean getUsesOptionsMenu() {
		return false;
	}

}
