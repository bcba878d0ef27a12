/*
 * Searches cards by name on a background thread, triggered from the search box, the search button
 * or the keyboard, and shows the results in a list. Each search disables the controls, hides the
 * no-results view, trims the text and starts UpdateSearchThread. That thread assigns mResult and
 * then calls onResultReady. Exact-match mode, used for incoming query strings, opens a card
 * directly when exactly one name matches. The static sResult keeps the last saved cursor across
 * instances, so restoreSearchTerms can show the results again without a new query.
 */
package net.brisavia.android.mtg.search;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.OracleCursorAdapter;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;

public class BasicSearchController extends SearchController {
    private static final String BASIC_SEARCH_TEXT = "save.search.basic.text";
    
	/**
	 * Static, so it outlives this controller and is shared by every instance.
	 */
	private static Cursor sResult;

    private final class UpdateSearchThread extends Thread {
		private final String searchString;
		private final boolean openIfExactMatch;
		private final String selectedCardName;

		private UpdateSearchThread(String searchString, String selectedCardName, boolean openIfExactMatch) {
			this.searchString = searchString;
			this.selectedCardName = selectedCardName;
			this.openIfExactMatch = openIfExactMatch;
		}

		@Override
		public void run() {
			// Without a resolver the thread returns without querying.
			final ContentResolver cr = mListener.getContentResolver();
			if(cr == null) {
				return;
			}
			// With no % around the argument, LIKE matches whole names only. One hit opens that
			// card and finishes the listener. This cursor is closed either way, and the substring
			// query below still runs.
			if(openIfExactMatch) {
				mResult = cr.query(
						MtgContentProvider.Cards.getContentUri(), // url
						null, // projection 
						"name LIKE ?", // selection
						new String[] {searchString}, //selectionArgs
						null);
				if(mResult.getCount() == 1) {
					mResult.moveToFirst();
					long cardId = mResult.getLong(mResult.getColumnIndex(BaseColumns._ID));
					mListener.openSingleCardActivity(cardId);
					mListener.finish();
				}
				mResult.close();
			}
		 
				// The substring query uses the current sort. For example, "bolt" matches
				// "Lightning Bolt".
				mResult = cr.query(
						MtgContentProvider.Cards.getContentUri(), // url
						null, // projection 
						"name LIKE ?", // selection
						new String[] {"%" + searchString + "%"}, //selectionArgs
						getSorting());
			
			onResultReady(searchString, selectedCardName);
		}
	}

	/**
	 * The list adapter starts on whatever mResult holds at this point.
	 */
	public BasicSearchController(SearchControllerListener listener) {
		super(R.id.no_results, "name");
		mListener = listener;

		final SimpleCursorAdapter adapter = new CardSearchResultAdapter(mListener, mListener.getContext(), R.layout.card_list_item, 
				mResult, // Cursor
				new String[] {"name", "cmc", "cost", "type"}, // from 
				new int[] {R.id.card_name, R.id.card_type, R.id.card_cost, R.id.card_type}, // to
				mSortMode, 
				null); // FilterQueryProvider
		adapter.setViewBinder(new CardsViewBinder(mListener.getContext()));

		mList = (ListView) findViewById(R.id.card_search_list);
		mList.setOnItemClickListener(this);
		mList.setAdapter(adapter);

		mText = (AutoCompleteTextView) findViewById(R.id.search_card);
		// On API levels below 11, the search text is forced to black.
		if(Build.VERSION.SDK_INT < 11) {
			mText.setTextColor(Color.BLACK);
		}
		mText.setOnEditorActionListener(this);
        // Name suggestions in the search box come from OracleCursorAdapter.
        mText.setAdapter(new OracleCursorAdapter(mListener.getContext()));

		findViewById(R.id.search_button).setOnClickListener(this);
		findViewById(R.id.try_search_online).setOnClickListener(this);
	}

	public void onClick(View v) { 
		if (v.getId() == R.id.search_button) {
			GoogleAnalyticsTracker.getInstance().trackEvent("search", "basic", "", 1);
			updateSearch(mText.getText().toString(), false, null);
		} else if (v.getId() == R.id.try_search_online) {
			// Places the typed text inside the name filter of the Gatherer search URL.
			mListener.openInBrowser(String.format("http://gatherer.wizards.com/Pages/Search/Default.aspx?name=+[\"%s\"]", mText.getText().toString()));
		} 
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v.getId() == R.id.search_card) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH 
			||  actionId == EditorInfo.IME_ACTION_GO 
			||  actionId == EditorInfo.IME_ACTION_NEXT) {
				updateSearch(mText.getText().toString(), false, null);
				mText.dismissDropDown();
				return true;
			} else if(v != null && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                updateSearch(mText.getText().toString(), false, null);
				mText.dismissDropDown();
		        return true;
            }
        }
        return false;

	}

	/**
	 * Incoming queries use exact-match mode, so a single matching card opens directly.
	 */
	public void processQueryString(String query) {
		mText.setText(query);
		updateSearch(query, true, null);
	}
	
	@Override
	protected void enableControls(boolean enable) {
		super.enableControls(enable);
		
		findViewById(R.id.search_button).setEnabled(enable);
		mText.setEnabled(enable);
	}

	private void updateSearch(String searchString, boolean openIfExactMatch, String selectedCardName) {
		enableControls(false);
		findViewById(R.id.no_results).setVisibility(View.GONE);
		// Trim the string - removing spaces on both sides if any.
		searchString = searchString.trim();

		new UpdateSearchThread(searchString, selectedCardName, openIfExactMatch).start();
	}

	@Override
	public void saveSearchTerms(SharedPreferences.Editor edit) {
		edit.putString(BASIC_SEARCH_TEXT, mText.getText().toString());
		// The cursor is kept in the static field rather than in preferences.
		storeStaticResult(mResult);
	}
	
	@Override
	public void restoreSearchTerms(SharedPreferences prefs, String selectedCardName, boolean restoreSearchResults) {
		mText.setText(prefs.getString(BASIC_SEARCH_TEXT, ""));
		
		// Saved results are shown only when the caller asks for them and a cursor was stored.
		if(restoreSearchResults) {
			mResult = restoreStaticResult();
			if(mResult !=  null) {
				onResultReady(mText.getText().toString(), selectedCardName);
			}
		}
	}

	@Override
	protected void storeStaticResult(Cursor result) {
		sResult = result;
	}

	@Override
	protected Cursor restoreStaticResult() {
		return sResult;
	}

	@Override
	protected void setSelectedCard(String selectedCardName) {
		// A null name leaves the current selection unchanged.
		if(selectedCardName == null)  {
			return;
		}
		setItemSelected(getColumnCardName(), selectedCardName);
	}

	public void updateSortInSearch() {
		// Reruns the current search so that getSorting applies the new order.
		updateSearch(mText.getText().toString(), false, null);
	}

	@Override
	public void clearSearchTerms() {
		mText.setText("");
		clearResults();
	}
	
}
