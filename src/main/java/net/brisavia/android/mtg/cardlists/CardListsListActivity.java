/*
 * Shows all card lists through CardListsListFragment. A list opens in the side detail pane when
 * the layout has one, and through the base activity otherwise. An intent carrying EXTRA_LIST_ID
 * opens that list at once, and a new intent replaces the main fragment first. With the detail
 * pane, the opened list id is kept so that tapping a card starts CardListActivity for that list.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.Intent;
import android.os.Bundle;

import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class CardListsListActivity extends MtgBaseActivity<CardListsListFragment> {

    public static final String EXTRA_LIST_ID = "net.brisavia.android.extras.cadlist.id.long";

    private long mCurrentCardListId;

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        parseIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaced before parseIntent, so the selection made by openCardList lands on the new
        // fragment.
        setMainFragment(createMainFragment());
        parseIntent();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // -1 means the intent names no list, and nothing is opened.
        long listId = intent.getLongExtra(EXTRA_LIST_ID, -1);
        if (listId != -1) {
            openCardList(listId);
        }
    }

    @Override
    protected CardListsListFragment createMainFragment() {
        return CardListsListFragment.newInstance();
    }

    @Override
    public void openCardList(long id) {
        if (hasDetailFragment()) {
            // Kept for openCardActivity, which passes it on to CardListActivity.
            mCurrentCardListId = id;
            // Records the opened list as the latest one, as the phone pager does on each page
            // change.
            CardListsDao.setLatestCardList(getContext(), id);
            setDetailsFragment(CardListFragment.newInstance(false, id));
            getMainFragment().setSelectedItem(id);
        } else {
            super.openCardList(id);
        }
    }

    @Override
    public void openCardActivity(CardList cardList, int pos) {
        if (hasDetailFragment()) {
            // The card list is handed over through CardActivity instead of the intent extras.
            CardActivity.storeSharedCardList(cardList);
            Intent i = new Intent(this, CardListActivity.class);
            i.putExtra("card_name", cardList.getCardName(pos));
            i.putExtra(CardListFragment.MODE, CardListFragment.MODE_VIEW);
            i.putExtra(CardListActivity.EXTRA_LIST_ID, mCurrentCardListId);
            // Brings an existing CardListActivity forward instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else {
            super.openCardActivity(cardList, pos);
        }
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }
}
