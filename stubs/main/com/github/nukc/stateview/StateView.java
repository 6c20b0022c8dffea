// Stand-in for StateView (com.github.nukc.stateview), which no registry here serves: a view laid over a
// content view that shows an empty, retry or loading page in its place, or nothing (showContent).
// Each page is built in code: a vertical group whose children are
// 0 a spacer, 1 an ImageView (or a ProgressBar when loading), 2 a message TextView, 3 an action TextView;
// the image and message carry the app's ids iv_state and tv_message when the app has them.
package com.github.nukc.stateview;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StateView extends FrameLayout {
    private static final int EMPTY = 0;
    private static final int RETRY = 1;
    private static final int LOADING = 2;

    private final View[] pages = new View[3];

    public StateView(Context context) {
        super(context);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        boolean isColor = found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        setBackgroundColor(isColor ? value.data : 0xFFFFFFFF);
        setVisibility(GONE);
    }

    /**
     * Puts a StateView over the given view, which must have a parent. In a FrameLayout, RelativeLayout
     * or ConstraintLayout it becomes a sibling with the view's own layout params; elsewhere the view is
     * wrapped in a frame that holds both.
     */
    public static StateView inject(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            throw new IllegalStateException("StateView.inject: the view has no parent");
        }
        StateView stateView = new StateView(view.getContext());
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        String parentName = parent.getClass().getSimpleName();
        boolean overlaps = parent instanceof RelativeLayout || parentName.contains("ConstraintLayout")
                || (parent instanceof FrameLayout && !parentName.contains("Scroll"));
        ViewGroup.LayoutParams copy = overlaps ? copyOf(params) : null;
        if (copy != null) {
            parent.addView(stateView, index + 1, copy);
            return stateView;
        }
        parent.removeViewAt(index);
        FrameLayout wrapper = new ContentFrame(view);
        wrapper.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(wrapper, index, params);
        return stateView;
    }

    /** inject() under the callers' other name. */
    public static StateView h(View view) {
        return inject(view);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public View showEmpty() {
        return show(EMPTY);
    }

    /** showEmpty() under the callers' other name. */
    public View o() {
        return showEmpty();
    }

    public View showRetry() {
        return show(RETRY);
    }

    /** showRetry() under the callers' other name. */
    public View q() {
        return showRetry();
    }

    public View showLoading() {
        return show(LOADING);
    }

    private View show(int state) {
        if (pages[state] == null) {
            pages[state] = buildPage(state);
            addView(pages[state]);
            if (state == RETRY) {
                // The action takes its taps, so they never reach the content under the page.
                ((ViewGroup) pages[state]).getChildAt(3).setClickable(true);
            }
        }
        for (View page : pages) {
            if (page != null) {
                page.setVisibility(page == pages[state] ? VISIBLE : GONE);
            }
        }
        setVisibility(VISIBLE);
        return pages[state];
    }

    private View buildPage(int state) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int pad = (int) (24 * density);
        page.setPadding(pad, pad, pad, pad);

        page.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
        View picture;
        if (state == LOADING) {
            picture = new ProgressBar(context);
        } else {
            ImageView image = new ImageView(context);
            image.setId(appId("iv_state"));
            picture = image;
        }
        page.addView(picture, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setId(appId("tv_message"));
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xFF8A8A8A);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (int) (16 * density);
        page.addView(message, messageParams);

        TextView action = new TextView(context);
        action.setGravity(Gravity.CENTER);
        action.setTextColor(0xFFFFFFFF);
        action.setPadding(pad, (int) (8 * density), pad, (int) (8 * density));
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.topMargin = (int) (24 * density);
        page.addView(action, actionParams);
        // The lower spacer is twice the upper one, so the content sits a little above the middle.
        page.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 2f));
        return page;
    }

    /** The id the app's resources give this name, or NO_ID when there is none. */
    private int appId(String name) {
        Resources res = getResources();
        int id = res.getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    /** A copy of the params of the same class (through its copy constructor), or null. */
    private static ViewGroup.LayoutParams copyOf(ViewGroup.LayoutParams params) {
        try {
            return params.getClass().getConstructor(params.getClass()).newInstance(params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Holds the content view and its StateView; scrolls as the content does, for pull-to-refresh parents. */
    private static class ContentFrame extends FrameLayout {
        private final View content;

        ContentFrame(View content) {
            super(content.getContext());
            this.content = content;
        }

        @Override
        public boolean canScrollVertically(int direction) {
            return content.canScrollVertically(direction);
        }

        @Override
        public boolean canScrollHorizontally(int direction) {
            return content.canScrollHorizontally(direction);
        }
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }
}
