/*
 * Lists the user's presence statuses and applies the one tapped, choosing between two flows by
 * LoginManager.isSupportedServer(). In the P-series flow the rows come from PresenceManager, and a
 * plain status is sent as JSON through AppSdk.updatePSeriesPersonalInfo on a BackgroundTask. The
 * "temporarily" row instead opens PresenceTemporarilyActivity. In the S-series flow a tap calls
 * AppSdk.selectPresence and, on success, marks that id as current on every model. Child clicks
 * open a detail screen through detailLauncher, and an OK result reloads whichever list is active.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;
import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;
import permission.PermissionManager;

/**
 * Settings screen that lists presence statuses. When LoginManager reports a supported server it
 * shows the P-series list, with a "temporarily" row added here; otherwise it shows the S-series
 * list of PresenceModel.
 */
public class PresenceActivity extends ToolBarActivity {
    private PSeriesPresenceAdapter pSeriesAdapter;
    private SSeriesPresenceAdapter sSeriesAdapter;
    private ActivityResultLauncher<Intent> detailLauncher;
    private ActivityResultLauncher<Intent> temporarilyLauncher;
    /**
     * Gates P-series row clicks. It starts true and is re-read from permission 9 in findView and
     * after each successful status change.
     */
    private boolean presenceEnabled = true;

    public PresenceActivity() {
        super(R.layout.activity_presence, R.string.presence_presence);
    }

    /**
     * 更新presence
     */
    private void updatePresence(String status) {
        showProgressDialog(R.string.public_saving);
        // Read on the UI thread before the task starts, so the background work does not touch
        // ExtensionManager.
        int extId = ExtensionManager.getInstance().getCurrentExtension().getExtId();
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                String param = buildPresenceParam(extId, status);
                Logger.info("切换presence状态传递值：%s", param);
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(param);
                // A null ResultModel is mapped to 1, so it takes the same failure path as any
                // non-zero server code.
                return resultModel != null ? resultModel.getCode() : 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (integer == 0) {
                    updateProgressDialog(getString(R.string.public_succeed));
                    presenceEnabled = PermissionManager.getInstance().hasPermission(9);
                    // Picking a regular status ends any temporary one. Zeroing the duration also
                    // stops changePresence from asking for confirmation on the next tap.
                    pSeriesAdapter.setTemporaryDuration(0);
                    pSeriesAdapter.setCurrentStatus(status);
                    pSeriesAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.public_failed);
                }

