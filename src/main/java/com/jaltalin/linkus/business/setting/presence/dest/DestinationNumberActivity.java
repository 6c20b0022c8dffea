/*
 * Edits the prefix and number of one call-forwarding destination and saves them to the server.
 * findView reads the intent extras and chooses one of two data paths. With a "category" extra it
 * works on a PSeriesPresenceModel; without one it works on a PresenceModel. The "type" extra picks
 * which field set is used. On save, both inputs are checked against filters. A custom number is
 * then written straight into the model, while the other path first stores the number as the
 * extension's mobile and then links it to the model. Saving runs in a BackgroundTask, and a zero
 * result returns the updated model in the "data" extra with RESULT_OK.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import app.brand.SimpleTextWatcher;
import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 自定义电话号码
 */
public class DestinationNumberActivity extends ToolBarActivity {

    //前缀
    private CleanAbleEditText prefixEdit;
    //号码
    private CleanAbleEditText numberEdit;
    /**
     * Prefix and number shown when the screen opens. findView replaces a null value with an empty
     * string before filling the edit fields.
     */
    private String prefix;
    private String number;
    /**
     * Value of the "from" extra. It decides externalNum, and on the PresenceModel path it is
     * stored as the transfer-to value when saving.
     */
    private String fromType;
    /**
     * Chooses which forwarding field set is read and written. The values 0 and 1 each have their
     * own getters and setters, and any other value falls to the third set. Defaults to 1 when the
     * extra is missing.
     */
    private int type;

    /**
     * True when the destination is a typed-in number rather than the extension's own mobile. It is
     * set from fromType by whichever init method runs, and it picks both the save path and the
     * screen title.
     */
    private boolean externalNum;
    /**
     * Current extension, read once in findView. Its mobile number is shown on the mobile path and
     * is overwritten there on save.
     */
    private ExtensionModel extensionModel;

    private PresenceModel presenceModel;

    private PSeriesPresenceModel pSeriesPresenceModel;
    /**
     * True when the intent carries a "category" extra. It selects the PSeries model, the PSeries
     * number filter and the PSeries save calls throughout.
     */
    private boolean hasCategory;
    /**
     * Chooses between the two PSeries number sets: the In_ getters when true and the Ex_ getters
     * when false. Defaults to true.
     */
    private boolean category;

    public DestinationNumberActivity() {
        super(R.layout.activity_dest_number);
    }

    /**
     * Loads the PSeries model from the "data" extra. externalNum holds when from is
     * "external_num". The prefix comes only from a "prefix" extra and never from the model. For an
     * external number, the number is read from the model field that matches type and category; for
     * example, type 1 with category false reads getEx_no_answer_forward_num(). Otherwise the
     * extension's mobile is shown when it is non-empty.
     */
    private void initPSeriesData() {
        externalNum = Objects.equals(fromType, "external_num");
        pSeriesPresenceModel = IntentUtils.getSerializableExtra(getIntent(), "data", PSeriesPresenceModel.class);
        if (getIntent().hasExtra("prefix")) {
            prefix = getIntent().getStringExtra("prefix");
        }
        category = getIntent().getBooleanExtra("category", true);
        if (externalNum) {

            if (type == 0) {
                number = category ? pSeriesPresenceModel.getIn_always_forward_num() : pSeriesPresenceModel.getEx_always_forward_num();
            } else if (type == 1) {
                number = category ? pSeriesPresenceModel.getIn_no_answer_forward_num() : pSeriesPresenceModel.getEx_no_answer_forward_num();
            } else {
                number = category ? pSeriesPresenceModel.getIn_busy_forward_num() : pSeriesPresenceModel.getEx_busy_forward_num();
            }

        } else {
            if (extensionModel != null && !TextUtils.isEmpty(extensionModel.getMobile())) {
                number = extensionModel.getMobile();
            }
        }
    }

    /**
     * Loads the PresenceModel from the "data" extra. Here externalNum holds when from is
     * "customnumber". Prefix and number come from the A, N or B fields according to type. On the
     * mobile path the stored number is replaced by the extension's mobile, or by an empty string
     * if there is none. The custom path limits numberEdit to 15 characters, so it needs numberEdit
     * to be bound already.
     */
    private void initPresenceData() {
        externalNum = Objects.equals(fromType, "customnumber");
        presenceModel = IntentUtils.getSerializableExtra(getIntent(), "data", PresenceModel.class);
        if (type == 0) {
            prefix = presenceModel.getAtransferprefix();
            number = presenceModel.getAtransfernum();
        } else if (type == 1) {
            prefix = presenceModel.getNtransferprefix();
            number = presenceModel.getNtransfernum();
        } else {
            prefix = presenceModel.getBtransferprefix();
            number = presenceModel.getBtransfernum();
        }

        if (!externalNum) {
            if (extensionModel != null && !TextUtils.isEmpty(extensionModel.getMobile())) {
                number = extensionModel.getMobile();
            } else {
                number = "";
            }
        } else {
            //设置最大可输入长度为15位
            ColorTextUtils.limitInput(numberEdit, 15, null, true);
        }
    }

