package com.jaltalin.linkus.business.main.directory;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteActivity;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.call.LoginManager;
import app.extension.sync.OrganizationManager;
import cloud.aioc.defaultdialer.R;
import events.OrgStatusEvent;
import log.Logger;
import permission.PbxPermissionEvent;
import settings.SettingsManager;

/**
 * The main screen's contacts tab: a search row (AllContactSearchActivity) above tabs of the
 * extensions (the department tree when the PBX uses organizations), the phone contacts and the
 * PBX's company and personal contacts. The tabs follow the PBX: they are built again when the
 * organization feature or the extension's permissions change.
 */
public class AllContactFragment extends BaseTabFragment {

    private MagicIndicator magicIndicator;
    private ViewPager2 viewPager;
    private List<Integer> tabTitles = new ArrayList<>();

    public AllContactFragment() {
        super(R.layout.fragment_all_contact);
    }

    @Override
    public void findView(View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        // The tabs are made anew on each build, so the pager keeps no state of older ones.
        viewPager.setSaveEnabled(false);
        view.findViewById(R.id.ll_search_tv).setOnClickListener(v -> AllContactSearchActivity.start(activity));
        setupToolbar();
        buildTabs();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setupToolbar() {
        setMainActionBarTitle(R.string.main_tab_contacts);
        setDividerLineVisibility(false);
        // New company or personal contacts need the PBX's contacts.
        if (SettingsManager.getInstance().isContactsEnabled()) {
            setRightIv(R.drawable.icon_add_contact, v -> CreateContactActivity.startNew(activity));
            showNormalRightIv(true);
        } else {
            showNormalRightIv(false);
        }
    }

    private void buildTabs() {
        tabTitles = LoginManager.getInstance().getDefaultContactTabTitles();
        List<BaseTabFragment> fragments = new ArrayList<>();
        for (Integer title : tabTitles) {
            if (title == R.string.contacts_exts) {
                fragments.add(createExtensionTab());
            } else if (title == R.string.contacts_phone_android) {
                fragments.add(new MobileContactFragment());
            } else {
                fragments.add(new ContactsFragment());
            }
        }
        viewPager.setAdapter(new BaseFragmentStateAdapter(this, fragments));
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        IndicatorBinder.bind(activity, magicIndicator, tabTitles, this::onTabSelected, viewPager);
    }

    /** The department tree when the PBX uses organizations, else the sorted extensions. */
    private BaseTabFragment createExtensionTab() {
        if (!LoginManager.getInstance().isOrganizationEnabled()) {
            return new ExtensionFragment();
        }
        OrganizationFragment fragment = new OrganizationFragment(true);
        fragment.setOnItemClickListener(this::onOrganizationItemClick);
        return fragment;
    }

    /** Rows of the tree: 0 an extension, 11 a department, 12 the favorites. */
    private void onOrganizationItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Object row = adapter.getItem(position);
        if (!(row instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem item = (AlphaListItem) row;
        if (item.getItemType() == 0 && item.getData() instanceof ExtensionModel) {
            ExtensionDetailFragment.start(activity, (ExtensionModel) item.getData());
        } else if (item.getItemType() == 11 && item.getData() instanceof OrganizationModel) {
            OrganizationManager.getInstance().setCurrentOrganizationId(((OrganizationModel) item.getData()).getId());
            OrganizationDetailFragment.start(activity, true);
        } else if (item.getItemType() == 12) {
            FavoriteActivity.start(activity);
        }
    }

    private void onTabSelected(int position) {
        Logger.info("AllContactFragment tab %d", position);
    }

    /** The organization feature was switched: the extension tab changes between list and tree. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrgSwitchChange(OrgStatusEvent event) {
        Logger.info("AllContactFragment handleOrgSwitchChange");
        if (viewPager != null) {
            buildTabs();
        }
    }

    /** The extension's permissions changed: the tabs and the new-contact button follow. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(PbxPermissionEvent event) {
        Logger.info("AllContactFragment handlePbxPermissionEvent %d", event.getType());
        if (viewPager == null) {
            return;
        }
        setupToolbar();
        if (!tabTitles.equals(LoginManager.getInstance().getDefaultContactTabTitles())) {
            buildTabs();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && viewPager != null) {
            setupToolbar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
