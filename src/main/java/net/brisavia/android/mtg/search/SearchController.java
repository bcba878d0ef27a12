/*
 * Shared base for the search tabs: it drives a result ListView, a query text field and the cursor
 * behind the list, and forwards screen-level actions to a SearchControllerListener. mList, mText,
 * mResult and mListener are never assigned here, so a subclass must set them before any method
 * uses them. A subclass stores its cursor in mResult and calls onResultReady, which moves to the
 * UI thread and runs updateWithResult. The adapter on mList is cast to four adapter types in
 * different methods, so it must satisfy each of them.
 */
package net.brisavia.android.mtg.search;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.search.shared.CursorCardList;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;

public abstract class SearchController implements AdapterView.OnItemClickListener, View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemLongClickListener {

    /**
     * Layout id of the view shown instead of the list when a result has no rows.
     */
    private int mNoResultsLayoutId;
    /**
     * Cursor column that getCardName reads to get a row's card name.
     */
    private String mColumnCardName;

    protected SearchControllerListener mListener;

    /**
     * getSorting turns this into an ORDER BY clause.
     */
    protected SortMode mSortMode = SortMode.NAME_ASC;

    protected ListView mList;
    protected Cursor mResult;
    protected AutoCompleteTextView mText;

    protected SearchController(int noResultsLayoutId, String columnCardName) {
        mNoResultsLayoutId = noResultsLayoutId;
        mColumnCardName = columnCardName;
    }

    protected String getColumnCardName() {
        return mColumnCardName;
    }

    protected View findViewById(int id) {
        return mListener.findViewById(id);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The list position is shifted down by one, so position 1 opens the first card of the
        // list.
        mListener.openCardActivity(getCardList(), position - 1);
    }

    protected CardList getCardList() {
        return new CursorCardList(mResult);
    }

    public void onResume() {
        mText.requestFocus();
    }

    public void clearFocus() {
        mText.clearFocus();
    }

    /**
     * Disabling hides the list as well as locking the text field and the listener's controls, and
     * enabling makes the list visible again.
     */
    protected void enableControls(boolean enabled) {
        mListener.enableControls(enabled);
        mText.setEnabled(enabled);

        if (enabled) {
            mList.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * May be called from a background thread, because the update itself always runs through the
     * listener's runOnUiThread.
     */
    protected final void onResultReady(final String searchText, final String selectedCard) {
        mListener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateWithResult(searchText, selectedCard);
            }
        });
    }

    /**
     * changeCursor puts mResult into the adapter and closes the cursor it replaces.
     */
    protected synchronized void updateWithResult(String searchText, String selectedCard) {
        ((CardSearchResultAdapter) mList.getAdapter()).changeCursor(mResult);

        mList.invalidate();

        // The query text is rewritten only when it differs from searchText.
        if (!mText.getText().toString().equals(searchText)) {
            mList.requestFocus();
            mText.setText(searchText);
        }

        enableControls(true);

        // enableControls has just made the list visible, so an empty result hides it again and
        // shows the no-results layout.
        if (mResult.getCount() == 0) {
            prepareNoResultsLayout(findViewById(mNoResultsLayoutId));
            findViewById(mNoResultsLayoutId).setVisibility(View.VISIBLE);

            mList.setVisibility(View.GONE);
        }
        mList.setOnItemLongClickListener(this);

        setSelectedCard(selectedCard);
    }

    /**
     * Subclasses can override this to fill in the no-results layout, and the base only hides the
     * card-filtered notice when the layout has one.
     */
    protected void prepareNoResultsLayout(View noResultsLayout) {
        View cardFiltered = noResultsLayout.findViewById(
                R.id.cardFilteredInfo);
        if (cardFiltered != null) {
            cardFiltered.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the adapter's cursor rather than mResult and uses the position as given, without the
     * minus-one shift of the click handlers.
     */
    public String getCardName(int position) {
        Cursor cursor = ((CursorAdapter) mList.getAdapter()).getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(cursor
                .getColumnIndex(getColumnCardName()));
    }

    public void onQuickActionDismissed() {
        ((SimpleCursorAdapter) mList.getAdapter()).notifyDataSetInvalidated();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position,
            long id) {
        // position - 1 follows the same shift as onItemClick, and returning true consumes the long
        // click.
        QuickActionCursorAdapter.onItemLongClick(v);
        mListener.onQuickActionClicked(v, position - 1);
        return true;
    }

    protected void setItemSelected(String columnName, String columnValue) {
        QuickActionCursorAdapter adapter = (QuickActionCursorAdapter) mList
                .getAdapter();
        adapter.setSelectedColumnAndValue(columnName, columnValue);
        adapter.notifyDataSetChanged();
    }

    public final void setSortMode(SortMode sortMode) {
        mSortMode = sortMode;
    }

    /**
     * Example: CMC_DESC yields cmc DESC, while both name orders ignore letter case.
     */
    protected final String getSorting() {
        switch (mSortMode) {
            case NAME_ASC:
                return "name COLLATE NOCASE ASC";
            case NAME_DESC:
                return "name COLLATE NOCASE DESC";
            case CMC_ASC:
                return "cmc ASC";
            case CMC_DESC:
                return "cmc DESC";
        }
        return null;
    }

    public void clearResults() {
        ((SimpleCursorAdapter) mList.getAdapter()).changeCursor(null);
        mList.invalidate();
        mList.setVisibility(View.VISIBLE);
        findViewById(mNoResultsLayoutId).setVisibility(View.GONE);
    }

    public abstract void clearSearchTerms();

    public abstract void updateSortInSearch();

    /**
     * The fragment calls saveSearchTerms and restoreSearchTerms on both controllers, and
     * restoreSearchTerms gets its cardName and restoreSearch from the fragment's arguments.
     */
    public abstract void saveSearchTerms(SharedPreferences.Editor editor);

    public abstract void restoreSearchTerms(SharedPreferences sharedPreferences, String cardName, boolean restoreSearch);

    protected abstract Cursor restoreStaticResult();

    protected abstract void storeStaticResult(Cursor result);

    protected abstract void setSelectedCard(String name);
}
