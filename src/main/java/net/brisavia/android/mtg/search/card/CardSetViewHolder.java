/*
 * Holds the views for one set row in the card's set list. populateSet fills in the set's own
 * fields through SetViewHolder and the set's prices through PriceView.
 */
package net.brisavia.android.mtg.search.card;

import android.util.DisplayMetrics;
import android.view.View;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.format.SetViewHolder;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class CardSetViewHolder {

    private PriceView mPriceView;
    private SetViewHolder mSetViewHolder;

    public CardSetViewHolder(final View setLayout, final DisplayMetrics mDisplayMetrics) {
        mPriceView = (PriceView) setLayout.findViewById(R.id.price_for_set);
        mSetViewHolder = new SetViewHolder(setLayout, mDisplayMetrics);
    }
    
    public void populateSet(final SetInfo set, MtgBaseFragment fragment, String cardName, String cardId) {
        mSetViewHolder.populateSet(set, fragment.getContext());
        mPriceView.setPriceViews(set, cardName, cardId, fragment);
    }

}
