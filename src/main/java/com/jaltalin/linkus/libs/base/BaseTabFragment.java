package com.jaltalin.linkus.libs.base;

/**
 * A BaseFragment shown as a page of a tab bar or pager, or as a main tab. Besides the BaseFragment
 * methods it can hide the keyboard, show the left-aligned title of a main tab and enable the
 * toolbar's right text.
 */
public abstract class BaseTabFragment extends BaseFragment {

    public BaseTabFragment(int layoutId) {
        super(layoutId);
    }

    /** For a subclass that makes its view itself (BaseTabBindingFragment). */
    BaseTabFragment() {
        super(0);
    }

    /** Hides the soft keyboard. */
    public void closeKeyboard() {
        ScreenDelegate.hideKeyboard(activity);
    }

    public void setRightTvEnable(boolean enabled) {
        getToolBarHelper().setRightTextEnabled(enabled);
    }

    /** The left-aligned title of a main tab, without back icon or left text. */
    public void setMainActionBarTitle(int titleRes) {
        getToolBarHelper().setMainTitle(titleRes, false);
    }

    /** Like setMainActionBarTitle, with the title icon (silent mode) shown after the title. */
    public void setMainActionBarTitleWithIv(int titleRes) {
        getToolBarHelper().setMainTitle(titleRes, true);
    }
}
