/*
 * Top-level activity that hosts a LifeCounterFragment and lets it handle key events before the
 * default handling does.
 */
package net.brisavia.android.mtg.game;

import android.content.res.Configuration;
import android.view.KeyEvent;

import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class PlayerLifeActivity extends MtgBaseActivity<BaseLifeCounterFragment> {

    @Override
    protected BaseLifeCounterFragment createMainFragment() {
        return new LifeCounterFragment();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the fragment returns true, the key event is consumed; otherwise the activity handles
        // it normally.
        return getMainFragment().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }


    // Pause and resume around the configuration change
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        onPause();
        super.onConfigurationChanged(newConfig);
        onResume();
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }

    @Override
    protected boolean useSingleFragmentOnTablets() {
        return true;
    }

}
