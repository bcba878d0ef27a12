/*
 * Hosts the format-and-set list for one card, taking the card name, id and optional set list from
 * its launch intent. When a set is picked, the set's index goes back to the caller as an activity
 * result and the activity closes.
 */
package net.brisavia.android.mtg.search.card;

import android.os.Bundle;

import java.io.Serializable;

import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class CardSetFormatActivity extends MtgBaseActivity<CardSetFormatFragment> {

    public static final String SET_POSITION = "return.set.position.int";
    public static final String CARD_NAME = "extra.card.name.string";
    public static final String CARD_ID = "extra.card.id.string";
    public static final String SETS_ARRAY = "extra.set.array";

	@Override
    protected CardSetFormatFragment createMainFragment() {
        Bundle oldExtras = getIntent().getExtras();

	    String cardName = getIntent().getStringExtra(CARD_NAME);
        Serializable serializable = getIntent().getSerializableExtra(SETS_ARRAY);
        String cardId = getIntent().getStringExtra(CARD_ID);
        CardSetFormatFragment fragment = CardSetFormatFragment.newInstance(cardName, cardId,
                serializable);
        // This swaps the bundle built by newInstance for the intent's full extras. The fragment
        // reads the same keys, so it gets the same values.
        fragment.setArguments(oldExtras);
        return fragment;
    }
	
    @Override
    protected boolean isTopLevelActivity() {
    	return false;
    }
	
	@Override
	public void onSetSelected(int position) {
		// The launch intent is reused as the result, with the chosen index added under
		// SET_POSITION.
		getIntent().putExtra(SET_POSITION, position);
    	setResult(RESULT_OK, getIntent());
        finish();
	}
	
}
