/*
 * Lets the user choose the dynamic agent action for one presence status and, on servers where
 * isApiVersion8OrLater holds, a pause reason. Each tap is saved at once. findView reads the
 * PSeriesPresenceModel from the intent, builds the action tags for that status and starts a
 * background fetch of pause reasons. A tap on either list moves the selection and calls
 * saveAgentState, which posts a JSON presence_list entry only when something changed. On success
 * the saved values and the model are updated and set as the activity result; on failure both lists
 * are rebuilt from the last saved values.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.TagModel;
import com.jaltalin.linkus.vo.PauseReasonVo;

import app.call.LoginManager;
import app.call.PresenceManager;

import app.extension.sync.ExtensionManager;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import permission.PermissionManager;

public class PresenceDynamicAgentActivity extends ToolBarActivity {

    /**
     * Backs actionAdapter; refreshActionTags clears and refills it whenever the tags are rebuilt.
     */
    private final List<TagModel> tags = new ArrayList<>();
    private DynamicAgentActionAdapter actionAdapter;

    private PauseReasonAdapter pauseReasonAdapter;
    /**
     * Stays null until a fetch succeeds. After a bind, index 0 holds a "none" entry with an empty
     * code rather than a server reason.
     */
    private List<PauseReasonVo> pauseReasons;

    /**
     * Presence status from the intent. It decides which action tags are offered and is sent
     * unchanged with every save.
     */
    private String status;

    //dynamic_agent_action
    private String dynamicAgentAction;
    // pause_reason_code
    private String pauseReasonCode = "";

    /**
     * Non-null while a pause reason fetch is running, so loadPauseReasons returns early instead of
     * starting a second fetch.
     */
    private BackgroundTask<Void, Void, Integer> loadTask;

    private TextView pauseReasonLabel;
    private CardView pauseReasonCard;

    /**
     * Set when the fetch returns -1000101. From then on setPauseViewVisible does nothing, so the
     * pause reason views stay hidden.
     */
    private boolean featureUnavailable = false;

    /**
     * Mutated after each successful save and handed back as the activity result.
     */
    private PSeriesPresenceModel presenceModel;

    public PresenceDynamicAgentActivity() {
        super(R.layout.activity_presence_dynamic_agent, R.string.setting_presence_agent_switch);
    }

    @Override
    public void findView() {
        // With no model in the intent, status and dynamicAgentAction stay null and pauseReasonCode
        // stays empty. The tags built are then no_action, logout and pause, with none selected.
        presenceModel = IntentUtils.getExtra(getIntent(), "data", PSeriesPresenceModel.class);

        actionAdapter = new DynamicAgentActionAdapter(null);
        ((RecyclerView) findViewById(R.id.rv)).setAdapter(actionAdapter);

        if (presenceModel != null) {
            this.status = presenceModel.getStatus();
            this.dynamicAgentAction = presenceModel.getDynamic_agent_action();
            this.pauseReasonCode = presenceModel.getPause_reason_code();
        }
        refreshActionTags("available".equals(status), dynamicAgentAction);
        loadPauseReasons();

        actionAdapter.setOnItemClickListener((adapter, view, pos) -> onActionClick(adapter, view, pos));

        pauseReasonLabel = findViewById(R.id.tv_presence_pause_reason);
        pauseReasonCard = findViewById(R.id.cv_pause_reason);

        VerticalRecyclerView rv_pause_reason = findViewById(R.id.rv_pause_reason);
        pauseReasonAdapter = new PauseReasonAdapter(null);
        rv_pause_reason.setAdapter(pauseReasonAdapter);
        pauseReasonAdapter.setOnItemClickListener((adapter, view, pos) -> onPauseReasonClick(adapter, view, pos));
    }

    private void saveAgentState() {
        if (!isNetworkConnected()) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        // the pause reason only counts when pausing on a server that supports it
        String action = actionAdapter.getSelectedValue();
        boolean hasReason = Objects.equals(action, "pause") && LoginManager.getInstance().isApiVersion8OrLater();
        // When no reason applies, the stored code is passed through unchanged, so buildSaveParams
        // resends the current reason rather than the adapter's selection.
        String reason = hasReason ? pauseReasonAdapter.getSelectedCode() : pauseReasonCode;
        // With a reason in play, a change in either the action or the reason triggers a save;
        // otherwise only the action is compared. Example: saved action pause with reason A, and
        // the user taps reason B while pause stays selected. The action matches but the reason
        // differs, so a save is posted.
        if (hasReason ? !(Objects.equals(action, dynamicAgentAction) && Objects.equals(reason, pauseReasonCode)) : !Objects.equals(action, dynamicAgentAction)) {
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
                    String params = buildSaveParams(action, reason);
                    Logger.info("提交动态坐席状态配置：%s", params);
                    ResultModel rm = AppSdk.updatePSeriesPersonalInfo(params);
                    // A null result maps to 1, which onPostExecute treats as a failure like any
                    // nonzero code.
                    return rm != null ? rm.getCode() : 1;
                }

                @Override
                protected void onPostExecute(Integer code) {
                    closeProgressDialog();
                    if (code == 0) {
                        presenceModel.setDynamic_agent_action(action);
                        dynamicAgentAction = action;
                        // The reason is stored only on servers that accept it, matching what
                        // buildSaveParams sent.
                        if (LoginManager.getInstance().isApiVersion8OrLater()) {
                            pauseReasonCode = reason;
                            presenceModel.setPause_reason_code(reason);
                        }
                        setPauseViewVisible(Objects.equals(action, "pause"));
                        // The result is set without finishing, so the caller receives the latest
                        // saved model whenever the screen is closed.
                        setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                    } else {
                        // Restores both lists to the last saved action and reason, undoing the
                        // selection the tap applied before the save.
                        refreshActionTags("available".equals(status), dynamicAgentAction);
                        bindPauseReasons(pauseReasonCode, dynamicAgentAction);
                        showToast(R.string.public_failed);
                    }
                }
            }.executeParallel();
        } else {
            Logger.info("坐席状态无改动，不需要保存");
        }
    }

    /**
     * Produces {"id": current extension id, "presence_list": [{status, dynamic_agent_action,
     * pause_reason_code}]}. The pause_reason_code key is added only when isApiVersion8OrLater
     * holds.
     */
    @NonNull
    private String buildSaveParams(String action, String reason) {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("status", status);
        item.put("dynamic_agent_action", action);
        if (LoginManager.getInstance().isApiVersion8OrLater()) {
            item.put("pause_reason_code", reason);
        }
        list.add(item);
        map.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        map.put("presence_list", list);
        return JSON.toJSONString(map);
    }

    /**
     * Offers no_action plus login for the available status, or no_action, logout and pause for any
     * other status. A tag is selected when its value equals action. Example: a non-available
     * status with action pause gives three tags, with only pause selected.
     */
    private void refreshActionTags(boolean available, String action) {
        tags.clear();
        tags.add(new TagModel(0, "no_action", Objects.equals("no_action", action)));
        if (available) {
            tags.add(new TagModel(1, "login", Objects.equals("login", action)));
        } else {
            tags.add(new TagModel(2, "logout", Objects.equals("logout", action)));
            tags.add(new TagModel(3, "pause", Objects.equals("pause", action)));
        }
        actionAdapter.setList(tags);
        actionAdapter.notifyDataSetChanged();
    }


    /**
     * Runs only on servers where isApiVersion8OrLater holds and only when no fetch is in progress.
     */
    private void loadPauseReasons() {
        if (!LoginManager.getInstance().isApiVersion8OrLater()) return;
        if (loadTask != null) return;
        loadTask = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel rsm = PresenceManager.getInstance().fetchPauseReasons();
                if (rsm.getCode() == 0 && rsm.getObject() != null) {
                    // The list is replaced only on success, so a list from an earlier fetch
                    // survives a failed retry.
                    pauseReasons = (List<PauseReasonVo>) rsm.getObject();
                }
                return rsm.getCode();
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    showDataView();
                    bindPauseReasons(pauseReasonCode, dynamicAgentAction);
                    setPauseViewVisible(Objects.equals(dynamicAgentAction, "pause"));
                } else if (code == -1000101) {
                    featureUnavailable = true;
                    showDataView();
                    pauseReasonCard.setVisibility(View.GONE);
                    pauseReasonLabel.setVisibility(View.GONE);
                } else {
                    // Any other code shows an error page whose button starts a new fetch.
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, (v) -> {
                        showLoadingView();
                        loadPauseReasons();
                    });
                }
                // Cleared last so that a retry from the error page is not stopped by the guard at
                // the top.
                loadTask = null;
            }
        };
        loadTask.executeParallel();
    }

    /**
     * Marks the entry whose code equals reasonCode and puts a "none" entry with an empty code at
     * index 0, selected when reasonCode is empty. Example: reasons [A, B] with reasonCode B become
     * [none, A, B] with only B selected. Binding again with an empty code gives the same three
     * entries with only none selected.
     */
    private void bindPauseReasons(String reasonCode, String action) {
        if (!LoginManager.getInstance().isApiVersion8OrLater()) {
            Logger.info("Do not support Pause Reason!");
            return;
        }

        setPauseViewVisible(Objects.equals(action, "pause"));

        if (pauseReasons != null) {
            // drop the "none" entry added by a previous bind
            if (!pauseReasons.isEmpty() && TextUtils.isEmpty(pauseReasons.get(0).getCode())) {
                pauseReasons.remove(0);
            }
            for (PauseReasonVo item : pauseReasons) {
                if (TextUtils.isEmpty(reasonCode)) {
                    item.setSelect(false);
                } else {
                    item.setSelect(Objects.equals(item.getCode(), reasonCode));
                }
            }
        } else {
            // With no fetched list, the adapter shows only the none entry.
            pauseReasons = new ArrayList<>();
        }

        PauseReasonVo vo0 = new PauseReasonVo();
        vo0.setCode("");
        vo0.setReason(getString(R.string.setting_none));
        vo0.setSelect(TextUtils.isEmpty(reasonCode));
        pauseReasons.add(0, vo0);

        pauseReasonAdapter.setList(pauseReasons);
        pauseReasonAdapter.notifyDataSetChanged();
    }

    private void onActionClick(BaseQuickAdapter adapter, View view, int pos) {
        // Without this permission the tap is ignored, and neither the selection nor the server
        // state changes.
        if (!PermissionManager.getInstance().hasPermission(12)) {
            return;
        }
        // The selection must move first because saveAgentState reads the chosen value back from
        // the adapter.
        selectActionTag(pos);
        saveAgentState();
    }

    private void onPauseReasonClick(BaseQuickAdapter adapter, View view, int pos) {
        if (!PermissionManager.getInstance().hasPermission(12)) {
            return;
        }
        selectPauseReason(pos);
        saveAgentState();
    }

    /**
     * Single selection: every tag except the one at pos is cleared.
     */
    private void selectActionTag(int pos) {
        for (int i = 0; i < actionAdapter.getData().size(); i++) {
            actionAdapter.getData().get(i).setSelect(pos == i);
        }
        actionAdapter.notifyDataSetChanged();
    }

    private void selectPauseReason(int pos) {
        for (int i = 0; i < pauseReasonAdapter.getData().size(); i++) {
            pauseReasonAdapter.getData().get(i).setSelect(pos == i);
        }
        pauseReasonAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing on older servers or after the feature was reported unavailable, so those views
     * keep their current visibility.
     */
    private void setPauseViewVisible(boolean isVisible) {
        if (!LoginManager.getInstance().isApiVersion8OrLater() || featureUnavailable) {
            return;
        }
        pauseReasonLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        pauseReasonCard.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
