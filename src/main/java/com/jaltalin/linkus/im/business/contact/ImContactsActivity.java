/*
 * Runs a contact picker in which the user moves through stacked fragments (organization tree,
 * extension list, extension groups, favorites and search) inside R.id.fragment_layout and toggles
 * extensions in and out of a selection held by the ImGroupManager singleton. Every selection
 * change ends in notifyBottom, which rewrites the OK button count and refreshes the bottom avatar
 * strip. tagList mirrors the back stack tags so back presses, breadcrumb clicks and close buttons
 * can pop to a named entry. The OK button acts on the static RequestCode stored by
 * startActivityForResult: 100 and 101 create a team or open a one-to-one session, and 102 returns
 * the selected IM ids. findView must run first, because it clears the manager, parses the Option
 * and creates the avatar adapter that every later refresh uses.
 */
package com.jaltalin.linkus.im.business.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionFragment;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationFragment;
import com.jaltalin.linkus.im.business.contact.core.item.ContactItemFilter;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.im.team.TeamCreateHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import app.call.FavoriteManager;
import app.call.LoginManager;

import app.extension.sync.OrganizationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.im.list.ImExtensionsListener;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

/**
 * @description 联系人选择器(通用)
 */
public class ImContactsActivity extends ToolBarActivity {

    /**
     * Intent extra key under which request code 102 returns the ArrayList of selected IM ids to
     * the caller.
     */
    public static final String RESULT_DATA = "RESULT_DATA";
    private ConstraintLayout clExtGroup;
    private ConstraintLayout clFavorite;
    private HorizontalRecyclerView topRv;

    private OrganizationHorizontalAdapter horizontalAdapter;
    private HorizontalRecyclerView avatarRv;
    private Button btnOk;
    private LinearLayout llSearch;
    private Option option;

    private ImBottomAvatarAdapter mAvatarAdapter;

    /**
     * Back stack tags in push order; the last element is the page on screen. The jump methods
     * append to it, onBackPressed removes the last one, breadcrumb clicks trim everything after
     * the chosen level, close listeners reset it to one tag, and handleExtensionChange compares
     * its last tag with "im_ext".
     */
    private final LinkedList<String> tagList = new LinkedList<>();

    /**
     * Only the default of Option.type uses this enum; no method in this activity branches on the
     * selected type.
     */
    public enum ContactSelectType {
        BUDDY,

        TEAM_MEMBER,

        TEAM,
    }

    /**
     * Serializable so it can travel as the "data" intent extra. This activity reads maxSelectNum,
     * minSelectNum, the two tip strings and maxSelectNumVisible itself, and passes the whole
     * object to ImGroupManager.setDefaultData.
     */
    public static class Option implements Serializable {
        public ContactSelectType type = ContactSelectType.BUDDY;
        public String teamId = null;
        public String title = "联系人选择器";
        public boolean multi = true;
        public int minSelectNum = 1;
        public int maxSelectNum = 2000;
        public String maxSelectedTip = null; // 选到最大时界面提示
        public String minSelectedTip = null; // 少于最小时界面提示
        public boolean showContactSelectArea = true;
        public ArrayList<String> alreadySelectedAccounts = null;
        public ContactItemFilter itemFilter = null;
        public ContactItemFilter itemDisableFilter = null;
        public boolean searchVisible = true;
        public boolean allowSelectEmpty = false; // 是否允许确定时未选择任何联系人
        public boolean maxSelectNumVisible = true; // 确定按钮上是否显示最大可选数量

    }


    /**
     * Hands the layout and the toolbar title string to ToolBarActivity, which is expected to
     * inflate the layout before findView runs.
     */
    public ImContactsActivity() {
        super(R.layout.activity_im_contacts, R.string.im_contact_select);
    }

    /**
     * Updates the button first and then the avatar strip. mAvatarAdapter must already exist, so
     * this may only run after jumpToImMainFragment has created it.
     */
    private void arrangeSelected() {
        setBottomEnable();
        notifySelectAreaDataSetChanged();
    }

