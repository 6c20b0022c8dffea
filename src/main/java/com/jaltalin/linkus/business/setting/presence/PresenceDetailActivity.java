/*
 * Shows and edits the settings of one P-series presence, received as the "data" extra. onResume
 * calls refreshViews, which renders the model and enables or disables rows according to
 * permissions 9 through 13. The ring-mobile and push-notify checkboxes send a single-entry
 * "presence_list" through AppSdk.updatePSeriesPersonalInfo. On success the value is written into
 * the model and into PresenceManager; on failure the checkbox is reverted. Other rows open editor
 * screens through editLauncher with the model, and an OK result replaces presenceModel. Pressing
 * back returns the current model with RESULT_OK.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.business.user.UserPropertySettingActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import log.Logger;
import permission.PermissionManager;

public class PresenceDetailActivity extends ToolBarActivity {

    private PSeriesPresenceModel presenceModel;

    /**
     * Each flag caches the last permission result applied to the views. They start true, so on the
     * first refresh a granted permission leaves the layout's default state, and only a denied one
     * changes the rows.
     */
    private boolean presenceAllowed = true;
    private boolean callsAllowed = true;
    private boolean ringStrategyAllowed = true;
    private boolean ringTimeoutAllowed = true;
    private boolean optionsAllowed = true;

    private TextView presenceInfoView;
    private LinearLayout presenceInfoLayout;
    private TextView ringTimeoutView;
    private CheckBox ringMobileCheck;
    private TextView agentView;
    private CheckBox pushNotifyCheck;
    private RelativeLayout mobileLayout;
    private TextView mobileView;
    private TextView internalCallsView;
    private TextView externalCallsView;
    private TextView ringStrategyView;

    /**
     * Hold the value the user just requested, as read from the checkbox at click time. The update
     * methods send it and use it to revert on failure.
     */
    private boolean ringMobileEnabled;
    private boolean pushNotifyEnabled;

    private ActivityResultLauncher<Intent> editLauncher;
    private ActivityResultLauncher<Intent> mobileLauncher;

    public PresenceDetailActivity() {
        super(R.layout.activity_presence_detail, R.string.presence_available);
    }

    /**
     * Sends only the push flag for this status, e.g.
     * {"id":1001,"presence_list":[{"client_push_notify":1,"status":"away"}]}. It shows no progress
     * dialog, unlike updateRingMobile.
     */
    private void updatePushNotify() {
        int open = pushNotifyEnabled ? 1 : 0;
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> status = new HashMap<>();
        status.put("client_push_notify", open);
        status.put("status", presenceModel.getStatus());
        list.add(status);
        param.put("presence_list", list);
        String json = JSON.toJSONString(param);
        Logger.info("提交手机推送设置数据=%s", json);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(json);
                return resultModel == null ? 1 : resultModel.getCode();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (integer != 0) {
                    showToast(R.string.public_failed);
                    // The checkbox had already toggled on click, so setting it to the opposite of
                    // the requested value restores what the user saw before.
                    pushNotifyCheck.setChecked(!pushNotifyEnabled);
                } else {
                    presenceModel.setClient_push_notify(open);
                    PresenceManager.getInstance().updatePSeriesPresence(presenceModel);
                    // Re-renders everything from the updated model, which also re-checks the
                    // permission flags.
                    refreshViews();
                }
            }
        }.executeParallel();
    }

    /**
     * Same request shape as updatePushNotify but with the "enb_ring_mobile" key. The request runs
     * behind a saving dialog that is closed on completion or on cancellation.
     */
    private void updateRingMobile() {
        int open = ringMobileEnabled ? 1 : 0;
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> status = new HashMap<>();
        status.put("enb_ring_mobile", open);
        status.put("status", presenceModel.getStatus());
        list.add(status);
        param.put("presence_list", list);
        String json = JSON.toJSONString(param);
        Logger.info("提交手机同振数据=%s", json);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(json);
                return resultModel == null ? 1 : resultModel.getCode();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                closeProgressDialog();
                if (integer != 0) {
                    showToast(R.string.public_failed);
                    ringMobileCheck.setChecked(!ringMobileEnabled);
                    // onRingMobileClick had already shown or hidden the mobile row for the new
                    // value, so it is flipped back together with the checkbox.
                    mobileLayout.setVisibility(ringMobileEnabled ? View.GONE : View.VISIBLE);
                } else {
                    presenceModel.setEnb_ring_mobile(open);
                    PresenceManager.getInstance().updatePSeriesPresence(presenceModel);
                    refreshViews();
                }
            }
        }.executeParallel();
    }

    /**
     * Maps the model's dynamic agent action to a label. Any other value, including null, shows the
     * "no action" text.
     */
    private String getAgentActionText() {
        String actionText;
        String action = presenceModel.getDynamic_agent_action();
        if ("login".equals(action)) {
            actionText = getString(R.string.presence_agent_action_login);
        } else if ("logout".equals(action)) {
            actionText = getString(R.string.presence_agent_action_logout);
        } else if ("pause".equals(action)) {
            actionText = getString(R.string.presence_agent_action_pause);
        } else {
            actionText = getString(R.string.presence_agent_action_no_action);
        }

        return actionText;
    }

    private void refreshMobile() {
        // Reads the number from the current extension rather than the presence model, since it is
        // edited on the user property screen.
        String mobile = ExtensionManager.getInstance().getCurrentExtension().getMobile();
        if (TextUtils.isEmpty(mobile)) {
            mobileView.setText(R.string.public_unset);
        } else {
            mobileView.setText(mobile);
        }
    }

    private void registerResultLaunchers() {
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
        mobileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMobileResult);
    }

    /**
     * The status must be non-null, because a switch on a null String throws NullPointerException.
     * An unlisted status keeps the constructor's title. Only do_not_disturb hides the ring
     * strategy, ring timeout and ring-mobile rows.
     */
    private void applyStatusTitle() {
        String status = presenceModel.getStatus();
        switch (status) {
            case "available":
                setActionBarTitle(R.string.presence_available);
                break;
            case "away":
                setActionBarTitle(R.string.presence_away);
                break;
            case "do_not_disturb":
                setActionBarTitle(R.string.presence_dnd);
                findViewById(R.id.llRingStrategy).setVisibility(View.GONE);
                findViewById(R.id.llRingTimeout).setVisibility(View.GONE);
                findViewById(R.id.tlRingMobile).setVisibility(View.GONE);
                break;
            case "launch":
                setActionBarTitle(R.string.presence_lunch_break);
                break;
            case "business_trip":
                setActionBarTitle(R.string.presence_business_trip);
                break;
            case "off_work":
                setActionBarTitle(R.string.settings_presence_off_work);
                break;
        }
    }

    private void onMobileResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshMobile();
        }
    }

    /**
     * Activity results arrive before onResume, so the refreshViews in onResume renders the edited
     * model. PresenceManager is updated too, so the list screen sees the change.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            presenceModel = IntentUtils.getExtra(data, "data", PSeriesPresenceModel.class);
            PresenceManager.getInstance().updatePSeriesPresence(presenceModel);
        }
    }

    private void onRingStrategyClick(View view) {
        Intent intent = new Intent(activity, RingStrategyPSeriesActivity.class);
        intent.putExtra("data", presenceModel);
        editLauncher.launch(intent);
    }

    private void onAgentClick(View view) {
        Intent intent = new Intent(activity, PresenceDynamicAgentActivity.class);
        intent.putExtra("data", presenceModel);
        editLauncher.launch(intent);
    }

    private void onRingMobileClick(View view) {
        // Runs after the CheckBox has toggled itself, so isChecked() already holds the new
        // requested state.
        ringMobileEnabled = ringMobileCheck.isChecked();

        // When offline, the toggle is undone locally and no request is made.
        if (!isNetworkConnected()) {
            showToast(R.string.public_failed);
            ringMobileCheck.setChecked(!ringMobileEnabled);

            return;
        }

        // The mobile row is shown or hidden before the request finishes. updateRingMobile restores
        // it if the save fails.
        mobileLayout.setVisibility(ringMobileEnabled ? View.VISIBLE : View.GONE);
        updateRingMobile();
    }

    private void getIntentData() {
        presenceModel = IntentUtils.getExtra(getIntent(), "data", PSeriesPresenceModel.class);
        // Must run before any view code, because applyStatusTitle and refreshViews both
        // dereference presenceModel.
        Logger.debug("presenceModel ==" + JSON.toJSON(presenceModel));
    }

    private void onPushNotifyClick(View view) {
        pushNotifyEnabled = pushNotifyCheck.isChecked();
        if (!isNetworkConnected()) {
            showToast(R.string.public_failed);
            pushNotifyCheck.setChecked(!pushNotifyEnabled);
            return;
        }

        updatePushNotify();
    }

    private void refreshViews() {
        String presenceInfo = presenceModel.getInformation();

        // 相关权限状态发生变化才需更新
        if (presenceAllowed != PermissionManager.getInstance().hasPermission(9)) {
            presenceAllowed = PermissionManager.getInstance().hasPermission(9);

            // 可以设置presence
            if (presenceAllowed) {
                presenceInfoLayout.setEnabled(true);
                // Enabled rows get a right-arrow end drawable; disabled rows have all compound
                // drawables cleared.
                presenceInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                presenceInfoLayout.setEnabled(false);
                presenceInfoView.setCompoundDrawables(null, null, null, null);
            }
        }

        // An empty or null information string shows the "unset" text.
        if (!TextUtils.isEmpty(presenceInfo)) {
            presenceInfoView.setText(presenceInfo);
        } else {
            presenceInfoView.setText(R.string.public_unset);
        }

        if (callsAllowed != PermissionManager.getInstance().hasPermission(10)) {
            callsAllowed = PermissionManager.getInstance().hasPermission(10);

            // 可以设置呼叫转移
            if (callsAllowed) {
                internalCallsView.setEnabled(true);
                externalCallsView.setEnabled(true);
                internalCallsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
                externalCallsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                internalCallsView.setEnabled(false);
                externalCallsView.setEnabled(false);
                internalCallsView.setCompoundDrawables(null, null, null, null);
                externalCallsView.setCompoundDrawables(null, null, null, null);
            }
        }

        if (ringStrategyAllowed != PermissionManager.getInstance().hasPermission(11)) {
            ringStrategyAllowed = PermissionManager.getInstance().hasPermission(11);

            // 可以设置铃声策略
            if (ringStrategyAllowed) {
                ringStrategyView.setEnabled(true);
                ringStrategyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                ringStrategyView.setEnabled(false);
                ringStrategyView.setCompoundDrawables(null, null, null, null);
            }
        }

        if (ringTimeoutAllowed != PermissionManager.getInstance().hasPermission(13)) {
            ringTimeoutAllowed = PermissionManager.getInstance().hasPermission(13);

            // 可以设置振铃超时
            if (ringTimeoutAllowed) {
                findViewById(R.id.rlRingTimeout).setEnabled(true);
                ringTimeoutView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                findViewById(R.id.rlRingTimeout).setEnabled(false);
                ringTimeoutView.setCompoundDrawables(null, null, null, null);
            }
        }
        int ringTimeout = presenceModel.getRing_timeout();
        // Renders the timeout in seconds with a trailing "s", e.g. 30 becomes "30s".
        ringTimeoutView.setText(String.format(Locale.getDefault(), "%ds", ringTimeout));

        if (optionsAllowed != PermissionManager.getInstance().hasPermission(12)) {
            optionsAllowed = PermissionManager.getInstance().hasPermission(12);

            // 可以设置四个操作项内容
            if (optionsAllowed) {
                ringMobileCheck.setEnabled(true);
                ringMobileCheck.setAlpha(1f);
                mobileView.setEnabled(true);
                mobileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
                pushNotifyCheck.setEnabled(true);
                pushNotifyCheck.setAlpha(1f);
                findViewById(R.id.rlAgent).setEnabled(true);
                agentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                // Denying permission 12 disables the ring-mobile checkbox, the mobile number row,
                // push notify and the agent row. The checkboxes are also dimmed to half alpha.
                findViewById(R.id.llOptions).setEnabled(false);
                // 禁用ring mobile
                ringMobileCheck.setEnabled(false);
                ringMobileCheck.setAlpha(0.5f);
                mobileView.setEnabled(false);
                mobileView.setCompoundDrawables(null, null, null, null);
                // 禁用本人的手机推送
                pushNotifyCheck.setEnabled(false);
                pushNotifyCheck.setAlpha(0.5f);
                // 禁用动态代理
                findViewById(R.id.rlAgent).setEnabled(false);
                agentView.setCompoundDrawables(null, null, null, null);
            }
        }

        // Each flag is on only when it equals 1; any other value shows as off. The mobile row is
        // visible only while ring-mobile is on.
        boolean ringMobile = presenceModel.getEnb_ring_mobile() == 1;
        ringMobileCheck.setChecked(ringMobile);
        mobileLayout.setVisibility(ringMobile ? View.VISIBLE : View.GONE);
        refreshMobile();
        int pushNotify = presenceModel.getClient_push_notify();
        pushNotifyCheck.setChecked(pushNotify == 1);
        agentView.setText(getAgentActionText());
    }

    @Override
    public void findView() {
        // Loads the model before views are bound, since applyStatusTitle below reads its status.
        getIntentData();

        presenceInfoView = findViewById(R.id.tvPresenceInfo);
        presenceInfoLayout = findViewById(R.id.ll_presence_info);
        ringTimeoutView = findViewById(R.id.tv_ring_timeout);
        ringMobileCheck = findViewById(R.id.cb_ring_mobile);
        pushNotifyCheck = findViewById(R.id.cb_push_notification);
        agentView = findViewById(R.id.tv_agent);
        mobileLayout = findViewById(R.id.rl_mobile);
        mobileView = findViewById(R.id.tv_mobile);
        internalCallsView = findViewById(R.id.tv_internal_calls);
        externalCallsView = findViewById(R.id.tv_external_calls);
        ringStrategyView = findViewById(R.id.tv_ring_strategy_setting);

        // The title and the hidden do_not_disturb rows are set once here. refreshViews does not
        // redo them, so later model edits do not change the title.
        applyStatusTitle();
        setListener();
        registerResultLaunchers();
    }

    @Override
    public void onBackPressed() {
        // 点击返回更新status
        Intent intent = new Intent();
        // Returns the possibly edited model, and PresenceActivity reloads its list on RESULT_OK.
        intent.putExtra("data", presenceModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders on every resume, picking up permission changes and edits made on screens
        // opened from here.
        refreshViews();
    }

    public void setListener() {
        presenceInfoLayout.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PresenceInfoActivity.class);
            intent.putExtra("data", presenceModel);
            editLauncher.launch(intent);
        });

        findViewById(R.id.rlRingTimeout).setOnClickListener(v -> {
            Intent intent = new Intent(activity, RingTimeoutActivity.class);
            intent.putExtra("data", presenceModel);
            editLauncher.launch(intent);
        });

        internalCallsView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PresenceOverviewPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            // Both call rows open the same overview screen. The boolean "category" extra tells it
            // which one was tapped: true for internal calls, false for external.
            intent.putExtra("category", true);
            editLauncher.launch(intent);
        });

        externalCallsView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PresenceOverviewPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", false);
            editLauncher.launch(intent);
        });

        ringStrategyView.setOnClickListener(this::onRingStrategyClick);

        findViewById(R.id.rlAgent).setOnClickListener(this::onAgentClick);

        ringMobileCheck.setOnClickListener(this::onRingMobileClick);

        // Opens the mobile property editor for the current extension through mobileLauncher, whose
        // OK result only refreshes the number.
        mobileView.setOnClickListener(v -> {
            ExtensionModel extensionModel = ExtensionManager.getInstance().getCurrentExtension();
            Intent intent = new Intent(activity, UserPropertySettingActivity.class);
            intent.putExtra("data", extensionModel);
            intent.putExtra("type", "mobile");
            mobileLauncher.launch(intent);
        });

        pushNotifyCheck.setOnClickListener(this::onPushNotifyClick);
    }

}
