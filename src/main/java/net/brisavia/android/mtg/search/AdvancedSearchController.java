/*
 * Drives an advanced card search screen: it reads name, type, rules, rarity, color and CMC inputs
 * plus a set-or-format choice from views under one main view, builds a SQL selection string, and
 * runs the card query on a background thread. The second spinner shows either a format list or a
 * set list (led by an "All Sets" row), switched by the first spinner through mFilteringBySet.
 * updateAdvSearch turns the spinner position into filterPos, which the worker thread reads as a
 * set id or a format index, with -1 meaning no restriction. Search inputs are saved to and
 * restored from SharedPreferences under a prefix, and the last result cursor is kept in a static
 * field shared by all instances.
 */
package net.brisavia.android.mtg.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.deck.FormatUtils;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;

/**
 * The controller is its own listener for the set/format spinner, for the slide-up animation that
 * hides the options panel, and for touches on the five color buttons.
 */
public class AdvancedSearchController extends SearchController implements AdapterView.OnItemSelectedListener, Animation.AnimationListener, View.OnTouchListener {

    /**
     * Holds the searchable formats from a resource array; its positions double as format indexes
     * in the worker thread, with 0 standing for all formats.
     */
    private ArrayAdapter<CharSequence> mFormatAdapter;
    /**
     * Holds the sets query merged behind an "All Sets" row, so a position in it maps to a row
     * whose _id is a set id, or -1 for that first row.
     */
    private SimpleCursorAdapter mSetsAdapter;

    private static final String ADVANCED_SEARCH_TEXT = "save.search.advanced.terms";
    private static final String ADVANCED_SEARCH_TYPE = "save.search.advanced.type";
    private static final String ADVANCED_SEARCH_RULES = "save.search.advanced.rules";
    private static final String ADVANCED_SEARCH_FORMAT = "save.search.advanced.format.mode";
    private static final String ADVANCED_SEARCH_FORMAT_DETAILS = "save.search.advanced.format.details";

    private static final String ADVANCED_SEARCH_MYTHIC = "save.search.advanced.rarity.m";
    private static final String ADVANCED_SEARCH_RARE = "save.search.advanced.rarity.r";
    private static final String ADVANCED_SEARCH_UNCOMMON = "save.search.advanced.rarity.u";
    private static final String ADVANCED_SEARCH_COMMON = "save.search.advanced.rarity.c";

    private static final String ADVANCED_SEARCH_COLOR_W = "save.search.advanced.color.w";
    private static final String ADVANCED_SEARCH_COLOR_U = "save.search.advanced.color.u";
    private static final String ADVANCED_SEARCH_COLOR_B = "save.search.advanced.color.b";
    private static final String ADVANCED_SEARCH_COLOR_R = "save.search.advanced.color.r";
    private static final String ADVANCED_SEARCH_COLOR_G = "save.search.advanced.color.g";

    /**
     * Stores the color mode spinner position, which the COLOR_MODE_* constants below decode.
     */
    private static final String ADVANCED_SEARCH_COLOR_MODE = "save.search.advanced.color.mode.int";
    private static final String ADVANCED_SEARCH_CMC_OPERATOR = "save.search.advanced.cmc.operator";
    private static final String ADVANCED_SEARCH_CMC_VALUE = "save.search.advanced.cmc.value";

    private View mMainView;

    /**
     * Order matches the getCurrentStatus and applyBgToColorFilter branches; onTouch only toggles
     * views whose id is in this array.
     */
    private int[] colorButtons = {
            R.id.card_white,
            R.id.card_blue,
            R.id.card_black,
            R.id.card_red,
            R.id.card_green
            };

    /**
     * Toggle state for each color button, flipped in onTouch and set directly by
     * applyBgToColorFilter; these flags, not the button visuals, feed the color query builders.
     */
    private boolean mColorWhiteFilter;
    private boolean mColorBlueFilter;
    private boolean mColorBlackFilter;
    private boolean mColorRedFilter;
    private boolean mColorGreenFilter;

    /**
     * Values are positions in the search_color_mode spinner, matched in getColorQueryString; any
     * other position yields no color condition.
     */
    private static final int COLOR_MODE_ALL = 0;
    private static final int COLOR_MODE_ANY = 1;
    private static final int COLOR_MODE_ANY_NO_COLORLESS = 2;
    private static final int COLOR_MODE_EXACT = 3;

	/**
	 * Card to reselect once the search results are refreshed.
	 */
	private String mSelectedCard;

    /**
     * True when the second spinner shows sets, false when it shows formats; it is read again when
     * the worker thread runs, not captured with the other search inputs.
     */
    private boolean mFilteringBySet;
    /**
     * Last resolved spinner position, used as the fallback when the spinner reports no selection
     * (-1).
     */
    private int mLastSetPos;
    /**
     * Static, so a result stored by one instance can be restored by another after the controller
     * is recreated.
     */
    private static Cursor sResult;

