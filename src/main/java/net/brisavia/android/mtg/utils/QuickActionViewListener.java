/*
 * Callback for quick action icon touches; it receives the icon's parent row view and the row
 * position bound by wrapQuickActionListener.
 */
package net.brisavia.android.mtg.utils;

import android.view.View;

public interface QuickActionViewListener {
    public void onQuickActionClicked(View v, int position);
}
