/*
 * Hosts a ProfileDetailsFragment for the player id taken from the launching intent, and uses id 1
 * when the extra is missing. When a new intent arrives, it builds a new fragment for that intent's
 * id.
 */
package net.brisavia.android.mtg.profiles;

import android.content.Intent;

import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class ProfileDetailsActivity extends MtgBaseActivity<ProfileDetailsFragment> {

    public static final String EXTRA_PLAYER_ID = "net.brisavia.mtg.player.id";

    @Override
    protected ProfileDetailsFragment createMainFragment() {
        long playerId = getIntent().getLongExtra(EXTRA_PLAYER_ID, 1);
        return ProfileDetailsFragment.newInstance(playerId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before createMainFragment, which reads the id from getIntent().
        setIntent(intent);
        setMainFragment(createMainFragment());
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }
}
