/*
 * Lets the user set a temporary presence made of a status, a duration and a status message, all
 * sent as one JSON request. The params map is the shared request body. findView seeds it with the
 * extension id, "away" and 3600 seconds. A picker result replaces the status, the time popup
 * replaces the seconds, and saving adds the message text. Picking a status opens
 * PresenceTempSelectActivity through the registered launcher and, on return, reloads the message
 * saved for that status. Saving serializes params, calls the SDK off the main thread and closes
 * with RESULT_OK only when the call returns 0.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import app.call.PresenceManager;
import app.extension.sync.ExtensionManager;
import popup.Popup;
import log.Logger;
import permission.PermissionManager;

import java.util.HashMap;

public class PresenceTemporarilyActivity extends ToolBarActivity {

    /**
     * Starting value handed to the time popup; matches the default one hour put into params.
     */
    private String expireTime = "01:00";
    private String presenceStatus = "away";

    /**
     * Request body built up while the page is open; each key keeps its latest value until save.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private ImageView presenceIcon;
    private TextView presenceText;
    private TextView tvExpireTime;
    private EditText etStatus;

    private ActivityResultLauncher<Intent> launcher;

    public PresenceTemporarilyActivity() {
        super(R.layout.activity_presence_temporarily, R.string.settings_presence_temporary_setting);
    }

    @Override
    public void findView() {
        params.put("ext_id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        params.put("temporary_presence_status", "away");
        // Default of one hour, 3600 seconds, kept in step with expireTime and with the label set
        // below.
        params.put("temporary_seconds", 1 * 60 * 60);

        presenceIcon = findViewById(R.id.ivPresence);
        presenceText = findViewById(R.id.tvPresence);

        tvExpireTime = findViewById(R.id.tvExpireTime);
        String text = String.format("1 %s", getString(R.string.public_hour2));
        tvExpireTime.setText(text);

        etStatus = findViewById(R.id.etTemporaryStatus);
        ColorTextUtils.applyInputLimit(etStatus, 255, InputFilterFactory.createFilters(), true);
        // Fills the message box with the text saved for the default status, or empties it.
        loadPresence("away");

        TextView tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setText(getString(R.string.settings_presence_temporary_status_desc,
                getString(com.tencent.bugly.R.string.app_name)));

        EditText editText = findViewById(R.id.etTemporaryStatus);
        findViewById(R.id.rlPresence).setOnClickListener(this::onPresenceClick);
        findViewById(R.id.rlExpireTime).setOnClickListener(v -> showTimePicker());

        setRightTv(R.string.public_save, this::onSaveClick);

        // Registered during findView while the activity is being created; AndroidX requires
        // registerForActivityResult before the activity is started.
        registerResultListener();
    }

    private void onSaveClick(View view) {
        submitTemporaryPresence();
    }

    private void onPresenceClick(View view) {
        launcher();
    }

    private void submitTemporaryPresence() {
        // Returns before the progress dialog is shown, so nothing is sent.
        if (!isNetworkConnected()) {
            return;
        }
        if (!PermissionManager.getInstance().hasPermission(9)) {
            showToast(R.string.login_forgetpassword_error_ras);
            return;
        }
        showProgressDialog(R.string.public_saving);
        String text = etStatus.getText().toString();

        params.put("temporary_presence_information", text);

        // Serialized on the main thread before the task starts, so the task works on a fixed
        // snapshot of params.
        String s = JSON.toJSONString(params);
        Logger.info("提交临时presence状态设置=%s", s);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... args) {
                int retCode = AppSdk.setTemporaryPresence(s);
                try {
                    // Holds the result back at least 300 ms after the SDK call, on success and on
                    // failure; an interrupt only prints the stack trace and the code is still
                    // returned.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return retCode;
            }

            @Override
            protected void onPostExecute(Integer retCode) {
                closeProgressDialog();
                // Only 0 counts as success; any other code keeps the page open and shows a failure
                // toast.
                if (retCode == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    private void loadPresence(String presenceStatus) {
        // Stored so that the next picker launch marks this status.
        this.presenceStatus = presenceStatus;

        PSeriesPresenceModel presence = PresenceManager.getInstance().getPSeriesPresence(presenceStatus);

        if (presence != null) {
            String information = presence.getInformation();
            information = TextUtils.isEmpty(information) ? "" : information;
            etStatus.setText(information);
        } else {
            etStatus.setText("");
        }

    }

    /**
     * Builds the label from singular or plural unit texts and skips a zero part. Example: 1 and 30
     * give "1 " plus the singular hour text, a space, then "30 " plus the plural minutes text. 0
     * and 0 give an empty string.
     */
    private String formatDuration(int hours, int minutes) {
        StringBuilder sb = new StringBuilder();

        if (hours > 1) {
            sb.append(hours).append(" ").append(getString(R.string.public_hours));
        } else if (hours > 0) {
            sb.append(hours).append(" ").append(getString(R.string.public_hour2));
        }

        if (minutes > 1) {
            sb.append(sb.length() > 0 ? " " : "").append(minutes).append(" ").append(getString(R.string.public_mins));
        } else if (minutes > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(minutes).append(" ").append(getString(R.string.public_min));
        }
        return sb.toString();
    }

    private void registerResultListener() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleResult
        );
    }

    private void launcher() {
        Intent intent = new Intent(activity, PresenceTempSelectActivity.class);
        intent.putExtra("data", presenceStatus);
        launcher.launch(intent);
    }

    private void handleResult(ActivityResult result) {
        // A cancelled picker leaves params, icon and message untouched.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            PresenceOption extra = IntentUtils.getExtra(data, "data", PresenceOption.class);
            params.put("temporary_presence_status", extra.getCode());

            presenceIcon.setImageResource(extra.getIconRes());
            presenceText.setText(extra.getText());
            // Replaces the message box with the text saved for the new status, discarding anything
            // typed for the previous one.
            loadPresence(extra.getCode());
        }
    }

    private void setExpireTime(String hourStr, String minuteStr) {
        String expireTime = formatDuration(Integer.parseInt(hourStr), Integer.parseInt(minuteStr));
        // A zero duration gives an empty label; the toast is shown and the earlier duration stays
        // in params.
        if (TextUtils.isEmpty(expireTime)) {
            showToast(R.string.settings_presence_temporary_time);
            return;
        }

        // Example: "1" and "30" give 3600 + 1800 = 5400 seconds.
        long seconds = Integer.parseInt(hourStr) * 3600L + Integer.parseInt(minuteStr) * 60L;

        // Becomes the starting value the next time the popup opens.
        this.expireTime = TimeUtil.getTimeString(seconds * 1000);

        // Shows the local label from formatDuration, which shadows the expireTime field.
        tvExpireTime.setText(expireTime);
        params.put("temporary_seconds", seconds);
    }

    private void showTimePicker() {
        // Built non-cancelable and not closed by an outside touch; its callback passes the hour
        // and minute strings to setExpireTime.
        new Popup.PopupBuilder(activity).setCancelable(Boolean.FALSE).setCanceledOnTouchOutside(false).setAnimated(true)
            .setContentView(new TimeTempSelectorPopupView(activity, expireTime, this::setExpireTime)).show();
    }

}
