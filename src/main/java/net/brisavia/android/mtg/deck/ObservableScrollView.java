/*
 * A ScrollView that passes only the new vertical position on to one detector; the detector keeps
 * the previous position itself, so x, oldX and oldY are not forwarded.
 */
package net.brisavia.android.mtg.deck;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that hands every scroll change to its ScrollViewScrollDetector.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewScrollDetector mListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollViewScrollDetector listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Until setOnScrollChangedListener is called, scroll changes are dropped.
        if (mListener != null) {
            mListener.onScrollChanged(y);
        }
    }
}
