/*
 * Serves as the common base for the app's activities. onCreate is final: it applies the saved
 * theme, sets up the in-app billing helper, records top-level activities in preferences and wires
 * the navigation drawer, then hands off to the subclass's afterCreate and finally configures the
 * toolbar. Subclasses answer a few abstract questions (layout, top-level status, title, main
 * fragment). Several open* helpers use hasDetailFragment to choose between swapping a fragment
 * into the R.id.fragment_detail pane of a two-pane layout and starting a separate activity. Up
 * navigation from screens that are not top-level returns through the class name stored under
 * LAST_ACTIVITY_CLASS. Each onResume reapplies the screen-on and rotation preferences and counts
 * toward a rating prompt, which is governed by a static counter and two stored preferences.
 */
package net.brisavia.android.mtg.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.android.mtg.Application;
import net.brisavia.android.mtg.MTGTrackerActivity;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.StatsActivity;
import net.brisavia.android.mtg.TradeActivity;
import net.brisavia.android.mtg.cardlists.CardListActivity;
import net.brisavia.android.mtg.cardlists.CardListFragment;
import net.brisavia.android.mtg.cardlists.CardListPhoneActivity;
import net.brisavia.android.mtg.cardlists.CardListsListActivity;
import net.brisavia.android.mtg.cardlists.CardListsListFragment;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.dao.GamesDao;
import net.brisavia.android.mtg.deck.DeckListFragment;
import net.brisavia.android.mtg.deck.DeckUtils;
import net.brisavia.android.mtg.deck.DecksActivity;
import net.brisavia.android.mtg.deck.SingleDeckActivity;
import net.brisavia.android.mtg.format.FormatCardList;
import net.brisavia.android.mtg.format.FormatDetailsActivity;
import net.brisavia.android.mtg.format.FormatDetailsFragment;
import net.brisavia.android.mtg.format.FormatListActivity;
import net.brisavia.android.mtg.format.FormatListFragment;
import net.brisavia.android.mtg.game.PlayerLifeActivity;
import net.brisavia.android.mtg.profiles.ProfilesActivity;
import net.brisavia.android.mtg.profiles.ProfilesFragment;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.CardSearchActivity;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.SearchFragment;
import net.brisavia.android.mtg.search.SingleCardList;
import net.brisavia.android.mtg.search.card.CardFragment;
import net.brisavia.android.mtg.search.card.CardFragmentListener;
import net.brisavia.android.mtg.search.card.CardSetFormatActivity;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.search.shared.CursorCardList;
import net.brisavia.android.mtg.stats.StatsFragment;
import net.brisavia.android.mtg.trade.TradeFragment;
import net.brisavia.android.mtg.utils.iab.IabHelper;
import net.brisavia.android.mtg.utils.iab.IabHelperFactory;

/**
 * Base class that can be used by any activity, it includes the support for the three line menu on
 * the top of the app and it can handle a detail fragment.
 */
public abstract class MtgBaseBaseActivity extends AppCompatActivity implements CardFragmentListener {

    /**
     * Request code that onActivityResult uses to send a result to the billing helper instead of
     * the superclass.
     */
    public static final int IAB_REQUEST_CODE = 6;
    /**
     * Request code passed by openSetsLegal when it starts the set/format screen for a result.
     */
    public static final int ACTIVITY_SETS_FORMATS = 2;

    /**
     * Static, so every instance in the process shares one count of maybeShowRateUsDialog calls; it
     * is only ever incremented, so it starts again from zero only when the process restarts.
     */
    private static int sTriesCounter = 0;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms; the product fits in an int before it is widened to
     * long.
     */
    private static final long MILISECONDS_IN_A_DAY = 1000 * 60 * 60 * 24;
    /**
     * Once this is true, shouldShowRateUsDialog returns false for good; a No answer sets it, and
     * so does opening the store page.
     */
    private static final String PREF_USER_DECLINED_RATING = "net.brisavia.mtg.userDeclinedRating.boolean";
    /**
     * Earliest wall-clock time in ms at which the prompt may appear again; it is written as now
     * plus one day whenever the dialog is postponed or dismissed.
     */
    private static final String PREF_MIN_TIMESTAMP_RATING = "net.brisavia.mtg.minTimestampRating.long";

