/*
 * Runs the multiplayer life-counter screen. It builds one Player view per configured player,
 * tracks life, poison and energy snapshots for the current game, and offers a new game once at
 * most one player is alive. Game type and player count are kept in default shared preferences.
 * onPause writes player and tournament state there, and onResume reads it back, rebuilding the
 * views through setupPlayers before restoring each Player. Results of two-player games are
 * inserted through the content resolver as win, loss or draw rows. An optional tournament mode
 * drives a round timer and winner tracking through TournamentInfo.
 */
package net.brisavia.android.mtg.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.game.dialogs.NewGameDialog;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;

public class LifeCounterFragment extends BaseLifeCounterFragment implements PlayerTrackChangeListener, NewGameDialog.OnGameSettingsChangeListener,
        DialogInterface.OnClickListener {

    /**
     * Key for the current game-type constant; onPause and onMenuSelectorSelected write it, and
     * getGameString reads it back into mGameType.
     */
    public static final String PREF_GAME_TYPE = "game_type";
    /**
     * DRAW and NO_WINNER are detectWinner's sentinel results. They are negative so they never
     * collide with a player index, which starts at 0.
     */
    private static final int DRAW = -1;

    private static final int NO_WINNER = -2;
    private static final String TAG = "LifeCounterFragment";

    /**
     * Player count and game type as they were at the last pause. onResume compares them with the
     * current preferences to notice changes made while the fragment was paused.
     */
    private static final String PREF_LAST_NUM_PLAYERS = "num.players.onPause";
    private static final String PREF_LAST_GAME_TYPE = "pref.gameType.onPause";


    /**
     * Stored under PREF_GAME_TYPE and passed to Player.startNewGame; createPlayerView and
     * getGameStringByValue switch on these values.
     */
    public static final int GAME_TYPE_BASIC = 0;
    public static final int GAME_TYPE_EDH = 1;
    public static final int GAME_TYPE_2HG = 2;
    public static final int GAME_TYPE_TINY_LEADERS = 3;
    public static final int GAME_TYPE_DUEL_COMMANDER = 4;
    public static final int GAME_TYPE_OATHBREAKER = 5;

    /**
     * Values of the Settings.BUTTONS_LAYOUT preference, parsed as an int in setupPlayers and
     * applied per tracker by handleButtonsLayout.
     */
    public static final int BUTTONS_MINUS_TOP = 0;
    public static final int BUTTONS_PLUS_TOP = 1;
    public static final int BUTTONS_MINUS_LEFT = 2;
    public static final int BUTTONS_NONE = 3;
    /**
     * Assigned only in onResume when tournament mode is on. The tournament menu actions and
     * startTournamentTimer dereference it without a null check.
     */
    private TournamentInfo mTournamentInfo;
    private boolean tournamentMode;
    private List<Player> mPlayers = new ArrayList<>();
    /**
     * Index in mPlayers of the player whose life change is pending, set by onLifeWillChange.
     */
    private int playerModifying;
    /**
     * startNewGame resets each stack to a single snapshot; historyLife gains one more snapshot on
     * every onLifeHasChanged.
     */
    private Stack<PlayersLife> historyLife = new Stack<>();
    private Stack<PlayersEnergy> historyEnergy = new Stack<>();
    private Stack<PlayersPoison> historyPoison = new Stack<>();
    /**
     * Keeps the end-of-game dialog to at most one showing per game; startNewGame clears it.
     */
    private boolean mAlreadyAskedThisGame;
    /**
     * Copied from the "auto_win_dialog" preference (default true) in onResume; when false,
     * checkForGameEnded never asks.
     */
    private boolean mAskNewGame;
    /**
     * One listener serves all three buttons of the dialog built in handleNewGameClick, passing the
     * button code on to onNewGameClicked.
     */
    private DialogInterface.OnClickListener mNewGameListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onNewGameClicked(which);
        }
    };

    /**
     * True between onLifeWillChange and an onLifeHasChanged whose forced flag is false.
     */
    private boolean waitingForLife = false;
    private boolean shouldReact = false;

    private int mGameType = GAME_TYPE_BASIC;

    /**
     * The buttons are read from player 0's point of view: positive means player 0 won, neutral a
     * draw, negative a loss. A result is recorded only when there are at least two players. After
     * a loss in a two-player game the winner must be player 1; with more players the user picks
     * the winner first.
     */
    protected void onNewGameClicked(int which) {
        //detect which player won
        //trust clicked options item;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Player 0 is the winner for tournament bookkeeping.
            if(mTournamentInfo != null) {
                mTournamentInfo.setGameWinner(0);
            }
            if (mPlayers.size() > 1) {
                recordGameWin();
            }
            startNewGame();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            if (mPlayers.size() > 1) {
                recordGameDraw();
            }
            startNewGame();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (mPlayers.size() > 1) {
                recordGameLost();
            }

            // With exactly two players the only possible winner is index 1, so no selection list
            // is needed.
            if (mPlayers.size() == 2) {
                if(tournamentMode){
                    mTournamentInfo.setGameWinner(1);
                }
                startNewGame();
            } else {
                displayWinnerSelectionPopUp();
            }
        }
    }

    /**
     * Lists every player except index 0, so list position item maps to player index item + 1. For
     * example, with four players, tapping the second entry makes player 2 the tournament winner.
     * Every choice then starts a new game.
     */
    private void displayWinnerSelectionPopUp() {
        CharSequence[] items = new CharSequence[mPlayers.size() - 1];

        for (int i = 1; i < mPlayers.size(); i++) {
            items[i - 1] = mPlayers.get(i).getDisplayName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_select_winner));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(tournamentMode){
                    mTournamentInfo.setGameWinner(item + 1);
                }
                startNewGame();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Reads the player count from preferences, falling back to 2 when it is not numeric, along
     * with the history, poison and button-layout settings. Views are rebuilt only when
     * recreateScreen is set or the count differs from mPlayers.size(). A rebuild resets any
     * tournament and links EDH fields across players. When startGame is set, it also saves every
     * player in one commit and starts a new game. Otherwise the existing players only refresh
     * their display flags.
     */
    private void setupPlayers(boolean startGame, boolean recreateScreen) {

        Log.d(TAG, "setupPlayers (startGame:" + startGame +", recreateScreen: " + recreateScreen + ")" );
        int n;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        try {
            n = Integer.parseInt(prefs.getString(Settings.NUM_PLAYERS, "2"));
        } catch (NumberFormatException e) {
            n = 2;
        }
        boolean showHistory = prefs.getBoolean(Settings.SHOW_HISTORY, true);
        boolean showPoison = prefs.getBoolean(Settings.SHOW_POISON, true);
        final int buttonLayout = Integer.parseInt(prefs.getString(Settings.BUTTONS_LAYOUT, "0"));

        // recreate only if required
        if(recreateScreen || n != mPlayers.size()) {
            //Reset Tournament Info
            if(mTournamentInfo != null) {
                mTournamentInfo.resetTournament();
            }
            createPlayerViews(n, showHistory, showPoison, buttonLayout);

            // populateEDHFields receives the complete list, so it runs only after every Player has
            // been created rather than inside the creation loop.
            for (int j = 0; j < mPlayers.size(); j++) {
                mPlayers.get(j).populateEDHFields(mPlayers);

            }
            if (startGame) {
                SharedPreferences.Editor editor = prefs.edit();
                for (int j  = 0; j < mPlayers.size(); j++) {
                    mPlayers.get(j).saveStatus(editor);
                }
                editor.commit();
                startNewGame();
            }
        } else {
            //There is no need to create the views again
            for (int i = 0; i < n; i++) {
                mPlayers.get(i).updateDisplayString();
                mPlayers.get(i).setShowHistory(showHistory);
                mPlayers.get(i).setShowPoison(showPoison);
            }
        }

    }

    /**
     * Clears the root and mPlayers, then inflates n trackers of equal width. The trackers are
     * separated by n - 1 vertical separators, so n = 3 yields tracker, separator, tracker,
     * separator, tracker.
     */
    public void createPlayerViews(int n, boolean showHistory, boolean showPoison, int buttonLayout) {
        //Find root view
        ViewGroup mainView = (ViewGroup) findViewById(R.id.multiplayer_root_layout);
        mainView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mPlayers.clear();

        int width = calculatePlayerViewWidth(n, showHistory);
        //Create and populate the view accordingly to the number of players
        for (int i = 0; i < n; i++) {

            ViewGroup lifeTrackerLayout = createPlayerView(mainView, inflater, width);

            handleButtonsLayout(buttonLayout, inflater, lifeTrackerLayout);

            mainView.addView(lifeTrackerLayout);

            // Each Player gets index i, which equals its position in mPlayers. detectWinner, the
            // result dialogs and getContentValues depend on that match.
            Player playerRight = new Player(i, lifeTrackerLayout, getContext(), this, mGameType);
            playerRight.setupOnMeasured();
            playerRight.setShowHistory(showHistory);
            playerRight.setShowPoison(showPoison);
            mPlayers.add(playerRight);

            //Avoid adding a separator for the last element for the right side separator
            if (i < n - 1) {
                mainView.addView(LayoutInflater.from(getContext()).inflate(R.layout.vertical_separator, mainView, false));
            }
        }
    }

    /**
     * Masks the screen-size bits of screenLayout; true for large screens and anything bigger.
     */
    protected boolean isTablet(){
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isBigTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Fits at most 2 trackers across on phones, 3 on large screens and 6 on xlarge, capped at n.
     * For a 1080 px phone with n = 4 and history shown, the width is 1080 / 2 - 1 = 539. In
     * landscape without history on a 1920 px phone, it is 2 * 1920 / (2 * 3) - (2 - 1) = 639. A
     * single player gets the full width.
     */
    private int calculatePlayerViewWidth(int n, boolean showHistory) {
        int orientation = getResources().getConfiguration().orientation;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // When the screen is not xlarge, bigTabletFactor falls back to tabletFactor, so it alone
        // carries the final per-screen limit.
        float tabletFactor = isTablet()? 3f:2f;
        float bigTabletFactor = isBigTablet()? 6f:tabletFactor;

        float maxPlayerPerScreen = Math.min(bigTabletFactor, n);

        float width;
        if(n == 1) {
            width = displayMetrics.widthPixels;
        } else if(!showHistory && n > 2 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (2f * displayMetrics.widthPixels) / (maxPlayerPerScreen * 3) - (maxPlayerPerScreen-1f);
        } else {
            width = displayMetrics.widthPixels / maxPlayerPerScreen - 1f;
        }

        return (int) width;
    }

    /**
     * Value 0 keeps the buttons from the inflated tracker. Values 1 and 2 swap the buttons_layout
     * subtree for another layout, and 3 hides it. Any other value leaves the default.
     */
    private void handleButtonsLayout(int buttonLayout, LayoutInflater inflater, ViewGroup lifeTrackerLayout) {
        switch (buttonLayout) {
            case BUTTONS_MINUS_TOP:
                //default one
                break;
            case BUTTONS_PLUS_TOP:
                replaceView(R.id.buttons_layout, inflater.inflate(R.layout.buttons_layout2, null, false), lifeTrackerLayout);
                break;
            case BUTTONS_MINUS_LEFT:
                replaceView(R.id.buttons_layout, inflater.inflate(R.layout.buttons_layout3, null, false), lifeTrackerLayout);
                break;
            case BUTTONS_NONE:
                lifeTrackerLayout.findViewById(R.id.buttons_layout).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * EDH and duel commander use the EDH layout; every other type, unknown values included, uses
     * the standard tracker. Inflating with mainView as root but not attaching gives the view
     * layout params of the parent's type, so getLayoutParams is not null here.
     */
    private ViewGroup createPlayerView(ViewGroup mainView, LayoutInflater inflater, int width) {
        ViewGroup lifeTrackerLayout;
        switch (mGameType) {
            case GAME_TYPE_TINY_LEADERS:
            case GAME_TYPE_2HG:
                lifeTrackerLayout = (ViewGroup) inflater.inflate(R.layout.single_player_tracker, mainView, false);
                break;
            case GAME_TYPE_EDH:
            case GAME_TYPE_DUEL_COMMANDER:
                lifeTrackerLayout = (ViewGroup) inflater.inflate(R.layout.single_player_edh, mainView, false);
                break;
            case GAME_TYPE_OATHBREAKER:
                lifeTrackerLayout = (ViewGroup) inflater.inflate(R.layout.single_player_tracker, mainView, false);
                break;
            case GAME_TYPE_BASIC:
            default:
                lifeTrackerLayout = (ViewGroup) inflater.inflate(R.layout.single_player_tracker, mainView, false);
        }

        ViewGroup.LayoutParams lp = lifeTrackerLayout.getLayoutParams();
        lp.width = width;
        lifeTrackerLayout.setLayoutParams(lp);
        return lifeTrackerLayout;
    }

    /**
     * Looks up the old view's direct parent, which may be nested inside parent, and puts newView
     * at the same child index so sibling order is kept. Only the first child with that id is
     * replaced.
     */
    private void replaceView(int oldViewId, View newView, ViewGroup parent) {
        ViewGroup localParent = (ViewGroup) parent.findViewById(oldViewId).getParent();

        for (int i = 0; i < localParent.getChildCount(); i++) {
            if (localParent.getChildAt(i).getId() == oldViewId) {
                localParent.removeViewAt(i);
                localParent.addView(newView, i);
                break;
            }
        }

    }

    /**
     * Persists tournament state directly to preferences, using the saveStatus overload that takes
     * the SharedPreferences object.
     */
    @Override
    public final void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if(mTournamentInfo != null) {
            mTournamentInfo.saveStatus(prefs);
        }

    }

    /**
     * Writes tournament state, every player, the game type and the last-seen count and type in a
     * single commit. onSaveInstanceState also calls this method, so the state survives through
     * preferences rather than the Bundle.
     */
    @Override
    public final void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = prefs.edit();

        if(mTournamentInfo != null){
            mTournamentInfo.saveStatus(editor);
        }
        for (int i = 0; i < mPlayers.size(); i++) {
            mPlayers.get(i).saveStatus(editor);
        }
        editor.putInt(PREF_GAME_TYPE, mGameType);

        //used to detect changes on the preference screen
        editor.putInt(PREF_LAST_NUM_PLAYERS, mPlayers.size());
        editor.putInt(PREF_LAST_GAME_TYPE, mGameType);
        editor.commit();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        int n;
        try {
            n = Integer.parseInt(prefs.getString(Settings.NUM_PLAYERS, "2"));
        } catch (NumberFormatException e) {
            n = 2;
        }
        // A missing last-count entry defaults to 2, matching the default player count, so a first
        // launch does not count as a change.
        boolean changedPlayers = n != prefs.getInt(PREF_LAST_NUM_PLAYERS, 2);

        int lastGameType = prefs.getInt(PREF_LAST_GAME_TYPE, GAME_TYPE_BASIC);

        // getGameString also loads mGameType from preferences, so it must run before
        // changedGameType is computed.
        String gameType = getGameString(prefs);
        setMenuSelectorText(String.format(getString(R.string.game_type_bar_format), gameType, n));

        // Compares the type stored at the last pause with the current stored type; a change in
        // either type or count makes setupPlayers start a new game.
        boolean changedGameType = lastGameType != mGameType;
        // Emptying mPlayers makes the size check in setupPlayers differ from any positive n, so
        // the views are rebuilt on every resume.
        mPlayers.clear();
        setupPlayers(changedPlayers||changedGameType, false);
        // Runs after setupPlayers so the freshly built Player objects exist to receive their saved
        // state.
        for (int j = 0; j < mPlayers.size(); j++) {
            mPlayers.get(j).restoreStatus(prefs);
        }

        mAskNewGame = prefs.getBoolean("auto_win_dialog", true);

        tournamentMode = prefs.getBoolean("tournament_mode", false);

        // TournamentInfo is created once per fragment instance and then restored from preferences.
        // The timer restarts only if the round has started, and the round-info view's visibility
        // follows the same flag.
        if(tournamentMode) {
            if(mTournamentInfo == null) {
                mTournamentInfo = new TournamentInfo(mPlayers, getContext());
            }

            mTournamentInfo.restoreStatus(prefs);
            startTournamentTimer();

            if(mTournamentInfo.isStarted()) {
                findViewById(R.id.round_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.round_info).setVisibility(View.GONE);
            }

            mTournamentInfo.displayStars();
        } else {
            // When tournament mode is off, any running timer is stopped and the stored tournament
            // state is wiped.
            if(mTournamentInfo != null) {
                mTournamentInfo.stopTimer();
            }
            TournamentInfo.cleanStatus(prefs);
            findViewById(R.id.round_info).setVisibility(View.GONE);
        }
    }

    private String getGameString(SharedPreferences prefs) {
        mGameType = prefs.getInt(PREF_GAME_TYPE, GAME_TYPE_BASIC);

        return getGameStringByValue(getContext(), mGameType);
    }

    /**
     * Maps a game-type constant to its display label; an unrecognised value yields an empty
     * string.
     */
    public static String getGameStringByValue(Context context, int gameTypeValue) {
        String gameType;
        switch (gameTypeValue) {
            case GAME_TYPE_BASIC:
                gameType = context.getString(R.string.game_type_basic);
                break;
            case GAME_TYPE_EDH:
                gameType = context.getString(R.string.game_type_edh);
                break;
            case GAME_TYPE_2HG:
                gameType = context.getString(R.string.game_type_2hg);
                break;
            case GAME_TYPE_TINY_LEADERS:
                gameType = context.getString(R.string.game_type_tiny_leaders);
                break;
            case GAME_TYPE_DUEL_COMMANDER:
                gameType = context.getString(R.string.game_type_duel_commander);
                break;
            case GAME_TYPE_OATHBREAKER:
                gameType = context.getString(R.string.game_type_oathbreaker);
                break;
            default:
                gameType = "";
        }
        return gameType;
    }

    /**
     * Logs an analytics event labelled "<type label>-<player count>", clears the pending-change
     * and already-asked flags, and resets every player. Only then does it reset each history stack
     * to one snapshot, so the snapshots capture the new-game values.
     */
    private void startNewGame() {

        GoogleAnalyticsTracker.getInstance().trackEvent("game", "newGame", getGameStringByValue(getContext(), mGameType) + "-" + mPlayers.size(), 1);
        waitingForLife = false;
        mAlreadyAskedThisGame = false;
        for (int i = 0; i < mPlayers.size(); i++) {
            mPlayers.get(i).startNewGame(mGameType);
        }
        PlayersLife playersLife = new PlayersLife(mPlayers);
        historyLife.clear();
        historyLife.push(playersLife);
        PlayersPoison playersPoison = new PlayersPoison(mPlayers);
        historyPoison.clear();
        historyPoison.push(playersPoison);
        PlayersEnergy playersEnergy = new PlayersEnergy(mPlayers);
        historyEnergy.clear();
        historyEnergy.push(playersEnergy);
    }

    /**
     * Shows none of the three tournament items outside tournament mode, and only Start before the
     * tournament begins. Once it has started, End shows, and New round shows either when
     * "short_rounds" is on (default true) or when isTimeOfTheRound reports the round is due.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if(!tournamentMode) {
            menu.findItem(R.id.menu_start_tournament).setVisible(false);
            menu.findItem(R.id.menu_end_tournament).setVisible(false);
            menu.findItem(R.id.menu_new_round).setVisible(false);
        } else {
            if(!mTournamentInfo.isStarted()) {
                menu.findItem(R.id.menu_start_tournament).setVisible(true);
                menu.findItem(R.id.menu_end_tournament).setVisible(false);
                menu.findItem(R.id.menu_new_round).setVisible(false);
            } else {
                menu.findItem(R.id.menu_start_tournament).setVisible(false);
                menu.findItem(R.id.menu_end_tournament).setVisible(true);
                boolean shortRounds = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("short_rounds", true);
                if(shortRounds || mTournamentInfo.isTimeOfTheRound()) {
                    menu.findItem(R.id.menu_new_round).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_new_round).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the menu holds only what super adds plus the life_counter items,
        // with nothing left over from an earlier inflation.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.life_counter, menu);
    }

    /**
     * Every tournament action ends with supportInvalidateOptionsMenu, so onPrepareOptionsMenu runs
     * again and updates which tournament items are visible.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int itemId = item.getItemId();
        if (itemId == R.id.menu_new_game) {
            handleNewGameClick();
            return true;
        } else if (itemId == R.id.menu_clear_game) {
            handleClearGameClick();
            return true;
        } else if (itemId == R.id.menu_start_tournament) {
            // Starting a tournament shows the round info, begins the first round, starts its timer
            // and resets the board.
            findViewById(R.id.round_info).setVisibility(View.VISIBLE);
            mTournamentInfo.startNextRound();
            startTournamentTimer();
            startNewGame();

            //Invalidate
            getActivity().supportInvalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_new_round) {
            mTournamentInfo.startNextRound();
            startTournamentTimer();
            startNewGame();
            getActivity().supportInvalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_end_tournament) {
            // The reset state is saved immediately so that a later onResume does not restore the
            // ended tournament.
            mTournamentInfo.resetTournament();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            mTournamentInfo.saveStatus(prefs);
            findViewById(R.id.round_info).setVisibility(View.GONE);
            getActivity().supportInvalidateOptionsMenu();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation; "yes" restarts the game without recording any result, and "no" only
     * closes the dialog.
     */
    private void handleClearGameClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog alert = builder.setMessage(getText(R.string.confirm_reset_game))
                .setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startNewGame();

                    }
                })
                .setNegativeButton(getText(android.R.string.no), null)
                .create();
        alert.show();
    }

    private void handleNewGameClick() {
        AlertDialog alert = new AlertDialog.Builder(getContext())
                .setMessage(getText(R.string.dialog_ask_who_won))
                .setTitle(getText(R.string.new_game))
                .setPositiveButton(getText(R.string.title_win), mNewGameListener)
                .setNeutralButton(getText(R.string.title_draw), mNewGameListener)
                .setNegativeButton(getText(R.string.title_loss), mNewGameListener)
                .create();
        alert.show();
    }

    /**
     * Does nothing until the tournament has started; otherwise the timer writes into the
     * round_info TextView.
     */
    private void startTournamentTimer() {
        if(!mTournamentInfo.isStarted()) {
            return;
        }
        TextView tv = (TextView) findViewById(R.id.round_info);

        mTournamentInfo.startTimer(tv);

    }

    /**
     * Saving state runs the full onPause persistence, so state lives in preferences rather than in
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onPause();
    }

    /**
     * When a different player starts changing before the previous change completed, the previous
     * player is synced first. For example, if player 0 is still pending and player 1 starts,
     * player 0's history is forced in sync.
     */
    @Override
    public final void onLifeWillChange(int playerPosition, int previousValue) {
        if (waitingForLife) {
            if (playerModifying != playerPosition) {
                mPlayers.get(playerModifying).forceHistorySync();
            }
        }

        waitingForLife = true;
        playerModifying = playerPosition;
    }

    /**
     * A forced change keeps waitingForLife true; each call pushes a snapshot of every player's
     * life and then checks whether the game ended.
     */
    @Override
    public final void onLifeHasChanged(int playerPosition, int change, boolean forced) {
        waitingForLife = forced;
        PlayersLife currentLife = new PlayersLife(mPlayers);
        historyLife.push(currentLife);

        checkForGameEnded();
    }

    /**
     * Asks once per game, and only when auto-asking is enabled. The title reads from player 0's
     * view: a win if player 0 is the sole survivor, a loss if another player is, and a draw if
     * nobody is alive. Both buttons route to this fragment's onClick.
     */
    private void checkForGameEnded() {
        if(!mAlreadyAskedThisGame && mAskNewGame) {
            int winner = detectWinner();
            if (winner != NO_WINNER) {
                //Game ended, winner detected
                mAlreadyAskedThisGame = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                AlertDialog alert = builder.setMessage(getText(R.string.ask_new_game))
                        .setPositiveButton(getText(android.R.string.yes), this)
                        .setNegativeButton(getText(android.R.string.no), this)
                        .create();
                if (winner == DRAW) {
                    alert.setTitle(getText(R.string.title_draw));
                } else if (winner == 0) {
                    alert.setTitle(getText(R.string.title_win));
                } else {
                    alert.setTitle(getText(R.string.title_loss));
                }

                alert.show();
            }
        }
    }

    /**
     * Only "yes" acts. The winner is recomputed at click time, so the recorded outcome follows the
     * board as it stands then.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int winner = detectWinner();
            // A tournament winner is set only when exactly one player survives.
            if (tournamentMode && winner != DRAW && winner != NO_WINNER) {
                mTournamentInfo.setGameWinner(winner);
            }
            if (mPlayers.size() > 1) {
                if (winner == 0) {
                    recordGameWin();
                } else if (winner == DRAW) {
                    recordGameDraw();
                } else if (winner != NO_WINNER) {
                    recordGameLost();
                }
            }
            startNewGame();
        }
    }

    /**
     * Needs at least two players: player 0 is stored against player 1 with their decks, plus the
     * current time in milliseconds.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("player_id", mPlayers.get(0).getPlayerId());
        values.put("opponent_id", mPlayers.get(1).getPlayerId());
        values.put("deck", mPlayers.get(0).getDeckId());
        values.put("opponent_deck", mPlayers.get(1).getDeckId());
        values.put("date", System.currentTimeMillis());
        return values;
    }

    /**
     * The "win" codes are 0 for a loss, 1 for a win and 2 for a draw; games with more than two
     * players are not stored.
     */
    private void recordGameLost() {
        if (mPlayers.size() > 2) {
            //Not counted for multiplayers games
            return;
        }
        ContentValues values = getContentValues();
        values.put("win", 0);
        getContentResolver().insert(MtgTrackerContentProvider.Games.getContentUri(), values);
    }

    private void recordGameDraw() {
        if (mPlayers.size() > 2) {
            //Not counted for multiplayers games
            return;
        }
        ContentValues values = getContentValues();
        values.put("win", 2);
        getContentResolver().insert(MtgTrackerContentProvider.Games.getContentUri(), values);
    }

    private void recordGameWin() {
        if (mPlayers.size() > 2) {
            //Not counted for multiplayers games
            return;
        }
        ContentValues values = getContentValues();
        values.put("win", 1);
        getContentResolver().insert(MtgTrackerContentProvider.Games.getContentUri(), values);
    }

    /**
     * Counts living players and remembers the last one found. Alive flags [false, true, false]
     * give 1; two survivors give NO_WINNER; none alive, including an empty player list, gives
     * DRAW.
     */
    private int detectWinner() {
        int actualPlayer = NO_WINNER;
        int survivorCount = 0;
        for (int i = 0; i < mPlayers.size(); i++) {
            if (mPlayers.get(i).isAlive()) {
                actualPlayer = i;
                survivorCount++;
            }
        }
        if(survivorCount == 1) {
            return actualPlayer;
        } else if(survivorCount == 0) {
            return DRAW;
        } else {
            return NO_WINNER;
        }
    }

    /**
     * Returns true on the first slot whose stored deck equals selectedDeck. If selectedDeck equals
     * the no-deck string, any unset slot matches.
     */
    public static boolean checkIfDeckIsBeingUsed(String selectedDeck, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int n;
        try {
            n = Integer.parseInt(prefs.getString(Settings.NUM_PLAYERS, "2"));
        } catch (NumberFormatException e) {
            n = 2;
        }
        for (int i = 0; i < n; i++) {
            // Slots are keyed selectedDeckId0 to selectedDeckId(n-1), holding deck ids. An unset
            // slot counts as the no-deck string. A match also shows a toast.
            String selectedDeckId = prefs.getString(Player.SELECTED_DECK_ID + i, context.getString(R.string.no_deck));
            if (selectedDeck.equals(selectedDeckId)) {
                Toast.makeText(context, context.getString(R.string.deck_is_being_used), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;

    }

    /**
     * Poison can knock a player out as well, so it triggers the same end-of-game check as a life
     * change.
     */
    @Override
    public final void onPlayerIsPoisoned(int playerPosition) {
        checkForGameEnded();
    }

    /**
     * Each player gets the full list so it can refresh fields that depend on other players' names.
     */
    @Override
    public final void onGameHasChanged() {
        for(int i = 0; i < mPlayers.size(); i++) {
            mPlayers.get(i).onPlayerNameChanged(mPlayers);
        }
    }

    /**
     * The dialog reports the chosen game type and player count back through
     * onMenuSelectorSelected.
     */
    @Override
    protected Dialog createMenuSelector() {
        return new NewGameDialog(getContext(), this);
    }

    /**
     * Saves the choice, then reloads it through getGameString so mGameType is current before
     * setupPlayers rebuilds the views with recreateScreen set and starts a new game.
     */
    @Override
    public void onMenuSelectorSelected(int gameType, int numPlayers) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(Settings.NUM_PLAYERS, String.valueOf(numPlayers));
        editor.putInt(PREF_GAME_TYPE, gameType);
        editor.commit();

        String gameString = getGameString(prefs);
        setMenuSelectorText(String.format(getString(R.string.game_type_bar_format), gameString, numPlayers));
        setupPlayers(true, true);
        startNewGame();
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.multiplayer_life_fragment;
    }

    @Override
    protected boolean usingSelectorOnActionBar() {
        return true;
    }
}