    /**
     * Wires the result list, both spinner adapters, the search field, the buttons and the color
     * toggles; the second spinner starts in format mode with mFilteringBySet false.
     */
    protected AdvancedSearchController(SearchControllerListener listener, int mainViewId, String sortColumn) {
        super(R.id.advanced_no_results, sortColumn);
        mListener = listener;
        mMainView = listener.findViewById(mainViewId);

        QuickActionCursorAdapter adapter = createAdapter(listener);

        mList = (ListView) findViewById(R.id.advanced_search_list);
        mList.setOnItemClickListener(this);
        mList.setAdapter(adapter);

        // The sets cursor is queried once here and stays the data of mSetsAdapter for the life of
        // this controller.
        final Cursor sets = mListener.getContentResolver().query(MtgContentProvider.Sets.getContentUri(), null, null, null, "set_name ASC");

        Spinner spinner = (Spinner) findViewById(R.id.adv_set_format_spinner);
        spinner.setOnItemSelectedListener(this);

        String[] from = new String[] { "set_name" };
        int[] to = new int[] { android.R.id.text1 };

        String[] keys = new String[] { "_id", "set_name" };
        // A one-row cursor with the same two columns as the sets query, so MergeCursor can place
        // it first; its _id of -1 marks "no set filter" when selected.
        MatrixCursor allSetsCursor = new MatrixCursor(keys);
        allSetsCursor.addRow(new String[] { "-1", "All Sets" });

        Context context = listener.getContext();
        // Position 0 of the merged cursor is "All Sets", and position n is row n-1 of the sets
        // query.
        MergeCursor all = new MergeCursor(new Cursor[] { allSetsCursor, sets });

        mSetsAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, all, from, to, 0);
        mSetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Create an ArrayAdapter using the string array and a default spinner layout
        mFormatAdapter = ArrayAdapter.createFromResource(listener.getContext(), R.array.searchable_formats, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        mFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        Spinner setsSpinner = (Spinner) findViewById(R.id.adv_card_set);
        // Format mode is the initial state, matching mFilteringBySet = false on the next line.
        setsSpinner.setAdapter(mFormatAdapter);
        mFilteringBySet=false;

    	mText = (AutoCompleteTextView) findViewById(R.id.adv_search_card);
        if (Build.VERSION.SDK_INT < 11) // <Honeycomb
            mText.setTextColor(Color.BLACK);
        
        mText.setOnEditorActionListener(this);
        mText.setAdapter(getAutocompleteAdapter(listener.getContext()));
		
		findViewById(R.id.advanced_search_button).setOnClickListener(this);
		findViewById(R.id.advanced_options_toogle).setOnClickListener(this);

		
		// Set CMC default value to: '>='
		Spinner opCmcSpinner = (Spinner) findViewById(R.id.adv_cmc_spinner);
		opCmcSpinner.setSelection(2);

		// Set OnTouchListener for each on the used color filters
		for (int colorBg : colorButtons)
			findViewById(colorBg).setOnTouchListener(this);
    }

	public AdvancedSearchController(SearchControllerListener listener, int mainViewId) {
		this(listener, mainViewId, "name");
	}

	@Override
	protected final View findViewById(int id) {
		return mMainView.findViewById(id);
	}

	protected QuickActionCursorAdapter createAdapter(SearchControllerListener listener) {
		CardSearchResultAdapter adapter = new CardSearchResultAdapter(listener, listener.getContext(), R.layout.card_list_item, mResult,
	                new String[] { "name", "cmc", "cost", "type" },
	                new int[] { R.id.card_name, R.id.card_type, R.id.card_cost, R.id.card_type }, mSortMode, null);
	    // Bind the card values into the row views
	    adapter.setViewBinder(new CardsViewBinder(listener.getContext()));
		return adapter;
	}

