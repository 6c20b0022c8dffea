/*
 * Edits the free-text presence information of the current extension and saves it from the
 * toolbar's Save button. findView picks the model type by isSupportedServer. One type is a
 * PSeriesPresenceModel, whose information and status are sent as a JSON presence_list entry. The
 * other is a PresenceModel, whose stateinfo is saved directly and whose input is capped at 255
 * characters. A save posts only when the text differs from the original; on success the updated
 * model becomes the activity result and the screen closes.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PresenceModel;

import app.call.LoginManager;
import app.call.PresenceManager;

import app.brand.SimpleTextWatcher;

import app.extension.sync.ExtensionManager;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import permission.PermissionManager;

/**
 * Description 状态信息编辑
 */
public class PresenceInfoActivity extends ToolBarActivity {

    private EditText infoInput;
    /**
     * The text the screen opened with. It is null when the intent carries no model, so any input,
     * even empty, then counts as changed.
     */
    private String        originalInfo;

    private PresenceModel presenceModel;

    /**
     * Fixed in findView. It decides which model field is edited and which savePresence overload is
     * called.
     */
    private boolean isPSeries;

    private PSeriesPresenceModel pseriesModel;
    /**
     * Sent back unchanged alongside the new information.
     */
    private String status;

    public PresenceInfoActivity() {
        super(R.layout.activity_presence_info, R.string.presence_presence_information);
    }

    @Override
    public void findView() {
        infoInput = findViewById(R.id.etPresenceInfo);

        isPSeries = LoginManager.getInstance().isSupportedServer();
        if (isPSeries) {
            pseriesModel = IntentUtils.getExtra(getIntent(), "data", PSeriesPresenceModel.class);
            if (pseriesModel != null) {
                originalInfo = pseriesModel.getInformation();
                this.status = pseriesModel.getStatus();
            }
        } else {
            presenceModel = IntentUtils.getExtra(getIntent(), "data", PresenceModel.class);
            if (presenceModel != null) {
                originalInfo = presenceModel.getStateinfo();
            }
            // limit the input to 255
            ColorTextUtils.limitLength(infoInput, 255, InputFilterFactory.getDefault(), true);
        }

        if (!TextUtils.isEmpty(originalInfo)) {
            infoInput.setText(originalInfo);
        }

        // Save starts disabled. The listener is attached after the initial setText, so prefilling
        // does not enable it. Once enabled it stays enabled even if the text is edited back, in
        // which case saveInfo simply finishes.
        setRightTvEnable(false);
        infoInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setRightTvEnable(true);
            }
        });

        showKeyboardDelayed(infoInput);

        setLeftTv(R.string.public_cancel, v -> onCancelClicked(v));
        setRightTv(R.string.public_save, v -> saveInfo());
    }

    private void saveInfo() {
        // Without a network the tap returns silently, unlike the permission check below, which
        // shows a toast.
        if (!isNetworkConnected()) return;

        if (!PermissionManager.getInstance().hasPermission(9)) {
            showLongToast(R.string.login_forgetpassword_error_ras);
            return;
        }

        String info = infoInput.getText().toString();

        // Unchanged text skips the request and just closes the screen.
        if (!Objects.equals(originalInfo, info)) {
            showProgressDialog(R.string.public_saving);
            new BackgroundTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... voids) {
                    if (isPSeries) {
                        String paramsStr = buildSaveParams(info);
                        return PresenceManager.getInstance().savePresence(paramsStr);
                    }
                    // The model is updated before the request, so it holds the new text even if
                    // the save then fails.
                    presenceModel.setStateinfo(info);
                    return PresenceManager.getInstance().savePresence(presenceModel);
                }

                @Override
                protected void onPostExecute(Integer code) {
                    closeProgressDialog();
                    if (code == 0) {
                        if (isPSeries) {
                            pseriesModel.setInformation(info);
                            setResult(RESULT_OK, new Intent().putExtra("data", pseriesModel));
                        } else {
                            presenceModel.setStateinfo(info);
                            setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                        }
                        showToast(R.string.public_succeed);
                        finish();
                    } else {
                        showToast(R.string.public_failed);
                    }
                }
            }.executeParallel();
        } else {
            Logger.info("信息无改动，不需要调用接口保存");
            finish();
        }
    }

    /**
     * Produces {"id": current extension id, "presence_list": [{status, information}]}.
     */
    @NonNull
    private String buildSaveParams(String info) {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("status", status);
        item.put("information", info);
        list.add(item);

        map.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        map.put("presence_list", list);

        return JSON.toJSONString(map);
    }

    /**
     * Closes without setting a result.
     */
    private void onCancelClicked(View v) {
        finish();
    }

}
