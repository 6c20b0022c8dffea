/*
 * Shows the contact sources for picking conference participants as ViewPager2 tabs and turns taps
 * in them into selection changes. findView reads the "number" argument as the selection cap,
 * builds the tab fragments with their click listeners, and binds the tab indicator. Every tap goes
 * through the SelectionManager singleton, which holds the shared selection. After a change the
 * parent ConferenceContactsMainFragment is notified, and adding a contact or choosing among its
 * numbers is handed to that parent. Favorites and organization detail pages open by replacing
 * R.id.fl_container through the parent fragment manager. The code casts getParentFragment to
 * ConferenceContactsMainFragment, so it must be hosted there.
 */
package com.jaltalin.linkus.business.conference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationFragment;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;

import app.call.LoginManager;

import app.extension.sync.OrganizationManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import selection.SelectionManager;

import log.Logger;

import listener.ItemChildClickListener;

import settings.SettingsManager;

public class ConferenceContactsFragment extends BaseFragment {
    private ViewPager2 viewPager;
    private List<BaseTabFragment> tabFragments;
    private MagicIndicator magicIndicator;
    private FragmentManager fragmentManager;
    /**
     * Read once in findView. It decides both whether a third tab exists and the pager's offscreen
     * limit.
     */
    private boolean showContactsTab;

    // Maximum number of selections allowed
    private int maxCount;

    public ConferenceContactsFragment() {
        super(R.layout.fragment_conference_contacts);
    }

    @Override
    public void findView(View view) {
        showContactsTab = SettingsManager.getInstance().isContactsTabEnabled();
        viewPager = view.findViewById(R.id.viewPager);
        // The pager does not save or restore its own page state. Each time it starts from the
        // fresh fragments built by initTabFragments, which carry the listeners set there.
        viewPager.setSaveEnabled(false);
        magicIndicator = view.findViewById(R.id.magic_indicator);

        if (getArguments() != null) {
            // Without arguments maxCount stays 0, and checkSelectionLimit then refuses every new
            // pick because any count is >= 0.
            maxCount = getArguments().getInt("number");
        }

        fragmentManager = getParentFragmentManager();
        // The tab list must exist before the adapter is created, because the adapter receives it.
        initTabFragments();
        BaseFragmentStateAdapter baseFragmentStateAdapter = new BaseFragmentStateAdapter(this, tabFragments);
        viewPager.setAdapter(baseFragmentStateAdapter);
        // The limit is at least the tab count minus one (3 with the contacts tab, 2 without), so
        // no tab page is destroyed while switching.
        if (showContactsTab) {
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(2);
        }
        bindIndicator();

        // Status bar styling applies only inside CallContainerActivity. Tablets get the toolbar
        // color and light mode; phones get dark mode.
        if (activity instanceof CallContainerActivity) {
            if (ScreenUtils.isTablet(activity)) {
                StatusBarHelper.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background),
                        1);
                StatusBarHelper.setLightMode(activity);
            } else {
                StatusBarHelper.setDarkMode(activity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the favorites or organization detail page
        // restores this page's title, the cancel button and the parent's views.
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment();
        setActionBarTitle(R.string.im_contact_select);
        parentFragment.showViews();
        setTvLeft(R.string.public_cancel, v -> onCancelClick(parentFragment, v));
        showNormalRightIv(false);
        setDividerLineVisibility(false);
    }

    /**
     * Cancel goes through the parent's back handling rather than closing this fragment itself.
     */
    private static void onCancelClick(ConferenceContactsMainFragment parentFragment, View v) {
        parentFragment.onBackPressed();
    }

    /**
     * One instance is shared by COrganizationFragment and every COrganizationDetailFragment, so
     * child taps on organization rows in both go to onOrganizationItemClick.
     */
    private final ItemChildClickListener itemClickListener = (adapter, view, position) -> onOrganizationItemClick(adapter, view, position);

    private void initTabFragments() {
        Bundle bundle = new Bundle();
        // The same Bundle object is given to the extension, mobile and contacts tabs; the
        // organization tab gets no arguments.
        bundle.putInt("select_type", 1);

        // The order here is the page order that switchTab indexes: organization or extension
        // first, mobile contacts second, and contacts third when enabled.
        tabFragments = new ArrayList<>();

        if (LoginManager.getInstance().isOrganizationEnabled()) {
            // Directory
            COrganizationFragment oFrag = new COrganizationFragment();
            tabFragments.add(oFrag);
            // In organization mode, whole-row taps go to onMainItemClick, which branches on the
            // item type.
            oFrag.setOnItemClickListener((adapter, view, position) -> onMainItemClick(adapter, view, position));
            oFrag.setOnItemChildClickListener(itemClickListener);
        } else {
            // Extension
            ExtensionFragment extFrag = new ExtensionFragment();
            extFrag.setArguments(bundle);
            extFrag.setOnItemChildClickListener((adapter, view, position) -> onExtensionItemClick(extFrag, adapter, view, position));
            tabFragments.add(extFrag);
        }

        // Mobile Contact
        MobileContactFragment mobileContactFragment = new MobileContactFragment();
        mobileContactFragment.setArguments(bundle);
        mobileContactFragment.setOnItemChildClickListener((adapter, view, position) -> onMobileItemClick(mobileContactFragment, adapter, view, position));
        tabFragments.add(mobileContactFragment);

        if (showContactsTab) {
            ContactsFragment contactsFragment = new ContactsFragment();
            contactsFragment.setArguments(bundle);
            contactsFragment.setOnItemChildClickListener((adapter, view, position) -> onContactItemClick(contactsFragment, adapter, view, position));
            tabFragments.add(contactsFragment);
        }
    }

    private boolean checkSelectionLimit() {
        // Blocks once the count reaches the cap. With maxCount 5 and 5 selected it shows a toast
        // and returns false; with 4 selected it returns true.
        if (SelectionManager.getInstance().getSelectedCount() >= maxCount) {
            showToast(getString(R.string.conference_tip_reach_limit));
            return false;
        }
        return true;
    }

    private void onSelectableItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        // Objects that are not list items, if the adapter returns any, are ignored.
        if (!(item instanceof AlphaListItem)) return;

        AlphaListItem contactsItem = (AlphaListItem) item;
        onSelectionToggle(contactsItem);
    }

