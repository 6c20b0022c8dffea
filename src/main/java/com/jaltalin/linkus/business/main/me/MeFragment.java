/*
 * Drives the "me" tab: the user's name, extension, avatar and presence, a login-mode badge, a
 * silent-mode switch, and tiles for agent status, personal info, settings and help. findView wires
 * views, registers for EventBus events and binds click handlers; onResume and the event handlers
 * then refresh the parts that may have changed. The extension shown comes from ExtensionManager,
 * or, when that is empty and the network is up, from the SDK's contact JSON parsed on a background
 * task. The loaded extension is kept in a field that refreshUserInfo, updatePresenceUi and the
 * personal-info tile all read.
 */
package com.jaltalin.linkus.business.main.me;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import agent.api.AgentQueueManager;
import agent.api.AgentStatusEvent;

import app.manager.AppManager;

import app.brand.RegionBrandInfo;

import org.greenrobot.eventbus.EventBus;

import callback.NotifyCallback;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.AlreadyLoggedInActivity;
import com.jaltalin.linkus.business.agent.AgentStatusActivity;
import com.jaltalin.linkus.business.agent.vo.AgentResultVo;
import com.jaltalin.linkus.business.main.update.UpdateChecker;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.business.setting.presence.PresenceActivity;
import com.jaltalin.linkus.business.user.PersonalInfoActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import event.ExtensionChangeEvent;
import event.LoginInfoEvent;
import event.PresenceChangeEvent;

import app.extension.sync.ExtensionManager;

import app.call.CommonVersionManager;
import app.call.LoginManager;
import app.call.LoginModeManager;
import app.call.PresenceManager;

