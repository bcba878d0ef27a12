/*
 * Shows a screen saying a card was not found, with the card name read from the fragment arguments.
 * Its button opens a browser search for that name.
 */
package net.brisavia.android.mtg.search.card;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class CardNotFoundFragment extends MtgBaseFragment implements View.OnClickListener {

    private static final String CARD_NAME_ARG = "arg.card.name.string";

	public static CardNotFoundFragment newInstance(String cardName) {
	    CardNotFoundFragment dialog = new CardNotFoundFragment();
	    Bundle args = new Bundle();
	    args.putString(CARD_NAME_ARG, cardName);
	    dialog.setArguments(args);
	    return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The name comes from the arguments bundle, so newInstance must have created the fragment.
        String cardName = getArguments().getString(CARD_NAME_ARG);
        ((TextView) findViewById(R.id.cardName)).setText(cardName);
    	findViewById(R.id.try_search_online).setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        String cardName = getArguments().getString(CARD_NAME_ARG);
        // The name is URI-encoded before it goes into the search format string; for example,
        // "Black Lotus" becomes "Black%20Lotus".
        String url = String.format(CardActivity.GATHERER_SEARCH_STRING, Uri.encode(cardName));
        openInBrowser(url);
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.no_card_fragment;
    }
}
