/*
 * Shows the profile list as a top-level screen and, when a detail pane is present, places the
 * chosen profile's details beside it while marking that row in the list. A profile ID can arrive
 * as an intent extra; onResume uses it once and then removes it, and onNewIntent swaps in the
 * newer intent so the next onResume sees its ID. The listener callbacks keep the list and the
 * detail pane in step after a profile is deleted or renamed.
 */
package net.brisavia.android.mtg.profiles;

import android.content.Intent;

import net.brisavia.android.mtg.utils.EmptyFragment;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class ProfilesActivity extends MtgBaseActivity<ProfilesFragment> implements ProfileManagerListener {

	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}

	@Override
	protected ProfilesFragment createMainFragment() {
		return new ProfilesFragment();
	}
    
	/**
	 * In the two-pane layout the details open in place and the row is highlighted; otherwise the
	 * base class handles the request.
	 */
	public void openProfileById(long id) {
		if(hasDetailFragment()) {
			setDetailsFragment(ProfileDetailsFragment.newInstance(id));
			getMainFragment().setSelectedProfile(id);
		} else {
			super.openProfileById(id);
		}
	}
	
    @Override
	protected boolean hasInfoForDetailFragment() {
		return getIntent().getLongExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID, -1) != -1;
	}
    
    protected void onResume() {
    	super.onResume();
    	
		if(hasDetailFragment()) {
			// Grab the ID to open.
			long profileId = this.getIntent().getLongExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID, -1);
			// -1 is the default returned when the extra is absent, so it means there is no profile
			// to open.
			if(profileId != -1) {
				setDetailsFragment(ProfileDetailsFragment.newInstance(profileId));
				getMainFragment().setSelectedProfile(profileId);
				// Consume the starting location, we've used it.
				this.getIntent().removeExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID);
			}
		}
    }

	@Override
	protected void onNewIntent(Intent intent) { 
    	super.onNewIntent(intent);
    	// Without replacing the stored intent, onResume would still read the extra from the old
    	// intent.
    	setIntent(intent);
   }

	@Override
	public void onProfileDeleted(long id) {
		// The deleted profile's details are cleared, and selecting -1 makes the adapter reload its
		// cursor.
		setDetailsFragment(new EmptyFragment());
		getMainFragment().setSelectedProfile(-1);
	}

	@Override
	public void onProfileNameChanged(long id) {
		getMainFragment().onProfileListChanged();
	}

}
