// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: base of all popups. On show() it
// inflates the subclass's layout into a container, lays itself over the activity's decor view and calls
// the subclass hooks; it dismisses on dismiss(), on a tap outside the container and on back.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedCallback;

public abstract class BasePopupView extends FrameLayout {
    /** Holds the layout of getImplLayoutId(); subclasses place it (centre, bottom, next to an anchor). */
    protected final FrameLayout popupContainer;

    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private boolean hasShadowBg = true;
    private boolean destroyOnDismiss;

    private boolean created;
    private boolean showing;
    private boolean destroyed;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;
    private HostCallbacks hostCallbacks;

    public BasePopupView(Context context) {
        super(context);
        popupContainer = new MaxSizeLayout(context);
        addView(popupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setFocusableInTouchMode(true);
    }

    protected abstract int getImplLayoutId();

    /** Largest width of the popup's content in px; 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Largest height of the popup's content in px; 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Called once, after the layout is inflated and before the first showing. */
    protected void onCreate() {
    }

    /** Same hook as onCreate(), under the callers' other name; called right after it. */
    protected void B() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Same hook as onDismiss(), under the callers' other name; called right after it. */
    protected void C() {
    }

    /** Called once when the popup is destroyed: on dismiss when destroyOnDismiss is set, or when its activity is destroyed. */
    protected void onDestroy() {
    }

    // Options set by the popup builders.

    public BasePopupView setDismissOnTouchOutside(boolean value) {
        dismissOnTouchOutside = value;
        return this;
    }

    public BasePopupView setDismissOnBackPressed(boolean value) {
        dismissOnBackPressed = value;
        return this;
    }

    public BasePopupView setHasShadowBg(boolean value) {
        hasShadowBg = value;
        return this;
    }

    public BasePopupView setDestroyOnDismiss(boolean value) {
        destroyOnDismiss = value;
        return this;
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (showing || activity == null || activity.isFinishing()) {
            return this;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        watchHost(activity);
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContainer, true);
            }
            onCreate();
            B();
        }
        if (!showing) {
            return this; // dismissed while being created
        }
        setBackgroundColor(hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        requestFocus();
        onShow();
        return this;
    }

    /** show() under the callers' other name. */
    public BasePopupView H() {
        return show();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        C();
        Runnable after = afterDismiss;
        afterDismiss = null;
        if (after != null) {
            after.run();
        }
        if (destroyOnDismiss) {
            destroy();
        }
    }

    /** Dismisses, then runs the given task. */
    public void dismissWith(Runnable after) {
        if (!showing) {
            after.run();
            return;
        }
        afterDismiss = after;
        dismiss();
    }

    /** dismiss() under the callers' other name. */
    public void n() {
        dismiss();
    }

    /** dismissWith() under the callers' other name. */
    public void p(Runnable after) {
        dismissWith(after);
    }

    /** Dismisses the popup; also works when called from onCreate()/B() while the popup is being shown. */
    protected void J() {
        dismiss();
    }

    private void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (hostCallbacks != null) {
            hostCallbacks.host.getApplication().unregisterActivityLifecycleCallbacks(hostCallbacks);
            hostCallbacks = null;
        }
        onDestroy();
    }

    private void watchHost(Activity activity) {
        OnBackPressedDispatcher dispatcher = backDispatcher(activity);
        if (dispatcher != null) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackKey();
                }
            };
            dispatcher.addCallback(backCallback);
        }
        if (hostCallbacks == null && activity.getApplication() != null) {
            hostCallbacks = new HostCallbacks(activity);
            activity.getApplication().registerActivityLifecycleCallbacks(hostCallbacks);
        }
    }

    /** The AndroidX back dispatcher of a ComponentActivity (looked up by name), else null. */
    private static OnBackPressedDispatcher backDispatcher(Activity activity) {
        try {
            Object dispatcher = activity.getClass().getMethod("getOnBackPressedDispatcher").invoke(activity);
            return dispatcher instanceof OnBackPressedDispatcher ? (OnBackPressedDispatcher) dispatcher : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void onBackKey() {
        if (dismissOnBackPressed) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Reached for touches no child took; the popup keeps them from the screen below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside) {
            float x = event.getX();
            float y = event.getY();
            boolean inside = x >= popupContainer.getLeft() && x < popupContainer.getRight()
                    && y >= popupContainer.getTop() && y < popupContainer.getBottom();
            if (!inside) {
                dismiss();
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int limit(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(spec), max), mode);
    }

    /** The container: measures its content within getMaxWidth()/getMaxHeight(). */
    private class MaxSizeLayout extends FrameLayout {
        MaxSizeLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
        }
    }

    /** Dismisses and destroys the popup when its activity is destroyed. */
    private class HostCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Activity host;

        HostCallbacks(Activity host) {
            this.host = host;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == host) {
                dismiss();
                destroy();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
