/*
 * Hosts the card search screen with SearchFragment as its main pane. The detail pane is built from
 * the same intent extras: a CardFragment, or an EmptyFragment when there are none. On a two-pane
 * layout, picking a result swaps the detail card and highlights its row; otherwise the parent
 * handles it. Search status is saved and restored by the fragment around instance-state callbacks,
 * and configuration changes flag RESTORE_STATUS on the intent.
 */
package net.brisavia.android.mtg.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.EmptyFragment;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class CardSearchActivity extends MtgBaseActivity<SearchFragment> {


    public static final String BASIC_CURSOR_RESULT = "param.basic.cursor.preload";

    public static final String SEARCH_STRING = "search_string";

    @Override
    protected SearchFragment createMainFragment() {
        Bundle extras = getIntent().getExtras();
        // Passes the whole extras bundle, which may be null.
        return SearchFragment.newInstance(extras);
    }

    @Override
    protected MtgBaseFragment createDetailsFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return new EmptyFragment();
        } else {
            return CardFragment.newInstance(getIntent().getExtras());
        }
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent() see the new intent's extras.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The search state is kept by the fragment itself, not written to outState.
        getMainFragment().saveSearchStatus();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getMainFragment().restoreSearchStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_card_view_details || id == R.id.menu_card_view_image) {

            // Same mapping as in CardActivity: details writes 0 and image writes 1, shared through
            // the same preference key.
            int selected = id == R.id.menu_card_view_details ? 0 : 1;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(CardFragment.CARD_DETAIL_LAST_TAB, selected);
            edit.commit();

            EventBus.getDefault().post(new MtgBaseBaseActivity.Event(MtgBaseBaseActivity.DEFAULT_TAB_CHANGED));

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // The flag goes on the intent before super runs, so code reading it during the
        // configuration change finds RESTORE_STATUS set.
        getIntent().putExtra(SearchFragment.RESTORE_STATUS, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void openCardActivity(CardList list, int position) {
        // On two panes the card is shown by name and set code. The result row is then selected by
        // matching the "name" column to that name.
        if (hasDetailFragment()) {
            MtgBaseFragment cardFragment = CardFragment.newInstance(list.getCardName(position), list
                    .getCardSet(position));

            setDetailsFragment(cardFragment);

            getMainFragment().setItemSelected(
                    "name",
                    list.getCardName(position)
            );
        } else {
            super.openCardActivity(list, position);
        }
    }


}