    /**
     * Binds the views first, then reads hasCategory, from, type and the extension before calling
     * an init method, because both init methods depend on those fields. Save is enabled only while
     * the number field is non-empty; this is checked once here and again after every edit.
     */
    @Override
    public void findView() {
        prefixEdit = findViewById(R.id.et_prefix);
        numberEdit = findViewById(R.id.et_number);
        hasCategory = getIntent().hasExtra("category");

        fromType = getIntent().getStringExtra("from");
        type = getIntent().getIntExtra("type", 1);
        extensionModel = ExtensionManager.getInstance().getCurrentExtension();
        if (hasCategory) {
            initPSeriesData();
        } else {
            initPresenceData();
        }

        // Either init path can leave prefix or number null, for example when extras or model
        // fields are missing. Both are therefore set to an empty string before setText.
        if (prefix == null) {
            prefix = "";
        }

        if (number == null) {
            number = "";
        }
        prefixEdit.setText(prefix);
        numberEdit.setText(number);
        if (externalNum) {
            setActionBarTitle(R.string.presence_custom_number);
        } else {
            setActionBarTitle(R.string.presence_mobile);
            numberEdit.setHint(R.string.me_mobile);
        }

        numberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                setRightTvEnable(hasNumberInput());
            }
        });
        setRightTvEnable(hasNumberInput());
        setRightTv(R.string.public_save, this::onSaveClick);
        setLeftTv(R.string.public_cancel, view -> finish());
    }

    private boolean hasNumberInput() {
        return !TextUtils.isEmpty(numberEdit.getText().toString());
    }

    private void onSaveClick(View v) {
        save();
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }
    /**
     * Checks in order: network, then prefix format, then number format, with the number filter
     * chosen by hasCategory. The first failure shows a message and stops. Both values are trimmed
     * before they are checked and passed on.
     */
    private void save() {

        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        String prefix = prefixEdit.getText().toString().trim();
        String number = numberEdit.getText().toString().trim();
        if (!InputFilterFactory.matches(prefix, InputFilterFactory.getPrefixFilter())) {
            showErrorTip(R.string.symbol_prefix_limit_tip);
            return;
        }

        if (hasCategory) {
            if (!InputFilterFactory.matches(number, InputFilterFactory.getPSeriesNumberFilter())) {
                showErrorTip(R.string.symbol_number_limit_tip_p);
                return;
            }
        } else {
            if (!InputFilterFactory.matches(number, InputFilterFactory.getStandardNumberFilter())) {
                showErrorTip(R.string.symbol_number_limit_tip_s);
                return;
            }
        }
        // A custom number goes straight into the presence model. Otherwise the number is saved
        // first as the extension's mobile.
        if (externalNum) {
            saveDestinationAsync(prefix, number);

        } else {
            saveExtensionMobile(prefix, number);
        }

    }

    /**
     * Writes the prefix and number into the model and saves it off the main thread. A progress
     * dialog covers the call and is closed on completion or cancel.
     */
    private void saveDestinationAsync(String prefix, String number) {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled(Integer aInteger) {
                super.onCancelled(aInteger);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {

                // On the PSeries path, setDest records the destination kind "external_num" with
                // the number, then the whole model is sent as JSON.
                if (hasCategory) {
                    pSeriesPresenceModel.setDest(type, category, "external_num", number);
                    pSeriesPresenceModel.setPrefix(type, category, prefix);
                    return savePresenceJson();
                } else {
                    // On the PresenceModel path, the transfer-to, prefix and number of the set
                    // chosen by type are updated; for example, type 1 updates the N fields.
                    if (type == 0) {
                        presenceModel.setAtransferto(fromType);
                        presenceModel.setAtransferprefix(prefix);
                        presenceModel.setAtransfernum(number);
                    } else if (type == 1) {
                        presenceModel.setNtransferto(fromType);
                        presenceModel.setNtransferprefix(prefix);
                        presenceModel.setNtransfernum(number);
                    } else {
                        presenceModel.setBtransferto(fromType);
                        presenceModel.setBtransferprefix(prefix);
                        presenceModel.setBtransfernum(number);
                    }
                    return PresenceManager.getInstance().savePresence(presenceModel);
                }


            }

            @Override
            protected void onPostExecute(Integer integer) {
                closeProgressDialog();

                // 0 means success. Any other code keeps the screen open and shows a failure toast.
                if (integer == 0) {
                    showToast(R.string.public_succeed);
                    Intent intent = new Intent();
                    if (hasCategory) {
                        intent.putExtra("data", pSeriesPresenceModel);
                    } else {
                        intent.putExtra("data", presenceModel);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }

            }
        }.executeParallel();
    }

    /**
     * Builds the body {"id": current extId, "presence_list": [child map plus "status"]} from the
     * PSeries model. It logs the body and returns the code from savePresence, which callers treat
     * as success only when it is 0. Each call sends exactly one presence entry.
     */
    private int savePresenceJson() {
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = pSeriesPresenceModel.getJsonChildMap();
        map.put("status", pSeriesPresenceModel.getStatus());
        list.add(map);
        params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        params.put("presence_list", list);

        String json = JSON.toJSONString(params);
        Logger.info("save presence= %s", json);
        return PresenceManager.getInstance().savePresence(json);
    }

    /**
     * Sets the typed number as the mobile on the in-memory extension before uploading. In the
     * background it uploads the contact info. Only when that upload returns 0 does it store the
     * extension locally and point the presence destination at the mobile. A nonzero first result
     * skips the presence save and becomes the returned failure code.
     */
    private void saveExtensionMobile(String prefix, String number) {

        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        if (extensionModel != null) {
            extensionModel.setMobile(number);
            new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected void onCancelled(Integer aInteger) {
                    super.onCancelled(aInteger);
                    closeProgressDialog();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(R.string.public_saving);
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    // Starts at -1 so that a null or failed PSeries response stays a failure.
                    int res = -1;
                    if (hasCategory) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", extensionModel.getExtId());
                        params.put("mobile_number", extensionModel.getMobile());
                        String json = JSON.toJSONString(params);
                        Logger.info("提交用户单项信息修改=%s", json);
                        ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(json);
                        // Only a 0 code is copied; any other PSeries code leaves res at -1.
                        if (resultModel != null && resultModel.getCode() == 0) {
                            res = resultModel.getCode();
                        }
                    } else {
                        res = AppSdk.setExtContactInfoBlock(extensionModel.getExtension(), extensionModel.getName(), extensionModel.getMobile(), extensionModel.getEmail(), "");

                    }
                    if (res == 0) {
                        ExtensionManager.getInstance().updateExtension(extensionModel);
                        if (hasCategory) {
                            pSeriesPresenceModel.setDest(type, category, "mobile_number", number);
                            pSeriesPresenceModel.setPrefix(type, category, prefix);
                            return savePresenceJson();

                        } else {
                            // Unlike the custom path, no number is written here. Only the
                            // transfer-to and prefix of the set chosen by type change, and the
                            // model's number field is left as it was.
                            if (type == 0) {
                                presenceModel.setAtransferto(fromType);
                                presenceModel.setAtransferprefix(prefix);
                            } else if (type == 1) {
                                presenceModel.setNtransferto(fromType);
                                presenceModel.setNtransferprefix(prefix);
                            } else {
                                presenceModel.setBtransferto(fromType);
                                presenceModel.setBtransferprefix(prefix);
                            }
                            return PresenceManager.getInstance().savePresence(presenceModel);
                        }

                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    closeProgressDialog();

                    if (integer == 0) {
                        showToast(R.string.public_succeed);
                        Intent intent = new Intent();
                        if (hasCategory) {
                            intent.putExtra("data", pSeriesPresenceModel);
                        } else {
                            intent.putExtra("data", presenceModel);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(R.string.public_failed);
                    }
                }
            }.executeParallel();
        } else {
            showToast(R.string.nonetworktip_error);
        }

    }

    /**
     * Does nothing when the activity is finishing or destroyed, because a dialog cannot be shown
     * on a window that is going away.
     */
    private void showErrorTip(int res) {
        if (isFinishing() || isDestroyed()) return;
        AlertDialog tipDialog = new AlertDialog.Builder(this)
                .setTitle(ColorTextUtils.getColoredText(this, R.string.public_tip, R.color.text_title))
                .setMessage(res)
                .setPositiveButton(R.string.public_ok, (dialog, which) -> dismissDialog(dialog, which))
                .create();
        tipDialog.show();
    }
}
