/*
 * ViewPager page transform that draws pages at or left of centre normally. A page entering from
 * the right is held in place by a translation that cancels its slide, while it fades and shrinks
 * toward 75 percent; pages beyond one width are hidden.
 */
package net.brisavia.android.mtg.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CardListPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Pages more than one width to the left are hidden.
        if (position < -1) view.setAlpha(0);
        else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            // At position 0.5 the page has alpha 0.5, is shifted left by half its width and is
            // scaled to 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else view.setAlpha(0);
    }
}
