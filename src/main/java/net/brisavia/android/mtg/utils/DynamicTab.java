/*
 * Tab whose content layout is inflated on first selection and added to the container passed to the
 * constructor. The inflated view is then reused. Subclasses receive it through onViewSelected on
 * every selection, before the base selection logic runs.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DynamicTab extends Tab {

    private ViewGroup mRootTabView;
    private int mLayoutResId;

	public DynamicTab(TabManager tabManager, int id, int layoutId, ViewGroup tabView) {
        super(tabManager, id, 0);
        mRootTabView = tabView;
        mLayoutResId = layoutId;
	}

	@Override
	public void onSelected() {
        // Inflation happens only once; later selections reuse the existing view instead of adding
        // another copy to the container.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(getContext()).inflate(mLayoutResId, null);
            mRootTabView.addView(mLayoutView);
        }
        onViewSelected(mLayoutView);
        super.onSelected();
	}

    protected abstract void onViewSelected(View layoutView);

    protected Context getContext() {
		// The context comes from the tab's text view, which the base Tab holds.
		return mTextView.getContext();
	}
	
	protected String getString(int resId) {
		return getContext().getString(resId);
	}

    /**
     * Returns null until the tab has been selected once.
     */
    protected View findViewById(int resId) {
        return (mLayoutView == null ? null : mLayoutView.findViewById(resId));
    }
}
