/*
 * Runs a one-player playtest of a deck: a pager of five card pages (library, hand, battlefield,
 * graveyard, exiled) plus a turn counter and a life total. On first creation, on a new intent and
 * on reset, loadDeck reads the deck id from the intent and starts PrepareDeckTask. That task
 * resets the game in PlaySimulatorDao and draws an opening hand off the UI thread, then broadcasts
 * hand and library changes and refreshes the page titles. Card locations live in PlaySimulatorDao,
 * while life and turn live only in this activity and go into the saved state. Pages learn of
 * changes through broadcasts whose actions come from PlayLocation.
 */
package net.brisavia.android.mtg.deck.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.game.LifeCounterFragment;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.SelectorItem;
import net.brisavia.android.mtg.utils.SelectorMenu;

public class PlaySimulationActivity extends MtgBaseBaseActivity implements View.OnClickListener,
        Animation.AnimationListener, ViewPager.OnPageChangeListener {

    public static final String ACTION_LIBRARY_CHANGED = "net.brisavia.mtg.action.library.changed";

    public static final String ACTION_HAND_CHANGED = "net.brisavia.mtg.action.hand.changed";

    public static final String ACTION_BATTLEFIELD_CHANGED = "net.brisavia.mtg.action.battlefield.changed";

    public static final String EXTRA_DECK_ID = "net.brisavia.mtg.extra.deckid.long";

    public static final String ACTION_GRAVEYARD_CHANGED = "net.brisavia.mtg.action.graveyard.changed";

    public static final String ACTION_EXILED_CHANGED = "net.brisavia.mtg.action.exiled.changed";

    /**
     * Event name that PlaySimulatorBaseFragment.onEventArrived matches to call its onDeckIsReady
     * hook.
     */
    static final String DECK_READY = "net.shlafi.mtg.event.deck_ready";

    /**
     * Page indexes. getItem, getPageTitle and the selector menu, whose item ids are these indexes,
     * all assume they run 0 to 4, matching getCount of 5.
     */
    private static final int POSITION_LIBRARY = 0;

    private static final int POSITION_HAND = 1;

    private static final int POSITION_BATTLEFIELD = 2;

    private static final int POSITION_GRAVEYARD = 3;

    private static final int POSITION_EXILED = 4;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String SAVE_CURRENT_LIFE = "net.brisavia.mtg.play.save.life.int";

    private static final String SAVE_CURRENT_TURN = "net.brisavia.mtg.play.save.turn.int";

    /**
     * Counts shown in page titles. Only updateTitles sets them, so titles read 0 until the first
     * refresh.
     */
    private int mNumCardsInLibrary = 0;

    private int mNumCardsInHand = 0;

    private int mNumCardsInGraveyard = 0;

    private int mNumCardsExiled = 0;

    private PlayFragmentsAdapter mFragmentsAdapter;

    private PrepareDeckTask mPrepareDeckTask;

    /**
     * Turn number: advanceTurn adds one, resetGame sets it back to 0.
     */
    private int mCurrentTurn = 0;

    /**
     * Life total. updateLife applies deltas with no bound, so it can go below zero: four presses
     * of -5 from 20 give 0, and a fifth gives -5.
     */
    private int mLifePoints = 20;

    @Override
    protected String getMainTitle() {
        return "";
    }

    @Override
    protected MtgBaseFragment getMainFragment() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_play_simulator;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        findViewById(R.id.playSimulatorNextTurnButton).setOnClickListener(this);
        findViewById(R.id.playSimulatorShowMoreOptions).setOnClickListener(this);
        findViewById(R.id.playSimulatorPlayerLife).setOnClickListener(this);

        handleButtonsLayout();

        // Starts the background deck load. Pages created later still refresh, because the task
        // broadcasts and updates titles when it finishes. A recreated activity keeps the stored
        // game.
        if (savedInstanceState == null) {
            parseIntent();
        }

        // Opens on the hand page (index 1) instead of the library.
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        mFragmentsAdapter = new PlayFragmentsAdapter(getSupportFragmentManager());
        pager.setAdapter(mFragmentsAdapter);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(POSITION_HAND);

    }
    
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        // Starts the selector text as the hand title to match the page chosen in afterCreate; this
        // dereferences mFragmentsAdapter, so it must already be assigned.
        setMenuSelectorText(mFragmentsAdapter.getPageTitle(POSITION_HAND).toString());
    }

    @Override
    protected Dialog createMenuSelector() {
        // Lists the pages as entries whose ids are page indexes, so the chosen entry's id can go
        // straight to setCurrentItem.
        final SelectorMenu menuAdapter = new SelectorMenu(this);
        onMenuSelectorCreated(menuAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(menuAdapter.getTitle());
        builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMenuSelectorSelected((SelectorItem)menuAdapter.getItem(which));

            }
        });
        builder.setInverseBackgroundForced(true);
        return builder.create();
    }
    
    /**
     * The item id is the page index because onMenuSelectorCreated adds entry i under id i.
     */
    protected void onMenuSelectorSelected(SelectorItem item) {
        int itemId = item.getItemId();
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setCurrentItem(itemId);
    }
    
    private void onMenuSelectorCreated(SelectorMenu menuAdapter) {
      // Titles carry card counts as they stand when the dialog is built.
      for (int i = 0; i < mFragmentsAdapter.getCount(); i++) {
          menuAdapter.add(i, mFragmentsAdapter.getPageTitle(i).toString());
      }
}

    @Override
    public void onBackPressed() {
        // The exit prompt only appears when the preference is on. It defaults to false, so Back
        // leaves directly.
        if (shouldShowAlert()) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }

    private void showAlert() {
        new AlertDialog.Builder(this).setMessage(R.string.alert_exit_playtest).setPositiveButton(
                R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the superclass method directly so this class's override, which
                        // would show the prompt again, is bypassed.
                        PlaySimulationActivity.super.onBackPressed();
                    }
                }).setNegativeButton(R.string.playtest_exit_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do
                    }
                }).create().show();

    }

    private boolean shouldShowAlert() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Settings.PREF_SHOW_ALERT_EXIT_PLAYTEST,
                false);
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only life and turn are saved; card positions stay in PlaySimulatorDao, and afterCreate
        // skips reloading when there is saved state.
        outState.putInt(SAVE_CURRENT_LIFE, mLifePoints);
        outState.putInt(SAVE_CURRENT_TURN, mCurrentTurn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as 0. updateLife(0) then only redraws the restored value.
        mLifePoints = savedInstanceState.getInt(SAVE_CURRENT_LIFE);
        mCurrentTurn = savedInstanceState.getInt(SAVE_CURRENT_TURN);
        updateLife(0);
        updateTurnCounter();
    }

    private void handleButtonsLayout() {
        // The preference is stored as a string. A value other than plus-top or minus-left keeps the
        // layout already inflated; a non-numeric value makes parseInt throw.
        int buttonsLayout = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                Settings.BUTTONS_LAYOUT, "0"));

        LayoutInflater inflater = LayoutInflater.from(this);
        switch (buttonsLayout) {
        case LifeCounterFragment.BUTTONS_PLUS_TOP:
            replaceView(R.id.buttons_layout, inflater.inflate(R.layout.buttons_layout2, null, false));
            break;
        case LifeCounterFragment.BUTTONS_MINUS_LEFT:
            replaceView(R.id.buttons_layout, inflater.inflate(R.layout.buttons_layout3, null, false));
        default:
            break;
        }
        // Listeners are attached after any swap so they bind to the buttons now on screen; each
        // button layout must define these four ids.
        findViewById(R.id.add_1_button).setOnClickListener(this);
        findViewById(R.id.add_5_button).setOnClickListener(this);
        findViewById(R.id.substract_1_button).setOnClickListener(this);
        findViewById(R.id.substract_5_button).setOnClickListener(this);
    }

    /**
     * Finds the old view's index among its parent's children and puts the new view at that index,
     * so its place in the layout is kept.
     */
    private void replaceView(int currentViewId, View newView) {
        View currentView = findViewById(currentViewId);
        ViewGroup parent = (ViewGroup)currentView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == currentViewId) {
                parent.removeViewAt(i);
                parent.addView(newView, i);
                break;
            }
        }
    }

    @Override
    public boolean usingSelectorOnActionBar() {
        return true;
    }

    /**
     * The library count comes from the in-memory list size and the other counts come from content
     * resolver queries; the battlefield has no count. notifyDataSetChanged makes the pager read
     * the titles again, and the selector then shows the current page's new title.
     */
    public void updateTitles() {
        mNumCardsInLibrary = PlaySimulatorDao.getLibrary().size();
        mNumCardsInHand = PlaySimulatorDao.getCount(getContentResolver(), PlayLocation.Hand);
        mNumCardsInGraveyard = PlaySimulatorDao.getCount(getContentResolver(), PlayLocation.Graveyard);
        mNumCardsExiled = PlaySimulatorDao.getCount(getContentResolver(), PlayLocation.Exiled);
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.getAdapter().notifyDataSetChanged();
        setMenuSelectorText(pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.play_simulator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_play_reset:
            askForConfirmationOnReset();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void askForConfirmationOnReset() {
        new AlertDialog.Builder(this).setMessage(getText(R.string.reset_game_body)).setTitle(
                getText(R.string.reset_game_title)).setPositiveButton(getText(android.R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetGame();
                    }
                }).setNegativeButton(getText(android.R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * loadDeck runs asynchronously, so this updateTitles reads the DAO before the background reset
     * finishes; onPostExecute refreshes the titles again once the new hand is drawn.
     */
    private void resetGame() {
        mCurrentTurn = 0;
        updateTurnCounter();
        mLifePoints = 20;
        updateLife(0);
        loadDeck();
        updateTitles();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because loadDeck reads the deck id through getIntent, which would
        // otherwise still return the old intent.
        setIntent(intent);
        parseIntent();
    }

    private void parseIntent() {
        loadDeck();
    }

    private void loadDeck() {
        // A missing id reads as 0 and closes the activity. Each call replaces mPrepareDeckTask, so
        // onDestroy can only cancel the newest task.
        long id = getIntent().getLongExtra(EXTRA_DECK_ID, 0);
        if (id == 0) {
            finish();
            return;
        }
        mPrepareDeckTask = new PrepareDeckTask();
        mPrepareDeckTask.execute(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running reports to no destroyed activity, and its dialog goes with it.
        if (mPrepareDeckTask != null) {
            // cancel(false) does not interrupt work already running, but AsyncTask then skips
            // onPostExecute, which would touch the destroyed activity's views.
            mPrepareDeckTask.cancel(false);
            if (mPrepareDeckTask.mDialog != null) {
                mPrepareDeckTask.mDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playSimulatorNextTurnButton) {
            advanceTurn();
        } else if (v.getId() == R.id.playSimulatorShowMoreOptions) {
            ImageView button = (ImageView)v;
            View hiddenContent = findViewById(R.id.playSimulatorLifeLayout);
            // When hiding, the view becomes GONE only in onAnimationEnd, after the hide animation;
            // when showing, it becomes VISIBLE at once so the animation can be seen. Only the hide
            // animation gets this listener, so onAnimationEnd runs for hiding alone.
            if (hiddenContent.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_down);
                animation.setAnimationListener(this);
                button.setImageResource(R.drawable.play_show_more);
                hiddenContent.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_up);
                hiddenContent.startAnimation(animation);
                hiddenContent.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.play_show_less);
            }
        } else if (v.getId() == R.id.add_1_button) {
            updateLife(1);
        } else if (v.getId() == R.id.add_5_button) {
            updateLife(5);
        } else if (v.getId() == R.id.substract_1_button) {
            updateLife(-1);
        } else if (v.getId() == R.id.substract_5_button) {
            updateLife(-5);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View hiddenContent = findViewById(R.id.playSimulatorLifeLayout);
        hiddenContent.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing for now

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing for now

    }

    /**
     * Order: bump the turn, untap in the DAO and tell the battlefield page, then redraw the
     * counter.
     */
    public void advanceTurn() {
        // Increase turn counter
        mCurrentTurn++;
        // Untap all cards
        untapAllCards();
        // Update the turn counter view
        updateTurnCounter();
    }

    private void untapAllCards() {
        // Change values on the DB
        PlaySimulatorDao.untapAllCards();
        // Notify the battlefield fragment that something has happened
        Intent i = new Intent();
        // Only the battlefield page is told to refresh.
        i.setAction(PlayLocation.Battlefield.getNotificationAction());
        sendBroadcast(i);
    }

    private void updateTurnCounter() {
        ((TextView)findViewById(R.id.playSimulatorTurnCount)).setText(getString(R.string.currentTurn) + " "
                + mCurrentTurn);
    }

    /**
     * points is a delta; 0 just redraws the current total.
     */
    private void updateLife(int points) {
        mLifePoints += points;
        ((TextView)findViewById(R.id.playSimulatorPlayerLife)).setText(String.valueOf(mLifePoints));
    }

    /**
     * Creates each page fragment when the pager first needs that position. The page count is fixed
     * at 5, and an unknown position returns null.
     */
    public class PlayFragmentsAdapter extends FragmentPagerAdapter {

        public PlayFragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case POSITION_LIBRARY:
                return LibraryFragment.newInstance();
            case POSITION_HAND:
                return HandFragment.newInstance();
            case POSITION_BATTLEFIELD:
                return BattlefieldFragment.newInstance();
            case POSITION_GRAVEYARD:
                return GraveyardFragment.newInstance();
            case POSITION_EXILED:
                return ExiledFragment.newInstance();
            default:
                return null;
            }
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each label gets its count in parentheses, for example the hand label plus " (7)"
            // after a full opening draw. The battlefield title has no count.
            switch (position) {
            case POSITION_LIBRARY:
                return getString(R.string.library) + " (" + mNumCardsInLibrary + ")";
            case POSITION_HAND:
                return getString(R.string.hand) + " (" + mNumCardsInHand + ")";
            case POSITION_BATTLEFIELD:
                return getString(R.string.battlefield);
            case POSITION_GRAVEYARD:
                return getString(R.string.graveyard) + " (" + mNumCardsInGraveyard + ")";
            case POSITION_EXILED:
                return getString(R.string.exiled) + " (" + mNumCardsExiled + ")";
            default:
                return null;
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Nothing for now
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Nothing for now
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the selector text in step with swipes.
        setMenuSelectorText(mFragmentsAdapter.getPageTitle(arg0).toString());
    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground resets the
     * game for the deck id in params[0] and draws the opening hand. onPostExecute then closes the
     * dialog and refreshes the pages.
     */
    public class PrepareDeckTask extends AsyncTask<Long, Void, Void> {

        /**
         * Kept as a field so onDestroy can dismiss it if the activity goes away before the task
         * ends.
         */
        private ProgressDialog mDialog;

        @Override
        protected Void doInBackground(Long... params) {
            Context context = getContext();
            PlaySimulatorDao.resetGame(context, params[0]);
            // Seven opening draws. The first exception stops drawing, which leaves fewer than
            // seven cards in hand.
            for (int i = 0; i < 7; i++) {
                try {
                    PlaySimulatorDao.drawCard(getContentResolver());
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(PlaySimulationActivity.this);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.preparing_play_simulator));
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
            // Drawing moves cards from library to hand, so both pages are told; a fresh Intent is
            // built for each action.
            Intent intent = new Intent();
            intent.setAction(PlayLocation.Hand.getNotificationAction());
            sendBroadcast(intent);
            intent = new Intent();
            intent.setAction(PlayLocation.Library.getNotificationAction());
            sendBroadcast(intent);
            PlaySimulationActivity.this.updateTitles();
            PlaySimulationActivity.this.supportInvalidateOptionsMenu();
        }

    }

}
