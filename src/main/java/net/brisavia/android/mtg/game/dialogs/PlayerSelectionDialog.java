/*
 * Chooses which stored profile and deck a Player uses. The profile spinner is filled from
 * ProfilesAdapter and starts on the Player's current profile. Each change of profile, and each
 * toggle of the all-decks checkbox, reloads the deck spinner through setDecksAdapter, which
 * reselects the Player's deck name if the new list holds it. The checkbox state is kept in the
 * default shared preferences across dialogs. On OK the chosen profile is reloaded as a PlayerInfo
 * and handed to the Player with the chosen deck's id.
 */
package net.brisavia.android.mtg.game.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.game.Player;
import net.brisavia.android.mtg.profiles.ProfilesAdapter;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class PlayerSelectionDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Preference key for the all-decks checkbox; read in the constructor and written in
     * onCheckedChanged.
     */
    private static final String PREF_ALLOW_ALL_DECKS_USER = "pref.game.user.select.allow.decks.boolean";
    private Spinner mPlayerNameSpinner;
    private Spinner mDecksSpinner;
    private Player mCallback;
    private Context mContext;
    private CheckBox mUseAllDecks;

    public PlayerSelectionDialog(Context context, Player player) {
        super(context);
        setContentView(R.layout.player_name_and_deck_dialog);

        mCallback = player;
        mContext = context;
        ProfilesAdapter profilesAdapter = ProfilesAdapter.createForSpinner(context);
        int playerPosition = profilesAdapter.getPositionForId(player.getPlayerId());


        View button = findViewById(R.id.button_ok);
        button.setOnClickListener(this);
        button = findViewById(R.id.button_cancel);
        button.setOnClickListener(this);

        mUseAllDecks = (CheckBox) findViewById(R.id.allowAllDecksCheckbox);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The checkbox is restored before its listener is attached, so restoring it triggers
        // neither a reload nor a write.
        mUseAllDecks.setChecked(settings.getBoolean(PREF_ALLOW_ALL_DECKS_USER, false));
        mUseAllDecks.setOnCheckedChangeListener(this);

        mDecksSpinner = (Spinner) findViewById(R.id.player_deck);

        mPlayerNameSpinner = (Spinner) findViewById(R.id.player_name_spinner);
        mPlayerNameSpinner.setAdapter(profilesAdapter);
        mPlayerNameSpinner.setOnItemSelectedListener(this);
        // The listener is registered first, and the deck views exist, so selecting the player's
        // profile can reach onItemSelected and reload the decks for that profile.
        mPlayerNameSpinner.setSelection(playerPosition);

        setTitle(player.getDefaultName());
    }

    @Override
    public void show() {
        super.show();

        // Reloads the decks for the Player's own stored profile id each time the dialog is shown.
        setDecksAdapter(mContext, mCallback, mCallback.getPlayerId());

    }

    /**
     * Loads either all decks or the given player's decks and applies them to the deck spinner.
     */
    protected void setDecksAdapter(Context context, Player player, long playerId) {
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor;
        final String sortOrder = "name ASC";
        DeckAdapter deckAdapter;
        if (mUseAllDecks.isChecked()) {
            // All decks, with no filter on the player.
            cursor = resolver.query(MtgTrackerContentProvider.Decks.getContentUri(), null, null, null, sortOrder);
            deckAdapter = new DeckAdapter(context, cursor);
        }
        else {
            final String selection = "player_id = ?";
            final String[] selectionArguments = {String.valueOf(playerId)};
            // Only decks linked to playerId, through the DecksPlayer content URI.
            cursor = resolver.query(MtgTrackerContentProvider.DecksPlayer.getContentUri(), null, selection, selectionArguments, sortOrder);
            deckAdapter = new DeckAdapter(context, cursor);
        }
        mDecksSpinner.setAdapter(deckAdapter);

        String selectedDeck = player.getDeckName();
        // Picks the first item whose getItem equals the Player's deck name; with no match the
        // spinner keeps its default selection.
        for (int i = 0; i < deckAdapter.getCount(); i++) {
            if (selectedDeck.equals(deckAdapter.getItem(i))) {
                final int newPosition = i;
                // Posted so the selection runs later on the UI thread, after the spinner has taken
                // the new adapter.
                mDecksSpinner.post(new Runnable() {
                    @Override public void run () {
                        mDecksSpinner.setSelection(newPosition);
                        mDecksSpinner.invalidate();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_ok) {
            // The profile spinner's selected item id is the profile's _id; if no row matches,
            // getById returns an empty PlayerInfo with id -1.
            PlayerInfo playerInfo = PlayerInfo.getById(String.valueOf(mPlayerNameSpinner.getSelectedItemId()), mContext);

            mCallback.onPlayerSelected(playerInfo);
            // The deck is passed on only while the deck spinner is shown, and as the deck's id in
            // string form rather than its name.
            if (mDecksSpinner.getVisibility() != View.GONE) {
                mCallback.setPlayerDeck(String.valueOf(mDecksSpinner.getSelectedItemId()));
            }
            dismiss();
        }
        else if (view.getId() == R.id.button_cancel) {
            // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
            cancel();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The id comes from the adapter at the selected position, so it is the chosen profile's id
        // rather than the Player's.
        long playerId = mPlayerNameSpinner.getAdapter().getItemId(position);
        setDecksAdapter(mContext, mCallback, playerId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        long playerId = mPlayerNameSpinner.getSelectedItemId();
        setDecksAdapter(mContext, mCallback, playerId);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(PREF_ALLOW_ALL_DECKS_USER, isChecked);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
