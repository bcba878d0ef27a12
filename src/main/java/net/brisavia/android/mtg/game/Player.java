/*
 * Runs one player's panel in a life-counter screen, holding three counters (life, poison, energy)
 * plus a mana pool handler and a general-damage handler. Button taps and vertical drags change the
 * current counter at once through updateLifeTemporary. The change is committed to that counter's
 * history later, either by a one-second Timer or by forceHistorySync, through updateHistory, which
 * refreshes the labels and tells the PlayerTrackChangeListener. At game start the player name,
 * player id and deck are read from default SharedPreferences and the content provider. saveStatus
 * and restoreStatus store the full panel state under keys ending in the player's position.
 * mCurrentTrackableValue is the shared state every edit path acts on, so switching counters
 * commits any pending change before the switch.
 */
package net.brisavia.android.mtg.game;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.view.ViewCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.game.TrackableValue.Tracker;
import net.brisavia.android.mtg.game.dialogs.PlayerInfo;
import net.brisavia.android.mtg.game.dialogs.PlayerSelectionDialog;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.SingleValueEditDialog;
import net.brisavia.android.mtg.utils.SingleValueEditDialog.ValueEditListener;

/**
 * Acts as the click listener, the touch listener and the value-edit listener for its own views, so
 * a single instance receives every input from its panel.
 */
