/*
 * Animates the height of part of a row over 200 ms. expand grows it from zero to a given height;
 * collapse shrinks it from its current height to zero, then hides it. The running animator is
 * stored as a view tag keyed by the view's own id, so each call first cancels the one still
 * running, and opening and closing quickly never run two animations at once.
 */
package com.jaltalin.linkus.business.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a part of a list row (the player of a voicemail or recording, its
 * transcription) by animating its height.
 */
public final class ViewExpandHelper {
    private static final long DURATION_MS = 200;

    private ViewExpandHelper() {
    }

    /** Shows view and grows it from no height to height (pixels). */
    public static void expand(View view, int height) {
        // cancel comes before the view is made visible because cancelling a running collapse fires
        // that collapse's end listener, which hides the view.
        cancel(view);
        setHeight(view, 0);
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(a -> setHeight(view, (int) a.getAnimatedValue()));
        remember(view, animator);
        animator.start();
    }

    /** Shrinks view from its height to none, then hides it. */
    public static void collapse(View view) {
        cancel(view);
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // A view not yet laid out has a height of 0, so its measured height is used instead.
        int start = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(start, 0);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(a -> setHeight(view, (int) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        remember(view, animator);
        animator.start();
    }

    private static void cancel(View view) {
        // A view without an id cannot keep its animator, so its animations are neither stored nor
        // cancelled.
        if (view.getId() == View.NO_ID) {
            return;
        }
        Object running = view.getTag(view.getId());
        if (running instanceof ValueAnimator) {
            ((ValueAnimator) running).cancel();
        }
    }

    private static void remember(View view, ValueAnimator animator) {
        if (view.getId() != View.NO_ID) {
            view.setTag(view.getId(), animator);
        }
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params keeps its height unchanged.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
