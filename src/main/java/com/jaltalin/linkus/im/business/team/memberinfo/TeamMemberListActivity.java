/*
 * Shows a team's members from lists held in the ImGroupManager singleton and, when the current
 * user's extension matches the owner passed in, lets that user remove members one at a time by
 * long click or in batches through a remove mode. starter fills the shared sort and origin lists
 * before launch, and onDestroy clears the shared team member state. Screens are fragments stacked
 * in one container: the plain list, a search over it, a remove list, and a search inside remove
 * mode. backStackCount mirrors the stack depth and decides which action bar and which fragment get
 * refreshed. A removal goes through the NIM team service, then updates both shared lists, returns
 * to the plain list and, unless the team name was edited by hand, renames the team after the
 * remaining members.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImBottomAvatarAdapter;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import app.call.LoginManager;

import app.brand.CallDialogs;

import app.extension.sync.ExtensionManager;

import log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TeamMemberListActivity extends ToolBarActivity {
    private HorizontalRecyclerView avatarRv;
    private Button removeBtn;
    private LinearLayout llSelect;

    /**
     * Bound to the shared delete data, so the bottom strip shows the members selected for removal.
     * It only redraws through notifyRemoveDataChanged after each change to that data.
     */
    private ImBottomAvatarAdapter mAvatarAdapter;

    /**
     * The back-stack listener nulls searchFragment and removeListFragment when depth returns to 1,
     * so every use of them is guarded by a null check.
     */
    private TeamMemberListFragment listFragment;
    private TeamMemberSearchFragment searchFragment;
    private TeamMemberListFragment removeListFragment;
    private TeamMemberSearchFragment removeSearchFragment;

    private String teamId;
    /**
     * The owner passed by starter. Its extension marks the row that can never be selected for
     * removal and decides isSelfAdmin.
     */
    private ExtensionModel admin;
    private boolean isSelfAdmin;

    private FragmentManager fragmentManager;
    // 1: member list, 2: search or remove list, 3: search inside remove list
    private int backStackCount;

    public TeamMemberListActivity() {
        super(R.layout.activity_team_member_list, R.string.im_group_number);
    }

    @Override
    public void findView() {
        avatarRv = findViewById(R.id.rv_select);
        removeBtn = findViewById(R.id.btn_remove);
        llSelect = findViewById(R.id.ll_select);

        mAvatarAdapter = new ImBottomAvatarAdapter(ImGroupManager.getInstance().getDeleteData());
        avatarRv.setAdapter(mAvatarAdapter);

        Intent intent = getIntent();
        teamId = intent.getStringExtra("EXTRA_ID");

        // With no members in the shared sort list there is nothing to show, so the activity is
        // asked to finish. The rest of this method still runs in the same call.
        if (!CollectionUtils.isNotEmpty(ImGroupManager.getInstance().getSortList())) {
            finish();
        }

        admin = IntentUtils.getSerializable(intent, "contact", ExtensionModel.class);
        // True only when the logged-in extension equals the owner's. It enables the remove icon
        // and long-click removal.
        isSelfAdmin = Objects.equals(ExtensionManager.getInstance().getExtension(), admin.getExtension());

        fragmentManager = getSupportFragmentManager();
        // Pushes the plain list as the first back-stack entry, bringing backStackCount to 1.
        jumpListFragment();

        setListener();
    }

    private void setListener() {
        initListActionBar();
        // popBackStack is asynchronous, so this listener runs after onBackPressed or the remove
        // paths have already set backStackCount to the new depth. It then drops references to
        // popped fragments and restores the action bar and data of the screen now showing.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (backStackCount == 1) {
                if (searchFragment != null) {
                    searchFragment = null;
                }

                if (removeListFragment != null) {
                    removeListFragment = null;
                }

                // The plain list may hold stale data after a removal, so it is refreshed from the
                // shared sort list.
                if (listFragment != null && !listFragment.isHidden()) {
                    initListActionBar();
                    listFragment.notifyData(ImGroupManager.getInstance().getSortList());
                }
            } else if (backStackCount == 2) {
                // Returning from the remove search to the remove list restores the remove action
                // bar. It also redraws checkmarks that may have been toggled in the search.
                if (removeListFragment != null && !removeListFragment.isHidden()) {
                    initRemoveActionBar();
                    removeListFragment.notifyData(ImGroupManager.getInstance().getSortList());
                }
            }
        });

        // Uses the same guards as entering remove mode: no request is sent while IM is stopped or
        // the system flag is set.
        removeBtn.setOnClickListener(v -> {
            if (ImCache.isImStop()) {
                ToastUtils.show(R.string.im_tip_chat_stop);
                return;
            }

            if (LoginManager.getInstance().isSystemFlagSet()) {
                ToastUtils.show(R.string.im_tip_disaster_recovery);
                return;
            }

            batchRemove(ImGroupManager.getInstance().getDeleteData());
        });

        // Tapping an avatar in the bottom strip deselects that member, through the same toggle a
        // row tap uses.
        mAvatarAdapter.setOnItemClickListener((adapter, view, position) -> {
            itemRemoveClick((ExtensionModel) adapter.getData().get(position));
        });
    }

    private void jumpListFragment() {
        listFragment = new TeamMemberListFragment();
        Bundle bundle = new Bundle();
        // false puts the fragment in browsing mode: a click opens a member's details, and a long
        // click may offer removal.
        bundle.putBoolean("from", false);
        bundle.putSerializable("contact", admin);
        listFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Each push to the back stack is paired with an increment, so the counter tracks depth.
        backStackCount++;

        listFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem alphaListItem) {
                itemClick(alphaListItem);
            }

            @Override
            public void onItemLongClick(AlphaListItem alphaListItem) {
                itemLongClick(alphaListItem);
            }
        });
    }

    private void jumpSearchFragment() {
        searchFragment = new TeamMemberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", false);
        bundle.putSerializable("contact", admin);
        searchFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, searchFragment);
        fragmentTransaction.addToBackStack(null);
        // The list is hidden rather than removed, so popping the search shows it again with its
        // state intact.
        fragmentTransaction.hide(listFragment);
        fragmentTransaction.commit();
        backStackCount++;

        searchFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem alphaListItem) {
                itemClick(alphaListItem);
            }

            @Override
            public void onItemLongClick(AlphaListItem alphaListItem) {
                itemLongClick(alphaListItem);
            }
        });
    }

    private void jumpRemoveListFragment() {
        if (ImCache.isImStop()) {
            ToastUtils.show(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }

        // Remove mode always starts from an empty selection.
        ImGroupManager.getInstance().resetDeleteData();

        removeListFragment = new TeamMemberListFragment();
        Bundle bundle = new Bundle();
        // true puts the fragment in selection mode with checkboxes. Long clicks do nothing there.
        bundle.putBoolean("from", true);
        bundle.putSerializable("contact", admin);
        removeListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, removeListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(listFragment);
        fragmentTransaction.commit();
        backStackCount++;

        removeListFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem alphaListItem) {
                itemRemoveClick(alphaListItem);
            }

            @Override
            public void onItemLongClick(AlphaListItem alphaListItem) {
            }
        });

        // The action bar switches at once here. The back-stack listener handles the way back.
        initRemoveActionBar();
    }

    /**
     * Pushed over removeListFragment, reaching depth 3. It shares the same delete data, so toggles
     * made here also show in the remove list.
     */
    private void jumpRemoveSearchFragment() {
        if (ImCache.isImStop()) {
            ToastUtils.show(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }

        removeSearchFragment = new TeamMemberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", true);
        bundle.putSerializable("contact", admin);
        removeSearchFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, removeSearchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(removeListFragment);
        fragmentTransaction.commit();
        backStackCount++;

        removeSearchFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem alphaListItem) {
                itemRemoveClick(alphaListItem);
            }

            @Override
            public void onItemLongClick(AlphaListItem alphaListItem) {
            }
        });
    }

    private void initListActionBar() {
        // The count comes from the shared sort list: five members give the suffix "(5)".
        setActionBarTitle(getString(R.string.im_group_number), "(" + ImGroupManager.getInstance().getSortList().size() + ")");
        // The owner gets both the remove and search icons; everyone else gets only search.
        if (isSelfAdmin) {
            setDoubleRightIv(R.drawable.icon_team_remove, view -> jumpRemoveListFragment(), R.drawable.ic_toolbar_search, view -> jumpSearchFragment());
        } else {
            setRightIv(R.drawable.ic_toolbar_search, view -> jumpSearchFragment());
        }
        // The bottom selection bar is shown only in remove mode.
        llSelect.setVisibility(View.GONE);
    }

    private void initRemoveActionBar() {
        setActionBarTitle(R.string.im_remove);
        showRightIv(false);
        // In remove mode the search icon opens the remove search instead of the plain one.
        setRightIv(R.drawable.ic_toolbar_search, view -> jumpRemoveSearchFragment());
        llSelect.setVisibility(View.VISIBLE);
        notifyBottom();
    }

    private void itemClick(AlphaListItem alphaListItem) {
        Object object = alphaListItem.getData();
        if (object instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) object;
            ExtensionDetailFragment.start(activity, model);
        }
    }

    private void itemLongClick(AlphaListItem alphaListItem) {
        Object object = alphaListItem.getData();
        if (object instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) object;
            boolean isSelf = Objects.equals(ExtensionManager.getInstance().getExtension(), model.getExtension());
            // The owner long-clicking another member is offered removal. Long-clicking oneself, or
            // any long click by a non-owner, opens details like a normal click.
            if (isSelfAdmin && !isSelf) {
                if (ImCache.isImStop()) {
                    ToastUtils.show(R.string.im_tip_chat_stop);
                    return;
                }

                if (LoginManager.getInstance().isSystemFlagSet()) {
                    ToastUtils.show(R.string.im_tip_disaster_recovery);
                    return;
                }

                singleRemove(model);
            } else {
                ExtensionDetailFragment.start(activity, model);
            }
        }
    }

    /**
     * The owner's row is never toggled. Otherwise the member is added to or taken out of the
     * shared delete data. Then the remove fragment visible at the current depth redraws its
     * checkboxes, and the bottom bar updates.
     */
    private void itemRemoveClick(ExtensionModel model) {
        if (Objects.equals(admin.getExtension(), model.getExtension())) {
            return;
        }

        if (ImGroupManager.getInstance().isInDeleteData(model)) {
            ImGroupManager.getInstance().removeDeleteData(model);
        } else {
            ImGroupManager.getInstance().addDeleteData(model);
        }

        if (backStackCount == 2 && removeListFragment != null && !removeListFragment.isHidden()) {
            removeListFragment.notifyData(ImGroupManager.getInstance().getSortList());
        } else if (backStackCount == 3 && removeSearchFragment != null && !removeSearchFragment.isHidden()) {
            removeSearchFragment.notifyData(ImGroupManager.getInstance().getSortList());
        }

        notifyBottom();
    }

    /**
     * Rows whose data is not an ExtensionModel are ignored.
     */
    private void itemRemoveClick(AlphaListItem alphaListItem) {
        Object object = alphaListItem.getData();
        if (object instanceof ExtensionModel) {
            itemRemoveClick((ExtensionModel) object);
        }
    }

    @Override
    public void onBackPressed() {
        // Above depth 1, one fragment is popped and the counter is lowered before the listener
        // runs. At depth 1 the activity closes instead of popping the plain list.
        if (backStackCount > 1) {
            fragmentManager.popBackStack();
            backStackCount -= 1;
        } else {
            finish();
        }
    }

    /**
     * The activity reads the member lists from the singleton in findView, not from the intent, so
     * they are set before launch. Only the team id and the owner travel as extras.
     */
    public static void starter(Activity activity, List<ExtensionModel> sortList, List<ExtensionModel> originList, String teamId, ExtensionModel owner) {
        ImGroupManager.getInstance().resetTeamMemberList();
        ImGroupManager.getInstance().setOriginList(originList);
        ImGroupManager.getInstance().setSortList(sortList);

        Intent intent = new Intent(activity, TeamMemberListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("contact", owner);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImGroupManager.getInstance().resetTeamMemberList();
    }

    /**
     * Collects the IM account ids of the selected members and removes them in one request. The
     * progress dialog is dismissed in every callback.
     */
    private void batchRemove(List<ExtensionModel> removeList) {
        DialogMaker.showProgressDialog(activity, getString(R.string.img_content_description), true);

        List<String> accountList = new ArrayList<>();
        for (ExtensionModel model : removeList) {
            accountList.add(model.getImId());
        }

        NIMSDK.getTeamService().removeMembers(teamId, accountList).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                removeMembers(accountList);
                showToast(R.string.im_tip_remove_success);

                // Counted after removeMembers has updated the sort list. If one member remains,
                // the team is renamed to the generic group-chat string. A name edited by hand is
                // left alone.
                int membersNum = ImGroupManager.getInstance().getSortList().size();
                if (TeamHelper.isEditedName(teamId)) return;

                updateTeamName(membersNum == 1);
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_tip_remove_fail);
            }

            @Override
            public void onException(Throwable exception) {
                // As in onFailed, a toast is shown here.
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_tip_remove_fail);
            }
        });
    }

    private void singleRemove(ExtensionModel member) {
        // The removal starts only once the user picks the single menu item; the index is not used.
        CallDialogs.showSingleItemMenu(activity, R.string.im_remove, index -> {
            DialogMaker.showProgressDialog(activity, getString(R.string.img_content_description), true);
            NIMSDK.getTeamService().removeMember(teamId, member.getImId()).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    DialogMaker.dismissProgressDialog();
                    removeMember(member);
                    showToast(R.string.im_tip_remove_success);

                    int membersNum = ImGroupManager.getInstance().getSortList().size();
                    if (TeamHelper.isEditedName(teamId)) return;

                    updateTeamName(membersNum == 1);
                }

                @Override
                public void onFailed(int code) {
                    DialogMaker.dismissProgressDialog();
                    showToast(R.string.im_tip_remove_fail);
                }

                @Override
                public void onException(Throwable exception) {
                    DialogMaker.dismissProgressDialog();
                    showToast(R.string.im_tip_remove_fail);
                }
            });
        });
    }

    private void removeMember(ExtensionModel model) {
        // The sort list removes by equals, while the origin list is matched by extension. If
        // several origin entries match, the last one found is removed.
        ImGroupManager.getInstance().getSortList().remove(model);
        ExtensionModel originMember = null;
        for (ExtensionModel value : ImGroupManager.getInstance().getOriginList()) {
            if (Objects.equals(model.getExtension(), value.getExtension())) {
                originMember = value;
            }
        }

        if (originMember != null) {
            ImGroupManager.getInstance().getOriginList().remove(originMember);
        }

        // At depth 2 the long click came from the search, so the stack pops back to the plain list
        // and the listener resets the action bar. At depth 1 the action bar is refreshed directly
        // to update the count.
        if (backStackCount == 2) {
            fragmentManager.popBackStack();
            backStackCount = 1;
        } else {
            initListActionBar();
        }

        listFragment.notifyData(ImGroupManager.getInstance().getSortList());
    }

    /**
     * Matches are gathered first and removed afterwards, because removing from a list during a
     * for-each over it throws ConcurrentModificationException. Membership is checked by IM account
     * id.
     */
    private void removeList(List<ExtensionModel> originList, List<String> removeList) {
        List<ExtensionModel> cacheList = new ArrayList<>();
        for (ExtensionModel item : originList) {
            if (removeList.contains(item.getImId())) {
                cacheList.add(item);
            }
        }
        originList.removeAll(cacheList);
    }

    private void removeMembers(List<String> removeList) {
        removeList(ImGroupManager.getInstance().getOriginList(), removeList);
        removeList(ImGroupManager.getInstance().getSortList(), removeList);

        // A batch starts in remove mode, so depth is 2 or 3. The remove search needs two pops and
        // the remove list one, both ending on the plain list.
        if (backStackCount == 3) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
            backStackCount = 1;
        } else {
            fragmentManager.popBackStack();
            backStackCount = 1;
        }

        initListActionBar();
        listFragment.notifyData(ImGroupManager.getInstance().getSortList());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void notifyRemoveDataChanged() {
        mAvatarAdapter.notifyDataSetChanged();
        // Scrolls to the last avatar so the newest selection is visible.
        avatarRv.scrollToPosition(mAvatarAdapter.getItemCount() - 1);
    }

    private void notifyBottom() {
        setBottomEnable();
        notifyRemoveDataChanged();
    }

    private void setBottomEnable() {
        // The button shows the selection count and is enabled only when at least one member is
        // selected.
        int removeSize = ImGroupManager.getInstance().getDeleteData().size();
        removeBtn.setText(getBtnText(removeSize));
        removeBtn.setEnabled(removeSize > 0);
    }

    private String getBtnText(int num) {
        // With 3 selected, the remove label is followed by " (3)". Any count below 1 shows 0.
        return getString(R.string.im_remove) + " (" + (num < 1 ? 0 : num) + ")";
    }

    /**
     * When isRemoveAll is true, the name is the generic group-chat string. Otherwise it joins up
     * to the first 10 origin-list members with "、", using the extension when a name is empty and
     * skipping null entries. For example, members A and B plus an unnamed extension 1003 give
     * "A、B、1003".
     */
    private void updateTeamName(boolean isRemoveAll) {
        StringBuilder stringBuilder = new StringBuilder();

        ArrayList<ExtensionModel> membersList = new ArrayList<>(ImGroupManager.getInstance().getOriginList());

        if (isRemoveAll) {
            stringBuilder.append(getString(R.string.im_group_chat));
        } else {
            int length = membersList.size();
            for (int i = 0; i < length; i++) {
                if (i >= 10) break;

                ExtensionModel member = membersList.get(i);
                if (member != null) {
                    if (TextUtils.isEmpty(member.getName())) {
                        stringBuilder.append(member.getExtension()).append("、");
                    } else {
                        stringBuilder.append(member.getName()).append("、");
                    }
                }
            }
        }

        String memberName = stringBuilder.toString();
        // Each appended member leaves a trailing separator, which is dropped here.
        if (memberName.endsWith("、")) {
            memberName = memberName.substring(0, memberName.length() - 1);
        }

        // A name longer than 64 characters is cut to its first 63.
        if (memberName.length() > 64) {
            memberName = memberName.substring(0, 63);
        }

        Logger.info("修改群名 = " + memberName);
        HashMap<TeamFieldEnum, Serializable> fieldMap = new HashMap<>();
        fieldMap.put(TeamFieldEnum.Name, memberName);
        // Sets the isEditedName flag in the team's Extension field to 0 alongside the generated
        // name.
        fieldMap.put(TeamFieldEnum.Extension, "{\"isEditedName\":0}");
        // Failures are only logged; the local lists and screen were already updated before this
        // call.
        NIMSDK.getTeamService().updateTeamFields(teamId, fieldMap).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {}

            @Override
            public void onFailed(int code) {
                Logger.info("修改群名失败 errorCode = " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.info("修改群名失败 异常信息为: " + exception);
            }
        });
    }
}
