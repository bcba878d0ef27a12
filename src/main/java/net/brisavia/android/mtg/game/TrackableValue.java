/*
 * Holds one player's counter of one kind (life, poison or energy) and drives the views that show
 * it. updateValue changes only the current value, and updateHistory turns the gap between it and
 * previousValue into one line of a text history. reset and restoreStatus go through setValue,
 * which moves that baseline with the value, so no delta is pending afterwards. saveStatus and
 * restoreStatus keep value and history in shared preferences under keys built from the Tracker and
 * a player index. The animation methods move the icon and number between a resting layout and an
 * enlarged one placed at an anchor view.
 */
package net.brisavia.android.mtg.game;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import net.brisavia.android.mtg.R;

public class TrackableValue {

    /**
     * History keys are format patterns filled with the player index, e.g. Poison for index 1 gives
     * "p1PoisonHistory".
     */
    private static final String SETTING_LIFE_HISTORY = "p%dLifeHistory";

    private static final String SETTING_POISON_HISTORY = "p%dPoisonHistory";

    private static final String SETTING_ENERGY_HISTORY = "p%dEnergyHistory";

    /**
     * Value keys are prefixes with the player index appended, e.g. Life for index 0 gives "lifep0"
     * and Energy for index 2 gives "energy_p_2".
     */
    private static final String SETTINGS_LIFE_VALUE = "lifep";

    private static final String SETTINGS_POISON_VALUE = "poison_counters_p_";

    private static final String SETTINGS_ENERGY_VALUE = "energy_p_";

    private final Tracker mTracker;

    /**
     * Set by reset and used by restoreStatus when no saved value exists; it is 0 until reset is
     * called.
     */
    private int mInitialValue;

    private int mTrackerDivider;

    private int mTrackerImage;

    private int mTrackerText;

    String historyString = "";

    int currentValue;

    /**
     * Value at the last history entry; updateHistory measures its delta from here.
     */
    int previousValue;

    public TrackableValue(int image, int text, int divider, Tracker tracker) {
        mTracker = tracker;
        mTrackerImage = image;
        mTrackerText = text;
        mTrackerDivider = divider;
    }

    /**
     * Starts a fresh count: value and baseline both become initialValue, the history is emptied
     * and the number in frame is redrawn. A negative initialValue is stored as 0 unless the
     * tracker is Life.
     */
    public void reset(int initialValue, View frame) {
        mInitialValue = initialValue;
        setValue(initialValue);
        historyString = "";
        TextView textView = frame.findViewById(getTextResId());
        textView.setText(String.valueOf(currentValue));

    }

    public int getDividerResId() {
        return mTrackerDivider;
    }

    public int getImageResId() {
        return mTrackerImage;
    }