    /**
     * Public string names; none of them is read inside this class.
     */
    public static final String ACTION_DECKS_CHANGED = "net.brisavia.mtg.action.decks.changed";
    public static final String ACTION_CARDLISTS_CHANGED = "net.brisavia.mtg.action.cardlists.changed";
    public static final String PRICE_ENGINE_CHANGED = "price.engine.changed";
    public static final String DEFAULT_TAB_CHANGED = "default.tab.changed.event";
    public static final String SET_SELECTED = "set.selected.event";

    /**
     * Pairs a name with an optional Bundle; the name is final but the bundle can be replaced after
     * construction, and the one-argument constructor leaves it null.
     */
    public static class Event {

        public final String name;
        public Bundle bundle;

        public Event(String name) {
            this(name, null);
        }

        public Event(String name, Bundle bundle) {
            this.name = name;
            this.bundle = bundle;
        }

    }

    /**
     * Static and public, so the value set by the most recent onCreate applies to every activity:
     * simple_list_item_1 for the light theme, simple_dropdown_item_1line for any other.
     */
    public static int mDropdownItemResId = android.R.layout.simple_list_item_1;
    /**
     * Created only for top-level activities in onCreate and null otherwise; onOptionsItemSelected
     * and onPostCreate rely on that null to tell the two kinds apart.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Held so the dice result handlers can dismiss the popup; replaced on each showDicePopUp call.
     */
    private CustomPopupWindow mDiceMenu;
    /**
     * True when the package name ends in "pro" (case-sensitive); when true, onCreate also asks the
     * Application to validate the license.
     */
    public boolean mIsProVersion;
    /**
     * One generator shared by the coin, the planechase die and the numbered dice.
     */
    private Random mRandom = new Random();
    /**
     * Rebuilt by createMenuSelector on every click of the selector label, so a fresh dialog is
     * shown each time.
     */
    private Dialog mSelectorDialog;
    /**
     * Stays null unless usingSelectorOnActionBar returns true; setMenuSelectorText checks for
     * that.
     */
    private TextView mToolbarMenuSelector;

    /**
     * Pending transactions are flushed first so that a fragment committed in setDetailsFragment is
     * attached before the options menu is rebuilt, which lets its menu items be included.
     */
    Runnable mUpdateMenuRunnable = new Runnable() {
        @Override
        public void run() {
            getSupportFragmentManager().executePendingTransactions();
            supportInvalidateOptionsMenu();
        }
    };

    /**
     * Obtained from IabHelperFactory in onCreate; onResume, onPause and the purchase helpers call
     * it without a null check.
     */
    protected IabHelper iabHelper;

