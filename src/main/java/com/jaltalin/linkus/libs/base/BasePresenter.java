package com.jaltalin.linkus.libs.base;

/**
 * Base of the presenters: holds the view (the screen side, usually an activity or fragment
 * implementing V) between attach and detach. detach drops the reference, so a presenter whose
 * work finishes after its screen has gone has no view to call.
 *
 * @param <V> the view interface the presenter reports to
 */
public abstract class BasePresenter<V> {

    private V view;

    /** Connects the presenter to its view. */
    public void attach(V view) {
        this.view = view;
    }

    /** Drops the view, typically when the screen is destroyed. */
    public void detach() {
        view = null;
    }

    /** The attached view, or null before attach and after detach. */
    protected V getView() {
        return view;
    }
}
