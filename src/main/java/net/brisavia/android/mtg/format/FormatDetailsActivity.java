/*
 * Hosts the details screen for one format, building its fragment from the intent extras and
 * rebuilding it when a new intent arrives. When a detail pane is present, resuming reopens the
 * card at the intent's position from the shared card list. Each card opened that way also marks
 * that card's name as selected in the format fragment.
 */
package net.brisavia.android.mtg.format;

import android.content.Intent;

import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class FormatDetailsActivity extends MtgBaseActivity<FormatDetailsFragment> {

	public final static String POSITION = "extra.position.cardlist.int";
	public final static String CARD_NAME = "extra.selected.card.name";

	@Override
	protected FormatDetailsFragment createMainFragment() {
		return FormatDetailsFragment.newInstance(getIntent().getExtras());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes onResume read POSITION from it rather than from the intent
		// that first started the activity.
		setIntent(intent);
		setMainFragment(FormatDetailsFragment.newInstance(intent.getExtras()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasDetailFragment()) {
			Intent intent = getIntent();
			// With no position extra, the first card in the shared list is opened.
			int position = intent.getIntExtra(POSITION, 0);
			openCardActivity(CardActivity.getSharedCardList(), position);
		}
	}

	@Override
	public void openCardActivity(CardList list, int position) {
		super.openCardActivity(list, position);
		if (hasDetailFragment()) {
			getMainFragment().setItemSelected(list.getCardName(position));
		}
	}

	@Override
	protected boolean isTopLevelActivity() {
		return false;
	}

}
