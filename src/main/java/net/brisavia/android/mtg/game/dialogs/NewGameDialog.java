/*
 * Lets the user pick a game type and a player count, preselecting both from the default shared
 * preferences when shown and handing the choice to a listener when OK is pressed. Spinner
 * positions map to values both ways: the player count is position plus 2, and game types go
 * through readGameType and presetGameType. Cancel dismisses without calling the listener.
 */
package net.brisavia.android.mtg.game.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.game.LifeCounterFragment;

/**
 * Menu dialog for game settings.
 *
 */
public class NewGameDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Callback receiving the selected game type and player count.
     *
     */
    public interface OnGameSettingsChangeListener {
        /**
         * Receives one of LifeCounterFragment's game type constants and the player count read from
         * the spinner.
         */
        public void onMenuSelectorSelected(int gameType, int playerCount);
    }

    /**
     * Called on every OK press without a null check, so it must be supplied.
     */
    private OnGameSettingsChangeListener mListener;

    public NewGameDialog(Context context, OnGameSettingsChangeListener listener) {
        super(context);
        mListener = listener;
        setTitle(context.getString(R.string.game_type_dialog_title));
        // The layout must be set before the buttons are looked up, or findViewById returns null.
        setContentView(R.layout.new_game_dialog);

        View button = findViewById(R.id.button_ok);
        button.setOnClickListener(this);
        button = findViewById(R.id.button_cancel);
        button.setOnClickListener(this);
    }

    @Override
    public void show() {

        final Context context = getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The player count is stored as a string; a missing or unparsable value leaves 2.
        int savedPlayerCount = 2;
        try {
            savedPlayerCount = Integer.parseInt(settings.getString(Settings.NUM_PLAYERS, "2"));
        } catch (NumberFormatException ignored) {}
        Spinner numPlayers = findViewById(R.id.num_players_spinner);
        // Position is count minus 2, e.g. a saved "4" selects position 2; onOkClicked reverses
        // this.
        numPlayers.setSelection(savedPlayerCount - 2);

        // Both spinners are preset before super.show so the dialog opens with the saved choices.
        presetGameType(settings.getInt(LifeCounterFragment.PREF_GAME_TYPE, LifeCounterFragment.GAME_TYPE_BASIC));

        super.show();
    }

    @Override
    public void onClick(View view) {
        // OK reports the choice and dismisses; cancel only dismisses.
        if (view.getId() == R.id.button_ok) {
            onOkClicked();
        }
        else if (view.getId() == R.id.button_cancel) {
            dismiss();
        }
    }

    private void onOkClicked() {
        int gameType = readGameType();
        // Position plus 2, e.g. position 0 gives two players.
        int playerCount = ((Spinner) findViewById(R.id.num_players_spinner)).getSelectedItemPosition() + 2;

        mListener.onMenuSelectorSelected(gameType, playerCount);

        dismiss();
    }

    // Spinner positions 1 and 2 map to Two-Headed Giant and EDH.
    private int readGameType() {

        int gameType;
        switch(((Spinner) findViewById(R.id.game_type_spinner)).getSelectedItemPosition()) {
            case 1:
                gameType = LifeCounterFragment.GAME_TYPE_2HG;
                break;
            case 2:
                gameType = LifeCounterFragment.GAME_TYPE_EDH;
                break;
            // Positions 3 to 5 give Tiny Leaders, Duel Commander and Oathbreaker.
            case 3:
                gameType = LifeCounterFragment.GAME_TYPE_TINY_LEADERS;
                break;
            case 4:
                gameType = LifeCounterFragment.GAME_TYPE_DUEL_COMMANDER;
                break;
            case 5:
                gameType = LifeCounterFragment.GAME_TYPE_OATHBREAKER;
                break;
            // Position 0 and any unlisted position give the basic game.
            default:
                gameType = LifeCounterFragment.GAME_TYPE_BASIC;
                break;
        }
        return gameType;
    }

    /**
     * The inverse of readGameType, and the two must stay in step. An unknown game type leaves the
     * spinner's selection unchanged.
     */
    private void presetGameType (int gameType) {
        Spinner gameTypeSpinner = findViewById(R.id.game_type_spinner);
        switch (gameType) {
            case LifeCounterFragment.GAME_TYPE_BASIC:
                gameTypeSpinner.setSelection(0);
                break;
            case LifeCounterFragment.GAME_TYPE_EDH:
                gameTypeSpinner.setSelection(2);
                break;
            case LifeCounterFragment.GAME_TYPE_2HG:
                gameTypeSpinner.setSelection(1);
                break;
            case LifeCounterFragment.GAME_TYPE_TINY_LEADERS:
                gameTypeSpinner.setSelection(3);
                break;
            case LifeCounterFragment.GAME_TYPE_DUEL_COMMANDER:
                gameTypeSpinner.setSelection(4);
                break;
            case LifeCounterFragment.GAME_TYPE_OATHBREAKER:
                gameTypeSpinner.setSelection(5);
                break;
        }
    }
}