                closeProgressDialogDelay();
            }
        }.executeParallel();
    }

    /**
     * 应用SeriesS presence
     */
    private void applySSeriesPresence(String presenceId) {
        showProgressDialog(R.string.public_saving);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return AppSdk.selectPresence("xxx", presenceId);
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                // Any non-zero code only closes the dialog; no failure message is shown and the
                // list is left unchanged.
                if (resultCode == 0) {
                    List<PresenceModel> presences = sSeriesAdapter.getData();
                    // Every model carries the current id, so each row gets the chosen id to let
                    // the adapter highlight the new one. The list is then pushed back to
                    // PresenceManager.
                    for (int i = 0; i < presences.size(); i++) {
                        presences.get(i).setCurrentid(presenceId);
                    }
                    PresenceManager.getInstance().updatePresences(presences);
                    sSeriesAdapter.notifyDataSetChanged();
                }
                closeProgressDialogDelay();
            }
        }.executeParallel();
    }

    /**
     * Builds the update body, e.g. extId 1001 and "away" give
     * {"id":1001,"presence_status":"away"}. Key order follows the HashMap and is not fixed.
     */
    @NonNull
    private String buildPresenceParam(int extId, String status) {
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("id", extId);
        mMap.put("presence_status", status);
        return JSON.toJSONString(mMap);
    }

    /**
     * When refresh is true, cached user info is ignored and a full refresh is forced. This is used
     * after returning from the temporary-status screen.
     */
    private void loadPresenceList(boolean refresh) {
        if (refresh) {
            showProgressDialog(R.string.public_succeed);
        } else {
            showProgressDialog(R.string.public_loading);
        }
        // With no current extension there is nothing to load, so only the dialog is closed and the
        // list is left as it is.
        if (ExtensionManager.getInstance().getCurrentExtension() == null) {
            closeProgressDialogDelay();
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                PSeriesUserInfo userInfo = PresenceManager.getInstance().getCurrentUserInfo();
                // 之前已经获取到数据，并且目前不是刷新
                if (userInfo == null || refresh) {
                    PresenceManager.getInstance().refreshPresence();
                    // -1 is a sentinel meaning "refreshed just now". onPostExecute then reads the
                    // expire time from the freshly loaded user info.
                    return -1;
                } else {
                    return userInfo.getTemporary_presence_expire_time();
                }
            }

            @Override
            protected void onPostExecute(Integer expireTime) {
                closeProgressDialogDelay();
                //临时item不在sdk内，自己添加
                List<PSeriesPresenceModel> presences = PresenceManager.getInstance().getPSeriesPresences();
                PSeriesPresenceModel presence = new PSeriesPresenceModel();
                presence.setStatus("temporarily");
                // The temporary row is always appended last, with only its status set. The click
                // handler recognises it by that status string.
                presences.add(presence);
                if (expireTime == -1) {
                    PSeriesUserInfo userInfo = PresenceManager.getInstance().getCurrentUserInfo();
                    // If user info is still null after a refresh, the duration is 0, which
                    // changePresence treats as no temporary status active.
                    expireTime = userInfo == null ? 0 : userInfo.getTemporary_presence_expire_time();
                }
                //根据presence的状态，判断temporary的展示
                Logger.info("临时状态到期时间为：%d, 当前时间为%d, presencelist size = %d", expireTime, System.currentTimeMillis(), presences.size());
                // Clearing the current status before setList leaves the adapter to work out the
                // selection from the new data and duration.
                pSeriesAdapter.setCurrentStatus(null);
                pSeriesAdapter.setTemporaryDuration(expireTime);
                pSeriesAdapter.setList(presences);
            }
        }.executeParallel();
    }

    private void loadLocalPresences() {
        showProgressDialog(R.string.public_loading);
        // Copies into a fresh list, so a null or empty result from PresenceManager still gives the
        // adapter an empty list.
        List<PresenceModel> presences = new ArrayList<>();
        List<PresenceModel> presenceModels = PresenceManager.getInstance().getPresences();
        if (CollectionUtils.isNotEmpty(presenceModels)) {
            presences.addAll(presenceModels);
        }
        sSeriesAdapter.setList(presences);
        closeProgressDialogDelay();
    }

    private void registerResultLaunchers() {
        // registerForActivityResult must run before the activity reaches STARTED, so these
        // registrations cannot move to a later callback such as a click handler.
        detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDetailResult);
        temporarilyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTemporarilyResult);
    }

    private void changePresence(String status) {
        if (!isNetworkConnected()) {
            return;
        }
        // A positive duration means a temporary status is active. The user must confirm ending it
        // before the new status is sent.
        if (pSeriesAdapter.getTemporaryDuration() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.settings_presence_end_temporary_status)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> onConfirmEnd(status, dialog, which))
                    .setNegativeButton(R.string.public_cancel, null)
                    .create().show();
        } else {
            updatePresence(status);
        }
    }

    private void onDetailResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Reloads the same flow that findView picked, since the detail screen may have changed
            // the stored presence.
            if (LoginManager.getInstance().isSupportedServer()) {
                loadPresenceList(false);
            } else {
                loadLocalPresences();
            }
        }
    }

    private void onTemporarilyResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Passes refresh = true so the new temporary expiry is fetched from the server rather
            // than read from the cache.
            loadPresenceList(true);
        }
    }

    /**
     * Matches the DialogInterface.OnClickListener shape; the dialog and button index are not used.
     */
    private void onConfirmEnd(String status, DialogInterface dialog, int which) {
        updatePresence(status);
    }

    private void onSSeriesItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!isNetworkConnected()) {
            return;
        }
        PresenceModel presence = (PresenceModel) adapter.getData().get(position);
        applySSeriesPresence(presence.getPresenceid());
    }

    private void onSSeriesChildClick(BaseQuickAdapter adapter, View view, int position) {
        PresenceModel presence = (PresenceModel) adapter.getData().get(position);
        Intent intent = new Intent(activity, PresenceOverviewSSeriesActivity.class);
        intent.putExtra("data", presence);
        detailLauncher.launch(intent);
    }

    private void onPSeriesChildClick(BaseQuickAdapter adapter, View view, int position) {
        PSeriesPresenceModel presence = (PSeriesPresenceModel) adapter.getData().get(position);
        Intent intent = new Intent(activity, PresenceDetailActivity.class);
        intent.putExtra("data", presence);
        detailLauncher.launch(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PresenceActivity.class));
    }

    @Override
    public void findView() {
        // Both adapters are always created, but only the one for the current server type is
        // attached and loaded. setListener wires both.
        RecyclerView rv = (VerticalRecyclerView) findViewById(R.id.rv);
        pSeriesAdapter = new PSeriesPresenceAdapter(null);
        sSeriesAdapter = new SSeriesPresenceAdapter(null);
        if (LoginManager.getInstance().isSupportedServer()) {
            presenceEnabled = PermissionManager.getInstance().hasPermission(9);
            rv.setAdapter(pSeriesAdapter);
            loadPresenceList(false);
        } else {
            rv.setAdapter(sSeriesAdapter);
            loadLocalPresences();
        }
        setListener();
        registerResultLaunchers();
    }

    public void setListener() {
        sSeriesAdapter.setOnItemClickListener(this::onSSeriesItemClick);
        sSeriesAdapter.setOnItemChildClickListener(this::onSSeriesChildClick);
        pSeriesAdapter.setOnItemClickListener((adapter, view, position) -> {
            // presence不允许阻止后，点击没有任何响应
            if (!presenceEnabled) {
                return;
            }

            String status = ((PSeriesPresenceModel) pSeriesAdapter.getData().get(position)).getStatus();
            //如果是临时状态，跳转到临时状态设置界面
            if ("temporarily".equals(status)) {
                Intent intent = new Intent(activity, PresenceTemporarilyActivity.class);
                temporarilyLauncher.launch(intent);
            } else {
                changePresence(status);
            }
        });
        pSeriesAdapter.setOnItemChildClickListener(this::onPSeriesChildClick);
    }
}
