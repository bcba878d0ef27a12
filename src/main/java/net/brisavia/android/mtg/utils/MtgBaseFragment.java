/*
 * Base fragment that inflates a layout chosen by the subclass, caches theme colors for its tab
 * bar, and offers hooks for a menu-selector dialog, a per-row quick-action popup and tab
 * switching. Subclasses supply getFragmentResId and override the empty hooks, while this class
 * builds the dialog and popup, calls the hooks in order and resets state on dismiss. Tabs are kept
 * in an ordered list that onTabChanged walks to select one tab and unselect the rest. Feature
 * checks and navigation are passed to the hosting activity, which the casts assume is an
 * MtgBaseBaseActivity.
 */
package net.brisavia.android.mtg.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.Application;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.search.shared.CardList;

/**
 * Acts as its own popup dismiss listener, so every quick-action close goes through
 * onQuickActionDismissed.
 */
public abstract class MtgBaseFragment extends Fragment implements QuickActionViewListener,
		TabManager, PopupMenu.OnDismissListener {

	/**
	 * Rebuilt on each quick-action click; holds only the most recent popup.
	 */
	protected PopupMenu mQuickActionMenu;
	/**
	 * Icon of the row whose popup is open, or null when that row has no ImageView with the
	 * quick_action_selector id.
	 */
	protected ImageView mLastQuickActionIcon;

	private int mTextColorPrimary;
	private int mSelectedTabId;
	/**
	 * Index into mTabs of the selected tab; starts at 0 and changes only in onTabChanged.
	 */
	private int mSelectedPos;
	private int mBgColor;
	/**
	 * Kept in insertion order; openTabByPosition and mSelectedPos index this list.
	 */
	private List<Tab> mTabs = new ArrayList<>();

	/** true while header is animating. Use canAnimateHeader() from subclass! */
	protected boolean mAnimatingHeader = false;

	/** Time of the last setAnimatingHeader() call. Used to keep a minimum
	 * wait-time between header animations.
	 */
	private long mAnimationTimestamp;
	/**
	 * Cooldown in milliseconds that canAnimateHeader checks.
	 */
	private static final long TIME_BETWEEN_HEADER_ANIMATIONS = 300l;

	/**
	 * Final so every subclass gets the same setup; the colors are read here, so the tab color
	 * getters return 0 until this has run.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	                               Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(getFragmentResId(), null);

		mTextColorPrimary = MtgBaseActivity.getPrimaryColor(getContext());

		TypedValue typedValue = new TypedValue();
		Theme theme = getActivity().getTheme();
		// Resolves the theme's background attribute to a resource id, which is then looked up to
		// give the selected-tab background color.
		theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true);
		mBgColor = getResources().getColor(typedValue.resourceId);

		return v;
	}

	/**
	 * Returns null instead of throwing while the fragment has no view, because the dereference of
	 * a null getView() is caught.
	 */
	@Override
	public final <T extends View> T findViewById(int id) {
		try {
			return this.getView().findViewById(id);
		} catch (Exception e) {
			// Could be a null Exception.
			return null;
		}
	}

	protected abstract int getFragmentResId();

	protected SortMode getDeckSortMode() {
		return SortMode.NAME_ASC;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tabs belong to one view instance; subclasses must add tabs after calling super here, or
		// they are wiped.
		mTabs.clear();

		// Reported only while attached; the page name is the concrete subclass's simple name.
		if (null != getActivity()) {
			// Send message to Analytics.
			GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());
		}
	}

	// ----------
	// MENU SELECTOR

	protected boolean usingSelectorOnActionBar() {
		return false;
	}

	/**
	 * Does nothing unless a subclass overrides usingSelectorOnActionBar to return true.
	 */
	protected void setMenuSelectorText(String text) {
		if (!usingSelectorOnActionBar()) {
			return;
		}
		getMtgActivity().setMenuSelectorText(text);
	}

	protected void onMenuSelectorCreated(SelectorMenu menu) {}

	protected void onMenuSelectorSelected(SelectorItem selectorItem) {}

	protected Dialog createMenuSelector() {
		final SelectorMenu menuAdapter = new SelectorMenu(getActivity());
		// The hook runs before the title is read, so a subclass can set both the items and the
		// title on the adapter.
		onMenuSelectorCreated(menuAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(menuAdapter.getTitle());
		builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// Maps the clicked row back to its SelectorItem and hands it to the subclass hook.
				SelectorItem item = menuAdapter.getItem(position);
				onMenuSelectorSelected(item);
			}
		});
		builder.setInverseBackgroundForced(true);
		return builder.create();
	}

	// ----------
	// QUICK ACTION

	@Override
	public void onQuickActionClicked(View view, final int totalPosition) {
		// Keeps the row's icon only when it is an ImageView, so onQuickActionDismissed can reset
		// it; otherwise the field is cleared so an earlier row's icon is not touched.
		View icon = view.findViewById(R.id.quick_action_selector);
		if (icon instanceof ImageView) {
			mLastQuickActionIcon = (ImageView) icon;
		} else {
			mLastQuickActionIcon = null;
		}

		// The popup is anchored to the looked-up icon view, whatever its type.
		mQuickActionMenu = new PopupMenu(view.getContext(), icon);
		mQuickActionMenu.setOnDismissListener(this);
		mQuickActionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Dismissing fires the dismiss listener set above, so onQuickActionDismissed also
				// runs after a selection, not only on cancel.
				mQuickActionMenu.dismiss();
				// Subclass handles this:
				onQuickActionSelected(item, totalPosition);
				return true;
			}
		});

		// The subclass fills the menu before it is shown; the same totalPosition is passed to
		// creation and selection so both refer to one row.
		onCreateQuickActionMenu(mQuickActionMenu, totalPosition);
		mQuickActionMenu.show();
	}

	@Override
	public void onDismiss(PopupMenu menu) {
		onQuickActionDismissed();
	}

	/** To be overridden by subclasses. The PopupMenu will be populated. */
	protected void onCreateQuickActionMenu(PopupMenu menu, int totalPosition) {}

	/** To be overriden by subclasses. */
	protected void onQuickActionSelected(MenuItem item, int totalPosition) {}

	/** Reset back to idle state when Quick Actionable closes. */
	protected void onQuickActionDismissed() {
		if (null != mLastQuickActionIcon) {
			// Puts the row icon back to the idle quick-action image.
			mLastQuickActionIcon.setImageResource(R.drawable.ic_menu_quickaction);
		}
	}

	// ------
	// TabScollView TAB MANAGEMENT

	protected void addTab(Tab tab) {
		mTabs.add(tab);
	}

	protected void addTab(int tabId, int layoutViewId) {
		mTabs.add(new Tab(this, tabId, layoutViewId));
	}

	/**
	 * position must be inside mTabs or get throws; the tab is opened as if clicked, with no view
	 * passed.
	 */
	protected void openTabByPosition(int position) {
		Tab tab = mTabs.get(position);
		tab.onClick(null);
	}

	/**
	 * Linear search; only the first tab with a matching id is opened, and an unknown id does
	 * nothing.
	 */
	protected void openTabById(int tabId) {
		for (int i = 0; i < mTabs.size(); ++i) {
			if (mTabs.get(i).getId() == tabId) {
				mTabs.get(i).onClick(null);
				break;
			}
		}
	}

	/**
	 * Example: tab ids [5, 7, 9] and selectedTabId 7 unselect positions 0 and 2, select position 1
	 * and set mSelectedPos to 1. If no id matches, every tab is unselected and mSelectedPos keeps
	 * its old value while mSelectedTabId still takes the new id.
	 */
	@Override
	public void onTabChanged(int selectedTabId) {
		for (int i = 0; i < mTabs.size(); ++i) {
			if (mTabs.get(i).getId() != selectedTabId) {
				mTabs.get(i).onUnselected();
			} else {
				mTabs.get(i).onSelected();
				mSelectedPos = i;
			}
		}

		mSelectedTabId = selectedTabId;
	}

	/**
	 * Throws if mTabs is empty.
	 */
	protected Tab getSelectedTab() {
		return mTabs.get(mSelectedPos);
	}

	protected int getSelectedTabPosition() {
		return mSelectedPos;
	}

	protected int getSelectedTabId() {
		return mSelectedTabId;
	}

	public void enableTabs(boolean enabled) {
		for (int i = 0; i < mTabs.size(); ++i) {
			Tab tab = mTabs.get(i);
			tab.setEnabled(enabled);
		}
	}

	// ------
	// UNLOCKING

	public boolean isAdvancedSearchUnlocked() {
		return true;
	}

	@Override
	public boolean isProVersion() {
		return ((MtgBaseBaseActivity) getActivity()).isProVersion();
	}

	public boolean areCardListsUnlocked() {
		// The pro check short-circuits, so the purchase lookup runs only when isProVersion is
		// false.
		return isProVersion() || isItemPurchased(InAppPurchase.UnlimitedCardLists);
	}

	public boolean areDecksUnlocked() {
		return isProVersion() || isItemPurchased(InAppPurchase.UnlimitedDecks);
	}

	public boolean isPlaytestUnlocked() {
		return isProVersion() || isItemPurchased(InAppPurchase.Playtest);
	}

	private boolean isItemPurchased(InAppPurchase inAppPurchase) {
		// Asks the activity using the purchase's IAB code.
		return getMtgActivity().isItemPurchased(inAppPurchase.getIabCode());
	}

	// ------
	// TAB COLORS

	@Override
	public int getBgSelectedColor() {
		// Theme background captured in onCreateView.
		return mBgColor;
	}

	@Override
	public int getTextSelectedColor() {
		return mTextColorPrimary;
	}

	@Override
	public int getTextUnselectedColor() {
		return Color.WHITE;
	}

	@Override
	public int getBgUnselectedColor() {
		return getResources().getColor(R.color.header_brown);
	}

	// ------

	public void openInBrowser(String link) {
		((MtgBaseBaseActivity) getActivity()).openInBrowser(link);
	}

	/** Use this to safely post to UI thread. It will only execute if this
	 * fragment is attached to activity.
	 */
	public final void runOnUiThread(Runnable runnable) {
		if (!isDetached() && null != getActivity()) {
			getActivity().runOnUiThread(runnable);
		}
	}

	public final void openSingleCardActivity(String cardName) {
		((MtgBaseBaseActivity) getActivity()).openSingleCardActivity(cardName);
	}

	public final void openSingleCardActivity(long cardId) {
		((MtgBaseBaseActivity) getActivity()).openSingleCardActivity(cardId);
	}

	/**
	 * Returns this fragment's attached activity or the application's context
	 * if not attached yet.
	 */
	@Override
	public final Context getContext() {
		// Checked in order: attached activity, then the root view's context, then the application
		// context.
		if (null != getActivity()) {
			return getActivity();
		} else if (null != this.getView()) {
			return getView().getContext();
		} else {
			// Fragment not yet attached to activity, yet.
			return Application.sContext;
		}
	}

	public final ContentResolver getContentResolver() {
		Activity a = getActivity();

		// Returns null when detached or not attached, so callers must check before querying.
		if (isDetached() || (null == a)) {
			return null;
		}

		return a.getContentResolver();
	}

	public void openCardActivity(CardList list, int position) {
		((MtgBaseBaseActivity) getActivity()).openCardActivity(list, position);
	}

	public void openCardActivity(String cardName) {
		((MtgBaseBaseActivity) getActivity()).openCardActivity(cardName);
	}

	public MtgBaseBaseActivity getMtgActivity() {
		return (MtgBaseBaseActivity) getActivity();
	}

	public String getTitle() {
		return getString(R.string.app_name);
	}

	public void onEventArrived(String eventName, Bundle parameters) {}

	/** Marks the header as animating (or not) and records the time. */
	public void setAnimatingHeader(boolean animating) {
		mAnimatingHeader = animating;
		// The timestamp is taken when an animation starts and when it ends, so the cooldown counts
		// from whichever call came last.
		mAnimationTimestamp = System.currentTimeMillis();
	}

	public ActionBar getSupportActionBar() {
		return getMtgActivity().getSupportActionBar();
	}

	public boolean isAnimatingHeader() {
		return mAnimatingHeader;
	}

	/**
	 * Use this to determine if the buttons can be clicked on.
	 *
	 * True only when no header animation is running and at least
	 * TIME_BETWEEN_HEADER_ANIMATIONS ms have passed since the last
	 * setAnimatingHeader() call.
	 */
	public boolean canAnimateHeader() {
		// Example: with the last setAnimatingHeader call at 1000 ms and no animation running, a
		// check at 1300 returns false and one at 1301 returns true, since the gap must exceed the
		// cooldown strictly.
		return !mAnimatingHeader &&
			System.currentTimeMillis() - mAnimationTimestamp > TIME_BETWEEN_HEADER_ANIMATIONS;
	}

	/**
	 * Key event hook for subclasses; returns false (not handled) by default.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

}
