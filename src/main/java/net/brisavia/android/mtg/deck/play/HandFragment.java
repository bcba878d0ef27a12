/*
 * Runs the hand zone, which has an opening-hand phase followed by a play phase. onViewCreated
 * restores the sort mode from shared preferences and the game phase from saved state, connects
 * four buttons, and shows the pane that matches the phase. In ChoosingHand, keep switches to
 * Playing and advances the turn, while each mulligan returns the hand, shuffles, and draws one
 * card fewer. In Playing, a draw refreshes the list and titles and broadcasts the library
 * location's action, and a failed draw disables its button. Sort choices from the options menu are
 * stored in preferences and rebuild the adapter.
 */
package net.brisavia.android.mtg.deck.play;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.SortMode;

public class HandFragment extends PlaySimulatorBaseFragment implements View.OnClickListener {

    /**
     * ChoosingHand shows the keep and mulligan pane, and Playing shows the draw pane. The phase is
     * saved and restored by its name.
     */
    public enum GameState {
        ChoosingHand, Playing
    };

    static final int INITIAL_HAND_SIZE = 7;

    private final static String SAVED_GAME_STATE = "net.brisavia.mtg.play.hand.save.gamestate.string";
    private final static String PREF_HAND_SORT = "net.brisavia.mtg.play.hand.sort.pref.string";
    private GameState mGameState = GameState.ChoosingHand;
    /**
     * This value is not written to saved state, so a recreated fragment starts again at
     * INITIAL_HAND_SIZE.
     */
    private int mCurrentHandSize = INITIAL_HAND_SIZE;
    private SortMode mSortMode;

