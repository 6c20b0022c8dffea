package com.jaltalin.linkus.libs.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.nukc.stateview.StateView;

import app.backpress.BackPressHelper;

/**
 * Base of the app's screens. onCreate runs beforeSetView(), sets the layout given to the
 * constructor as content and then calls findView(), where a subclass looks up its views.
 * <p>
 * It also offers toasts, a progress dialog, the pages of a StateView laid over the content
 * (empty, loading, retry, network error), the soft keyboard and switchContent, which shows a
 * BaseFragment in its container. The back key is first offered to the fragments (see
 * BackPressHelper).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This activity, for the places that need an Activity or a Context. */
    protected AppCompatActivity activity;

    /**
     * The state view laid over the content. A subclass may inject its own over one of its views;
     * when it does not, one over the whole content is made on first use.
     */
    protected StateView stateView;

    private final int layoutId;
    /** The view made from the constructor's layout; the state view goes over it. */
    View contentView;
    private StateView.OnRetryClickListener retryListener;
    final ScreenDelegate screen = new ScreenDelegate();

    public BaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        beforeSetView();
        setContentView(createContentView(layoutId));
        findView();
    }

    /**
     * Makes the content of the screen from its layout; ToolBarActivity puts a toolbar above it.
     */
    View createContentView(int layoutId) {
        contentView = getLayoutInflater().inflate(layoutId, null);
        return contentView;
    }

    /** Runs in onCreate before the layout is set, for work the layout depends on. */
    public void beforeSetView() {
    }

    /** Runs in onCreate right after the layout is set: look up views and start the screen. */
    public abstract void findView();

    @Override
    public void onBackPressed() {
        if (!BackPressHelper.isActivityBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        screen.release();
        super.onDestroy();
    }

    /* ------------------------------------------------------------------ fragments */

    /** Shows the fragment in its container; see switchContent(BaseFragment, String). */
    public BaseFragment switchContent(BaseFragment fragment) {
        return switchContent(fragment, fragment.getClass().getName());
    }

    /**
     * Shows the fragment in the container set with setContainerId, under the given tag. A
     * fragment already in the container is hidden and the change goes on the back stack, so back
     * returns to it. When a fragment of the same class is already there under the tag (for
     * example one restored after the activity was recreated), that one is shown instead.
     *
     * @return the fragment that is shown: the given one or the one already there
     */
    public BaseFragment switchContent(BaseFragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        int containerId = fragment.getContainerId();
        Fragment existing = manager.findFragmentByTag(tag);
        Fragment current = manager.findFragmentById(containerId);
        FragmentTransaction transaction = manager.beginTransaction();
        if (existing instanceof BaseFragment && existing.getClass() == fragment.getClass()) {
            if (current != null && current != existing && !current.isHidden()) {
                transaction.hide(current);
            }
            transaction.show(existing);
            transaction.commitAllowingStateLoss();
            return (BaseFragment) existing;
        }
        if (current != null) {
            transaction.hide(current);
            transaction.addToBackStack(tag);
        }
        transaction.add(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /* ------------------------------------------------------------------ toasts */

    /** Shows the string of resId, formatted with formatArgs when given. */
    public void showToast(int resId, Object... formatArgs) {
        ScreenDelegate.toast(this, ScreenDelegate.text(this, resId, formatArgs), Toast.LENGTH_SHORT);
    }

    public void showToast(String message) {
        ScreenDelegate.toast(this, message, Toast.LENGTH_SHORT);
    }

    public void showLongToast(int resId) {
        ScreenDelegate.toast(this, ScreenDelegate.text(this, resId), Toast.LENGTH_LONG);
    }

    /** A toast made from layoutRes showing the string textRes (in its TextView tv_toast). */
    public void showToastWithView(int textRes, int layoutRes) {
        ScreenDelegate.toastWithView(this, textRes, layoutRes);
    }

    /* ------------------------------------------------------------------ progress dialog */

    public void showProgressDialog() {
        screen.showProgress(this, null, false);
    }

    /** @param messageRes the message, or -1 (or 0) for none */
    public void showProgressDialog(int messageRes) {
        screen.showProgress(this, ScreenDelegate.text(this, messageRes), false);
    }

    public void showProgressDialog(String message) {
        screen.showProgress(this, message, false);
    }

    /** A progress dialog with a large spinner that the back key can't close. */
    public void showLargeProgressDialog(int messageRes) {
        screen.showProgress(this, ScreenDelegate.text(this, messageRes), true);
    }

    /** Replaces the message of the open progress dialog. */
    public void updateProgressDialog(String message) {
        screen.updateProgress(message);
    }

    public void closeProgressDialog() {
        screen.closeProgress();
    }

    /** Closes the progress dialog after a short delay, so its last message can be read. */
    public void closeProgressDialogDelay() {
        screen.closeProgressDelayed();
    }

    /* ------------------------------------------------------------------ state view */

    private StateView ensureStateView() {
        return stateView = ScreenDelegate.stateViewOver(stateView, contentView);
    }

    /** Image and message of the empty page, also used by showNetworkError. */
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

    /** What the "Reload" action of showNetworkError runs. */
    public void setRetryListener(StateView.OnRetryClickListener listener) {
        retryListener = listener;
    }

    /** The empty page's image and message with a "Reload" action running the retry listener. */
    public void showNetworkError() {
        screen.showNetworkError(ensureStateView(), retryListener);
    }

    /** Hides the state view so the content shows. */
    public void showDataView() {
        ScreenDelegate.showContent(stateView);
    }

    public void showLoadingView() {
        ScreenDelegate.showLoading(ensureStateView());
    }

    /* ------------------------------------------------------------------ keyboard, network */

    /** Hides the soft keyboard. */
    public void closeKeypad() {
        ScreenDelegate.hideKeyboard(this);
    }

    /** Focuses the field and shows the keyboard for it once the screen has settled. */
    public void showKeyboardDelayed(EditText editText) {
        screen.showKeyboardDelayed(editText);
    }

    public boolean isNetworkConnected() {
        return ScreenDelegate.isNetworkConnected(this);
    }
}
