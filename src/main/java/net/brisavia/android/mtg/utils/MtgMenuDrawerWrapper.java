/*
 * Connects a navigation drawer's items to the activity's screen-opening methods. A tap only
 * records the item id and closes the drawer; the matching screen is opened in onDrawerClosed once
 * the drawer has fully closed, and the recorded id is then cleared. The item for the current
 * activity is highlighted and rebound to a listener that only closes the drawer, so picking the
 * screen already shown opens nothing. The unlock item is hidden when the activity reports a pro
 * version.
 */
package net.brisavia.android.mtg.utils;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import net.brisavia.android.mtg.IABWrapper;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.StatsActivity;
import net.brisavia.android.mtg.TradeActivity;
import net.brisavia.android.mtg.cardlists.CardListsListActivity;
import net.brisavia.android.mtg.deck.DecksActivity;
import net.brisavia.android.mtg.format.FormatListActivity;
import net.brisavia.android.mtg.game.PlayerLifeActivity;
import net.brisavia.android.mtg.profiles.ProfilesActivity;
import net.brisavia.android.mtg.search.CardSearchActivity;

public class MtgMenuDrawerWrapper implements View.OnClickListener, DrawerLayout.DrawerListener {

	private MtgBaseBaseActivity mActivity;
	private DrawerLayout mDrawer;
	/**
	 * Id of the tapped item waiting for the drawer to close; 0 means nothing to open.
	 */
	private int mSelectedId;

	public MtgMenuDrawerWrapper(MtgBaseBaseActivity activity, DrawerLayout drawer) {
		mActivity = activity;
		mDrawer = drawer;

		// Drawer events must reach this object, because navigation happens in onDrawerClosed.
		mDrawer.setDrawerListener(this);

		// SETUP:
		mDrawer.findViewById(R.id.drawerSearch).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerLife).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerDecks).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerStats).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerProfiles).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerCardLists).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerTrade).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerFormats).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerSettings).setOnClickListener(this);
		mDrawer.findViewById(R.id.drawerFeedback).setOnClickListener(this);

		// Pro versions hide the item and leave it without this listener.
		View unlock = mDrawer.findViewById(R.id.drawerUnlock);
		if (activity.isProVersion()) {
			unlock.setVisibility(View.GONE);
		} else {
			unlock.setVisibility(View.VISIBLE);
			unlock.setOnClickListener(this);
		}

		// Mark the current activity as selected.
		markActivityAsSelected(activity, drawer);

	}

	/**
	 * Compares exact class names, so a subclass of a listed activity is not highlighted, and
	 * settings and feedback are never marked. It runs after the generic listeners are set, because
	 * its DismissListener must replace the one on the current item.
	 */
	private void markActivityAsSelected(
			MtgBaseBaseActivity activity, DrawerLayout drawer) {
		// Get Activity name, then make that activity as 'selected' so it can be highlighted.
		String activityName = activity.getClass().getName();

		if (activityName.equals(CardSearchActivity.class.getName())) {
			drawer.findViewById(R.id.drawerSearch).setSelected(true);
			drawer.findViewById(R.id.drawerSearch).setOnClickListener(new DismissListener());
		} else if (activityName.equals(PlayerLifeActivity.class.getName())) {
			drawer.findViewById(R.id.drawerLife).setSelected(true);
			drawer.findViewById(R.id.drawerLife).setOnClickListener(new DismissListener());
		} else if (activityName.equals(DecksActivity.class.getName())) {
			drawer.findViewById(R.id.drawerDecks).setSelected(true);
			drawer.findViewById(R.id.drawerDecks).setOnClickListener(new DismissListener());
		} else if (activityName.equals(StatsActivity.class.getName())) {
			drawer.findViewById(R.id.drawerStats).setSelected(true);
			drawer.findViewById(R.id.drawerStats).setOnClickListener(new DismissListener());
		} else if (activityName.equals(ProfilesActivity.class.getName())) {
			drawer.findViewById(R.id.drawerProfiles).setSelected(true);
			drawer.findViewById(R.id.drawerProfiles).setOnClickListener(new DismissListener());
		} else if (activityName.equals(CardListsListActivity.class.getName())) {
			drawer.findViewById(R.id.drawerCardLists).setSelected(true);
			drawer.findViewById(R.id.drawerCardLists).setOnClickListener(new DismissListener());
		} else if (activityName.equals(TradeActivity.class.getName())) {
			drawer.findViewById(R.id.drawerTrade).setSelected(true);
			drawer.findViewById(R.id.drawerTrade).setOnClickListener(new DismissListener());
		} else if (activityName.equals(FormatListActivity.class.getName())) {
			drawer.findViewById(R.id.drawerFormats).setSelected(true);
			drawer.findViewById(R.id.drawerFormats).setOnClickListener(new DismissListener());
		} else if (IABWrapper.isUnlockFeaturesActivity(activityName)){
			drawer.findViewById(R.id.drawerUnlock).setSelected(true);
			drawer.findViewById(R.id.drawerUnlock).setOnClickListener(new DismissListener());
		}
	}

	/**
	 * Example: tapping Decks stores drawerDecks in onClick, closeDrawers starts the close, and
	 * once the drawer is closed this calls openDecks and clears the id.
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
		if (mSelectedId == R.id.drawerSearch) {
			mActivity.openSearchActivity();
		} else if (mSelectedId == R.id.drawerLife) {
			mActivity.openLifeCounter();
		} else if (mSelectedId == R.id.drawerDecks) {
			mActivity.openDecks();
		} else if (mSelectedId == R.id.drawerStats) {
			mActivity.openStats();
		} else if (mSelectedId == R.id.drawerProfiles) {
			mActivity.openProfiles();
		} else if (mSelectedId == R.id.drawerCardLists) {
			mActivity.openCardLists();
		} else if (mSelectedId == R.id.drawerTrade) {
			mActivity.openTrade();
		} else if (mSelectedId == R.id.drawerFormats) {
			mActivity.openFormats();
		} else if (mSelectedId == R.id.drawerSettings) {
			mActivity.openSettings();
		} else if (mSelectedId == R.id.drawerUnlock) {
			// Unlock is opened through IABWrapper rather than an activity method.
			IABWrapper.openUnlockFeatures(mActivity);
		} else if (mSelectedId == R.id.drawerFeedback) {
			mActivity.openFacebookPage();
		}
		// A later close without a pick opens nothing.
		mSelectedId = 0;
	}

	@Override
	public void onClick(View view) {
		// Only the id is kept here; nothing opens until the close finishes.
		mSelectedId = view.getId();
		mDrawer.closeDrawers();
	}

	/**
	 * Only closing drives navigation; the other drawer callbacks are left empty.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {}

	@Override
	public void onDrawerStateChanged(int newState) {}

	/**
	 * Closes without recording an id, so onDrawerClosed opens nothing for the current screen's
	 * item.
	 */
	private class DismissListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			mDrawer.closeDrawers();
		}
	}
}
