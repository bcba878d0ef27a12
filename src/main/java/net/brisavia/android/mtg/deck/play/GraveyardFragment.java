/*
 * Shows the graveyard zone as a plain play-simulator list with its own layout and location.
 */
package net.brisavia.android.mtg.deck.play;

import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;

public class GraveyardFragment extends PlaySimulatorBaseFragment {

    public static Fragment newInstance() {
        return new GraveyardFragment();
    }

    @Override
    protected PlayLocation getPlayLocation() {
        return PlayLocation.Graveyard;
    }

    @Override
    protected int getFragmentResId() {
        // ExiledFragment uses this same layout.
        return R.layout.fragment_play_graveyard;
    }
}
