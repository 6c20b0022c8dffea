/*
 * Edits which device types ring in the first and in the second ring step for one presence status.
 * getIntentData reads the PSeriesPresenceModel from the intent and builds two parallel lists,
 * where a device enabled in one step is locked in the other. Each tap flips a row, writes the new
 * flag into both requestParams and presenceModel, and updates the lock in the other list. Ring 1
 * is never left with no counted device enabled. Save sends the extension id with requestParams as
 * JSON and, on success, returns the edited model with RESULT_OK.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.RingStrategyModel;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;
import app.brand.RegionBrandInfo;
import log.Logger;
import permission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RingStrategyPSeriesActivity extends ToolBarActivity {

    private VerticalRecyclerView ringRecycler1;
    private VerticalRecyclerView ringRecycler2;

    private RingStrategyAdapter ringAdapter1;
    private RingStrategyAdapter ringAdapter2;

    /**
     * Working copy from the intent; every toggle writes into it, and it is returned on a
     * successful save.
     */
    private PSeriesPresenceModel presenceModel;
    /**
     * Per-user client flags, left at 0 when no user info is available; they decide which rows
     * exist and which ring-1 flags hasRingStepEnabled counts.
     */
    private int desktopEnabled;
    private int webEnabled;

    /**
     * Request entry for this presence: its status plus only the ring keys the user toggled, each
     * at its latest value.
     */
    private final HashMap<String, Object> requestParams = new HashMap<>();

    public RingStrategyPSeriesActivity() {
        super(R.layout.activity_presence_ring_strategy, R.string.setting_ring_strategy);
    }

    @Override
    public void findView() {
        ringRecycler1 = findViewById(R.id.rv_ring_strategy);
        ringRecycler2 = findViewById(R.id.rv_ring_strategy2);

        // getIntentData must run first, because setListener uses the adapters it creates.
        getIntentData();
        setListener();
    }

    private void submitRingStrategy() {
        if (!isNetworkConnected()) return;
        if (!PermissionManager.getInstance().hasPermission(11)) {
            showLongToast(R.string.login_forgetpassword_error_ras);
            return;
        }

        // Null when no counted ring-1 device is enabled; the toast has then already been shown.
        String data = buildRequestData();

        Logger.info("提交响铃策略更改信息：%s", data);

        if (data == null) {
            return;
        }

        showProgressDialog(R.string.public_saving);

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs on a background thread; a return of 0 is treated as success.
                return PresenceManager.getInstance().savePresence(data);
            }

            @Override
            protected void onPostExecute(Integer retCode) {
                closeProgressDialog();
                if (retCode == 0) {
                    // Returns presenceModel with every toggle made since the page opened.
                    setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * After one toggle of the ring-1 mobile row the body is {"id": extension id, "presence_list":
     * [{"status": ..., "enb_ring1_mobile_client": 1}]}; the list always holds the single
     * requestParams map.
     */
    private String buildRequestData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());

        List<Map<String, Object>> drsList = new ArrayList<>();
        if (hasRingStepEnabled()) {
            drsList.add(requestParams);
        } else {
            showToast(R.string.presence_tip_ring_first);
            return null;
        }
        map.put("presence_list", drsList);

        return JSON.toJSONString(map);
    }

    /**
     * Reads the ring-1 flags from presenceModel, not from the rows, so callers must update
     * presenceModel first. Endpoints and mobile always count. Desktop counts only when
     * desktopEnabled is exactly 1, and web only when supportsModeLevel accepts webEnabled.
     * Example: endpoints 0 and mobile 1 give [0, 1], which contains 1, so the result is true.
     */
    private boolean hasRingStepEnabled() {
        List<Integer> rsEnableList = new ArrayList<>();
        int desktop1 = presenceModel.getEnb_ring1_desktop_client();
        int ipPhone1 = presenceModel.getEnb_ring1_endpoints();
        int mobile1 = presenceModel.getEnb_ring1_mobile_client();
        int web1 = presenceModel.getEnb_ring1_web_client();

        rsEnableList.add(ipPhone1);
        rsEnableList.add(mobile1);
        if (desktopEnabled == 1) {
            rsEnableList.add(desktop1);
        }
        if (RegionBrandInfo.supportsModeLevel(webEnabled)) {
            rsEnableList.add(web1);
        }
        return rsEnableList.indexOf(Integer.valueOf(1)) != -1;
    }

    private void onRing1ItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is the object held in the adapter's list, so changing it changes what the next
        // redraw shows.
        RingStrategyModel ringStrategyModel = (RingStrategyModel) adapter.getItem(position);
        // A locked row, whose device is enabled in ring 2, ignores taps.
        if (ringStrategyModel.isSelectable()) {
            int enable = ringStrategyModel.getEnable();
            // 0 becomes 1 and any other value becomes 0.
            ringStrategyModel.setEnable(enable == 0 ? 1 : 0);
            String rsType = ringStrategyModel.getRsType();
            switch (rsType) {
                case "enb_ring1_endpoints":
                    requestParams.put("enb_ring1_endpoints", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring1_endpoints(ringStrategyModel.getEnable());
                    // Runs after presenceModel is updated because hasRingStepEnabled reads it; it
                    // may switch the row back on.
                    rollbackRing1Item(ringStrategyModel, "enb_ring1_endpoints");
                    break;
                case "enb_ring1_mobile_client":
                    requestParams.put("enb_ring1_mobile_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring1_mobile_client(ringStrategyModel.getEnable());
                    rollbackRing1Item(ringStrategyModel, "enb_ring1_mobile_client");
                    break;
                case "enb_ring1_desktop_client":
                    requestParams.put("enb_ring1_desktop_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring1_desktop_client(ringStrategyModel.getEnable());
                    rollbackRing1Item(ringStrategyModel, "enb_ring1_desktop_client");
                    break;
                case "enb_ring1_web_client":
                    requestParams.put("enb_ring1_web_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring1_web_client(ringStrategyModel.getEnable());
                    rollbackRing1Item(ringStrategyModel, "enb_ring1_web_client");
                    break;
                default:
                    break;
            }

            // Enabled here means not selectable in ring 2 for the matching device. This runs after
            // any rollback, so a row switched back on keeps its ring-2 match locked.
            List<RingStrategyModel> data = this.ringAdapter2.getData();
            for (RingStrategyModel ringStrategyModel1 : data) {
                if (ringStrategyModel.isDifferentRingStep(ringStrategyModel1)) {
                    ringStrategyModel1.setSelectable(ringStrategyModel.getEnable() == 1 ? false : true);
                }
            }

            // Ring 1 is redrawn 300 ms later through a Handler on the current thread's looper,
            // while ring 2 is redrawn at once.
            new Handler().postDelayed(() -> refreshRingAdapter1(), 300);

            ringAdapter2.notifyDataSetChanged();
        }
    }

    private void refreshRingAdapter1() {
        this.ringAdapter1.notifyDataSetChanged();
    }

    private void onRing2ItemClick(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel ringStrategyModel = (RingStrategyModel) adapter.getItem(position);
        // There is no rollback here, so ring 2 may be left with every device off.
        if (ringStrategyModel.isSelectable()) {
            int enable = ringStrategyModel.getEnable();
            ringStrategyModel.setEnable(enable == 0 ? 1 : 0);
            String rsType = ringStrategyModel.getRsType();
            switch (rsType) {
                case "enb_ring2_endpoints":
                    requestParams.put("enb_ring2_endpoints", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring2_endpoints(ringStrategyModel.getEnable());
                    break;
                case "enb_ring2_mobile_client":
                    requestParams.put("enb_ring2_mobile_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring2_mobile_client(ringStrategyModel.getEnable());
                    break;
                case "enb_ring2_desktop_client":
                    requestParams.put("enb_ring2_desktop_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring2_desktop_client(ringStrategyModel.getEnable());
                    break;
                case "enb_ring2_web_client":
                    requestParams.put("enb_ring2_web_client", ringStrategyModel.getEnable());
                    presenceModel.setEnb_ring2_web_client(ringStrategyModel.getEnable());
                    break;
                default:
                    break;
            }

            List<RingStrategyModel> data = this.ringAdapter1.getData();
            for (RingStrategyModel ringStrategyModel1 : data) {
                if (ringStrategyModel.isDifferentRingStep(ringStrategyModel1)) {
                    // Same lock rule as in onRing1ItemClick, applied in the other direction.
                    ringStrategyModel1.setSelectable(ringStrategyModel.getEnable() != 1);
                }
            }

            // This list is redrawn after 300 ms and the other list at once, mirroring the ring-1
            // handler.
            new Handler().postDelayed(() -> refreshRingAdapter2(), 300);

            ringAdapter1.notifyDataSetChanged();
        }
    }

    private void refreshRingAdapter2() {
        this.ringAdapter2.notifyDataSetChanged();
    }

    /**
     * 回滚响铃策略的勾选
     */
    private void rollbackRing1Item(RingStrategyModel ringStrategyModel, String rsType) {
        // If the toggle left no counted ring-1 device enabled, the row is switched back on. Its
        // key is also set back to 1 in requestParams, so the request keeps that device enabled.
        if (!hasRingStepEnabled()) {
            showToast(R.string.presence_tip_ring_first);

            ringStrategyModel.setEnable(1);

            requestParams.put(rsType, 1);

            // presenceModel is reset too, so later hasRingStepEnabled checks and the returned
            // model match the row.
            if (Objects.equals(rsType, "enb_ring1_endpoints")) {
                presenceModel.setEnb_ring1_endpoints(1);
            } else if (Objects.equals(rsType, "enb_ring1_mobile_client")) {
                presenceModel.setEnb_ring1_mobile_client(1);
            } else if (Objects.equals(rsType, "enb_ring1_desktop_client")) {
                presenceModel.setEnb_ring1_desktop_client(1);
            } else if (Objects.equals(rsType, "enb_ring1_web_client")) {
                presenceModel.setEnb_ring1_web_client(1);
            }

        }
    }

    private void getIntentData() {
        presenceModel = IntentUtils.getExtra(getIntent(), "data", PSeriesPresenceModel.class);

        PSeriesUserInfo currentUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
        if (currentUserInfo != null) {
            desktopEnabled = currentUserInfo.getEnb_desktop_client();
            webEnabled = currentUserInfo.getEnb_web_client();
        }

        // Without a model the method returns before any list or adapter is created.
        if (presenceModel == null) {
            return;
        }

        // Status is the only key sent every time; ring keys are added to requestParams only when
        // toggled.
        requestParams.put("status", presenceModel.getStatus());

        int ip1 = presenceModel.getEnb_ring1_endpoints();
        int mb1 = presenceModel.getEnb_ring1_mobile_client();
        int dk1 = presenceModel.getEnb_ring1_desktop_client();
        int wb1 = presenceModel.getEnb_ring1_web_client();

        int ip2 = presenceModel.getEnb_ring2_endpoints();
        int mb2 = presenceModel.getEnb_ring2_mobile_client();
        int dk2 = presenceModel.getEnb_ring2_desktop_client();
        int wb2 = presenceModel.getEnb_ring2_web_client();

        // ===== ring1 初始化 =====
        List<RingStrategyModel> data1 = new ArrayList<>();

        String key = "enb_ring1_endpoints";
        String rsName = getString(R.string.presence_ipphone);
        // ring2中相同设备是未选中时，ring1才可选中
        boolean selectable = ip2 == 0;
        int enable = ip1;
        data1.add(new RingStrategyModel(key, rsName, selectable, enable));

        key = "enb_ring1_mobile_client";
        rsName = getString(R.string.presence_mobile_client, getString(com.tencent.bugly.R.string.app_name));
        selectable = mb2 == 0;
        enable = mb1;
        data1.add(new RingStrategyModel(key, rsName, selectable, enable));

        // Desktop and web rows are added to ring 1 and to ring 2 under the same conditions, so
        // both lists have the same length and their rows line up by position.
        if (RegionBrandInfo.isBasicMode(desktopEnabled)) {
            key = "enb_ring1_desktop_client";
            rsName = getString(R.string.presence_pc_client, getString(com.tencent.bugly.R.string.app_name));
            selectable = dk2 == 0;
            enable = dk1;
            data1.add(new RingStrategyModel(key, rsName, selectable, enable));
        }
        if (RegionBrandInfo.supportsModeLevel(webEnabled)) {
            key = "enb_ring1_web_client";
            rsName = getString(R.string.presence_web_client, getString(com.tencent.bugly.R.string.app_name));
            selectable = wb2 == 0;
            enable = wb1;
            data1.add(new RingStrategyModel(key, rsName, selectable, enable));
        }

        // Index of the last row; ring 2 reuses it and relies on both lists being the same length.
        int size = data1.size() - 1;
        data1.get(size).setLast(true);
        this.ringAdapter1 = new RingStrategyAdapter(data1);
        this.ringRecycler1.setAdapter(ringAdapter1);

        // ===== ring2 初始化 =====
        List<RingStrategyModel> data2 = new ArrayList<>();
        key = "enb_ring2_endpoints";
        rsName = getString(R.string.presence_ipphone);
        // Here a ring-2 row is locked by the ring-1 flag of the same device.
        selectable = ip1 == 0;
        enable = ip2;
        data2.add(new RingStrategyModel(key, rsName, selectable, enable));

        key = "enb_ring2_mobile_client";
        rsName = getString(R.string.presence_mobile_client, getString(com.tencent.bugly.R.string.app_name));
        selectable = mb1 == 0;
        enable = mb2;
        data2.add(new RingStrategyModel(key, rsName, selectable, enable));

        if (RegionBrandInfo.isBasicMode(desktopEnabled)) {
            key = "enb_ring2_desktop_client";
            rsName = getString(R.string.presence_pc_client, getString(com.tencent.bugly.R.string.app_name));
            selectable = dk1 == 0;
            enable = dk2;
            data2.add(new RingStrategyModel(key, rsName, selectable, enable));
        }

        if (RegionBrandInfo.supportsModeLevel(webEnabled)) {
            key = "enb_ring2_web_client";
            rsName = getString(R.string.presence_web_client, getString(com.tencent.bugly.R.string.app_name));
            selectable = wb1 == 0;
            enable = wb2;
            data2.add(new RingStrategyModel(key, rsName, selectable, enable));
        }
        data2.get(size).setLast(true);
        this.ringAdapter2 = new RingStrategyAdapter(data2);
        this.ringRecycler2.setAdapter(ringAdapter2);
    }

    public void setListener() {
        // Cancel closes without setting a result, so the caller gets RESULT_CANCELED.
        setLeftTv(R.string.public_cancel, view -> finish());
        setRightTv(R.string.public_save, view -> submitRingStrategy());
        ringAdapter1.setOnItemClickListener((adapter, view, position) -> onRing1ItemClick(adapter, view, position));

        ringAdapter2.setOnItemClickListener((adapter, view, position) -> onRing2ItemClick(adapter, view, position));
    }
}
