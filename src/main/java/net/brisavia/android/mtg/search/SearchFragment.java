/*
 * Hosts three search tabs (basic, advanced and random) and routes menu, click and quick-action
 * events to the controller of the open tab. The random tab has no controller, so
 * mCurrentSearchController is null there. The last open tab and the sort mode are written to the
 * default SharedPreferences in onPause and read back when the view is created and in onResume.
 * Boolean flags in the fragment arguments decide whether search terms are saved or restored, with
 * defaults when arguments are absent. A query that arrives through the activity intent or the
 * arguments opens the basic tab and is run there.
 */
package net.brisavia.android.mtg.search;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.deck.DeckUtils;
import net.brisavia.android.mtg.search.card.CardFragmentListener;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class SearchFragment extends MtgBaseFragment implements SearchControllerListener, View.OnClickListener
{
    /**
     * Defaults used when the arguments lack the matching flag: terms and results are not restored,
     * but terms are saved.
     */
    private static final boolean DEFAULT_RESTORE_SEARCH = false;
    private static final boolean DEFAULT_RESTORE_TERMS = false;
    private static final boolean DEFAULT_STORE_TERMS = true;

    /**
     * Argument or intent-extra key holding a query string for the basic search.
     */
    public final static String SEARCH_STRING = "search_string";

    /**
     * Argument keys for the save, restore-terms and restore-results flags.
     */
    public final static String SAVE_STATUS = "search.status.save";
    public final static String RESTORE_STATUS = "search.status.restore";
    public final static String RESTORE_SEARCH = "search.results.refresh";

    /**
     * Preference keys for the last open tab and the chosen sort mode.
     */
    private static final String CARD_SEARCH_LAST_TAB = "search.last.tab.pref";
    private static final String SORT_MODE = "prefs.search.sort.mode";

    /**
     * Points at one of the two controllers below, or is null while the random tab is open.
     */
    private SearchController mCurrentSearchController;
    private BasicSearchController mBasicSearchController;
    private SearchController mAdvancedSearchController;

    /**
     * Applied to each controller when it becomes current and whenever the sort menu changes it.
     */
    private SortMode mSortMode = SortMode.NAME_ASC;

    public SearchFragment()
    {
        // The fragment starts without arguments, so each should* check falls back to its default
        // until setArguments is called again.
        setArguments(null);
    }

    public static SearchFragment newInstance(Bundle args)
    {
        SearchFragment result = new SearchFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.menu_search);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // Both controllers are built before processQueryString, which needs the basic one.
        mAdvancedSearchController = new AdvancedSearchController(this,
                R.id.advanced_search_view);
        mCurrentSearchController = mBasicSearchController = new BasicSearchController(
                this);

        findViewById(R.id.perform_random_search).setOnClickListener(this);

        // onTabChanged compares its argument with these segment ids.
        addTab(R.id.segmented_basic_search, R.id.basic_search_view);
        addTab(R.id.segmented_advanced_search, R.id.advanced_search_view);
        addTab(R.id.segmented_random_search, R.id.random_search_view);

        // This runs before the saved tab is read. A non-empty query stores tab 0, so the read
        // below returns 0 and the basic tab stays open.
        processQueryString();

        // Restore last tab
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        int lastTabPos = sharedPref.getInt(CARD_SEARCH_LAST_TAB, 0);
        openTabByPosition(lastTabPos);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null)
        {
            search.setVisible(false);
        }

        // The sort items need a controller, so they are hidden on the random tab.
        boolean isStandardSearch = mCurrentSearchController != null;

        menu.findItem(R.id.menu_search_sort_name_asc).setVisible(
                isStandardSearch);
        menu.findItem(R.id.menu_search_sort_name_desc).setVisible(
                isStandardSearch);
        menu.findItem(R.id.menu_search_sort_cmc_asc).setVisible(
                isStandardSearch);
        menu.findItem(R.id.menu_search_sort_cmc_desc).setVisible(
                isStandardSearch);

        // The item for the active mode is hidden, leaving the other three. For NAME_DESC the menu
        // shows name ascending and both cmc orders.
        switch (mSortMode)
        {
            case NAME_ASC:
                menu.findItem(R.id.menu_search_sort_name_asc).setVisible(false);
                break;
            case NAME_DESC:
                menu.findItem(R.id.menu_search_sort_name_desc).setVisible(false);
                break;
            case CMC_ASC:
                menu.findItem(R.id.menu_search_sort_cmc_asc).setVisible(false);
                break;
            case CMC_DESC:
                menu.findItem(R.id.menu_search_sort_cmc_desc).setVisible(false);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each sort choice updates the fragment's mode and the current controller's mode, then
        // asks the controller to rerun with it. These items are hidden on the random tab, where
        // mCurrentSearchController is null.
        if (item.getItemId() == R.id.menu_search_sort_name_asc)
        {
            mSortMode = SortMode.NAME_ASC;
            mCurrentSearchController.setSortMode(mSortMode);
            mCurrentSearchController.updateSortInSearch();
            return true;
        }
        else if (item.getItemId() == R.id.menu_search_sort_name_desc)
        {
            mSortMode = SortMode.NAME_DESC;
            mCurrentSearchController.setSortMode(mSortMode);
            mCurrentSearchController.updateSortInSearch();
            return true;
        }
        else if (item.getItemId() == R.id.menu_search_sort_cmc_asc)
        {
            mSortMode = SortMode.CMC_ASC;
            mCurrentSearchController.setSortMode(mSortMode);
            mCurrentSearchController.updateSortInSearch();
            return true;
        }
        else if (item.getItemId() == R.id.menu_search_sort_cmc_desc)
        {
            mSortMode = SortMode.CMC_DESC;
            mCurrentSearchController.setSortMode(mSortMode);
            mCurrentSearchController.updateSortInSearch();
            return true;
        }
        else if (item.getItemId() == R.id.menu_search_clean)
        {
            GoogleAnalyticsTracker.getInstance().trackEvent(
                    "search",
                    "clean",
                    "",
                    1);
            askForCleanConfirmation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void askForCleanConfirmation()
    {
        // Clears at once: the open controller's terms, or the random tab fields when no controller
        // is current.
        if (mCurrentSearchController != null)
        {
            mCurrentSearchController.clearSearchTerms();
        }
        else
        {
            cleanRandomSearch();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                getContext()).edit();
        // The tab position and sort mode are written on every pause, whatever shouldSave returns.
        editor.putInt(CARD_SEARCH_LAST_TAB, getSelectedTabPosition());
        editor.putString(SORT_MODE, mSortMode.toString());

        // The terms of both controllers are saved, not just those of the open one.
        if (shouldSave())
        {
            mBasicSearchController.saveSearchTerms(editor);
            mAdvancedSearchController.saveSearchTerms(editor);
        }

        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The stored string is turned back into a SortMode with valueOf, which throws for a name
        // the enum lacks. NAME_ASC is used when nothing is stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Apply saved sort mode
        mSortMode = SortMode.valueOf(
                sharedPreferences.getString(
                        SORT_MODE,
                        SortMode.NAME_ASC.toString()));

        // Apply sort mode to current controller
        if (mCurrentSearchController != null)
        {
            mCurrentSearchController.setSortMode(mSortMode);
        }

        // Restoring stays off unless the arguments set RESTORE_STATUS to true.
        if (shouldRestore())
        {
            restoreSearchs(sharedPreferences);
        }

        // The incoming intent is read again on every resume, not only when the view is created.
        processQueryString();
    }

    /**
     * Saves the terms of both controllers whatever the SAVE_STATUS flag says.
     */
    public void saveSearchStatus()
    {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        mBasicSearchController.saveSearchTerms(editor);
        mAdvancedSearchController.saveSearchTerms(editor);
        editor.commit();
    }

    /**
     * Restores both controllers whatever the RESTORE_STATUS flag says.
     */
    public void restoreSearchStatus()
    {
        restoreSearchs(PreferenceManager.getDefaultSharedPreferences(
                getContext()));
    }

    /**
     * An optional card_name argument is passed to both controllers along with the restore-results
     * flag.
     */
    private void restoreSearchs(SharedPreferences sharedPreferences)
    {
        String name = null;
        if (getArguments() != null)
        {
            name = getArguments().getString("card_name");
        }

        mBasicSearchController.restoreSearchTerms(sharedPreferences, name,
                shouldRestoreSearch());
        mAdvancedSearchController.restoreSearchTerms(sharedPreferences, name,
                shouldRestoreSearch());
    }

    /**
     * Each flag reads its argument key and falls back to its default when there are no arguments
     * or the key is absent.
     */
    private boolean shouldRestoreSearch()
    {
        if (getArguments() == null)
        {
            return DEFAULT_RESTORE_SEARCH;
        }

        return getArguments().getBoolean(RESTORE_SEARCH, DEFAULT_RESTORE_SEARCH);
    }

    private boolean shouldSave()
    {
        if (getArguments() == null)
        {
            return DEFAULT_STORE_TERMS;
        }

        return getArguments().getBoolean(SAVE_STATUS, DEFAULT_STORE_TERMS);
    }

    private boolean shouldRestore()
    {
        if (getArguments() == null)
        {
            return DEFAULT_RESTORE_TERMS;
        }

        return getArguments().getBoolean(RESTORE_STATUS, DEFAULT_RESTORE_TERMS);
    }

    @Override
    protected int getFragmentResId()
    {
        return R.layout.card_search_fragment;
    }

    @Override
    public void onTabChanged(int position)
    {
        // Focus is cleared on the outgoing controller before the switch.
        if (mCurrentSearchController != null)
        {
            mCurrentSearchController.clearFocus();
        }

        super.onTabChanged(position);

        // position holds the segment id of the chosen tab. Resuming the chosen controller requests
        // focus on its text field.
        if (position == R.id.segmented_basic_search)
        {
            mBasicSearchController.onResume();
            mCurrentSearchController = mBasicSearchController;
        }
        else if (position == R.id.segmented_advanced_search)
        {
            mAdvancedSearchController.onResume();
            mCurrentSearchController = mAdvancedSearchController;
        }
        else
        {
            // Any other segment is the random tab, which has no controller.
            mCurrentSearchController = null;
        }

        if (mCurrentSearchController != null)
        {
            mCurrentSearchController.setSortMode(mSortMode);
        }

        // Rebuilding the options menu reruns onPrepareOptionsMenu, so the sort items appear or
        // vanish with the tab.
        getMtgActivity().supportInvalidateOptionsMenu();
    }

    private void processQueryString()
    {
        // Arguments come first, and the activity's intent extras are used only when the fragment
        // has none.
        Bundle b = getArguments();
        if (b == null)
        {
            b = getActivity().getIntent().getExtras();
        }

        // search first holds the intent action. For a search action the query comes from the
        // SearchManager.QUERY extra; otherwise it comes from the intent's data string and then
        // from the SEARCH_STRING key.
        String search = getActivity().getIntent().getAction();

        Intent intent = getActivity().getIntent();

        // Searching from the search Panel
        if (Intent.ACTION_SEARCH.equals(search))
        {
            search = b.getString(SearchManager.QUERY);
        }
        else
        {
            search = intent.getDataString();
            if (search == null && b != null)
            {
                search = b.getString(SEARCH_STRING);
            }
        }

        // A non-empty query goes to the basic controller, and tab 0 is both stored and opened so
        // its results show.
        if (search != null && search.length() > 0)
        {
            mBasicSearchController.processQueryString(search);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getContext()).edit();
            editor.putInt(CARD_SEARCH_LAST_TAB, 0);
            editor.commit();

            openTabByPosition(0);
        }
    }

    // Random search methods

    @Override
    public void onClick(View v)
    {
        // onViewCreated registers this fragment as the click listener only on the random-search
        // button.
        if (v.getId() == R.id.perform_random_search)
        {
            getRandomCard();
        }
    }

    private void getRandomCard()
    {
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "search",
                "random",
                "",
                1);
        // Each click starts a new task with its own non-cancelable progress dialog.
        new RandomCardSearchTask(this).execute();
    }

    private void cleanRandomSearch()
    {
        // Resets the filters that RandomCardSearchTask reads: empty cmc, spinner position 0 (no
        // type) and all four rarity boxes unchecked. The include-un-sets box keeps its state.
        View view = findViewById(R.id.random_search_view);
        ((TextView) view.findViewById(R.id.random_cmc)).setText("");
        ((Spinner) view.findViewById(R.id.cardtype_spinner)).setSelection(0);
        ((CheckBox) view.findViewById(R.id.adv_search_mythic)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.adv_search_rare)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.adv_search_uncommon)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.adv_search_common)).setChecked(false);
    }

    @Override
    public void enableControls(boolean enabled)
    {
        // The searching indicator shows while controls are disabled, and the tabs are locked or
        // unlocked to match.
        if (enabled)
        {
            findViewById(R.id.searching).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.searching).setVisibility(View.VISIBLE);
        }

        enableTabs(enabled);
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu popupMenu, int position)
    {
        popupMenu.inflate(R.menu.list_item_search);

        // Add-to-deck is shown only when DeckUtils reports a latest deck id other than -1, and
        // add-to-card-list follows the same rule with CardListsDao.
        if (DeckUtils.getLatestDeckId(getContext()) != -1)
        {
            popupMenu.getMenu().findItem(R.id.quick_action_add_to_deck).setVisible(
                    true);
        }
        else
        {
            popupMenu.getMenu().findItem(R.id.quick_action_add_to_deck).setVisible(
                    false);
        }

        if (CardListsDao.getLatestCardListId(getContext()) != -1)
        {
            popupMenu.getMenu().findItem(R.id.quick_action_add_to_cardlist).setVisible(
                    true);
        }
        else
        {
            popupMenu.getMenu().findItem(R.id.quick_action_add_to_cardlist).setVisible(
                    false);
        }
    }

    @Override
    protected void onQuickActionSelected(MenuItem menuItem, int position)
    {
        // The name comes from the open controller's adapter cursor, and the hosting activity must
        // implement CardFragmentListener for the casts below.
        String name = mCurrentSearchController.getCardName(position);
        int itemId = menuItem.getItemId();
        if (itemId == R.id.quick_action_add_to_deck)
        {
            ((CardFragmentListener) getActivity()).addToDeck(name);
        }
        else if (itemId == R.id.quick_action_add_to_cardlist)
        {
            ((CardFragmentListener) getActivity()).addToCardList(name);
        }
    }

    @Override
    protected void onQuickActionDismissed()
    {
        // Lets the current controller redraw its list once the popup closes.
        mCurrentSearchController.onQuickActionDismissed();
    }

    @Override
    public void finish()
    {
        getActivity().finish();
    }

    public void setItemSelected(String columnName, String columnValue)
    {
        // Skipped when tab position 2 is selected; that is the random tab, the third added in
        // onViewCreated, which has no controller.
        if (getSelectedTabPosition() != 2)
        {
            mCurrentSearchController.setItemSelected(columnName, columnValue);
        }
    }
}
