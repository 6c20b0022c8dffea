package com.jaltalin.linkus.im.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.session.fragment.MessageFragment;
import com.jaltalin.linkus.im.business.session.fragment.TeamMessageFragment;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.business.team.memberinfo.TeamMemberListActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.extension.sync.ExtensionManager;
import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import log.Logger;

/**
 * A team (group) chat: the team's name and size as title, its messages and input panel
 * (TeamMessageFragment) and an icon that opens the member list. While it is shown, it is the open
 * session of the IM SDK, so the team's incoming messages do not count as unread.
 */
public class TeamImActivity extends ToolBarActivity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_CUSTOMIZATION = "customization";
    public static final String EXTRA_ANCHOR = "anchor";
    /** Screen to go back to when this chat closes (e.g. the main screen after a notification). */
    public static final String EXTRA_BACK_TO_CLASS = "backToClass";

    private String teamId;
    private TeamMessageFragment messageFragment;

    public TeamImActivity() {
        super(R.layout.activity_im_session);
    }

    /**
     * Opens the chat of the team. backToClass (may be null) is the screen opened when this chat
     * closes; anchor (may be null) is the message shown first.
     */
    public static void start(Context context, String teamId, SessionCustomization customization,
                             Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent(context, TeamImActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, teamId);
        if (customization != null) {
            intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        }
        if (backToClass != null) {
            intent.putExtra(EXTRA_BACK_TO_CLASS, backToClass);
        }
        if (anchor != null) {
            intent.putExtra(EXTRA_ANCHOR, anchor);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the chat of the team at the message (a search hit). */
    public static void jump2Message(Context context, String teamId, SessionCustomization customization, IMMessage anchor) {
        start(context, teamId, customization, null, anchor);
    }

    @Override
    public void findView() {
        if (!readIntent(getIntent())) {
            finish();
            return;
        }
        showMessages(getIntent());
        refreshTeamInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (readIntent(intent)) {
            setIntent(intent);
            showMessages(intent);
            refreshTeamInfo();
        }
    }

    private boolean readIntent(Intent intent) {
        String id = intent.getStringExtra(EXTRA_ACCOUNT);
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        teamId = id;
        return true;
    }

    private void showMessages(Intent intent) {
        SessionCustomization customization = IntentUtils.getSerializable(intent, EXTRA_CUSTOMIZATION, SessionCustomization.class);
        if (customization == null) {
            customization = SessionHelper.getTeamCustomization();
        }
        IMMessage anchor = IntentUtils.getSerializable(intent, EXTRA_ANCHOR, IMMessage.class);
        messageFragment = new TeamMessageFragment();
        messageFragment.setArguments(MessageFragment.arguments(teamId, SessionTypeEnum.Team, customization, anchor));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_layout, messageFragment)
                .commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (teamId != null) {
            NIMSDK.getMsgService().setChattingAccount(teamId, SessionTypeEnum.Team);
            refreshTeamInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Class<?> backTo = (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK_TO_CLASS);
        if (backTo != null) {
            Intent intent = new Intent(this, backTo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Actions and forwarding start their screens from this activity; the panel takes the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        if (fragment instanceof MessageFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The team's name may have come from member names: they follow the extensions. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("TeamImActivity handleExtensionChange %d", event.getType());
        refreshTeamInfo();
    }

    /**
     * Shows the team's name and size; the members icon shows while the user is a member. A team
     * that is gone shows its id.
     */
    public void refreshTeamInfo() {
        if (teamId == null) {
            return;
        }
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        List<String> members = NIMSDK.getTeamService().queryMemberAccountsBlock(teamId);
        setActionBarTitle(TeamHelper.getTeamName(teamId), team == null ? null : "(" + members.size() + ")");
        if (team != null && members.contains(ImCache.getAccount())) {
            setRightIv(R.drawable.icon_team_members, v -> openMemberList());
            showRightIv(true);
        } else {
            showRightIv(false);
        }
    }

    /**
     * The member list: the members that are extensions in the directory's order, then the others
     * (external accounts); the creator is the team's admin.
     */
    private void openMemberList() {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null) {
            return;
        }
        List<String> accounts = NIMSDK.getTeamService().queryMemberAccountsBlock(teamId);
        List<ExtensionModel> originList = new ArrayList<>();
        for (String account : accounts) {
            originList.add(ImCache.getExtensionModelByTeam(account));
        }
        List<ExtensionModel> sortList = new ArrayList<>();
        Set<String> sorted = new HashSet<>();
        for (AlphaListItem item : ExtensionManager.getInstance().getSortList(true)) {
            ExtensionModel extension = (ExtensionModel) item.getData();
            if (extension != null && extension.getImId() != null && accounts.contains(extension.getImId())
                    && sorted.add(extension.getImId())) {
                sortList.add(extension);
            }
        }
        for (ExtensionModel member : originList) {
            if (!sorted.contains(member.getImId())) {
                sortList.add(member);
            }
        }
        ExtensionModel owner = ImCache.getExtensionModelByTeam(team.getCreator());
        TeamMemberListActivity.starter(this, sortList, originList, teamId, owner);
    }
}