    /**
     * Both the IME search action and a hardware Enter key start a search; Enter only reacts on
     * ACTION_DOWN so one press does not search twice, and other events return false so the view
     * handles them.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            updateAdvSearch();
            return true;
        } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                updateAdvSearch();
                return true;
            }
        }
        return false;
    }

	@Override
	public void onClick(View v) {
		// The toggle collapses or expands the options panel based on its current visibility; the
		// expand path shows the panel at once, while the collapse path hides it only in
		// onAnimationEnd.
		if (v.getId() == R.id.advanced_options_toogle) {
			if (findViewById(R.id.advanced_options).getVisibility() == View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_down);
				findViewById(R.id.advanced_options).startAnimation(anim);
				findViewById(R.id.advanced_options).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.advanced_options_toogle)).setImageResource(R.drawable.circle_arrow_up);
			} else {
				// The panel stays visible while sliding up; onAnimationEnd sets it GONE and flips
				// the arrow icon.
				Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_up);
				anim.setAnimationListener(this);
				findViewById(R.id.advanced_options).startAnimation(anim);
			}
		} else if (v.getId() == R.id.advanced_search_button) {
			GoogleAnalyticsTracker.getInstance().trackEvent("search", this.getClass().getSimpleName(), "", 1);
			updateAdvSearch();
		} else if (v.getId() == R.id.cardFilteredInfo) {
            // The "filtered info" view on the empty-results layout resets every input and then
            // searches again with no filters.
            cleanSearchFields();
            updateAdvSearch();
        }
	}

	/**
	 * Maps a color button id to its flag; an id not in colorButtons returns false.
	 */
	private boolean getCurrentStatus(int button) {
		if (button == R.id.card_white)
			return mColorWhiteFilter;
		else if (button == R.id.card_blue)
			return mColorBlueFilter;
		else if (button == R.id.card_black)
			return mColorBlackFilter;
		else if (button == R.id.card_red)
			return mColorRedFilter;
		else if (button == R.id.card_green)
			return mColorGreenFilter;

		return false;
	}

	/**
	 * Uses the card remembered by setSelectedCard so it can be reselected after the refresh; any
	 * exception in building or starting the search is dropped here.
	 */
	protected void updateAdvSearch() {
		try {
			updateAdvSearch(mSelectedCard);
		} catch (Exception e) {
			// Do nothing
		}
	}

	/**
	 * Synchronized so two calls cannot interleave their reads of mLastSetPos and the spinner state
	 * while building filterPos.
	 */
	protected synchronized void updateAdvSearch(String selectedCard) {

		String text = mText.getText().toString().trim();

		findViewById(R.id.advanced_no_results).setVisibility(View.GONE);
		enableControls(false);

		// Each search collapses the options panel, with onAnimationEnd hiding it at the end of the
		// slide.
		Animation anim = AnimationUtils.loadAnimation(mListener.getContext(), R.anim.slide_up);
		anim.setAnimationListener(this);
		findViewById(R.id.advanced_options).startAnimation(anim);

		Spinner spinner = (Spinner) findViewById(R.id.adv_card_set);
		final int pos = spinner.getSelectedItemPosition();
		long filterPos;

		// In set mode the spinner position indexes the merged sets cursor, so the position is
		// turned into that row's _id; e.g. position 0 is the "All Sets" row with _id -1, giving no
		// set filter.
		if (mFilteringBySet) {
			Cursor filterset = mSetsAdapter.getCursor();
			// A position of -1 means nothing is selected, so the last known position is used
			// instead.
			filterPos = (pos == -1) ? (long) mLastSetPos : pos;
			mLastSetPos = (int) filterPos;
			filterset.moveToPosition(mLastSetPos);
			int idColumnPos = filterset.getColumnIndex("_id");
			filterPos = filterset.getLong(idColumnPos);
		} else {
			// In format mode the position itself is passed on as the format index; position 0
			// becomes -1 so the worker applies no format condition, and position 3 stays 3 and is
			// looked up in mFormatAdapter.
			filterPos = (pos == -1) ? (long) mLastSetPos : pos;
			mLastSetPos = (int) filterPos;
			if (mLastSetPos == 0)
				filterPos = -1; // All Formats selected, invalid id
		}

		// Each condition builder returns either an empty string or text starting with " AND ", so
		// the pieces can be concatenated after the base query.
		String rarityQuery = CardUtils.getRarityQuery(findViewById(R.id.card_rarities));

		SearchUtils.CardSearchParams p = SearchUtils.getParams(text, ((TextView)findViewById(R.id.adv_search_card_type)).getText().toString().trim(), ((TextView)findViewById(R.id.adv_search_card_rules)).getText().toString().trim());

		String colorQuery = getColorQueryString();
		String cmcQuery = getCmcQuery();

		// For example, white checked in mode ALL and CMC ">=" 3 adds " AND cost Like '%W%' AND cmc
		// >= 3" after the base query and rarity text.
		String fQuery = p.queryString + rarityQuery + colorQuery + cmcQuery;

		enableControls(false);

		performAdvancedSearch(text, fQuery, p, filterPos, selectedCard);

	}

	/**
	 * Returns an empty string when the CMC box is empty or not an integer, so no CMC condition is
	 * added; the operator text is taken as shown in the spinner.
	 */
	private String getCmcQuery() {
		TextView cmcView = (TextView) findViewById(R.id.adv_cmc);
		Spinner cmcOperatorView = (Spinner) findViewById(R.id.adv_cmc_spinner);
		try {
			// Only the parsed int goes into the SQL, so for input "3" with ">=" selected the
			// result is " AND cmc >= 3".
			int value = Integer.parseInt(cmcView.getText().toString());
			return " AND cmc " + cmcOperatorView.getSelectedItem().toString() + " " + value;
		} catch (Exception e) {
			// Ignore wrong parsing
		}

		return "";
	}

