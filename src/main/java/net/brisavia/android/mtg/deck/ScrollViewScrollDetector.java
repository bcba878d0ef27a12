package net.brisavia.android.mtg.deck;

/**
 * Turns the scroll position of an ObservableScrollView into onScrollUp (the content moved up by
 * more than the threshold since the last report) and onScrollDown (it moved down).
 */
public abstract class ScrollViewScrollDetector {

    private int mScrollThreshold;
    private int mLastScrollY;

    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }

    void onScrollChanged(int scrollY) {
        if (Math.abs(scrollY - mLastScrollY) > mScrollThreshold) {
            if (scrollY > mLastScrollY) {
                onScrollUp();
            } else {
                onScrollDown();
            }
            mLastScrollY = scrollY;
        }
    }

    protected abstract void onScrollUp();

    protected abstract void onScrollDown();
}
