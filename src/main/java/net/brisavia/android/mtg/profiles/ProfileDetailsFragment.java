/*
 * Shows and edits one player's profile: name and DCI fields, a statistics line filled by
 * LoadProfileGamesStatsTask, and a filterable list of decks with checkboxes that link them to the
 * player. The player id comes from the fragment's arguments, and onViewCreated loads the
 * PlayerInfo. onResume fills the fields, adds the listeners and builds the deck adapter, while
 * onPause and a focus loss on the name field save through saveProfileInfo. The hosting activity
 * must implement ProfileManagerListener and extend MtgBaseBaseActivity, because both are cast.
 * Delete is refused while the player sits in a seat of the current game; otherwise, after
 * confirmation, it removes the player's games, deck links and player row.
 */
package net.brisavia.android.mtg.profiles;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.game.Player;
import net.brisavia.android.mtg.game.dialogs.PlayerInfo;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.stats.Stats;
import net.brisavia.android.mtg.stats.StatsAdapter;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class ProfileDetailsFragment extends MtgBaseFragment implements
        LoadProfileGamesStatsTask.LoadProfileGamesStatsListener, TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Read from the arguments in onViewCreated; it is zero before then.
     */
    private long mPlayerId;
    private PlayerInfo mPlayerInfo;
    private DecksPlayerAdapter mDeckAdapter;

    public static ProfileDetailsFragment newInstance(long playerId) {
        ProfileDetailsFragment frag = new ProfileDetailsFragment();
        // Kept in the arguments, which survive a recreation through the default constructor.
        Bundle args = new Bundle();
        args.putLong(ProfileDetailsActivity.EXTRA_PLAYER_ID, playerId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // A missing extra would read as 0.
        mPlayerId = getArguments().getLong(ProfileDetailsActivity.EXTRA_PLAYER_ID);

        mPlayerInfo = PlayerInfo.getById(String.valueOf(mPlayerId), getContext());

        addTab(R.id.segmented_profile_info, R.id.view_profile_info);
        addTab(R.id.segmented_profile_decks, R.id.view_profile_decks);
        // Opens the first tab, the profile info.
        openTabByPosition(0);

        // The stats query uses the id held by the loaded PlayerInfo.
        new LoadProfileGamesStatsTask(this, getContext()).execute(Long.valueOf(mPlayerInfo.getPlayerId()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the edited name and DCI before the fragment leaves the foreground.
        saveProfileInfo();

        TextView dci = findViewById(R.id.profileDetailsDci);
        // onResume adds this watcher again, so removing it here keeps only one watcher on the
        // field.
        dci.removeTextChangedListener(mDciTextChangedListener);
    }

    /**
     * Reads both fields from the views, stores them and then tells the activity, which must
     * implement ProfileManagerListener.
     */
    protected void saveProfileInfo() {
        TextView name = findViewById(R.id.profileDetailsName);
        mPlayerInfo.setPlayerName(name.getText().toString());
        TextView dci = findViewById(R.id.profileDetailsDci);
        mPlayerInfo.setDci(dci.getText().toString());

        mPlayerInfo.saveData(getContext());

        /** Update player in game in case the player is modified. */
        ((ProfileManagerListener) getActivity()).onProfileNameChanged(mPlayerId);
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView name = findViewById(R.id.profileDetailsName);
        name.setText(mPlayerInfo.getPlayerName());
        // Leaving the name field saves at once, without waiting for onPause.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveProfileInfo();
                }
            }
        });

        TextView dci = findViewById(R.id.profileDetailsDci);
        dci.setText(mPlayerInfo.getDci());
        dci.addTextChangedListener(mDciTextChangedListener);

        findViewById(R.id.buttonViewPlaneswalkerPoints).setOnClickListener(this);
        // Sets the button's state from the stored DCI first. After that, the watcher below updates
        // it as the user types.
        findViewById(R.id.buttonViewPlaneswalkerPoints).setEnabled(mPlayerInfo.hasDci());

        loadDecksOfUser();
    }

    private TextWatcher mDciTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A DCI longer than 5 characters enables the button. For example, "12345" leaves it
            // disabled and "123456" enables it.
            if(s.toString().length()>5) {
                findViewById(R.id.buttonViewPlaneswalkerPoints).setEnabled(true);
            } else {
                findViewById(R.id.buttonViewPlaneswalkerPoints).setEnabled(false);
            }
        }
    };

    /**
     * Called from every onResume, so each resume builds a new adapter and cursor and adds this
     * fragment as a watcher on the filter field again.
     */
    private void loadDecksOfUser() {

        EditText filter = findViewById(R.id.decks_filter);
        filter.addTextChangedListener(this);

        mDeckAdapter = new DecksPlayerAdapter(getContext(), String.valueOf(mPlayerId));
        ListView listView = findViewById(R.id.deck_list);
        listView.setAdapter(mDeckAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStatsRetrievalCompleted(Stats result) {

        try {
            int losses = result.getLost();

            TextView overviewLine = findViewById(R.id.stats_line_text);
            TextView winLossLines = findViewById(R.id.stats_line_win);
            ProgressBar progressBar = findViewById(R.id.stats_line_bar);

            // With no games, the bar is hidden and only the "empty" text is shown.
            if (result.getTotal() == 0) {
                overviewLine.setText(getText(R.string.stats_empty));
                winLossLines.setText("");
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // The primary progress is the win percentage and the secondary is 100 minus the
                // loss percentage, so the gap between them shows draws. For example, with 10
                // games, 5 wins and 2 losses, progress is 50 and secondary is 80, and the 30-point
                // gap is the 3 draws. Integer division rounds down.
                progressBar.setProgress(100 * result.getWins() / result.getTotal());
                progressBar.setSecondaryProgress(100 - 100 * losses / result.getTotal());

                overviewLine.setText(String.format(getString(R.string.stats_overview), result.getTotal()));
                winLossLines.setText(StatsAdapter.formatStatsString(getActivity(), result.getWins(),
                        result.getDraws(), losses));
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_profile_delete) {

            if (isUserInGame()) {
                Toast.makeText(getContext(), getString(R.string.error_delete_user_in_game), Toast.LENGTH_LONG).show();
            } else {
                askForDeleteConfirmation();
            }
        }
        // Every menu item, delete included, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private boolean isUserInGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Two seats are checked when the preference is missing or does not parse as a number.
        int numberPlayers = 2;
        try {
            numberPlayers = Integer.parseInt(prefs.getString(Settings.NUM_PLAYERS, "2"));
        } catch (NumberFormatException e) {
        }

        for (int i = 0; i < numberPlayers; i++) {
            // Each seat stores a player id under its own key, with -1 for an empty seat; a match
            // means the player is in the current game.
            if (prefs.getLong(Player.getPrefsKeyId(i), -1) == mPlayerId)
            return true;
        }
        return false;
    }

    private void askForDeleteConfirmation() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(getText(R.string.profile_delete_confirmation));
        // Only the "yes" button deletes; "no" just closes the dialog.
        dialog.setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUser();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getText(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();

    }

    /**
     * Deletes games that name the player on either side, then deck links, then the player row, and
     * only then tells the activity.
     */
    protected void deleteUser() {

        ContentResolver resolver = getContext().getContentResolver();
        String playerId = String.valueOf(mPlayerId);

        resolver.delete(MtgTrackerContentProvider.Games.getContentUri(),
                "player_id = ? OR opponent_id = ?",
                new String[]{playerId, playerId});

        resolver.delete(MtgTrackerContentProvider.DecksPlayer.getContentUri(),
                "player_id = ?",
                new String[]{playerId});

        resolver.delete(MtgTrackerContentProvider.Players.getContentUri(),
                "_id = ?",
                new String[]{playerId});

        ((ProfileManagerListener) getActivity()).onProfileDeleted(mPlayerId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the typed text to the adapter's filter, which runs the LIKE query set in
        // DecksPlayerAdapter.
        mDeckAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long deckId) {
        MtgBaseBaseActivity activity = (MtgBaseBaseActivity) getActivity();
        activity.openDeckActivity(deckId);
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.profile_details;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonViewPlaneswalkerPoints) {
            // Saves first, so the DCI in the address is the one just typed.
            saveProfileInfo();

            String pwpAddress = "https://www.wizards.com/Magic/PlaneswalkerPoints/";

            Intent browseIntent = new Intent(Intent.ACTION_VIEW);
            // The DCI is appended straight to the base address.
            browseIntent.setData(Uri.parse(pwpAddress+mPlayerInfo.getDci()));
            startActivity(browseIntent);
        }
    }
}
