/*
 * Shows the saved decks as a list filtered by the format picked in the action-bar selector, which
 * is kept in shared preferences, and by the name typed into the filter box. reloadDecks rebuilds
 * the cursor, adapter, header count and empty state. It runs when the activity is created, when
 * the format changes, after a deletion and when the decks-changed broadcast arrives, or at the
 * next onResume if that reload throws. Row quick actions delete, save or share a deck. Creating or
 * importing a deck shows a purchase prompt instead once five decks exist without the unlock.
 */
package net.brisavia.android.mtg.deck;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import net.brisavia.android.mtg.IABWrapper;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.SelectorItem;
import net.brisavia.android.mtg.utils.SelectorMenu;
import net.brisavia.android.mtg.utils.InAppPurchase;
import net.brisavia.filebrowser.FileBrowserActivity;
import net.brisavia.filebrowser.FileBrowserFragment;

public class DeckListFragment extends MtgBaseFragment implements
        AdapterView.OnItemClickListener, DeleteDeckListener, AdapterView.OnItemLongClickListener, TextWatcher,
        View.OnClickListener {

    private static final String SETTINGS_DECK_FORMAT_FILTER = "settings_Deck_format_filter";
    /**
     * Deck count at which creating or importing shows the unlimited-decks purchase unless decks
     * are unlocked.
     */
    private static final int MAX_NUM_DECKS_FREE = 5;

    /**
     * Last text given to the name filter.
     */
    private CharSequence mLastText = "";
    private int mCurrentFormat;
    /**
     * -1 means no deck is highlighted; the value is kept so that a rebuilt adapter gets the
     * selection back.
     */
    private long mSelectedDeckId = -1;
    private ListView mDeckList;
    QuickActionCursorAdapter mDeckAdapter;
    /**
     * Set when a broadcast-triggered reload throws, so that onResume retries it once.
     */
    private boolean mReloadDecksOnResume = false;
    private BroadcastReceiver mReceiver;

    /**
     * The hosting activity is cast to this in onItemClick and to DeleteDeckListener after a
     * deletion, so it must implement both.
     */
    public interface DecksFragmentListener extends DeleteDeckListener {
        void openDeckActivity(long deckId);

        void openPlaySimulatorActivity(long deckId);
    }

    @Override
    protected boolean usingSelectorOnActionBar() {
        return true;
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.decks_fragment;
    }

    @Override
    protected void onMenuSelectorCreated(SelectorMenu menu) {
        menu.setTitle(getString(R.string.decks_tab));

        // Item ids are the deck "type" values matched by the filter query. FORMAT_ALL turns type
        // filtering off.
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_ALL, getString(R.string.format_all));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_BLOCK, getString(R.string.format_block));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_STANDARD, getString(R.string.format_standard));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_HISTORIC, getString(R.string.format_historic));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_PIONEER, getString(R.string.format_pioneer));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_MODERN, getString(R.string.format_modern));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_LEGACY, getString(R.string.format_legacy));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_VINTAGE, getString(R.string.format_vintage));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_EDH, getString(R.string.format_edh));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS, getString(R.string.format_tiny_leaders));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER, getString(R.string.format_duel_commander));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_PAUPER, getString(R.string.format_pauper));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER, getString(R.string.format_oathbreaker));
        menu.add(MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN, getString(R.string.format_undefined));
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setHasOptionsMenu(true);

        mDeckList = (ListView) findViewById(R.id.deck_list);
        mDeckList.setOnItemClickListener(this);
        mDeckList.setOnItemLongClickListener(this);

        // Inflate the list footer
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.list_item_deck_end, mDeckList, false);
        // The footer is added as not selectable, so taps on it reach no item listener.
        mDeckList.addFooterView(footer, null, false);
        
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // Defaults to all formats until a format is picked.
        mCurrentFormat = prefs.getInt(SETTINGS_DECK_FORMAT_FILTER,
                MtgTrackerContentProvider.Decks.FORMAT_ALL);

        ((EditText) findViewById(R.id.decks_filter)).addTextChangedListener(this);

        // Any decks-changed broadcast rebuilds the list; if that throws, the reload waits for
        // onResume.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	try {
            		reloadDecks();
            	} catch (Exception e) {
            		mReloadDecksOnResume = true;
            	}
            }
        };

        IntentFilter filter = new IntentFilter(MtgBaseBaseActivity.ACTION_DECKS_CHANGED);
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        getActivity().registerReceiver(mReceiver, filter);

        findViewById(R.id.fab).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Retries a reload deferred by the receiver; the flag is cleared whether or not a reload
    	// ran.
    	if (mReloadDecksOnResume)
    		reloadDecks();
    	
    	mReloadDecksOnResume = false;
    }
    
    @Override
    protected void onMenuSelectorSelected(SelectorItem item) {
        // Item ids are format values, so the id becomes the filter directly; commit writes the
        // choice synchronously before the list is rebuilt.
        mCurrentFormat = item.getItemId();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getBaseContext()).edit();

        prefs.putInt(SETTINGS_DECK_FORMAT_FILTER, mCurrentFormat);
        prefs.commit();

        // The highlight is cleared before the rebuild, so no deck is preselected in the new list.
        mSelectedDeckId = -1;
        
        reloadDecks();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load; it runs after onViewCreated, so mDeckList already exists.
        reloadDecks();
    }

    void reloadDecks() {
        Cursor cursor = null;

        // A specific format restricts rows by type, while FORMAT_ALL queries every deck; both
        // queries sort by name.
        if (mCurrentFormat != MtgTrackerContentProvider.Decks.FORMAT_ALL) {
            cursor = getActivity().getContentResolver().query(
                    MtgTrackerContentProvider.Decks.getContentUri(),
                    null,
                    "type = ?",
                    new String[] {
                            String.valueOf(mCurrentFormat),
                    }, "name ASC"
                    );
        } else {
            cursor = getActivity().getContentResolver().query(
                    MtgTrackerContentProvider.Decks.getContentUri(),
                    null,
                    null,
                    null, "name ASC");
        }

        String formatStr = DeckUtils.getFormatString(getActivity(),
                mCurrentFormat);
        // The header puts the format name into the deck_view_header pattern and appends the row
        // count, for example (3) for three decks.
        formatStr = String.format(getString(R.string.deck_view_header),
                formatStr);
        formatStr += " (" + cursor.getCount() + ")";
        setMenuSelectorText(formatStr);

        if (mDeckAdapter != null) {
            // The previous adapter's cursor is closed.
            mDeckAdapter.changeCursor(null);
        }
        // Each row binds name, colors and type to its three views through DeckListViewBinder.
        mDeckAdapter = new QuickActionCursorAdapter(this,
                getActivity(), R.layout.deck_list_item,
                cursor,
                new String[] {
                "name", "colors", "type"
        },
                new int[] {
                        R.id.deck_name, R.id.deck_colors, R.id.deck_format
        });

        mDeckAdapter.setViewBinder(new DeckListViewBinder());
        
        mDeckAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Builds the query for a typed constraint and keeps the format condition. Typing
                // elf sends %elf%, so any name containing elf matches, and an empty constraint
                // matches every name.
                Cursor cursor = null;
                if (mCurrentFormat != MtgTrackerContentProvider.Decks.FORMAT_ALL) {
                    cursor = getActivity().getContentResolver().query(
                            MtgTrackerContentProvider.Decks.getContentUri(),
                            null,
                            "type = ? AND name LIKE ?",
                            new String[] {
                                    String.valueOf(mCurrentFormat),
                                    "%" + constraint + "%"
                            }, "name ASC"
                    );
                } else {
                    cursor = getActivity().getContentResolver().query(
                            MtgTrackerContentProvider.Decks.getContentUri(),
                            null,
                            "name LIKE ?",
                            new String[] {
                                    "%" + constraint + "%",
                            }, "name ASC");
                }

                return cursor;
            }
        });
        
        // Reapplies a highlight kept across rebuilds.
        if (mSelectedDeckId != -1)
        	mDeckAdapter.setSelectedId(mSelectedDeckId);
        
        mDeckList.setAdapter(mDeckAdapter);
        mDeckAdapter.notifyDataSetInvalidated();

        // The count here comes from the fresh, unfiltered cursor. With no rows the list is hidden,
        // and the format hint shows only while a specific format is filtering.
        if (mDeckAdapter.getCount() > 0) {
            findViewById(R.id.empty_result)
                    .setVisibility(View.GONE);
            mDeckList.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_result)
                    .setVisibility(View.VISIBLE);
            if (mCurrentFormat == MtgTrackerContentProvider.Decks.FORMAT_ALL) {
                findViewById(R.id.format_hint)
                        .setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.format_hint)
                        .setVisibility(View.VISIBLE);
            }

            mDeckList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu menu, int position) {
        menu.inflate(R.menu.list_item_deck_list);
    }

    @Override
    protected void onQuickActionSelected(MenuItem item, int position) {
        // The position is resolved through the adapter, so the id is that row's deck id.
        long deckId = mDeckAdapter.getItemId(position);

        int itemId = item.getItemId();
        if (itemId == R.id.menu_deck_delete) {
            DecksDao.deleteDeck(getActivity(), deckId, this);
        } else if (itemId == R.id.menu_deck_save) {
            DeckUtils.saveDeck(getActivity(), deckId, getDeckSortMode());
        } else if (itemId == R.id.menu_deck_share) {
            DeckUtils.shareDeck(getActivity(), deckId, getDeckSortMode());
        }
    }

    @Override
    protected void onQuickActionDismissed() {
        // Redraws the rows once the popup closes.
        mDeckAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((DecksFragmentListener) getActivity()).openDeckActivity(id);
    }

    public void setSelectedDeck(long id) {
    	// A repeat of the current selection is ignored. Otherwise the id is stored even without an
    	// adapter, so the next reloadDecks applies it.
    	if (id == mSelectedDeckId)
    		return;
    	
    	mSelectedDeckId = id;
    	
    	if (mDeckAdapter != null) {
	        mDeckAdapter.setSelectedId(id);
	        mDeckAdapter.notifyDataSetChanged();
    	}
    }

    @Override
    public void onDeckDeleted(long deckId) {
        // If the deleted deck was the latest one opened, that record is reset before the list is
        // rebuilt and the activity is told.
        if (DeckUtils.getLatestDeckId(getActivity()).longValue() == deckId)
            DeckUtils.setLatestDeck(getActivity(), -1L);

        mSelectedDeckId = -1;
        
        reloadDecks();

        ((DeleteDeckListener) getActivity()).onDeckDeleted(deckId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        QuickActionCursorAdapter.onItemLongClick(view);

        onQuickActionClicked(view, position);

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remembers the text and filters the current adapter, which exists once onActivityCreated
        // has run reloadDecks.
        mLastText = s.toString();
        mDeckAdapter.getFilter().filter(mLastText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.deck_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_import_deck) {
            // Importing is held to the same free-deck limit as creating; the file browser gets
            // SingleDeckActivity's class name as its callback activity.
            if (!areDecksUnlocked() &&  DecksDao.getNumDecks(getContentResolver()) >= MAX_NUM_DECKS_FREE) {
                IABWrapper.showInAppPurchaseOfItem(getMtgActivity(), InAppPurchase.UnlimitedDecks);
            } else {
                Intent intent = new Intent(getContext(), FileBrowserActivity.class);
                intent.putExtra(FileBrowserFragment.CALLBACK_ACTIVITY_CLASS, SingleDeckActivity.class.getName());
                startActivity(intent);
            }
            return true;
            
        } else if (item.getItemId() == R.id.menu_new_deck) {
            createNewDeckAndOpenEdit();
            return true;

        } 
        
        return super.onOptionsItemSelected(item);
    }

    public void createNewDeckAndOpenEdit() {
        // At five or more decks without the unlock, only the purchase prompt is shown.
        if (!areDecksUnlocked() &&  DecksDao.getNumDecks(getContentResolver()) >= MAX_NUM_DECKS_FREE) {
            IABWrapper.showInAppPurchaseOfItem(getMtgActivity(), InAppPurchase.UnlimitedDecks);
        } else {
            ContentValues values = new ContentValues();
            // With every format shown, the new deck starts undefined.
            values.put("type", mCurrentFormat == MtgTrackerContentProvider.Decks.FORMAT_ALL
                    ? MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN : mCurrentFormat);
            Uri insertedUri = getContentResolver().insert(MtgTrackerContentProvider.Decks.getContentUri(), values);
            // The new id is the last segment of the inserted row's URI; a URI ending in 42 gives
            // deck 42.
            long deckId = Long.parseLong(insertedUri.getLastPathSegment());

            // Logs one new-deck event and one edit event with the value -1.
            GoogleAnalyticsTracker.getInstance().trackEvent("deck", "new", "", 1);
            GoogleAnalyticsTracker.getInstance().trackEvent("deck", "edit", "", -1);

            getMtgActivity().openDeckActivity(deckId);
            
            // Broadcasting the change makes every registered receiver, this fragment's included,
            // reload its deck list.
            Intent intent = new Intent();
            intent.setAction(MtgBaseBaseActivity.ACTION_DECKS_CHANGED);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the floating action button is wired to this listener.
        if (v.getId() == R.id.fab)
            createNewDeckAndOpenEdit();
    }
}
