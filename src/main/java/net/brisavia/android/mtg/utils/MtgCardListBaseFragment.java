package net.brisavia.android.mtg.utils;

/** Extend this class.
 *
 * The point is to have a quick action drop down that has certain items
 * in it that correspond to actions that can be done on Cards.
 *
 */

public abstract class MtgCardListBaseFragment extends MtgBaseFragment {

	/**
	 * Item ids for the card quick-action menu. Keep them distinct.
	 */
	protected static final int CARD_EDIT = 0;
	protected static final int CARD_SEARCH = 1;
	protected static final int CARD_DELETE = 2;
	protected static final int CARD_SELECT_SET = 3;

	protected abstract void notifyDataSetChanged();

	/**
	 * The list is refreshed every time the popup closes, whether or not an item was chosen.
	 */
	@Override
	protected void onQuickActionDismissed() {
		super.onQuickActionDismissed();
		notifyDataSetChanged();
	}

}
