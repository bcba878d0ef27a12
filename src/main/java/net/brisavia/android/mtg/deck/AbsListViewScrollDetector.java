package net.brisavia.android.mtg.deck;

import android.widget.AbsListView;

/**
 * List scroll listener: onScrollUp when the rows move up (towards the end of the list), onScrollDown
 * when they move down. Within one first row, moves up to the threshold are not reported.
 */
public abstract class AbsListViewScrollDetector implements AbsListView.OnScrollListener {

    private int mScrollThreshold;
    private int mLastFirstItem;
    private int mLastTop;

    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            return;
        }
        int top = view.getChildAt(0).getTop();
        if (firstVisibleItem == mLastFirstItem && Math.abs(top - mLastTop) <= mScrollThreshold) {
            return;
        }
        if (firstVisibleItem > mLastFirstItem || (firstVisibleItem == mLastFirstItem && top < mLastTop)) {
            onScrollUp();
        } else {
            onScrollDown();
        }
        mLastFirstItem = firstVisibleItem;
        mLastTop = top;
    }

    protected abstract void onScrollUp();

    protected abstract void onScrollDown();
}
