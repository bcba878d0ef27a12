/*
 * Shows the exiled zone as a play-simulator list, reusing the graveyard layout.
 */
package net.brisavia.android.mtg.deck.play;

import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;

public class ExiledFragment extends PlaySimulatorBaseFragment {

    public static Fragment newInstance() {
        return new ExiledFragment();
    }

    @Override
    protected PlayLocation getPlayLocation() {
        return PlayLocation.Exiled;
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_play_graveyard;
    }
}
