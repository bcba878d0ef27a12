/*
 * Shows and edits one user card list, whose rows in the tracker provider's card-list table hold a
 * card name, set, amount and the card's id, type and cost copied from the card database.
 * onViewCreated builds a CardListSearchController bound to the list id from the arguments, and
 * onPause and onResume save and restore its search terms through the default shared preferences.
 * Adds from the edit dialog, set changes from the quick menu and lines read by ImportTask all go
 * through onCardDetailsUpdated. That method looks up the card, merges with any row of the same
 * name and set, then inserts, updates or deletes. mEditingCardId carries the row being edited from
 * the moment a dialog opens to that callback.
 */
package net.brisavia.android.mtg.cardlists;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.SearchControllerListener;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.card.SetsAdapter;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgCardListBaseFragment;
import net.brisavia.filebrowser.FileBrowserActivity;
import net.brisavia.filebrowser.FileBrowserFragment;

/**
 * Also acts as the edit dialog's listener and as the click handler for the floating add button.
 */
public class CardListFragment extends MtgCardListBaseFragment implements SearchControllerListener,
        UserListCardEditDialog.CollectionCardEditDialogListener, View.OnClickListener {

    /**
     * Read back with a default of -1, and only a non-negative id wires up the list name editor.
     */
    private static final String ARG_LIST_ID = "cardListId";

    /**
     * When true, and the activity has a detail pane, opening a row's quick menu or saving a card
     * also opens that card's details.
     */
    private static final String ARG_IS_MAIN_FRAGMENT = "isMainFragment";

    /**
     * Intent extra that decides how a passed card name is handled: MODE_VIEW only selects it, and
     * any other value opens the add dialog for it.
     */
    public static final String MODE = "param.mode";
    public static final String MODE_ADD = "mode.option.add";
    public static final String MODE_VIEW = "mode.option.view";
    public static final String PARAM_CARD_NAME = "card_name";

    private CardListSearchController mCardListSearchController;
    /**
     * The _id of the card-list row the open dialog is editing, or null when the dialog adds a new
     * row.
     */
    private String mEditingCardId;
    /**
     * False until the first onResume finishes, so the first resume runs a fresh advanced search
     * instead of restoring stale saved terms.
     */
    private boolean mShouldRestoreSearch = false;

    public static CardListFragment newInstance(boolean isMainFragment, long listId) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MAIN_FRAGMENT, isMainFragment);
        args.putLong(ARG_LIST_ID, listId);

        CardListFragment fragment = new CardListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_card_lists);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // A missing argument gives -1, which skips the name editor but still creates the
        // controller with that id.
        long listId = getArguments().getLong(ARG_LIST_ID, -1);

        if (listId >= 0) {
            EditText textView = (EditText) findViewById(R.id.card_list_name);
            // The stored name is set before the watcher is attached, so loading it neither writes
            // it back nor touches the controller that is only created further down.
            textView.setText(CardListsDao.getCardListName(getContext(), listId));
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                // Runs on every edit, so each keystroke saves the name and broadcasts a change so
                // that other screens listing card lists can refresh.
                @Override
                public void afterTextChanged(Editable editable) {
                    long listId = mCardListSearchController.getCardListId();
                    CardListsDao.saveCardListName(getContext(), listId, editable.toString());
                    Intent intent = new Intent();
                    intent.setAction(MtgBaseBaseActivity.ACTION_CARDLISTS_CHANGED);
                    getContext().sendBroadcast(intent);
                }
            });
        }

        mCardListSearchController = new CardListSearchController(this, R.id.cardlist_view, listId);

        findViewById(R.id.fab).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        mCardListSearchController.saveSearchTerms(editor);
        // commit writes synchronously, so the terms are stored before the fragment can be stopped.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Intent data is handled before the search is restored, so an import or selection from the
        // launching intent applies on this resume.
        validateIntentData(getActivity().getIntent());

        if (shouldRestoreSearch()) {
            mCardListSearchController.restoreSearchTerms(prefs);
            mCardListSearchController.notifyDataSetChanged();
        } else {
            mCardListSearchController.updateAdvSearch();
        }

        mShouldRestoreSearch = true;
    }

    private boolean shouldRestoreSearch() {
        return mShouldRestoreSearch;
    }

    private void validateIntentData(Intent intent) {
        // The list id may arrive under either activity's extra key, and the second is tried only
        // when the first is missing.
        long listId = intent.getLongExtra(CardListActivity.EXTRA_LIST_ID, -1);
        if (listId == -1) {
            listId = intent.getLongExtra(CardListsListActivity.EXTRA_LIST_ID, -1);
        }

        // The intent belongs to the hosting activity, so a fragment for a different list ignores
        // it.
        if (listId != getListId()) {
            return;
        }

        if (intent.getDataString() != null) {
            // The data is cleared after the import starts so a later resume of the same activity
            // does not import the file again.
            new ImportTask(intent).execute(intent.getData());
            intent.setData(null);
        }

        if (intent.getExtras() == null) {
            return;
        }

        String cardName = intent.getExtras().getString(PARAM_CARD_NAME);

        if (cardName == null) {
            return;
        }

        // This expects a MODE extra whenever PARAM_CARD_NAME is present, because equals is called
        // on it directly.
        if (intent.getExtras().getString(MODE).equals(MODE_VIEW)) {
            setItemSelected(cardName);
        } else {
            openEditDialogForCardName(cardName, "", 1);
            // In add mode the name is removed so the dialog does not reopen on the next resume,
            // while view mode keeps it for reselection.
            intent.removeExtra(PARAM_CARD_NAME);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.wishlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Clear, save, share and the confirmation dialog return true at once, while add, import
        // and info fall through to the superclass handler.
        switch (item.getItemId()) {
            case R.id.menu_add_to_wishlist:
                openEditDialogForCardName("", "", 1);
                break;
            case R.id.menu_wishlist_import_into:
                Intent intent = new Intent(getContext(), FileBrowserActivity.class);
                intent.putExtra(CardListActivity.EXTRA_LIST_ID, getListId());
                // The callback activity named to the file browser is CardListActivity when a
                // detail pane exists, otherwise CardListPhoneActivity.
                if (getMtgActivity().hasDetailFragment()) {
                    intent.putExtra(FileBrowserFragment.CALLBACK_ACTIVITY_CLASS, CardListActivity.class.getName());
                } else {
                    intent.putExtra(FileBrowserFragment.CALLBACK_ACTIVITY_CLASS, CardListPhoneActivity.class.getName());
                }
                startActivity(intent);
                break;
            case R.id.menu_clear_wishlist:
                showConfirmationDialog();
                return true;
            case R.id.menu_save_wishlist:
                CardListsDao.saveCardList(getContext(), mCardListSearchController.getCardListId());
                return true;
            case R.id.menu_share_wishlist:
                CardListsDao.shareCardList(getContext(), mCardListSearchController.getCardListId());
                return true;
            case R.id.menu_wishlist_info:
                ListInfo info = mCardListSearchController.getListInfo();

                new AlertDialog.Builder(getContext())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(R.string.card_list_report_title)
                        .setMessage(info.getMessage(getContext()))
                        .create()
                        .show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns -1 when the argument is absent, matching the default in onViewCreated.
     */
    private Long getListId() {
        return getArguments().getLong(ARG_LIST_ID, -1);
    }

    private void showConfirmationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(getString(R.string.confirm_clean_list))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCardList();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialogBuilder.create().show();
    }

    /**
     * Clears the rows through the controller, refreshes, and stops any price loading started for
     * the old contents.
     */
    private boolean clearCardList() {
        mCardListSearchController.clearList(getContentResolver());
        notifyDataSetChanged();

        mCardListSearchController.cancelPriceLoading();

        return true;
    }

    private void openEditDialogForCardName(String name, String set, int amount) {
        // An existing row for the same name and set becomes the edited row, so confirming the
        // dialog updates it instead of adding a duplicate.
        mEditingCardId = checkForExistingCard(name, set);
        if (mEditingCardId != null) {
            GoogleAnalyticsTracker.getInstance().trackEvent("list", "editCard", mCardListSearchController.getClass().getSimpleName(), 1);
        } else {
            GoogleAnalyticsTracker.getInstance().trackEvent("list", "addCard", mCardListSearchController.getClass().getSimpleName(), 1);
        }

        new UserListCardEditDialog(getContext(), name, set, amount, this).show(mCardListSearchController.getCardListId());
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu quickAction, int position) {
        super.onCreateQuickActionMenu(quickAction, position);
        quickAction.inflate(R.menu.list_item_card_list);

        // onCardDetailsUpdated stores "0" as card_id when the name is not found in the card
        // database, so such rows offer a search instead of a card view.
        String cardId = mCardListSearchController.getColumnAtPosition("card_id", position);

        MenuItem viewMenu = quickAction.getMenu().findItem(R.id.quick_action_view_card);
        MenuItem searchMenu = quickAction.getMenu().findItem(R.id.quick_action_search_card);
        if (cardId == null || cardId.equals("0")) {
            viewMenu.setVisible(false);
            searchMenu.setVisible(true);
        } else {
            viewMenu.setVisible(true);
            searchMenu.setVisible(false);
        }

        // In a two-pane main fragment, long-pressing a row also shows that card in the detail
        // pane.
        if (isMainFragment() && getMtgActivity().hasDetailFragment()) {
            openCardActivity(mCardListSearchController.getColumnAtPosition("card_name", position));
        }
    }

    private boolean isMainFragment() {
        try {
            // Any failure, such as missing arguments, counts as not being the main fragment.
            return getArguments().getBoolean(ARG_IS_MAIN_FRAGMENT);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void openCardActivity(String cardName) {
        // A name with no match in the card database (id 0) opens nothing and leaves the selection
        // unchanged.
        if (CardsDao.getCardIdByName(getContentResolver(), cardName) == 0) {
            return;
        }
        super.openCardActivity(cardName);
        mCardListSearchController.setItemSelected(cardName);
    }

    @Override
    protected void onQuickActionSelected(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.quick_action_card_edit:
                editCardAtPosition(position);
                break;
            case R.id.quick_action_view_card:
            case R.id.quick_action_search_card:
                String cardName = mCardListSearchController.getColumnAtPosition("card_name", position);
                openSingleCardActivity(cardName);
                break;
            case R.id.quick_action_delete_card:
                deleteCardAtPosition(position);
                break;
            case R.id.quick_action_card_select_set:
                setSetToCardAtPosition(position);
                break;
        }
    }

    private void setSetToCardAtPosition(int position) {
        // card_id is the card database id used to list its sets, while _id is this list's row id,
        // which becomes the edited row.
        String cardId = mCardListSearchController.getColumnAtPosition("card_id", position);
        final String cardName = mCardListSearchController.getCardName(position);
        final String cardListId = mCardListSearchController.getColumnAtPosition("_id", position);
        // The amount column is parsed as an integer, so it must hold plain digits.
        final int amount = Integer.parseInt(mCardListSearchController.getColumnAtPosition("amount", position));

        final ArrayList<SetInfo> cardSets = CardUtils.getCardSets(getContext(), cardId);

        SetsAdapter adapter = new SetsAdapter(this, cardSets, cardId, cardName);

        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a set rewrites the row with the same name and amount but the
                        // chosen set's short name.
                        onSetSelectedForCard(cardName, cardSets.get(which).getShortName(), amount, cardListId);
                    }
                })
                .setTitle(cardName)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the list without a choice still rewrites the row, with an
                        // empty set.
                        onSetSelectedForCard(cardName, "", amount, cardListId);
                    }
                })
                .create()
                .show();
    }

    /**
     * Marks the given list row as being edited so that onCardDetailsUpdated updates or merges that
     * row.
     */
    protected void onSetSelectedForCard(String cardName, String set, int amount, String cardListId) {
        mEditingCardId = cardListId;
        onCardDetailsUpdated(cardName, set, amount);
    }

    private void editCardAtPosition(int position) {
        String cardName = mCardListSearchController.getColumnAtPosition("card_name", position);
        String setName = mCardListSearchController.getColumnAtPosition("set_name", position);
        int amount = Integer.parseInt(mCardListSearchController.getColumnAtPosition("amount", position));

        openEditDialogForCardName(cardName, setName, amount);
    }

    private void deleteCardAtPosition(int position) {
        String userListCardId = mCardListSearchController.getColumnAtPosition("_id", position);
        deleteCardById(userListCardId);

        // The deleted card may be the one shown in the detail pane, so that pane is removed.
        removeDetailsFragmentIfPresent();
    }

    private void removeDetailsFragmentIfPresent() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MtgBaseActivity) {
            ((MtgBaseActivity) activity).removeDetailsFragment();
        }
    }

    private void deleteCardById(String id) {
        // Deletes by the list row's own _id, which affects only this one entry.
        getContentResolver().delete(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                "_id = ?",
                new String[] { id });
        notifyDataSetChanged();

        // Prices being loaded belong to the old contents, so loading is cancelled after the
        // change.
        mCardListSearchController.cancelPriceLoading();
    }

    @Override
    protected void onQuickActionDismissed() {
        super.onQuickActionDismissed();
        // The quick action may have changed a row, so the list is refreshed when the menu closes.
        notifyDataSetChanged();
    }

    @Override
    protected void notifyDataSetChanged() {
        // Posted to the UI thread because ImportTask calls this from its background thread through
        // onCardDetailsUpdated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCardListSearchController.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same as notifyDataSetChanged and also posted to the UI thread, because background imports
     * reach it through onCardDetailsUpdated.
     */
    private void notifyDataSetInvalidated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCardListSearchController.notifyDataSetChanged();
            }
        });
    }

    /**
     * updateUI refreshes the list and cancels price loading, and openCard also shows the card in a
     * two-pane main fragment. Each caller sets mEditingCardId first, because it decides between
     * update and insert.
     */
    public void onCardDetailsUpdated(String name, String set, int amount, boolean updateUI, boolean openCard) {

        Cursor cursor;
        ContentResolver resolver = getContentResolver();

        // LIKE may match more than one card, for example through case or wildcard characters in
        // the name.
        cursor = resolver.query(MtgContentProvider.Cards.getContentUri(), null,
                "name LIKE ?", new String[] { name }, null
        );
        ContentValues cv = new ContentValues();

        String cardId;
        String type;
        String cost = "";

        // With several LIKE matches the query is narrowed to exact equality. If that finds
        // nothing, card_id becomes "0" with empty type and cost.
        if (cursor.getCount() > 1) {
            cursor.close();
            cursor = resolver.query(MtgContentProvider.Cards.getContentUri(), null,
                    "name = ?", new String[] { name }, null
            );
        }

        if (cursor.moveToFirst()) {
            cardId = cursor.getString(cursor.getColumnIndex("_id"));
            cost = cursor.getString(cursor.getColumnIndex("cost"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        } else {
            cardId = "0";
            type = "";
        }
        cv.put("card_id", cardId);
        cursor.close();

        // The set is checked against the resolved card before it is used to find a matching row.
        set = CardsDao.validateSetNameForCard(resolver, cardId, set);

        String existingId = checkForExistingCard(name, set);

        // Example: adding 4 of a card when a row with the same name and set holds 3 gives amount
        // 7. Editing row A to the set of row B adds B's amount to A's.
        if (existingId != null && (mEditingCardId == null || !existingId.equals(mEditingCardId))) {
            // There is an existing card, we need to update the count
            cursor = resolver.query(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                    null,
                    "_id = ?",
                    new String[] { String.valueOf(existingId) },
                    null);
            if (cursor.moveToFirst()) {
                amount += cursor.getInt(cursor.getColumnIndex("amount"));
            }

            cursor.close();
        }

        // A plain add with a matching row turns into an update of that row. An edit that now
        // collides with another row keeps the edited row and deletes the other.
        if (mEditingCardId == null) {
            mEditingCardId = existingId;
        } else if (existingId != null && !mEditingCardId.equals(existingId)) {
            // Both rows exist for different set, just update the one, delete the other
            resolver.delete(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                    "_id = ?",
                    new String[] { String.valueOf(existingId) });
        }

        // This return comes before the reset at the end, so mEditingCardId keeps its value until a
        // caller sets it again.
        if (amount == 0) {
            // User deleted the amount, we should delete the row
            if (mEditingCardId != null) {
                deleteCardById(mEditingCardId);
            }

            return;
        }

        // Card type and cost are copied into the list row so the list can show them without
        // joining the card table.
        cv.put("amount", amount);
        cv.put("list_id", mCardListSearchController.getCardListId());
        cv.put("card_name", name);
        cv.put("card_type", type);
        cv.put("card_cost", cost);
        cv.put("set_name", set);

        if (mEditingCardId != null) {
            resolver.update(MtgTrackerContentProvider.CardsCardList.getContentUri(), cv,
                    "_id = ?",
                    new String[] { String.valueOf(mEditingCardId) });
        } else {
            resolver.insert(MtgTrackerContentProvider.CardsCardList.getContentUri(), cv);
        }

        // Imports pass updateUI only on some lines, so the list is not refreshed and price loading
        // is not cancelled for every row.
        if (updateUI) {
            notifyDataSetInvalidated();

            mCardListSearchController.cancelPriceLoading();
        }

        if (updateUI && openCard && isMainFragment() && getMtgActivity().hasDetailFragment()) {
            openCardActivity(name);
        }

        // Cleared after a written row so the next dialog callback starts as a new entry unless a
        // caller sets it.
        mEditingCardId = null;
    }

    /**
     * Returns the _id of the first row in this list whose name matches by LIKE and whose set
     * matches, or null when there is none.
     */
    private String checkForExistingCard(String name, String set) {
        String id;
        Cursor cursor;
        // An empty or null set matches rows whose set is empty or null, so a set-less entry merges
        // with either.
        if (set == null || set.equals("")) {
            cursor = getContentResolver().query(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                    null,
                    "card_name LIKE ? AND list_id = ? AND (set_name = ? OR set_name IS NULL)",
                    new String[] {
                            name,
                            String.valueOf(
                                    mCardListSearchController.getCardListId()
                            ),
                            ""
                    },
                    null);
        } else {
            cursor = getContentResolver().query(MtgTrackerContentProvider.CardsCardList.getContentUri(),
                    null,
                    "card_name LIKE ? AND list_id = ? AND set_name = ?",
                    new String[] {
                            name,
                            String.valueOf(
                                    mCardListSearchController.getCardListId()
                            ),
                            set
                    },
                    null);
        }

        if (cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
        } else {
            id = null;
        }

        cursor.close();

        return id;
    }

    public void setItemSelected(String cardName) {
        // The name is also stored on the activity's intent, where validateIntentData reads it on a
        // later resume.
        getActivity().getIntent().putExtra(PARAM_CARD_NAME, cardName);
        mCardListSearchController.setItemSelected(cardName);
    }

    @Override
    public void onCardDetailsUpdated(String cardName, String setName, int amount) {
        // Dialog saves always refresh the list and may open the saved card.
        onCardDetailsUpdated(cardName, setName, amount, true, true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            openEditDialogForCardName("", "", 1);
        }
    }

    /**
     * Imports a text file line by line into this list on a background thread, behind a cancellable
     * progress dialog.
     */
    public class ImportTask extends AsyncTask<Uri, Void, Void> {

        private ProgressDialog dialog;

        public ImportTask(Intent intent){
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.importing));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog cancels the task, and the read loop stops before the
                    // next line.
                    ImportTask.this.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Uri... params) {

            // count [set] name
            Pattern pattern = Pattern.compile("\\s*(\\d+)\\s*(\\[.*\\])?\\s*(.*)");
            try (InputStream stream = getContentResolver().openInputStream(params[0])) {
                InputStreamReader reader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(reader);

                String line = bufferedReader.readLine();

                int count = 0;

                while (line != null && !isCancelled()) {
                    count++;

                    // Comment lines are emptied so the pattern, which needs a digit, finds nothing
                    // in them.
                    if (line.trim().startsWith("//")) {
                        line = "";
                    }

                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        String set = matcher.group(2);
                        if (set == null || set.length() == 0) {
                            set = "";
                        } else {
                            // Drops the surrounding brackets from the captured set.
                            set = set.substring(1, set.length() - 1);
                        }
                        // A count too large for an int throws here, and the outer catch then ends
                        // the whole import.
                        int amount = Integer.parseInt(matcher.group(1));
                        String cardName = matcher.group(3);

                        // Each line is treated as a fresh add, which merges with any row of the
                        // same name and set.
                        mEditingCardId = null;
                        // The list refreshes on every fourth line (4, 8, 12 and so on). The count
                        // includes comment lines because it is incremented before they are
                        // checked.
                        onCardDetailsUpdated(cardName, set, amount, (count % 4 == 0), false);
                    }

                    line = bufferedReader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            // A cancelled task does not get onPostExecute, so it is called here to dismiss the
            // dialog and refresh what was already imported.
            onPostExecute(aVoid);
            Toast.makeText(getContext(), R.string.import_cancelled, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may be detached when the task ends, so failures while dismissing or
            // refreshing are swallowed.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                notifyDataSetChanged();

                GoogleAnalyticsTracker.getInstance().trackEvent("list", "import", "", 1);
            } catch (Exception e) {
                // The view may already be gone; nothing left to update.
            }
        }
    }

    /**
     * Listener callbacks that this fragment does not act on.
     */
    @Override
    public void enableControls(boolean enabled) {
    }

    @Override
    public void finish() {

    }

    @Override
    protected int getFragmentResId() {
        // Layout that holds the list name field, the card list view and the floating add button
        // used above.
        return R.layout.cards_list_fragment;
    }
}
