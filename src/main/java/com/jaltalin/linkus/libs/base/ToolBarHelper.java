package com.jaltalin.linkus.libs.base;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

/**
 * Drives the views of one toolbar made from layout base_toolbar: a left area (back icon, a second
 * icon, or a text), a title (centred, or left-aligned "main" title with an optional icon), a
 * search field that takes the title's place, a right area (a text, one icon, or two icons) and a
 * bottom divider line.
 * <p>
 * Built on a null root (a screen without a toolbar) every call does nothing, so screens and
 * fragments can call the toolbar methods without checking first.
 */
public class ToolBarHelper {

    /** Alpha of a right-side view that is disabled. */
    private static final float DISABLED_ALPHA = 0.4f;

    private final View root;
    private final ImageView backView;
    private final ImageView leftSecondView;
    private final TextView leftTextView;
    private final TextView titleView;
    private final TextView mainTitleView;
    private final ImageView mainTitleIconView;
    private final EditText searchView;
    private final TextView rightTextView;
    private final ImageView rightView;
    private final ImageView rightSecondView;
    private final View dividerView;

    /**
     * @param toolbar the root of an inflated base_toolbar layout (id base_toolbar), or null
     */
    public ToolBarHelper(View toolbar) {
        root = toolbar;
        backView = find(R.id.base_toolbar_back);
        leftSecondView = find(R.id.base_toolbar_left2);
        leftTextView = find(R.id.base_toolbar_left_text);
        titleView = find(R.id.base_toolbar_title);
        mainTitleView = find(R.id.base_toolbar_main_title);
        mainTitleIconView = find(R.id.base_toolbar_main_title_icon);
        searchView = find(R.id.base_toolbar_search);
        rightTextView = find(R.id.base_toolbar_right_text);
        rightView = find(R.id.base_toolbar_right);
        rightSecondView = find(R.id.base_toolbar_right2);
        dividerView = find(R.id.base_toolbar_divider);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    /** The toolbar's root view, or null when this helper has no toolbar. */
    public View getRoot() {
        return root;
    }

    /** Shows or hides the whole toolbar. */
    public void setVisible(boolean visible) {
        show(root, visible);
    }

    /* ------------------------------------------------------------------ title */

    public void setTitle(int titleRes) {
        if (root != null) {
            setTitle(root.getContext().getText(titleRes));
        }
    }

    /**
     * Shows the centred title. This also leaves search mode and the left-aligned main title, so a
     * screen that set a search bar gets its title back.
     */
    public void setTitle(CharSequence title) {
        if (root == null) {
            return;
        }
        show(searchView, false);
        show(mainTitleView, false);
        show(mainTitleIconView, false);
        titleView.setText(title);
        show(titleView, true);
    }

    /** Shows the title with a suffix appended, for example a count in brackets. */
    public void setTitle(CharSequence title, CharSequence suffix) {
        if (TextUtils.isEmpty(suffix)) {
            setTitle(title);
        } else {
            setTitle(TextUtils.concat(title == null ? "" : title, suffix));
        }
    }

    /**
     * Shows a left-aligned page title as on the main tabs: no back icon and no left text. With
     * showIcon the title icon is shown after it.
     */
    public void setMainTitle(int titleRes, boolean showIcon) {
        if (root == null) {
            return;
        }
        show(searchView, false);
        show(titleView, false);
        show(backView, false);
        show(leftSecondView, false);
        show(leftTextView, false);
        mainTitleView.setText(titleRes);
        show(mainTitleView, true);
        show(mainTitleIconView, showIcon);
    }

    /* ------------------------------------------------------------------ left */

    /** Shows or hides the back icon; the left text, when shown, goes away with a shown icon. */
    public void showBack(boolean visible) {
        show(backView, visible);
        if (visible) {
            show(leftTextView, false);
        } else {
            show(leftSecondView, false);
        }
    }

    /**
     * Puts the given icon in the back position with its own click listener. A null listener keeps
     * the default one (going back).
     */
    public void setBack(int iconRes, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        backView.setImageResource(iconRes);
        if (listener != null) {
            backView.setOnClickListener(listener);
        }
        show(leftTextView, false);
        show(leftSecondView, false);
        show(mainTitleView, false);
        show(mainTitleIconView, false);
        show(backView, true);
    }

    /** Two icons on the left, for example back and close. */
    public void setDoubleLeft(int firstIconRes, int secondIconRes,
                              View.OnClickListener firstListener, View.OnClickListener secondListener) {
        if (root == null) {
            return;
        }
        setBack(firstIconRes, firstListener);
        leftSecondView.setImageResource(secondIconRes);
        leftSecondView.setOnClickListener(secondListener);
        show(leftSecondView, true);
    }

    /** A text in place of the back icon, for example "Cancel". */
    public void setLeftText(int textRes, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        show(backView, false);
        show(leftSecondView, false);
        leftTextView.setText(textRes);
        leftTextView.setOnClickListener(listener);
        show(leftTextView, true);
    }

    /** Sets the listener of the back icon, used when nothing else was given. */
    public void setDefaultBackListener(View.OnClickListener listener) {
        if (backView != null) {
            backView.setOnClickListener(listener);
        }
    }

    /* ------------------------------------------------------------------ right */

    /** A text on the right, for example "Save"; it replaces the right icons. */
    public void setRightText(int textRes, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        show(rightView, false);
        show(rightSecondView, false);
        rightTextView.setText(textRes);
        rightTextView.setOnClickListener(listener);
        setRightTextEnabled(true);
        show(rightTextView, true);
    }

    public void setRightTextEnabled(boolean enabled) {
        enable(rightTextView, enabled);
    }

    /** One icon on the right; it replaces the right text and a second icon. */
    public void setRightIcon(int iconRes, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        show(rightTextView, false);
        show(rightSecondView, false);
        rightView.setImageResource(iconRes);
        rightView.setOnClickListener(listener);
        enable(rightView, true);
        show(rightView, true);
    }

    /** Shows or hides the right icons (hiding takes both of them away). */
    public void showRightIcon(boolean visible) {
        show(rightView, visible);
        if (!visible) {
            show(rightSecondView, false);
        }
    }

    /**
     * Two icons on the right. The first one stands left of the second, which takes the outer
     * position.
     */
    public void setDoubleRight(int firstIconRes, View.OnClickListener firstListener,
                               int secondIconRes, View.OnClickListener secondListener) {
        if (root == null) {
            return;
        }
        show(rightTextView, false);
        rightSecondView.setImageResource(firstIconRes);
        rightSecondView.setOnClickListener(firstListener);
        rightView.setImageResource(secondIconRes);
        rightView.setOnClickListener(secondListener);
        setRightIconsEnabled(true);
        show(rightSecondView, true);
        show(rightView, true);
    }

    /** Enables or disables both right icons; a disabled icon is dimmed and takes no clicks. */
    public void setRightIconsEnabled(boolean enabled) {
        enable(rightView, enabled);
        enable(rightSecondView, enabled);
    }

    /* ------------------------------------------------------------------ other */

    public void setDividerVisible(boolean visible) {
        show(dividerView, visible);
    }

    /**
     * Turns the title area into a search field. The back icon stays; a non-null backListener
     * replaces its action.
     *
     * @param hintRes hint of the field, 0 for the default search hint
     * @return the search field, or null when there is no toolbar
     */
    public EditText setSearchBar(int hintRes, View.OnClickListener backListener, TextWatcher watcher) {
        if (root == null) {
            return null;
        }
        show(titleView, false);
        show(mainTitleView, false);
        show(mainTitleIconView, false);
        show(leftTextView, false);
        show(backView, true);
        if (backListener != null) {
            backView.setOnClickListener(backListener);
        }
        searchView.setHint(hintRes != 0 ? hintRes : R.string.base_search_hint);
        if (watcher != null) {
            searchView.removeTextChangedListener(watcher);
            searchView.addTextChangedListener(watcher);
        }
        show(searchView, true);
        searchView.requestFocus();
        return searchView;
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void enable(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }
}
