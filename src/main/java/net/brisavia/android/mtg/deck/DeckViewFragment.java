/*
 * Shows and edits one deck in three tabs: the card list, stats with cost and color charts and a
 * win/draw/loss line, and free-text notes. The deck id comes from the fragment arguments, or from
 * the host activity's intent extras when there are none. On resume the fragment either imports a
 * deck from the intent data, or opens any pending card dialog, checks format legality and rebuilds
 * the list, and then starts background stats and price loads. Card edits go from CardEditDialog
 * into onCardDetailsUpdated, which merges duplicate rows, looks up card data, computes a validity
 * code and then inserts, updates or deletes the deck row. mEditingCardId is shared state that must
 * be set or cleared before a dialog result arrives, because it decides between insert and update.
 */
package net.brisavia.android.mtg.deck;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brisavia.android.mtg.IABWrapper;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.StatsActivity;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.tasks.ExecutorTools;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.stats.Stats;
import net.brisavia.android.mtg.stats.StatsAdapter;
import net.brisavia.android.mtg.stats.StatsFragment;
import net.brisavia.android.mtg.utils.AnimationCompat;
import net.brisavia.android.mtg.utils.CardEditDialog;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgListBaseFragment;
import net.brisavia.android.mtg.utils.InAppPurchase;

/**
 * Acts as the listener for list clicks and long clicks, the format spinner and the edit dialog,
 * and as the callback target of the validation, price, import and deck-update tasks. Each of those
 * hands its result back to this instance.
 */
