/*
 * Base for the card fragment's tabs: it keeps the owning CardFragment so subclasses can call it,
 * and makes every tab a click listener.
 */
package net.brisavia.android.mtg.search.card;

import android.view.View;
import android.view.ViewGroup;

import net.brisavia.android.mtg.utils.DynamicTab;

public abstract class CardGenericTab extends DynamicTab implements View.OnClickListener {
    protected CardFragment mFragment;

    public CardGenericTab(CardFragment fragment, int id, int layoutResId, ViewGroup root) {
        super(fragment, id, layoutResId, root);
        mFragment = fragment;
    }
}
