/*
 * Base activity that puts a main fragment of type F into the main container and, when the layout
 * has a detail pane, a detail fragment. Format-details, search and single-card requests replace
 * the detail fragment when a pane exists and otherwise fall back to the superclass. Profile
 * requests always start the profile details activity. afterCreate must run before the methods that
 * delegate to the main fragment, such as the menu selector, the action bar selector check and the
 * title.
 */
package net.brisavia.android.mtg.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.format.FormatDetailsFragment;
import net.brisavia.android.mtg.profiles.ProfileDetailsActivity;
import net.brisavia.android.mtg.profiles.ProfileManagerListener;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.SearchFragment;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public abstract class MtgBaseActivity<F extends MtgBaseFragment> extends MtgBaseBaseActivity implements DialogInterface.OnClickListener, ProfileManagerListener {

    /**
     * Null until afterCreate installs it, so the methods that delegate to it need afterCreate to
     * have run first.
     */
    private F mMainFragment;

    protected boolean mRegisterForHome = true;

    protected abstract F createMainFragment();

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The main fragment goes in first. When a detail pane exists, it gets the subclass's
        // details fragment, or an EmptyFragment when hasInfoForDetailFragment returns false.
        setMainFragment(createMainFragment());
        if (hasDetailFragment()) {
            if (hasInfoForDetailFragment()) setDetailsFragment(createDetailsFragment());
            else setDetailsFragment(new EmptyFragment());
        }
    }

    /**
     * Final, so subclasses choose the layout only through useSingleFragmentOnTablets.
     */
    @Override
    protected final int getLayoutResId() {
        if (useSingleFragmentOnTablets()) return R.layout.mtg_default_single;
        else return R.layout.mtg_default;
    }

    /**
     * The default gives subclasses that do not override this an empty detail pane.
     */
    protected MtgBaseFragment createDetailsFragment() {
        return new EmptyFragment();
    }

    @Override
	protected Dialog createMenuSelector() {
        return getMainFragment().createMenuSelector();
    }

    @Override
	protected boolean usingSelectorOnActionBar() {
        return getMainFragment().usingSelectorOnActionBar();
    }

    protected void setMainFragment(F fragment) {
        mMainFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_main, fragment);
        // commitAllowingStateLoss lets this run after state has been saved without throwing. A
        // menu refresh is then queued on the UI thread.
        ft.commitAllowingStateLoss();
        runOnUiThread(mUpdateMenuRunnable);
    }

    public void removeDetailsFragment() {
        // Does nothing without a detail pane. Unlike setMainFragment, it uses plain commit, which
        // throws if state has already been saved.
        if (hasDetailFragment()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment detail = supportFragmentManager.findFragmentById(R.id.fragment_detail);
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.remove(detail);
            ft.commit();
        }
    }

    @Override
    protected final F getMainFragment() {
        return mMainFragment;
    }

    @Override
    public void openFormatDetails(int id) {
        if (hasDetailFragment()) {
            Bundle args = new Bundle();
            args.putInt(FormatDetailsFragment.ARGUMENT_FORMAT_INT, id);
            setDetailsFragment(FormatDetailsFragment.newInstance(args));
        } else super.openFormatDetails(id);
    }

    @Override
    public void openProfileById(long id) {
        Intent openProfile = new Intent(getContext(), ProfileDetailsActivity.class);
        openProfile.putExtra(ProfileDetailsActivity.EXTRA_PLAYER_ID, id);
        // REORDER_TO_FRONT brings an existing profile details activity forward instead of stacking
        // another.
        openProfile.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(openProfile);
    }

    @Override
    public void createNewProfile() {
        ContentResolver cr = getContentResolver();
        // Inserts an empty player row and opens it by the id in the returned URI's last segment. A
        // URI ending in /42 opens profile 42.
        Uri uri = cr.insert(MtgTrackerContentProvider.Players.getContentUri(), new ContentValues());
        openProfileById(Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public void onProfileDeleted(long id) {
        // Finishes the activity for any deleted id.
        finish();
    }

    @Override
    protected void openSearchActivity() {
        if (hasDetailFragment()) {
            Bundle args = new Bundle();
            args.putBoolean(SearchFragment.SAVE_STATUS, true);
            setDetailsFragment(SearchFragment.newInstance(args));
        } else super.openSearchActivity();
    }

    @Override
    public void openSingleCardActivity(String cardName) {
        if (hasDetailFragment()) {
            setDetailsFragment(CardFragment.newInstance(cardName, null));
        } else super.openSingleCardActivity(cardName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The card list is saved and restored only while the detail fragment is a CardFragment.
        if (getDetailsFragment() instanceof CardFragment) CardActivity.saveCurrentList(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (getDetailsFragment() instanceof CardFragment) CardActivity.restoreList(savedInstanceState);
    }

    /**
     * Hook for subclasses; the base version ignores the flag.
     */
    public void enableControls(boolean enable) {
        //Does nothing.
    }

    /**
     * Returning false makes afterCreate show an EmptyFragment in the detail pane instead of
     * createDetailsFragment's result.
     */
    protected boolean hasInfoForDetailFragment() {
        return true;
    }

    @Override
    protected String getMainTitle() {
        return getMainFragment().getTitle();
    }

    protected boolean useSingleFragmentOnTablets() {
        return false;
    }

    public static int getPrimaryColor (Context context) {
        // Inflates a dashboard item on every call and returns its text colour, so the result
        // follows the theme of the given context.
        View v = View.inflate(context, R.layout.dashboard_item, null);
        TextView tv = (TextView) v.findViewById(R.id.dashboard_text);
        return tv.getCurrentTextColor();
    }

    @Override
    public void onProfileNameChanged(long id) {
    }
}
