/*
 * Callbacks that the search controllers and the random search task need from the screen hosting
 * them: UI-thread posting, view lookup, content access and opening cards. SearchFragment
 * implements it.
 */
package net.brisavia.android.mtg.search;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public interface SearchControllerListener extends QuickActionViewListener {
    void runOnUiThread(Runnable runnable);

    void finish();

    Activity getActivity();

    ContentResolver getContentResolver();

    void enableControls(boolean enabled);

    <T extends View> T findViewById(int id);

    boolean isProVersion();

    /**
     * position indexes cardList: controllers pass the list position minus one, and the random task
     * passes 0.
     */
    void openCardActivity(CardList cardList, int position);

    Context getContext();

    void openInBrowser(String url);

    void openSingleCardActivity(long cardId);
}
