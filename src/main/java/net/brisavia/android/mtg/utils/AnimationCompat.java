/*
 * Slides a header view vertically with a short decelerating animation, keeps the main view's top
 * padding level with the header's visible bottom edge, and fades the toolbar title in step. Each
 * public entry point picks a path by API level, with the split at 14. The fragment's
 * animating-header flag is raised when the header animation starts and lowered when it ends or is
 * cancelled. Below API 19, a self-reposting runnable reads that flag to decide whether to keep
 * updating the padding. Both paths finish by starting the title fade with the same duration.
 */
package net.brisavia.android.mtg.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import net.brisavia.android.mtg.R;

public class AnimationCompat {
    /**
     * Sets the padding once with no animation. From API 14 it is header height plus current
     * translation, so a 200-pixel header at translationY -80 gives 120.
     */
    public static void setupPadding(View mainView, View header, boolean singleFragment) {
        if (Build.VERSION.SDK_INT < 14) setupPaddingCompat(mainView, header, singleFragment);
        else setupPaddingNew(mainView, header);
    }

    @TargetApi(14)
    private static void setupPaddingNew(View mainView, View header) {
        mainView.setPadding(0, (int) (header.getHeight() + header.getTranslationY()), 0, 0);
    }

    private static void setupPaddingCompat(View mainView, View header, boolean singleFragment) {
        final View headerTextView = header.findViewById(R.id.header_title);
        // Below 14 the translation is not read. A single-fragment layout uses the full header
        // height; otherwise the title view's height is subtracted, so a 200-pixel header with a
        // 56-pixel title gives 144.
        if (singleFragment) mainView.setPadding(0, header.getHeight(), 0, 0);
        else {
            mainView.setPadding(0, header.getHeight() - headerTextView.getHeight(), 0, 0);
        }
    }
    
    public static void animateHeader(final int translationY, final View header, final CharSequence title, final MtgBaseFragment fragment) {
        if (Build.VERSION.SDK_INT < 14) animateHeaderCompat(translationY, header, title, fragment);
        else animateHeaderNew (translationY, header, title, fragment);
    }

    @TargetApi(14)
    private static void animateHeaderNew (final int translationY, final View header, final CharSequence title, final MtgBaseFragment fragment) {
        // The platform short animation time is shared with the title fade so the header movement
        // and the fade finish together.
        final int duration = fragment.getResources().getInteger(android.R.integer.config_shortAnimTime);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(header)
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        // Raising the flag keeps the pre-19 padding runnable reposting itself
                        // until end or cancel lowers it.
                        fragment.setAnimatingHeader(true);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // Sets the final padding from the header's settled translation before
                        // clearing the flag.
                        final int top = (int) (header.getHeight() + header.getTranslationY());
                        final View mainView = fragment.findViewById(R.id.main_view);
                        mainView.setPadding(0, top, 0, 0);
                        fragment.setAnimatingHeader(false);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        fragment.setAnimatingHeader(false);
                    }
                });

        // Below API 19 no update listener is attached. A runnable posted to the main view
        // recomputes the padding each time it runs and reposts itself only while the fragment
        // reports the header animating.
        if (Build.VERSION.SDK_INT < 19) {
            final View mainView = fragment.findViewById(R.id.main_view);
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    final int top = (int) (header.getHeight() + header.getTranslationY());
                    mainView.setPadding(0, top, 0, 0);
                    if (fragment.isAnimatingHeader()) mainView.post(this);
                }
            });
        } else {
            // From API 19, every animation frame recomputes the padding as header height plus the
            // header's current translation.
            animator.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(View view) {
                    final int top = (int) (header.getHeight() + header.getTranslationY());
                    final View mainView = fragment.findViewById(R.id.main_view);
                    mainView.setPadding(0, top, 0, 0);
                }
            });
        }
        fadeActionBarTitle(translationY, title, fragment, duration);
    }

    private static void animateHeaderCompat(final int translationY, final View header, final CharSequence title, final MtgBaseFragment fragment) {
        final int duration = fragment.getResources().getInteger(android.R.integer.config_shortAnimTime);
        header.animate()
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fragment.setAnimatingHeader(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This path uses the target translation rather than reading it back from
                        // the view.
                        int top = header.getHeight() + translationY;
                        final View mainView = fragment.findViewById(R.id.main_view);
                        mainView.setPadding(0, top, 0, 0);
                        fragment.setAnimatingHeader(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        fragment.setAnimatingHeader(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        final View mainView = fragment.findViewById(R.id.main_view);
        // A separate animator interpolates the padding from the plain header height to height plus
        // target. With height 200 and translationY -120 it runs from 200 down to 80, with
        // ValueAnimator's default interpolator rather than the header's decelerating one.
        ValueAnimator marginAnim = ValueAnimator.ofInt(header.getHeight(), header.getHeight() + translationY);
        marginAnim.setDuration(duration).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int top = (Integer) animator.getAnimatedValue();
                mainView.setPadding(0, top, 0, 0);
            }
        });
        marginAnim.start();
        fadeActionBarTitle(translationY, title, fragment, duration);
    }

    /**
     * Shows the given title on the support action bar, then animates the alpha of the toolbar
     * title colour over the given duration.
     */
    private static void fadeActionBarTitle(int translationY, CharSequence title, final MtgBaseFragment fragment, int duration) {
        fragment.getSupportActionBar().setDisplayShowTitleEnabled(true);
        fragment.getSupportActionBar().setTitle(title);
        ValueAnimator ani;
        // A translationY of 0 fades the title out from 255 to 0; any other value fades it in from
        // 0 to 255.
        if (translationY == 0) ani = ValueAnimator.ofInt(255, 0);
        else ani = ValueAnimator.ofInt(0, 255);
        ani.setDuration(duration);

        final Toolbar toolbar = (Toolbar) fragment.getActivity().findViewById(R.id.toolbar);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha is applied to fixed white, so the title colour becomes white whatever it
                // was before.
                toolbar.setTitleTextColor(Color.argb((Integer) animation.getAnimatedValue(), 255, 255, 255));
            }
        });

        ani.start();
    }
}
