/*
 * Shows a single deck, chosen by the intent's "_id" extra, with an optional card details pane.
 * When a details pane exists, opened cards and search are shown in that pane, and the matching
 * card is highlighted in the deck list. New intents and opened decks replace the deck fragment,
 * and deleting the deck closes the screen.
 */
package net.brisavia.android.mtg.deck;

import android.content.Intent;

import net.brisavia.android.mtg.deck.play.PlaySimulationActivity;
import net.brisavia.android.mtg.search.SearchFragment;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.MtgListBaseFragment;

public class SingleDeckActivity extends MtgBaseActivity<MtgListBaseFragment> implements
		DeckListFragment.DecksFragmentListener, DeleteDeckListener {
	
	public static final String CARD_VIEW_NAME = "param.card.view.name";
	
	@Override
	protected MtgListBaseFragment createMainFragment() {
		// The id is -1 when the intent has no "_id" extra.
		long deckId = getIntent().getLongExtra("_id", -1);
		return DecksActivity.createDeckFragment(deckId, getIntent().getExtras());
	}

	private void setCardSelected(String cardName) {
		getMainFragment().setItemSelected(cardName);
	}
	
	@Override
	protected MtgBaseFragment createDetailsFragment() {
		String cardName = getIntent().getStringExtra(CARD_VIEW_NAME);
		
		// Falls back to the "card_name" extra; with neither, the default details fragment is used.
		if (cardName == null) {
			cardName = getIntent().getStringExtra("card_name");
		}
		
		if (cardName == null) {
			return super.createDetailsFragment();
		}
		
		MtgBaseFragment fragment = CardFragment.newInstance(cardName, null);
		setCardSelected(cardName);
		return fragment;
	}

	@Override
	public void onDeckDeleted(long deckId) {
		// Stores -1 as the latest deck before closing, since the shown deck no longer exists.
		DeckUtils.setLatestDeck(SingleDeckActivity.this, -1L);
		finish();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// createMainFragment reads getIntent(), so the new intent must be set first or the old
		// deck would be shown again.
		setIntent(intent);
		setMainFragment(createMainFragment());
	}

	@Override
	public void openCardActivity(CardList list, int index) {
		super.openCardActivity(list, index);
		if (hasDetailFragment()) {
			setCardSelected(list.getCardName(index));
		}
	}
	
	@Override
	public void openDeckActivity(long deckId) {
		// Replaces the deck fragment in place, reusing the current intent's extras.
		setMainFragment(DecksActivity.createDeckFragment(deckId, getIntent().getExtras()));
	}

	@Override
	protected void openSearchActivity() {
		if (hasDetailFragment()) {
			setDetailsFragment(new SearchFragment());
		} else {
			 super.openSearchActivity();
		}
	}
	
	@Override
	public void openPlaySimulatorActivity(long deckId) {
		Intent intent = new Intent(this, PlaySimulationActivity.class);
		intent.putExtra(PlaySimulationActivity.EXTRA_DECK_ID, deckId);
		startActivity(intent);
	}

	@Override
	protected boolean isTopLevelActivity() {
		return false;
	}
}
