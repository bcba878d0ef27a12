/*
 * Acts as the app's top-level dashboard screen and handles startup maintenance for its data. The
 * first time the conversion flag is unset, afterCreate starts a background task that updates card
 * types for deck, card-list and trade rows while a progress dialog is shown. On every start it
 * also launches a thread that replaces -1 card ids with ids found by card name, then asks for
 * storage access. The class of the shown detail fragment is recorded by setDetailsFragment, saved
 * by onSaveInstanceState and reloaded by onRestoreInstanceState, and the next onResume rebuilds
 * that fragment. Callbacks from the deck list, stats, card, profile and play views open the
 * matching activities.
 */
package net.brisavia.android.mtg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.deck.DeckListFragment;
import net.brisavia.android.mtg.deck.DeckUtils;
import net.brisavia.android.mtg.deck.DecksActivity;
import net.brisavia.android.mtg.deck.play.PlaySimulationActivity;
import net.brisavia.android.mtg.format.FormatDetailsFragment;
import net.brisavia.android.mtg.format.FormatListActivity;
import net.brisavia.android.mtg.profiles.ProfileDetailsActivity;
import net.brisavia.android.mtg.profiles.ProfilesActivity;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.SearchFragment;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.stats.StatsFragment;
import net.brisavia.android.mtg.trade.TradeDao;
import net.brisavia.android.mtg.trade.TradeFragment;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

/**
 * Implementing the deck list and stats listener interfaces lets those fragments open decks,
 * formats, filtered stats and the play simulator, and ask for a stats refresh, through this
 * activity.
 */
