/*
 * Abstract base for life counter fragments; adds nothing to MtgBaseFragment.
 */
package net.brisavia.android.mtg.game

import net.brisavia.android.mtg.utils.MtgBaseFragment

abstract class BaseLifeCounterFragment: MtgBaseFragment()
