/*
 * Placeholder fragment whose only job is to supply the empty layout to its base class.
 */
package net.brisavia.android.mtg.utils;

import net.brisavia.android.mtg.R;

public class EmptyFragment extends MtgBaseFragment {
    @Override
    protected int getFragmentResId() {
        return R.layout.empty;
    }
}
