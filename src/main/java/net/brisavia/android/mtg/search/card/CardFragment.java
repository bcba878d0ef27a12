/*
 * Shows one card as a details tab and an image tab. onViewCreated builds both tabs and loads the
 * card named or numbered in the fragment arguments, falling back to the activity's intent extras.
 * When the lookup does not return exactly one row, it opens a search for the name and finishes the
 * activity. populateCardWithCursor collects the card's sets first and then hands the row and sets
 * to both tabs. Between onStart and onStop the fragment is on the EventBus, and every tab change
 * is saved to default preferences so that tab reopens later.
 */
package net.brisavia.android.mtg.search.card;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardFragment extends MtgBaseFragment implements View.OnClickListener {

    public static final String CARD_NAME = "card_name";

    private static final String CARD_SET = "card_set";

    public static final String CARD_ID = "card_id";

    public static final String CARD_POSITION = "card_position";

    /**
     * Preference key holding the last selected tab position, read back by restoreSavedTab.
     */
    public static final String CARD_DETAIL_LAST_TAB = "card.detail.last.tab.pref";

    /**
     * Selection for one set row by its _id, bound once per card set in populateSets.
     */
    private static final String SETS_FILTER = "_id = ?";

    private ArrayList<SetInfo> mSetsArray;

    private CardDetailsTab mCardDetailsTab;

    private CardImageTab mCardImageTab;

    private String mCardId;

    private String mCardName;

    private String mTransformId;

    public CardFragment() {
        setArguments(null);
    }

    /**
     * Stores a name, so getCardCursor looks the card up by name.
     */
    public static MtgBaseFragment newInstance(String cardName, String cardSet) {
        Bundle arguments = new Bundle();
        arguments.putString(CARD_NAME, cardName);
        arguments.putString(CARD_SET, cardSet);

        return newInstance(arguments);
    }

    /**
     * Stores no name, so getCardCursor falls back to the CARD_ID entry.
     */
    public static MtgBaseFragment newInstance(long cardId, String cardSet) {
        Bundle arguments = new Bundle();
        arguments.putLong(CARD_ID, cardId);
        arguments.putString(CARD_SET, cardSet);

        return newInstance(arguments);
    }

    public static MtgBaseFragment newInstance(Bundle arguments) {
        MtgBaseFragment fragment = new CardFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public String getTitle() {
        return mCardName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup root = (ViewGroup) findViewById(R.id.tabsRoot);
        mCardDetailsTab = new CardDetailsTab(this, R.id.segmented_card_details, R.layout.card_details, root);
        mCardImageTab = new CardImageTab(this, R.id.segmented_card_image, R.layout.card_image, root);

        addTab(mCardDetailsTab);
        addTab(mCardImageTab);

        // Without arguments the activity's intent extras are used; if those are null too,
        // processArguments returns and the tabs stay empty.
        if (getArguments() != null) {
            processArguments(getArguments());
        } else {
            processArguments(getActivity().getIntent().getExtras());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, matching the unregister in onStop, so events sent while
        // stopped do not reach this fragment.
        EventBus.getDefault().register(this);

        restoreSavedTab();

        mCardDetailsTab.setAnimation(getContext(), R.anim.grow_from_middle, R.anim.shrink_to_middle);
        mCardImageTab.setAnimation(getContext(), R.anim.grow_from_middle, R.anim.shrink_to_middle);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTabChanged(int position) {
        super.onTabChanged(position);
        // commit writes synchronously, so the saved position is in place before the menu is
        // rebuilt for the new tab.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        prefs.putInt(CARD_DETAIL_LAST_TAB, getSelectedTabPosition());
        prefs.commit();
        getMtgActivity().supportInvalidateOptionsMenu();
    }

    private void processArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        String cardName = arguments.getString(CARD_NAME);
        String cardSet = arguments.getString(CARD_SET);

        Cursor resultCursor = getCardCursor(cardName);

        // Zero matches and several matches are both treated as not found: the cursor is closed, a
        // search opens for cardName and the activity finishes.
        if (resultCursor.getCount() != 1) {
            resultCursor.close();
            ((MtgBaseBaseActivity) getActivity()).openSearchActivity(cardName);
            getActivity().finish();
        } else {
            populateCardWithCursor(resultCursor);
            resultCursor.close();
            // Runs after populateCardWithCursor, so the image tab already holds the sets list when
            // the set is chosen.
            mCardImageTab.setCurrentSet(cardSet);
        }
    }

    private void populateCardWithCursor(Cursor resultCursor) {
        // The tabs read their columns from the row selected here.
        if (!resultCursor.moveToFirst()) {
            return;
        }

        mCardName = resultCursor.getString(resultCursor.getColumnIndex("name"));
        mCardId = resultCursor.getString(resultCursor.getColumnIndex("_id"));

        // Must run before the tabs are filled, because it builds mSetsArray, which the image tab
        // receives.
        String setsString = populateSets(mCardId);

        mCardDetailsTab.setCurrentCursor(resultCursor, mCardName, mCardId, setsString);

        mCardImageTab.setCurrentCursor(resultCursor, mCardName, mCardId, mSetsArray);

        // A non-empty transform_id shows the transform button and is kept for onClick.
        mTransformId = resultCursor.getString(resultCursor.getColumnIndex("transform_id"));
        if (mTransformId != null && mTransformId.length() > 0) {
            findViewById(R.id.transform_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.transform_button).setVisibility(View.GONE);
        }
        findViewById(R.id.transform_button).setOnClickListener(this);
    }

    private void restoreSavedTab() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Example: a stored 2 opens tab 0, a stored 1 opens tab 1, and no stored value opens tab
        // 0.
        int defaultTab = prefs.getInt(CARD_DETAIL_LAST_TAB, 0);

        if (defaultTab == 2) { // we show only first and second tabs, so ignore last tab.
            defaultTab = 0;
        }

        openTabByPosition(defaultTab);
    }

    private String populateSets(String cardId) {
        // One row per set the card appears in; each row's set_id is then looked up in Sets.
        Cursor cardSetsCursor = getContentResolver().query(MtgContentProvider.CardSets.getContentUri(), null, "card_id = " + cardId, null, null);

        cardSetsCursor.moveToFirst();

        mSetsArray = new ArrayList<SetInfo>();

        int setIdColumn = cardSetsCursor.getColumnIndex("set_id");
        int setRarityColumn = cardSetsCursor.getColumnIndex("rarity");
        int multiverseIdColumn = cardSetsCursor.getColumnIndex("multiverseId");
        int setNumberColumn = cardSetsCursor.getColumnIndex("number");
        int scryfallIdColumn = cardSetsCursor.getColumnIndex("scryfallId");

        int cardSetsCount = cardSetsCursor.getCount();

        String setsString = "";

        // The count check replaces the ignored result of moveToFirst, since the do/while reads a
        // row before it tests moveToNext.
        if (cardSetsCount > 0) {
            do {
                String setRarity = cardSetsCursor.getString(setRarityColumn);
                String multiverseId = cardSetsCursor.getString(multiverseIdColumn);
                String setNumber = cardSetsCursor.getString(setNumberColumn);
                String scryfallId = cardSetsCursor.getString(scryfallIdColumn);

                String setIdString = cardSetsCursor.getString(setIdColumn);

                Cursor setCursor = getContentResolver().query(MtgContentProvider.Sets.getContentUri(), null, SETS_FILTER, new String[]{setIdString}, null);

                setCursor.moveToFirst();

                String setImageDirString = setCursor.getString(setCursor.getColumnIndex("imageDir"));

                String setName = setCursor.getString(setCursor.getColumnIndex("set_name"));

                // Only sets with a non-empty imageDir become SetInfo entries, but every set
                // appears in the text. Example: two rows give "A (R) B (U) ", with a trailing
                // space.
                if (setImageDirString != null && setImageDirString.length() > 0) {
                    String tcgPlayerId = setCursor.getString(setCursor.getColumnIndex("tcg_player_id"));
                    String cardSharkName = setCursor.getString(setCursor.getColumnIndex("cardSharkName"));
                    String shortName = setCursor.getString(setCursor.getColumnIndex("shortName"));
                    SetInfo setInfo = new SetInfo(setImageDirString, tcgPlayerId, cardSharkName, setName, shortName, setRarity, multiverseId, setNumber, scryfallId);
                    mSetsArray.add(setInfo);
                }

                setsString += setName + " (" + setRarity + ") ";

                setCursor.close();
            } while (cardSetsCursor.moveToNext());
        }
        cardSetsCursor.close();

        // Sorted by SetInfo's own ordering once all rows have been read.
        Collections.sort(mSetsArray);

        return setsString;
    }

    @Override
    public synchronized void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Card items are inflated only when absent from the menu. The item for the other tab is
        // the visible one, e.g. on tab 0 only "view image" shows.
        if (menu.findItem(R.id.menu_card_view_details) == null) {
            inflater.inflate(R.menu.card, menu);

            if (getSelectedTabPosition() == 0) {
                menu.findItem(R.id.menu_card_view_details).setVisible(false);
                menu.findItem(R.id.menu_card_view_image).setVisible(true);
            } else {
                menu.findItem(R.id.menu_card_view_details).setVisible(true);
                menu.findItem(R.id.menu_card_view_image).setVisible(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mCardImageTab.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The casts require the activity to implement CardFragmentListener. The method returns
        // super's result in every case.
        if (id == R.id.menu_card_add_to_deck) {
            ((CardFragmentListener) getActivity()).addToDeck(mCardName);
        } else if (id == R.id.menu_card_add_to_card_list) {
            ((CardFragmentListener) getActivity()).addToCardList(mCardName);
        } else if (id == R.id.menu_card_view_details) {
            openTabByPosition(0);
        } else if (id == R.id.menu_card_view_image) {
            openTabByPosition(1);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtgBaseBaseActivity.Event event) {
        if (event.name.equals(MtgBaseBaseActivity.DEFAULT_TAB_CHANGED)) {
            restoreSavedTab();
            getMtgActivity().supportInvalidateOptionsMenu();
        }

        // Checked independently of the tab event above, not as an else branch.
        if (event.name.equals(MtgBaseBaseActivity.SET_SELECTED)) {
            String cardId = event.bundle.getString(CardSetFormatActivity.CARD_ID);

            // A set picked for this card opens its image at the given position (0 if absent); for
            // any other card only the image tab is opened.
            if (cardId.equals(mCardId)) {
                int position = event.bundle.getInt(CardSetFormatActivity.SET_POSITION, 0);
                showCardImageOfSet(position);
            } else {
                openTabByPosition(1);
            }
        } else if (event.name.equals(MtgBaseBaseActivity.PRICE_ENGINE_CHANGED)) {
            mCardDetailsTab.updatePriceEngineCaption();
        }
    }

    public Cursor getCardCursor(String cardName) {
        Cursor resultCursor;
        // With no name the lookup is by id; Bundle.getLong gives 0 when CARD_ID is absent.
        if (cardName == null || cardName.length() == 0) {
            // The id comes from the fragment arguments or, without them, from the activity's
            // extras, as in onViewCreated.
            Bundle args = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
            long cardId = args.getLong(CARD_ID);
            resultCursor = getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, "_id = ?", new String[]{String.valueOf(cardId)}, null);
        } else {
            resultCursor = CardUtils.getCardCursorByName(getContext(), cardName);
        }
        return resultCursor;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transform_button) {
            // Loads the other face by mTransformId and repopulates both tabs. mTransformId is then
            // read from the new row, so another tap follows that row's link.
            Cursor resultCursor = getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, "_id = ?", new String[]{mTransformId}, null);

            populateCardWithCursor(resultCursor);

            resultCursor.close();

            // Reselecting the current tab redraws it with the new card's data.
            getSelectedTab().onSelected();

        }
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.card_fragment;
    }

    public void showCardImageOfSet(int position) {
        // Runs the tab-change handling, which saves the selected position and rebuilds the menu,
        // before the image tab switches to the set at position.
        onTabChanged(R.id.segmented_card_image);
        mCardImageTab.setCurrentSet(position);
    }

    public void openSetsLegal() {
        getMtgActivity().openSetsLegal(mCardName, mCardId, mSetsArray);
    }

    @Override
    public void onEventArrived(String eventName, Bundle bundle) {
    }
}