public class MTGTrackerActivity extends MtgBaseActivity<DashboardFragment> implements DeckListFragment.DecksFragmentListener, StatsFragment.StatsFragmentListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 14;
    /**
     * Package name that isFreeVersionInstalled looks up with the package manager. In the pro
     * build, finding it triggers the one-time import dialog in onResume.
     */
    private static final String MTG_TRACKER_FREE_PACKAGE = "net.brisavia.android.mtg.free";
    /**
     * Read with a default of false, so the card-type migration is started on the first launch that
     * finds the key unset, and never again once it is stored as true.
     */
    private static final String PREF_ARE_DECKS_CONVERTED = "net.brisavia.android.mtg.areDecksConverted.boolean";
    /**
     * Stored as true right after the import dialog is first shown, so onResume shows that dialog
     * at most once.
     */
    private static final String MIGRATION_DIALOG_SHOWN = "migrate_data_to_pro_showed";
    private static final int VERSION_MIGRATE_DECKS = 118;
    /**
     * Read with a default of true, so deck colours are recomputed on the first resume and the key
     * is then stored as false.
     */
    private static final String PREF_NEEDS_UPDATE_DECKS = "needsToUpdateDecks";
    /**
     * Selection with a single placeholder that the update in fixCardLists binds to the row's _id
     * as a string.
     */
    private static final String CARD_LIST_BY_ID = "_id = ?";
    /**
     * Same one-placeholder _id selection, used by fixDecks to update exactly one deck-card row.
     */
    private static final String DECK_CARD_BY_ID = "_id = ?";

    /**
     * Bundle key under which the fully qualified class name of the last detail fragment is saved.
     */
    private static final String SELECTED_FRAGMENT_CLASS_NAME = "save.selected.fragment.class.name";
    /**
     * Set each time setDetailsFragment runs and reloaded from saved state. It is null when no
     * detail fragment has been set, or when the saved class name could not be loaded.
     */
    private Class<? extends MtgBaseFragment> mLastFragmentClass;
    /**
     * True only from the point where onRestoreInstanceState loads a class until the next onResume
     * consumes it, so the fragment is rebuilt once per recreation.
     */
    private boolean mRestoredFragmentClass;

    @Override
    protected DashboardFragment createMainFragment() {
        return new DashboardFragment();
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }

    @Override
    protected boolean useSingleFragmentOnTablets() {
        return true;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Runs after the base class has set up the activity, so the progress dialog and the
        // permission dialog have a window to attach to.
        super.afterCreate(savedInstanceState);

        // convertDecks only starts an AsyncTask and returns, so the flag is stored as soon as the
        // migration begins rather than when it ends.
        if (!areDecksConverted()) {
            convertDecks();
            setDecksConverted();
        }

        // Runs on its own thread, alongside the migration task when one was just started.
        fixMissingIds();
        checkPermissions();
    }

    /**
     * Acts only when write access to external storage is not granted. If the system says a
     * rationale should be shown, a dialog explains the need, and Yes requests both read and write
     * access. Otherwise the request is made directly. In both cases request code 14 is used.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permissions_explanation).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MTGTrackerActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_STORAGE);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing more than close the dialog, so permission is not
                    // requested and is checked again on the next afterCreate.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Nothing is done with the outcome for either branch, and the superclass method is not
        // called.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                return;
            default:
                break;
        }
    }

    private void fixMissingIds() {
        // A plain thread keeps the content-provider queries and updates off the UI thread.
        // fixDecks runs to completion before fixCardLists starts.
        Thread t = new Thread() {
            @Override
            public void run() {

                fixDecks();
                fixCardLists();
            }
        };
        t.start();



    }

    /**
     * Selects every deck-card row whose card_id holds the -1 marker. For each row it looks up the
     * card id by the stored card_name and writes that id back to the same row by _id. Example: a
     * row with _id 7 gets whatever id getCardIdByName returns for its name, and only row 7 is
     * updated.
     */
    private void fixDecks() {
        Uri uri = MtgTrackerContentProvider.DeckCards.getContentUri();
        // No projection is given, so every column is returned, including _id and card_name.
        Cursor c = getContentResolver().query(uri, null,  "card_id = -1", null, null);
        // Column indexes are resolved once before the loop and reused for each row.
        int idColumn = c.getColumnIndex("_id");
        int nameColumn = c.getColumnIndex("card_name");
        while(c.moveToNext()) {

            // The _id is read as a string because the update binds it as a selection argument.
            String deckCardId = c.getString(idColumn);
            String cardName = c.getString(nameColumn);

            long cardId = CardsDao.getCardIdByName(getContentResolver(), cardName);
            ContentValues cv = new ContentValues();
            cv.put("card_id", cardId);
            getContentResolver().update(MtgTrackerContentProvider.DeckCards.getContentUri(), cv, DECK_CARD_BY_ID, new String[]{deckCardId});
        }
        // Closed only after the loop has visited the last row.
        c.close();
    }

    /**
     * Same repair as fixDecks, applied to rows of the card-list table whose card_id is -1.
     */
    private void fixCardLists() {
        Uri uri = MtgTrackerContentProvider.CardsCardList.getContentUri();
        Cursor c = getContentResolver().query(uri, null,  "card_id = -1", null, null);

        int idColumn = c.getColumnIndex("_id");
        int nameColumn = c.getColumnIndex("card_name");

        while(c.moveToNext()) {

            String cardListId = c.getString(idColumn);
            String cardName = c.getString(nameColumn);
            long cardId = CardsDao.getCardIdByName(getContentResolver(), cardName);
            ContentValues cv = new ContentValues();
            cv.put("card_id", cardId);
            getContentResolver().update(MtgTrackerContentProvider.CardsCardList.getContentUri(), cv, CARD_LIST_BY_ID, new String[]{cardListId});
        }
        c.close();
    }

    private void setDecksConverted() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putBoolean(PREF_ARE_DECKS_CONVERTED, true);
        // commit writes synchronously, so the flag is on disk before afterCreate goes on.
        editor.commit();
    }

    private boolean areDecksConverted() {
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(PREF_ARE_DECKS_CONVERTED, false);

    }

    private void convertDecks() {
        // onPreExecute shows the dialog on the UI thread, doInBackground runs migrateDatabase on a
        // worker thread, and onPostExecute dismisses the dialog on the UI thread again.
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog mDialog;

            @Override
            protected void onPostExecute(Void result) {
                // Any exception from dismissing the dialog is swallowed, so finishing the task
                // never raises an error.
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
            };

            @Override
            protected void onPreExecute() {
                // The dialog belongs to this activity and is created before the background work
                // starts.
                mDialog = new ProgressDialog(MTGTrackerActivity.this);
                mDialog.setMessage(getString(R.string.updating_db));
                mDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                MTGTrackerActivity.this.migrateDatabase();
                return null;
            }

        }.execute((Void)null);
    }

    /**
     * Queries every row of the deck-card, card-list and trade tables in turn. Each cursor is
     * handed to the matching DAO's updateCardType, which performs the actual card-type update. The
     * braces keep each step's uri and cursor in a separate scope.
     */
    private void migrateDatabase() {
        {
            // Migrate Deck cards
            Uri uri = MtgTrackerContentProvider.DeckCards.getContentUri();
            Cursor c = getContentResolver().query(uri, null, null, null, null);

            DecksDao.updateCardType(getBaseContext(), c);
        }

        {
            // Migrate Card list cards
            Uri uri = MtgTrackerContentProvider.CardsCardList.getContentUri();
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            CardListsDao.updateCardType(getApplicationContext(), c);
        }
        {
            // Migrate Trade cards
            Uri uri = MtgTrackerContentProvider.Trades.getContentUri();
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            TradeDao.updateCardType(this.getApplicationContext(), c);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This inherited flag is cleared on every resume of the dashboard.
        mRegisterForHome = false;
        // Only the pro build checks for the free package. The shown flag is committed right after
        // show(), so closing the dialog without importing still counts as shown.
        if (mIsProVersion) {
            if (isFreeVersionInstalled()) {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean migrationDialogShown = preference.getBoolean(MIGRATION_DIALOG_SHOWN, false);
                if (!migrationDialogShown) {
                    (new ImportDialog(this)).show();
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putBoolean(MTGTrackerActivity.MIGRATION_DIALOG_SHOWN, true);
                    editor.commit();
                }
            }
        }

        // After recreation, rebuilds the remembered detail fragment through its no-argument
        // constructor. A search fragment is told to refresh its results and restore its state. Any
        // failure leaves the current fragment in place.
        if (mRestoredFragmentClass && mLastFragmentClass != null) {
            // Cleared before building, so a failed attempt is not retried on later resumes.
            mRestoredFragmentClass = false;
            try {
                // newInstance needs an accessible no-argument constructor. Any failure here,
                // including a class that is not a fragment, ends in the empty catch.
                MtgBaseFragment f = mLastFragmentClass.newInstance();
                if (f instanceof SearchFragment) {
                    Bundle args = new Bundle();
                    args.putBoolean(SearchFragment.RESTORE_SEARCH, true);
                    args.putBoolean(SearchFragment.RESTORE_STATUS, true);
                    f.setArguments(args);
                }
                setDetailsFragment(f);
            } catch (Exception e) {
            }
        }

        // The recalculation runs on the UI thread during resume, and it happens only while the
        // stored flag is still true.
        if (needsToUpdateDecks()) {
            DeckUtils.calculateColorOfAllDecks(this);
            // Update the preference here
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean(PREF_NEEDS_UPDATE_DECKS, false);
            editor.commit();
        }
    }

    private boolean needsToUpdateDecks() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_NEEDS_UPDATE_DECKS, true);
    }

    /**
     * Returns true without adding any items in this method.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the analytics session together with the activity.
        GoogleAnalyticsTracker.getInstance().stopSession();
    }

    /**
     * Treats a successful package lookup as "installed". NameNotFoundException means the package
     * is absent, and flag 0 asks for no extra package details.
     */
    public boolean isFreeVersionInstalled() {
        try {
            PackageManager pm = this.getPackageManager();
            pm.getPackageInfo(MTG_TRACKER_FREE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The import item opens ImportDialog and consumes the event. The settings branch does not
        // return, so that item is also passed on to the base class.
        if (item.getItemId() == R.id.menu_import) {
            (new ImportDialog(this)).show();
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            Intent intent  = new Intent(this, Settings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the activity of the selected deck.
     *
     * @param deckId -
     *            The id of the selected deck
     */
    @Override
    public void openDeckActivity(long deckId) {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DecksActivity in this task forward
        // instead of stacking a new one. The deck id travels under the BaseColumns._ID extra.
        Intent intent = new Intent(getContext(), DecksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(BaseColumns._ID, deckId);
        startActivity(intent);
    }

    @Override
    public void onDeckDeleted(long deckId) {}

    @Override
    public void openFormatDetails(int formatIndex) {
        // The format index is passed under the details fragment's argument key.
        Intent intent = new Intent(getContext(), FormatListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(FormatDetailsFragment.ARGUMENT_FORMAT_INT, formatIndex);
        startActivity(intent);
    }

    @Override
    public void setDetailsFragment(MtgBaseFragment fragment) {
        // Remember the class of the shown fragment so it can be restored
        super.setDetailsFragment(fragment);
        // Only the class is kept, not the instance, because the fragment is later rebuilt from the
        // class alone.
        mLastFragmentClass = fragment.getClass();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Here we are going to save what is the selected fragment
        if (mLastFragmentClass != null) {
            // Nothing is saved when no detail fragment has been set, so onRestoreInstanceState
            // finds no name.
            outState.putString(SELECTED_FRAGMENT_CLASS_NAME, mLastFragmentClass.getName());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reset first, so a missing or unloadable name leaves the field null and onResume rebuilds
        // nothing.
        mLastFragmentClass = null;
        String clName = savedInstanceState.getString(SELECTED_FRAGMENT_CLASS_NAME);
        if (clName != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends MtgBaseFragment> lastFragment = (Class<? extends MtgBaseFragment>) Class.forName(clName);
                mLastFragmentClass = lastFragment;
                mRestoredFragmentClass = true;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void filterStats(String deck, String opponent, String opDeck) {
        // The deck, opponent and opponent-deck filters are passed as string extras to a separate
        // StatsActivity.
        Intent intent = new Intent(this, StatsActivity.class);
        intent.putExtra(StatsFragment.FILTER_DECK, deck);
        intent.putExtra(StatsFragment.FILTER_OPONENT, opponent);
        intent.putExtra(StatsFragment.FILTER_OP_DECK, opDeck);
        startActivity(intent);
    }

    @Override
    public void onStatsChanged() {
        // Only a StatsFragment currently shown as the detail fragment is reloaded. Otherwise the
        // change is ignored here.
        MtgBaseFragment f = getDetailsFragment();
        if (f instanceof StatsFragment) {
            ((StatsFragment) f).reloadStats();
        }
    }

    @Override
    public void openCardActivity(CardList cardList, int position) {
        // With a trade fragment shown, the whole list is stored statically through CardActivity,
        // and TradeActivity receives only the name at the given position. Example: position 3
        // sends cardList.getCardName(3) as "card_name".
        if (getDetailsFragment() instanceof TradeFragment) {
            // Pass the filter list to the Trader activity
            CardActivity.storeSharedCardList(cardList);
            Intent i = new Intent(this, TradeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("card_name", cardList.getCardName(position));
            startActivity(i);
        } else {
            super.openCardActivity(cardList, position);
        }
    }

    @Override
    public void openProfileById(long playerId) {
        // The profile screen opens only when hasDetailFragment is true. Otherwise the call does
        // nothing.
        if (hasDetailFragment()) {
            Intent intent = new Intent(getContext(), ProfilesActivity.class);
            intent.putExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID, playerId);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void openPlaySimulatorActivity(long deckId) {
        Intent intent = new Intent(this, PlaySimulationActivity.class);
        intent.putExtra(PlaySimulationActivity.EXTRA_DECK_ID, deckId);
        startActivity(intent);
    }

    @Override
    public boolean openDrawerOptionOnDetailFragment() {
        return true;
    }
}
