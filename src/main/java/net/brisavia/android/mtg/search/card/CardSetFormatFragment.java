/*
 * Lists a card's format legality and its sets in one ListView, using FormatsAndSetsAdapter. The
 * card name, id and set list come from the arguments. If no set list was passed, the sets are
 * loaded by card id. Tapping a set turns the list position into an index in the set list and
 * passes it to the activity's onSetSelected. Tapping a format opens that format's details, and
 * header rows do nothing.
 */
package net.brisavia.android.mtg.search.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class CardSetFormatFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

    public static CardSetFormatFragment newInstance(String cardName, String cardId, Serializable serializable) {
        CardSetFormatFragment fragment = new CardSetFormatFragment();
        Bundle args = new Bundle();
        args.putString(CardSetFormatActivity.CARD_NAME, cardName);
        args.putString(CardSetFormatActivity.CARD_ID, cardId);
        args.putSerializable(CardSetFormatActivity.SETS_ARRAY, serializable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        ListView setsList = (ListView) findViewById(R.id.sets_list);
        String cardId = getArguments().getString(CardSetFormatActivity.CARD_ID);
        String cardName = getArguments().getString(CardSetFormatActivity.CARD_NAME);
        Serializable sets = getArguments().getSerializable(CardSetFormatActivity.SETS_ARRAY);
        // A null list means the caller sent no sets, so they are fetched by card id.
        if (sets == null) {
            sets = CardUtils.getCardSets(getContext(), cardId);
        }
    	// Unchecked cast: the stored value must be a List of SetInfo.
    	setsList.setAdapter(new FormatsAndSetsAdapter(this, (List<SetInfo>) sets, cardId, cardName));
    	setsList.setOnItemClickListener(this);

    	((TextView) findViewById(R.id.card_name)).setText(cardName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Object o = parent.getAdapter().getItem(position);
		
		// Header
        if(o == null)
        	return;
        
		if(o instanceof SetInfo) {
			FormatsAndSetsAdapter adapter = (FormatsAndSetsAdapter) parent.getAdapter();
			
			// Removes the format rows and both headers from the position. With 12 formats, list
			// position 14 becomes set index 0.
			getMtgActivity().onSetSelected(adapter.convertoToSetsIndex(position));
			
		} else if(o instanceof FormatInfo) {
			FormatInfo f = (FormatInfo) o;
            // The hosting activity must be an MtgBaseBaseActivity, or this cast throws.
            MtgBaseBaseActivity activity = (MtgBaseBaseActivity) getActivity();
            activity.openFormatDetails(f.getFormatId());
		}
		
	}

    @Override
    protected int getFragmentResId() {
        return R.layout.card_sets;
    }

}
