/*
 * Edits one profile field of an extension, chosen by the "type" extra (first_name, last_name,
 * name, email or mobile), and returns the updated extension to the caller. findView fills the
 * input and sets its length limit for that type, and Save stays disabled until the text changes.
 * On Save, the value is written into the extension, validated, and then sent in the background.
 * Supported servers receive a JSON body through the P-series call; other servers receive the whole
 * name/mobile/email set through the SDK. Status 0 persists the extension, returns it with
 * RESULT_OK under "data" and finishes.
 */
package com.jaltalin.linkus.business.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import app.call.LoginManager;
import app.call.PresenceManager;

import app.brand.SimpleTextWatcher;

import app.extension.sync.ExtensionManager;

import log.Logger;

import java.util.HashMap;
import java.util.Map;

import permission.PermissionManager;

public class UserPropertySettingActivity extends ToolBarActivity {

    private ExtensionModel extension;
    private EditText valueInput;
    private String propertyType;

    /**
     * The setter runs before any validation, so a rejected value still stays in extension. The map
     * always carries the extension id plus one server field key, except for "name", which adds no
     * key. Only the SDK branch of saveProperty sends the name.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String value = valueInput.getText().toString().trim();

            Map<String, Object> data = new HashMap<>();
            data.put("id", extension.getExtId());

            switch (propertyType) {
                case "first_name": // first name
                    extension.setFirstName(value);
                    data.put("first_name", value);
                    break;
                case "last_name": //last name
                    extension.setLastName(value);
                    data.put("last_name", value);
                    break;
                case "name": // name
                    extension.setName(value);
                    break;
                case "email":// email
                    extension.setEmail(value);
                    data.put("email_addr", value);
                    break;
                case "mobile":
                    extension.setMobile(value);
                    data.put("mobile_number", value);
                    break;
            }

            String firstName = extension.getFirstName();
            String lastName = extension.getLastName();
            String email = extension.getEmail();
            String mobile = extension.getMobile();
            // Mobile is checked only when non-empty, so an empty value skips the rule and is sent
            // as empty.
            if ("mobile".equals(propertyType) && !TextUtils.isEmpty(mobile)) {
                if (LoginManager.getInstance().isSupportedServer()) {
                    if (!InputFilterFactory.matches(mobile, InputFilterFactory.getPSeriesMobileRule())) {
                        showTip(R.string.symbol_number_limit_tip_p);
                        return;
                    }
                } else if (!InputFilterFactory.matches(mobile, InputFilterFactory.getSSeriesMobileRule())) {
                    showTip(R.string.symbol_number_limit_tip_s);
                    return;
                }
            }

            // 验证邮箱
            if ("email".equals(propertyType) && !TextUtils.isEmpty(email)) {
                // The email rule depends on the server family. As with mobile, an empty email
                // skips validation.
                boolean matches;
                if (LoginManager.getInstance().isSupportedServer()) {
                    matches = InputFilterFactory.isValidPSeriesEmail(email);
                } else {
                    matches = InputFilterFactory.isValidEmail(email);
                }
                if (!matches) {
                    showTip(R.string.feedback_tip2_email);
                    return;
                }
            }

            // When presence is loaded, an email change needs confirmation first, and saving
            // continues in confirmSave. Otherwise the email goes straight on to the permission
            // check below.
            if ("email".equals(propertyType) && PresenceManager.getInstance().isPresenceLoaded()) {//email_tfa check tip
                DialogUtils.showConfirmDialog(activity, "",
                        getString(R.string.me_tip_email_tfa), R.string.public_ok, R.string.call_cancel, (dialog, which) ->
                        {
                            confirmSave(data, dialog, which);
                        }, null, true);
                return;
            }

            // First and last name may not both end up empty. For example, clearing the first name
            // while the last name is already empty shows the limit tip, and nothing is sent.
            if ("first_name".equals(propertyType) && TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                showTip(R.string.me_personal_first_last_name_limit);
                return;
            }

            if ("last_name".equals(propertyType) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(firstName)) {
                showTip(R.string.me_personal_first_last_name_limit);
                return;
            }

            // confirmSave repeats this check, so both save paths refuse without it.
            if (!checkPermission()) {
                showLongToast(R.string.login_forgetpassword_error_ras);
                return;
            }

            // The progress dialog is closed in saveProperty's onPostExecute whatever the status.
            showProgressDialog(R.string.public_saving);
            String serialized = JSON.toJSONString(data);
            saveProperty(serialized);
        }
    };

    public UserPropertySettingActivity() {

        super(R.layout.activity_user_property_setting);
    }

    @Override
    public void findView() {

        Intent intent = getIntent();
        valueInput = (EditText) findViewById(R.id.et_property);

        if (intent != null) {
            // The type decides the title, which getter pre-fills the input, and the length limit.
            // A null type shows the name editor, while propertyType itself stays null.
            extension = IntentUtils.getParcelableExtra(intent, "data", ExtensionModel.class);
            String type = intent.getStringExtra("type");
            propertyType = type;
            switch (type == null ? "name" : type) {
                case "first_name": // first name
                    setActionBarTitle(R.string.contacts_firstname);
                    if (!TextUtils.isEmpty(extension.getFirstName()))
                        valueInput.setText(extension.getFirstName());
                    ColorTextUtils.setInputLimit(valueInput, 63, null, true);
                    break;
                case "last_name": // last name
                    setActionBarTitle(R.string.contacts_lastname);
                    if (!TextUtils.isEmpty(extension.getLastName()))
                        valueInput.setText(extension.getLastName());
                    ColorTextUtils.setInputLimit(valueInput, 63, null, true);
                    break;
                case "name": //name
                    setActionBarTitle(R.string.me_name);
                    if (!TextUtils.isEmpty(extension.getName()))
                        valueInput.setText(extension.getName());
                    ColorTextUtils.setInputLimit(valueInput, 63, InputFilterFactory.getNameFilter(), true);
                    break;
                case "email": // email
                    setActionBarTitle(R.string.feedback_email);
                    if (!TextUtils.isEmpty(extension.getEmail()))
                        valueInput.setText(extension.getEmail());
                    // Supported servers allow up to 255 characters for email; other servers allow
                    // 63.
                    int len = LoginManager.getInstance().isSupportedServer() ? 255 : 63;
                    ColorTextUtils.setInputLimit(valueInput, len, null, true);
                    break;
                case "mobile":
                    setActionBarTitle(R.string.me_mobile);
                    if (!TextUtils.isEmpty(extension.getMobile()))
                        valueInput.setText(extension.getMobile());
                    // The phone keyboard is forced only for non-supported servers. Supported
                    // servers keep the layout's own input type.
                    if (!LoginManager.getInstance().isSupportedServer()) {
                        valueInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    ColorTextUtils.setInputLimit(valueInput, 31, null, true);
                    break;
            }
            showKeyboardDelayed(valueInput);
        }

        // The watcher is added after the pre-fill, so loading the current value does not enable
        // Save; only edits do. For "name", an empty trimmed value keeps Save disabled, while other
        // types may be saved empty.
        valueInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String value = s.toString().trim();
                UserPropertySettingActivity activity = UserPropertySettingActivity.this;
                activity.setRightTvEnable(!"name".equalsIgnoreCase(propertyType) || !TextUtils.isEmpty(value));
            }
        });

        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setRightTv(R.string.public_save, saveClickListener);
        // Save starts disabled and only the text watcher enables it.
        setRightTvEnable(false);
    }

    private boolean checkPermission() {

        return PermissionManager.getInstance().hasPermission(8);
    }

    private void onCancelClick(View v) {

        finish();
    }

    /**
     * Called from the email confirmation dialog's positive button, with the map built in
     * saveClickListener.
     */
    private void confirmSave(Map<String, Object> data, DialogInterface dialog, int which) {

        if (!checkPermission()) {
            showLongToast(R.string.login_forgetpassword_error_ras);
            return;
        }
        showProgressDialog(R.string.public_saving);
        String serialized = JSON.toJSONString(data);
        saveProperty(serialized);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();
    }

