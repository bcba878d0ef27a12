/*
 * Implemented by the screen that owns the tabs. Each Tab finds its views through findViewById,
 * takes its label colors from the four color getters, and reports clicks to onTabChanged with its
 * label id.
 */
package net.brisavia.android.mtg.utils;

import android.view.View;

/**
 * Interface to implement by the class managing tabs.
 */
public interface TabManager {
    public void onTabChanged(int tabId);

    public int getBgUnselectedColor();

    public int getBgSelectedColor();

    public int getTextUnselectedColor();

    public int getTextSelectedColor();

    public <T extends View> T findViewById(int resId);

    public boolean isProVersion();
}