	/**
	 * Starts the worker thread and returns at once; results arrive through onResultReady from that
	 * thread.
	 */
	protected void performAdvancedSearch(String text, String query, SearchUtils.CardSearchParams params, long filterPos, String selectedCard) {
		new PerformAdvancedSearchThread(selectedCard, query, text, filterPos, params).start();
	}

	/**
	 * Chooses the color condition builder from the mode spinner position; unselected colors are
	 * matched by absence of their letter in the cost text.
	 */
	private String getColorQueryString() {
		Spinner modeSpinner = (Spinner) findViewById(R.id.search_color_mode);
		switch (modeSpinner.getSelectedItemPosition()) {
			case COLOR_MODE_ALL:
				return getColorQuerySringNonExluding();
			case COLOR_MODE_ANY:
				return getColorQueryStringExcluding();
			case COLOR_MODE_ANY_NO_COLORLESS:
				return getColorQuerySringExludingOthersAndColorless();
			case COLOR_MODE_EXACT:
				return getColorQuerySringExactly();
			default:
				return "";
		}
	}

	/**
	 * Excludes every unselected color and requires at least one selected color in the cost, which
	 * drops cards whose cost has no color letter; with no color selected only the exclusions
	 * remain.
	 */
	private String getColorQuerySringExludingOthersAndColorless() {
		String query = "";
		String positiveQuery = "";
		if (!mColorWhiteFilter)
			query += " AND cost not Like '%W%'";
		else
			positiveQuery += " OR cost Like '%W%'";
		if (!mColorBlueFilter)
			query += " AND cost not Like '%U%'";
		else
			positiveQuery += " OR cost Like '%U%'";
		if (!mColorBlackFilter)
			query += " AND cost not Like '%B%'";
		else
			positiveQuery += " OR cost Like '%B%'";
		if (!mColorRedFilter)
			query += " AND cost not Like '%R%'";
		else
			positiveQuery += " OR cost Like '%R%'";
		if (!mColorGreenFilter)
			query += " AND cost not Like '%G%'";
		else
			positiveQuery += " OR cost Like '%G%'";

		// substring(3) cuts the leading " OR" of the first alternative, e.g. " OR cost Like '%W%'
		// OR cost Like '%U%'" becomes " cost Like '%W%' OR cost Like '%U%'".
		if (positiveQuery.length() > 0)
			query += "AND (" + positiveQuery.substring(3) + ")";
		return query;
	}

	/**
	 * Requires every selected color letter and forbids every unselected one, so the cost must use
	 * exactly the chosen colors.
	 */
	private String getColorQuerySringExactly() {
		String query = "";
		if (!mColorWhiteFilter)
			query += " AND cost not Like '%W%'";
		else
			query += " AND cost Like '%W%'";
		if (!mColorBlueFilter)
			query += " AND cost not Like '%U%'";
		else
			query += " AND cost Like '%U%'";
		if (!mColorBlackFilter)
			query += " AND cost not Like '%B%'";
		else
			query += " AND cost Like '%B%'";
		if (!mColorRedFilter)
			query += " AND cost not Like '%R%'";
		else
			query += " AND cost Like '%R%'";
		if (!mColorGreenFilter)
			query += " AND cost not Like '%G%'";
		else
			query += " AND cost Like '%G%'";

		return query;
	}

	/**
	 * Requires each selected color letter and says nothing about the others; with no color
	 * selected it adds no condition.
	 */
	private String getColorQuerySringNonExluding() {
		String query = "";
		if (mColorWhiteFilter)
			query += " AND cost Like '%W%'";
		if (mColorBlueFilter)
			query += " AND cost Like '%U%'";
		if (mColorBlackFilter)
			query += " AND cost Like '%B%'";
		if (mColorRedFilter)
			query += " AND cost Like '%R%'";
		if (mColorGreenFilter)
			query += " AND cost Like '%G%'";
		return query;
	}

	/**
	 * Only forbids unselected colors, so cards with any subset of the chosen colors, including
	 * none, still match.
	 */
	private String getColorQueryStringExcluding() {
		String query = "";
		if (!mColorWhiteFilter)
			query += " AND cost not Like '%W%'";
		if (!mColorBlueFilter)
			query += " AND cost not Like '%U%'";
		if (!mColorBlackFilter)
			query += " AND cost not Like '%B%'";
		if (!mColorRedFilter)
			query += " AND cost not Like '%R%'";
		if (!mColorGreenFilter)
			query += " AND cost not Like '%G%'";
		return query;
	}

