package com.jaltalin.linkus.libs.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.github.nukc.stateview.StateView;

/**
 * Base of the screens whose views come from a view binding. onCreate runs beforeCreate() (before
 * the activity itself is created, for example to install a splash screen), then beforeSetView(),
 * sets the root of getViewBinding() as content and calls findView().
 * <p>
 * Like BaseActivity it offers toasts, a progress dialog and the pages of a StateView laid over
 * the content.
 *
 * @param <VB> the binding class of the screen's layout
 */
public abstract class BaseBindingActivity<VB extends ViewBinding> extends AppCompatActivity {

    /** This activity, for the places that need an Activity. */
    protected AppCompatActivity activity;

    /** This activity as a Context. */
    protected Context context;

    /**
     * The state view laid over the content. A subclass may inject its own over one of its views;
     * when it does not, one over the whole content is made on first use.
     */
    protected StateView stateView;

    private VB binding;
    /** The binding's root; the state view goes over it. */
    View contentView;
    final ScreenDelegate screen = new ScreenDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        beforeSetView();
        binding = getViewBinding();
        contentView = binding.getRoot();
        setContentView(createContentView(contentView));
        findView();
    }

    /** The screen's content around the binding's root; ToolBarBindingActivity adds a toolbar. */
    View createContentView(View bindingRoot) {
        return bindingRoot;
    }

    /** Runs first in onCreate, before super.onCreate. */
    public void beforeCreate() {
    }

    /** Runs in onCreate before the binding is made and set as content. */
    public void beforeSetView() {
    }

    /** Makes the binding of the screen's layout, usually XxxBinding.inflate(getLayoutInflater()). */
    public abstract VB getViewBinding();

    /** Runs in onCreate right after the content is set: fill the views and start the screen. */
    public abstract void findView();

    /** The binding made in onCreate. */
    public VB getBinding() {
        return binding;
    }

    @Override
    protected void onDestroy() {
        screen.release();
        super.onDestroy();
    }

    /* ------------------------------------------------------------------ toasts */

    /** Shows the string of resId, formatted with formatArgs when given. */
    public void showToast(int resId, Object... formatArgs) {
        ScreenDelegate.toast(this, ScreenDelegate.text(this, resId, formatArgs), Toast.LENGTH_SHORT);
    }

    public void showToast(String message) {
        ScreenDelegate.toast(this, message, Toast.LENGTH_SHORT);
    }

    /* ------------------------------------------------------------------ progress dialog */

    public void showProgressDialog() {
        screen.showProgress(this, null, false);
    }

    /** @param messageRes the message, or -1 (or 0) for none */
    public void showProgressDialog(int messageRes) {
        screen.showProgress(this, ScreenDelegate.text(this, messageRes), false);
    }

    public void closeProgressDialog() {
        screen.closeProgress();
    }

    /* ------------------------------------------------------------------ state view */

    private StateView ensureStateView() {
        return stateView = ScreenDelegate.stateViewOver(stateView, contentView);
    }

    /** Image and message of the empty page. */
    public void setEmptyStateViewResId(int imageRes, int messageRes) {
        screen.setEmptyRes(ensureStateView(), imageRes, messageRes);
    }

    /**
     * Shows the retry page: image, message, an action with the given text and background, and
     * listener for a tap on the action.
     *
     * @return the page, for further listeners
     */
    public View setReTryStateView(int imageRes, int messageRes, int actionTextRes, int actionBackgroundRes,
                                  View.OnClickListener listener) {
        return screen.showRetry(ensureStateView(), imageRes, messageRes, actionTextRes, actionBackgroundRes, listener);
    }

    /** Shows the empty page set with setEmptyStateViewResId. */
    public View showEmptyView() {
        return screen.showEmpty(ensureStateView());
    }

    /** Hides the state view so the content shows. */
    public void showDataView() {
        ScreenDelegate.showContent(stateView);
    }

    public void showLoadingView() {
        ScreenDelegate.showLoading(ensureStateView());
    }
}
