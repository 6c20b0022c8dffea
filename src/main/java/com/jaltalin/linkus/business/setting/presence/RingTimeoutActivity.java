/*
 * Edits a ring timeout in seconds in one of two modes. When the intent carries a "data" extra, it
 * changes that presence model's ring_timeout through a JSON update. Otherwise it changes a plain
 * value from the "number" extra through AppSdk.setRingTimeOut and SettingConfManager. The list
 * shows seven preset values plus a custom row at index 7: tapping a preset saves at once, and
 * tapping the custom row opens a picker whose result is saved the same way. ringTimeout holds the
 * last saved value, used to skip unchanged saves and to restore the selection when a save fails.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.call.SettingConfManager;
import app.extension.sync.ExtensionManager;

import popup.Popup;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.TagModel;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingTimeoutActivity extends ToolBarActivity {

    private PSeriesPresenceModel presenceModel;
    private boolean hasPresenceData;

    /**
     * Presence status sent together with the new timeout in the update JSON.
     */
    private String status;

    private RingTimeoutAdapter adapter;
    private final List<TagModel> tagList = new ArrayList<>();
    private int ringTimeout;


    public RingTimeoutActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.setting_ring_timeout);
    }

    @Override
    public void findView() {
        hasPresenceData = getIntent().hasExtra("data");
        if (hasPresenceData) {
            presenceModel = IntentUtils.getParcelableExtra(getIntent(), "data", PSeriesPresenceModel.class);
            if (presenceModel != null) {
                ringTimeout = presenceModel.getRing_timeout();
                status = presenceModel.getStatus();
            }
        } else {
            // Falls back to 30 seconds when no "number" extra is given.
            ringTimeout = getIntent().getIntExtra("number", 30);
        }
        RecyclerView rv = findViewById(R.id.rv);
        // The adapter must exist before populateTags, which fills it.
        rv.setAdapter(adapter = new RingTimeoutAdapter());
        populateTags(ringTimeout);


        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Without a network the tap changes nothing and only shows a toast.
            if (!isNetworkConnected()) {
                showToast(R.string.nonetworktip_error);
                return;
            }
            TagModel item = this.adapter.getItem(position);
            // Index 7 is the custom row that populateTags appends after the seven presets; the
            // other rows carry their seconds in the tag.
            if (position != 7) {
                populateTags(item.getTag());
                saveRingTimeout();
            } else {
                showCustomTimeoutPicker();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (hasPresenceData) {
            // The result is always OK. In presence mode the returned model carries the
            // ring_timeout from the last successful save.
            setResult(Activity.RESULT_OK, new Intent().putExtra("data", presenceModel));
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * 保存选中的响铃超时时间
     */
    private void saveRingTimeout() {
        final int selectedTimeout = adapter.getSelectedTimeout();
        // With ringTimeout 30, tapping the 30 row ends here and sends no request.
        if (selectedTimeout == ringTimeout) {
            Logger.info("超时时间无改动，不需要保存");
            return;
        }

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled save restores the selection of the last saved value.
                populateTags(ringTimeout);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (hasPresenceData) {
                    String jsonObject = buildUpdateJson(selectedTimeout);
                    Logger.info("提交响铃超时配置：%s", jsonObject);
                    ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(jsonObject);
                    // A null result maps to code 1, which onPostExecute treats as failure.
                    return resultModel != null ? resultModel.getCode() : 1;
                } else {
                    return AppSdk.setRingTimeOut(selectedTimeout + "");
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                closeProgressDialog();
                // On code 0 the new value becomes the baseline. On any other code the list is
                // redrawn around the old baseline, dropping the user's choice.
                if (integer == 0) {
                    if (hasPresenceData) {
                        presenceModel.setRing_timeout(selectedTimeout);
                    } else {
                        SettingConfManager.getInstance().setRingTimeout(selectedTimeout);
                    }
                    ringTimeout = selectedTimeout;
                } else {
                    populateTags(ringTimeout);
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();

    }

    @NonNull
    private String buildUpdateJson(int selectedTimeout) {
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> statusList = new ArrayList<>();
        Map<String, Object> status = new HashMap<>();
        status.put("status", this.status);
        status.put("ring_timeout", selectedTimeout);
        statusList.add(status);
        params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        params.put("presence_list", statusList);
        return JSON.toJSONString(params);
    }

    private boolean hasSelectedTag(List<TagModel> tagModels) {
        for (TagModel tagModel : tagModels) {
            if (tagModel.isSelect()) {
                return true;
            }
        }
        return false;
    }

    private void populateTags(int timeout) {
        // The list is cleared and rebuilt on every call, so row order stays fixed and index 7
        // always points at the custom row.
        tagList.clear();
        tagList.add(new TagModel(10, "10", timeout == 10));
        tagList.add(new TagModel(15, "15", timeout == 15));
        tagList.add(new TagModel(20, "20", timeout == 20));
        tagList.add(new TagModel(30, "30", timeout == 30));
        tagList.add(new TagModel(60, "60", timeout == 60));
        tagList.add(new TagModel(120, "120", timeout == 120));
        tagList.add(new TagModel(300, "300", timeout == 300));
        // The custom row (tag 0) is selected and shows the value only when no preset matched.
        // Timeout 45 leaves every preset unselected and gives a selected custom row "45"; timeout
        // 30 gives a selected 30 row and an empty custom row.
        if (hasSelectedTag(tagList)) {
            tagList.add(new TagModel(0, "", false));
        } else {
            tagList.add(new TagModel(0, String.valueOf(timeout), true));
        }
        adapter.setList(tagList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 展示自定义响铃超时对话框
     */
    private void showCustomTimeoutPicker() {
        // The picker starts from the last saved value and does not close on a touch outside it.
        new Popup.PopupBuilder(this.activity).hasShadowBg(Boolean.FALSE).dismissOnTouchOutside(false).isDestroyOnDismiss(true)
                .asCustom(new TimeoutSelectPopupView(this.activity, ringTimeout, this::onCustomTimeoutChanged))
                .show();
    }

    /**
     * Writes the picked seconds into the custom row and selects that row alone, so
     * getSelectedTimeout parses this value before saving.
     */
    private void onCustomTimeoutChanged(int timeout) {
        adapter.getData().get(7).setValue(timeout + "");
        clearTagSelection();
        saveRingTimeout();
    }

    /**
     * Leaves exactly row 7 selected and clears every other row.
     */
    private void clearTagSelection() {
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setSelect(7 == i);
        }
        adapter.notifyDataSetChanged();
    }
}
