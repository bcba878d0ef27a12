/*
 * One tab made of a clickable label and a content layout, both looked up through the TabManager.
 * Clicking the label reports the label's id to the manager. onSelected and onUnselected recolor
 * the label with the manager's colors and show or hide the layout. When setAnimation has been
 * called they do this through animations, otherwise directly.
 */
package net.brisavia.android.mtg.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Class representing a tab.
 */
public class Tab implements View.OnClickListener {

    /**
     * Tab text view.
     */
    protected TextView mTextView;
    /**
     * Tab layout view.
     */
    protected View mLayoutView;
    /**
     * Animation for shown tab.
     */
    private Animation mInAnimation;
    /**
     * Animation for hidden tab.
     */
    private Animation mOutAnimation;

    /**
     * Tab manager.
     */
    protected TabManager mManager;

    public Tab(TabManager manager, int textViewId, int layoutViewId) {

        mManager = manager;
        // Both ids must exist in the manager's views; otherwise mTextView is null and the next
        // line fails.
        mTextView = (TextView) manager.findViewById(textViewId);
        mLayoutView = manager.findViewById(layoutViewId);
        mTextView.setOnClickListener(this);

    }

    public void onClick(View view) {
        // A null view is accepted, so onClick(null) selects the tab from code even after
        // setEnabled(false).
        if (view == null || view.getId() == mTextView.getId()) {
            mManager.onTabChanged(mTextView.getId());
        }
    }

    /**
     * Both listeners keep the layout visible while an animation runs. Only the end of the out
     * animation hides it.
     */
    public void setAnimation(Context context, int inAnim, int outAnim) {
        mInAnimation = AnimationUtils.loadAnimation(context, inAnim);
        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mOutAnimation = AnimationUtils.loadAnimation(context, outAnim);
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the hidden layout takes no space.
                mLayoutView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void onUnselected() {
        mTextView.setBackgroundColor(mManager.getBgUnselectedColor());
        mTextView.setTextColor(mManager.getTextUnselectedColor());
        // Only this path allows a null layout; onSelected requires one.
        if (mLayoutView != null) {
            if (mOutAnimation == null) {
                mLayoutView.setVisibility(View.GONE);
            } else {
                // Clearing first stops an in animation that is still running, so it cannot end
                // after this and leave the layout visible.
                mLayoutView.clearAnimation();
                mLayoutView.setAnimation(mOutAnimation);
                mOutAnimation.start();
            }
        }
    }

    public void onSelected() {
        mTextView.setBackgroundColor(mManager.getBgSelectedColor());
        mTextView.setTextColor(mManager.getTextSelectedColor());
        if (mInAnimation == null) {
            mLayoutView.setVisibility(View.VISIBLE);
        } else {
            mLayoutView.clearAnimation();
            mLayoutView.setAnimation(mInAnimation);
            mInAnimation.start();
        }
    }

    /**
     * Disabling removes the listener, so label clicks no longer reach the manager.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            mTextView.setOnClickListener(this);
        } else {
            mTextView.setOnClickListener(null);
        }
    }

    /**
     * Get the resource ID of the tab.
     *
     * @return Resource ID.
     */
    public int getId() {
        // The label's id, the same value passed to onTabChanged.
        return mTextView.getId();
    }
}
