/*
 * Shows one saved card list, chosen by the long id in EXTRA_LIST_ID, and records that id as the
 * latest list when the main fragment is built. In view mode it opens the card named in the intent
 * once, and a card opened from the list is also marked selected in the list when a detail pane
 * sits beside it.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.Intent;

import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class CardListActivity extends MtgBaseActivity<CardListFragment> {

    public static final String EXTRA_LIST_ID = "extra.cardList.id.long";

    @Override
    protected CardListFragment createMainFragment() {
        // A missing id falls back to 0, which is still stored as the latest list and passed to the
        // fragment.
        long listId = getIntent().getLongExtra(EXTRA_LIST_ID, 0);
        CardListsDao.setLatestCardList(getContext(), listId);
        return CardListFragment.newInstance(true, listId);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume and hasInfoForDetailFragment read the extras
        // of the newest launch rather than the first one.
        setIntent(intent);
    }

    // In view mode, open the card named in the intent
    @Override
    public void onResume() {
        super.onResume();
        String mode = getIntent().getStringExtra(CardListFragment.MODE);
        // The name is removed once used, so a return from the card screen does not reopen it.
        if (mode != null && mode.equals(CardListFragment.MODE_VIEW)) {
            String cardName = getIntent().getStringExtra("card_name");

            if (cardName != null) {
                openSingleCardActivity(cardName);
                getIntent().removeExtra("card_name");
            }
        }
    }

    @Override
    protected boolean hasInfoForDetailFragment() {
        return getIntent().getStringExtra("card_name") != null;
    }

    @Override
    public void openCardActivity(CardList list, int position) {
        super.openCardActivity(list, position);
        if (hasDetailFragment()) {
            getMainFragment().setItemSelected(list.getCardName(position));
        }
    }

    @Override
    public void openSingleCardActivity(String cardName) {
        super.openSingleCardActivity(cardName);
        if (hasDetailFragment()) {
            getMainFragment().setItemSelected(cardName);
        }
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }
}