	/**
	 * Beyond the base class behavior, shows the searching indicator while controls are disabled
	 * and disables the search and options buttons so no second search starts meanwhile.
	 */
	@Override
	protected void enableControls(boolean enabled) {
		super.enableControls(enabled);
		if (enabled) {
			findViewById(R.id.searching).setVisibility(View.GONE);
		} else {
			findViewById(R.id.searching).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.advanced_search_button).setEnabled(enabled);
		findViewById(R.id.advanced_options_toogle).setEnabled(enabled);
	}

    /**
     * Moves the shared mResult cursor, so callers depend on its position only until the next move;
     * the column must exist in the current projection.
     */
    public String getColumnAtPosition(String string, int position) {
        mResult.moveToPosition(position);
        return mResult.getString(mResult.getColumnIndex(string));

    }

    /**
     * A data change is answered with a full new search using the current inputs.
     */
    public void notifyDataSetChanged() {
        updateAdvSearch();    
    }

    /**
     * Registered on the set/format mode spinner: position 0 selects format mode, any other
     * position selects set mode, and the second spinner's adapter is swapped to match.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (pos == 0) {
            mFilteringBySet = false;
        } else {
            mFilteringBySet = true;
        }
        setFormatOrSetAdapter(); 
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Setting a new adapter on the spinner resets its selection, so callers that need a specific
     * position set it afterward.
     */
    public void setFormatOrSetAdapter() {
        Spinner setsSpinner = (Spinner) findViewById(R.id.adv_card_set);
        if (mFilteringBySet) {
            setsSpinner.setAdapter(mSetsAdapter);
        } else {
            setsSpinner.setAdapter(mFormatAdapter);
        }
    }

	/**
	 * Every key is prefixed by getPrefsPrefix so subclasses with another prefix keep separate
	 * saved searches; the result cursor goes to the static field, not to preferences.
	 */
	@Override
	public void saveSearchTerms(SharedPreferences.Editor edit) {
		String prefix = getPrefsPrefix();

		edit.putString(prefix + ADVANCED_SEARCH_TEXT, mText.getText().toString());
		edit.putString(prefix + ADVANCED_SEARCH_TYPE, ((TextView)findViewById(R.id.adv_search_card_type)).getText().toString());
		edit.putString(prefix + ADVANCED_SEARCH_RULES, ((TextView)findViewById(R.id.adv_search_card_rules)).getText().toString());
		edit.putBoolean(prefix + ADVANCED_SEARCH_FORMAT, mFilteringBySet);
		edit.putInt(prefix + ADVANCED_SEARCH_FORMAT_DETAILS, ((Spinner) findViewById(R.id.adv_card_set)).getSelectedItemPosition());
		edit.putBoolean(prefix + ADVANCED_SEARCH_MYTHIC, ((CheckBox)findViewById(R.id.adv_search_mythic)).isChecked());
		edit.putBoolean(prefix + ADVANCED_SEARCH_RARE, ((CheckBox)findViewById(R.id.adv_search_rare)).isChecked());
		edit.putBoolean(prefix + ADVANCED_SEARCH_UNCOMMON, ((CheckBox)findViewById(R.id.adv_search_uncommon)).isChecked());
		edit.putBoolean(prefix + ADVANCED_SEARCH_COMMON, ((CheckBox)findViewById(R.id.adv_search_common)).isChecked());
		edit.putBoolean(prefix + ADVANCED_SEARCH_COLOR_W, mColorWhiteFilter);
		edit.putBoolean(prefix + ADVANCED_SEARCH_COLOR_U, mColorBlueFilter);
		edit.putBoolean(prefix + ADVANCED_SEARCH_COLOR_B, mColorBlackFilter);
		edit.putBoolean(prefix + ADVANCED_SEARCH_COLOR_R, mColorRedFilter);
		edit.putBoolean(prefix + ADVANCED_SEARCH_COLOR_G, mColorGreenFilter);
		edit.putInt(prefix + ADVANCED_SEARCH_COLOR_MODE, ((Spinner) findViewById(R.id.search_color_mode)).getSelectedItemPosition());
		edit.putInt(prefix + ADVANCED_SEARCH_CMC_OPERATOR, ((Spinner) findViewById(R.id.adv_cmc_spinner)).getSelectedItemPosition());
		edit.putString(prefix + ADVANCED_SEARCH_CMC_VALUE, ((TextView) findViewById(R.id.adv_cmc)).getText().toString());

		// The cursor itself is kept, so it can be handed back by restoreStaticResult without a new
		// query.
		storeStaticResult(mResult);
	}

	public void restoreSearchTerms(SharedPreferences prefs) {
		restoreSearchTerms(prefs, "", false);
	}

