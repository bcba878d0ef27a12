/*
 * Picks one random card matching the filters on the random-search tab and opens it, or shows a
 * not-found message. onPreExecute shows a blocking progress dialog, doInBackground reads the tab's
 * widgets through the fragment, builds an SQL selection and asks the content resolver for one row
 * ordered by RANDOM(), and onPostExecute dismisses the dialog and hands the card back to the
 * fragment. When un-sets are excluded, each drawn card is checked with a second query and a new
 * card is drawn until one passes or none remain.
 */
package net.brisavia.android.mtg.search;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.sql.MtgContentProvider;

public class RandomCardSearchTask extends AsyncTask<Void, Void, CardList> {

    private SearchFragment mFragment;
    private ProgressDialog mDialog;

    public RandomCardSearchTask(SearchFragment fragment) {
        mFragment = fragment;
    }

    private CharSequence getString(int id) {
        return mFragment.getString(id);
    }

    private View findViewById(int id) {
        return mFragment.findViewById(id);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses
        // it.
        mDialog = new ProgressDialog(mFragment.getContext());
        mDialog.setMessage(getString(R.string.searching));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected CardList doInBackground(Void... params) {
        Cursor result = null;

        // Widgets are read here on the background thread, and every filter value comes from this
        // parent view.
        View parent = findViewById(R.id.random_search_view);

        TextView cmcView = (TextView) parent.findViewById(R.id.random_cmc);
        String query = "";
        String and = "";

        // The cmc text goes into the selection unquoted, so an entry of 3 yields cmc = 3.
        if (cmcView.getText().toString().length() > 0) {
            query = "cmc = " + cmcView.getText().toString();
        }

        Spinner typeSpinner = (Spinner) parent.findViewById(R.id.cardtype_spinner);
        // Spinner position 0 means no type filter, and the joiner is set only when a cmc term
        // already exists.
        if (typeSpinner.getSelectedItemPosition() > 0) {
            if (query.length() > 0) {
                and = " AND ";
            }

            query = query + and + "strippedType = "
                    + CardUtils.getCardType((String) typeSpinner.getSelectedItem()) + " ";
        }

        String rarityQuery = CardUtils.getRarityQuery(parent);

        CheckBox unSetsCheckBox = (CheckBox) parent.findViewById(R.id.include_un_sets);
        boolean removeUnSets = !unSetsCheckBox.isChecked();

        // With no cmc or type term, the rarity part stands alone, so its first four characters are
        // dropped. Otherwise it is appended as returned, and an empty rarityQuery leaves the
        // selection unchanged.
        if (query.length() == 0 && rarityQuery.length() > 0) {
            query = rarityQuery.substring(4);
        } else {
            query += rarityQuery;
        }

        SingleCardList list = null;

        boolean found = true;

        // Each pass draws one card, and the loop repeats only when a drawn card fails the set
        // check.
        do {
            found = true;
            list = null;
            // A rarity filter needs the advanced URI, and otherwise the plain card URI is queried.
            // RANDOM() LIMIT 1 is passed as the sort order, so at most one random row comes back.
            if (rarityQuery.length() > 0) {
                result = mFragment.getContentResolver().query(
                        MtgContentProvider.Cards.getAdvancedContentUri(), null, query,
                        null, "RANDOM() LIMIT 1");
            } else {
                result = mFragment.getContentResolver().query(
                        MtgContentProvider.Cards.getContentUri(), null, query,
                        null, "RANDOM() LIMIT 1");
            }

            // An empty result leaves found true and list null, which ends the loop and makes
            // onPostExecute show the not-found message.
            if (result.moveToFirst()) {
                long id = result
                        .getLong(result.getColumnIndex("_id"));
                String name = result.getString(result
                        .getColumnIndex("name"));

                if (removeUnSets) {
                    // Only accept cards printed in at least one tournament-valid set
                    Cursor checkResult =
                            mFragment.getContentResolver().query(
                                    MtgContentProvider.Cards.getAdvancedContentUri(),
                                    null,
                                    "_id = ? AND cardsets.set_id NOT IN (SELECT _id FROM sets WHERE tournamentValid = 0)",
                                    new String[] {
                                            String.valueOf(id)
                                    },
                                    null);
                    // found is true only if the card has a cardsets row whose set is not marked
                    // tournamentValid = 0.
                    found = checkResult.moveToFirst();
                    checkResult.close();
                    // Example: with the selection cmc = 3 and card 42 rejected, the next draw runs
                    // with cmc = 3 AND _id != 42.
                    if (!found) {
                        // A rejected card is not drawn again, so the draws end once none is left.
                        query = (query.length() > 0 ? query + " AND " : "") + "_id != " + id;
                    }
                }

                list = new SingleCardList(id, name);
            }

            // The cursor of a rejected draw is closed before the next query replaces it, and the
            // final cursor is closed after the loop.
            if (!found) {
                result.close();
            }
        } while (!found);

        result.close();

        return list;
    }

    @Override
    protected void onPostExecute(CardList list) {
        super.onPostExecute(list);
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (list != null) {
                mFragment.openCardActivity(list, 0);
            } else {
                Toast.makeText(mFragment.getContext(), getString(R.string.not_found), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
