/*
 * Library tab of the play simulator: it reuses the hand layout, swaps the draw-hand controls for
 * the draw-card controls, and drives a LibraryAdapter. One button toggles the library between
 * hidden and revealed. In revealed mode a filter box narrows the list, and a tapped row goes to
 * the base fragment's handler with its index in the full library. In hidden mode a tap only
 * reveals or hides that one card. The shuffle button hands off to PlaySimulatorDao.
 */
package net.brisavia.android.mtg.deck.play;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;

public class LibraryFragment extends PlaySimulatorBaseFragment implements
		View.OnClickListener, TextWatcher {

	public static Fragment newInstance() {
		return new LibraryFragment();
	}

	@Override
	protected PlayLocation getPlayLocation() {
		return PlayLocation.Library;
	}

	@Override
	protected int getFragmentResId() {
		return R.layout.fragment_play_hand;
	}

	@Override
	protected void onDeckIsReady() {
		getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void recreateAdapter() {
		LibraryAdapter adapter = new LibraryAdapter(this, getContext());
		setAdapter(adapter);
		// Keeps the button label and the filter's visibility in step with the new adapter's mode.
		updateButtons(adapter.getShowCards());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		LibraryAdapter adapter = (LibraryAdapter) getAdapter();

		if (adapter.getShowCards()) {
			// The base handler is given an index into the full library, so the position of a row
			// in the filtered list is translated first.
			int mockPosition = adapter.getRealPosition(position);
			super.onItemClick(parent, v, mockPosition, id);
		} else
			adapter.toggleRevealCard(position);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.findViewById(R.id.playSimulatorDrawHandLayout).setVisibility(
				View.GONE);
		this.findViewById(R.id.playSimulatorDrawCardLayout).setVisibility(
				View.VISIBLE);

		Button shuffleButton = (Button) findViewById(R.id.playSimulatorShuffleLibrary);

		((EditText) findViewById(R.id.playSimulatorFilter)).addTextChangedListener(this);
		shuffleButton.setOnClickListener(this);

		((LibraryAdapter) getAdapter()).setShowCards(false);
	}

	private void updateButtons(boolean checked) {
		Button showButton = (Button) findViewById(R.id.playSimulatorDrawDard);
		showButton.setText(checked ? R.string.hide_library
				: R.string.reveal_library);
		showButton.setOnClickListener(this);

		EditText filter = (EditText) findViewById(R.id.playSimulatorFilter);
		if (checked)
			filter.setVisibility(View.VISIBLE);
		else {
			// Clearing the text fires afterTextChanged once the watcher is registered, which
			// resets the adapter to the full library.
			filter.setText("");
			filter.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playSimulatorDrawDard) {
			LibraryAdapter adapter = (LibraryAdapter) getAdapter();
			// The new mode is the inverse of the adapter's current one, and both the controls and
			// the adapter are switched to it.
			boolean showMode = !adapter.getShowCards();
			updateButtons(showMode);
			adapter.setShowCards(showMode);
		} else if (v.getId() == R.id.playSimulatorShuffleLibrary)
			PlaySimulatorDao.shuffleLibrary(getContext());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The whole text is re-read on each change. Since setFilter always filters the full
		// library, edits need no incremental state.
		String filter = ((EditText) findViewById(R.id.playSimulatorFilter))
				.getText().toString();
		((LibraryAdapter) getAdapter()).setFilter(filter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}
}
