/*
 * Shows two tabs, SN and IP-and-ports reset, over one container. It switches between
 * SNAuthPassWordFragment and IPAuthPassWordFragment by hiding and showing them in the child
 * FragmentManager. findView reads the optional account, builds the indicator, creates or recovers
 * both tab fragments and binds tab clicks to showTab. It then opens tab 1 for a "custom" login
 * mode and tab 0 otherwise. tabTitles and tabFragments share the same index order.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.AccountModel;

import indicator.IndicatorNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ResetPassWordTabFragment extends BaseFragment {
    /**
     * Index 0 is the SN tab and index 1 the IP-and-ports tab, the same order createTabFragments
     * uses.
     */
    private final int[] tabTitles = {R.string.login_server_sn, R.string.login_forgetpassword_ipandports};
    private List<BaseTabFragment> tabFragments = new ArrayList<>(); // 存储Tab对应的Fragment
    private AccountModel accountModel;

    public ResetPassWordTabFragment() {
        super(R.layout.fragment_reset_pwd_tab);
    }

    /**
     * 创建Tab对应的Fragment实例
     */
    private void createTabFragments() {
        // Both tabs receive this same Bundle with "from" set to true, which makes
        // IPAuthPassWordFragment hide its logo. The arguments must be non-null here.
        Bundle bundle = getArguments();
        bundle.putBoolean("from", true);
        tabFragments = new ArrayList<>();
        // After recreation the child manager already holds the restored tabs, so those are reused
        // instead of adding duplicates.
        SNAuthPassWordFragment fragment1 = findRestoredTab(SNAuthPassWordFragment.class);
        if (fragment1 == null) {
            fragment1 = new SNAuthPassWordFragment();
            fragment1.setArguments(bundle);
        }
        tabFragments.add(fragment1);
        IPAuthPassWordFragment fragment2 = findRestoredTab(IPAuthPassWordFragment.class);
        if (fragment2 == null) {
            fragment2 = new IPAuthPassWordFragment();
            fragment2.setArguments(bundle);
        }
        tabFragments.add(fragment2);
    }

    /**
     * 查找已由ChildFragmentManager恢复的Tab Fragment
     */
    private <T extends Fragment> T findRestoredTab(Class<T> type) {
        // Returns the first attached child fragment of the given class, or null if there is none.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * 切换显示的Fragment
     */
    private void showTab(int position) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // 隐藏其他Fragment
        int size = tabFragments.size();
        // Only fragments already added can be hidden; a tab that has never been opened is skipped.
        for (int i = 0; i < size; i++) {
            if (i != position) {
                Fragment fragment = tabFragments.get(i);
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }

        // 显示当前选中的Fragment
        Fragment currentFragment = tabFragments.get(position);
        if (currentFragment.isAdded()) {
            transaction.show(currentFragment);
        } else {
            // A tab is added to the container the first time it is selected and only shown on
            // later selections.
            transaction.add(R.id.fragment_container, currentFragment);
        }

        // commitAllowingStateLoss lets the switch go ahead even after the state has been saved, in
        // which case this change is not kept on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void findView(View rootView) {
        if (getArguments().containsKey("data")) {
            accountModel = IntentUtils.getSerializableFromBundle(getArguments(), "data", AccountModel.class);
        }
        MagicIndicator magicIndicator = rootView.findViewById(R.id.magic_indicator);
        IndicatorNavigator navigator = new IndicatorNavigator(magicIndicator);
        navigator.setInterpolator(new OvershootInterpolator(2.0f));
        navigator.attachIndicator(magicIndicator);

        // 初始化Fragment集合
        createTabFragments();

        IndicatorBinder.bind(getContext(), navigator, magicIndicator, tabTitles, position -> {
            showTab(position);
        });
        // A "custom" account opens on the IP-and-ports tab; any other account, or none, opens on
        // the SN tab.
        if (accountModel != null && Objects.equals(accountModel.getLoginMode(), "custom")) {
            navigator.selectTab(1, false);
            showTab(1);
        } else {
            navigator.selectTab(0, false);
            showTab(0);
        }
    }
}
