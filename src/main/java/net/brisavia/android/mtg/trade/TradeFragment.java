/*
 * Shows the current trade as two card lists, cards going out (R.id.myCards, counted by trade_out)
 * and cards coming in (R.id.theirCards, counted by trade_in), both read from the same trades table
 * through the content provider. Each list also has its own price total. loadCurrentTrade is the
 * refresh point: it swaps both adapters' cursors, restarts the two price tasks and applies any
 * selection requested before the views existed, and the write paths call it afterwards. Edits
 * start from the options menu or a row's quick-action menu, go through CardEditDialog, set picking
 * or deletion, and write back by row _id, merging rows that would end up holding the same card and
 * set.
 */
package net.brisavia.android.mtg.trade;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.CardListPrice;
import net.brisavia.android.mtg.price.CardPrice;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.card.SetsAdapter;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.CardEditDialog;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgCardListBaseFragment;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public class TradeFragment extends MtgCardListBaseFragment
        implements CardEditDialog.CardEditDialogListener, GetSetImageTask.SetImageTaskListener {

    /**
     * Card name given to setItemSelected before the adapters exist; loadCurrentTrade highlights it
     * in both lists and then clears it.
     */
    private String mCardName;
    /**
     * _id of the trade row the open edit dialog is changing, or null when the dialog adds a card;
     * onCardDetailesUpdated reads it and may replace it with a matching row's id.
     */
    private String mEditingCardId;
    /**
     * Set name the edit dialog was opened with. onCardDetailesUpdated uses it to find a matching
     * row and as set_name for an inserted row, so openEditDialogForCardName must run before that
     * callback.
     */
    private String mEditingCardSetName;
    /**
     * Total for the trade_out list, filled by tradeOutPriceTask.
     */
    private PriceView mMyCardsPrice;
    /**
     * Total for the trade_in list, filled by tradeInPriceTask.
     */
    private PriceView mTheirsCardsPrice;

    private QuickActionCursorAdapter mTradeInAdapter;
    private QuickActionCursorAdapter mTradeOutAdapter;
    /**
     * Latest price task per list, kept so a refresh can cancel the one still running before
     * starting a new one.
     */
    private TradePriceLoadTask tradeInPriceTask;
    private TradePriceLoadTask tradeOutPriceTask;

    /**
     * Chooses which list a callback or lookup applies to: TradeIn means mTradeInAdapter and the
     * trade_in column, TradeOut means mTradeOutAdapter and trade_out.
     */
    public enum TradeType {
        TradeIn, TradeOut
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_trade);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Both lists use the same row layout and differ only in the amount column, so a card that
        // is in both lists shows its own count in each.
        mTradeOutAdapter = populateTradeInfo(TradeType.TradeOut, R.id.myCards, "trade_out");
        mTradeInAdapter = populateTradeInfo(TradeType.TradeIn, R.id.theirCards, "trade_in");
        mTheirsCardsPrice = (PriceView) findViewById(R.id.theirCardsPrice);
        mMyCardsPrice = (PriceView) findViewById(R.id.myCardsPrice);
    }

    /**
     * Builds an adapter with no cursor yet (notifyDataSetChanged supplies it) and makes one
     * TradeListHandler, bound to tradeType, both the click and the long-click listener of the list
     * with id resId.
     */
    private QuickActionCursorAdapter populateTradeInfo(TradeType tradeType, int resId, String amountColumn) {
        TradeListHandler tradeListHandler = new TradeListHandler(tradeType);
        QuickActionCursorAdapter adapter = new QuickActionCursorAdapter(tradeListHandler,
                getContext(), R.layout.card_list_card_item, null,
                new String[]{"card_name",
                        "set_name",
                        amountColumn,
                        "card_cost",
                        "card_type"},
                new int[]{R.id.card_name,
                        R.id.card_set,
                        R.id.card_amount,
                        R.id.card_cost,
                        R.id.card_type});

        // The binder receives the fragment, which implements GetSetImageTask.SetImageTaskListener
        // and so gets onDownloadSetImageCompleted.
        adapter.setViewBinder(new SetImageAndCardCostViewBinder(this, getActivity()));
        final ListView list = (ListView) findViewById(resId);
        list.setAdapter(adapter);
        list.setOnItemClickListener(tradeListHandler);
        list.setOnItemLongClickListener(tradeListHandler);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume makes changes to the trades table made while the fragment was
        // paused show up.
        loadCurrentTrade();
    }

    /**
     * The selection from setItemSelected is applied after changeCursor, so it marks rows of the
     * new cursors.
     */
    protected void loadCurrentTrade() {
        notifyDataSetChanged();

        // Calculate Price
        if (tradeInPriceTask != null) {
            tradeInPriceTask.cancel(true);
        }
        tradeInPriceTask = new TradePriceLoadTask(getActivity(),
                new TradePriceLoadTask.CompletionListener() {
            @Override
            public void updatePriceInfo(CardListPrice<? extends CardPrice> priceInfo) {
                mTheirsCardsPrice.setPriceViews(priceInfo, TradeFragment.this);
            }

            @Override
            public void displayLoadingPrice() {
                mTheirsCardsPrice.displayLoading();
            }
        });
        // trade_in rows feed the total shown for their cards.
        tradeInPriceTask.execute("trade_in");

        if (tradeOutPriceTask != null) {
            tradeOutPriceTask.cancel(true);
        }
        tradeOutPriceTask = new TradePriceLoadTask(getActivity(),
                new TradePriceLoadTask.CompletionListener() {
            @Override
            public void updatePriceInfo(CardListPrice<? extends CardPrice> priceInfo) {
                mMyCardsPrice.setPriceViews(priceInfo, TradeFragment.this);
            }

            @Override
            public void displayLoadingPrice() {
                mMyCardsPrice.displayLoading();
            }
        });
        // trade_out rows feed the total shown for my cards.
        tradeOutPriceTask.execute("trade_out");

        if (mCardName != null) {
            mTradeInAdapter.setSelectedColumnAndValue("card_name", mCardName);
            mTradeOutAdapter.setSelectedColumnAndValue("card_name", mCardName);
            mTradeInAdapter.notifyDataSetChanged();
            mTradeOutAdapter.notifyDataSetChanged();
            // Cleared so the pending selection is applied once, not on every later refresh.
            mCardName = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.trade, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_to_trade) {
            // Empty name and set open the dialog for a new card; if a stored row matches them, its
            // counts replace the zeros.
            openEditDialogForCardName("", "", 0, 0);
            return true;
        } else if (item.getItemId() == R.id.menu_clear_trade) {
            showConfirmationDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmationDialog() {
        // Clearing asks first; with setCancelable(false) the back key does not dismiss the dialog,
        // only yes or no.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.confirm_clean_list))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes),
                        (dialog, id) -> clearAll())
                .setNegativeButton(getString(android.R.string.no),
                        (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Empties the trade through TradeDao.clean, then reloads both lists and totals.
     */
    protected void clearAll() {
        GoogleAnalyticsTracker.getInstance()
                .trackEvent("trade", "clean", getClass().getSimpleName(), 1);

        TradeDao.clean(getContext());
        loadCurrentTrade();
    }

    /**
     * Looks up the row for cardName and cardSet to choose between add and edit. It records that
     * row's _id and the set for onCardDetailesUpdated, then opens the dialog with the row's stored
     * counts, or with tradeOut and tradeIn as passed when no row matches.
     */
    private void openEditDialogForCardName(String cardName, String cardSet,
                                           int tradeOut, int tradeIn) {
        mEditingCardSetName = cardSet;

        // card_name is matched with LIKE, so % or _ in a name act as wildcards and ASCII case is
        // ignored; set_name must match exactly. Only the first matching row is used.
        String where = "card_name LIKE ? AND set_name = ?";
        String whereArgs[] = {cardName, cardSet};

        Cursor c = getContentResolver().query(MtgTrackerContentProvider.Trades.getContentUri(),
                null, where, whereArgs, null);
        if (!c.moveToFirst()) {
            GoogleAnalyticsTracker.getInstance()
                    .trackEvent("trade", "addCard", getClass().getSimpleName(), 1);
            mEditingCardId = null;
        } else {
            GoogleAnalyticsTracker.getInstance()
                    .trackEvent("trade", "editCard", getClass().getSimpleName(), 1);
            mEditingCardId = c.getString(c.getColumnIndex("_id"));
            // If a count cannot be read, the value passed in by the caller is kept.
            try {
                tradeOut = c.getInt(c.getColumnIndex("trade_out"));
            } catch (Exception e) {
                // Do nothing
            }

            try {
                tradeIn = c.getInt(c.getColumnIndex("trade_in"));
            } catch (Exception e) {
                // Do nothing
            }
        }
        c.close();
        new CardEditDialog(getContext(), cardName,
                tradeOut, tradeIn, this).show(CardEditDialog.TRADE);
    }

    /**
     * Writes the dialog result. byName is a row with the same name and set; when it is not the row
     * being edited, its counts are added to the deltas. Example: adding a card whose row exists
     * with trade_out 2 leaves mEditingCardId null, so currentTo becomes 2, mEditingCardId takes
     * byName's id, and deltaTO 1 updates that row to trade_out 3. When editing row A while row B
     * matches, B's counts go into A and B is deleted. Any exception ends the method without a
     * refresh.
     */
    @Override
    public void onCardDetailesUpdated(String cardName, int deltaTO, int deltaTI) {
        try {
            ContentValues values = TradeDao.prepareContentValues(getContext(), cardName);
            // Look for an existing record with the same name and set
            TradeDao.Trade byName = TradeDao.checkForExistingCardByName(getContext(), cardName, mEditingCardSetName);

            int currentTo = 0;
            int currentTi = 0;
            if (byName != null &&
                    (mEditingCardId == null || !byName.mId.equals(mEditingCardId))) {
                currentTo = byName.mTradeOut;
                currentTi = byName.mTradeIn;
            }

            // A new card reuses the ID of the found record;
            // an edited card absorbs the found record, which is then removed
            if (mEditingCardId == null) {
                mEditingCardId = byName != null ? byName.mId : null;
            } else if (byName != null && !byName.mId.equals(mEditingCardId)){
                byName.delete(getContext());
            }

            // A stored count of -1 leaves that column out of the values instead of adding to it.
            if (currentTo != -1) {
                values.put("trade_out", deltaTO + currentTo);
            }
            if (currentTi != -1) {
                values.put("trade_in", deltaTI + currentTi);
            }

            // The update by _id covers both an edited row and a reused matching row. set_name is
            // written only on insert, so an edit never moves a row to another set.
            if (mEditingCardId != null) {
                getContentResolver().update(MtgTrackerContentProvider.Trades.getContentUri(),
                        values,
                        "_id = ?",
                        new String[]{String.valueOf(mEditingCardId)});
            } else {
                // If new card, set other details
                values.put("set_name", mEditingCardSetName);

                getContentResolver().insert(MtgTrackerContentProvider.Trades.getContentUri(), values);
            }
            loadCurrentTrade();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Replaces both cursors with fresh queries; CursorAdapter.changeCursor closes the previous
     * cursor.
     */
    @Override
    protected void notifyDataSetChanged() {
        mTradeOutAdapter.changeCursor(TradeDao.getTradeOutCards(getContext()));
        mTradeInAdapter.changeCursor(TradeDao.getTradeInCards(getContext()));
    }

    /**
     * Builds a row's menu from the adapter of the list it came from. A card_id other than null or
     * "0" shows view card; otherwise only search card is shown.
     */
    protected void onCreateQuickActionMenu(PopupMenu quickActionMenu, int totalPosition,
                                           TradeType tradeType) {
        super.onCreateQuickActionMenu(quickActionMenu, totalPosition);
        quickActionMenu.inflate(R.menu.list_item_card_list);
        String cardId = null;
        switch (tradeType) {
            case TradeIn:
                cardId = mTradeInAdapter.getColumnAtPosition("card_id", totalPosition);
                break;
            case TradeOut:
                cardId = mTradeOutAdapter.getColumnAtPosition("card_id", totalPosition);
                break;
        }

        MenuItem viewCard = quickActionMenu.getMenu().findItem(R.id.quick_action_view_card);
        MenuItem searchCard = quickActionMenu.getMenu().findItem(R.id.quick_action_search_card);

        if (cardId != null && !cardId.equals("0")) {
            viewCard.setVisible(true);
            searchCard.setVisible(false);
        } else {
            viewCard.setVisible(false);
            searchCard.setVisible(true);
        }
    }

    /**
     * View and search both go to viewCardAtPosition; the other choices edit, delete or reassign
     * the set of this list's row.
     */
    protected void onQuickActionSelected(MenuItem item, int totalPosition,
                                         TradeType tradeType) {
        int itemId = item.getItemId();
        if (itemId == R.id.quick_action_card_edit) {
            editCardAtPosition(tradeType, totalPosition);
        } else if (itemId == R.id.quick_action_search_card
                || itemId == R.id.quick_action_view_card) {
            viewCardAtPosition(tradeType, totalPosition);
        } else if (itemId == R.id.quick_action_delete_card) {
            deleteCardFromAtPosition(tradeType, totalPosition);
        } else if (itemId == R.id.quick_action_card_select_set) {
            setSetToCardAtPosition(tradeType, totalPosition);
        }
    }

    /**
     * Offers the sets of the row's card and passes the chosen set short name to
     * onSetSelectedForCard. Cancelling the dialog also calls it, with an empty set name.
     */
    private void setSetToCardAtPosition(final TradeType tradeType, int totalPosition) {
        final String cardId = getCardId(tradeType, totalPosition);
        final String cardName = getCardName(tradeType, totalPosition);
        final String tradeId = getStringByField(tradeType, totalPosition, "_id");
        final ArrayList<SetInfo> cardSets = CardUtils.getCardSets(getContext(), cardId);
        SetsAdapter setsAdapter = new SetsAdapter(this, cardSets, cardId, cardName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(setsAdapter,
                (dialog, which) ->
                        onSetSelectedForCard(tradeType, tradeId, cardId, cardSets.get(which).getShortName()))
                .setTitle(cardName)
                .setOnCancelListener(dialog ->
                        onSetSelectedForCard(tradeType, tradeId, cardId, ""))
                .create()
                .show();
    }

    /**
     * Moves this list's side of row tradeId to set shortName. If no other row of the card is in
     * that set and both counts are non-zero, only this side moves to a new row. Example: trade_in
     * 2 and trade_out 1, changed from the TradeIn list, passes the count 2 to insertNewTrade and
     * leaves the old row with trade_in 0 and trade_out 1. With one count zero, or when the found
     * row is this row, the whole row changes set. If another row exists there, this side's count
     * is added to it and set to zero on the original row.
     */
    protected void onSetSelectedForCard(TradeType tradeType, String tradeId,
                                        final String cardId, final String shortName) {
        TradeDao.Trade trade = TradeDao.getTradeById(getContext(), tradeId);
        TradeDao.Trade newTrade = TradeDao.checkForExistingCardById(getContext(), cardId, shortName);
        if (newTrade == null || newTrade.mId.equals(tradeId)) {
            if (newTrade == null && trade.mTradeOut != 0 && trade.mTradeIn != 0) {
                switch (tradeType) {
                    case TradeIn:
                        TradeDao.insertNewTrade(getContext(), trade.mTradeIn, 0,
                                cardId, shortName, trade);
                        trade.updateValues(getContext(), 0, trade.mTradeOut);
                        break;
                    case TradeOut:
                        TradeDao.insertNewTrade(getContext(), 0, trade.mTradeOut,
                                cardId, shortName, trade);
                        trade.updateValues(getContext(), trade.mTradeIn, 0);
                        break;
                }
            } else {
                trade.updateSet(getContext(), shortName);
            }
        } else {
            switch (tradeType) {
                case TradeIn:
                    newTrade.updateValues(getContext(), newTrade.mTradeIn + trade.mTradeIn,
                            newTrade.mTradeOut);
                    trade.updateValues(getContext(), 0, trade.mTradeOut);
                    break;
                case TradeOut:
                    newTrade.updateValues(getContext(), newTrade.mTradeIn,
                            newTrade.mTradeOut + trade.mTradeOut);
                    trade.updateValues(getContext(), trade.mTradeIn, 0);
                    break;
            }
        }
        loadCurrentTrade();
    }

    /**
     * Wraps the chosen list's adapter so the card activity opens at totalPosition within that
     * list.
     */
    protected void viewCardAtPosition(TradeType tradeType, int totalPosition) {
        openCardActivity(new TradeCardList(
                tradeType == TradeType.TradeIn ? mTradeInAdapter : mTradeOutAdapter), totalPosition);
    }

    /**
     * Removes the card from one list only. The deleted side stays 0 and the other side's count is
     * read from the row, so the row is deleted when that count is also 0 and is otherwise kept
     * with only that count. Example: deleting from TradeIn a row with trade_out 3 writes trade_in
     * 0 and trade_out 3.
     */
    private void deleteCardFromAtPosition(TradeType tradeType, int totalPosition) {
        String tradeId = null;
        int tradeIn = 0;
        int tradeOut = 0;
        switch (tradeType) {
            case TradeIn:
                tradeId = mTradeInAdapter.getColumnAtPosition("_id", totalPosition);
                tradeOut = Integer.parseInt(mTradeInAdapter
                        .getColumnAtPosition("trade_out", totalPosition));
                break;
            case TradeOut:
                tradeId = mTradeOutAdapter.getColumnAtPosition("_id", totalPosition);
                tradeIn = Integer.parseInt(mTradeOutAdapter
                        .getColumnAtPosition("trade_in", totalPosition));
                break;
        }
        if (tradeIn == 0 && tradeOut == 0) {
            getContentResolver().delete(MtgTrackerContentProvider.Trades.getContentUri(),
                    "_id = ?", new String[]{tradeId});
        } else {
            ContentValues values = new ContentValues();
            values.put("trade_in", tradeIn);
            values.put("trade_out", tradeOut);
            getContentResolver().update(MtgTrackerContentProvider.Trades.getContentUri(),
                    values, "_id = ?", new String[]{tradeId});
        }

        loadCurrentTrade();
    }

    /**
     * The zeros are replaced by the stored counts in openEditDialogForCardName when the name and
     * set match a row.
     */
    private void editCardAtPosition(TradeType tradeType, int totalPosition) {
        openEditDialogForCardName(getCardName(tradeType, totalPosition),
                getSetName(tradeType, totalPosition), 0, 0);
    }

    private String getCardId(TradeType tradeType, int totalPosition) {
        return getStringByField(tradeType, totalPosition, "card_id");
    }

    private String getCardName(TradeType tradeType, int totalPosition) {
        return getStringByField(tradeType, totalPosition, "card_name");
    }

    /**
     * A missing set name becomes "", so the query in openEditDialogForCardName gets a non-null
     * argument.
     */
    private String getSetName(TradeType tradeType, int totalPosition) {
        String setName = getStringByField(tradeType, totalPosition, "set_name");
        return setName == null ? "" : setName;
    }

    /**
     * Shared lookup behind getCardId, getCardName and getSetName, and used directly for _id; reads
     * colName from row totalPosition of the list chosen by tradeType.
     */
    private String getStringByField(TradeType tradeType, int totalPosition, final String colName) {
        String result = null;
        switch (tradeType) {
            case TradeIn:
                result = mTradeInAdapter.getColumnAtPosition(colName, totalPosition);
                break;
            case TradeOut:
                result = mTradeOutAdapter.getColumnAtPosition(colName, totalPosition);
                break;
        }
        return result;
    }

    /**
     * Highlights cardName in both lists right away, or, when called before onViewCreated has built
     * the adapters, stores it for loadCurrentTrade to apply.
     */
    public void setItemSelected(String cardName) {
        if (mTradeInAdapter == null) {
            mCardName = cardName;
        } else {
            mTradeInAdapter.setSelectedColumnAndValue("card_name", cardName);
            mTradeOutAdapter.setSelectedColumnAndValue("card_name", cardName);
            mTradeInAdapter.notifyDataSetChanged();
            mTradeOutAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadSetImageCompleted(Bitmap bitmap, String setTag) {
        mTradeInAdapter.notifyDataSetChanged();
        mTradeOutAdapter.notifyDataSetChanged();
    }

    /**
     * One instance per list, carrying that list's TradeType so the fragment's shared methods act
     * on the right adapter.
     */
    public class TradeListHandler implements QuickActionViewListener,
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        private TradeType mTradeType;

        public TradeListHandler(TradeType tradeType) {
            mTradeType = tradeType;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            onQuickActionClicked(view, position);
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            viewCardAtPosition(mTradeType, position);
        }

        @Override
        public void onQuickActionClicked(View widget, int totalPosition) {
            // Stores the anchor icon and the menu in fields inherited from MtgCardListBaseFragment
            // and makes the fragment the dismiss listener before filling and showing the menu.
            mLastQuickActionIcon = (ImageView) widget.findViewById(R.id.quick_action_selector);
            mQuickActionMenu = new PopupMenu(widget.getContext(), mLastQuickActionIcon);
            mQuickActionMenu.setOnMenuItemClickListener(
                    menuItem -> {
                        mQuickActionMenu.dismiss();
                        onQuickActionSelected(menuItem, totalPosition, mTradeType);
                        return true;
                    });
            mQuickActionMenu.setOnDismissListener(TradeFragment.this);
            onCreateQuickActionMenu(mQuickActionMenu, totalPosition, mTradeType);
            mQuickActionMenu.show();
        }
    }

    /**
     * The layout must contain the myCards and theirCards lists and both price views that
     * onViewCreated looks up.
     */
    @Override
    protected int getFragmentResId() {
        return R.layout.trade;
    }
}
