package com.jaltalin.linkus.im.business.session.fragment;

import android.content.Context;
import android.view.View;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import log.Logger;

/**
 * The message panel of a team chat. Only members of the team may send; the team's notifications
 * (members removed, a member left, team renamed) show as notices, and the host screen refreshes
 * the team's name and size when one arrives.
 */
public class TeamMessageFragment extends MessageFragment {

    @Override
    public void findView(View view) {
        super.findView(view);
        registerWhileShown(false);
    }

    /** Names and photos of the members follow the extensions. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("TeamMessageFragment handleExtensionChange %d", event.getType());
        refreshMessages();
    }

    @Override
    protected boolean canSend() {
        if (!super.canSend()) {
            return false;
        }
        List<String> members = NIMSDK.getTeamService().queryMemberAccountsBlock(sessionId);
        if (!members.contains(ImCache.getAccount())) {
            ToastUtils.showToast(R.string.im_tip_not_team_member);
            return false;
        }
        return true;
    }

    @Override
    protected void onMessagesArrived(List<IMMessage> arrived) {
        for (IMMessage message : arrived) {
            if (message.getAttachment() instanceof NotificationAttachment) {
                if (getActivity() instanceof TeamImActivity) {
                    ((TeamImActivity) getActivity()).refreshTeamInfo();
                }
                return;
            }
        }
    }

    @Override
    protected String describe(Context context, IMMessage message) {
        if (!(message.getAttachment() instanceof NotificationAttachment)) {
            return super.describe(context, message);
        }
        String from = UserInfoHelper.getUserDisplayName(message.getFromAccount());
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        if (attachment instanceof MemberChangeAttachment && attachment.getType() == NotificationType.KickMember) {
            StringBuilder names = new StringBuilder();
            for (String account : ((MemberChangeAttachment) attachment).getTargets()) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(UserInfoHelper.getUserDisplayName(account));
            }
            return context.getString(R.string.im_notice_kick, from, names.toString());
        }
        if (attachment instanceof LeaveTeamAttachment) {
            return context.getString(R.string.im_notice_leave, from);
        }
        if (attachment instanceof UpdateTeamAttachment) {
            Object name = ((UpdateTeamAttachment) attachment).getUpdatedFields().get(TeamFieldEnum.Name);
            if (name != null) {
                return context.getString(R.string.im_notice_rename, from, String.valueOf(name));
            }
        }
        return context.getString(R.string.im_notice_update, from);
    }
}
