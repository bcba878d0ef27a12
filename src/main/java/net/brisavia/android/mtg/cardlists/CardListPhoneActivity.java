/*
 * Shows every card list as a swipeable page and opens at the list whose id comes in the intent
 * extras. createAdapter scans the all-lists cursor to turn that id into a page position, then
 * builds the adapter with it and selects that page. The adapter queries the same cursor again for
 * each page and for its count. Each selected page records its position and stores its list as the
 * latest one, and restore rebuilds the pager only when no adapter exists yet.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class CardListPhoneActivity extends MtgBaseBaseActivity implements ViewPager.OnPageChangeListener {

    private CardListFragmentAdapter adapter;
    private int mCurrentPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.card_activity;
    }

    @Override
    protected MtgBaseFragment getMainFragment() {
        // There is no single main fragment; the content comes from the pager's pages.
        return null;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        parseIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes parseIntent read the new extras rather than those that
        // first started the activity.
        setIntent(intent);
        parseIntent();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        createAdapter(extras);
    }

    private void createAdapter(Bundle b) {
        // Bundle.getLong gives 0 when the key is absent.
        long cardListId = b.getLong(CardListActivity.EXTRA_LIST_ID);
        Cursor cursor = CardListsDao.getAllCardListsCursor(getContentResolver());
        int idIndex = cursor.getColumnIndex("_id");
        int count = 0;
        // Counts rows before the matching id, so count ends as that row's position, e.g. ids 5, 8,
        // 9 with target 8 give 1; if no row matches, count ends equal to the number of rows.
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idIndex);
            if (id == cardListId) {
                break;
            }
            count++;
        }
        cursor.close();
        adapter = new CardListFragmentAdapter(getSupportFragmentManager(), count);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getInitialPosition());
        // Force a call onPageSelected if page selected is the first page.
        if (adapter.getInitialPosition() == 0) {
            // The pager reports no change when it already sits on page 0, so without this call the
            // first list would not be stored as the latest one.
            onPageSelected(0);
        }
    }

    @Override
    protected String getMainTitle() {
        return "";
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }

    public class CardListFragmentAdapter extends FragmentPagerAdapter {

        private int mStartPos;

        public CardListFragmentAdapter(FragmentManager fm, int startPos) {
            super(fm);
            this.mStartPos = startPos;
        }

        @Override
        public Fragment getItem(int position) {
            // Row order must match the scan in createAdapter and the count below, which use the
            // same DAO query, or pages and positions drift apart.
            Cursor cursor = CardListsDao.getAllCardListsCursor(getContentResolver());
            cursor.moveToPosition(position);
            Fragment f = CardListFragment.newInstance(true, cursor.getLong(cursor.getColumnIndex("_id")));
            cursor.close();
            return f;
        }

        @Override
        public int getCount() {
            // Queried on every call, so the page count follows lists added or removed.
            return CardListsDao.getNumCardLists(getContentResolver());
        }

        public int getInitialPosition() {
            return mStartPos;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        // Rebuilds the options menu for the newly shown page.
        supportInvalidateOptionsMenu();
        Cursor cursor = CardListsDao.getAllCardListsCursor(getContentResolver());
        int idIndex = cursor.getColumnIndex("_id");
        cursor.moveToPosition(position);
        // The list on the selected page becomes the latest list.
        CardListsDao.setLatestCardList(getContext(), cursor.getLong(idIndex));
        cursor.close();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CardActivity.saveCurrentList(outState);
        outState.putInt(CardFragment.CARD_POSITION, mCurrentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CardActivity.restoreList(savedInstanceState);
        // Only rebuilds when no adapter exists; otherwise the pager and its position from
        // parseIntent are kept and the saved position is not read.
        if (adapter == null) {
            mCurrentPosition = savedInstanceState.getInt(CardFragment.CARD_POSITION);
            createAdapter(savedInstanceState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