    /**
     * Collects IM ids from ImGroupManager.getAllData; request code 100 uses this list as the
     * member list for the new team.
     */
    private List<String> getAllList() {
        List<String> imIds = new ArrayList<>();
        List<ExtensionModel> selectedList = ImGroupManager.getInstance().getAllData();
        for (ExtensionModel extensionModel : selectedList) {
            imIds.add(extensionModel.getImId());
        }
        return imIds;
    }

    /**
     * Builds the OK label from public_ok, the count and, optionally, the limit. For example, count
     * 3 with maxSelectNum 2000 and maxSelectNumVisible true gives "<ok> (3/2000)", and with the
     * flag false it gives "<ok> (3)". A negative count is shown as 0.
     */
    private String getOKBtnText(int count) {
        String text = getString(R.string.public_ok);
        if (count < 1) {
            count = 0;
        }
        StringBuilder sb = new StringBuilder(text);
        sb.append(" (");
        sb.append(count);

        if (option.maxSelectNumVisible) {
            sb.append("/");
            sb.append(option.maxSelectNum);
        }
        sb.append(")");

        return sb.toString();
    }


    /**
     * count only presets the list capacity; the number of entries comes from getCacheData.
     */
    private List<String> getSelectedList(int count) {
        List<String> imIds = new ArrayList<>(count);

        List<ExtensionModel> selectedList = ImGroupManager.getInstance().getCacheData();
        for (ExtensionModel extensionModel : selectedList) {
            imIds.add(extensionModel.getImId());
        }
        return imIds;
    }

    /**
     * Seeds the manager with the option's defaults, then redraws the button and the avatar strip
     * so that the seeded entries show up.
     */
    private void initContactSelectArea() {
        ImGroupManager.getInstance().setDefaultData(option);
        arrangeSelected();
    }

