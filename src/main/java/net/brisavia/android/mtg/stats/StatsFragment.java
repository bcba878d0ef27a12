/*
 * Shows a chosen player's game statistics, grouped by opponent, by opponent's deck or by the
 * player's own deck, and lets the user narrow, clear or undo them. Filters come from the fragment
 * arguments or from the hosting activity's intent. Both onResume and player selection call
 * reloadStats, which rebuilds the shared selection strings and argument array in
 * adjustBreakdownsAndFilters and then starts a ReloadGamesStatsTask that fills the list adapter.
 * Row actions and the options menu reuse that selection state, adding the tapped row's identifier
 * as one extra condition, either to delete games or to pass a narrower filter to the activity
 * through StatsFragmentListener. The chosen breakdown and the last player are kept in default
 * shared preferences.
 */
package net.brisavia.android.mtg.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.game.dialogs.PlayerInfo;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.SelectorItem;
import net.brisavia.android.mtg.utils.SelectorMenu;

public class StatsFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Extra keys read in onResume; each holds an id string that, when present, fixes one dimension
     * of the query.
     */
    public static final String FILTER_OPONENT = "filter_oponent";
    public static final String FILTER_DECK = "filter_deck";
    public static final String FILTER_OP_DECK = "filter_op_deck";

    private static final String SETTINGS_STATS_BREAKDOWN = "stats_breakdown";
    private static final String PREFS_LAST_PLAYER_ID = "prefs.last.player.id";

    /**
     * Breakdown values; adjustBreakdownsAndFilters advances them with ++, so their order 0, 1, 2
     * matters.
     */
    public static final int BY_OPONENT = 0;
    public static final int BY_OPONENT_DECK = 1;
    public static final int BY_MY_DECK = 2;

    StatsAdapter mStatsAdapter;

    private int mBreakdown = BY_OPONENT;

    /**
     * Row last picked from the quick-action menu; filterStats reads its identifier, so it must be
     * set first, as onQuickActionSelected does.
     */
    private Stats mItem;
    /**
     * Selection on games where the current player is player_id, with filter clauses appended; the
     * delete and undo paths use only this one.
     */
    private String mQueryString;
    /**
     * Mirrored selection over games where the current player is opponent_id, so the player and
     * deck columns swap roles; it shares mQueryArguments with mQueryString.
     */
    private String mQueryString2;
    /**
     * Fixed at five slots: the player id plus at most three filters, which leaves one slot unused;
     * only the first mNumFilters entries are meaningful.
     */
    private String[] mQueryArguments;

    /**
     * Count of filled slots in mQueryArguments, starting at 1 for the player id, so a value of 2
     * or more means a filter is active.
     */
    private int mNumFilters;
    private String mDeckId = null;
    private String mOponentDeckId = null;
    private String mOponentId = null;

    private PlayerInfo mPlayerInfo;

    public static StatsFragment newInstance(Bundle extras) {
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(getUsesOptionsMenu());

        ListView listView = (ListView) findViewById(R.id.stats_list);
        mStatsAdapter = new StatsAdapter(getContext());
        listView.setAdapter(mStatsAdapter);
        listView.setOnItemClickListener(this);

        // Tapping the separator opens the breakdown chooser in onClick.
        View statsSeparator = findViewById(R.id.stats_separator);
        statsSeparator.setOnClickListener(this);
    }

    @Override
    protected void onMenuSelectorCreated(SelectorMenu menuAdapter) {
        menuAdapter.setTitle(getString(R.string.prompt_select_player));

        // Lists every player by name so that one can be chosen as the subject of the statistics.
        Cursor players = getContentResolver().query(MtgTrackerContentProvider.Players.getContentUri(), null, null,
            null, "name ASC");

        int columnIndexName = players.getColumnIndex("name");
        int columnIndexId = players.getColumnIndex("_id");

        while (players.moveToNext()) {
            String playerName = players.getString(columnIndexName);
            // Blank or null names fall back to a placeholder so every selector entry has a label.
            if (playerName == null || playerName.length() == 0) {
                playerName = getString(R.string.unnamed_player);
            }
            menuAdapter.add(players.getInt(columnIndexId), playerName);
        }
        players.close();
    }

    @Override
    protected void onMenuSelectorSelected(SelectorItem item) {
        super.onMenuSelectorSelected(item);
        // mPlayerInfo must be replaced before reloadStats, because adjustBreakdownsAndFilters puts
        // its id in the first query argument.
        mPlayerInfo = PlayerInfo.getById(String.valueOf(item.getItemId()), getContext());
        setMenuSelectorText(String.format(getString(R.string.stats_player), mPlayerInfo.getPlayerName()));

        reloadStats();

        // Stores the chosen id so the next onResume opens on the same player; commit writes
        // synchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_LAST_PLAYER_ID, String.valueOf(mPlayerInfo.getPlayerId()));
        editor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Restores the breakdown last picked in the chooser, defaulting to grouping by opponent.
        mBreakdown = preferences.getInt(SETTINGS_STATS_BREAKDOWN, BY_OPONENT);

        // Fragment arguments take precedence, and the activity's intent extras are used only when
        // no arguments were given. If neither exists, the filter fields keep their current values.
        Bundle extras = getArguments();
        if (extras == null) {
            extras = getActivity().getIntent().getExtras();
        }
        if (extras != null) {
            mDeckId = extras.getString(FILTER_DECK);
            mOponentDeckId = extras.getString(FILTER_OP_DECK);
            mOponentId = extras.getString(FILTER_OPONENT);
        }

        // Falls back to player id "1" when no player was stored; if the lookup returns null, a
        // bare PlayerInfo named with the player_1 string is used instead.
        mPlayerInfo = PlayerInfo.getById(preferences.getString(PREFS_LAST_PLAYER_ID, "1"), getContext());
        if (mPlayerInfo == null) {
            mPlayerInfo = new PlayerInfo();
            mPlayerInfo.setPlayerName(getString(R.string.player_1));
        }

        setMenuSelectorText(String.format(getString(R.string.stats_player), mPlayerInfo.getPlayerName()));

        reloadStats();
    }

    /**
     * Rebuilds the selection strings and arguments from scratch on each reload, shows a header for
     * each active filter and moves the breakdown off a dimension a filter already fixes. Example:
     * with only an opponent filter, arguments become [playerId, opponentId], mNumFilters becomes
     * 2, and BY_OPONENT changes to BY_OPONENT_DECK, since grouping by one fixed opponent would
     * give a single row.
     */
    private void adjustBreakdownsAndFilters() {
        mQueryArguments = new String[5];

        mQueryString = "player_id = ?";
        mQueryString2 = "opponent_id = ?";
        mQueryArguments[0] = String.valueOf(mPlayerInfo.getPlayerId());
        mNumFilters = 1;
        // Each filter writes its value at mNumFilters and then increments it, so argument order
        // follows clause order: opponent, then opponent deck, then own deck.
        if (mOponentId != null) {
            mQueryString += "AND opponent_id = ? ";
            mQueryString2 += "AND player_id = ? ";
            mQueryArguments[mNumFilters++] = mOponentId;
            TextView filterHeader = (TextView) findViewById(R.id.stats_filter_oponent);
            filterHeader.setVisibility(View.VISIBLE);
            PlayerInfo oponent = PlayerInfo.getById(mOponentId, getContext());
            filterHeader.setText(String.format(getString(R.string.filtered_by_oponent), oponent.getPlayerName()));
            // The checks run in this order, so the breakdown can move more than once; with both
            // opponent and opponent-deck filters, BY_OPONENT becomes 1 and then 2.
            if (mBreakdown == BY_OPONENT) {
                mBreakdown++;
            }
        }
        if (mOponentDeckId != null) {
            mQueryString += " AND opponent_deck = ?";
            // As the opponent, the user's rival played the "deck" column.
            mQueryString2 += " AND deck = ?";
            mQueryArguments[mNumFilters++] = mOponentDeckId;
            TextView filterHeader = (TextView) findViewById(R.id.stats_filter_oponent_deck);
            filterHeader.setVisibility(View.VISIBLE);
            filterHeader.setText(String.format(getString(R.string.filtered_by_oponent_deck), getDeckName(mOponentDeckId)));
            if (mBreakdown == BY_OPONENT_DECK) {
                mBreakdown++;
            }
        }
        if (mDeckId != null) {
            mQueryString += " AND deck = ?";
            // In the mirrored selection the user's deck sits in the opponent_deck column.
            mQueryString2 += " AND opponent_deck = ?";
            mQueryArguments[mNumFilters++] = mDeckId;
            TextView filterHeader = (TextView) findViewById(R.id.stats_filter_deck);
            filterHeader.setVisibility(View.VISIBLE);
            filterHeader.setText(String.format(getString(R.string.filtered_by_deck), getDeckName(mDeckId)));
            if (mBreakdown == BY_MY_DECK) {
                mBreakdown = BY_OPONENT;
            }
        }
    }

    /**
     * deckId must be a decimal long string; otherwise Long.valueOf throws NumberFormatException.
     */
    private String getDeckName(String deckId) {
        return DecksDao.getDeckName(getActivity(), Long.valueOf(deckId));
    }

    public void reloadStats() {
        adjustBreakdownsAndFilters();
        // Passes only the filter arguments, with no row identifier, together with both selection
        // strings; the breakdown is the task's parameter.
        new ReloadGamesStatsTask(getContext(), getView(), mStatsAdapter, mQueryString, mQueryString2,
            getQueryArguments(null)).execute(mBreakdown);
    }

    /**
     * Asks for confirmation before deleting all games counted in one row; identifier is that row's
     * value for the current breakdown column.
     */
    private void showDeleteDialog(final String identifier) {
        new AlertDialog.Builder(getContext()).setMessage(getText(R.string.clean_stats_confirm_body))
            .setTitle(getText(R.string.clean_stats))
            .setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cleanStats(identifier);
                }
            })
            .setNegativeButton(getText(android.R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    private void filterStats() {
        // Passes the tapped row's identifier to the activity in the slot that matches the current
        // breakdown and keeps the other existing filters, so the new view is narrowed by one more
        // dimension.
        if (mBreakdown == BY_OPONENT) {
            ((StatsFragmentListener) getActivity()).filterStats(mDeckId, mItem.mIdentifier, mOponentDeckId);
        } else if (mBreakdown == BY_OPONENT_DECK) {
            ((StatsFragmentListener) getActivity()).filterStats(mDeckId, mOponentId, mItem.mIdentifier);
        } else {
            ((StatsFragmentListener) getActivity()).filterStats(mItem.mIdentifier, mOponentId, mOponentDeckId);
        }
    }

    /**
     * A null identifier deletes every game that matches the current filters; otherwise only games
     * that also match the row's breakdown column are deleted. The listener is then told so it can
     * refresh.
     */
    private void cleanStats(String identifier) {
        getContentResolver().delete(MtgTrackerContentProvider.Games.getContentUri(), getQueryString(identifier),
            getQueryArguments(identifier));

        ((StatsFragmentListener) getActivity()).onStatsChanged();
    }

    private void removeLastRecord(String identifier) {
        Cursor games;
        // The games URI joins players, which has its own _id, so the game's _id is named.
        games = getContentResolver().query(MtgTrackerContentProvider.Games.getContentUri(), new String[]{"games._id AS _id"},
            getQueryString(identifier), getQueryArguments(identifier), "date DESC");

        // Games are sorted newest first by date, so only the most recent matching game is deleted;
        // when nothing matches, no toast appears, but the listener is still notified.
        if (games.moveToFirst()) {
            int deletedGame = games.getInt(games.getColumnIndex("_id"));
            getContentResolver().delete(MtgTrackerContentProvider.Games.getContentUri(), "_id = " + deletedGame, null);
            Toast.makeText(getContext(), getString(R.string.undo_stats_completed), Toast.LENGTH_LONG).show();
        }
        games.close();

        ((StatsFragmentListener) getActivity()).onStatsChanged();
    }

    /**
     * Appends a condition on the breakdown column to mQueryString. Example: BY_OPONENT_DECK with
     * only the player filter gives "player_id = ? AND opponent_deck = ?".
     */
    private String getQueryString(String identifier) {
        if (identifier == null) {
            return mQueryString;
        }
        String queryString = mQueryString;
        if (queryString.length() > 0) {
            queryString += " AND ";
        }
        // The column chosen here must line up with the last slot, where getQueryArguments puts
        // identifier.
        if (mBreakdown == BY_OPONENT) {
            queryString += "opponent_id = ?";
        } else if (mBreakdown == BY_OPONENT_DECK) {
            queryString += "opponent_deck = ?";
        } else {
            queryString += "deck = ?";
        }
        return queryString;
    }

    /**
     * Copies the first mNumFilters filter values and, when identifier is not null, adds it at the
     * end. Example: mNumFilters 2 and identifier "7" give [playerId, opponentId, "7"].
     */
    private String[] getQueryArguments(String identifier) {
        String[] queryArguments;
        if (identifier == null) {
            queryArguments = new String[mNumFilters];
        } else {
            queryArguments = new String[mNumFilters + 1];
            queryArguments[mNumFilters] = identifier;
        }

        System.arraycopy(mQueryArguments, 0, queryArguments, 0, mNumFilters);

        return queryArguments;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stats, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            cleanAllStats();
            return true;
        }
        if (item.getItemId() == R.id.menu_undo) {
            // Undo with a null identifier removes the newest game across all rows under the
            // current filters.
            removeLastRecord(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same confirmation as a row delete, but passes null so every game under the current filters
     * is removed.
     */
    private void cleanAllStats() {
        new AlertDialog.Builder(getContext()).setMessage(getText(R.string.clean_stats_confirm_body))
            .setTitle(getText(R.string.clean_stats))
            .setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cleanStats(null);
                }
            })
            .setNegativeButton(getText(android.R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides undo and clear when the list is empty; the adapter stays null until onViewCreated.
        if (mStatsAdapter != null) {
            boolean enable = mStatsAdapter.getCount() > 0;
            menu.findItem(R.id.menu_undo).setVisible(enable);
            menu.findItem(R.id.menu_clear).setVisible(enable);
        }
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu quickAction, int position) {
        quickAction.inflate(R.menu.list_item_stats);

        // Offers row filtering only while no filter beyond the player is active, that is, while
        // mNumFilters is 1.
        if (mNumFilters < 2) {
            quickAction.getMenu().findItem(R.id.menu_filter_stats).setVisible(true);
        } else {
            quickAction.getMenu().findItem(R.id.menu_filter_stats).setVisible(false);
        }
    }

    @Override
    protected void onQuickActionSelected(MenuItem item, int position) {
        // Remembers the row so filterStats and the delete dialog act on the same item.
        mItem = mStatsAdapter.getItem(position);

        if (item.getItemId() == R.id.menu_clear_stats) {
            showDeleteDialog(mItem.mIdentifier);

        } else if (item.getItemId() == R.id.menu_undo_stats) {
            removeLastRecord(mItem.mIdentifier);

        } else if (item.getItemId() == R.id.menu_filter_stats) {
            filterStats();
        }
    }

    /**
     * Row taps open the quick-action menu through the base fragment.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onQuickActionClicked(view, position);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.stats_separator) {
            final SelectorMenu menuAdapter = new SelectorMenu(getActivity());
            menuAdapter.setTitle(getString(R.string.stats_breakdown));
            // Only breakdowns whose dimension is not already fixed by a filter are offered.
            if (mDeckId == null) {
                menuAdapter.add(BY_MY_DECK, getString(R.string.stats_separator_deck));
            }
            if (mOponentId == null) {
                menuAdapter.add(BY_OPONENT, getString(R.string.stats_separator));
            }
            if (mOponentDeckId == null) {
                menuAdapter.add(BY_OPONENT_DECK, getString(R.string.stats_separator_oponent_deck));
            }

            new AlertDialog.Builder(getActivity()).setTitle(menuAdapter.getTitle())
                .setAdapter(menuAdapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Each item id was added as a BY_ constant, so it becomes the breakdown
                        // directly; it is saved for onResume before the reload.
                        mBreakdown = menuAdapter.getItem(which).getItemId();

                        SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(SETTINGS_STATS_BREAKDOWN, mBreakdown);
                        editor.commit();
                        reloadStats();
                    }
                })
                .setInverseBackgroundForced(true).create().show();

        }
    }

    @Override
    protected boolean usingSelectorOnActionBar() {
        return true;
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.stats_fragment;
    }

    protected boolean getUsesOptionsMenu() {
        return true;
    }

    /**
     * The hosting activity must implement this, because the casts in filterStats, cleanStats and
     * removeLastRecord fail otherwise.
     */
    public interface StatsFragmentListener {
        public void filterStats(String myDeckId, String oponentId, String oponentDeckId);

        public void onStatsChanged();
    }
}
