package com.jaltalin.linkus.message.transfer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.databinding.FragmentMessageTransferTabsBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.message.transfer.group.MessageTransferExtFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationFragment;

import java.util.ArrayList;
import java.util.List;

import app.call.LoginManager;

/**
 * The tabs of transfer targets: the extensions, the organization tree (when the PBX has the
 * organization on) and the queues. Taps on their rows go to MessageTransferMainFragment.
 */
public class MessageTransferTabsFragment extends BaseTabBindingFragment<FragmentMessageTransferTabsBinding> {

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentMessageTransferTabsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView(View view) {
        MessageTransferMainFragment main = (MessageTransferMainFragment) getParentFragment();
        List<Fragment> pages = new ArrayList<>();
        List<Integer> titles = new ArrayList<>();

        MessageTransferExtFragment extFragment = new MessageTransferExtFragment();
        extFragment.setOnItemClickListener(main::onTargetClick);
        pages.add(extFragment);
        titles.add(R.string.message_transfer_tab_extension);

        if (LoginManager.getInstance().isOrganizationEnabled()) {
            MsgOrganizationFragment organizationFragment = new MsgOrganizationFragment();
            organizationFragment.setOnItemClickListener(main::onTargetClick);
            pages.add(organizationFragment);
            titles.add(R.string.message_transfer_tab_organization);
        }

        MessageTransferQueueFragment queueFragment = new MessageTransferQueueFragment();
        queueFragment.setOnItemClickListener(main::onTargetClick);
        pages.add(queueFragment);
        titles.add(R.string.message_transfer_tab_queue);

        // The pages are made anew with the view, so no saved page state is put back on them.
        getBinding().viewPager.setSaveEnabled(false);
        getBinding().viewPager.setOffscreenPageLimit(pages.size());
        getBinding().viewPager.setAdapter(new BaseFragmentStateAdapter(this, pages));
        IndicatorBinder.bind(activity, getBinding().magicIndicator, titles, index -> { }, getBinding().viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from an organization level or a search, the toolbar is the tabs' again.
        setActionBarTitle(R.string.message_transfer_title);
        setBack(R.drawable.icon_toolbar_back, v -> activity.onBackPressed());
        setDividerLineVisibility(false);
        ((MessageTransferMainFragment) getParentFragment()).showSearchButton();
    }
}