    /**
     * Builds the breadcrumb bar only when the navigation has more than one level. Otherwise
     * horizontalAdapter stays null, and updateTopRv and notifySelectAreaDataSetChanged skip the
     * bar. Each call replaces any adapter built before.
     */
    private void initTopRv() {
        LinkedList<AlphaListItem> navigationItems = OrganizationManager.getInstance().getNavigationItems();
        if (navigationItems.size() > 1) {
            horizontalAdapter = new OrganizationHorizontalAdapter();
            horizontalAdapter.setList(navigationItems);
            topRv.setAdapter(horizontalAdapter);
            // Worked case: with tagList [root, A, B, C], a click on position 1 removes B and C
            // (indices 2 and 3), leaving [root, A], and pops the fragments above A's tag.
            horizontalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                OrganizationManager.getInstance().selectLevel(position);
                horizontalAdapter.setList(OrganizationManager.getInstance().getNavigationItems());
                String tag = OrganizationManager.getInstance().getCurrentTag();
                // drop the tags of all levels behind the selected one
                int size = tagList.size();
                List<String> deleteLabels = new ArrayList<>();
                for (int i = position + 1; i < size; i++) {
                    deleteLabels.add(tagList.get(i));
                }
                tagList.removeAll(deleteLabels);
                // Flag 0 pops the entries above the named one and keeps the named entry itself on
                // screen.
                getSupportFragmentManager().popBackStack(tag, 0);
                adapter.notifyDataSetChanged();
            });
            // Scrolls to the last crumb, which is the current level.
            topRv.scrollToPosition(horizontalAdapter.getItemCount() - 1);
        }
    }

    // 是否达到群成员数量限制
    private boolean isReachTeamMemberLimit() {
        if (ImGroupManager.getInstance().getAllSelectedSize() > 200) {
            showToast(R.string.im_tip_member_limit);
            return true;
        }
        return false;
    }

    /**
     * Toggles one extension in the selection. Anything that is not an AlphaListItem is ignored, an
     * entry without an IM id produces a toast, and entries the manager reports as defaults can't
     * be toggled. A return value of -2 from saveExtCache is shown as the member limit toast. Every
     * path that changes the selection ends in notifyBottom.
     */
    private void itemClick(Object obj) {
        if (!(obj instanceof AlphaListItem)) {
            return;
        }
        // Assumes the item's data is an ExtensionModel; other data would throw ClassCastException
        // here.
        ExtensionModel extension = (ExtensionModel) ((AlphaListItem) obj).getData();
        if (TextUtils.isEmpty(extension.getImId())) {
            showToast(R.string.im_chat_support);
            return;
        }
        if (ImGroupManager.getInstance().isExtDefault(extension)) {
            return;
        }
        if (ImGroupManager.getInstance().isExtCached(extension)) {
            ImGroupManager.getInstance().removeExtCache(extension);
        } else {
            if (ImGroupManager.getInstance().saveExtCache(extension) == -2) {
                ToastUtils.show(R.string.im_tip_member_limit);
            }
        }
        notifyBottom();
    }

    /**
     * Base page when the organization tree is disabled. It uses add rather than replace and tags
     * the entry "im_ext", which the group detail close listener and the favorites check in
     * handleExtensionChange rely on.
     */
    private void jumpImExtensionFragment() {
        ImExtensionFragment imExtensionFragment = new ImExtensionFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("select_type", 2);
        imExtensionFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_layout, imExtensionFragment, "im_ext");
        transaction.addToBackStack("im_ext");
        transaction.commit();

        tagList.add("im_ext");
        // Runs after the transaction is queued so that the default selection is seeded and drawn
        // together with the first page.
        initContactSelectArea();

        imExtensionFragment.setOnItemClickListener((adapter, view, position) -> {

            itemClick(adapter.getItem(position));
            imExtensionFragment.setSelectMode(1);
        });
    }

    /**
     * Search replaces the current page. Its tag "contacts_search" tells onBackPressed not to step
     * OrganizationManager back, because search adds no organization level.
     */
    private void jumpImExtensionSearchFragment() {

        ImExtensionSearchFragment imExtensionFragment = new ImExtensionSearchFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("select_type", 2);
        imExtensionFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, imExtensionFragment, "contacts_search");
        transaction.addToBackStack("contacts_search");
        transaction.commit();

        tagList.add("contacts_search");

        // After each toggle the search list is refreshed so that its check marks follow the shared
        // selection.
        imExtensionFragment.setItemClickListener((a, v, position, t) -> {
            itemClick(imExtensionFragment.getItemAt(position));
            imExtensionFragment.refreshData();
        });
    }


    /**
     * Detail page of one extension group. Item selections go through itemClick like every other
     * page.
     */
    private void jumpToImExtGroupDetail() {

        ImExtGroupDetailFragment fragment = new ImExtGroupDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment, "ext_group_detail");
        transaction.addToBackStack("ext_group_detail");
        transaction.commit();
        tagList.add("ext_group_detail");


        fragment.setSelectCallback(o -> {
            itemClick(o);
            fragment.refreshData();
        });

        // Closing discards every page above the extension list: tagList becomes ["im_ext"] and the
        // back stack pops to that entry.
        fragment.setCloseListener(() -> {
            tagList.clear();
            tagList.add("im_ext");
            getSupportFragmentManager()
                    .popBackStack("im_ext", 0);
        });
    }

    /**
     * List of extension groups. A click opens the detail page and then stores the group id in
     * ImGroupManager; selections made in the list only refresh the bottom area.
     */
    private void jumpToImExtGroupFragment() {
        ImExtGroupFragment imExtensionFragment = new ImExtGroupFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, imExtensionFragment, "ext_group_list");
        transaction.addToBackStack("ext_group_list");
        transaction.commit();
        tagList.add("ext_group_list");
        imExtensionFragment.setListener(new ImExtensionsListener() {
            @Override
            public void onImExtensionsClick(Object obj) {
                jumpToImExtGroupDetail();
                ExtGroupModel extensionModel = (ExtGroupModel) obj;
                ImGroupManager.getInstance().setExtGroupId(extensionModel.getId());
            }

            @Override
            public void onImExtensionsSelect(Object obj) {
                notifyBottom();
            }
        });
    }

    /**
     * Rebuilds the breadcrumbs before pushing favorites, and tags the entry with
     * OrganizationManager's current tag so that breadcrumb clicks can pop back to it.
     */
    private void jumpToImFavoriteFragment() {
        initTopRv();
        FavoriteFragment favoriteFragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", 2);
        favoriteFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, favoriteFragment);
        String tag = OrganizationManager.getInstance().getCurrentTag();
        transaction.addToBackStack(tag);
        transaction.commit();
        tagList.add(tag);
        favoriteFragment.setOnItemClickListener((adapter, view, position) -> {

            Object o1 = adapter.getItem(position);
            // Only entries that carry data are toggled, but the select mode is reset after every
            // click.
            if ((ExtensionModel) ((AlphaListItem) o1).getData() != null) {
                itemClick(o1);
            }
            favoriteFragment.setSelectMode(1);
        });

    }

    /**
     * Creates the avatar adapter over the manager's cached data before any page is pushed, because
     * the jump methods call initContactSelectArea, which notifies this adapter. The organization
     * flag chooses the tree or the flat extension list, and favorites get an entry row only in the
     * flat mode when at least one favorite exists.
     */
    private void jumpToImMainFragment() {
        mAvatarAdapter = new ImBottomAvatarAdapter(ImGroupManager.getInstance().getCacheData());
        avatarRv.setAdapter(mAvatarAdapter);
        if (LoginManager.getInstance().isOrganizationEnabled()) {
            jumpToImOrgFragment();
            clFavorite.setVisibility(View.GONE);
        } else {
            if (FavoriteManager.getInstance().getCount() > 0) {
                clFavorite.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_count)).setText("(" + FavoriteManager.getInstance().getCount() + ")");
            }
            jumpImExtensionFragment();
        }

    }

    /**
     * One organization level. Type 0 items are extensions to toggle. Any other item enters that
     * child organization and pushes another detail page, so each level adds one back stack entry
     * and one tag.
     */
    private void jumpToImOrgDetailFragment() {
        initTopRv();
        ImOrganizationDetailFragment imOrganizationDetailFragment = new ImOrganizationDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, imOrganizationDetailFragment);
        String curTag = OrganizationManager.getInstance().getCurrentTag();
        transaction.addToBackStack(curTag);
        transaction.commit();
        tagList.add(curTag);
        imOrganizationDetailFragment.setListener(new ImExtensionsListener() {
            @Override
            public void onImExtensionsClick(Object obj) {
                AlphaListItem alphaListItem = ((AlphaListItem) obj);
                if (alphaListItem.getType() == 0) {
                    itemClick(obj);
                    imOrganizationDetailFragment.refreshList();
                } else {
                    OrganizationModel organizationModel = (OrganizationModel) alphaListItem.getData();
                    OrganizationManager.getInstance().enterOrganization(organizationModel.getId());
                    jumpToImOrgDetailFragment();
                }

            }

            @Override
            public void onImExtensionsSelect(Object obj) {
                notifyBottom();
            }
        });
        // Closing returns to the parent tag with tagList reduced to that single tag, and then
        // resets the organization navigation.
        imOrganizationDetailFragment.setCloseListener(() -> {
            tagList.clear();
            String parentTag = OrganizationManager.getInstance().getParentTag();
            tagList.add(parentTag);
            getSupportFragmentManager().popBackStack(parentTag, 0);
            OrganizationManager.getInstance().reset();
        });
    }

    /**
     * Root of the organization tree, tagged with the root tag. Type 0 toggles an extension, type
     * 12 clears the navigation and opens favorites, and anything else is treated as an
     * OrganizationModel to enter.
     */
    private void jumpToImOrgFragment() {
        ImOrganizationFragment imOrganizationFragment = new ImOrganizationFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_layout, imOrganizationFragment);
        String rootTag = OrganizationManager.getInstance().getRootTag();
        transaction.addToBackStack(rootTag);
        transaction.commit();
        tagList.add(rootTag);
        initContactSelectArea();
        imOrganizationFragment.setListener(new ImExtensionsListener() {
            @Override
            public void onImExtensionsClick(Object obj) {
                AlphaListItem alphaListItem = ((AlphaListItem) obj);
                if (alphaListItem.getType() == 0) {
                    itemClick(obj);
                    imOrganizationFragment.refreshList();
                } else if (alphaListItem.getType() == 12) {
                    OrganizationManager.getInstance().clearNavigation();
                    jumpToImFavoriteFragment();
                } else {
                    OrganizationModel organizationModel = (OrganizationModel) alphaListItem.getData();
                    OrganizationManager.getInstance().enterOrganization(organizationModel.getId());
                    jumpToImOrgDetailFragment();
                }

            }

            @Override
            public void onImExtensionsSelect(Object obj) {
                notifyBottom();
            }
        });
    }

    private void notifyBottom() {
        arrangeSelected();
    }

    /**
     * Keeps both strips scrolled to their last item, so the newest crumb and the newest selected
     * avatar stay visible.
     */
    private void notifySelectAreaDataSetChanged() {
        if (horizontalAdapter != null) {
            topRv.scrollToPosition(horizontalAdapter.getItemCount() - 1);
        }
        mAvatarAdapter.notifyDataSetChanged();
        avatarRv.scrollToPosition(mAvatarAdapter.getItemCount() - 1);
    }

    /**
     * Expects the "data" extra to be present. Missing tips are filled from the limits, for example
     * maxSelectNum 2000 gives "最多选择2000人".
     */
    private void parseIntentData() {
        option = IntentUtils.getSerializable(getIntent(), "data", Option.class);

        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }
        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }
    }

    /**
     * The button is enabled whenever at least one entry is cached; minSelectNum and
     * allowSelectEmpty are not consulted here.
     */
    private void setBottomEnable() {
        int size = ImGroupManager.getInstance().getCacheDataSize();
        btnOk.setText(getOKBtnText(size));
        btnOk.setEnabled(size > 0);
    }

    /**
     * Static, so it holds the code of the most recent startActivityForResult call for every
     * instance, and startToChat branches on it.
     */
    private static int RequestCode;

    /**
     * context must be an Activity, because it is cast to start the activity for a result.
     */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        RequestCode = requestCode;

        Intent intent = new Intent();
        intent.putExtra("data", option);
        intent.setClass(context, ImContactsActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Requires a network and at least one cached entry. IM ids are then taken from the cached data
     * and from all data, and the stored request code decides what happens to them.
     */
    private void startToChat() {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        int size = ImGroupManager.getInstance().getCacheDataSize();
        if (size > 0) {
            List<String> sessionIds = getSelectedList(size);
            List<String> teamIds = getAllList();
            switch (RequestCode) {
                case 100:
                    if (!teamIds.isEmpty()) {
                        TeamCreateHelper.createAdvancedTeam(activity, teamIds);
                    }
                    break;
                case 101:
                    Logger.debug("startToChat ==>" + sessionIds);
                    // Two or more ids create a team. Exactly one id finishes the picker with
                    // RESULT_OK and then opens a one-to-one session.
                    if (sessionIds.size() > 1) {
                        TeamCreateHelper.createAdvancedTeam(activity, sessionIds);
                    } else if (sessionIds.size() == 1) {
                        setResult(RESULT_OK);
                        finish();
                        SessionHelper.startP2PSession(activity, sessionIds.get(0));
                    }
                    break;
                case 102:
                    // Returns without a result when more than 200 are selected, so the picker
                    // stays open and the user can deselect.
                    if (isReachTeamMemberLimit()) {
                        return;
                    }
                    Intent data = new Intent();
                    data.putStringArrayListExtra(RESULT_DATA, (ArrayList<String>) sessionIds);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * Reloads the breadcrumbs after a back press changes the navigation level.
     */
    private void updateTopRv() {
        if (horizontalAdapter != null) {
            LinkedList<AlphaListItem> items = OrganizationManager.getInstance().getNavigationItems();
            horizontalAdapter.setList(items);
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: the manager is cleared so that an earlier picker's selection doesn't carry
     * over, the Option is parsed before the first page seeds defaults from it, and setListener
     * runs after jumpToImMainFragment because it needs mAvatarAdapter.
     */
    @Override
    public void findView() {
        ImGroupManager.getInstance().clearData();
        parseIntentData();
        clExtGroup = findViewById(R.id.cl_ext_group);
        topRv = findViewById(R.id.rv_header);
        avatarRv = findViewById(R.id.gv_select);
        btnOk = findViewById(R.id.btn_ok);
        llSearch = findViewById(R.id.ll_search_tv);
        clFavorite = findViewById(R.id.cl_favorite);
        if (!LoginManager.getInstance().isOrganizationEnabled() && FavoriteManager.getInstance().getCount() == 0) {
            clFavorite.setVisibility(View.GONE);
        }
        jumpToImMainFragment();
        setListener();
        setDividerLineVisibility(false);
    }


    /**
     * Every event type except 4 refreshes the bottom area. Type 5 in flat mode shows the favorites
     * row only while the extension list is on top and favorites exist, and hides it otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        if (event.getType() != 4) {
            notifyBottom();
        }

        if (!LoginManager.getInstance().isOrganizationEnabled() && event.getType() == 5) {
            if (FavoriteManager.getInstance().getCount() > 0 && CollectionUtils.isNotEmpty(tagList) && Objects.equals(tagList.getLast(), "im_ext")) {
                clFavorite.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_count)).setText("(" + FavoriteManager.getInstance().getCount() + ")");
            } else {
                clFavorite.setVisibility(View.GONE);
            }

        }
    }


    /**
     * With more than one tag, drops the top page and, unless it was search, steps
     * OrganizationManager back as well. With one tag or none, the picker finishes.
     */
    @Override
    public void onBackPressed() {
        if (CollectionUtils.isNotEmpty(tagList) && tagList.size() > 1) {

            String tag = tagList.removeLast();
            if (!Objects.equals(tag, "contacts_search")) {
                OrganizationManager.getInstance().goBack();
            }
            getSupportFragmentManager().popBackStack();
            updateTopRv();
        } else {
            finish();
        }
    }

    /**
     * Clears the shared selection so that the singleton holds nothing once the picker is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImGroupManager.getInstance().clearData();
    }

    /**
     * Events are received only between onResume and onPause; onResume registers again and
     * refreshes the bottom area to catch changes missed meanwhile.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        notifyBottom();
    }

    public void setClExtGroupVisible(boolean visible) {
        clExtGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClFavoriteVisible(boolean visible) {
        clFavorite.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener() {
        llSearch.setOnClickListener(v -> jumpImExtensionSearchFragment());
        // A tap on an avatar deselects that entry and posts MultiSelectChangeEvent so that the
        // visible list can update its check marks.
        mAvatarAdapter.setOnItemClickListener((a, v, position) -> {
            ExtensionModel extensionModel = mAvatarAdapter.getItem(position);
            ImGroupManager.getInstance().removeExtCache(extensionModel);
            notifyBottom();
            EventBus.getDefault().post(new MultiSelectChangeEvent());
        });
        clExtGroup.setOnClickListener(v -> {
            jumpToImExtGroupFragment();
        });
        // Favorites reset the group id to -1 and hide both entry rows before the favorites page is
        // pushed.
        clFavorite.setOnClickListener(v -> {
            ImGroupManager.getInstance().setExtGroupId(-1);
            setClExtGroupVisible(false);
            setClFavoriteVisible(false);
            jumpToImFavoriteFragment();
        });
        // NoDoubleClickListener filters repeated taps so that a double tap doesn't start two teams
        // or sessions.
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startToChat();
            }
        });
    }

    public void setTopRvVisible(boolean visible) {
        topRv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTvSearchVisible(boolean visible) {
        llSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
