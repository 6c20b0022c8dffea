/*
 * Keeps a static registry of overlay windows keyed by tag, each one a drag-aware frame that wraps
 * an inflated layout and is added through WindowManager. Builder collects the settings, and show()
 * registers the window, installs one activity-lifecycle hook for the process, then create() checks
 * the overlay permission, adds the frame and posts placement once its size is known. Visibility
 * comes from two flags, one set by the static show/hide calls and one by whether the resumed
 * activity is in the filter, and updateVisibility applies them. Dragging writes params.x/y and
 * pushes them with updateViewLayout, and release may animate x to an edge. dismiss drops the
 * registry entry before the view goes.
 */
package app.floatcore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lzf.easyfloat.interfaces.OnFloatAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.floatenum.FloatShowPolicy;
import app.floatenum.FloatSide;
import app.floatlistener.FloatListener;
import log.Logger;

/**
 * A window laid over the app and other apps through WindowManager (it needs the overlay
 * permission, Settings.canDrawOverlays). Each window has a tag; with(context) builds one and
 * show() adds it. The user can drag it; with FloatSide.RESULT_SIDE it then settles at the nearer
 * side of the screen. It hides itself while an activity of its filter is in front.
 */
public final class FloatWindow {

    /** Builds the window's content: gets the view inflated from the layout. */
    public interface OnInvokeView {
        void invoke(View view);
    }

    /**
     * Registry of live windows by tag. An entry is put before create runs and is taken out when
     * creation fails or on dismiss.
     */
    private static final Map<String, FloatWindow> WINDOWS = new HashMap<>();
    /**
     * Keeps the lifecycle callback to one registration per process, however many windows are
     * shown.
     */
    private static boolean lifecycleRegistered;

    private final Context context;
    private final WindowManager windowManager;
    private final Builder config;
    /**
     * Shared by placement, dragging and settling. Each of them writes x/y here and then applies
     * the change with updateViewLayout on the same frame.
     */
    private WindowManager.LayoutParams params;
    /**
     * Null before creation, after a failed addView and from the start of removal, so methods that
     * check it do nothing in those states.
     */
    private DragFrame frame;
    private View contentView;
    /** Hidden by hide(tag): the filter does not show it again on its own. */
    private boolean userHidden;
    /** Hidden while an activity of the filter is in front. */
    private boolean filterHidden;

