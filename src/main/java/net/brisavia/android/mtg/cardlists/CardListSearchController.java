/*
 * Runs the card search inside one user card list and shows the matching list rows, with amounts,
 * list totals and a list price calculated on tap. Searches with no filter, or with a single name
 * parameter, query the list table directly; other searches go through the superclass.
 * performFiltering narrows a search cursor to the list rows whose names it contains. mResult is
 * shared: the adapter, the price task, the text export, getListInfo and getCardList all read it.
 * Each advanced-search update cancels any running price task and shows the tap-to-calculate prompt
 * again.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.search.AdvancedSearchController;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.CleanSearchListener;
import net.brisavia.android.mtg.search.SearchControllerListener;
import net.brisavia.android.mtg.search.SearchUtils;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.trade.SetImageAndCardCostViewBinder;
import net.brisavia.android.mtg.trade.TradePriceLoadTask;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;

public class CardListSearchController extends AdvancedSearchController implements GetSetImageTask.SetImageTaskListener,
        TradePriceLoadTask.CompletionListener, CleanSearchListener {

    private long mCardListId;
    private CardListPriceLoadTask mPriceTask;

    /**
     * mCardListId is only assigned after this constructor returns, so anything run from here that
     * reads getCardListId or getPrefsPrefix sees 0.
     */
    private CardListSearchController(SearchControllerListener listener, int sortMode) {
        super(listener, sortMode, "card_name");
        if (this.findViewById(R.id.advanced_options).getVisibility() != View.GONE) {
            this.findViewById(R.id.advanced_options).setVisibility(View.GONE);
            ((ImageView) this.findViewById(R.id.advanced_options_toogle)).setImageResource(R.drawable.ic_menu_quickaction);
        }
        // Runs cancelPriceLoading as well, which with no task yet only shows the tap-to-calculate
        // prompt.
        updateAdvSearch();

        View listPrice = this.findViewById(R.id.list_price);
        listPrice.setVisibility(View.VISIBLE);

        findViewById(R.id.listPriceTapToCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadingPrice();
            }
        });
    }

    @Override
    protected String getPrefsPrefix() {
        // List 7 gives "adv.list.7.", so each list keeps its own saved search options.
        return "adv.list." + mCardListId + ".";
    }

    public CardListSearchController(SearchControllerListener listener, int sortMode, long cardListId) {
        this(listener, sortMode);
        mCardListId = cardListId;
    }

    protected long getCardListId() {
        return mCardListId;
    }

    public String getSaveFileName() {
        return getName();
    }

    public String getName() {
        return CardListsDao.getCardListName(mListener.getContext(), mCardListId);
    }

    @Override
    protected SimpleCursorAdapter getAutocompleteAdapter(Context context) {
        return new CardListCursorAdapter(context, getCardListId());
    }

    @Override
    protected QuickActionCursorAdapter createAdapter(SearchControllerListener listener) {
        CardListAdapter adapter = new CardListAdapter(
                listener,
                listener.getContext(),
                R.layout.card_list_card_item,
                mResult,
                new String[]{"card_name", "amount", "set_name", "card_cost", "card_type"},
                new int[]{R.id.card_name, R.id.card_amount, R.id.card_set, R.id.card_cost, R.id.card_type},
                mSortMode, this);
        adapter.setViewBinder(new SetImageAndCardCostViewBinder(this, listener.getActivity()));
        // Totals cover the whole list, not just the rows that match the current search.
        adapter.setListTotals(CardListsDao.getTotalCardsOfList(mListener.getContext(), mCardListId));
        return adapter;
    }

    @Override
    public void onDownloadSetImageCompleted(Bitmap bitmap, String setCode) {
        // Redraws the rows so the set icon appears once its image has been downloaded.
        super.notifyDataSetChanged();
    }

    @Override
    protected void updateAdvSearch() {
        super.updateAdvSearch();
        // Cancels after the search update, so a price computed for the previous result is never
        // shown.
        cancelPriceLoading();
    }

    @Override
    protected Cursor performFiltering(final Cursor cursor) {

        ContentResolver cr = mListener.getContentResolver();
        // Without a resolver there is nothing to filter and the caller gets null.
        if (cr == null) {
            return null;
        }
        Cursor cardList = cr.query(
                MtgTrackerContentProvider.CardsCardList.getContentUri(),
                null,
                "list_id = " + getCardListId(),
                null,
                "card_name COLLATE NOCASE ASC");

        MatrixCursor result = new MatrixCursor(new String[]{"_id", "card_id", "card_name", "amount", "set_name",
                "card_cost", "card_type"});

        int idIndex = cardList.getColumnIndex("_id");
        int card_idIndex = cardList.getColumnIndex("card_id");
        int card_nameIndex = cardList.getColumnIndex("card_name");
        int amountIndex = cardList.getColumnIndex("amount");
        int set_nameIndex = cardList.getColumnIndex("set_name");
        int costIndex = cardList.getColumnIndex("card_cost");
        int type_nameIndex = cardList.getColumnIndex("card_type");

        // The search cursor must be sorted by this name column in the same case-insensitive order
        // as the list query, or matching rows are skipped.
        int index = cursor.getColumnIndex("name");

        // Both cursors are sorted by name; walk them side by side and keep the list rows found in the search result.
        boolean hasMore1 = cardList.moveToNext();
        boolean hasMore2 = cursor.moveToNext();
        boolean hasRow = hasMore1 && hasMore2;
        while (hasRow) {
            String name1 = cardList.getString(card_nameIndex);
            String name2 = cursor.getString(index);
            // List [Bolt, Elf, Zombie] against search [Bolt, Goblin, Zombie]: Bolt matches and is
            // kept; Elf < Goblin, so the list advances; Zombie > Goblin, so the search advances;
            // Zombie matches and is kept.
            int compareValue = name1.compareToIgnoreCase(name2);
            if (compareValue == 0) {
                String id = cardList.getString(idIndex);
                String card_id = cardList.getString(card_idIndex);
                String card_name = cardList.getString(card_nameIndex);
                String amount = cardList.getString(amountIndex);
                String set_name = cardList.getString(set_nameIndex);
                String card_cost = cardList.getString(costIndex);
                String card_type = cardList.getString(type_nameIndex);

                result.addRow(new String[]{id, card_id, card_name, amount, set_name, card_cost, card_type});

                // Only the list side advances on a match, so several list rows with the same name,
                // such as one card from two sets, all match one search row.
                hasMore1 = cardList.moveToNext();
                hasRow = hasMore1;
            } else {
                if (compareValue < 0) {
                    hasMore1 = cardList.moveToNext();
                    hasRow = hasMore1;
                } else {
                    hasMore2 = cursor.moveToNext();
                    hasRow = hasMore2;
                }
            }
        }
        // The passed search cursor is closed here too, so the caller must not use it afterwards.
        cardList.close();
        cursor.close();
        return result;
    }

    @Override
    protected void performAdvancedSearch(final String title, String query, SearchUtils.CardSearchParams params, long filterPos, String selectedCard) {
        // With no set or format filter and no parameters, the whole list is loaded directly, without going
        // through the card search.
        if (filterPos == -1
                && params.params.length == 0
                && params.queryString.equals(query)) {
            // Reads every row of this list in name order.
            mResult = mListener
                    .getContentResolver()
                    .query(
                            MtgTrackerContentProvider.CardsCardList.getContentUri(),
                            null,
                            "list_id = " + getCardListId(),
                            null,
                            "card_name COLLATE NOCASE ASC"
                    );
            onResultReady(title, selectedCard);
        } else if (filterPos == -1
                && params.params.length == 1
                && params.queryString.equals(query)
                && query.contains("name")) {
            // The single parameter is bound into the LIKE clause to filter list rows by card name.
            mResult = mListener
                    .getContentResolver()
                    .query(
                            MtgTrackerContentProvider.CardsCardList.getContentUri(),
                            null,
                            "list_id = " + getCardListId() + " AND card_name like ?",
                            params.params, "card_name COLLATE NOCASE ASC");
            // Runs before the result is shown so that list rows saved with card_id -1 get a real
            // card id.
            fixMissingIds(mResult);
            onResultReady(title, selectedCard);
        } else {
            super.performAdvancedSearch(title, query, params, filterPos, selectedCard);
        }

    }

    @Override
    protected void updateWithResult(String searchText, String selectedCard) {
        super.updateWithResult(searchText, selectedCard);
        ((CardListAdapter) mList.getAdapter()).setListTotals(CardListsDao.getTotalCardsOfList(mListener.getContext(),
                getCardListId()));
    }

    /**
     * Needs the cursor before its first row, as a fresh query is. For each row whose card_id is -1
     * it looks the id up by card name and writes it to the list row with the same _id. Afterwards
     * it moves back to the first row so later readers start there.
     */
    private void fixMissingIds(Cursor cursor) {
        String where = "_id = ? ";
        int card_idIndex = cursor.getColumnIndex("card_id");
        int idIndex = cursor.getColumnIndex("_id");
        int card_nameIndex = cursor.getColumnIndex("card_name");
        while (cursor.moveToNext()) {
            long id = cursor.getLong(card_idIndex);
            if (id == -1) {
                String name = cursor.getString(card_nameIndex);
                String itemId = cursor.getString(idIndex);
                id = CardsDao.getCardIdByName(mListener.getContentResolver(), name);
                ContentValues cv = new ContentValues();
                cv.put("card_id", id);
                mListener.getContentResolver().update(MtgTrackerContentProvider.CardsCardList.getContentUri(), cv, where,
                        new String[]{String.valueOf(itemId)});
            }
        }
        cursor.moveToFirst();

    }


    public String getCardListAsString() {
        return CardListsDao.getCardListAsString(mResult);
    }

    public ListInfo getListInfo() {

        ListInfo listInfo = new ListInfo();
        // Walks all of mResult and leaves it after its last row. For each row it looks up the card
        // by card_id; type stays 0 unless exactly one card is found, and that type with the row's
        // amount goes into listInfo.
        int amountIndex = mResult.getColumnIndex("amount");
        int idIndex = mResult.getColumnIndex("card_id");
        mResult.moveToFirst();
        while (!mResult.isAfterLast()) {
            Cursor cardCursor = mListener.getContentResolver().query(
                    MtgContentProvider.Cards.getContentUri(),
                    null,
                    "_id = ?",
                    new String[]{mResult.getString(idIndex)}, null);
            int type = 0;
            if (cardCursor.getCount() == 1) {
                cardCursor.moveToFirst();
                type = CardUtils.getCardType(cardCursor.getString(cardCursor.getColumnIndex("type")));
            }
            cardCursor.close();
            listInfo.update(mResult.getInt(amountIndex), type);
            mResult.moveToNext();
        }


        return listInfo;
    }

    public void setItemSelected(String cardName) {
        super.setSelectedCard(cardName);
    }

    @Override
    public CardList getCardList() {
        // The wrapper reads mResult, so it reflects the current search result.
        return new UserListCardList(mResult);
    }

    public void clearList(ContentResolver cr) {
        String deleteAllCardsFromList = "list_id = " + getCardListId();
        // Deletes every card row of this list, whatever the current search shows.
        cr.delete(MtgTrackerContentProvider.CardsCardList.getContentUri(), deleteAllCardsFromList, null);

    }

    @Override
    protected boolean allowSimpleSearchIfLocked() {
        return true;
    }

    @Override
    protected boolean showCleanList() {
        // The clean-list option is offered only while the list holds at least one card.
        return CardListsDao.getTotalCardsOfList(mListener.getContext(),
                mCardListId) > 0;
    }

    @Override
    public void cleanSearch() {
        cleanSearchFields();
        // Rerunning the search also cancels any price load and shows the calculate prompt again.
        updateAdvSearch();
    }

    protected void startLoadingPrice() {
        findViewById(R.id.listPriceTapToCalculate).setVisibility(View.GONE);
        // The task copies mResult when it is created, so later changes to the result do not affect
        // this calculation.
        mPriceTask = new CardListPriceLoadTask(mListener.getActivity(), mResult, this);
        mPriceTask.execute(String.valueOf(getCardListId()));
    }

    @Override
    public void displayLoadingPrice() {
        // Called from the task's onPreExecute, before the background work starts.
        findViewById(R.id.listPriceTapToCalculate).setVisibility(View.GONE);
        PriceView priceView = (PriceView) findViewById(R.id.listPriceView);
        priceView.setVisibility(View.VISIBLE);
        priceView.displayLoading();
    }

    @Override
    public void updatePriceInfo(CardListPrice<? extends CardPrice> price) {
        PriceView priceView = (PriceView) findViewById(R.id.listPriceView);
        priceView.setVisibility(View.VISIBLE);
        priceView.setPriceViews(price, null);
    }

    public void cancelPriceLoading() {
        if (mPriceTask != null) {
            // With true, a running calculation may be interrupted, and the task then delivers no
            // result.
            mPriceTask.cancel(true);
        }
        // Shown even when no task exists, so the price can always be requested again.
        findViewById(R.id.listPriceTapToCalculate).setVisibility(View.VISIBLE);
    }
}
