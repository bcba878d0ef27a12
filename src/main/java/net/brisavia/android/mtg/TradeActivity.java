/*
 * Hosts the trade screen with a TradeFragment list and, when a card name arrives in the intent, a
 * CardFragment detail for that card, keeping the matching row marked as selected in two-pane
 * layouts.
 */
package net.brisavia.android.mtg;

import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.trade.TradeFragment;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class TradeActivity extends MtgBaseActivity<TradeFragment> {

    @Override
    protected TradeFragment createMainFragment() {
        return new TradeFragment();
    }

    @Override
    public void openCardActivity(CardList list, int position) {
        super.openCardActivity(list, position);
        // The row is only marked when a detail pane shows the opened card beside the list.
        if (hasDetailFragment()) {
            setCardSelected(list.getCardName(position));
        }
    }

    private void setCardSelected(String cardName) {
        getMainFragment().setItemSelected(cardName);
    }

    @Override
    protected boolean hasInfoForDetailFragment() {
        return getIntent().getStringExtra("card_name") != null;
    }

    @Override
    protected MtgBaseFragment createDetailsFragment() {
        String cardName = getIntent().getStringExtra("card_name");
        // Without a card name the base class picks the detail fragment; with one, the list row is
        // selected before the card fragment is returned.
        if (cardName == null) {
            return super.createDetailsFragment();
        } else {
            MtgBaseFragment f = CardFragment.newInstance(cardName, null);
            setCardSelected(cardName);
            return f;
        }
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }
}
