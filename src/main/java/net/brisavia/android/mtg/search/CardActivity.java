/*
 * Shows one or more cards in a swipeable pager. The pager holds either a single card named by the
 * intent (a "card_name" extra, or the last path segment of a view intent's data) or the static
 * shared CardList stored before launch. The shared list is kept out of the saved state bundle.
 * saveCurrentList copies its ids and names into the bundle, and restoreList rebuilds it only after
 * such a save. Each page change records the position, refreshes the detail pane when there is one
 * and retitles the action bar. Menu choices and set selections store the preferred detail tab in
 * default shared preferences and announce it over the default EventBus.
 */
package net.brisavia.android.mtg.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.search.card.CardNotFoundFragment;
import net.brisavia.android.mtg.search.card.CardSetFormatActivity;
import net.brisavia.android.mtg.search.card.CardSetFormatFragment;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class CardActivity extends MtgBaseBaseActivity implements ViewPager.OnPageChangeListener {

    static final Uri APP_URI = Uri.parse("android-app://net.brisavia.android.mtgpro/cards/");

    static final Uri WEB_URL = Uri.parse("http://cards.example/cards/");

    /**
     * Format string whose single %s takes a card name, which lands in quotes inside brackets of
     * the name query.
     */
    public static final String GATHERER_SEARCH_STRING = "http://gatherer.wizards.com/Pages/Search/Default.aspx?name=+[\"%s\"]";

    /**
     * Bundle keys for the parallel arrays written by saveCurrentList; index i in both arrays
     * describes the same card.
     */
    private static final String SAVED_CARD_IDS = "card.list.ids.long.array";
    private static final String SAVED_CARD_NAMES = "card.list.names.string.array";


    /*
     * ViewPager / Adapter.
     */
    private CardFragmentAdapter adapter;


    /**
     * Page last reported as selected; -1 while createAdapter waits to learn it. getMainTitle,
     * getCurrentCardId and onSaveInstanceState read it.
     */
    private int mCurrentPosition;

    /*
     * Lists are not stored in bundles (limited size);
     * a static structure holds the shared list instead.
     *
     * Now, multiple consumer cannot share the same CardList
     * at the same time, we use only last...
     *
     * Yes, it's not nice...
     */
    private static CardList sCardList;

    /**
     * Null until some caller has stored a list or restoreList has rebuilt one.
     */
    public static CardList getSharedCardList() {
        return sCardList;
    }

	/*
     * Only the last list passed to CardActivity is used,
	 * so in case of orientation change, the latest stored
	 * CardList is picked up again; the list is only restored
	 * from the bundle once it has been saved there.
	 */
    private static boolean sSaved = true;

    /**
     * Store the list before starting this activity; clearing sSaved keeps restoreList from
     * replacing this newer list with an older bundle copy.
     */
    public static void storeSharedCardList(CardList list) {
        sSaved = false;
        sCardList = list;
    }

    /**
     * Rebuilds the list only when the last stored list has been saved and the static is empty, as
     * after the process lost its statics. A list stored after the last save, or one still in
     * memory, is kept.
     */
    public static synchronized void restoreList(Bundle in) {
        if (!sSaved) {
            return;
        } else if (sCardList != null) {
            return;
        }

        // getLongArray and getStringArray return null when the bundle lacks these keys, and those
        // nulls go as they are into ArrayCardList.
        long[] ids = in.getLongArray(SAVED_CARD_IDS);
        String[] names = in.getStringArray(SAVED_CARD_NAMES);
        sCardList = new ArrayCardList(ids, names);
    }

	/*
	 * Backup currently shared CardList
	 * in case some orientation change...
	 */

    public static synchronized void saveCurrentList(Bundle out) {
        // With no shared list nothing is written and sSaved keeps its value.
        if (sCardList == null) {
            return;
        }

        // Both arrays are sized by getCount() and filled entry by entry. An exception while
        // reading the list leaves the keys out, and execution still reaches the line that sets
        // sSaved.
        try {
            long[] ids = new long[sCardList.getCount()];
            String[] names = new String[sCardList.getCount()];

            for (int i = 0; i < sCardList.getCount(); i++) {
                ids[i] = sCardList.getCardId(i);
                names[i] = sCardList.getCardName(i);
            }

            out.putLongArray(SAVED_CARD_IDS, ids);
            out.putStringArray(SAVED_CARD_NAMES, names);
        } catch (Exception ex) {
            // The list is simply not saved
        }

        // Marks the list as backed up, which allows restoreList to rebuild it later.
        sSaved = true;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        parseIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent must come first because createAdapter reads extras, action and data from
        // getIntent(), not from the parameter.
        setIntent(intent);
        parseIntent();

    }

    private void parseIntent() {
        Bundle extras = getIntent().getExtras();

        createAdapter(extras);
    }

    private void createAdapter(Bundle extras) {
        // The extra supplies the name, but a view intent with data overrides it below.
        String cardName = extras != null ? extras.getString("card_name") : null;

        // A view intent carries the card name at the end of its data
        String action = getIntent().getAction();
        String dataString = getIntent().getDataString();
        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
            // Takes the text after the last slash and URL-decodes it, so data ending in
            // /Some%20Card yields the name "Some Card".
            cardName = Uri.decode(dataString.substring(dataString.lastIndexOf("/") + 1));
        }

        // A non-empty name gives a one-page adapter; otherwise the shared list is paged from
        // CARD_POSITION (0 by default). With neither, the method returns early and adapter stays
        // as it was.
        if (cardName != null && cardName.length() > 0) {
            adapter = new CardFragmentAdapter(getSupportFragmentManager(), cardName);
        } else {
            CardList cardList = getSharedCardList();

            if (cardList == null) {
                return;
            } else {
                int startPosition = extras != null ? extras.getInt(CardFragment.CARD_POSITION, 0) : 0;
                adapter = new CardFragmentAdapter(getSupportFragmentManager(),
                        cardList, startPosition);
            }
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The listener is attached before the adapter so that setCurrentItem below can reach
        // onPageSelected.
        pager.setOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // Left unset until the listener reports the page, which it does not for the page the new
        // adapter already shows.
        this.mCurrentPosition = -1;
        pager.setCurrentItem(adapter.getInitialPosition());

        // Page change listener is not triggered if the pager already shows the page
        // => forcing
        if (this.mCurrentPosition != pager.getCurrentItem()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveCurrentList(outState);
        // Saving the position next to the list lets a rebuilt pager reopen on the same page.
        outState.putInt(CardFragment.CARD_POSITION, mCurrentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list must be restored before createAdapter, which pages it when the bundle holds no
        // card name.
        restoreList(savedInstanceState);

        // adapter is null only when createAdapter returned early. The saved bundle then serves as
        // the extras, and its CARD_POSITION becomes the start page.
        if (adapter == null) {
            mCurrentPosition = savedInstanceState.getInt(CardFragment.CARD_POSITION);
            createAdapter(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflating only when the card items are missing stops repeated calls, such as those after
        // each page change, from adding them twice.
        if (menu.findItem(R.id.menu_card_view_details) == null) {
            getMenuInflater().inflate(R.menu.card, menu);

            // Check last tab shown
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            int tabShown = prefs.getInt(CardFragment.CARD_DETAIL_LAST_TAB, 0);

            // Only one item is shown: stored tab 0 shows the image item, and any other value shows
            // the details item.
            if (tabShown == 0) {
                menu.findItem(R.id.menu_card_view_details).setVisible(false);
                menu.findItem(R.id.menu_card_view_image).setVisible(true);
            } else {
                menu.findItem(R.id.menu_card_view_details).setVisible(true);
                menu.findItem(R.id.menu_card_view_image).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_card_view_details || id == R.id.menu_card_view_image) {

            // Details writes tab 0 and image writes tab 1, the same values that
            // onCreateOptionsMenu reads back.
            int selected = id == R.id.menu_card_view_details ? 0 : 1;

            Context context = getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(CardFragment.CARD_DETAIL_LAST_TAB, selected);
            edit.commit();

            // Subscribers on the default EventBus learn that the stored tab changed.
            EventBus.getDefault().post(new MtgBaseBaseActivity.Event(MtgBaseBaseActivity.DEFAULT_TAB_CHANGED));

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Set first, because getMainTitle and getCurrentCardId read this position.
        this.mCurrentPosition = position;

        String cardName = adapter.getCardName(position);

        // With a detail pane, its set/format fragment follows the page. In single mode the id
        // comes from a name lookup.
        if (hasDetailFragment()) {
            CardSetFormatFragment fragment = CardSetFormatFragment.newInstance(
                    cardName,
                    String.valueOf(adapter.getCardId(position)),
                    null);
            setDetailsFragment(fragment);
        }

        // Asks for the options menu to be rebuilt and puts the card name in the action bar.
        supportInvalidateOptionsMenu();
        getSupportActionBar().setTitle(cardName);
    }

    @Override
    protected String getMainTitle() {
        // adapter is null until createAdapter builds one; the resulting NullPointerException gives
        // a single-space title.
        try {
            return adapter.getCardName(mCurrentPosition);
        } catch (NullPointerException npe) {
            return " ";
        }
    }

    @Override
    public void openSetsLegal(String cardName, String formatName,
                              Serializable legalities) {
        // With a detail pane, set/format content follows the page through onPageSelected, so only
        // the one-pane layout defers to the parent.
        if (!hasDetailFragment()) {
            super.openSetsLegal(cardName, formatName, legalities);
        }
    }

    @Override
    public void onSetSelected(int position) {
        // Uses the same keys as the set/format activity's result, so both paths end in
        // onSetSelectedOnTablet.
        Bundle results = new Bundle();
        results.putString(CardSetFormatActivity.CARD_ID, String.valueOf(adapter.getCurrentCardId()));
        results.putInt(CardSetFormatActivity.SET_POSITION, position);
        onSetSelectedOnTablet(results);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful ACTIVITY_SETS_FORMATS result is handled like a selection in the pane; every
        // other result goes to the parent.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_SETS_FORMATS) {
            onSetSelectedOnTablet(data.getExtras());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onSetSelectedOnTablet(Bundle data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        // Stores tab 1, the value the image item writes, before posting SET_SELECTED with the card
        // id and set position.
        edit.putInt(CardFragment.CARD_DETAIL_LAST_TAB, 1);
        edit.commit();

        EventBus.getDefault().post(new MtgBaseBaseActivity.Event(MtgBaseBaseActivity.SET_SELECTED, data));
    }

    @Override
    protected MtgBaseFragment getMainFragment() {
        // No main fragment; the content is the pager found in card_activity.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.card_activity;
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }

    /**
     * Pages the cards in one of two modes chosen by the constructor: a single named card, or a
     * CardList.
     */
    public class CardFragmentAdapter extends FragmentPagerAdapter {

        /**
         * In list mode each page index is an index into mCardList; in single mode one page shows
         * mCardName.
         */
        private CardList mCardList;

        // Single mode
        private String mCardName;
        /**
         * First page to show: 0 in single mode, the caller's position in list mode.
         */
        private int mStartPos;
        private boolean mSingleMode;

        public CardFragmentAdapter(FragmentManager fm, String cardName) {
            super(fm);
            this.mCardName = cardName;
            this.mSingleMode = true;
            this.mStartPos = 0;
        }

        public CardFragmentAdapter(FragmentManager fm, CardList list, int startPos) {
            super(fm);
            this.mStartPos = startPos;
            this.mSingleMode = false;
            this.mCardList = list;
        }

        @Override
        public Fragment getItem(int pos) {
            if (mSingleMode) {
                // Single mode always builds its one page by name, with no set code.
                return CardFragment.newInstance(mCardName, null);
            } else {
                long id = mCardList.getCardId(pos);
                String setCode = mCardList.getCardSet(pos);

                // An id of 0 or less marks an entry without a resolved card; that page shows the
                // not-found fragment with the stored name.
                if (id > 0) {
                    return CardFragment.newInstance(id, setCode);
                } else {
                    return CardNotFoundFragment.newInstance(mCardList.getCardName(pos));
                }
            }
        }

        @Override
        public int getCount() {
            if (mSingleMode) {
                return 1;
            } else {
                // mCardList can be null after restoreState if no shared list exists, and the pager
                // then has no pages.
                return mCardList == null
                        ? 0
                        : mCardList.getCount();
            }
        }

        public int getInitialPosition() {
            return mStartPos;
        }

        public String getCardName(int position) {
            if (mSingleMode) {
                return mCardName;
            } else {
                return mCardList.getCardName(position);
            }
        }

        public long getCardId(int position) {
            if (mSingleMode) {
                // Single mode has no list; the id comes from the name, 0 when no card has it.
                return CardsDao.getCardIdByName(getContentResolver(), mCardName);
            }
            return mCardList.getCardId(position);
        }

        public long getCurrentCardId() {
            // Uses the activity's mCurrentPosition, which is -1 before a selection is reported.
            // Single mode ignores the position.
            return getCardId(mCurrentPosition);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
            // After the pages are restored, the list is re-read from the static so the adapter
            // pages the copy restoreList may have rebuilt.
            super.restoreState(parcelable, classLoader);
            mCardList = getSharedCardList();
        }

    }

}
