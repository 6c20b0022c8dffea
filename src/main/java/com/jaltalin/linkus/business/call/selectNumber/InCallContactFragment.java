/*
 * Lets the user pick a directory entry during a call and dial one of its numbers. findView reads
 * the "type" argument into fromType, builds the tab pages with createTabFragments and gives them
 * to a ViewPager2, whose indicator setupActionBar binds. Each page's click listener leads to
 * onExtensionClick, onMobileContactClick or onContactClick. These either dial at once or open a
 * number menu. A tap in that menu goes through CallDialogs: dial choices when DodManager is
 * enabled and the call is multiparty or fromType is 0, otherwise the prefix menu. A long press
 * calls CallManager directly. Search, organization and favorite screens are pushed into
 * call_container on the activity's back stack.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import app.brand.CallDialogs;
import app.call.CallManager;
import app.call.LoginManager;
import app.extension.sync.OrganizationManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.main.directory.BaseFragmentStateAdapter;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.IndicatorBinder;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.OrganizationModel;

import settings.SettingsManager;

import net.lucode.hackware.magicindicator.MagicIndicator;

import log.Logger;

import popup.PopupMenuBuilder;

import java.util.ArrayList;
import java.util.List;

public class InCallContactFragment extends BaseFragment {
    /**
     * Pages are the list returned by createTabFragments, so an index passed to selectTab is a
     * position in that list.
     */
    private ViewPager2 viewPager;
    private LinearLayout searchContainer;
    private MagicIndicator magicIndicator;

    public InCallContactFragment() {
        // The layout must provide the viewPager, ll_search_tv and magic_indicator ids that
        // findView looks up.
        super(R.layout.fragment_incall_contact);
    }

    /**
     * Back and cancel do the same thing: each pops the top back-stack entry. Cancel is wired at
     * first setup and back is wired when onHiddenChanged shows this page again.
     */
    private void onBackClick(View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void onCancelClick(View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void  openSearch(View view) {
        // Search gets this page's fromType as its own "type" argument, so it receives the same
        // dialing flag.
        addFragmentWithType(new P2PContactSearchFragment(), fromType);
    }

    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

    // 参数中的 type 值；为 0 时作为拨号时的标志传入
    private int fromType ;

    /**
     * Shared by the extension, organization, favorite and organization-detail lists. Items that
     * are not AlphaListItem are ignored, and the item data is cast to ExtensionModel. With an
     * empty mobile number the extension is dialed at once; otherwise a two-row menu lets the user
     * choose the extension or the mobile number.
     */
    private void onExtensionClick(BaseQuickAdapter<?, ?> adapter, int position) {
        Object o = adapter.getItem(position);
        if (o instanceof AlphaListItem) {
            ExtensionModel extensionModel = (ExtensionModel) ((AlphaListItem) o).getData();
            if (TextUtils.isEmpty(extensionModel.getMobile())) {
                // When CallManager reports a multiparty call, the extension is added to it instead
                // of starting a separate call.
                if (CallManager.getInstance().isMultiParty()){
                    CallManager.getInstance().makeMultipartyCall(extensionModel.getExtension(),"","",activity);
                }else {
                    // The last argument is true only when fromType is 0. For example, a transfer
                    // screen with no "from" argument passes 0, giving true, while the multiparty
                    // screen passes -1, giving false.
                    CallManager.getInstance().startCall(activity,extensionModel.getExtension(),"","",fromType==0);
                }
            } else {
                showExtensionNumberDialog(extensionModel);
            }
        }
    }

    private void onExtensionItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        onExtensionClick(adapter, position);
    }

    @Override
    public void findView(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        searchContainer = view.findViewById(R.id.ll_search_tv);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        // With saving off, ViewPager2 keeps no page state across recreation; its pages always come
        // from the fresh list built below.
        viewPager.setSaveEnabled(false);

        Bundle arguments = getArguments();
        // Without arguments, fromType keeps its default of 0 and is treated as the flagged case
        // when dialing.
        if (arguments != null) {
            fromType = arguments.getInt("type", 0);
        }

        // Tabs must exist before the adapter is set, and the adapter before setupActionBar binds
        // the indicator to this pager.
        List<BaseTabFragment> fragments = createTabFragments();
        BaseFragmentStateAdapter adapter = new BaseFragmentStateAdapter(this, fragments);
        viewPager.setAdapter(adapter);

        setupActionBar();

        // In dark mode the status bar takes the toolbar background colour; otherwise only
        // light-mode styling is applied.
        if (ScreenUtils.isDarkMode(activity)) {
            StatusBarHelper.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
            StatusBarHelper.setDarkMode(activity);
        } else {
            StatusBarHelper.setLightMode(activity);
        }
    }

    private void setupActionBar() {
        setActionBarTitle(R.string.im_contact_select);

        setTvLeft(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);
        searchContainer.setOnClickListener(this::openSearch);
        // Titles come from LoginManager and not from the fragment list. Their order has to match
        // the order in createTabFragments for each label to select the page it names.
        IndicatorBinder.bind(activity, magicIndicator, LoginManager.getInstance().getDefaultContactTabTitles(), this::selectTab, viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the page is unhidden, for example after the search fragment added by
        // addFragmentWithType is popped. It restores the title, makes the left button pop back,
        // and hides the right icon and the divider.
        if (!hidden) {
            setActionBarTitle(R.string.im_contact_select);
            setTvLeft(R.string.public_cancel, this::onBackClick);
            showNormalRightIv(false);
            setDividerLineVisibility(false);
        }
    }

    private void addFragmentWithType(Fragment fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hide and add, instead of replace, keep this fragment and its pager alive under the new
        // screen. The back-stack entry undoes both steps on pop.
        transaction.hide(this);
        transaction.add(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Page order: organization or extension first, then mobile contacts, then contacts when
     * SettingsManager enables them.
     */
    public List<BaseTabFragment> createTabFragments() {
        List<BaseTabFragment> fragments = new ArrayList<>();
        // One Bundle is shared by the extension, mobile and contacts pages. It holds select_type 0
        // only when organization is disabled and stays empty otherwise.
        Bundle bundle = new Bundle();
        if (LoginManager.getInstance().isOrganizationEnabled()) {
            OrganizationFragment organizationFragment = new OrganizationFragment(true);
            // The organization page gets this fragment's own arguments, including "type", not the
            // shared bundle.
            organizationFragment.setArguments(getArguments());
            fragments.add(organizationFragment);
            organizationFragment.setOnItemClickListener(new NoDoubleClickListener2() {
                @Override
                protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Assumes every adapter item is an AlphaListItem; types other than the three
                    // handled do nothing.
                    AlphaListItem item=((AlphaListItem) adapter.getItem(position));
                    // 0: extension, 11: organization node, 12: favorites
                    if (item.getItemType()== 0){
                        onExtensionClick(adapter, position);
                    } else if (item.getItemType()==11){
                        OrganizationModel organizationModel = (OrganizationModel)  item.getData();
                        // The chosen organization id goes into OrganizationManager before the
                        // detail page is created.
                        OrganizationManager.getInstance().setCurrentOrganizationId(organizationModel.getId());
                        OrganizationDetailFragment organizationDetailFragment=new OrganizationDetailFragment();
                        organizationDetailFragment.setOnItemClickListener((adapter1, view1, position2) -> onOrganizationItemClick(adapter1, view1, position2));
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Replace, unlike the hide/add used for search, removes what is in
                        // call_container. The entry named with getCurrentOrgName() restores it on
                        // pop.
                        transaction.replace(R.id.call_container, organizationDetailFragment);
                        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentOrgName());
                        transaction.commit();
                    } else if (item.getItemType()==12){
                        // The organization stack is cleared before favorites open in the same
                        // container.
                        OrganizationManager.getInstance().clearOrgStack();
                        SortListFragment favoriteFragment= new FavoriteFragment();
                        favoriteFragment.setOnItemClickListener((adapter1, view1, position2) -> onFavoriteItemClick(adapter1, view1, position2));
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.call_container, favoriteFragment);
                        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentOrgName());
                        transaction.commit();
                    }
                }
                // Both helpers just forward, so favorite and detail rows dial exactly like
                // top-level extensions.
                private void onFavoriteItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    onExtensionClick(adapter, position);
                }
                private void onOrganizationItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    onExtensionClick(adapter, position);
                }
            });
        } else {
            ExtensionFragment extensionFragment = new ExtensionFragment();
            // select_type 0 is set only in this branch, and the mobile and contacts pages below
            // see it too.
            bundle.putInt("select_type", 0);
            extensionFragment.setArguments(bundle);
            extensionFragment.setOnItemClickListener((adapter, view, position) -> onExtensionItemClick(adapter, view, position));
            fragments.add(extensionFragment);
        }

        MobileContactFragment mobileContactFragment = new MobileContactFragment();
        // The mobile contacts page is added in every case.
        mobileContactFragment.setArguments(bundle);
        mobileContactFragment.setOnItemClickListener((adapter, view, position) -> onMobileContactClick(adapter, view, position));
        fragments.add(mobileContactFragment);

        if (SettingsManager.getInstance().isContactsEnabled()) {
            ContactsFragment contactsFragment = new ContactsFragment();
            contactsFragment.setArguments(bundle);
            contactsFragment.setOnItemClickListener((adapter, view, position) -> onContactClick(adapter, view, position));
            fragments.add(contactsFragment);
        }

        return fragments;
    }

    private void onMobileContactClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Null or empty number lists log a warning and stop. One number goes straight to the
        // dialing decision; two or more open showNumberChooser with the contact's number key
        // array.
        Object o = adapter.getItem(position);
        if (o instanceof AlphaListItem) {
            MobileContactModel contact = (MobileContactModel) ((AlphaListItem) o).getData();
            String[] numberStrArray = contact.getNumberStrArray();
            int[] numberKeyArray = contact.getNumberKeyArray();

            if (numberStrArray == null || numberStrArray.length == 0) {
                Logger.warn("InCallContactFragment setListener() numberStrArray为空或者长度为0 --");
                return;
            }
            if (numberStrArray.length == 1) {
                boolean isFromExt = fromType == 0;
                // Example: DodManager enabled and fromType 0 leads to showDialChoices. DodManager
                // enabled, fromType -1 and no multiparty call leads to showPrefixMenu with false.
                if (DodManager.getInstance().isEnabled() && (CallManager.getInstance().isMultiParty() || isFromExt)) {
                    CallDialogs.showDialChoices(activity, numberStrArray[0], true);
                } else {
                    CallDialogs.showPrefixMenu(activity, numberStrArray[0], isFromExt);
                }
            } else {
                showNumberChooser(numberKeyArray,numberStrArray);
            }
        }
    }

    private void onContactClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Object o = adapter.getItem(position);
        if (o instanceof AlphaListItem) {
            ContactsModel contact = (ContactsModel) ((AlphaListItem) o).getData();
            // Numbers come from SettingsManager's stored contact. A length of 0 matches neither
            // branch, so nothing happens.
            String[] numberStrArray = ContactNumberUtils.toNumberArray(
                    SettingsManager.getInstance().getContact(contact.getId(), contact.getContactsType()));
            if (numberStrArray.length == 1) {
                boolean isFromExt = fromType == 0;
                if (DodManager.getInstance().isEnabled() && (CallManager.getInstance().isMultiParty() || isFromExt)) {
                    CallDialogs.showDialChoices(activity, numberStrArray[0], true);
                } else {
                    CallDialogs.showPrefixMenu(activity, numberStrArray[0], isFromExt);
                }
            } else if (numberStrArray.length > 1) {
                // A zero-filled array of the same length, since showNumberChooser reads only the
                // length of its first argument.
                int[] numberType = new int[numberStrArray.length];
                showNumberChooser(numberType, numberStrArray);
            }
        }
    }

    /**
     * Loops over phoneNumberType.length and indexes numberStrArray with the same i, so
     * numberStrArray must be at least as long as phoneNumberType.
     */
    private void showNumberChooser(int[] phoneNumberType,String[] numberStrArray) {
        PopupMenuBuilder popupMenu = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(R.string.conference_choose_number);

        for (int i = 0; i < phoneNumberType.length; i++) {
            // The loop index is captured because the listener ignores its position parameter.
            int index = i;
            popupMenu.addItem(numberStrArray[i], PopupMenuBuilder.MenuColor.Blue, R.drawable.selector_ic_route, new PopupMenuBuilder.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String numberStr = numberStrArray[index];
                    boolean isFromExt = fromType == 0;
                    if (DodManager.getInstance().isEnabled() && (CallManager.getInstance().isMultiParty() || isFromExt)) {
                        CallDialogs.showDialChoices(activity, numberStr, true);
                    } else {
                        CallDialogs.showPrefixMenu(activity, numberStr, isFromExt);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    String numberStr = numberStrArray[index];
                    if (CallManager.getInstance().isMultiParty()) {
                        CallManager.getInstance().makeMultipartyCall(numberStr, "", "", activity);
                    } else {
                        CallManager.getInstance().startCall(activity, numberStr, "", "",fromType==0);
                    }
                }
            });
        }

        // Empty arrays add no rows, so no empty menu is shown.
        if (popupMenu.getItemCount() > 0) {
            popupMenu.show();
        }
    }

    private void showExtensionNumberDialog(ExtensionModel extensionModel) {
        // Row 0 is the extension and row 1 the mobile number, so index 0 means extension
        // everywhere below.
        String[] numberStrArray={extensionModel.getExtension(),extensionModel.getMobile()};
        PopupMenuBuilder popupMenu = new PopupMenuBuilder(activity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(R.string.conference_choose_number);
        for (int i = 0; i < 2; i++) {
            // Example: extension 1001 is shown as the extension label plus ":1001"; the mobile row
            // uses the mobile label.
            String extensionString = getString(R.string.contacts_ext) + ":";
            String mobileString = getString(R.string.me_mobile) + ":";
            boolean isExtension = (i == 0);
            String textString = isExtension ? extensionString + numberStrArray[i] :
                    mobileString + numberStrArray[i];
            // Resource 0 gives the extension row no icon; only the mobile row shows the route
            // icon.
            int icRouteResId = isExtension ? 0 : R.drawable.selector_ic_route;
            int index = i;

            popupMenu.addItem(textString, PopupMenuBuilder.MenuColor.Blue, icRouteResId, new PopupMenuBuilder.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String numberStr = numberStrArray[index];
                    // Tapping the extension row does nothing; it can only be dialed by a long
                    // press.
                    if (isExtension) {
                        return;
                    }

                    boolean isFromExt = (fromType == 0);
                    if (DodManager.getInstance().isEnabled() && (CallManager.getInstance().isMultiParty() || isFromExt)) {
                        CallDialogs.showDialChoices(activity, numberStr, true);
                    } else {
                        CallDialogs.showPrefixMenu(activity, numberStr, isFromExt);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    String numberStr = numberStrArray[index];
                    if (CallManager.getInstance().isMultiParty()) {
                        CallManager.getInstance().makeMultipartyCall(numberStr, "", "", activity);
                    } else {
                        CallManager.getInstance().startCall(activity, numberStr, "", "",fromType==0);
                    }
                }
            });
        }
        if (popupMenu.getItemCount() > 0) {
            popupMenu.show();
        }
    }

}
