/*
 * Hosts the statistics screen as a main StatsFragment and a detail pane built from the intent
 * extras. Filters picked in the main fragment reach filterStats, which swaps the detail pane in
 * place when it is shown or else starts another StatsActivity carrying the filters, and a stats
 * change makes both panes reload.
 */
package net.brisavia.android.mtg;

import android.content.Intent;
import android.os.Bundle;

import net.brisavia.android.mtg.stats.StatsDetailFragment;
import net.brisavia.android.mtg.stats.StatsFragment;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class StatsActivity extends MtgBaseActivity<StatsFragment> implements StatsFragment.StatsFragmentListener {

    @Override
    protected StatsFragment createMainFragment() {
        if (hasDetailFragment()) {
            return StatsFragment.newInstance(new Bundle());
        } else {
            return new StatsFragment();
        }
    }

    @Override
    protected MtgBaseFragment createDetailsFragment() {
        return StatsDetailFragment.newInstance(getIntent().getExtras());
    }

    @Override
    protected boolean hasInfoForDetailFragment() {
        // True for any extras at all, such as the three filter strings that filterStats puts on
        // the intent it starts.
        return getIntent().getExtras() != null;
    }

    @Override
    public void filterStats(String deck, String oponent, String opDeck) {
        Bundle args = new Bundle();
        args.putString(StatsFragment.FILTER_DECK, deck);
        args.putString(StatsFragment.FILTER_OPONENT, oponent);
        args.putString(StatsFragment.FILTER_OP_DECK, opDeck);

        // In two-pane mode the filtered detail replaces the current one; on a single pane the same
        // Bundle becomes the new activity's extras.
        if (hasDetailFragment()) {
            setDetailsFragment(StatsDetailFragment.newInstance(args));
        } else {
            Intent i = new Intent(this, StatsActivity.class);
            i.putExtras(args);
            startActivity(i);
        }
    }

    @Override
    public void onStatsChanged() {
        getMainFragment().reloadStats();
        MtgBaseFragment detailsFragment = getDetailsFragment();
        if (detailsFragment != null) {
            ((StatsFragment)detailsFragment).reloadStats();
        }
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }
}
