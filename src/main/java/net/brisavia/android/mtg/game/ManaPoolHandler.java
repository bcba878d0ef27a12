/*
 * Keeps seven non-negative counters for one player's mana pool (white, blue, black, red, green,
 * colorless and spells) and shows each in a text view under a root view. onViewCreated must run
 * first, because it sets the root view and parent player, creates the counter array, and fills the
 * parallel id arrays whose index i all refer to the same counter. onClick then looks up the
 * clicked view id and increments, decrements, opens an edit dialog, returns to the life counter,
 * or asks to reset. Counter values are saved to and restored from SharedPreferences under keys
 * built from the parent player's position and the counter index.
 */
package net.brisavia.android.mtg.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.SingleValueEditDialog;

public class ManaPoolHandler implements View.OnClickListener {

	/**
	 * Length of every parallel array below; valid counter positions are 0 to 6.
	 */
	private static final int NUM_COUNTERS = 7;
	private static final String SETTING_MANA_POOL_VALUE = "mana_pool_value_";
	/**
	 * Decrement and updateCounter keep these at zero or above; increment sets no upper limit.
	 */
	private int[] counter;
	private View mRootView;
	private int[] stringRes;
	private int[] textView;
	private int[] buttonsSubstract;
	private int[] buttonsAdd;
	private CounterListener[] mListener;
    private Player mParent;

	/**
	 * The order inside each id array must match the order of stringRes, because all arrays are
	 * read with the same index.
	 */
	public void onViewCreated(View rootView, Player parent) {
        mRootView = rootView;
        mParent = parent;
		counter = new int[NUM_COUNTERS];

		stringRes = new int[] { R.string.color_white, R.string.color_blue,
				R.string.color_black, R.string.color_red, R.string.color_green,
				R.string.color_colorless, R.string.spells };

		buttonsAdd = new int[] { R.id.add_white_counter,
				R.id.add_blue_counter, R.id.add_black_counter,
				R.id.add_red_counter, R.id.add_green_counter,
				R.id.add_generic_counter, R.id.add_spells_counter };
		buttonsSubstract = new int[] { R.id.substract_white_counter,
				R.id.substract_blue_counter, R.id.substract_black_counter,
				R.id.substract_red_counter, R.id.substract_green_counter,
				R.id.substract_generic_counter, R.id.substract_spells_counter };
		textView = new int[] { R.id.white_counter, R.id.blue_counter,
				R.id.black_counter, R.id.red_counter, R.id.green_counter,
				R.id.generic_counter, R.id.spells_counter };

		mListener = new CounterListener[NUM_COUNTERS];
		for (int i = 0; i < NUM_COUNTERS; i++) {
			findViewById(buttonsAdd[i]).setOnClickListener(this);
			findViewById(buttonsSubstract[i]).setOnClickListener(this);
			findViewById(textView[i]).setOnClickListener(this);
			// One listener per position, so the edit dialog's result is routed back to the counter
			// it was opened for.
			mListener[i] = new CounterListener(i);
		}

		findViewById(R.id.back_to_life_counter).setOnClickListener(this);
		findViewById(R.id.menu_reset).setOnClickListener(this);

	}

	/**
	 * Passes the value entered in a SingleValueEditDialog to updateCounter for the fixed position
	 * it was created with.
	 */
	private class CounterListener implements SingleValueEditDialog.ValueEditListener {
		private int position;

		public CounterListener(int position) {
			this.position = position;
		}

		@Override
		public void onValueUpdated(int value) {
			updateCounter(position, value);
		}
	}

	private Context getContext() {
		return mRootView.getContext();
	}

	private View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_to_life_counter) {
            this.mParent.showLifeCounter();
		} else if (v.getId() == R.id.menu_reset) {
			showConfirmationDialog();
		}
		// Searches the three id arrays in parallel; the first match handles the click and returns,
		// so only one counter changes per click.
		for (int i = 0; i < NUM_COUNTERS; i++) {
			if (v.getId() == buttonsAdd[i]) {
				counter[i]++;
				((TextView) findViewById(textView[i])).setText(String
						.valueOf(counter[i]));
				return;
			} else if (v.getId() == buttonsSubstract[i]) {
				counter[i]--;
				// Clamps at zero, so decrementing a counter at 0 gives -1, which is reset to 0.
				if (counter[i] < 0) {
					counter[i] = 0;
				}
				((TextView) findViewById(textView[i])).setText(String
						.valueOf(counter[i]));
				return;
			} else if (v.getId() == textView[i]) {
				// The dialog starts at the current value and is titled with the counter's
				// localized label; the new value returns through mListener[i].
				new SingleValueEditDialog(getContext(), mListener[i],
						counter[i], getString(stringRes[i]), true).show();
				return;
			}
		}

	}

	/**
	 * Resetting every counter needs confirmation, and the dialog cannot be dismissed without
	 * choosing an answer.
	 */
	private void showConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getString(R.string.confirm_clear_pool))
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								clearCells();
							}
						})
				.setNegativeButton(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private String getString(int id) {
		return getContext().getString(id);
	}

	/**
	 * Zeroes every counter and refreshes its view; nothing is written to preferences here.
	 */
	private void clearCells() {
		for (int i = 0; i < NUM_COUNTERS; i++) {
			counter[i] = 0;
			((TextView) findViewById(textView[i])).setText(String
					.valueOf(counter[i]));
		}
	}

	/**
	 * position must be 0 to 6. Negative values are stored as 0, so -3 becomes 0 before the view is
	 * updated.
	 */
	public void updateCounter(int position, int value) {
		counter[position] = value;

		if (counter[position] < 0) {
			counter[position] = 0;
		}
		((TextView) findViewById(textView[position])).setText(String
				.valueOf(counter[position]));
	}

	public void updatePlayerName(String name) {
		((TextView)findViewById(R.id.player_name)).setText(name);
	}

    /**
     * For the player at position 1, counter 3 is stored as "mana_pool_value_1_3"; the caller must
     * commit or apply the editor.
     */
    public void saveStatus(SharedPreferences.Editor editor) {
        for (int i = 0; i < NUM_COUNTERS; i++) {
            editor.putInt(SETTING_MANA_POOL_VALUE + mParent.getPosition() + "_" + i, counter[i]);
		}
    }

    /**
     * Missing keys read as 0. Going through updateCounter clamps negative values and refreshes
     * each view, so onViewCreated must have run first.
     */
    public void restoreStatus(SharedPreferences settings) {
        for (int i = 0; i < NUM_COUNTERS; i++) {
            updateCounter(
                    i,
                    settings.getInt(SETTING_MANA_POOL_VALUE + mParent.getPosition() + "_"
                            + i, 0));
        }
	}

	/**
	 * Clears the counters directly, without the confirmation dialog that the reset button shows.
	 */
	public void startNewGame() {
		clearCells();
	}


}