public class DeckViewFragment extends MtgListBaseFragment implements AdapterView.OnItemClickListener,
                                                                    DeckUpdateListener,
                                                                    View.OnClickListener,
                                                                    ValidateFormatTask.NotifierListener,
                                                                    DeckPriceLoadTask.CompletionListener,
                                                                    UpdateDeckListener,
                                                                    CardEditDialog.CardEditDialogListener, AdapterView.OnItemSelectedListener, ImportDeckTask.ImportDeckTaskListener, AdapterView.OnItemLongClickListener {
    /**
     * Exact main-deck sizes used by getNumCardsColor; any other count in that format is drawn red.
     */
    private static final int EDH_DECK_SIZE = 100;
    private static final int OATHBREAKER_DECK_SIZE = 60;
    private static final int TINY_LEADERS_DECK_SIZE = 50;
    /**
     * Used in two places: below this count playtesting is refused, and an unknown-format deck's
     * count is drawn red.
     */
    private static final int MIN_CARDS_TO_PLAYTEST = 40;

    /**
     * Argument key for a card name whose edit dialog opens on resume; validateAddingCard removes
     * it so the dialog opens only once.
     */
    public static final String PARAM_CARD_NAME = "card_name";

    /**
     * Result holder for onDeckStatsReady; the constructor keeps the given arrays as they are, and
     * they feed the cost chart and the color pie.
     */
    public class DeckStats {
        private int[] mCmcArray;
        private float[] mColorDistribution;

        public DeckStats(int[] cmcArray, float[] colorDistribution) {
            mCmcArray = cmcArray;
            mColorDistribution = colorDistribution;
        }

        public int[] getCmcArray() {
            return mCmcArray;
        }

        public float[] getColorDistribution() {
            return mColorDistribution;
        }
    }

    /**
     * Preference key for the list's first visible row. It is reset to 0 when the view is created,
     * written on pause and read when the adapter is attached.
     */
    private static final String DECK_VIEW_LIST_POSITION = "deck.view.list.position.int";

    private ListView mDeckList;
    private Long mDeckId;

    private TextView mDeckName;

    /** Identify the card that is now on edit mode. */
    private String mEditingCardId;

    /**
     * One map per physical copy of each maindeck card, holding name, type and card id. reloadCards
     * rebuilds it while holding a lock on the list itself.
     */
    List<HashMap<String, String>> mCards = new ArrayList<HashMap<String, String>>();

    /**
     * Maindeck total taken from the adapter; it sets the header counter and gates playtesting.
     */
    private int mNumCards;
    private DeckCardsAdapter mDeckAdapter;
    /**
     * Card name to highlight on the next adapter rebuild; reloadCards applies it once and then
     * clears it.
     */
    private String mCardName;
    /**
     * The deck's stored format code. setupFormat loads it and the spinner changes it, and it is
     * passed to the adapter, to validation and to the count coloring.
     */
    int mFormat;
    /**
     * Kept so onDetach can cancel the most recently started stats and price tasks.
     */
    private ReloadStatsTask mReloadStatsTask;
    private DeckPriceLoadTask mDeckLoadPriceTask;

    private List<Stats> mStatsList = new ArrayList<Stats>();

    static Object mLock = new Object();
    /**
     * Lets repeated scroll events return early instead of re-running the same header animation.
     */
    private boolean mHeaderIsShown = true;

    /**
     * Set by every card edit; onPause broadcasts a decks-changed action when it is set or the name
     * differs, and then clears it.
     */
    private boolean mDeckHasChanged = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the saved scroll position, so a fresh view starts with nothing stored;
        // updateDeckListView reads 0 as "keep the current row".
        saveListPosition(0);
        setHasOptionsMenu(true);

        // The floating button opens the edit dialog in add mode.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The null check skips the click handler when the host activity has no toolbar view;
        // tapping the toolbar brings a hidden header back.
        if (toolbar != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateShowHeader();

                }
            });
        }

    }

    /**
     * Clearing mEditingCardId sends the dialog result down the insert-or-merge path rather than
     * updating an existing row. The dialog starts with an empty name, one main copy and no
     * sideboard copies.
     */
    private boolean addCard() {
        mEditingCardId = null;

        CardEditDialog cardEditDialog = new CardEditDialog(getContext(), "", 1, 0, DeckViewFragment.this);
        cardEditDialog.show(CardEditDialog.DECK);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDeckName = (TextView) findViewById(R.id.deck_name);
        mDeckList = (ListView) findViewById(R.id.card_list);

        Bundle args;
        Bundle arguments = getArguments();
        // Arguments take precedence over the activity's intent extras, so the fragment finds its
        // deck both when it is embedded with arguments and when it is opened from an intent.
        if (arguments==null) {
            args = getActivity().getIntent().getExtras();
        } else {
            args = arguments;
        }

        // Bundle.getLong returns 0 when the key is absent.
        mDeckId = args.getLong( BaseColumns._ID);

        if (mDeckId != null) {
            String deckName = DecksDao.getDeckName(getActivity(), mDeckId, false);
            mDeckName.setHint(R.string.unnamed_deck);
            mDeckName.setText(deckName);

            DeckUtils.setLatestDeck(getActivity(), mDeckId);
        }
        mDeckList.setOnItemClickListener(this);
        // Registers the three segment-button and content-view pairs and opens the tab at position
        // 0.
        addTab(R.id.segmented_deck_list, R.id.segmented_view_list);
        addTab(R.id.segmented_deck_stats, R.id.segmented_view_stats);
        addTab(R.id.segmented_deck_notes, R.id.segmented_view_decks);
        openTabByPosition(0);
        // The stats summary line is clickable; onClick opens the full stats screen filtered to
        // this deck.
        findViewById(R.id.stats_line).setOnClickListener(this);
        findViewById(R.id.stats_line).setBackgroundResource(android.R.drawable.list_selector_background);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both the shared deck menu and this view's menu are inflated; onOptionsItemSelected
        // handles delete, share, save and play and passes anything else up.
        inflater.inflate(R.menu.deck_base, menu);
        inflater.inflate(R.menu.deck_view, menu);
    }


    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getActivity().getIntent();
        // Deck data in the intent takes priority over the normal load path.
        if (intent.getDataString() != null) {
            // Import a deck passed in through the intent data
            new ImportDeckTask(this, getContext(), intent.getData()).execute();
            // Clearing the data stops the same deck from being imported again on every later
            // resume.
            intent.setData(null);
            setupFormat();
        } else {
            // Order matters: first the pending card dialog and the stored card types, then the
            // format check, then setupFormat before reloadCards, because the adapter and the
            // counter color both read mFormat.
            validateAddingCard();

            DeckUtils.updateDeckCardTypes(getActivity(), mDeckId, this);

            // A legality pass runs only when some resolved card still has unknown validity.
            if (isFormatValidated(mDeckId.toString()) == false) {
                new ValidateFormatTask(getActivity(), mFormat, this).execute(mDeckId);
            }

            setupFormat();

            reloadCards();
        }


        // Runs in both branches, so stats and price always reflect the rows as they are after this
        // resume.
        updateStatsAndPrice();

        // Notes are reloaded on every resume and saved again in onPause.
        String notes = DecksDao.getNotes(getContentResolver(), mDeckId);
        TextView notesView = (TextView) findViewById(R.id.deckNotesText);
        notesView.setText(notes);
    }

    /**
     * Replaces both task fields with fresh tasks started through ExecutorTools, so onDetach
     * cancels the latest pair. The price task reports back to this fragment as its
     * CompletionListener.
     */
    private void updateStatsAndPrice() {
        mStatsList.clear();
        mReloadStatsTask = new ReloadStatsTask(this);
        ExecutorTools.execute(mReloadStatsTask, new String[]{String.valueOf(mDeckId)});

        mDeckLoadPriceTask = new DeckPriceLoadTask(getActivity(), this);
        ExecutorTools.execute(mDeckLoadPriceTask, new Long[]{mDeckId});
    }

    /**
     * When the arguments carry a card name, it looks that name up in this deck. A matching row
     * becomes mEditingCardId and its counts prefill the dialog, so confirming updates that row.
     * With no match the dialog opens at one copy and no sideboard copies, and confirming inserts a
     * new row. The name is removed from both the intent extras and the arguments, so the dialog
     * does not reopen on the next resume.
     */
    private void validateAddingCard() {
        Bundle bundle;
        if (getArguments()==null) {
            return;
        } else {
            bundle = getArguments();
        }

        if (bundle != null) {
            String cardName = bundle.getString(PARAM_CARD_NAME);
            int amountInt = -1;
            int sbInt = 0;
            if (cardName != null) {
                Cursor query = getContentResolver().query(MtgTrackerContentProvider.DeckCards.getContentUri(), null,
                        "deck_id = ? AND card_name LIKE ?",
                        new String[]{String.valueOf(mDeckId), cardName}, null);
                // Only the first matching row is used. Because the pattern has no wildcards, the
                // LIKE acts as a name match, and SQLite's LIKE ignores ASCII case.
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    mEditingCardId = query.getString(query.getColumnIndex(BaseColumns._ID));
                    try {
                        // Counts that fail to parse fall back to 1 main copy and 0 sideboard
                        // copies.
                        amountInt = Integer.parseInt(query.getString(query.getColumnIndex("amount")));
                    } catch (Exception ne) {
                        amountInt = 1;
                    }
                    try {
                        sbInt = Integer.parseInt(query.getString(query.getColumnIndex("sb_amount")));
                    } catch (Exception ne) {
                        sbInt = 0;
                    }
                } else {
                    // amountInt is still -1 on this path, so this always sets it to 1.
                    if (amountInt < 0) amountInt = 1;
                    mEditingCardId = null;
                }
                query.close();
                getActivity().getIntent().removeExtra(PARAM_CARD_NAME);
                bundle.remove(PARAM_CARD_NAME);
                CardEditDialog cardEditDialog = new CardEditDialog(getContext(), cardName, amountInt, sbInt, this);
                cardEditDialog.show(CardEditDialog.DECK);
            }
        }
    }

    /**
     * Turns the spinner position into a stored format code. Only when the code differs from
     * mFormat does it write the code to the deck row, strip roles the new format lacks, reload the
     * list and rerun the legality check. The equality check keeps selection events on the current
     * format from writing anything.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int newFormat = convertFormatFromPosition(position);
        if (mFormat != newFormat) {
            mFormat = newFormat;

            ContentValues values = new ContentValues();
            values.put("_id", mDeckId);
            values.put("type", mFormat);
            getContentResolver().update(MtgTrackerContentProvider.Decks.getContentUri(), values, "_id = ?", new String[]{ String.valueOf(mDeckId)});

            // Leaving a format without a general clears the general. Leaving a format without an
            // oathbreaker clears both the oathbreaker and the signature spell.
            if (FormatUtils.hasGeneral(mFormat) == false) {
                DeckUtils.cleanExistingGeneral(getActivity(), mDeckId);
            }
            if (FormatUtils.hasOathbreaker(mFormat) == false) {
                DeckUtils.cleanExistingOathbreaker(getActivity(), mDeckId);
                DeckUtils.cleanExistingSignatureSpell(getActivity(), mDeckId);
            }

            reloadCards();
            // Revalidates every card against the new format code in the background.
            new ValidateFormatTask(getActivity(), mFormat, this).execute(new Long[]{mDeckId});
        }
    }

    /**
     * Loads the format, rebuilds the spinner from the formats array and selects the entry whose
     * label equals the format's display string. If no label matches, the spinner keeps its default
     * selection. The listener is attached before the selection is made.
     */
    private void setupFormat() {
        mFormat = DecksDao.getDeckFormat(getActivity(), mDeckId);
        String formatString = DeckUtils.getFormatString(getContext(), mFormat);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_deck_format);

        spinner.setPrompt(getString(R.string.deck_format));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(), R.array.formats, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            String format = (String) adapter.getItem(i);
            if (format.equals(formatString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();

        // The saved row is restored by updateDeckListView the next time the adapter is attached.
        saveListPosition(mDeckList.getFirstVisiblePosition());

        TextView notesTextView = (TextView) findViewById(R.id.deckNotesText);
        DecksDao.saveNotes(getContentResolver(), mDeckId, notesTextView.getText().toString());

        // The stored name is read before updateDeckColors, which is given the header's text, and
        // is then compared with that text to detect a rename.
        String deckName = DecksDao.getDeckName(getActivity(), mDeckId);
        DeckUtils.updateDeckColors(mDeckId, mDeckName.getText().toString(), getContext());

        mDeckHasChanged = mDeckHasChanged || !deckName.equals(mDeckName.getText().toString());

        if (mDeckHasChanged) {
            Intent intent = new Intent();
            intent.setAction(MtgBaseBaseActivity.ACTION_DECKS_CHANGED);
            // Broadcasts the decks-changed action so that any receivers of it can refresh.
            getActivity().sendBroadcast(intent);
        }


        mDeckHasChanged = false;
    }

    /**
     * commit writes synchronously, so the position is stored before the method returns.
     */
    private void saveListPosition(int position) {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(DECK_VIEW_LIST_POSITION, position)
                .commit();
    }

    /**
     * True only when no resolved card in the deck, that is one with card_id above 0, has unknown
     * or null validity. Rows with card_id 0 or -1 never count against it.
     */
    protected boolean isFormatValidated(String deckId) {
        // Verify if deck format is correct
        Cursor cardList = getActivity().getContentResolver().query(
                MtgTrackerContentProvider.DeckCards.getContentUri(),
                null,
                "deck_id = ? AND card_id > 0 AND (valid_in_format = ? OR valid_in_format IS NULL)",
                new String[]{deckId, String.valueOf(MtgTrackerContentProvider.DeckCards.VALIDITY_UNKNOWN)}, null);
        boolean validated = cardList.getCount() == 0;
        cardList.close();
        return validated;
    }

    /**
     * Cancels the stats and price tasks in flight, if any.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mReloadStatsTask != null) {
            mReloadStatsTask.cancel(true);
        }
        if (mDeckLoadPriceTask != null) {
            mDeckLoadPriceTask.cancel(true);
        }
    }

    /**
     * Fills in type and cost from the card database when the map has a real card id but no cost
     * yet, changing the map in place. A null or "0" id, an existing cost, or a lookup that does
     * not return exactly one row leaves the map unchanged.
     */
    void completeCardInfo(Map<String, String> cardProp) {
        String cardId = cardProp.get(BaseColumns._ID);
        String cardCost = cardProp.get("cost");
        if (cardId != null && !cardId.equals("0") && cardCost == null) {
            Cursor c = getActivity().getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, BaseColumns._ID + " = ?", new String[]{cardId},
                    null);
            if (c.getCount() == 1) {
                c.moveToFirst();
                cardProp.put("type", c.getString(c.getColumnIndex("type")));
                cardProp.put("cost", c.getString(c.getColumnIndex("cost")));
            }
            c.close();
        }
    }

    /**
     * Rebuilds the adapter from the database using the current format and sort mode, applies any
     * pending highlight and refreshes the maindeck counter and its color. It then posts the list
     * attach and rebuilds mCards.
     */
    @Override
    public void reloadCards() {
        mDeckAdapter = new DeckCardsAdapter(getActivity(), this, mDeckId, mFormat, getSortMode());
        if (mCardName != null) {
            mDeckAdapter.setItemSelected(mCardName);
            mCardName = null;
        }
        mNumCards = mDeckAdapter.getMaindeckTotalCards();
        TextView cardCountTextView = (TextView) findViewById(R.id.deck_num_cards);
        cardCountTextView.setText("(" + mNumCards + ")");
        cardCountTextView.setTextColor(getNumCardsColor(mFormat, mNumCards));

        mDeckAdapter.setEnableQuickActions(true);
        // Posting defers updateDeckListView until a later pass of the UI message loop, after this
        // method returns.
        mDeckList.post(new Runnable() {
            @Override
            public void run() {
                updateDeckListView();

            }
        });
        mDeckList.setOnItemClickListener(this);
        mDeckList.setOnItemLongClickListener(this);

        // Clearing and refilling happen under the list's own lock, so code that also locks on
        // mCards never sees a half-built list.
        synchronized (mCards) {
            mCards.clear();
            // Only main-deck positions are walked, and rows with the special types are skipped.
            for (int i = 0; i < mDeckAdapter.getMainDeckCount(); i++) {
                try {
                    String type = mDeckAdapter.getColumnAtPosition("card_type", i);
                    if (isNotSpecialType(type)) {

                        // If amount is not a number, parseInt throws and the catch below skips
                        // just this row; the loop goes on with the next one.
                        int amount = Integer.parseInt(mDeckAdapter.getColumnAtPosition("amount", i));
                        String name = mDeckAdapter.getColumnAtPosition("card_name", i);
                        String cardId = mDeckAdapter.getColumnAtPosition("card_id", i);

                        // Rows stored with card_id -1 are resolved by name. The found id is
                        // written back to the deck row, so later reloads read it directly.
                        if (cardId.equals("-1")) {
                            // Resolve the missing card id by name and store it
                            String deckCardId = mDeckAdapter.getColumnAtPosition(BaseColumns._ID, i);
                            long foundCardId = CardsDao.getCardIdByName(getContentResolver(), name);
                            cardId = String.valueOf(foundCardId);
                            ContentValues values = new ContentValues();
                            values.put("card_id", cardId);
                            getContentResolver().update(MtgTrackerContentProvider.DeckCards.getContentUri(), values, "deck_id = ? AND " + BaseColumns._ID + " = ?", new String[]{String.valueOf(mDeckId), deckCardId});
                        }

                        // One map per copy: a row with amount 3 adds three identical maps.
                        for (int amountInt = 0; amountInt < amount; amountInt++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            map.put("type", type);
                            map.put(BaseColumns._ID, cardId);
                            mCards.add(map);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private boolean isNotSpecialType(String type) {
        // These are the card_type values written when a card is marked as general, oathbreaker or
        // signature spell. Those rows are left out of mCards.
        return !type.equals(String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_GENERAL)) &&
                !type.equals(String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_OATHBREAKER)) &&
                !type.equals(String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_SIGNATURE_SPELL));
    }

    /**
     * Slides the header back to offset 0, but only when it is currently hidden.
     */
    protected void animateShowHeader() {
        if (mHeaderIsShown) {
            return;
        } else {
            animateHeader(0);
        }

    }

    /**
     * Moves the header up by the measured height of the title. If that height is 0 the target is
     * 0, and animateHeader then records the header as shown.
     */
    protected void animateHideHeader() {
        if (!mHeaderIsShown) {
            return;
        } else {
            int headerHeight = findViewById(R.id.header_title).getHeight();
            animateHeader(-headerHeight);
        }
    }

    /**
     * Returns early when canAnimateHeader is false, so mHeaderIsShown changes only when an
     * animation is actually started.
     */
    private void animateHeader(int targetHeight) {
        if (!canAnimateHeader()) {
            return;
        }
        View toolbar = findViewById(R.id.custom_header);
        String title = mDeckName.getText().toString();
        // An empty name uses the same unnamed-deck text as the header hint.
        if (title == null || title.length() == 0) {
            title = getString(R.string.unnamed_deck);
        }
        AnimationCompat.animateHeader(targetHeight, toolbar, title, this);

        mHeaderIsShown = targetHeight == 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_deck_delete) {
            // The host activity must implement DeleteDeckListener, or this cast throws.
            DecksDao.deleteDeck(getActivity(), mDeckId, (DeleteDeckListener) getActivity());

            return true;
        } else if (item.getItemId() == R.id.menu_deck_share) {
            return DeckUtils.shareDeck(getActivity(), mDeckId, getSortMode());
        } else if (item.getItemId() == R.id.menu_deck_save) {
            return DeckUtils.saveDeck(getActivity(), mDeckId, getSortMode());
        } else if (item.getItemId() == R.id.menu_deck_play) {
            // Without the playtest unlock this opens the purchase flow. With it, at least 40
            // maindeck cards are needed: 39 shows an error toast. Opening the simulator requires
            // the host activity to implement DecksFragmentListener.
            if (isPlaytestUnlocked()) {
                if (mNumCards < MIN_CARDS_TO_PLAYTEST) {
                    Toast.makeText(getContext(), getString(R.string.deck_too_small_to_platest_error), Toast.LENGTH_LONG).show();
                } else {
                    GoogleAnalyticsTracker.getInstance().trackEvent("deck", "playtest", "", 1);
                    ((DeckListFragment.DecksFragmentListener) getActivity()).openPlaySimulatorActivity(mDeckId);
                }
            } else{
                IABWrapper.showInAppPurchaseOfItem(getMtgActivity(), InAppPurchase.Playtest);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts to the UI thread before touching views. Only a positive change count shows the toast
     * and reloads the list.
     */
    @Override
    public void onDeckUpdateCompleted(final int changes) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changes > 0) {
                    Toast.makeText(getActivity(), getString(R.string.deck_updated), Toast.LENGTH_SHORT).show();
                    reloadCards();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stats_line) {
            Intent stats = new Intent(getActivity(), StatsActivity.class);
            // Passes the deck id as a string under the stats screen's deck filter key.
            stats.putExtra(StatsFragment.FILTER_DECK, mDeckId.toString());
            startActivity(stats);
        }
    }

    @Override
    public void updatePriceInfo(CardListPrice<? extends CardPrice> price) {
        // Ignores results that arrive after detach. Any exception while binding the price views,
        // such as a missing view, is swallowed.
        if (isDetached()) {
            return;
        }
        try {
            PriceView priceView = (PriceView) findViewById(R.id.deck_price);
            priceView.setPriceViews(price, this);
        } catch (Exception e) {

        }
    }

    @Override
    public void setItemSelected(String cardName) {
        // Stores the name for the next rebuild, and when an adapter already exists, highlights it
        // right away. A null name is stored but not applied now.
        mCardName = cardName;
        if (mDeckAdapter != null && cardName != null) {
            mDeckAdapter.setItemSelected(cardName);
            mDeckAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Any invalidation rebuilds the whole adapter from the database.
        reloadCards();
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu menu, int position) {
        menu.inflate(R.menu.list_item_deck_edit);
        String cardId = mDeckAdapter.getColumnAtPosition("card_id", position);
        // card_type must parse as an integer, or building the menu throws.
        int cardType = Integer.parseInt(mDeckAdapter.getColumnAtPosition("card_type", position));
        MenuItem generalItem = menu.getMenu().findItem(R.id.quick_action_card_set_general);
        MenuItem oathbreakerItem = menu.getMenu().findItem(R.id.quick_action_card_set_oathbreaker);
        MenuItem signatureSpellItem = menu.getMenu().findItem(R.id.quick_action_card_set_signature_spell);
        // The general action is hidden when the format has none, when the card cannot be a
        // commander, or when it already is the general.
        if (!FormatUtils.hasGeneral(mFormat)) {
            generalItem.setVisible(false);
        } else if (!CardUtils.canBeCommander(getContext(), cardId) ||
                cardType == MtgTrackerContentProvider.DeckCards.CARDTYPE_GENERAL) {
            generalItem.setVisible(false);
        } else {
            generalItem.setVisible(true);
        }

        // Both oathbreaker-only actions are hidden in formats without an oathbreaker. Otherwise
        // each one appears only when the card qualifies and does not already hold that role.
        if (!FormatUtils.hasOathbreaker(mFormat)) {
            oathbreakerItem.setVisible(false);
            signatureSpellItem.setVisible(false);
        } else {
            if (!CardUtils.canBeOathbreaker(getContext(), cardId) ||
                    cardType == MtgTrackerContentProvider.DeckCards.CARDTYPE_OATHBREAKER) {
                oathbreakerItem.setVisible(false);
            } else {
                oathbreakerItem.setVisible(true);
            }
            if (!CardUtils.canBeSignatureSpell(getContext(), cardId) ||
                    cardType == MtgTrackerContentProvider.DeckCards.CARDTYPE_SIGNATURE_SPELL) {
                signatureSpellItem.setVisible(false);
            } else {
                signatureSpellItem.setVisible(true);
            }
        }

        MenuItem viewItem = menu.getMenu().findItem(R.id.quick_action_view_card);
        MenuItem searchItem = menu.getMenu().findItem(R.id.quick_action_search_card);
        // Rows without a resolved card id, null or "0", offer a search instead of a card view.
        if (cardId == null || cardId.equals("0")) {
            viewItem.setVisible(false);
            searchItem.setVisible(true);
        } else {
            viewItem.setVisible(true);
            searchItem.setVisible(false);
        }
    }

    @Override
    protected void onQuickActionSelected(MenuItem item, int position) {
        // View and search both open the card screen over the deck's cards. getRealCardPosition
        // turns the list position into an index in that card list.
        if (item.getItemId() == R.id.quick_action_card_edit) {
            editCardAtPosition(position);
        } else if (item.getItemId() == R.id.quick_action_search_card ||
                item.getItemId() == R.id.quick_action_view_card) {
            DeckCardList cardList = new DeckCardList(mDeckAdapter);
            int index = mDeckAdapter.getRealCardPosition(position);
            getMtgActivity().openCardActivity(cardList, index);
        } else if (item.getItemId() == R.id.quick_action_delete_card) {
            // The adapter's item id is the deck row's _id, which deleteCardFromDeck and the role
            // setters match on.
            deleteCardFromDeck(String.valueOf(mDeckAdapter.getItemId(position)));
        } else if (item.getItemId() == R.id.quick_action_card_set_general) {
            cleanOldGeneralAndSetCurrent(mDeckAdapter.getItemId(position));
        } else if (item.getItemId() == R.id.quick_action_card_set_oathbreaker) {
            cleanOldOathbreakerAndSetCurrent(mDeckAdapter.getItemId(position));
        } else if (item.getItemId() == R.id.quick_action_card_set_signature_spell) {
            cleanOldSignatureSpellAndSetCurrent(mDeckAdapter.getItemId(position));
        }
    }

    /**
     * Clears the current general before marking this row, so at most one row holds the general
     * type. Reloading then drops this row from mCards.
     */
    private void cleanOldGeneralAndSetCurrent(long deckCardId) {
        DeckUtils.cleanExistingGeneral(getActivity(), mDeckId);
        ContentValues values = new ContentValues();
        values.put("card_type", MtgTrackerContentProvider.DeckCards.CARDTYPE_GENERAL);
        getContext().getContentResolver().update(
                MtgTrackerContentProvider.DeckCards.getContentUri(),
                values,
                "_id = " + deckCardId,
                null);
        reloadCards();
    }

    private void cleanOldOathbreakerAndSetCurrent(long deckCardId) {
        // Clears any previous oathbreaker first, so only this row holds that type.
        DeckUtils.cleanExistingOathbreaker(getActivity(), mDeckId);
        ContentValues values = new ContentValues();
        values.put("card_type", MtgTrackerContentProvider.DeckCards.CARDTYPE_OATHBREAKER);
        getContext().getContentResolver().update(
                MtgTrackerContentProvider.DeckCards.getContentUri(),
                values,
                "_id = " + deckCardId,
                null);
        reloadCards();
    }

    private void cleanOldSignatureSpellAndSetCurrent(long deckCardId) {
        // Clears any previous signature spell first, so only this row holds that type.
        DeckUtils.cleanExistingSignatureSpell(getActivity(), mDeckId);
        ContentValues values = new ContentValues();
        values.put("card_type", MtgTrackerContentProvider.DeckCards.CARDTYPE_SIGNATURE_SPELL);
        getContext().getContentResolver().update(
                MtgTrackerContentProvider.DeckCards.getContentUri(),
                values,
                "_id = " + deckCardId,
                null);
        reloadCards();
    }

    /**
     * Sets mEditingCardId to the row's _id so the dialog result updates this row. Counts that fail
     * to parse open the dialog at 0.
     */
    private void editCardAtPosition(int position) {
        mEditingCardId = mDeckAdapter.getColumnAtPosition(BaseColumns._ID, position);
        int amount;
        int sbAmount;
        try {
            amount = Integer.parseInt(mDeckAdapter.getColumnAtPosition("amount", position));
        } catch (Exception ne) {
            amount = 0;
        }
        try {
            sbAmount = Integer.parseInt(mDeckAdapter.getColumnAtPosition("sb_amount", position));
        } catch (Exception ne) {
            sbAmount = 0;
        }

        String cardName = mDeckAdapter.getColumnAtPosition("card_name", position);
        CardEditDialog cardEditDialog = new CardEditDialog(getContext(), cardName, amount, sbAmount, this);
        cardEditDialog.show(CardEditDialog.DECK);
    }

    /**
     * Forwards to the four-argument version with UI refresh turned on.
     */
    @Override
    public void onCardDetailesUpdated(String cardName, int amount, int sbAmount) {
        onCardDetailsUpdated(cardName, amount, sbAmount, true);
    }

    /**
     * Merges the result into existing rows with the same name, resolves the card in the card
     * database, computes a validity code and writes the row. Runs on whatever thread the dialog
     * calls it from; the reload is posted to the UI thread.
     */
    @Override
    public void onCardDetailsUpdated(String cardName, int amount, int sbAmount, boolean updateUi) {
        // Merge with existing cards
        Cursor query = getContentResolver().query(MtgTrackerContentProvider.DeckCards.getContentUri(), null,
                "deck_id = ? AND card_name LIKE ?",
                new String[]{String.valueOf(mDeckId), cardName}, null);
        // In add mode the first matching row absorbs the new counts and becomes the row to update:
        // adding 2 to a row holding 3 stores 5. In edit mode the first matching row other than the
        // edited one is folded in and deleted.
        if (query.getCount() > 0) {
            query.moveToFirst();
            do {
                String cardId = query.getString(query.getColumnIndex(BaseColumns._ID));
                if (mEditingCardId == null) {
                    // Adds old amount
                    amount += query.getInt(query.getColumnIndex("amount"));
                    sbAmount += query.getInt(query.getColumnIndex("sb_amount"));

                    // This entry will be updated
                    mEditingCardId = cardId;
                    break;
                } else if (!cardId.equals(mEditingCardId)) {
                    // Adds old amount
                    amount += query.getInt(query.getColumnIndex("amount"));
                    sbAmount += query.getInt(query.getColumnIndex("sb_amount"));

                    // The duplicate entry will be deleted
                    deleteCardFromDeck(cardId);
                    break;
                }
            } while (query.moveToNext());
        }
        query.close();

        // Tries a LIKE match first, and if that returns more than one card, retries with exact
        // equality.
        Cursor cardCursor = getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, "name LIKE ?", new String[]{cardName}, null);
        if (cardCursor.getCount() > 1) {
            cardCursor.close();
            cardCursor = getContentResolver().query(MtgContentProvider.Cards.getContentUri(), null, "name = ?", new String[]{cardName}, null);
        }

        // If no unique card is found, the row is stored with card id 0, card type 0, an empty type
        // line, cost and cmc, and formatInt 0.
        long cardId = 0;
        long cardType = 0;
        int formatInt = 0;
        String typeLine = "";
        String cost = "";
        String cmc = "";
        if (cardCursor.getCount() == 1) {
            cardCursor.moveToFirst();
            cardId = cardCursor.getLong(cardCursor.getColumnIndex("_id"));
            cardType = CardUtils.getCardType(cardCursor.getString(cardCursor.getColumnIndex("type")));
            typeLine = cardCursor.getString(cardCursor.getColumnIndex("type"));
            cost = cardCursor.getString(cardCursor.getColumnIndex("cost"));
            cmc = cardCursor.getString(cardCursor.getColumnIndex("cmc"));

            // Legality and copy-count codes are combined with bitwise OR into the one stored
            // validity value.
            formatInt = validateFormat(cardId) | validateCount(typeLine, cardName, amount, sbAmount);
        }
        cardCursor.close();
        insertOrUpdateCardOnDeck(cardName, amount, sbAmount, cardId, cardType, typeLine, cost, cmc, formatInt);
        // The reload is posted to the UI thread, while the stats and price tasks are started
        // directly.
        if (updateUi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadCards();
                }
            });
            updateStatsAndPrice();
        }

        // Cleared after every result, so the next dialog starts in add mode unless an editor sets
        // it again.
        mEditingCardId = null;
        mDeckHasChanged = true;
    }


    private int validateCount(String typeLine, String cardName, int amount, int sbAmount) {
        // Returns VALIDITY_VALID when the copy count is fine and VALIDITY_INVALID_COPIES when it is
        // too high. Basic lands and the two named cards have no limit. Otherwise main plus
        // sideboard over 4 fails (3 + 2 = 5), and in a singleton format any total over 1 fails.
        if (typeLine.startsWith("Basic")) {
            return MtgTrackerContentProvider.DeckCards.VALIDITY_VALID;
        } else if (cardName.equalsIgnoreCase("Relentless Rats") ||
                cardName.equalsIgnoreCase("Shadowborn Apostle")) {
            return MtgTrackerContentProvider.DeckCards.VALIDITY_VALID;
        } else {
            int total = (amount + sbAmount);
            if (total > 4) {
                return MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID_COPIES;
            } else if (FormatUtils.isSingleton(mFormat) && total > 1) {
                return MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID_COPIES;
            }
        }
        return MtgTrackerContentProvider.DeckCards.VALIDITY_VALID;
    }

    /**
     * mEditingCardId decides the path. When it is null, a new row is inserted with all the
     * looked-up card data. Otherwise that row is updated, or deleted when both counts are 0 or
     * less.
     */
    private void insertOrUpdateCardOnDeck(String cardName, int amount, int sbAmount,
                                          long cardId, long cardType, String typeLine, String cost, String cmc,
                                          int formatInt) {
        if (mEditingCardId == null) {
            Integer cmcInt = null;
            // cmc is stored as an integer only when it parses. A value such as "2.5" prints a
            // stack trace and the column is left out.
            if (cmc != null){
                try {
                    cmcInt = Integer.valueOf(cmc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The card is new to the deck
            ContentValues values = new ContentValues();
            values.put("card_name", cardName);
            values.put("deck_id", mDeckId);
            values.put("amount", amount);
            values.put("sb_amount", sbAmount);
            values.put("card_id", cardId);
            values.put("card_type", cardType);
            values.put("card_type_line", typeLine);
            values.put("card_cost", cost);
            if (cmcInt != null) {
                values.put("card_cmc_int", cmcInt);
            }
            values.put("valid_in_format", formatInt);
            getContentResolver().insert(MtgTrackerContentProvider.DeckCards.getContentUri(), values);
        } else {
            // Editing a card to 0 main and 0 sideboard copies removes the row.
            if (amount <= 0 && sbAmount <= 0) {
                deleteCardFromDeck(mEditingCardId);
            } else {
                ContentValues values = new ContentValues();
                values.put("amount", amount);
                values.put("sb_amount", sbAmount);
                values.put("card_name", cardName);
                values.put("card_id", cardId);
                values.put("card_type", cardType);
                values.put("card_type_line", typeLine);
                values.put("card_cost", cost);
                values.put("valid_in_format", formatInt);
                getContentResolver().update(MtgTrackerContentProvider.DeckCards.getContentUri(), values,
                        "deck_id = ? AND _id = ?",
                        new String[]{String.valueOf(mDeckId), mEditingCardId});
            }
        }
    }

    /**
     * Deletes by the deck row's _id alone and reloads at once. It is used for user deletes and for
     * folding a duplicate row during a merge.
     */
    private void deleteCardFromDeck(String cardId) {
        getContentResolver().delete(MtgTrackerContentProvider.DeckCards.getContentUri(),
                BaseColumns._ID + " = ?", new String[]{cardId});
        reloadCards();
    }

    private int validateFormat(long cardId) {
        int formatInt = MtgTrackerContentProvider.DeckCards.VALIDITY_VALID;
        // An unknown format skips the legality check and always counts as legal. Otherwise the
        // result is VALIDITY_VALID for a legal card and VALIDITY_INVALID for an illegal one.
        if (mFormat != MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN) {
            String format = FormatUtils.getFormatString(mFormat);
            formatInt = FormatUtils.checkCardValidity(getContentResolver(), cardId, format)
                    ? MtgTrackerContentProvider.DeckCards.VALIDITY_VALID
                    : MtgTrackerContentProvider.DeckCards.VALIDITY_INVALID;
        }
        return formatInt;
    }

    /**
     * With no selection the stored format is left as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected int getFragmentResId() {
        return R.layout.deck_view_fragment;
    }

    /**
     * Opens the card screen over the deck's cards, starting at the card for the clicked row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeckCardList cardList = new DeckCardList(mDeckAdapter);
        int index = mDeckAdapter.getRealCardPosition(position);
        getMtgActivity().openCardActivity(cardList, index);
    }

    /**
     * Redraws the rows once the quick-action popup closes.
     */
    @Override
    protected void onQuickActionDismissed() {
        super.onQuickActionDismissed();
        mDeckAdapter.notifyDataSetChanged();
    }

    protected void onScroll(int menuState) {

    }

    @Override
    public void setDeckName(String deckName) {
        mDeckName.setText(deckName);
    }

    /**
     * Also writes the id into the activity's intent under "_id", the key onActivityCreated reads
     * when there are no arguments, so a fragment created later finds the same deck.
     */
    @Override
    public void setDeckId(long deckId) {
        mDeckId = deckId;
        getMtgActivity().getIntent().putExtra("_id", deckId);
    }

    @Override
    public long getDeckId() {
        return mDeckId;
    }

    /**
     * Lets an outside editor mark the row that the next dialog result should update.
     */
    @Override
    public void setEdtingCardId(String cardId) {
        mEditingCardId = cardId;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The last adapter position is consumed without a menu. Every other row gets the adapter's
        // long-click handling and then the quick-action popup. Returning true keeps the normal
        // click from firing as well.
        if (position == mDeckAdapter.getCount() - 1) {
            return true;
        }
        mDeckAdapter.onItemLongClick(view);
        onQuickActionClicked(view, position);
        return true;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Binds the cost chart and the color pie, then the results line. With zero games it shows the
     * empty text, hides the bar and returns before the scroll listener is installed.
     */
    public void onDeckStatsReady(DeckStats deckStats, int total, int wins, int draws) {
        CmcView cmcView = (CmcView) findViewById(R.id.cmc_layout);
        cmcView.setCmcValues(deckStats.getCmcArray());
        cmcView.invalidate();

        ColorPieView colorPie = (ColorPieView) findViewById(R.id.deck_color_pie);
        colorPie.setColorDistribution(deckStats.getColorDistribution());
        colorPie.invalidate();

        // Integer percentages: with 10 games, 6 wins and 1 draw, losses is 3. The primary bar is
        // 60 and the secondary bar is 100 - 30 = 70, so the draw band sits above the wins.
        int losses = (total - wins - draws);
        TextView line = (TextView)findViewById(R.id.stats_line_text);
        TextView win = (TextView)findViewById(R.id.stats_line_win);
        ProgressBar bar = (ProgressBar) findViewById(R.id.stats_line_bar);
        if (total == 0) {
            line.setText(getText(R.string.stats_empty));
            win.setText("");
            bar.setVisibility(View.INVISIBLE);
            return;
        } else {
            bar.setVisibility(View.VISIBLE);
            // Integer division truncates: 2 wins out of 3 games gives 66.
            bar.setProgress(100 * wins / total);
            bar.setSecondaryProgress(100 - (100 * losses / total));
            line.setText(String.format(getString(R.string.stats_overview), total));
            win.setText(StatsAdapter.formatStatsString(getActivity(), wins, draws, losses));
        }

        // In the stats tab, scrolling up hides the header and scrolling down shows it once
        // movement passes the header's height.
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        ScrollViewScrollDetector scrollListener = new ScrollViewScrollDetector() {
            @Override
            public void onScrollUp() {
                animateHideHeader();
            }

            @Override
            public void onScrollDown() {
                animateShowHeader();
            }
        };
        scrollListener.setScrollThreshold(findViewById(R.id.custom_header).getHeight());
        scrollView.setOnScrollChangedListener(scrollListener);
    }

    private void updateDeckListView() {
        try {
            final View header = findViewById(R.id.custom_header);
            AbsListViewScrollDetector scrollListener = new AbsListViewScrollDetector() {
                @Override
                protected void onScrollUp() {
                    animateHideHeader();
                }

                @Override
                protected void onScrollDown() {
                    animateShowHeader();
                }
            };

            findViewById(R.id.loading_deck).setVisibility(View.GONE);
            // A stored position of 0 counts as nothing saved, so the list keeps its current first
            // row.
            int listPosition = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(DECK_VIEW_LIST_POSITION, 0);
            if (listPosition == 0) {
                listPosition = mDeckList.getFirstVisiblePosition();
            }
            scrollListener.setScrollThreshold(header.getHeight());
            mDeckList.setOnScrollListener(scrollListener);
            // Pads the main view to fit the header in its current shown or hidden state.
            AnimationCompat.setupPadding(findViewById(R.id.main_view), header, mHeaderIsShown);
            // The adapter is set before the selection, so setSelection has rows to move to.
            mDeckList.setAdapter(mDeckAdapter);
            mDeckList.setSelection(listPosition);
        } catch (NullPointerException ne) {
            // Layout not available; nothing to update
        }
    }

    /**
     * Maps a spinner index to a stored format code. Positions 6 to 8 give 4 to 6 and positions 9
     * and 10 give 8 and 9, so position 7 gives 5. Any position above 12 falls through to 0, the
     * same as position 0.
     */
    private int convertFormatFromPosition(int position) {
        int formatNumber = 0;
        switch (position) {
            case 0:
                formatNumber = 0;
                break;
            case 1:
                formatNumber = 1;
                break;
            case 2:
                formatNumber = 2;
                break;
            case 3:
                formatNumber = 12;
                break;
            case 4:
                formatNumber = 11;
                break;
            case 5:
                formatNumber = 7;
                break;
            case 6:
            case 7:
            case 8:
                formatNumber = position - 2;
                break;
            case 9:
            case 10:
                formatNumber = position - 1;
                break;
            case 11:
                formatNumber = 3;
                break;
            case 12:
                formatNumber = 10;
                break;
        }
        return formatNumber;
    }

    public static int getNumCardsColor(int format, int numCards) {
        int color;
        // Counts are checked differently by format. An unknown format needs at least 40 cards. EDH
        // and Duel Commander need exactly 100, Tiny Leaders exactly 50, Oathbreaker exactly 60,
        // and every other format at least 60. The count is drawn red when it fails.
        switch (format) {
            case MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN:
                color = (numCards >= MIN_CARDS_TO_PLAYTEST) ? Color.WHITE : Color.RED;
                break;
            case MtgTrackerContentProvider.Decks.FORMAT_EDH:
            case MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER:
                color = (numCards == EDH_DECK_SIZE) ? Color.WHITE : Color.RED;
                break;
            case MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS:
                color = (numCards == TINY_LEADERS_DECK_SIZE) ? Color.WHITE : Color.RED;
                break;
            case MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER:
                color = (numCards == OATHBREAKER_DECK_SIZE) ? Color.WHITE : Color.RED;
                break;
            default:
                // In the default case, 59 cards are drawn red and 60 or more white.
                color = (numCards >= 60) ? Color.WHITE : Color.RED;
                break;
        }
        return color;
    }

}