    public int getTextResId() {
        return mTrackerText;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    /**
     * Cancels any running animation so the two do not fight, then returns icon and number to their
     * resting scale and position over 200 ms and shows the divider again.
     */
    public void animateBack(View frame) {
        View icon = frame.findViewById(getImageResId());
        ViewCompat.animate(icon).cancel();
        ViewCompat.animate(icon).scaleX(1.0f).scaleY(1.0f).translationY(0.0f).setDuration(200L).start();

        View textView = frame.findViewById(getTextResId());
        ViewCompat.animate(textView).cancel();
        ViewCompat.animate(textView).scaleX(1.0f).scaleY(1.0f).setDuration(200L).translationX(0.0f).translationY(0.0f).start();

        View divider = frame.findViewById(getDividerResId());
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Enlarges the icon 1.8 times and drops it 16 pixels, then moves the number so its centre
     * lands on the on-screen point of the textAnchor view, scaled to the player_life_text_size
     * dimension.
     */
    public void animateForward(View frame) {
        View icon = frame.findViewById(getImageResId());
        ViewCompat.animate(icon).cancel();
        ViewCompat.setScaleX(icon, 1.0f);
        ViewCompat.setScaleY(icon, 1.0f);
        ViewCompat.setTranslationX(icon, 0.0f);
        ViewCompat.setTranslationY(icon, 0.0f);
        final float scaleBy = 1.8f;
        ViewCompat.animate(icon).scaleX(scaleBy).scaleY(scaleBy).translationY(16).setDuration(200L).start();

        TextView textView = frame.findViewById(getTextResId());
        ViewCompat.animate(textView).cancel();
        // Transforms are cleared first because getLocationOnScreen reports the drawn position, so
        // a shifted or scaled view would skew the offsets.
        ViewCompat.setScaleX(textView, 1.0f);
        ViewCompat.setScaleY(textView, 1.0f);
        ViewCompat.setTranslationX(textView, 0.0f);
        ViewCompat.setTranslationY(textView, 0.0f);
        int[] centerCoords = new int[2];
        int[] leftCoords = new int[2];
        View anchor = frame.findViewById(R.id.textAnchor);
        anchor.getLocationOnScreen(centerCoords);
        textView.getLocationOnScreen(leftCoords);
        // Offset from the text's top-left to the anchor point, less half the size. E.g. anchor x
        // 500, text x 100, width 81: 500 - 100 - 40 = 360, the halving being integer division
        // before the cast.
        float translationX = centerCoords[0] - leftCoords[0] - (float) (textView.getWidth() / 2);
        float translationY = centerCoords[1] - leftCoords[1] - (float) (textView.getHeight() / 2);
        // Ratio making the drawn size match the target, e.g. a 96 px target over 32 px text gives
        // 3.0.
        float scale = frame.getResources().getDimension(R.dimen.player_life_text_size) / textView.getTextSize();
        // Starts 100 ms after the icon. The "By" deltas subtract the current translation, which is
        // 0 after the reset above, so the text ends at the computed offsets.
        ViewCompat.animate(textView).setDuration(200L).setStartDelay(100L).translationXBy(translationX - ViewCompat.getTranslationX(textView)).translationYBy(translationY - ViewCompat.getTranslationY(textView)).scaleX(scale).scaleY(scale).start();

        View divider = frame.findViewById(getDividerResId());
        divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the views straight into the state animateForward ends in, with no animation, using the
     * same measurements.
     */
    public void setForwardPosition(View frame) {
        View icon = frame.findViewById(getImageResId());
        ViewCompat.animate(icon).cancel();
        final float scaleBy = 1.8f;
        ViewCompat.setScaleX(icon, scaleBy);
        ViewCompat.setScaleY(icon, scaleBy);
        ViewCompat.setTranslationY(icon, 16f);

        TextView textView = frame.findViewById(getTextResId());
        ViewCompat.animate(textView).cancel();
        // As in animateForward, the text is put back to its resting place before it is measured.
        ViewCompat.setScaleX(textView, 1.0f);
        ViewCompat.setScaleY(textView, 1.0f);
        ViewCompat.setTranslationX(textView, 0.0f);
        ViewCompat.setTranslationY(textView, 0.0f);
        int[] centerCoords = new int[2];
        int[] textCoords = new int[2];
        View anchor = frame.findViewById(R.id.textAnchor);
        anchor.getLocationOnScreen(centerCoords);
        textView.getLocationOnScreen(textCoords);
        float translationX = centerCoords[0] - textCoords[0] - (float) (textView.getWidth() / 2);
        float translationY = centerCoords[1] - textCoords[1] - (float) (textView.getHeight() / 2);
        float scale = frame.getResources().getDimension(R.dimen.player_life_text_size) / textView.getTextSize();
        ViewCompat.setTranslationX(textView, translationX - ViewCompat.getTranslationX(textView));
        ViewCompat.setTranslationY(textView, translationY - ViewCompat.getTranslationY(textView));
        ViewCompat.setScaleX(textView, scale);
        ViewCompat.setScaleY(textView, scale);

        View divider = frame.findViewById(getDividerResId());
        divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes history and value for the given player index; the editor is not committed here, so
     * the caller must apply or commit it.
     */
    public void saveStatus(SharedPreferences.Editor editor, int index) {
        editor.putString(String.format(mTracker.getHistoryPrefKey(), index), getHistoryString());
        editor.putInt(mTracker.getValuePrefKey() + index, getValue());
    }
    /**
     * Reads back what saveStatus wrote, falling back to an empty history and mInitialValue.
     * Because it goes through setValue, the restored value is also the baseline, and a stored
     * negative poison or energy value comes back as 0.
     */
    public void restoreStatus(SharedPreferences settings, int index, View frame) {
        historyString = settings.getString(String.format(mTracker.getHistoryPrefKey(), index), "");
        setValue(settings.getInt(mTracker.getValuePrefKey() + index, mInitialValue));
        TextView textView = frame.findViewById(getTextResId());
        textView.setText(String.valueOf(currentValue));
    }

    /**
     * Sets value and baseline together. For trackers that cannot go below zero, a negative value
     * recurses once with 0, e.g. poison -3 becomes 0, while Life keeps -3.
     */
    private void setValue (int value) {
        if (value < 0 && !mTracker.canGoBelowZero()) {
            setValue(0);
        } else {
            currentValue = value;
            previousValue = value;
        }
    }

    /**
     * Leaves the baseline alone so the next updateHistory records the difference; negatives are
     * clamped to 0 as in setValue.
     */
    public void updateValue (int value) {
        if (value < 0 && !mTracker.canGoBelowZero()) {
            updateValue(0);
        } else
            currentValue = value;
    }

    public int getValue() {
        return currentValue;
    }

    /**
     * Appends "previous ( signed delta )", each entry after the first on a new line, then moves
     * the baseline up. E.g. previous 20 and current 17 append "20 ( -3 )" and return -3. With no
     * change nothing is added and 0 is returned.
     */
    public int updateHistory(boolean forced) {
        int valueDelta = currentValue - previousValue;
        if (valueDelta != 0) {
            if (historyString.length() > 0) {
                historyString += String.format("\n%d ( %+d )", previousValue, valueDelta);
            } else {
                historyString += String.format("%d ( %+d )", previousValue, valueDelta);
            }
            previousValue = currentValue;
        }
        return valueDelta;
    }

    public String getHistoryString() {
        return historyString;
    }

    public int getPreviousValue() {
        return previousValue;
    }

    /**
     * Kind of counter; chooses the preference keys and whether values below zero are allowed,
     * which only Life permits.
     */
    public enum Tracker {
        Life, Poison, Energy;

        public String getHistoryPrefKey() {
            final String historyKey;
            switch (this) {
                case Life:
                    historyKey = SETTING_LIFE_HISTORY;
                    break;
                case Poison:
                    historyKey = SETTING_POISON_HISTORY;
                    break;
                case Energy:
                    historyKey = SETTING_ENERGY_HISTORY;
                    break;
                default:
                    historyKey = "";
                    break;
            }
            return historyKey;
        }

        public String getValuePrefKey() {
            final String valueKey;
            switch (this) {
                case Life:
                    valueKey = SETTINGS_LIFE_VALUE;
                    break;
                case Poison:
                    valueKey = SETTINGS_POISON_VALUE;
                    break;
                case Energy:
                    valueKey = SETTINGS_ENERGY_VALUE;
                    break;
                default:
                    valueKey = "";
                    break;
            }
            return valueKey;
        }

        public boolean canGoBelowZero() {
            return this.equals(Life);
        }
    }
}
