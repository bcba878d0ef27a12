/*
 * Holds one row of the general-damage table as a map with NAME and DAMAGE keys, recording damage
 * dealt to mPlayer by one opponent's general. Edits go through a value dialog, whose result is
 * stored and passed to the player as a change, and the value is persisted under a key built from
 * both seat positions.
 */
package net.brisavia.android.mtg.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.SingleValueEditDialog;

public class GeneralTracker extends HashMap<String, Object> implements SingleValueEditDialog.ValueEditListener {

	private static final long serialVersionUID = 1L;
	public static final String NAME = "name";
	public static final String DAMAGE = "damage";
	/**
	 * Receiver position first, then opponent: receiver 2 and opponent 0 give
	 * "general_damage_to_2_from0".
	 */
	private static final String SETTINGS_GENERAL_DAMAGE = "general_damage_to_%d_from%d";

	private Player mPlayer;
	private int mOpponentPos;

	public GeneralTracker(Player player, Player opponent) {
		mPlayer = player;
		// Only the position is kept; the display name is refreshed through onPlayerNameChanged.
		mOpponentPos = opponent.getPosition();
		put(NAME, opponent.getDisplayName());
		put(DAMAGE, 0);
	}


	public void onClick(Context c) {
		String s = String.format(c.getString(R.string.edh_damage_dialog_title_format), get(NAME), mPlayer.getDisplayName());
		SingleValueEditDialog d = new SingleValueEditDialog(c, this, (int) get(DAMAGE), s, true);
		d.show();
	}


	@Override
	public void onValueUpdated(int value) {
		// Read before overwriting: stored 5, new 8 gives a delta of 3 passed to the player.
		int delta = value - (int) get(DAMAGE);
		put(DAMAGE, value);
		mPlayer.onGeneralDamageChanged(delta);
	}


	public void saveStatus(SharedPreferences.Editor editor) {
		editor.putInt(String.format(SETTINGS_GENERAL_DAMAGE, mPlayer.getPosition(), mOpponentPos), (int) get(DAMAGE));
	}


	public void restoreStatus(SharedPreferences prefs) {
		// Falls back to 0 when no value was saved.
		int dmg = prefs.getInt(String.format(SETTINGS_GENERAL_DAMAGE, mPlayer.getPosition(), mOpponentPos), 0);
		put(DAMAGE, dmg);
	}


	public void startNewGame() {
		put(DAMAGE, 0);
	}


	public void onPlayerNameChanged(Player player) {
		put(NAME, player.getDisplayName());
	}


	public boolean checkForLethalDamage() {
		// Lethal at 21 or more.
		if ((int) get(DAMAGE) >= 21) {
			return true;
		}
		return false;
	}
}
