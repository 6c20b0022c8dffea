/*
 * Lets the user choose which device types ring in two priority groups of a presence model passed
 * in under the "data" extra, then saves it. Each group's comma-separated priority string is split
 * into rows for desktop client, mobile client and IP phone, and the two groups are shown as two
 * lists. Each row holds an enabled flag and a selectable flag. Toggling a row rewrites that
 * group's string and locks or unlocks matching rows in the other group. findView must run first:
 * it binds both lists, builds their adapters from the model, and only then attaches listeners that
 * use those adapters.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.brand.RegionBrandInfo;
import app.call.PresenceManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.RingStrategyModel;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RingStrategySSeriesActivity extends ToolBarActivity {

    private VerticalRecyclerView rvRingStrategy;
    private VerticalRecyclerView rvRingStrategy2;

    private PresenceModel presenceModel;
    private RingStrategyAdapter ringStrategyAdapter;
    private RingStrategyAdapter ringStrategyAdapter2;

    public RingStrategySSeriesActivity() {
        super(R.layout.activity_presence_ring_strategy, R.string.setting_ring_strategy);
    }

    /**
     * 提交响铃策略更改信息
     */
    private void save() {
        // Without a network connection the method returns before anything is sent.
        if (!isNetworkConnected()) return;
        Logger.info("提交响铃策略更改信息：%s", presenceModel.toString());
        if (presenceModel == null) return;
        showProgressDialog(R.string.public_saving);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return PresenceManager.getInstance().savePresence(presenceModel);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                closeProgressDialog();
                // A code of 0 counts as success: the edited model goes back to the caller under
                // "data" and the screen closes. Any other code keeps the screen open and shows a
                // failure toast.
                if (integer == 0) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("data", presenceModel));
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * 初始化响铃策略
     */
    private void loadRingStrategies() {
        // Priority strings are lists of tokens such as "exten,linkus," and are matched by
        // substring, so "exten,pc," enables the IP phone and desktop rows and leaves the mobile
        // row off.
        String rp1 = presenceModel.getRingingpriority1();
        String rp2 = presenceModel.getRingingpriority2();

        boolean rp1Exten = rp1.contains("exten");
        boolean rp1Linkus = rp1.contains("linkus");
        boolean rp1Pc = rp1.contains("pc");

        boolean rp2Exten = rp2.contains("exten");
        boolean rp2Linkus = rp2.contains("linkus");
        boolean rp2Pc = rp2.contains("pc");

        // A group-1 row is enabled (1) when its token is in group 1, and selectable only when the
        // same token is absent from group 2. With rp1 "linkus," and rp2 "exten," the mobile row is
        // enabled and selectable, while the IP phone row is off and locked.
        List<RingStrategyModel> datas = new ArrayList<>();
        // The desktop client row exists only in the core region, so each list has two or three
        // rows.
        if (RegionBrandInfo.isCoreRegion()) {
            datas.add(new RingStrategyModel("enb_ring1_desktop_client", getString(R.string.presence_pc_client, getString(com.tencent.bugly.R.string.app_name)), !rp2Pc, rp1Pc ? 1 : 0));
        }
        datas.add(new RingStrategyModel("enb_ring1_mobile_client", getString(R.string.presence_mobile_client, getString(com.tencent.bugly.R.string.app_name)), !rp2Linkus, rp1Linkus ? 1 : 0));
        datas.add(new RingStrategyModel("enb_ring1_endpoints", getString(R.string.presence_ipphone), !rp2Exten, rp1Exten ? 1 : 0));
        // Whichever branch ran, the final row is flagged through setLast.
        datas.get(datas.size() - 1).setLast(true);
        ringStrategyAdapter = new RingStrategyAdapter(datas);
        rvRingStrategy.setAdapter(ringStrategyAdapter);

        // The second list mirrors the first, using ring2 type keys with the two groups' roles
        // swapped.
        datas = new ArrayList<>();
        if (RegionBrandInfo.isCoreRegion()) {
            datas.add(new RingStrategyModel("enb_ring2_desktop_client", getString(R.string.presence_pc_client, getString(com.tencent.bugly.R.string.app_name)), !rp1Pc, rp2Pc ? 1 : 0));
        }
        datas.add(new RingStrategyModel("enb_ring2_mobile_client", getString(R.string.presence_mobile_client, getString(com.tencent.bugly.R.string.app_name)), !rp1Linkus, rp2Linkus ? 1 : 0));
        datas.add(new RingStrategyModel("enb_ring2_endpoints", getString(R.string.presence_ipphone), !rp1Exten, rp2Exten ? 1 : 0));
        datas.get(datas.size() - 1).setLast(true);
        ringStrategyAdapter2 = new RingStrategyAdapter(datas);
        rvRingStrategy2.setAdapter(ringStrategyAdapter2);
    }

    private void refreshAdapter1() {
        ringStrategyAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a group-1 row, rebuilds ringingpriority1 from every enabled row in list order, then
     * updates the selectable flag of group-2 rows.
     */
    private void onAdapter1ItemClick(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel clickItem = (RingStrategyModel) adapter.getItem(position);
        // Locked rows ignore clicks entirely.
        if (clickItem.isSelectable()) {
            clickItem.setEnable(clickItem.getEnable() == 0 ? 1 : 0);

            // Tokens follow list order and keep a trailing comma: desktop and IP phone enabled
            // with mobile off give "pc,exten,", and no enabled rows give an empty string.
            List<RingStrategyModel> list = ringStrategyAdapter.getData();
            StringBuilder sb = new StringBuilder();
            for (RingStrategyModel model : list) {
                if (model.getEnable() == 1) {
                    if ("enb_ring1_endpoints".equals(model.getRsType())) {
                        sb.append("exten,");
                    } else if ("enb_ring1_mobile_client".equals(model.getRsType())) {
                        sb.append("linkus,");
                    } else if ("enb_ring1_desktop_client".equals(model.getRsType())) {
                        sb.append("pc,");
                    }
                }
            }
            presenceModel.setRingingpriority1(sb.toString());

            List<RingStrategyModel> list2 = ringStrategyAdapter2.getData();
            for (RingStrategyModel model : list2) {
                // Rows of the other list matched by isDifferentRingStep become locked when the
                // clicked row is now enabled, and unlocked when it is now disabled.
                if (clickItem.isDifferentRingStep(model)) {
                    model.setSelectable(clickItem.getEnable() == 1 ? false : true);
                }
            }
            // 延迟刷新当前列表
            new Handler().postDelayed(() -> refreshAdapter1(), 300);
            // The other list redraws at once so its new selectable flags show, while the clicked
            // list waits for the delayed redraw posted above.
            ringStrategyAdapter2.notifyDataSetChanged();
        }
    }

    private void refreshAdapter2() {
        ringStrategyAdapter2.notifyDataSetChanged();
    }

    /**
     * Mirrors onAdapter1ItemClick for group 2: it rewrites ringingpriority2 and locks or unlocks
     * rows of the first list.
     */
    private void onAdapter2ItemClick(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel clickItem = (RingStrategyModel) adapter.getItem(position);
        if (clickItem.isSelectable()) {
            clickItem.setEnable(clickItem.getEnable() == 0 ? 1 : 0);

            List<RingStrategyModel> list = ringStrategyAdapter2.getData();
            StringBuilder sb = new StringBuilder();
            for (RingStrategyModel model : list) {
                if (model.getEnable() == 1) {
                    if ("enb_ring2_endpoints".equals(model.getRsType())) {
                        sb.append("exten,");
                    } else if ("enb_ring2_mobile_client".equals(model.getRsType())) {
                        sb.append("linkus,");
                    } else if ("enb_ring2_desktop_client".equals(model.getRsType())) {
                        sb.append("pc,");
                    }
                }
            }
            presenceModel.setRingingpriority2(sb.toString());

            List<RingStrategyModel> list2 = ringStrategyAdapter.getData();
            for (RingStrategyModel model : list2) {
                if (clickItem.isDifferentRingStep(model)) {
                    model.setSelectable(clickItem.getEnable() == 1 ? false : true);
                }
            }
            // 延迟刷新当前列表
            new Handler().postDelayed(() -> refreshAdapter2(), 300);
            ringStrategyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * loadRingStrategies reads both priority strings, so the extra must hold a model whose two
     * strings are non-null.
     */
    private void getIntentData() {
        presenceModel = IntentUtils.getParcelableExtra(getIntent(), "data", PresenceModel.class);
        loadRingStrategies();
    }


    @Override
    public void findView() {
        // Both lists are bound before getIntentData sets adapters on them. getIntentData must also
        // precede setListener, which attaches click handlers to those adapters.
        rvRingStrategy = findViewById(R.id.rv_ring_strategy);
        rvRingStrategy2 = findViewById(R.id.rv_ring_strategy2);
        getIntentData();
        setListener();
    }


    public void setListener() {
        // Cancel closes without setting a result; only a successful save returns the model.
        setLeftTv(R.string.public_cancel, view -> finish());
        setRightTv(R.string.public_save, view -> save());

        ringStrategyAdapter.setOnItemClickListener((adapter, view, position) -> onAdapter1ItemClick(adapter, view, position));
        ringStrategyAdapter2.setOnItemClickListener((adapter, view, position) -> onAdapter2ItemClick(adapter, view, position));
    }
}