    @Override
    protected void onPause() {
        super.onPause();
        // An IllegalArgumentException from the helper's pause step is swallowed, so pausing the
        // activity never fails on it.
        try {
            iabHelper.onPause(getApplicationContext());
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only IAB_REQUEST_CODE results go to the billing helper, along with their extras and
        // result code; every other code, ACTIVITY_SETS_FORMATS included, goes to the superclass.
        if (requestCode == IAB_REQUEST_CODE) {
            iabHelper.processIabResponse(data.getExtras(), resultCode, getApplicationContext());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openInAppBillingForItem(String itemName) {
        // Records a "purchase"/"started" analytics event for the item before the purchase flow is
        // launched.
        final TrackerWrapper tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackEvent("purchase", itemName, "started", 1);
        iabHelper.openIabForItem(itemName, this);
    }

    public boolean isItemPurchased(String item) {
        return iabHelper.isItemPurchased(item, getApplicationContext());
    }

    /**
     * Final so subclasses cannot change the order of steps: billing init, theme, license check,
     * last-activity record, content view, drawer, afterCreate, then setupActionBar. Subclasses
     * hook in through afterCreate, which therefore runs before the title or selector is
     * configured.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onResume and onPause run, because both call it.
        iabHelper = IabHelperFactory.getInstance();
        iabHelper.init(getApplicationContext());

        // Must be before set content view, otherwise the theme won't be applied.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String theme = preferences.getString(Settings.SETTING_THEME, Settings.THEME_LIGHT);
        // Any stored value other than THEME_LIGHT selects the dark theme and the dropdown item
        // layout.
        if (theme.equals(Settings.THEME_LIGHT)) {
            setTheme(R.style.AppThemeLight);
            mDropdownItemResId = android.R.layout.simple_list_item_1;
        } else {
            setTheme(R.style.AppThemeDark);
            mDropdownItemResId = android.R.layout.simple_dropdown_item_1line;
        }
        mIsProVersion = getApplication().getPackageName().endsWith("pro");
        if (mIsProVersion) {
            ((Application) getApplication()).validateLicense(this);
        }

        // Only top-level activities are recorded, so unwindToLastTopLevelActivity always goes back
        // to a screen of that kind; commit writes synchronously, so the value is in place before
        // any later read.
        if (isTopLevelActivity()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().
                    putString(LAST_ACTIVITY_CLASS, this.getClass().getName()).commit();
        }

        // Goes through the overridden setContentView below, which installs the toolbar as the
        // support action bar.
        setContentView(getLayoutResId());

        if (isTopLevelActivity()) {
            // Top-level layouts must contain drawer_layout and drawerMenu; otherwise findViewById
            // returns null and the calls that follow throw.
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            TypedValue typedvalueattr = new TypedValue();
            // With resolveRefs true, the resource id behind colorBackground is resolved and then
            // looked up as a color for the drawer panel's background.
            getTheme().resolveAttribute(android.R.attr.colorBackground, typedvalueattr, true);
            findViewById(R.id.drawerMenu).setBackgroundColor(getResources().getColor(typedvalueattr.resourceId));
            // The app name is used as both the open and the close accessibility description.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Invalidating the menu when the drawer closes and again when it opens lets
                    // the options menu be rebuilt for the drawer's new state.
                    supportInvalidateOptionsMenu();
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    hideKeyboard();
                    supportInvalidateOptionsMenu();
                }

            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            new MtgMenuDrawerWrapper(this, mDrawerLayout);
        }

        // Subclass setup runs once the drawer exists but before setupActionBar.
        afterCreate(savedInstanceState);
        setupActionBar();
    }

    /**
     * Repeats the toolbar setup already done by setContentView, then picks either a clickable
     * selector label or a plain title.
     */
    protected void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setSupportActionBar(toolbar);
        // In selector mode the built-in title is hidden and the toolbar's custom view and selector
        // label are shown. Subclasses that choose this mode must override createMenuSelector,
        // since its default returns null and the click handler calls show on the result.
        if (usingSelectorOnActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            final View titleView = toolbar.findViewById(R.id.action_bar_custom_view);
            titleView.setVisibility(View.VISIBLE);
            mToolbarMenuSelector = (TextView) toolbar.findViewById(R.id.menu_selector);
            mToolbarMenuSelector.setVisibility(View.VISIBLE);
            mToolbarMenuSelector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSelectorDialog = createMenuSelector();
                    mSelectorDialog.show();
                }

            });
        } else {
            String title = getMainTitle();
            // A null or empty title hides the title area rather than showing it blank.
            if (title != null && title.length() > 0) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(getMainTitle());
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Does nothing when the selector was never set up, so callers don't have to check the mode
     * first.
     */
    public void setMenuSelectorText(String text) {
        if (mToolbarMenuSelector != null) {
            mToolbarMenuSelector.setText(text);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state is restored; activities without a drawer skip
        // this.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * Every layout passed here must contain R.id.toolbar. It becomes the support action bar, with
     * up and home enabled, before any subclass code calls getSupportActionBar.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        final Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
    }

    /**
     * true is the activity is the top of the stack of the 3 line menu, returning to this activity
     * with the back button should quit the activity.
     */
    protected abstract boolean isTopLevelActivity();

    /**
     * Returns the MtgBaseFragment if any, needed to get data from the fragment when handling the
     * menu button.
     */
    protected abstract MtgBaseFragment getMainFragment();

    /**
     * Gets title to be used on the action bar, when {@link #usingSelectorOnActionBar()} returns
     * false.
     */
    protected abstract String getMainTitle();

    /**
     * Called by the onCreate method of the Base class, should be implemented in a way that you can
     * initialize your views and read any possible extras.
     *
     * @param savedInstanceState Original saved instance state of onCreate as was passed by the
     *                           system.
     */
    protected abstract void afterCreate(Bundle savedInstanceState);

    /**
     * Used when {@link #usingSelectorOnActionBar()} return true, must create and return the Dialog
     * to be used in the selector and prepare it to be displayed as soon as it returns.
     */
    protected Dialog createMenuSelector() {
        // Subclasses that return true from usingSelectorOnActionBar must return a ready, non-null
        // dialog here.
        return null;
    }

    /**
     * Layout inflated by onCreate; it needs R.id.toolbar, and top-level activities also need
     * drawer_layout and drawerMenu.
     */
    protected abstract int getLayoutResId();

    /**
     * Whether an option from the drawer menu should be shown as a fragment on the detail fragment,
     * the default behavior is to open the fragment as a new activity.
     */
    public boolean openDrawerOptionOnDetailFragment() {
        // Returning true lets the open* drawer helpers replace the detail pane, but they still do
        // so only when hasDetailFragment is true.
        return false;
    }

    /**
     * If usingSelectorOnActionBar() return true, implement the method in the sub class to handle
     * when a selector has a selected item.
     *
     * @param position
     */
    public void onSetSelected(int position) {

    }

    /**
     * The default of false keeps the plain title; overriding it to return true switches
     * setupActionBar to selector mode.
     */
    protected boolean usingSelectorOnActionBar() {
        return false;
    }

    /**
     * True only for MTGTrackerActivity and its subclasses, the same class
     * unwindToLastTopLevelActivity falls back to.
     */
    protected boolean isDashboard() {
        return this instanceof MTGTrackerActivity;
    }

    /**
     * Returns the application context rather than the activity, so it suits preferences and data
     * access but not dialogs or views.
     */
    public Context getContext() {
        return this.getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window flags and orientation are reapplied on every resume, so changes made in Settings
        // take effect when the user returns.
        iabHelper.onResume(getApplicationContext());
        // Set the stay awake flag
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Missing keys default to true, meaning the screen stays on and rotation is allowed.
        if (sharedPreferences.getBoolean("stay_awake", true)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Set the screen orientation flag
        if (sharedPreferences.getBoolean("allow_rotation", true)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // NOSENSOR sets the orientation without reference to the physical orientation sensor.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        // Runs on every resume, and that is what advances the static try counter.
        maybeShowRateUsDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // The search key is consumed on both its down and up events, but only the down event opens
        // search, so one press opens it once.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.openSearchActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Opens the given URL in a browser
     */
    public void openInBrowser(String url) {
        // A null URL is ignored; any other string is parsed and sent as ACTION_VIEW, and
        // startActivity throws ActivityNotFoundException if nothing can handle it.
        if (url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void openSearchActivity() {
        openSearchActivity(null);
    }

    /**
     * Open the search activity
     */
    public void openSearchActivity(String text) {
        // REORDER_TO_FRONT brings an existing search activity forward instead of stacking a new
        // one; the search string extra is added only when the text is non-empty.
        Intent intent = new Intent(this, CardSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (text != null && text.length() > 0) {
            intent.putExtra("search_string", text);
        }
        this.startActivity(intent);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every activity gets the general menu; onOptionsItemSelected handles its item ids.
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general, menu);
        return true;
    }

    /**
     * Simulates the flipping of a coin and displays the results to the user
     */
    private void flipCoin() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        ImageView imageView = new ImageView(this);
        // nextBoolean gives heads or tails with equal chance.
        if (mRandom.nextBoolean()) {
            imageView.setImageResource(R.drawable.quarter_head);
            dlgAlert.setTitle(getText(R.string.head));
        } else {
            imageView.setImageResource(R.drawable.quarter_tail);
            dlgAlert.setTitle(getText(R.string.tails));
        }
        dlgAlert.setView(imageView);
        dlgAlert.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlgAlert.create().show();
    }

    /**
     * Creates a Popup to roll and display dice, it can simulate the different dice used to play as
     * well as the planechase dice and a coin flip.
     */
    protected void showDicePopUp(View anchor) {
        // A new popup is built on each call and stored in mDiceMenu so the click handlers can
        // dismiss it.
        mDiceMenu = new CustomPopupWindow(anchor);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDiceDialogClick(v);
            }
        };
        mDiceMenu.setContentView(R.layout.dice);
        // All six buttons share one listener, which dispatches on the view id.
        mDiceMenu.findViewById(R.id.dice_4).setOnClickListener(listener);
        mDiceMenu.findViewById(R.id.dice_6).setOnClickListener(listener);
        mDiceMenu.findViewById(R.id.dice_10).setOnClickListener(listener);
        mDiceMenu.findViewById(R.id.dice_20).setOnClickListener(listener);
        mDiceMenu.findViewById(R.id.planeswalker_dice).setOnClickListener(listener);
        mDiceMenu.findViewById(R.id.coin).setOnClickListener(listener);
        mDiceMenu.showLikeQuickAction();
    }

    /**
     * Click event sent by the dice popup buttons, checks which one is being clicked and rolls the
     * correct dice or flips the coin.
     *
     * @param view
     */
    public void onDiceDialogClick(View view) {
        // Numbered dice dismiss the popup inside displayDiceResult; the planechase die and the
        // coin dismiss it here before showing their own dialog.
        if (view.getId() == R.id.dice_4) {
            displayDiceResult(4);
        } else if (view.getId() == R.id.dice_6) {
            displayDiceResult(6);
        } else if (view.getId() == R.id.dice_10) {
            displayDiceResult(10);
        } else if (view.getId() == R.id.dice_20) {
            displayDiceResult(20);
        } else if (view.getId() == R.id.planeswalker_dice) {
            mDiceMenu.dismiss();
            rollPlanechaseDice();
        } else if (view.getId() == R.id.coin) {
            mDiceMenu.dismiss();
            flipCoin();
        }
    }

    /**
     * Roll a six sided planechase dice that shows a plane, a chaos or an empty face. Displays the
     * results to the user.
     */
    protected void rollPlanechaseDice() {
        // nextInt(6) yields 0 to 5: 0 is the plane face, 1 is chaos and 2 through 5 are blank,
        // which gives odds of 1/6, 1/6 and 4/6.
        int roll = mRandom.nextInt(6);
        int resId;
        switch (roll) {
            case 0:
                resId = R.drawable.planeswalker_dice_plane;
                break;
            case 1:
                resId = R.drawable.planeswalker_dice_chaos;
                break;
            default:
                resId = R.drawable.planeswalker_dice_empty;

        }
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);

        new AlertDialog.Builder(this).setView(imageView).setTitle(R.string.planechase_dice)
                .setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
    }

    /**
     * Rolls a dice with the given number of sides and displays the result.
     *
     * @param number
     */
    private void displayDiceResult(int number) {
        // nextInt(number) returns 0 to number−1, so adding one gives 1 to number; for a D20, a raw
        // 19 becomes 20.
        final int result = mRandom.nextInt(number) + 1;
        mDiceMenu.dismiss();
        final TextView view = new TextView(this);
        view.setText(String.valueOf(result));
        view.setTextSize(52);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        // The blank die face is the backdrop and the number is drawn in black on top; the title is
        // the dice_roll text followed by the die size, such as "(D20)".
        view.setBackgroundResource(R.drawable.planeswalker_dice_empty);
        new AlertDialog.Builder(this).setTitle(getString(R.string.dice_roll) + "(D" + number + ")").setView(view)
                .setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four ids it handles and false for any other, so the item can be
        // handled elsewhere.
        final int menuId = item.getItemId();
        if (menuId == R.id.menu_search) {
            openSearchActivity();
            return true;
        } else if (menuId == android.R.id.home) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onOptionsItemSelected(item);
            } else if (isTopLevelActivity()) {
                super.onBackPressed();
            } else {
                unwindToLastTopLevelActivity();
            }
            return true;
        } else if (menuId == R.id.menu_roll_dice) {
            // The content root serves as the popup's anchor.
            showDicePopUp(findViewById(android.R.id.content));
            return true;
        } else if (menuId == R.id.menu_settings) {
            this.openSettings();
            return true;
        }
        return false;
    }

    /**
     * Preference key holding the fully qualified class name of the last top-level activity
     * created; onCreate writes it.
     */
    protected static final String LAST_ACTIVITY_CLASS = "net.brisavia.android.lastTopLevelActivityClass.string";

    /**
     * Falls back to the dashboard class when nothing is stored. CLEAR_TOP finishes the activities
     * above an existing instance of the target, so Up returns to it instead of adding a copy. If
     * the stored name no longer resolves to a class, the activity simply goes back.
     */
    private void unwindToLastTopLevelActivity() {
        String dashboardClassName = MTGTrackerActivity.class.getName();
        String lastActivityClassName = PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_ACTIVITY_CLASS,
                dashboardClassName);
        try {
            Class<?> lastTopActivityClass = Class.forName(lastActivityClassName);
            Intent intent = new Intent(this, lastTopActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void addToCardList(String cardName) {
        Intent intent;
        // Two-pane layouts use CardListActivity and single-pane ones CardListPhoneActivity; both
        // open in add mode on the most recently used list, with the card name as an extra.
        if (hasDetailFragment()) {
            intent = new Intent(this, CardListActivity.class);
        } else {
            intent = new Intent(this, CardListPhoneActivity.class);
        }
        intent.putExtra(CardListFragment.MODE, CardListFragment.MODE_ADD);
        long id = CardListsDao.getLatestCardListId(this.getContext());
        intent.putExtra(CardListActivity.EXTRA_LIST_ID, id);
        intent.putExtra("card_name", cardName);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void addToDeck(String cardName) {
        // The deck id from getLatestDeckId goes under "_id", the same key openDeckActivity uses.
        Long deckId = DeckUtils.getLatestDeckId(this.getContext());
        Intent intent = new Intent(this.getContext(), SingleDeckActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("_id", deckId);
        intent.putExtra("card_name", cardName);
        this.startActivity(intent);
    }

    public void openSingleCardActivity(long id) {
        Intent intent = new Intent(this, CardActivity.class);
        // Converts the numeric id to a card name through CardUtils, since CardActivity is given a
        // name here.
        intent.putExtra("card_name", CardUtils.getCardNameById(this, String.valueOf(id)));
        startActivity(intent);
    }

    public void openSingleCardActivity(String cardName) {
        Intent intent = new Intent(this, CardActivity.class);
        // Without a non-empty name, no extra is added.
        if (cardName != null && cardName.length() > 0) {
            intent.putExtra("card_name", cardName);
        }
        startActivity(intent);
    }

    public void openCardActivity(String cardName) {
        // Two-pane layouts show the card in the detail pane with no set; single-pane layouts open
        // CardActivity by name.
        if (hasDetailFragment()) {
            setDetailsFragment(CardFragment.newInstance(cardName, null));
        } else {
            Intent intent = new Intent(this, CardActivity.class);
            intent.putExtra("card_name", cardName);
            startActivity(intent);
        }
    }

    public void openCardActivity(CardList cardList, int position) {
        // Positions whose id is negative are ignored.
        if (cardList.getCardId(position) < 0L) {
            return;
        }
        // The list is stored in CardActivity's shared slot before branching; the single-pane
        // branch here and openSetsLegal both pass only a position into that stored list.
        CardActivity.storeSharedCardList(cardList);
        if (hasDetailFragment()) {
            // In two-pane mode, cursor-backed and single-card lists reopen the search screen with
            // its state restored; format lists go to FormatDetailsActivity unless the main
            // fragment is already a FormatDetailsFragment; anything else replaces the detail pane.
            if (cardList instanceof CursorCardList || cardList instanceof SingleCardList) {
                Intent intent = new Intent(this, CardSearchActivity.class);
                intent.putExtra("card_name", cardList.getCardName(position));
                intent.putExtra(SearchFragment.RESTORE_SEARCH, true);
                intent.putExtra(SearchFragment.RESTORE_STATUS, true);
                startActivity(intent);
            } else if (cardList instanceof FormatCardList && !(getMainFragment() instanceof FormatDetailsFragment)) {
                Intent intent = new Intent(this, FormatDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(FormatDetailsFragment.ARGUMENT_FORMAT_INT,
                        ((FormatDetailsFragment) getDetailsFragment()).getCurrentFormat());
                intent.putExtra(FormatDetailsActivity.POSITION, position);
                intent.putExtra(FormatDetailsActivity.CARD_NAME, cardList.getCardName(position));
                startActivity(intent);
            } else {
                setDetailsFragment(CardFragment.newInstance(cardList.getCardName(position), cardList.getCardSet(position)));
            }
        } else {
            Intent intent = new Intent(this, CardActivity.class);
            intent.putExtra(CardFragment.CARD_POSITION, position);
            startActivity(intent);
        }
    }

    public boolean isProVersion() {
        return mIsProVersion;
    }

    /**
     * Simply runs the runnable after the delayInMillis time in a different thread using the main
     * UI thread
     *
     * @param runnable
     * @param delayInMillis
     */
    protected void runDelayedOnUiThread(final Runnable runnable, final int delayInMillis) {
        // Each call creates its own Timer thread, and cancelling it inside the task lets that
        // thread end after its single run. The runnable is posted to the UI thread, so it may
        // touch views.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(runnable);
                timer.cancel();
            }
        }, delayInMillis);
    }

    public void openFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // getPackageInfo throws when the named package is not installed; any exception
            // switches the intent from the app-scheme link to the web address.
            getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String facebookUrl = "fb://page/000000000000";
            intent.setData(Uri.parse(facebookUrl));
        } catch (final Exception e) {
            intent.setData(Uri.parse("http://www.facebook.com/examplepage"));
        }
        startActivity(intent);
    }

    public void openFormatDetails(int id) {
        // REORDER_TO_FRONT reuses an existing FormatDetailsActivity instead of stacking another
        // one.
        Intent intent = new Intent(getContext(), FormatDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(FormatDetailsFragment.ARGUMENT_FORMAT_INT, id);
        startActivity(intent);
    }

    /**
     * Shows the detail fragment
     *
     * @param fragment
     */
    public void setDetailsFragment(MtgBaseFragment fragment) {

        // commitAllowingStateLoss avoids an exception when called after state was saved, at the
        // cost of the change possibly being lost on restore. The container is then made visible in
        // case it was hidden.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_detail, fragment);
        ft.commitAllowingStateLoss();
        findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
        // execute the pending transaction and refresh the options menu
        runOnUiThread(mUpdateMenuRunnable);
    }

    public boolean hasDetailFragment() {
        // Throughout this class, the presence of the fragment_detail container is what marks a
        // two-pane layout.
        return findViewById(R.id.fragment_detail) != null;
    }

    /**
     * Gets the current detail fragment.
     */
    protected MtgBaseFragment getDetailsFragment() {
        // Returns null when the pane is empty or absent; a fragment of any other type there would
        // fail the cast.
        FragmentManager fm = getSupportFragmentManager();
        return (MtgBaseFragment) fm.findFragmentById(R.id.fragment_detail);

    }

    public void openSetsLegal(String cardName, String cardId, Serializable setArray) {
        // In two-pane mode the card is looked up by id in the shared list and opened in
        // CardActivity at that position, and Long.parseLong throws NumberFormatException if cardId
        // is not numeric. Otherwise the set/format screen is started for a result with
        // ACTIVITY_SETS_FORMATS.
        if (hasDetailFragment()) {
            CardList cardList = CardActivity.getSharedCardList();
            int position = findCardById(cardList, Long.parseLong(cardId));
            Intent intent = new Intent(this, CardActivity.class);
            intent.putExtra(CardFragment.CARD_POSITION, position);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), CardSetFormatActivity.class);
            intent.putExtra(CardSetFormatActivity.CARD_NAME, cardName);
            intent.putExtra(CardSetFormatActivity.CARD_ID, cardId);
            intent.putExtra(CardSetFormatActivity.SETS_ARRAY, setArray);
            startActivityForResult(intent, ACTIVITY_SETS_FORMATS);
        }
    }