	/**
	 * Restores inputs in the same keys saveSearchTerms writes; missing keys fall back to empty
	 * text, unchecked boxes, mode 0 and CMC operator position 0.
	 */
	@Override
	public void restoreSearchTerms(SharedPreferences prefs, final String cardName, final boolean restoreSearch) {
		String prefix = getPrefsPrefix();

		mText.setText(prefs.getString(prefix + ADVANCED_SEARCH_TEXT, ""));
		((TextView) findViewById(R.id.adv_search_card_type)).setText(prefs.getString(prefix + ADVANCED_SEARCH_TYPE, ""));
		((TextView) findViewById(R.id.adv_search_card_rules)).setText(prefs.getString(prefix + ADVANCED_SEARCH_RULES, ""));
		mFilteringBySet = prefs.getBoolean(prefix + ADVANCED_SEARCH_FORMAT, false);
		// The adapter is swapped before the set/format position is restored, since the saved
		// position only makes sense against the matching list.
		setFormatOrSetAdapter();
		// Selecting position 1 puts the mode spinner into set mode; its listener then sets
		// mFilteringBySet and the adapter again.
		final Spinner spinner = (Spinner) findViewById(R.id.adv_set_format_spinner);
		if (mFilteringBySet)
			spinner.setSelection(1);
		else
			spinner.setSelection(0);
		((CheckBox) findViewById(R.id.adv_search_mythic)).setChecked(prefs.getBoolean(prefix + ADVANCED_SEARCH_MYTHIC, false));
		((CheckBox) findViewById(R.id.adv_search_rare)).setChecked(prefs.getBoolean(prefix + ADVANCED_SEARCH_RARE, false));
		((CheckBox) findViewById(R.id.adv_search_uncommon)).setChecked(prefs.getBoolean(prefix + ADVANCED_SEARCH_UNCOMMON, false));
		((CheckBox) findViewById(R.id.adv_search_common)).setChecked(prefs.getBoolean(prefix + ADVANCED_SEARCH_COMMON, false));

		applyBgToColorFilter(R.id.card_white, ADVANCED_SEARCH_COLOR_W, prefs);
		applyBgToColorFilter(R.id.card_blue, ADVANCED_SEARCH_COLOR_U, prefs);
		applyBgToColorFilter(R.id.card_black, ADVANCED_SEARCH_COLOR_B, prefs);
		applyBgToColorFilter(R.id.card_red, ADVANCED_SEARCH_COLOR_R, prefs);
		applyBgToColorFilter(R.id.card_green, ADVANCED_SEARCH_COLOR_G, prefs);

		Spinner colorModeSpinner = (Spinner) findViewById(R.id.search_color_mode);
		colorModeSpinner.setSelection(prefs.getInt(prefix + ADVANCED_SEARCH_COLOR_MODE, 0));

		Spinner cmcOperationSpinner = (Spinner) findViewById(R.id.adv_cmc_spinner);
		cmcOperationSpinner.setSelection(prefs.getInt(prefix + ADVANCED_SEARCH_CMC_OPERATOR, 0));
		TextView cmcView = (TextView) findViewById(R.id.adv_cmc);
		cmcView.setText(prefs.getString(prefix + ADVANCED_SEARCH_CMC_VALUE, ""));

		// The saved position of the second spinner is applied after a 200 ms delay on the UI
		// thread, so it comes after the adapter swap caused by the mode spinner's selection, which
		// would otherwise reset it.
		final int setPos = prefs.getInt(prefix + ADVANCED_SEARCH_FORMAT_DETAILS, 0);
		final Spinner setSpinner = (Spinner) findViewById(R.id.adv_card_set);
		// A new Timer is made per restore and cancelled inside its single task so its background
		// thread stops.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer's thread ends after its one run.
				t.cancel();
				mListener.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSpinner.setSelection(setPos);
						// Only when asked to restore the search is the static cursor reused; with
						// no stored cursor the screen keeps its inputs and shows no results.
						if (restoreSearch) {
							mResult = restoreStaticResult();
							if (mResult != null) {
								findViewById(R.id.advanced_options).setVisibility(View.GONE);
								onResultReady(mText.getText().toString(), cardName);
							}
						}
					}
				});
			}
		}, 200L);
	}

	/**
	 * Reads the saved toggle state under this controller's prefix and applies it to both the
	 * button background and its flag.
	 */
	private void applyBgToColorFilter(int bgView, String filterKey, SharedPreferences prefs) {
		applyBgToColorFilter(bgView, prefs.getBoolean(getPrefsPrefix() + filterKey, false));
	}

	/**
	 * Keeps the background drawable and the filter flag in step; a view id outside the five color
	 * buttons only gets its background changed.
	 */
	private void applyBgToColorFilter(int bgView, boolean isPressed) {
		View v = findViewById(bgView);
		v.setBackgroundResource(isPressed?R.drawable.btn_bottom_pressed:R.drawable.btn_default_normal);
		if (bgView == R.id.card_white)
			mColorWhiteFilter = isPressed;
		else if (bgView == R.id.card_blue)
			mColorBlueFilter = isPressed;
		else if (bgView == R.id.card_black)
			mColorBlackFilter = isPressed;
		else if (bgView == R.id.card_red)
			mColorRedFilter = isPressed;
		else if (bgView == R.id.card_green)
			mColorGreenFilter = isPressed;
		v.invalidate();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Only attached to slide-up animations, so it always ends by hiding the panel and showing the
	 * down arrow.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		findViewById(R.id.advanced_options).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.advanced_options_toogle)).setImageResource(R.drawable.circle_arrow_down);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The static field is shared by all instances of this class, so the last stored result
	 * replaces any earlier one.
	 */
	@Override
	protected void storeStaticResult(Cursor result) {
		sResult = result;	
	}

	@Override
	protected Cursor restoreStaticResult() {
		return sResult;
	}

	/**
	 * The name is kept for the next refresh in updateAdvSearch as well as being selected in the
	 * current list.
	 */
	@Override
	protected void setSelectedCard(String cardName) {
		mSelectedCard = cardName;
		setItemSelected(getColumnCardName(), cardName);
	}

	@Override
	public void updateSortInSearch() {
		updateAdvSearch();
	}

    /**
     * After clearing, the options panel is opened again only for the pro version and only when it
     * is hidden.
     */
    @Override
    public void clearSearchTerms() {
        cleanSearchFields();
		if (mListener.isProVersion() && findViewById(R.id.advanced_options).getVisibility() == View.GONE) {
			Animation anim = AnimationUtils.loadAnimation(mText.getContext(), R.anim.slide_down);
			findViewById(R.id.advanced_options).startAnimation(anim);
			findViewById(R.id.advanced_options).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.advanced_options_toogle)).setImageResource(R.drawable.circle_arrow_up);
		}
    }

    /**
     * Puts every input back to its constructor default, including format mode, no color toggles,
     * color mode 0 and CMC operator position 2, and then clears the shown results.
     */
    protected void cleanSearchFields() {
        mText.setText("");
        ((TextView) findViewById(R.id.adv_search_card_type)).setText("");
        ((TextView) findViewById(R.id.adv_search_card_rules)).setText("");
        mFilteringBySet = false;
        setFormatOrSetAdapter();
        ((Spinner) findViewById(R.id.adv_set_format_spinner)).setSelection(0);
        ((Spinner) findViewById(R.id.adv_card_set)).setSelection(0);
        ((CheckBox) findViewById(R.id.adv_search_mythic)).setChecked(false);
        ((CheckBox) findViewById(R.id.adv_search_rare)).setChecked(false);
        ((CheckBox) findViewById(R.id.adv_search_uncommon)).setChecked(false);
        ((CheckBox) findViewById(R.id.adv_search_common)).setChecked(false);

        applyBgToColorFilter(R.id.card_white, false);
        applyBgToColorFilter(R.id.card_blue, false);
        applyBgToColorFilter(R.id.card_black, false);
        applyBgToColorFilter(R.id.card_red, false);
        applyBgToColorFilter(R.id.card_green, false);

        Spinner colorModeSpinner = (Spinner) findViewById(R.id.search_color_mode);
        colorModeSpinner.setSelection(0);
        Spinner cmcOperationSpinner = (Spinner) findViewById(R.id.adv_cmc_spinner);
        // Position 2 matches the default chosen in the constructor.
        cmcOperationSpinner.setSelection(2);

        TextView cmcView = (TextView) findViewById(R.id.adv_cmc);
        cmcView.setText("");

        clearResults();
    }

	/**
	 * Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP, where the
	 * toggle happens; other actions are not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;

		if (event.getAction() != MotionEvent.ACTION_UP)
			return false;

		// Flips the flag of the touched color button and redraws its background; a touch on a view
		// not in colorButtons is not consumed.
		for (int ai = 0; ai < colorButtons.length; ai++) {
			if (v.getId() == colorButtons[ai]) {
				applyBgToColorFilter(colorButtons[ai], !getCurrentStatus(colorButtons[ai]));
				return true;
			}
		}
		return false;
	}

    /**
     * Fixed default hook; this controller does not allow a simple search while locked.
     */
    protected boolean allowSimpleSearchIfLocked() {
        return false;
    }

	/**
	 * No autocomplete adapter here, so the search field gets a null adapter unless a subclass
	 * supplies one.
	 */
	protected SimpleCursorAdapter getAutocompleteAdapter(Context context) {
		return null;
	}

    /**
     * Prefix added to every preference key, so saved advanced-search keys look like
     * "adv.save.search.advanced.terms".
     */
    protected String getPrefsPrefix() {
    	return "adv.";
    }

	/**
	 * Identity hook applied to every result cursor in the worker thread before onResultReady.
	 */
	protected Cursor performFiltering(Cursor cursor) {
		return cursor;
	}

    /**
     * The "filtered info" view is shown and made clickable only when showCleanList returns true;
     * clicking it resets the inputs and searches again through onClick.
     */
    @Override
    protected void prepareNoResultsLayout(View view) {
        if (showCleanList()) {
            view.findViewById(R.id.cardFilteredInfo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cardFilteredInfo).setOnClickListener(this);
        } else {
            view.findViewById(R.id.cardFilteredInfo).setVisibility(View.GONE);
        }
    }

    /**
     * Fixed default hook, which keeps the "filtered info" view hidden.
     */
    protected boolean showCleanList() {
        return false;
    }

    /**
     * Holds the inputs of one search as final fields and runs the content provider query off the
     * UI thread, writing the result into mResult.
     */
    private final class PerformAdvancedSearchThread extends Thread {
        private final String selectedCard;
        private final String fQuery;
        private final String searchString;
        private final long setId;
        private final SearchUtils.CardSearchParams params;

        private PerformAdvancedSearchThread(String selectedCard, String fQuery, String searchString, long setId, SearchUtils.CardSearchParams params) {
            this.selectedCard = selectedCard;
            this.fQuery = fQuery;
            this.searchString = searchString;
            this.setId = setId;
            this.params = params;
        }

        @Override
        public void run() {
            // setId -1 covers both "All Sets" and "all formats", so the query uses only the text,
            // rarity, color and CMC conditions.
            if (setId == -1) {
                mResult = mListener.getContentResolver().query(MtgContentProvider.Cards.getAdvancedContentUri(),
                        MtgContentProvider.Cards.getProjectionMap(), fQuery, params.params, getSorting());

            } else if (mFilteringBySet) {
                // Filter by all cards in a set
                String[] queryParams = new String[params.params.length + 1];
                // The set id is appended after the base parameters because its placeholder comes
                // after all of fQuery's placeholders.
                System.arraycopy(params.params, 0, queryParams, 0, params.params.length);
                queryParams[params.params.length] = String.valueOf(setId);

                mResult = mListener.getContentResolver().query(MtgContentProvider.Cards.getAdvancedContentUri(),
                        null, fQuery + " AND set_id = ? ", queryParams, getSorting());
            } else {
                // In format mode setId is a position in mFormatAdapter, not a database id; the
                // localized label is turned into the unlocalized format key used in the database
                // tables.
                String localizedFormat = mFormatAdapter.getItem((int) setId).toString();
                String format = FormatUtils.getUnlocalizedFormatName(localizedFormat.toLowerCase(), mListener.getContext());

                String finalQueryPart;
                String[] queryParams;
                // Pauper keeps tournament-valid sets, removes cards banned in the format and
                // special cards, and allows only rarity 'C' or 'L'; its one placeholder takes the
                // format key.
                if (format.equals("pauper")) {
                    finalQueryPart = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)" +
                            "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND cards.special=0 " +
                            "AND (cardsets.rarity = 'C' OR cardsets.rarity = 'L')";

                    queryParams = new String[params.params.length + 1];
                    System.arraycopy(params.params, 0, queryParams, 0, params.params.length);
                    queryParams[params.params.length] = format;
                } else if (FormatUtils.usesAllValidSets(format)) {
                    finalQueryPart = "cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)" +
                            "AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND cards.special=0";
                    queryParams = new String[params.params.length + 1];
                    System.arraycopy(params.params, 0, queryParams, 0, params.params.length);
                    queryParams[params.params.length] = format;
                } else {
                    // Other formats take their sets from setsformat and their bans from
                    // bannedformat, so the format key fills two placeholders; e.g. with two base
                    // parameters the array becomes [p0, p1, format, format].
                    finalQueryPart = "cardsets.set_id IN (SELECT set_id FROM setsformat WHERE format = ?)AND cards._id NOT IN (SELECT card_id from bannedformat WHERE format = ?) AND cards.special=0";
                    queryParams = new String[params.params.length + 2];
                    System.arraycopy(params.params, 0, queryParams, 0, params.params.length);
                    queryParams[params.params.length] = format;
                    queryParams[params.params.length + 1] = format;
                }

                // The tiny_leaders limit is appended after whichever branch ran, so it never
                // changes the placeholder count.
                if (format.equals("tiny_leaders")) {
                    finalQueryPart += " AND cards.cmc <= 3";
                }

                mResult = mListener.getContentResolver().query(MtgContentProvider.Cards.getAdvancedContentUri(), MtgContentProvider.Cards.getProjectionMap(),
                        fQuery + " AND " + finalQueryPart, queryParams, getSorting());
            }

            // A null cursor from the query skips onResultReady, leaving the previous display as it
            // was.
            mResult = performFiltering(mResult);

            if (mResult != null) {
                onResultReady(searchString, selectedCard);
            }
        }
    }
}
