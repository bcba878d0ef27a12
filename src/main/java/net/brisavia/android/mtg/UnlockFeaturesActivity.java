/*
 * Shows the feature-unlock list in an UnlockFeaturesFragment and marks itself a top-level
 * activity.
 */
package net.brisavia.android.mtg;

import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class UnlockFeaturesActivity extends MtgBaseActivity<UnlockFeaturesFragment> {

    @Override
    protected UnlockFeaturesFragment createMainFragment() {
        return UnlockFeaturesFragment.newInstance();
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }
}
