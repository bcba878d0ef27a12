package net.brisavia.android.mtg.game.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import net.brisavia.android.mtg.R;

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
         * gameType is the stored code produced by readGameType, not the spinner position.
         * playerCount is 2 or more.
         */
        public void onMenuSelectorSelected(int gameType, int playerCount);
    }

    private OnGameSettingsChangeListener mListener;

    public NewGameDialog(Context context, OnGameSettingsChangeListener listener) {
        super(context);
        mListener = listener;
        setTitle(context.getString(R.string.game_type_dialog_title));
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
        // number_players is stored as a string. A value that is not a number falls back to 2
        // players. The spinner's first item is 2 players, so position = count - 2.
        int savedPlayerCount = 2;
        try {
            savedPlayerCount = Integer.parseInt(settings.getString("number_players", "2"));
        } catch (NumberFormatException ignored) {}
        Spinner numPlayers = findViewById(R.id.num_players_spinner);
        numPlayers.setSelection(savedPlayerCount - 2);

        presetGameType(settings.getInt("game_type", 0));

        // Selections are applied before the dialog is shown, so it opens with the saved settings.
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_ok) {
            onOkClicked();
        }
        else if (view.getId() == R.id.button_cancel) {
            dismiss();
        }
    }

    private void onOkClicked() {
        int gameType = readGameType();
        // Same offset as in show(): position 0 means 2 players.
        int playerCount = ((Spinner) findViewById(R.id.num_players_spinner)).getSelectedItemPosition() + 2;

        mListener.onMenuSelectorSelected(gameType, playerCount);

        dismiss();
    }

    // Spinner positions 1 and 2 map to game types 2 and 1.
    private int readGameType() {

        int retVal;
        switch(((Spinner) findViewById(R.id.game_type_spinner)).getSelectedItemPosition()) {
            case 1:
                retVal = 2;
                break;
            case 2:
                retVal = 1;
                break;
            case 3:
                retVal = 3;
                break;
            case 4:
                retVal = 4;
                break;
            case 5:
                retVal = 5;
                break;
            // Position 0 and any unlisted position give game type 0.
            default:
                retVal = 0;
                break;
        }
        return retVal;
    }

    /**
     * The inverse of readGameType, and the two must stay in step. A code outside 0 to 5 leaves the
     * spinner's selection unchanged.
     */
    private void presetGameType (int gameType) {
        Spinner gameTypeSpinner = findViewById(R.id.game_type_spinner);
        switch (gameType) {
            case 0:
                gameTypeSpinner.setSelection(0);
                break;
            case 1:
                gameTypeSpinner.setSelection(2);
                break;
            case 2:
                gameTypeSpinner.setSelection(1);
                break;
            case 3:
                gameTypeSpinner.setSelection(3);
                break;
            case 4:
                gameTypeSpinner.setSelection(4);
                break;
            case 5:
                gameTypeSpinner.setSelection(5);
                break;
        }
    }
}