    // Item types: 12 opens favorites, 0 toggles a contact, 11 opens an organization
    private void onMainItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) return;

        AlphaListItem contactsItem = (AlphaListItem) item;

        // Favorites open as a pushed page with select_type 1, like the list tabs, and taps on them
        // go to onFavoriteItemClick.
        if (contactsItem.getItemType() == 12) {
            FavoriteFragment favoriteFragment = new FavoriteFragment();
            Bundle args = new Bundle();
            args.putInt("select_type", 1);
            favoriteFragment.setArguments(args);
            favoriteFragment.setOnItemChildClickListener((adapter1, view1, position1) -> onFavoriteItemClick(favoriteFragment, adapter1, view1, position1));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, favoriteFragment);
            transaction.addToBackStack(OrganizationManager.getInstance().getFavoriteBackStackName());
            transaction.commit();
            return;
        }

        if (contactsItem.getItemType() == 0) {
            onSelectionToggle(contactsItem);
            return;
        }

        if (contactsItem.getItemType() == 11) {
            OrganizationModel oModel = (OrganizationModel) contactsItem.getData();
            // The current organization id is stored in OrganizationManager before the detail
            // fragment is created and committed. Item types other than 12, 0 and 11 do nothing.
            OrganizationManager.getInstance().setCurrentOrganizationId(oModel.getId());
            COrganizationDetailFragment organizationFragment = new COrganizationDetailFragment();
            organizationFragment.setOnItemClickListener((adapter1, view1, position1) -> onSelectableItemClick(adapter1, view1, position1));
            organizationFragment.setOnItemChildClickListener(itemClickListener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.fl_container, organizationFragment);
            transaction.addToBackStack(OrganizationManager.getInstance().getOrganizationBackStackName());
            transaction.commit();
        }
    }


    private void onFavoriteItemClick(FavoriteFragment fav, BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        onSelectionToggle(item);
        // Runs after every tap, including taps that were blocked, so the favorites list is put
        // back in select mode 1 each time.
        fav.setSelectMode(1);
    }

    private void onExtensionItemClick(ExtensionFragment extFrag, BaseQuickAdapter adapter, View view, int position) {

        Object item = adapter.getItem(position);
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem alphaListItem = (AlphaListItem) item;
        onSelectionToggle(alphaListItem);
        // Runs after every toggle attempt, including default-selected or over-limit taps, so the
        // extension tab is told of every tap.
        extFrag.onSelectionChanged();
    }

    private void onMobileItemClick(MobileContactFragment mbFrag, BaseQuickAdapter adapter, View view, int position) {
        Object object = adapter.getItem(position);
        if (!(object instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem item = (AlphaListItem) object;
        MobileContactModel model = (MobileContactModel) item.getData();

        // Checks run in a fixed order. A default-selected item cannot be changed, a selected item
        // is unselected, and a duplicate resets the parent's prefix state and shows a toast. Only
        // then is the cap checked.
        if (SelectionManager.getInstance().isDefaultSelected(item)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectionManager.getInstance().isSelected(item)) {
            SelectionManager.getInstance().unselect(item);
            ((ConferenceContactsMainFragment) getParentFragment()).notifySelectionChanged();
            mbFrag.onSelectionChanged();
        } else if (SelectionManager.getInstance().isDuplicate(item)) {
            ((ConferenceContactsMainFragment) getParentFragment()).resetPrefixState();
            showToast(R.string.conference_contact_duplicate);
        } else if (checkSelectionLimit()) {
            int[] keys = model.getNumberKeyArray();
            // A contact without number keys is ignored, with no message.
            if (keys == null || keys.length == 0) return;
            String[] numbers = model.getNumberStrArray();
            ((ConferenceContactsMainFragment) getParentFragment()).showNumberChoice(item, keys, numbers);
        }
    }

    private void onContactItemClick(ContactsFragment contactsFragment, BaseQuickAdapter adapter, View view, int position) {
        Object object = adapter.getItem(position);
        if (!(object instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem item = (AlphaListItem) object;
        if (SelectionManager.getInstance().isDefaultSelected(item)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectionManager.getInstance().isSelected(item)) {
            SelectionManager.getInstance().unselect(item);
            ((ConferenceContactsMainFragment) getParentFragment()).notifySelectionChanged();
            contactsFragment.onSelectionChanged();
        } else if (SelectionManager.getInstance().isDuplicate(item)) {
            ((ConferenceContactsMainFragment) getParentFragment()).resetPrefixState();
            showToast(R.string.conference_contact_duplicate);
        } else if (checkSelectionLimit()) {
            ContactsModel contactsModel = (ContactsModel) item.getData();
            // The contact is re-read from SettingsManager by id and contacts type, and its numbers
            // come from that stored copy rather than the list item.
            ContactsModel list = SettingsManager.getInstance().getContact(contactsModel.getId(), contactsModel.getContactsType());
            String[] numbers = ContactNumberUtils.toNumberArray(list);
            int[] keys = new int[numbers.length];
            ((ConferenceContactsMainFragment) getParentFragment()).showNumberChoice(item, keys, numbers);
        }
    }

    private void onOrganizationItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object object = adapter.getItem(position);
        if (!(object instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem item = (AlphaListItem) object;
        // Only organization rows (type 11) are handled here; other child taps do nothing.
        if (item.getItemType() != 11) return;

        OrganizationModel model = (OrganizationModel) item.getData();

        if (SelectionManager.getInstance().isOrganizationDefaultSelected(model)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectionManager.getInstance().isOrganizationSelected(model)) {
            SelectionManager.getInstance().unselectOrganization(model);
            ((ConferenceContactsMainFragment) getParentFragment()).notifySelectionChanged();
        } else if (SelectionManager.getInstance().isOrganizationDuplicate(model)) {
            showToast(R.string.conference_contact_duplicate);
        } else {
            // The cap is enforced by SelectionManager here instead of checkSelectionLimit. A
            // return of -2 means the limit was reached and 0 means the organization was selected
            // and the parent is notified; any other value changes nothing on screen.
            int ret = SelectionManager.getInstance().selectOrganization(model);
            if (ret == -2) {
                showToast(getString(R.string.conference_tip_reach_limit));
            } else if (ret == 0) {
                ((ConferenceContactsMainFragment) getParentFragment()).notifySelectionChanged();
            }
        }
    }

    /**
     * Switch tabs
     */
    private void switchTab(int index) {
        // Called by the indicator with the index of the tapped tab.
        viewPager.setCurrentItem(index);
    }

    private void onSelectionToggle(AlphaListItem item) {
        if (SelectionManager.getInstance().isDefaultSelected(item)) {
            Logger.log("当前点击为默认勾选项");
        } else if (SelectionManager.getInstance().isSelected(item)) {
            SelectionManager.getInstance().unselect(item);
            ((ConferenceContactsMainFragment) getParentFragment()).notifySelectionChanged();
        } else if (checkSelectionLimit()) {
            // The item's data is cast to ExtensionModel, so only extension-backed items may reach
            // this branch.
            ExtensionModel extensionModel = (ExtensionModel) item.getData();
            // With no mobile number the extension number is added directly; otherwise the parent
            // shows a dialog to choose a number.
            if (TextUtils.isEmpty(extensionModel.getMobile())) {
                String text = extensionModel.getExtension();
                ((ConferenceContactsMainFragment) getParentFragment()).addContact(item, text);
            } else {
                ((ConferenceContactsMainFragment) getParentFragment()).showNumberDialog(item, extensionModel);
            }
        }
    }

    // Set tab style
    @SuppressLint("ClickableViewAccessibility")
    public void bindIndicator() {
        // Tab titles come from LoginManager, and tapping a tab calls switchTab. The pager is
        // passed in so that the indicator and the pager stay linked.
        IndicatorBinder.bind(activity, magicIndicator, LoginManager.getInstance().getDefaultContactTabTitles(), this::switchTab, viewPager);
    }


}
