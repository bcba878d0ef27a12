/*
 * Top-level deck screen that pairs the deck list with a deck detail pane. The selected deck id
 * travels as the "_id" intent extra, where -1 means none. setSelectedDeck keeps that extra,
 * mLatestDeck and the list highlight in step, so creation, new intents, list taps and deletions
 * all leave them equal. When there is no detail pane, opening a deck is left to the base activity.
 */
package net.brisavia.android.mtg.deck;

import android.content.Intent;
import android.os.Bundle;

import net.brisavia.android.mtg.deck.play.PlaySimulationActivity;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.search.shared.CursorCardList;
import net.brisavia.android.mtg.utils.EmptyFragment;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.MtgListBaseFragment;

public class DecksActivity extends MtgBaseActivity<DeckListFragment> implements DeckListFragment.DecksFragmentListener {
	
	/**
	 * Id of the deck shown in the detail pane, or -1 once that deck is deleted.
	 */
	private long mLatestDeck;
	
	@Override
	protected DeckListFragment createMainFragment() {
		return new DeckListFragment();
	}
	
	@Override
	protected MtgBaseFragment createDetailsFragment() {
		long deckId = getIntent().getLongExtra("_id", -1);
		
		setSelectedDeck(deckId);
		return createDeckFragment(deckId, getIntent().getExtras());
	}
	
	private void setSelectedDeck(long deckId) {
		mLatestDeck = deckId;
		getMainFragment().setSelectedDeck(mLatestDeck);
		getIntent().putExtra("_id", mLatestDeck);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		long deckId = intent.getLongExtra("_id", -1);
		if (deckId != -1) {
			loadDeckOnFragment(deckId);
		}
	}
	
	@Override
	protected boolean hasInfoForDetailFragment() {
		return getIntent().getLongExtra("_id", -1) != -1;
	}
	
	@Override
	public void openDeckActivity(long id) {
		if (hasDetailFragment()) {
			// Reopening the deck that is already shown also reloads the list and restores its
			// selection.
			boolean needsUpdate = id == mLatestDeck;
			
			loadDeckOnFragment(id);
			
			if (needsUpdate) {
				getMainFragment().reloadDecks();
				setSelectedDeck(id);
			}
		} else {
			super.openDeckActivity(id);
		}
	}
	private void loadDeckOnFragment(long deckId) {
		setDetailsFragment(createDeckFragment(deckId, getIntent().getExtras()));
		setSelectedDeck(deckId);
	}
	
	/**
	 * Builds the deck view fragment from the deck id and, when the extras carry one, the card name
	 * to show.
	 */
	public static MtgListBaseFragment createDeckFragment(long deckId, Bundle extras) {
		MtgListBaseFragment fragment = new DeckViewFragment();
		
		Bundle arguments = new Bundle();
		arguments.putLong("_id", deckId);
		
		if (extras != null) {
			String cardName = extras.getString("card_name");
			if (cardName != null) {
				arguments.putString("card_name", cardName);
			}
		}
		
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void openCardActivity(CardList cardList, int position) {
		// Cursor-backed lists go through the base activity. Other lists are stored in
		// CardActivity's shared slot and opened in SingleDeckActivity for the current deck, keyed
		// by card name.
		if (cardList instanceof CursorCardList) {
			super.openCardActivity(cardList, position);
		} else {
			CardActivity.storeSharedCardList(cardList);
			
			Intent intent = new Intent(this, SingleDeckActivity.class);
			intent.putExtra("_id", mLatestDeck);
			intent.putExtra(SingleDeckActivity.CARD_VIEW_NAME, cardList.getCardName(position));
			startActivity(intent);
		}
	}

	@Override
	public void onDeckDeleted(long deckId) {
		if (hasDetailFragment()) {
			// Only deleting the displayed deck clears the pane; in both cases the selection is
			// reapplied so that the list highlight matches.
			if (mLatestDeck == deckId) {
				mLatestDeck = -1;
				
				getMainFragment().reloadDecks();
				setDetailsFragment(new EmptyFragment());
			}
			
			setSelectedDeck(mLatestDeck);
		}
	}
	
	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}
	
	@Override
	public void openPlaySimulatorActivity(long deckId) {
		Intent intent = new Intent(this, PlaySimulationActivity.class);
		intent.putExtra(PlaySimulationActivity.EXTRA_DECK_ID, deckId);
		
		startActivity(intent);
	}
	
}