    /**
     * Only Builder.show builds an instance, and it passes the application context taken in with().
     */
    private FloatWindow(Builder config) {
        this.config = config;
        this.context = config.context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static boolean exists(String tag) {
        return WINDOWS.containsKey(tag);
    }

    /** The view of the window's layout, or null when no window has this tag. */
    public static View getView(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        return window == null ? null : window.contentView;
    }

    public static void show(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        if (window != null) {
            // Clears only the user flag, so a window that the filter hides stays hidden until a
            // non-filtered activity resumes.
            window.userHidden = false;
            window.updateVisibility();
        }
    }

    public static void hide(String tag) {
        FloatWindow window = WINDOWS.get(tag);
        if (window != null) {
            window.userHidden = true;
            window.updateVisibility();
        }
    }

    /** Removes the window; with an animator it first slides out. */
    public static void dismiss(String tag) {
        // Taken out of the registry first, so exists(tag) is false at once and a new window with
        // this tag can be shown while the old view is still being removed.
        FloatWindow window = WINDOWS.remove(tag);
        if (window != null) {
            window.remove();
        }
    }

    private boolean isVisible() {
        return frame != null && frame.getVisibility() == View.VISIBLE;
    }

    /**
     * Visible unless hidden by hide(tag) or by the filter. The listener hears only real changes,
     * so a listener that calls show or hide again does not loop.
     */
    private void updateVisibility() {
        if (frame == null) {
            return;
        }
        // Both flags must be clear for the window to show. For example, userHidden false with
        // filterHidden true gives hidden.
        boolean visible = !userHidden && !filterHidden;
        if (visible == isVisible()) {
            return;
        }
        // GONE hides the frame but keeps it added to the WindowManager, so showing it again needs
        // no new addView.
        frame.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (config.listener != null) {
            if (visible) {
                config.listener.onShow(contentView);
            } else {
                config.listener.onHide(contentView);
            }
        }
    }

    private void create() {
        if (!Settings.canDrawOverlays(context)) {
            Logger.info("FloatWindow %s: no overlay permission", config.tag);
            // Dropping the entry lets a later show() with the same tag try again, for instance
            // after the permission is granted.
            WINDOWS.remove(config.tag);
            if (config.listener != null) {
                config.listener.onCreatedResult(false, "No permission to draw over other apps", null);
            }
            return;
        }
        params = new WindowManager.LayoutParams();
        // From Android O, overlays over other apps must use TYPE_APPLICATION_OVERLAY, and older
        // releases use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input and the keyboard to the window behind, and
        // LAYOUT_NO_LIMITS lets x/y move the window partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Fixed at top-start so x/y are plain offsets from the top-left corner. The configured
        // gravity is turned into those offsets in placeAndAnimateIn.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        frame = new DragFrame(context);
        // Inflating against the frame without attaching lets the layout's root parameters resolve
        // as FrameLayout parameters before the view is added on the next line.
        contentView = LayoutInflater.from(context).inflate(config.layoutId, frame, false);
        frame.addView(contentView);
        if (config.invokeView != null) {
            config.invokeView.invoke(contentView);
        }
        // Starts from the two flags, so the first updateVisibility call compares against a
        // matching state.
        frame.setVisibility(filterHidden || userHidden ? View.GONE : View.VISIBLE);
        try {
            windowManager.addView(frame, params);
        } catch (RuntimeException e) {
            Logger.error(e, "FloatWindow addView");
            // The same cleanup as the permission failure, plus clearing frame so later
            // show/hide/dismiss calls on this object do nothing.
            WINDOWS.remove(config.tag);
            frame = null;
            if (config.listener != null) {
                config.listener.onCreatedResult(false, e.getMessage(), null);
            }
            return;
        }
        // The size is known only after layout; then the window goes to the place its gravity asks
        // for and slides in.
        frame.post(this::placeAndAnimateIn);
        if (config.listener != null) {
            config.listener.onCreatedResult(true, null, contentView);
        }
    }

    private void placeAndAnimateIn() {
        // The posted call can run after dismiss cleared frame or after the view left its window,
        // and in that case there is nothing to place.
        if (frame == null || !frame.isAttachedToWindow()) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // getAbsoluteGravity turns START/END into LEFT/RIGHT for the layout direction, and the
        // vertical part needs no such step.
        int horizontal = Gravity.getAbsoluteGravity(config.gravity, frame.getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = config.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.RIGHT) {
            // For example, a screen 1080 wide and a frame 200 wide give x = 880 for RIGHT and 440
            // for CENTER_HORIZONTAL.
            params.x = screenWidth - frame.getWidth();
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            params.x = (screenWidth - frame.getWidth()) / 2;
        } else {
            params.x = 0;
        }
        if (vertical == Gravity.BOTTOM) {
            params.y = screenHeight - frame.getHeight();
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            params.y = (screenHeight - frame.getHeight()) / 2;
        } else {
            params.y = 0;
        }
        windowManager.updateViewLayout(frame, params);
        if (config.animator != null) {
            // The animator receives the frame, the params and the window manager. If it returns
            // null, the window simply stays at its placed position.
            Animator animator = config.animator.a(frame, params, windowManager, config.sidePattern);
            if (animator != null) {
                animator.start();
            }
        }
    }

    private void remove() {
        if (frame == null) {
            return;
        }
        DragFrame view = frame;
        // Clearing frame before any animation stops show, hide, settle and placement from touching
        // the view while it is being removed.
        frame = null;
        // A hidden window, or one without an animator, is removed at once without animating.
        Animator animator = config.animator == null || view.getVisibility() != View.VISIBLE
                ? null : config.animator.b(view, params, windowManager, config.sidePattern);
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(view);
                }
            });
            animator.start();
        } else {
            removeView(view);
        }
    }

    private void removeView(View view) {
        // Removes the view only if it is still attached. removeViewImmediate tears the window down
        // synchronously, before the dismiss callback runs.
        if (view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
        if (config.listener != null) {
            config.listener.dismiss();
        }
    }

    /** Hides or shows every window as the activity in front is or is not in its filter. */
    private static void onActivityInFront(Activity activity) {
        // Iterates over a copy because listener calls inside updateVisibility may call dismiss,
        // which changes the map during the loop.
        for (FloatWindow window : new ArrayList<>(WINDOWS.values())) {
            // Compares fully qualified class names, the same form that setFilter stores.
            boolean filtered = window.config.filter.contains(activity.getClass().getName());
            if (filtered != window.filterHidden) {
                window.filterHidden = filtered;
                window.updateVisibility();
            }
        }
    }

    private static void registerLifecycle(Context context) {
        // A context that is not an Application cannot register the callbacks, so it is skipped
        // without setting the flag.
        if (lifecycleRegistered || !(context instanceof Application)) {
            return;
        }
        lifecycleRegistered = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                onActivityInFront(activity);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Settles the window after a drag: with RESULT_SIDE at the nearer side of the screen, else
     * where it was let go.
     */
    private void settle() {
        if (config.sidePattern != FloatSide.RESULT_SIDE || frame == null) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = frame.getWidth();
        // Compares the window's centre with the screen's centre. With a width of 1080 and a frame
        // 200 wide, x = 300 gives 400 < 540, so it moves to 0, while x = 500 gives 600, so it
        // moves to 880.
        int end = params.x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width;
        DragFrame view = frame;
        ValueAnimator animator = ValueAnimator.ofInt(params.x, end);
        animator.setDuration(200L);
        animator.addUpdateListener(animation -> {
            // The animation can outlive a dismiss, and updateViewLayout on a detached view would
            // throw.
            if (view.isAttachedToWindow()) {
                params.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(view, params);
            }
        });
        animator.start();
    }

    /**
     * The window's root: it lets taps through to the layout and takes over the touch once the
     * finger moved further than the touch slop, to drag the window.
     */
    private class DragFrame extends FrameLayout {
        private final int touchSlop;
        /**
         * Raw screen coordinates are used because the window moves under the finger, which would
         * shift view-local coordinates during a drag.
         */
        private float downRawX;
        private float downRawY;
        /**
         * The window position at touch-down. Each move adds the finger's total offset to it
         * instead of adding up small steps.
         */
        private int downX;
        private int downY;
        private boolean dragging;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // The listener sees only the events that pass through interception. After the frame
            // takes the gesture, later events go straight to onTouchEvent.
            if (config.listener != null) {
                config.listener.onTouchEvent(contentView, event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The slop check keeps small finger jitter during a tap from being treated as
                    // a drag.
                    if (Math.abs(event.getRawX() - downRawX) > touchSlop
                            || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            // Returning true takes over the gesture, and the child layout gets ACTION_CANCEL for
            // its own touch handling.
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Set here as well because, when no child took the DOWN, events reach this
                    // method directly and a move drags at once without the slop check.
                    dragging = true;
                    // For example, downX 100 with the finger moved from raw 500 to 560 gives x =
                    // 160.
                    params.x = downX + (int) (event.getRawX() - downRawX);
                    params.y = downY + (int) (event.getRawY() - downRawY);
                    windowManager.updateViewLayout(this, params);
                    if (config.listener != null) {
                        config.listener.onDrag(contentView, event);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap that never moved past the slop does not settle or report a drag end.
                    if (dragging) {
                        dragging = false;
                        settle();
                        if (config.listener != null) {
                            config.listener.onDragEnd(contentView);
                        }
                    }
                    return true;
                default:
                    // Returning true, including for DOWN, keeps the rest of the gesture coming to
                    // this frame.
                    return true;
            }
        }
    }

    /** The settings of a window to show. */
    public static final class Builder {
        private final Context context;
        private int layoutId;
        private OnInvokeView invokeView;
        /**
         * Top-start by default, so an unset gravity places the window at 0,0.
         */
        private int gravity = Gravity.TOP | Gravity.START;
        private OnFloatAnimator animator;
        private FloatSide sidePattern;
        /**
         * Stores activity class names, and onActivityInFront checks the resumed activity's class
         * name against this set.
         */
        private final Set<String> filter = new HashSet<>();
        private FloatShowPolicy showPattern = FloatShowPolicy.ALL_TIME;
        private String tag;
        private FloatListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /** Where the window first shows, as Gravity flags. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Animates showing and removing; null for none. */
        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setSidePattern(FloatSide sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        /** Activities over which the window hides itself. */
        public Builder setFilter(Class<?>... activities) {
            for (Class<?> activity : activities) {
                filter.add(activity.getName());
            }
            return this;
        }

        public Builder setShowPattern(FloatShowPolicy showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder registerCallbacks(FloatListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds the window, unless one with this tag exists already. ALL_TIME windows stay over
         * the app in the background too, so nothing hides them when the app leaves the
         * foreground.
         */
        public void show() {
            if (tag == null) {
                // Without a tag, the layout id becomes the key, so a second window of the same
                // layout without a tag is ignored by the check below.
                tag = String.valueOf(layoutId);
            }
            if (WINDOWS.containsKey(tag)) {
                Logger.info("FloatWindow %s exists, showPattern:%s", tag, showPattern);
                return;
            }
            registerLifecycle(context);
            FloatWindow window = new FloatWindow(this);
            // Registered before create, so create's failure paths can remove it and exists(tag) is
            // already true when the listener hears the result.
            WINDOWS.put(tag, window);
            window.create();
        }
    }
}