    private void showTip(int messageId) {

        // A dialog shown on a finishing or destroyed activity cannot attach to a window, so the
        // tip is dropped in that case.
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this).setTitle(ColorTextUtils.getColoredText(this, R.string.public_tip, R.color.text_title))
                    .setMessage(messageId)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> dismissDialog(dialog, which))
                    .create()
                    .show();
        }
    }

    private void saveProperty(String body) {

        BackgroundTask<Void, Void, Integer> task = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                Logger.info("开始保存用户单项信息");
                int result = -1;
                // Supported servers receive only the changed field as JSON. Other servers receive
                // name, mobile and email taken from extension, so the values set in
                // saveClickListener are included.
                if (LoginManager.getInstance().isSupportedServer()) {
                    Logger.info("提交用户单项信息修改=%s", body);
                    result = updatePSeries(body);
                } else {
                    String ext = extension.getExtension();
                    String name = extension.getName();
                    String mobile = extension.getMobile();
                    String email = extension.getEmail();
                    result = AppSdk.setExtContactInfoBlock(ext, name, mobile, email, "");
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer status) {

                Logger.info("保存用户单项信息 状态码" + status);
                closeProgressDialog();
                // Besides 0 and the 407 that updatePSeries can return, 408 gets its own message
                // naming the email field. Any other code shows a generic failure.
                switch (status) {
                    case 408:
                        String key = getString(R.string.feedback_email);
                        showToast(getString(R.string.me_tip_empty, key));
                        break;
                    case 407:
                        showToast(R.string.me_tip_email);
                        break;
                    case 0:
                        // Persists the extension locally and returns it as "data", so
                        // PersonalInfoActivity's request code 3 branch can redraw.
                        ExtensionManager.getInstance().saveExtension(extension);
                        showToast(R.string.public_succeed);
                        Intent intent = new Intent();
                        intent.putExtra("data", extension);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        showToast(R.string.public_failed);
                        break;
                }
            }
        };

        task.executeParallel();
    }

    @NonNull
    private Integer updatePSeries(String body) {

        // Maps the SDK result to a status: code 0 gives 0, and errcode 40003 whose first duplicate
        // field is "email_addr" gives 407. A null result or any other failure stays -1. For
        // example, 40003 with first field "mobile_number" returns -1.
        int result = -1;
        ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(body);

        if (resultModel != null) {
            if (resultModel.getCode() == 0) {
                result = 0;
            } else if (resultModel.getObject() != null) {
                JSONObject jsonObject = JSON.parseObject(resultModel.getObject().toString());
                int errorCode = jsonObject.getIntValue("errcode");
                if (errorCode == 40003) {
                    // Only the first entry of the duplicate list is inspected.
                    JSONArray errorArr = jsonObject.getJSONArray("duplicate_field_list");
                    String repeatField = ((JSONObject) errorArr.get(0)).getString("field");
                    if ("email_addr".equals(repeatField)) {
                        result = 407;
                    }
                }
            }
        }
        return result;
    }

    public static void start(Activity activity, ExtensionModel extension, String type) {

        Intent intent = new Intent(activity, UserPropertySettingActivity.class);
        intent.putExtra("data", extension);
        intent.putExtra("type", type);
        // Request code 3 is the one PersonalInfoActivity.onActivityResult treats as a property
        // result.
        activity.startActivityForResult(intent, 3);
    }
}
