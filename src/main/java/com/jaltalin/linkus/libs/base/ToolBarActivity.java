package com.jaltalin.linkus.libs.base;

import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import cloud.aioc.defaultdialer.R;

/**
 * A BaseActivity with a toolbar (layout base_toolbar) above its layout. The toolbar shows the
 * title given to the constructor, a back icon that goes back, and whatever the subclass puts on
 * it: left and right texts and icons, a search field or a divider line.
 * <p>
 * Constructed with showToolbar false the toolbar is hidden (login, photo and scan screens).
 * Without a layout the screen shows a plain list (RecyclerView with id rv).
 */
public abstract class ToolBarActivity extends BaseActivity {

    private final int titleRes;
    private final boolean showToolbar;
    private ToolBarHelper toolBarHelper = new ToolBarHelper(null);

    /** A screen made of a list (RecyclerView rv) under the toolbar. */
    public ToolBarActivity() {
        this(R.layout.base_layout_recycler, 0, true);
    }

    public ToolBarActivity(int layoutId) {
        this(layoutId, 0, true);
    }

    public ToolBarActivity(int layoutId, int titleRes) {
        this(layoutId, titleRes, true);
    }

    public ToolBarActivity(int layoutId, boolean showToolbar) {
        this(layoutId, 0, showToolbar);
    }

    private ToolBarActivity(int layoutId, int titleRes, boolean showToolbar) {
        super(layoutId);
        this.titleRes = titleRes;
        this.showToolbar = showToolbar;
    }

    @Override
    View createContentView(int layoutId) {
        View root = getLayoutInflater().inflate(R.layout.base_activity_toolbar, null);
        ViewGroup container = root.findViewById(R.id.base_content);
        contentView = getLayoutInflater().inflate(layoutId, container, false);
        container.addView(contentView);
        toolBarHelper = new ToolBarHelper(root.findViewById(R.id.base_toolbar));
        toolBarHelper.setDefaultBackListener(v -> onBackPressed());
        toolBarHelper.setVisible(showToolbar);
        if (titleRes != 0) {
            toolBarHelper.setTitle(titleRes);
        }
        return root;
    }

    public void setActionBarTitle(int titleRes) {
        toolBarHelper.setTitle(titleRes);
    }

    public void setActionBarTitle(String title) {
        toolBarHelper.setTitle(title);
    }

    /** The title followed by suffix, for example a count in brackets. */
    public void setActionBarTitle(String title, String suffix) {
        toolBarHelper.setTitle(title, suffix);
    }

    public void showBack(boolean visible) {
        toolBarHelper.showBack(visible);
    }

    /** Replaces the back icon with iconRes and its action with listener. */
    public void setLeftIv(int iconRes, View.OnClickListener listener) {
        toolBarHelper.setBack(iconRes, listener);
    }

    /** A text in place of the back icon. */
    public void setLeftTv(int textRes, View.OnClickListener listener) {
        toolBarHelper.setLeftText(textRes, listener);
    }

    public void setRightTv(int textRes, View.OnClickListener listener) {
        toolBarHelper.setRightText(textRes, listener);
    }

    public void setRightTvEnable(boolean enabled) {
        toolBarHelper.setRightTextEnabled(enabled);
    }

    public void setRightIv(int iconRes, View.OnClickListener listener) {
        toolBarHelper.setRightIcon(iconRes, listener);
    }

    /** Shows or hides the right icon; hiding also hides a second right icon. */
    public void showRightIv(boolean visible) {
        toolBarHelper.showRightIcon(visible);
    }

    /** Two right icons; the second one takes the outer position. */
    public void setDoubleRightIv(int firstIconRes, View.OnClickListener firstListener,
                                 int secondIconRes, View.OnClickListener secondListener) {
        toolBarHelper.setDoubleRight(firstIconRes, firstListener, secondIconRes, secondListener);
    }

    public void setDividerLineVisibility(boolean visible) {
        toolBarHelper.setDividerVisible(visible);
    }

    /**
     * Turns the toolbar title into a search field with the default hint; the text changes go to
     * watcher. A non-null backListener replaces the back icon's action.
     */
    public void setSearchBar(View.OnClickListener backListener, TextWatcher watcher) {
        toolBarHelper.setSearchBar(0, backListener, watcher);
    }
}
