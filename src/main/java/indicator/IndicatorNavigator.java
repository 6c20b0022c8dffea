/*
 * Drives every attached MagicIndicator through the ViewPager-style callbacks itself:
 * onPageSelected, onPageScrollStateChanged and onPageScrolled. lastIndex holds the chosen tab and
 * animator the running slide. selectTab cancels a running slide, then either snaps to the tab or
 * animates a float position from the old tab to the new one. Each frame of that animation is split
 * into a page and an offset for the indicators.
 */
package indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves MagicIndicators between tabs when no ViewPager drives them (the caller shows one
 * fragment per tab itself): selecting a tab slides the indicators to it.
 */
public class IndicatorNavigator {
    private static final int DURATION = 150;

    private final List<MagicIndicator> indicators = new ArrayList<>();
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator animator;
    /**
     * Starts at 0, so the first slide departs from tab 0.
     */
    private int lastIndex;

    public IndicatorNavigator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    public void attachIndicator(MagicIndicator indicator) {
        if (indicator != null && !indicators.contains(indicator)) {
            indicators.add(indicator);
        }
    }

    /** Selects tab {@code index}, sliding there when {@code smooth}. */
    public void selectTab(int index, boolean smooth) {
        // Reselecting the chosen tab while no slide runs only re-snaps the indicators to it with
        // offset 0.
        if (lastIndex == index && (animator == null || !animator.isRunning())) {
            for (MagicIndicator indicator : indicators) {
                indicator.onPageSelected(index);
                indicator.onPageScrolled(index, 0f, 0);
            }
            return;
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // After a cancel, from is the tab chosen last, not the point where the cancelled slide
        // stopped, so the indicator jumps there first.
        int from = lastIndex;
        lastIndex = index;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(index);
        }
        if (!smooth) {
            for (MagicIndicator indicator : indicators) {
                // 0 and 2 are the ViewPager scroll states idle and settling.
                indicator.onPageScrollStateChanged(0);
                indicator.onPageScrolled(index, 0f, 0);
            }
            return;
        }
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(2);
        }
        animator = ValueAnimator.ofFloat(from, index);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float position = (float) a.getAnimatedValue();
            // Truncation goes toward zero, so position 1.4 gives page 1 and offset 0.4. A negative
            // value such as -0.3 gives page 0 and offset -0.3, which the branch below turns into
            // page -1 and offset 0.7.
            int page = (int) position;
            float offset = position - page;
            if (position < 0) {
                page = page - 1;
                offset = 1.0f + offset;
            }
            for (MagicIndicator indicator : indicators) {
                indicator.onPageScrolled(page, offset, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled slide
                // reports idle before the next one reports settling.
                for (MagicIndicator indicator : indicators) {
                    indicator.onPageScrollStateChanged(0);
                }
            }
        });
        animator.start();
    }
}
