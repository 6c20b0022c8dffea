package com.jaltalin.linkus.libs.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

/**
 * A BaseBindingActivity with a toolbar (layout base_toolbar) above the binding's root. The
 * subclass makes its binding in createViewBinding(); the toolbar shows the title given to the
 * constructor and a back icon that goes back.
 *
 * @param <VB> the binding class of the screen's layout, what getBinding() returns
 */
public abstract class ToolBarBindingActivity<VB extends ViewBinding> extends BaseBindingActivity<VB> {

    private final int titleRes;
    private ToolBarHelper toolBarHelper = new ToolBarHelper(null);

    /** Without a title; the subclass sets one with setActionBarTitle. */
    public ToolBarBindingActivity() {
        this(0);
    }

    public ToolBarBindingActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    /** Makes the binding of the screen's layout, usually XxxBinding.inflate(getLayoutInflater()). */
    public abstract ViewBinding createViewBinding();

    @Override
    @SuppressWarnings("unchecked")
    public final VB getViewBinding() {
        return (VB) createViewBinding();
    }

    @Override
    View createContentView(View bindingRoot) {
        View root = getLayoutInflater().inflate(R.layout.base_activity_toolbar, null);
        ViewGroup container = root.findViewById(R.id.base_content);
        container.addView(bindingRoot);
        toolBarHelper = new ToolBarHelper(root.findViewById(R.id.base_toolbar));
        toolBarHelper.setDefaultBackListener(v -> onBackPressed());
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

    public void setDividerLineVisibility(boolean visible) {
        toolBarHelper.setDividerVisible(visible);
    }
}