import silent.SilentModeManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment {
    private View presenceLayout = null;
    private AvatarImageView avatarView = null;
    private TextView nameView = null;
    private TextView extView = null;
    private TextView presenceView = null;
    private TextView presenceStatusView = null;
    private ImageView presenceIcon = null;
    private ClickImageView loginModeView;

    private TabMeItem tabAgent;
    private TabMeItem tabPersonal;
    private TabMeItem tabSettings;
    private TabMeItem tabHelp;
    private CheckBox silentCheckBox;
    private ConstraintLayout silentLayout;
    private View agentLine;

    private ExtensionModel extensionModel = null;
    private BackgroundTask<Void, Void, Void> loadTask;

    public MeFragment() {
        super(R.layout.fragment_me);
    }

    @Override
    public void findView(View view) {
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated findView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tabAgent = view.findViewById(R.id.tab_me_agent);
        agentLine = view.findViewById(R.id.line_agent);
        tabPersonal = view.findViewById(R.id.tab_me_personal);
        silentLayout = view.findViewById(R.id.cl_setting_silent);
        silentCheckBox = view.findViewById(R.id.cb_setting_silent);
        tabHelp = view.findViewById(R.id.tab_me_help);
        tabSettings = view.findViewById(R.id.tab_me_settings);
        avatarView = view.findViewById(R.id.tab_me_avatar_riv);
        nameView = view.findViewById(R.id.tab_me_name_tv);
        extView = view.findViewById(R.id.tab_me_ext_tv);
        presenceView = view.findViewById(R.id.tv_tab_me_presence);
        presenceStatusView = view.findViewById(R.id.tv_presence_status);
        presenceIcon = view.findViewById(R.id.ivPresenceStatus);
        presenceLayout = view.findViewById(R.id.tab_me_presence);
        loginModeView = view.findViewById(R.id.civ_login_mode);

        tabAgent.setTabMeTv(R.string.me_agent_status);
        tabPersonal.setTabMeTv(R.string.me_personal);
        // The help tile's label and its click target both depend on hasExtendedFeatures, so the
        // two must change together.
        tabHelp.setTabMeTv(RegionBrandInfo.hasExtendedFeatures() ? R.string.feedback_help : R.string.feedback_report);
        tabSettings.setTabMeTv(R.string.setting_setting);

        tabPersonal.setTabMeIv(R.drawable.ic_personal_info);
        tabPersonal.setTabMeBg(ResourcesCompat.getColor(getResources(), R.color.blue_5, null));

        tabAgent.setTabMeIv(R.mipmap.ic_agent);
        tabAgent.setTabMeBg(ResourcesCompat.getColor(getResources(), R.color.yellow_5, null));

        tabHelp.setTabMeIv(R.drawable.ic_help);
        tabHelp.setTabMeBg(ResourcesCompat.getColor(getResources(), R.color.orange_5, null));

        tabSettings.setTabMeIv(R.drawable.ic_setting);
        tabSettings.setTabMeBg(ResourcesCompat.getColor(getResources(), R.color.gray_5, null));

        // The settings tile shows a dot while a newer version is available; MeActivity clears that
        // state when opened.
        boolean hasUpdate = UpdateChecker.hasNewVersion(activity);
        tabSettings.setTextUpdate(hasUpdate);

        initSilentSwitch();
        updateAgentVisibility();
        bindListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAgentStatus(AgentStatusEvent event) {
        updateAgentVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChangeEvent(ExtensionChangeEvent event) {
        loadExtensionInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePcLoginNotify(LoginInfoEvent event) {
        updatePcLoginTip();
    }

    /**
     * Presence text comes from the extension record, so it is reloaded before the presence row is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChangeEvent(PresenceChangeEvent event) {
        loadExtensionInfo();
        updatePresenceUi();
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling the pending extension load here keeps events and the
        // background task from running against a destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen re-reads the extension, presence and login mode, since other
        // screens can change all three.
        loadExtensionInfo();
        updatePresenceUi();
        updatePcLoginTip();

        // Force a relayout so the refreshed name text is shown
        nameView.requestLayout();
    }


    public void bindListeners() {
        tabAgent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The agent list is fetched off the main thread behind a progress dialog, which
                // onPostExecute closes before acting on the result.
                new BackgroundTask<Void, Void, AgentResultVo>() {
                    @Override
                    protected AgentResultVo doInBackground(Void[] params) {
                        return AgentQueueManager.getInstance().loadAgentResult();
                    }

                    @Override
                    protected void onPostExecute(AgentResultVo result) {
                        super.onPostExecute(result);
                        closeProgressDialog();
                        if (result.isSuccess()) {
                            // A successful result with an empty agent list opens nothing; specific
                            // failure codes pick their own messages and any other failure shows
                            // the generic failure toast.
                            if (CollectionUtils.isNotEmpty(result.getAgentList())) {
                                AgentStatusActivity.start(activity, result);
                            }
                        } else if (result.getCode() == -9001000) {
                            ToastUtils.showMessage(R.string.nonetworktip_error);
                        } else if (result.getCode() == -9002000) {
                            ToastUtils.showMessage(R.string.call_connect_server);
                        } else {
                            ToastUtils.showMessage(R.string.conference_tip_faild);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(-1);
                    }
                }.execute();
            }
        });

        tabPersonal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The personal-info screen opens only when the extension version is nonzero, and
                // it receives whatever extension record is loaded at that moment.
                if (CommonVersionManager.getInstance().getExtVersion() !=0 ){
                    PersonalInfoActivity.start(activity, extensionModel);
                }
            }
        });

        tabSettings.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                SettingActivity.start(activity);
            }
        });

        presenceLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PresenceActivity.start(activity);
            }
        });

        // This tile passes 1500 to the listener instead of relying on its default interval.
        tabHelp.setOnClickListener(new NoDoubleClickListener(1500) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (RegionBrandInfo.hasExtendedFeatures()) {
                    HelpAndFeedbackActivity.start(activity);
                } else {
                    SettingBugReportActivity.startWithAccount(activity);
                }
            }
        });

        loginModeView.setOnClickListener(this::onLoginModeClick);
    }


    private void copyExtensionInfo() {
        // The avatar source is derived from the current extension record by
        // AppManager.extensionPhotoJson.
        String avatarPath = AppManager.extensionPhotoJson(extensionModel);
        avatarView.loadAvatar(avatarPath);
    }

    private void updatePresenceUi() {
        // The whole presence row is hidden when presence is not supported; the status text and
        // icon are filled only when it is shown.
        boolean isShow = LoginManager.getInstance().isPresenceSupported();
        presenceLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {

            // 获取UI描述
            int[] presenceUiDesc = PresenceManager.getInstance().getPresenceUiDesc();
            // 显示
            presenceStatusView.setText(presenceUiDesc[0]);
            // The first entry of the UI description is a string resource and the second a drawable
            // resource.
            presenceIcon.setImageResource(presenceUiDesc[1]);
        }

        // Without an extension record the presence-info text keeps its previous state.
        if (extensionModel == null) {
            return;
        }

        if (TextUtils.isEmpty(extensionModel.getPresenceInfo())) {
            presenceView.setVisibility(View.GONE);
        } else {
            presenceView.setVisibility(View.VISIBLE);
            presenceView.setText(extensionModel.getPresenceInfo());
        }
    }

    private void loadExtensionInfo() {
        // The cached extension is used when present; otherwise the background task fills the same
        // field, and refreshUserInfo runs once it finishes.
        extensionModel = ExtensionManager.getInstance().getCurrentExtension();

        if (extensionModel == null && NetworkUtils.isNetworkAvailable()) {
            // The task is kept in a field so onDestroy can cancel it.
            loadTask = new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void[] params) {
                    String contactJson = AppSdk.getExtContactInfoBlock();
                    if (!TextUtils.isEmpty(contactJson)) {
                        // An empty JSON block leaves the field null, and refreshUserInfo then
                        // changes nothing.
                        extensionModel = JSON.parseObject(contactJson, ExtensionModel.class);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    refreshUserInfo();
                }
            }.executeParallel();
        } else {
            // This path also runs when the extension is null and there is no network, in which
            // case the displayed info stays as it was.
            refreshUserInfo();
        }
    }

    private void updateAgentVisibility() {
        // The divider line follows the agent tile's visibility, so both appear or disappear
        // together.
        if (AgentQueueManager.getInstance().isQueueAgentShown()) {
            tabAgent.setVisibility(View.VISIBLE);
            agentLine.setVisibility(View.VISIBLE);
        } else {
            tabAgent.setVisibility(View.GONE);
            agentLine.setVisibility(View.GONE);
        }
    }

    private void updatePcLoginTip() {
        int loginMode = LoginModeManager.getInstance().getLoginMode();
        // Zero or below hides the badge. From 1 to 7 shows the PC icon, exactly 8 the web icon,
        // and anything above 8 the combined icon; for example, 3 gives PC and 9 gives PC plus web.
        if (loginMode > 0){
            loginModeView.setVisibility(View.VISIBLE);
            if (loginMode < 8){
                loginModeView.setImageResource(R.drawable.ic_pc_login_tip);
            } else if(loginMode == 8) {
                loginModeView.setImageResource(R.drawable.ic_web_login_tip);
            } else {
                loginModeView.setImageResource(R.drawable.ic_pc_web_login_tip);
            }
        } else {
            loginModeView.setVisibility(View.GONE);
        }
    }

    private void initSilentSwitch() {
        // When silent mode is unsupported the whole row is hidden and the checkbox gets no click
        // handler.
        if (SilentModeManager.getInstance().isSupported()) {
            silentLayout.setVisibility(View.VISIBLE);
            silentCheckBox.setChecked(SilentModeManager.getInstance().isSilentOn());
            silentCheckBox.setOnClickListener(this::showSilentDialog);
        } else {
            silentLayout.setVisibility(View.GONE);
        }
    }

    private void refreshUserInfo() {
        if (extensionModel != null) {
            String name = extensionModel.getName();
            String extension = extensionModel.getExtension();
            // The name falls back to the extension number: an empty name with extension "1001"
            // shows "1001" as the name and the contacts_ext label followed by ": 1001" below it.
            if (TextUtils.isEmpty(name)) {
                nameView.setText(extension);
            } else {
                nameView.setText(name);
            }
            if (TextUtils.isEmpty(extension)) {
                // Both branches clear the text first so the append below never stacks on an
                // earlier value.
                extView.setText("");
            } else {
                extView.setText("");
                String string = activity.getString(R.string.contacts_ext);
                extView.append(string + ": " + extension);
            }

            copyExtensionInfo();
        }
    }

    /**
     * The checkbox has already toggled when the dialog opens, so checked is the state the user is
     * asking for.
     */
    private void onSilentConfirm(boolean checked, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // 开启或者关闭免打扰
        setSilentMode(checked);
    }

    private void onSilentCancel(boolean checked, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Cancelling puts the checkbox back to the state it had before the click.
        silentCheckBox.setChecked(!checked);
    }

    private void onSilentDismiss(boolean checked, DialogInterface dialogInterface) {
        // Backing out of the dialog reverts the checkbox in the same way as the cancel button.
        silentCheckBox.setChecked(!checked);
    }

    private void showSilentDialog(View view) {
        // The message reflects the requested state: me_silent_on when turning silent mode on and
        // me_silent_off when turning it off.
        boolean checked = silentCheckBox.isChecked();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(checked ? R.string.me_silent_on :R.string.me_silent_off)
                .setPositiveButton(R.string.public_ok,(dialog, i) -> onSilentConfirm(checked, dialog, i))
                .setNegativeButton(R.string.call_cancel, (dialog, i) -> onSilentCancel(checked, dialog, i));
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(dlg -> onSilentDismiss(checked, dlg));
    }

    private void onLoginModeClick(View view) {
        AlreadyLoggedInActivity.start(activity);
    }

    private void setSilentMode(boolean open) {
        SilentModeManager.getInstance().setSilent(open, new NotifyCallback() {
            @Override
            public void onSuccess() {
                // The checkbox is set only from the manager's callback, so a failed change reverts
                // it and shows a failure toast.
                silentCheckBox.setChecked(open);
            }
            @Override
            public void onFailure() {
                silentCheckBox.setChecked(!open);
                ToastUtils.showToast(R.string.public_failed);
            }
        });
    }
}