    /**
     * Linear search by id. A null list or an id that isn't found both give position 0, so the
     * first card opens in that case; duplicate ids resolve to the first match.
     */
    private int findCardById(CardList cardList, long cardId) {
        if (cardList == null) {
            return 0;
        }
        for (int i = 0; i < cardList.getCount(); i++) {
            if (cardList.getCardId(i) == cardId) {
                return i;
            }
        }
        return 0;
    }

    public void openDeckActivity(final long id) {
        // Keyed by "_id", matching addToDeck.
        Intent intent = new Intent(this, SingleDeckActivity.class);
        intent.putExtra("_id", id);
        startActivity(intent);
    }

    public void openLifeCounter() {
        Intent intent = new Intent(this, PlayerLifeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openStats() {
        // When enable_stats is false this does nothing; a missing key counts as enabled.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.getBoolean("enable_stats", true)) {
            return;
        }
        // As in the other drawer helpers, the detail pane is used only when the subclass opts in
        // and the layout has one; otherwise the activity is started with REORDER_TO_FRONT.
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(StatsFragment.newInstance(null));
        } else {
            Intent intent = new Intent(this, StatsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openDecks() {
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(new DeckListFragment());
        } else {
            Intent intent = new Intent(this, DecksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openCardLists() {
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(CardListsListFragment.newInstance());
        } else {
            Intent intent = new Intent(this, CardListsListActivity.class);
            // Only the activity path sets view mode; the fragment path passes no mode.
            intent.putExtra(CardListFragment.MODE, CardListFragment.MODE_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openProfiles() {
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(new ProfilesFragment());
        } else {
            Intent intent = new Intent(this, ProfilesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openTrade() {
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(new TradeFragment());
        } else {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openFormats() {
        if (openDrawerOptionOnDetailFragment() && hasDetailFragment()) {
            setDetailsFragment(FormatListFragment.newInstance());
        } else {
            Intent intent = new Intent(this, FormatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCardList(long id) {
        // Defaults createList to true.
        openCardList(id, true);
    }

    public void openCardList(long id, boolean createList) {
        // Both branches forward this activity's intent data and then clear it, so a later call
        // does not forward the same data twice. Only the two-pane branch passes createList.
        if (hasDetailFragment()) {
            Intent intent = new Intent(this, CardListsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(CardListsListActivity.EXTRA_LIST_ID, id);
            intent.putExtra(CardListsListFragment.SHOULD_CREATE_LIST, createList);
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
                getIntent().setData(null);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CardListPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(CardListActivity.EXTRA_LIST_ID, id);
            if (getIntent().getData() != null) {
                intent.setData(getIntent().getData());
                getIntent().setData(null);
            }
            startActivity(intent);
        }
    }

    /**
     * Call maybeShowRateUsDialog() when you think it's time for the user to rate the app. If the
     * right time has come, he will see the Rate Us dialog
     */
    protected void maybeShowRateUsDialog() {
        // After a 200 ms delay on a Timer, the dialog is posted to the UI thread; any exception
        // thrown while showing it is dropped.
        if (shouldShowRateUsDialog()) {
            // Show the dialog a little later, once the UI thread is released.
            runDelayedOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRateUsDialog();
                    } catch (final Exception ignored) {
                        // The activity may no longer be able to show the dialog; move along.
                    }
                }
            }, 200);
        }
        // The counter is incremented after the check, so calls one to five in a process see values
        // 0 to 4 and are rejected; the sixth call is the first that can show the prompt.
        sTriesCounter++;
    }

    /**
     * Check if it's time to ask for a rating from this user.
     */
    private boolean shouldShowRateUsDialog() {
        // Wait for at least 5 tries before showing the dialog
        if (sTriesCounter < 5) {
            return false;
        }
        // Retrieve the shared preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // If the user declined to rate, then don't show the dialog
        if (preferences.getBoolean(PREF_USER_DECLINED_RATING, false)) {
            return false;
        }
        // If the user activated the "Remind me later" or dismissed the dialog
        // (back, outside click etc.)
        // then the minimum time has to pass for the dialog to pop
        final long timeToRemindLater = preferences.getLong(PREF_MIN_TIMESTAMP_RATING, System.currentTimeMillis());
        // When no timestamp is stored, the default is the time read just before, which the second
        // read cannot precede, so a first-time user passes this check.
        if (System.currentTimeMillis() < timeToRemindLater) {
            return false;
        }
        // At least three decks are required; with two decks, for example, the prompt is withheld.
        if (DecksDao.getNumDecks(getContentResolver()) <= 2) {
            return false;
        }
        // Check the games played with the app
        return GamesDao.checkGamesForRateUs(this.getContentResolver());
    }

    /**
     * Shows a Rate Us Dialog to the user
     */
    private void showRateUsDialog() {
        // Each button runs its handler and the dialog then dismisses itself, so the dismiss
        // listener also runs and moves the timestamp a day ahead even after Yes or No. The
        // declined flag set by those two answers is checked first, so they still stop the prompt
        // for good.
        final Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.rate_us_title).setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int which) {
                        openGooglePlayForRating();
                    }
                }).setNegativeButton(R.string.rate_us_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int which) {
                        onUserDeclinedRating();
                    }
                }).setNeutralButton(R.string.rate_us_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, final int which) {
                        onUserDelayedRating();
                    }
                }).create();
        // Any dismissal of the dialog delays the next prompt.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface di) {
                onUserDelayedRating();
            }
        });
        dialog.show();
    }

    protected void onUserDelayedRating() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        // Dismissing at time T stores T + 86,400,000, so the prompt can return no sooner than one
        // day later.
        editor.putLong(PREF_MIN_TIMESTAMP_RATING, System.currentTimeMillis() + MILISECONDS_IN_A_DAY);
        editor.commit();
    }

    protected void onUserDeclinedRating() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        // commit writes synchronously, so the flag is in place before the next check.
        editor.putBoolean(PREF_USER_DECLINED_RATING, true);
        editor.commit();
    }

    protected void openGooglePlayForRating() {
        // Don't ask the user again once Google Play has been opened.
        onUserDeclinedRating();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Format the market ID to open Google Play directly on the page of the app
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    private void hideKeyboard() {
    }

    public void openMenuDrawer() {
        // Only valid on top-level activities, since mDrawerLayout and mDrawerToggle are set
        // nowhere else.
        mDrawerLayout.openDrawer(Gravity.LEFT);
        mDrawerToggle.syncState();
    }

    public void onClick(DialogInterface dialog, int which) {

    }

}
