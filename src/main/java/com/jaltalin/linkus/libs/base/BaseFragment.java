package com.jaltalin.linkus.libs.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.github.nukc.stateview.StateView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

/**
 * Base of the app's fragments. The view is made from the layout given to the constructor and
 * handed to findView(View) once created, where a subclass looks up its views.
 * <p>
 * The toolbar methods act on the nearest toolbar (layout base_toolbar): one in this fragment's
 * own layout, else one in a parent fragment's, else the host activity's. The fragment also offers
 * toasts, a progress dialog and the pages of a StateView laid over its content (empty, loading,
 * retry). An activity shows it with BaseActivity.switchContent in the container set with
 * setContainerId.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set when the fragment is attached. */
    protected FragmentActivity activity;

    /** The inflater the view was made with. */
    protected LayoutInflater inflater;

    /**
     * The state view laid over the content. A subclass may inject its own over one of its views;
     * when it does not, one over the whole content is made on first use.
     */
    protected StateView stateView;

    private final int layoutId;
    private int containerId;
    /** The view made from the layout, what findView gets; the state view goes over it. */
    private View contentView;
    private ToolBarHelper toolBarHelper;
    final ScreenDelegate screen = new ScreenDelegate();

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The id of the view this fragment is shown in by BaseActivity.switchContent. */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The content sits in a frame of its own, so a state view can be laid over it.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        contentView = createContentView(inflater, frame);
        if (contentView.getParent() == null) {
            frame.addView(contentView);
        }
        return frame;
    }

    /** Makes the content view from the layout; BaseTabBindingFragment uses its binding instead. */
    View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(contentView);
    }

    /** Runs once the view is created: look up views in it and start the fragment. */
    public abstract void findView(View view);

    @Override
    public void onDestroyView() {
        screen.release();
        toolBarHelper = null;
        // The state view belonged to the old view; findView makes or injects a new one.
        stateView = null;
        super.onDestroyView();
    }

    /**
     * Keeps this fragment registered with the event bus while its view is resumed, or started when
     * whileResumed is false; call it from findView.
     */
    protected void registerWhileShown(boolean whileResumed) {
        Lifecycle.Event on = whileResumed ? Lifecycle.Event.ON_RESUME : Lifecycle.Event.ON_START;
        Lifecycle.Event off = whileResumed ? Lifecycle.Event.ON_PAUSE : Lifecycle.Event.ON_STOP;
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == on && !EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            } else if (event == off) {
                EventBus.getDefault().unregister(this);
            }
        });
    }

    /** Runs runnable on the main thread after delayMillis, unless the view is destroyed first. */
    public void postDelayed(Runnable runnable, long delayMillis) {
        screen.postDelayed(runnable, delayMillis);
    }

    /* ------------------------------------------------------------------ toolbar */

    /**
     * The nearest toolbar: in this fragment's view, a parent fragment's view or the activity. A
     * helper without a toolbar, whose calls do nothing, when there is none.
     */
    public ToolBarHelper getToolBarHelper() {
        if (toolBarHelper == null || toolBarHelper.getRoot() == null) {
            View toolbar = null;
            for (Fragment f = this; f != null && toolbar == null; f = f.getParentFragment()) {
                if (f.getView() != null) {
                    toolbar = f.getView().findViewById(R.id.base_toolbar);
                }
            }
            if (toolbar == null && activity != null) {
                toolbar = activity.findViewById(R.id.base_toolbar);
            }
            toolBarHelper = new ToolBarHelper(toolbar);
            if (toolbar != null && activity != null) {
                toolBarHelper.setDefaultBackListener(v -> activity.onBackPressed());
            }
        }
        return toolBarHelper;
    }

    /** Shows or hides the host activity's own toolbar, for a fragment with a toolbar of its own. */
    public void setActionBarShow(boolean visible) {
        if (activity != null) {
            new ToolBarHelper(activity.findViewById(R.id.base_toolbar)).setVisible(visible);
            toolBarHelper = null;
        }
    }

    public void setActionBarTitle(int titleRes) {
        getToolBarHelper().setTitle(titleRes);
    }

    public void setActionBarTitle(String title) {
        getToolBarHelper().setTitle(title);
    }

    /** Puts iconRes in the back position with listener as its action. */
    public void setBack(int iconRes, View.OnClickListener listener) {
        getToolBarHelper().setBack(iconRes, listener);
    }

    /** Two left icons, for example back and close, each with its own action. */
    public void setDoubleLeftIv(int firstIconRes, int secondIconRes,
                                View.OnClickListener firstListener, View.OnClickListener secondListener) {
        getToolBarHelper().setDoubleLeft(firstIconRes, secondIconRes, firstListener, secondListener);
    }

    /** A text in place of the back icon. */
    public void setTvLeft(int textRes, View.OnClickListener listener) {
        getToolBarHelper().setLeftText(textRes, listener);
    }

    public void setRightIv(int iconRes, View.OnClickListener listener) {
        getToolBarHelper().setRightIcon(iconRes, listener);
    }

    /** Two right icons; the second one takes the outer position. */
    public void setDoubleRightIv(int firstIconRes, View.OnClickListener firstListener,
                                 int secondIconRes, View.OnClickListener secondListener) {
        getToolBarHelper().setDoubleRight(firstIconRes, firstListener, secondIconRes, secondListener);
    }

    /** Enables the right icons again. */
    public void setNormalDoubleRightEnable() {
        getToolBarHelper().setRightIconsEnabled(true);
    }

    /** Dims the right icons and stops their clicks. */
    public void setNormalDoubleRightDisable() {
        getToolBarHelper().setRightIconsEnabled(false);
    }

    public void setNormalRightTv(int textRes, View.OnClickListener listener) {
        getToolBarHelper().setRightText(textRes, listener);
    }

    /** Shows or hides the right icons. */
    public void showNormalRightIv(boolean visible) {
        getToolBarHelper().showRightIcon(visible);
    }

    public void setDividerLineVisibility(boolean visible) {
        getToolBarHelper().setDividerVisible(visible);
    }

    /**
     * Turns the toolbar title into a search field with the hint hintRes; the text changes go to
     * watcher. A non-null backListener replaces the back icon's action.
     */
    public void setSearchBar(int hintRes, View.OnClickListener backListener, TextWatcher watcher) {
        getToolBarHelper().setSearchBar(hintRes, backListener, watcher);
    }

    /* ------------------------------------------------------------------ toasts, progress */

    /** Shows the string of resId, formatted with formatArgs when given. */
    public void showToast(int resId, Object... formatArgs) {
        ScreenDelegate.toast(getContext(), ScreenDelegate.text(getContext(), resId, formatArgs), Toast.LENGTH_SHORT);
    }

    public void showToast(String message) {
        ScreenDelegate.toast(getContext(), message, Toast.LENGTH_SHORT);
    }

    public void showProgressDialog() {
        screen.showProgress(activity, null, false);
    }

    /** @param messageRes the message, or -1 (or 0) for none */
    public void showProgressDialog(int messageRes) {
        screen.showProgress(activity, ScreenDelegate.text(activity, messageRes), false);
    }

    public void closeProgressDialog() {
        screen.closeProgress();
    }

    /* ------------------------------------------------------------------ state view */

    private StateView ensureStateView() {
        return stateView = ScreenDelegate.stateViewOver(stateView, contentView);
    }

    /** Image and message of the empty page. */
    public void setStateViewResId(int imageRes, int messageRes) {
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

    /** Shows the empty page set with setStateViewResId. */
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