@SuppressWarnings("deprecation")
public class Player implements OnClickListener, ValueEditListener,
        OnTouchListener {

    /**
     * Key prefixes are completed with the zero-based position, so position 0 uses
     * "current_tracked_value_p_0" and "selectedDeckId0", while getPrefsKey and getPrefsKeyId count
     * from one.
     */
    private static final String SETTINGS_TRACKED_VALUE = "current_tracked_value_p_";
    public static final String SELECTED_DECK = "selectedDeck";
    public static final String SELECTED_DECK_ID = "selectedDeckId";
    private static final String SETTINGS_GENERAL_CASTS_P = "general_casts_p_";
    private static final String SETTINGS_SHOW_MANA_POOL_P = "show_mana_pool_p_";
    /**
     * Zero-based seat index; it selects preference keys, the default name and the value passed to
     * listener callbacks.
     */
    int mPosition;
    private int mGameType;
    /**
     * Shown in mGeneralCasts, where zero is shown as empty text.
     */
    private int mGeneralCastCounter;

    /**
     * May be null when the layout has no general_cast view, so every use checks for null first.
     */
    private TextView mGeneralCasts;

    private View mRootView;
    private TextView mCurrentValueText;
    private TextView mTmpValueText;
    private TextView mLastValueText;
    private TextView mTrackedHistoryText;

    /**
     * The counter that the +/- buttons, drags and the edit dialog change; mCurrentValueText is
     * repointed to its text view whenever it switches.
     */
    TrackableValue mCurrentTrackableValue;
    /**
     * Each counter gets its image, text and divider view ids plus its Tracker kind; these ids are
     * later used to look up and animate its views.
     */
    TrackableValue mLife = new TrackableValue(
            R.id.lifeTrackerImage,
            R.id.lifeTrackerText,
            R.id.lifeTrackerDivider,
            Tracker.Life);
    TrackableValue mEnergy = new TrackableValue(
            R.id.energyTrackerImage,
            R.id.energyTrackerText,
            R.id.energyTrackerDivider,
            Tracker.Energy);
    TrackableValue mPoison = new TrackableValue(
            R.id.poisonTrackerImage,
            R.id.poisonTrackerText,
            R.id.poisonTrackerDivider,
            Tracker.Poison);
    private ManaPoolHandler mManaPoolHandler = new ManaPoolHandler();

    /**
     * Holds at most one pending delayed commit; it is cancelled before each new temporary change
     * and by forceHistorySync, so only the last change in a burst is committed.
     */
    private Timer mTimer;
    private Context mContext;
    private PlayerTrackChangeListener mListener;
    private String mDeckId;
    private String mDeckName;
    private long mPlayerId;
    private TextView mPlayerNameText;
    /**
     * Read by displayStars: more than one win shows star2, exactly one shows star1.
     */
    int numGamesWon;

    /**
     * Static, so they are shared by every Player instance and loaded only by the first
     * initialSetup call.
     */
    private static Drawable star1;
    private static Drawable star2;

    private String mDisplayName;
    private ScrollView mScrollView;
    private EdhHandler mEdhHandler;
    private int mTextColorPrimary;
    /**
     * Kept in step with the viewFlipper: true while the mana pool side is showing; each
     * showNext/showPrevious call here also updates it.
     */
    private boolean mShowingManaPool;

    /**
     * initialSetup must run before startNewGame, because startNewGame needs mContext, mRootView
     * and the looked-up views; the flipper animations also need mContext, which initialSetup sets.
     */
    public Player(int position, View rootView, Context context,
                  PlayerTrackChangeListener listener, int gameType) {
        mManaPoolHandler.onViewCreated(rootView.findViewById(R.id.mana_pool_layout), this);

        mTextColorPrimary = MtgBaseActivity.getPrimaryColor(context);
        initialSetup(position, rootView, context, listener);
        startNewGame(gameType);
        mGameType = gameType;

        // Sets the grow/shrink animations used when the panel flips between the life counter and
        // the mana pool.
        ViewAnimator viewAnimator = ((ViewAnimator) rootView.findViewById(R.id.viewFlipper));
        viewAnimator.setInAnimation(mContext, R.anim.grow_from_middle);
        viewAnimator.setOutAnimation(mContext, R.anim.shrink_to_middle);
    }

    private void initialSetup(int position, View rootView, Context context,
                              PlayerTrackChangeListener listener) {
        mEdhHandler = new EdhHandler(rootView);

        // Bounds are set because setCompoundDrawables draws a drawable only at the bounds it has
        // been given.
        if (star1 == null) {
            star1 = context.getResources().getDrawable(R.drawable.star_1);
            star2 = context.getResources().getDrawable(R.drawable.star_2);
            star1.setBounds(0, 0, 32, 32);
            star2.setBounds(0, 0, 32, 32);
        }
        mRootView = rootView;
        mPosition = position;
        mContext = context;
        mListener = listener;

        // Starts as the big value text; switchCurrentTrackedValue later points it at the selected
        // counter's text view.
        mCurrentValueText = ((TextView) mRootView
                .findViewById(R.id.current_life));
        mCurrentValueText.setTextColor(mTextColorPrimary);

        // Both listeners go on the touch area, but onTouch returns true and so consumes every
        // event; the click reaches onClick only when onTouch calls it on ACTION_UP.
        View touchArea = rootView.findViewById(R.id.current_life_touch_area);
        touchArea.setOnClickListener(this);
        touchArea.setOnTouchListener(this);

        setTextColor(mLife);
        setTextColor(mPoison);
        setTextColor(mEnergy);

        mPlayerNameText = ((TextView) mRootView.findViewById(R.id.player_name));
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_history);
        mTrackedHistoryText = (TextView) mRootView.findViewById(R.id.history_life);

        mTmpValueText = (TextView) mRootView.findViewById(R.id.tmp_life);
        mLastValueText = (TextView) mRootView.findViewById(R.id.last_life);

        // Edit handlers.
        mRootView.findViewById(R.id.poisonTrackerImage).setOnClickListener(this);
        mRootView.findViewById(R.id.lifeTrackerImage).setOnClickListener(this);
        mRootView.findViewById(R.id.energyTrackerImage).setOnClickListener(this);

        mRootView.findViewById(R.id.mana_pool).setOnClickListener(this);

        mPlayerNameText.setOnClickListener(this);
        mGeneralCasts = (TextView) mRootView.findViewById(R.id.general_cast);
        if (mGeneralCasts != null) {
            mGeneralCasts.setOnClickListener(this);
        }
        final View add1Button = mRootView
                .findViewById(R.id.add_1_button);
        add1Button.setOnClickListener(this);
        final View add5Button = mRootView
                .findViewById(R.id.add_5_button);
        add5Button.setOnClickListener(this);
        final View sub1Button = mRootView
                .findViewById(R.id.substract_1_button);
        sub1Button.setOnClickListener(this);
        final View sub5Button = mRootView
                .findViewById(R.id.substract_5_button);
        sub5Button.setOnClickListener(this);
        // The assignment runs first, so the switch sees the same counter and takes the plain
        // refresh branch, with no forced sync or animation.
        switchCurrentTrackedValue(mCurrentTrackableValue = mLife);
    }

    private void setTextColor(TrackableValue value) {
        ((TextView) mRootView.findViewById(value.getTextResId())).setTextColor(mTextColorPrimary);
    }

    /**
     * Counts from one: position 0 gives "p1name".
     */
    public static String getPrefsKey(int position) {
        return "p" + (position + 1) + "name";
    }

    public static String getPrefsKeyId(int position) {
        return "p" + (position + 1) + "_id";
    }

    /**
     * Seat 0 uses its own string; other seats fill the format with position + 1, so position 2 is
     * shown as player 3.
     */
    public String getDefaultName() {
        if (mPosition == 0) {
            return mContext.getString(R.string.player_1);
        } else {
            return String.format(mContext.getString(R.string.player_name_format), mPosition + 1);
        }
    }

    /**
     * A null or empty stored name falls back to the default seat name.
     */
    public String getDisplayName() {
        if (mDisplayName == null || mDisplayName.length() == 0) {
            return getDefaultName();
        } else {
            return mDisplayName;
        }
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    /**
     * Dispatches on view id. The +/- buttons pass both the new absolute value and the step, and
     * the step sets the direction of the pulse animation.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_name) {
            PlayerSelectionDialog dialog = new PlayerSelectionDialog(
                    mContext, this);
            dialog.show();
        } else if (v.getId() == R.id.add_1_button) {
            updateLifeWithDelay(mCurrentTrackableValue.getValue() + 1, 1);

        } else if (v.getId() == R.id.add_5_button) {
            updateLifeWithDelay(mCurrentTrackableValue.getValue() + 5, 5);

        } else if (v.getId() == R.id.substract_1_button) {
            updateLifeWithDelay(mCurrentTrackableValue.getValue() - 1, -1);

        } else if (v.getId() == R.id.substract_5_button) {
            updateLifeWithDelay(mCurrentTrackableValue.getValue() - 5, -5);

        } else if (v.getId() == R.id.current_life_touch_area) {
            // Also reached from onTouch when the finger lifts without changing the value; the
            // dialog result arrives in onValueUpdated.
            SingleValueEditDialog dialog = new SingleValueEditDialog(mContext,
                    this, mCurrentTrackableValue.getValue(),
                    getDisplayName(), true);
            dialog.show();
        } else if (v.getId() == R.id.poisonTrackerImage) {
            switchCurrentTrackedValue(mPoison);
        } else if (v.getId() == R.id.lifeTrackerImage) {
            switchCurrentTrackedValue(mLife);
        } else if (v.getId() == R.id.energyTrackerImage) {
            switchCurrentTrackedValue(mEnergy);
        } else if (v.getId() == R.id.general_cast) {
            // A separate listener sends this dialog's result to setGeneralCasts instead of to the
            // tracked counter.
            ValueEditListener listener = new ValueEditListener() {
                @Override
                public void onValueUpdated(int value) {
                    setGeneralCasts(value);
                }
            };
            SingleValueEditDialog dialog = new SingleValueEditDialog(mContext, listener,
                    mGeneralCastCounter, "General casts");
            dialog.show();
        } else if (v.getId() == R.id.mana_pool) {
            ViewAnimator manaPool = (ViewAnimator) mRootView.findViewById(R.id.viewFlipper);
            manaPool.showNext();
            // Toggled together with showNext so that saveStatus and startNewGame know which side
            // is showing.
            mShowingManaPool = !mShowingManaPool;
        }
    }

    /**
     * Always repoints mCurrentValueText. For a different counter, it first commits the old
     * counter's pending change, animates the old one back and the new one forward, then fades the
     * history out over 200 ms, swaps it and fades it back in. For the same counter it only
     * refreshes the labels.
     */
    private void switchCurrentTrackedValue(final TrackableValue trackableValue) {
        mCurrentValueText = (TextView) mRootView.findViewById(trackableValue.getTextResId());
        if (mCurrentTrackableValue != trackableValue) {
            if (mCurrentTrackableValue != null) {
                // A pending change is committed to the tracker it was made on.
                forceHistorySync();
                mCurrentTrackableValue.animateBack(mRootView);
            }
            mCurrentTrackableValue = trackableValue;
            mCurrentTrackableValue.animateForward(mRootView);
            mTmpValueText.setVisibility(View.GONE);
            // The end action reads mCurrentTrackableValue when it runs, so after two quick
            // switches it shows the latest counter's history.
            ViewCompat.animate(mTrackedHistoryText).setDuration(200).alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setTrackedValueHistory(mCurrentTrackableValue.getHistoryString());
                    mLastValueText.setText(String.valueOf(mCurrentTrackableValue.getValue()));
                    ViewCompat.animate(mTrackedHistoryText).alpha(1).setDuration(200).start();
                }
            }).start();
        } else {
            mLastValueText.setText(String.valueOf(trackableValue.getValue()));
            mTmpValueText.setVisibility(View.GONE);
            setTrackedValueHistory(mCurrentTrackableValue.getHistoryString());
        }
    }

    /**
     * Stores the count and shows it; a count of 0 clears the text.
     */
    private void setGeneralCasts(int value) {
        mGeneralCastCounter = value;
        if (mGeneralCasts != null) {
            if (value == 0) {
                mGeneralCasts.setText("");
            } else {
                mGeneralCasts.setText(String.valueOf(value));
            }
        }
    }

    /**
     * The counter's updateHistory returns the committed change; 0 means nothing to record, so no
     * label refresh and no listener call. The UI work is posted to the view because the Timer
     * calls this from its own thread.
     */
    private void updateHistory(final boolean forced) {
        final int change = mCurrentTrackableValue.updateHistory(forced);
        if (change == 0) {
            return;
        }

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mCurrentValueText.setTextColor(mTextColorPrimary);
                mTmpValueText.setVisibility(View.GONE);
                mLastValueText.setText(String.valueOf(mCurrentTrackableValue.getValue()));
                setTrackedValueHistory(mCurrentTrackableValue.getHistoryString());
                // A second post lets the new history text be laid out before scrolling to the
                // bottom.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                // The listener receives the seat, the committed change and whether the commit was
                // forced.
                mListener.onLifeHasChanged(mPosition, change, forced);
            }
        });
    }

    /**
     * Result of the main value dialog: an absolute value, applied and committed at once.
     */
    @Override
    public void onValueUpdated(int value) {
        updateTrackedValue(value);
    }

    /**
     * Sets an absolute value and commits it straight away as a non-forced change, without the
     * one-second delay.
     */
    private void updateTrackedValue(int value) {
        mTmpValueText.setVisibility(View.GONE);
        mCurrentTrackableValue.updateValue(value);
        mLastValueText.setText(String.valueOf(mCurrentTrackableValue.getValue()));
        mCurrentValueText.setText(String.valueOf(mCurrentTrackableValue.getValue()));
        updateHistory(false);
    }

    /**
     * Shows a change right away without committing it. tmpDifference is measured from
     * getPreviousValue, so taps add up: from 20, three +1 taps give 23 and the label reads " ( +3
     * )" in green. Returns true only if the net difference is non-zero, which tells the caller to
     * schedule a commit.
     */
    private boolean updateLifeTemporary(final int value, int diff) {
        final int tmpDifference = value - mCurrentTrackableValue.getPreviousValue();

        if (shouldUseAnimations()) {
            // Any running view animation on the value text is stopped, with its listener removed
            // first so its callbacks do not fire.
            final Animation currentAnimation = mCurrentValueText.getAnimation();
            if (currentAnimation != null) {
                currentAnimation.setAnimationListener(null);
                currentAnimation.cancel();
            }

            mCurrentValueText.clearAnimation();

            animateLifeText(diff);
        }

        if (tmpDifference > 0) {
            mTmpValueText.setTextColor(Color.GREEN);
        } else if (tmpDifference < 0) {
            mTmpValueText.setTextColor(Color.RED);
        } else {
            mTmpValueText.setTextColor(mTextColorPrimary);
        }

        mCurrentTrackableValue.updateValue(value);
        mCurrentValueText.setText(String.valueOf(mCurrentTrackableValue.getValue()));

        // Told before any commit, with the previous value, so the listener can react before the
        // change lands.
        mListener.onLifeWillChange(mPosition, mCurrentTrackableValue.getPreviousValue());

        // Cancelling here restarts the one-second delay on every tap, so a rapid series is
        // committed as one entry.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        // When the taps cancel out to zero the label is hidden and false is returned, so no commit
        // is scheduled; the old timer is already cancelled.
        if (tmpDifference != 0) {
            mTmpValueText.setText(String.format(" ( %+d )", tmpDifference));
            mTmpValueText.setVisibility(View.VISIBLE);
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
            return true;
        } else {
            mTmpValueText.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Read on every change, so toggling the setting takes effect on the next tap without a
     * restart.
     */
    private boolean shouldUseAnimations() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getBoolean("show_life_animations", true);
    }

    /**
     * Pulses the value text: a gain turns it green and scales it to 1.1, a loss turns it red and
     * scales it to 0.9, and a zero step does nothing. After 200 ms it waits 200 ms, shrinks back
     * over 200 ms, then restores the primary color.
     */
    private void animateLifeText(int diff) {
        if (diff == 0) {
            return;
        }

        float targetScale;

        if (diff > 0) {
            mCurrentValueText.setTextColor(Color.GREEN);
            targetScale = 1.1f;
        } else if (diff < 0) {
            mCurrentValueText.setTextColor(Color.RED);
            targetScale = 0.9f;
        } else {
            targetScale = 1f;
            mCurrentValueText.setTextColor(mTextColorPrimary);
        }

        // Cancels any running property animation so rapid taps restart the pulse from the base
        // scale.
        ViewCompat.animate(mCurrentValueText).cancel();

        // Base scale is the layout dimension divided by the current text size; for a 60 px
        // dimension and 60 px text it is 1.0, so a gain peaks at 1.1.
        final float initialScale = mRootView.getResources().getDimension(R.dimen.player_life_text_size)
                / mCurrentValueText.getTextSize();
        ViewCompat.setScaleX(mCurrentValueText, initialScale);
        ViewCompat.setScaleY(mCurrentValueText, initialScale);

        final Runnable withPropertyColorPrimary = new Runnable() {
            @Override
            public void run() {
                mCurrentValueText.setTextColor(mTextColorPrimary);
            }
        };

        final Runnable withPropertyInitialScale = new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(mCurrentValueText).setStartDelay(200).setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .scaleY(initialScale)
                        .scaleX(initialScale)
                        .withEndAction(withPropertyColorPrimary)
                        .start();
            }
        };

        ViewCompat.animate(mCurrentValueText).setDuration(200)
                .scaleY(initialScale * targetScale)
                .scaleX(initialScale * targetScale)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(withPropertyInitialScale)
                .withStartAction(null)
                .start();
    }

    /**
     * Applies the change now and, if the net difference is non-zero, schedules the history commit
     * one second later on a new Timer.
     */
    public void updateLifeWithDelay(final int value, int diff) {
        if (updateLifeTemporary(value, diff)) {
            mTimer = new Timer();
            // Commit the change to the history after a delay
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateHistory(false);
                }
            }, 1000);
        }

    }

    /**
     * Empty history hides the view so it takes no space.
     */
    private void setTrackedValueHistory(String string) {
        mTrackedHistoryText.setText(string);
        if (string.length() == 0) {
            mTrackedHistoryText.setVisibility(View.GONE);
        } else {
            mTrackedHistoryText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * scroll_layout is optional in the layout and is toggled only when present.
     */
    public void setShowHistory(boolean visible) {
        if (visible) {
            mScrollView.setVisibility(View.VISIBLE);
            View view = mRootView.findViewById(R.id.scroll_layout);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            mScrollView.setVisibility(View.GONE);
            View view = mRootView.findViewById(R.id.scroll_layout);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the display follows the setting; the poison value still counts.
     */
    public void setShowPoison(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mRootView.findViewById(mPoison.getImageResId()).setVisibility(visibility);
        mRootView.findViewById(mPoison.getTextResId()).setVisibility(visibility);
        mRootView.findViewById(mPoison.getDividerResId()).setVisibility(visibility);
    }

    /**
     * Zero or negative win counts remove the star.
     */
    public void displayStars() {
        if (numGamesWon > 1) {
            mPlayerNameText.setCompoundDrawables(star2, null, null, null);
        } else if (numGamesWon > 0) {
            mPlayerNameText.setCompoundDrawables(star1, null, null, null);
        } else {
            mPlayerNameText.setCompoundDrawables(null, null, null, null);
        }


    }

    public int getNumGamesWon() {
        return numGamesWon;
    }

    public void setGamesWon(int gamesWon) {
        numGamesWon = gamesWon;
    }


    /**
     * Order matters: identity and deck come first, then counters reset (life by game type, poison
     * and energy to 0), then general casts and both handlers. Finally the flipper returns to the
     * life side and life is made current.
     */
    public final void startNewGame(int gameType) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mPlayerId = preferences.getLong(getPrefsKeyId(mPosition), -1);
        // Looking up the name may also set mPlayerId when no id was stored.
        mDisplayName = getDisplayNameById(mPlayerId);
        updateDisplayString();

        mDeckId = preferences.getString(SELECTED_DECK_ID + mPosition, mContext.getString(R.string.no_deck));
        mDeckName = queryDeckName(mDeckId);
        mGameType = gameType;

        startNewGameWithLife(gameType);
        setTrackedValueHistory("");
        mPoison.reset(0, mRootView);
        mEnergy.reset(0, mRootView);

        setGeneralCasts(0);

        mEdhHandler.startNewGame();
        mManaPoolHandler.startNewGame();

        // Flips back only when the mana pool is showing, keeping the flag and the flipper in step.
        if (mShowingManaPool) {
            mShowingManaPool = false;
            ViewAnimator manaPool = (ViewAnimator) mRootView.findViewById(R.id.viewFlipper);
            manaPool.showNext();
        }

        switchCurrentTrackedValue(mLife);
    }

    /**
     * An unknown game type leaves life at whatever it was before.
     */
    private void startNewGameWithLife(int gameType) {
        switch (gameType) {
            case LifeCounterFragment.GAME_TYPE_BASIC:
                mLife.reset(20, mRootView);
                break;
            case LifeCounterFragment.GAME_TYPE_EDH:
                mLife.reset(40, mRootView);
                break;
            case LifeCounterFragment.GAME_TYPE_2HG:
                mLife.reset(30, mRootView);
                break;
            case LifeCounterFragment.GAME_TYPE_TINY_LEADERS:
                mLife.reset(25, mRootView);
                break;
            case LifeCounterFragment.GAME_TYPE_DUEL_COMMANDER:
                mLife.reset(30, mRootView);
                break;
            case LifeCounterFragment.GAME_TYPE_OATHBREAKER:
                mLife.reset(20, mRootView);
                break;
        }
    }

    /**
     * With a stored id, returns that player's name from the provider, or the default name if no
     * row matches. With -1, takes the name from preferences and looks it up by name. If the name
     * is found, its _id becomes mPlayerId; if not, a new row is inserted and mPlayerId is parsed
     * from the last segment of the returned URI.
     */
    private String getDisplayNameById(long id) {
        String displayName = getDefaultName();
        if (id != -1) {

            Cursor cursor = mContext.getContentResolver().query(
                    MtgTrackerContentProvider.Players.getContentUri(),
                    null,
                    "_id = ?",
                    new String[]{String.valueOf(id)}, null);
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        } else {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            displayName = preferences.getString(getPrefsKey(mPosition),
                    getDefaultName());

            Cursor cursor = mContext.getContentResolver().query(
                    MtgTrackerContentProvider.Players.getContentUri(),
                    null,
                    "name = ?",
                    new String[]{displayName},
                    null);
            if (cursor.moveToFirst()) {
                mPlayerId = cursor.getLong(cursor.getColumnIndex("_id"));
            } else {
                ContentValues values = new ContentValues();
                values.put("name", displayName);
                Uri uri = mContext.getContentResolver().insert(
                        MtgTrackerContentProvider.Players.getContentUri(),
                        values);
                mPlayerId = Long.parseLong(uri.getLastPathSegment());
            }
            cursor.close();
        }
        return displayName;
    }

    /**
     * "0" means no deck. Any other id is looked up; if no row exists, mDeckId is reset to "0" and
     * the no-deck text is returned.
     */
    private String queryDeckName(String deckId) {
        if (deckId.equals("0")) {
            return mContext.getString(R.string.no_deck);
        } else {
            Cursor cursor = mContext.getContentResolver().query(
                    MtgTrackerContentProvider.Decks.getContentUri(), new String[]{"name"},
                    "_id = ?",
                    new String[]{deckId}, null);
            String deckName = mContext.getString(R.string.no_deck);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                deckName = cursor.getString(0);
            } else {
                mDeckId = "0";
            }
            cursor.close();
            return deckName;
        }
    }

    /**
     * Writes name and id with commit, which writes synchronously, so a later startNewGame reads
     * the new id.
     */
    public void onPlayerSelected(PlayerInfo info) {
        mDisplayName = info.getPlayerName();
        mPlayerId = info.getPlayerId();
        final SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        final Editor editor = defaultSharedPreferences.edit();
        editor.putString(getPrefsKey(mPosition), info.getPlayerName());
        editor.putLong(getPrefsKeyId(mPosition), info.getPlayerId());
        editor.commit();

        updateDisplayString();
    }

    /**
     * First returns the text to multi-line and non-focusable so an earlier marquee does not stay
     * on. It then shows "name (deck)". After layout, text that wraps past one line becomes a
     * single-line marquee, which needs focus to scroll.
     */
    void updateDisplayString() {
        if (mPlayerNameText.isFocusable()) {
            mPlayerNameText.setSingleLine(false);
            mPlayerNameText.setEllipsize(TextUtils.TruncateAt.START);
            mPlayerNameText.setFocusable(false);
            mPlayerNameText.setFocusableInTouchMode(false);
        }

        String newName = mDisplayName == null ? "" : mDisplayName;

        if (newName.length() == 0) {
            newName = getDefaultName();
        }

        String displayString = String.format("%s (%s)", newName, mDeckName);
        mPlayerNameText.setText(displayString);

        mPlayerNameText.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerNameText.getLineCount() > 1) {
                    // Player name is too big. Display in Marquee.
                    mPlayerNameText.setSingleLine(true);
                    mPlayerNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mPlayerNameText.setFocusable(true);
                    mPlayerNameText.setFocusableInTouchMode(true);
                    mPlayerNameText.invalidate();
                }
            }
        });

        // The mana pool side receives the full display string, deck name included.
        mManaPoolHandler.updatePlayerName(mPlayerNameText.getText().toString());
        mListener.onGameHasChanged();
    }

    /**
     * Looks up the deck name, stores the id passed in, then refreshes the name line.
     */
    public void setPlayerDeck(String deckId) {
        mDeckId = deckId;
        mDeckName = queryDeckName(deckId);
        storePlayerDeck(mContext, deckId, mPosition);
        updateDisplayString();
    }

    /**
     * Static so a deck can be stored for a seat with only a Context; the key is selectedDeckId
     * plus the zero-based position.
     */
    public static void storePlayerDeck(Context context, String deckId, int position) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = preferences.edit();
        editor.putString(SELECTED_DECK_ID + position, deckId);
        editor.commit();
    }

    public String getDeckName() {
        return mDeckName;
    }

    public String getDeckId() {
        return mDeckId;
    }

    /**
     * Cancels the delayed commit so it cannot fire later, then commits any pending change as
     * forced.
     */
    public void forceHistorySync() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        updateHistory(true);
    }

    /**
     * Restores counters first so the saved current counter can be selected, then deck, casts and
     * flipper side. Tracker.valueOf throws IllegalArgumentException if the saved name matches no
     * constant. showNext is called only when the mana pool was saved as showing.
     */
    public void restoreStatus(SharedPreferences preferences) {
        mLife.restoreStatus(preferences, mPosition, mRootView);
        mPoison.restoreStatus(preferences, mPosition, mRootView);
        mEnergy.restoreStatus(preferences, mPosition, mRootView);
        switchCurrentTrackedValue(getTrackableValueOfTracker(
                TrackableValue.Tracker.valueOf(preferences.getString(SETTINGS_TRACKED_VALUE + mPosition,
                        Tracker.Life.toString()))));
        setGamesWon(preferences.getInt("gamesWon" + mPosition, 0));

        setPlayerDeck(preferences.getString(SELECTED_DECK_ID + mPosition, ""));
        setGeneralCasts(preferences.getInt(SETTINGS_GENERAL_CASTS_P + mPosition, 0));
        mShowingManaPool = preferences.getBoolean(SETTINGS_SHOW_MANA_POOL_P + mPosition, false);
        if (mShowingManaPool) {
            ViewAnimator manaPool = (ViewAnimator) mRootView.findViewById(R.id.viewFlipper);
            manaPool.showNext();
        }
        mEdhHandler.restoreStatus(preferences);
        mManaPoolHandler.restoreStatus(preferences);
    }

    /**
     * One-shot listener: it removes itself on the first layout pass and only then places the
     * current counter in its forward position, once view sizes are known.
     */
    public void setupOnMeasured() {
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mRootView.getViewTreeObserver();
                if (obs.isAlive()) {
                    // The remove method was renamed in API 16, so older releases use the old name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }

                mCurrentTrackableValue.setForwardPosition(mRootView);
            }
        });
    }

    /**
     * Maps a Tracker constant to its counter field; any other constant gives null.
     */
    private TrackableValue getTrackableValueOfTracker(TrackableValue.Tracker value) {
        switch (value) {
            case Life:
                return mLife;
            case Poison:
                return mPoison;
            case Energy:
                return mEnergy;
        }
        return null;
    }

    /**
     * Only writes to the given editor, so the caller must commit or apply it. Keys mirror those
     * read in restoreStatus.
     */
    public void saveStatus(Editor editor) {
        Log.d("Player", "Saving status player " + mPosition +
                "... " + mCurrentTrackableValue.getHistoryString());
        mLife.saveStatus(editor, mPosition);
        mEnergy.saveStatus(editor, mPosition);
        mPoison.saveStatus(editor, mPosition);
        // Stored by enum name so restoreStatus can read it back with valueOf.
        editor.putString(SETTINGS_TRACKED_VALUE + mPosition, mCurrentTrackableValue.getTracker().toString());
        editor.putInt("gamesWon" + mPosition, numGamesWon);
        editor.putString(SELECTED_DECK_ID + mPosition, mDeckId);
        editor.putInt(SETTINGS_GENERAL_CASTS_P + mPosition, mGeneralCastCounter);
        editor.putBoolean(SETTINGS_SHOW_MANA_POOL_P + mPosition, mShowingManaPool);
        mEdhHandler.saveStatus(editor);
        mManaPoolHandler.saveStatus(editor);
    }

    /**
     * Poison kills at 15 in Two-Headed Giant and at 10 otherwise. General damage counts only in EDH
     * and Duel Commander.
     */
    public boolean isAlive() {
        if (mLife.getValue() <= 0) {
            return false;
        }

        if (mGameType == LifeCounterFragment.GAME_TYPE_2HG) {
            if (mPoison.getValue() >= 15) {
                return false;
            }
        } else if (mPoison.getValue() >= 10) {
            return false;
        }

        // General damage is checked only for the two commander types; other formats ignore
        // mEdhHandler's result.
        if ((mGameType == LifeCounterFragment.GAME_TYPE_EDH
                || mGameType == LifeCounterFragment.GAME_TYPE_DUEL_COMMANDER) && mEdhHandler.checkForLethalDamage()) {
            return false;
        }

        return true;
    }

    /**
     * Y position at ACTION_DOWN and whether a tap should still open the dialog; they are shared
     * across the events of one gesture.
     */
    private float mStartY;
    private boolean mShowDialog;

    /**
     * Vertical drag edits the value: each 20 px down subtracts one and each 20 px up adds one.
     * Dragging down 65 px shows previous − 3 while moving, and on release 65 / 20 = 3 commits
     * previous − 3. Returns true so every event is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the counter back to its previous value and commits
                // that.
                updateTrackedValue(mCurrentTrackableValue.getPreviousValue());
                break;
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mShowDialog = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Both divisions truncate toward zero. Only a downward drag of at least 40 px
                // clears mShowDialog, because upward drags give a negative yDiff.
                int yDiff = (int) ((event.getY() - mStartY) / 20);
                if (yDiff > 1) {
                    mShowDialog = false;
                }
                updateLifeTemporary(mCurrentTrackableValue.getPreviousValue() - yDiff, -yDiff);
                break;
            case MotionEvent.ACTION_UP:
                yDiff = (int) (event.getY() - mStartY);
                int newLife = mCurrentTrackableValue.getPreviousValue() - yDiff / 20;
                // A release with no net change and no long downward drag counts as a tap and opens
                // the edit dialog; the value is still committed afterwards.
                if (newLife == mCurrentTrackableValue.getPreviousValue() && mShowDialog) {
                    onClick(view);
                }
                updateTrackedValue(newLife);
                break;
        }

        return true;
    }

    public void populateEDHFields(List<Player> players) {
        mEdhHandler.setupPlayers(players, this);
    }

    /**
     * The pending change is committed first so the general damage lands in the history as its own
     * entry. The panel switches to life, which drops by diff.
     */
    public void onGeneralDamageChanged(int diff) {
        mEdhHandler.notifyDataSetChanged();
        forceHistorySync();
        switchCurrentTrackedValue(mLife);
        // Life drops by diff and is committed at once; with life 40 and diff 3 it becomes 37.
        updateTrackedValue(mLife.getValue() - diff);
    }

    public int getPosition() {
        return mPosition;
    }

    public void onPlayerNameChanged(List<Player> players) {
        mEdhHandler.onPlayerNameChanged(players);
    }

    /**
     * Flips back one child and clears the flag; it expects the mana pool side to be the one
     * showing.
     */
    public void showLifeCounter() {
        ViewAnimator manaPool = (ViewAnimator) mRootView.findViewById(R.id.viewFlipper);
        manaPool.showPrevious();
        mShowingManaPool = false;
    }

    /**
     * Returns the live counter object, so changes made by callers act on this panel's state.
     */
    public TrackableValue getTrackedLife() {
        return mLife;
    }

    public TrackableValue getEnergy() {
        return mEnergy;
    }

    public TrackableValue getPoison() {
        return mPoison;
    }
}