    public static Fragment newInstance() {
        return new HandFragment();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so getSortOrder already returns a value during it. A
        // stored string that is not a SortMode name makes valueOf throw.
        mSortMode = SortMode.valueOf(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getString(PREF_HAND_SORT,
                SortMode.DRAW_ORDER.toString()));
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.playSimulatorKeepHand).setOnClickListener(this);
        view.findViewById(R.id.playSimulatorTakeMulligan).setOnClickListener(this);
        view.findViewById(R.id.playSimulatorDrawDard).setOnClickListener(this);
        view.findViewById(R.id.playSimulatorShuffleLibrary).setOnClickListener(this);
        if (savedInstanceState != null) {
            String saveString = savedInstanceState.getString(SAVED_GAME_STATE);
            // A bundle without this key falls back to ChoosingHand.
            mGameState = GameState.valueOf(saveString == null ? GameState.ChoosingHand.toString() : saveString);
        }
        // Runs after the layout is ready, because it looks up both panes by id.
        processGameState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_GAME_STATE, mGameState.toString());
    }

    @Override
    protected SortMode getSortOrder() {
        return mSortMode;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_play_sort_name_asc).setVisible(true);
        menu.findItem(R.id.menu_play_sort_name_desc).setVisible(true);
        menu.findItem(R.id.menu_play_sort_cmc_asc).setVisible(true);
        menu.findItem(R.id.menu_play_sort_cmc_desc).setVisible(true);
        menu.findItem(R.id.menu_play_sort_draw_order).setVisible(true);
        // Hides the item for the current mode so only the other choices are offered; for example,
        // NAME_ASC leaves the other four visible.
        switch (mSortMode) {
            case NAME_ASC:
                menu.findItem(R.id.menu_play_sort_name_asc).setVisible(false);
                break;
            case NAME_DESC:
                menu.findItem(R.id.menu_play_sort_name_desc).setVisible(false);
                break;
            case CMC_ASC:
                menu.findItem(R.id.menu_play_sort_cmc_asc).setVisible(false);
                break;
            case CMC_DESC:
                menu.findItem(R.id.menu_play_sort_cmc_desc).setVisible(false);
                break;
            case DRAW_ORDER:
                menu.findItem(R.id.menu_play_sort_draw_order).setVisible(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = true;
        if (item.getItemId() == R.id.menu_play_sort_cmc_asc) {
            setSortMode(SortMode.CMC_ASC);
        } else if (item.getItemId() == R.id.menu_play_sort_cmc_desc) {
            setSortMode(SortMode.CMC_DESC);
        } else if (item.getItemId() == R.id.menu_play_sort_name_asc) {
            setSortMode(SortMode.NAME_ASC);
        } else if (item.getItemId() == R.id.menu_play_sort_name_desc) {
            setSortMode(SortMode.NAME_DESC);
        } else if (item.getItemId() == R.id.menu_play_sort_draw_order) {
            setSortMode(SortMode.DRAW_ORDER);
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    /**
     * The mode is stored synchronously with commit and then the adapter is rebuilt, so the new
     * order appears at once and is kept across sessions.
     */
    private void setSortMode(SortMode sort) {
        mSortMode = sort;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        editor.putString(PREF_HAND_SORT, mSortMode.toString());
        editor.commit();
        recreateAdapter();
    }

    @Override
    protected PlayLocation getPlayLocation() {
        return PlayLocation.Hand;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playSimulatorDrawDard) {
            // drawCard returns false when no card can be drawn.
            if (PlaySimulatorDao.drawCard(getContentResolver())) {
                recreateAdapter();
                ((PlaySimulationActivity) getMtgActivity()).updateTitles();
                // The action belongs to the Library location, so the library view learns that it
                // lost a card.
                Intent intent = new Intent();
                intent.setAction(PlayLocation.Library.getNotificationAction());
                // Let the library fragment know a card has been taken from it
                getActivity().sendBroadcast(intent);
            } else {
                // No card could be drawn- disable the draw card button
                v.setEnabled(false);
            }
        } else if (v.getId() == R.id.playSimulatorKeepHand) {
            mGameState = GameState.Playing;
            processGameState();
            // Let the turn progress
            ((PlaySimulationActivity) getMtgActivity()).advanceTurn();
        } else if (v.getId() == R.id.playSimulatorTakeMulligan) {
            takeMulligan();
        } else if (v.getId() == R.id.playSimulatorShuffleLibrary) {
            // Only the library changes, so the hand list is not rebuilt.
            PlaySimulatorDao.shuffleLibrary(getContext());
        }
    }

    private void processGameState() {
        if (mGameState == GameState.ChoosingHand) {
            // Show the draw hand pane
            findViewById(R.id.playSimulatorDrawHandLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.playSimulatorDrawCardLayout).setVisibility(View.GONE);
        } else {
            // hide the draw hand panel
            findViewById(R.id.playSimulatorDrawHandLayout).setVisibility(View.GONE);
            findViewById(R.id.playSimulatorDrawCardLayout).setVisibility(View.VISIBLE);
        }
    }

    private void takeMulligan() {
        // The hand goes back first and the list is rebuilt right away, so it stops showing cards
        // that left the hand; the shuffle then comes before the redraw.
        PlaySimulatorDao.moveHandToLibrary(getContext());
        recreateAdapter();
        PlaySimulatorDao.shuffleLibrary(getContext());
        // The first mulligan draws 6 cards. After the seventh mulligan the size is 0, the loop
        // draws nothing, and the button is disabled. The loop ignores drawCard's result, so a
        // short library gives fewer cards.
        mCurrentHandSize--;
        for (int i = 0; i < mCurrentHandSize; i++) {
            PlaySimulatorDao.drawCard(getContentResolver());
        }
        // Hand size reached zero, so no more mulligans allowed.
        if (mCurrentHandSize == 0) {
            findViewById(R.id.playSimulatorTakeMulligan).setEnabled(false);
        }
        // This second rebuild shows the newly drawn hand.
        recreateAdapter();
        ((PlaySimulationActivity) getMtgActivity()).updateTitles();
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_play_hand;
    }
}
