/*
 * Builds the advanced settings screen and connects each control to where its value lives: local
 * preferences, the native SDK, server calls run on BackgroundTask, and the AutoAnswerConfig and
 * ConfigSyncManager singletons. findView is the entry point. It loads the current values into the
 * views, then installs listeners, registers with EventBus and the activity-result launcher, and
 * sets up auto answer, so views must be bound before setListener uses them. Server-backed toggles
 * show a progress dialog and run the call off the main thread; on failure they flip the checkbox
 * back so it matches the stored state. Presence change events refresh the all-busy box, and
 * onResume refreshes the auto-answer views.
 */
package com.jaltalin.linkus.business.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.presence.RingTimeoutActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.PSeriesUserInfo;

import app.call.PermissionManager;
import app.call.PresenceManager;
import app.call.LoginManager;
import app.call.SettingConfManager;
import app.extension.sync.ExtensionManager;
import app.manager.ErrorReporter;

import event.PresenceChangeEvent;

import database.AppDatabase;
import v4.DownloadHelper;

import config.AutoAnswerConfig;

import log.Logger;

import config.ConfigSyncManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingAdvanceOptionsActivity extends ToolBarActivity {

    /**
     * Label showing the combined size of the log, crash, report and upload folders; tapping it
     * offers to clear the cache.
     */
    private TextView cacheText;
    private RelativeLayout ringOutLayout;
    private TextView ringOutText;
    /**
     * Package-private so that CallKitPermissionCallback can untick it when the permission is
     * refused.
     */
    CheckBox callKitCheck; 
    private TextView autoSwitchText;
    private CheckBox allBusyCheck;
    private CheckBox ipDefenseCheck;
    /**
     * True when LoginManager reports a supported server; the ring-out row is then hidden and
     * updateRingTimeout returns at once.
     */
    private boolean ringOutDisabled;
    /**
     * Ring timeout in seconds, shown in the ring-out row and passed to RingTimeoutActivity as
     * "number". It is -1 until loaded, and a stored -1 is shown as 30.
     */
    private int ringTimeout = -1;
    private CheckBox callWaitingCheck;
    private ActivityResultLauncher<Intent> ringTimeoutLauncher;

    private CheckBox autoAnswerCheck, autoAnswerToneCheck, autoAnswerPagingCheck, autoAnswerPagingToneCheck, pagingBargeCheck;
    private ConstraintLayout autoAnswerContainer, autoAnswerPagingContainer;
    private TextView autoAnswerRingValue;
    /**
     * Snapshots of the two auto-answer containers' constraints, taken in initAutoAnswer, then
     * edited and reapplied so sub-rows animate in and out.
     */
    private final ConstraintSet autoAnswerConstraints = new ConstraintSet();
    private final ConstraintSet autoAnswerPagingConstraints = new ConstraintSet();


    /**
     * Passes the screen layout and toolbar title to ToolBarActivity.
     */
    public SettingAdvanceOptionsActivity() {
        super(R.layout.activity_advance_options, R.string.setting_advance);
    }

    /**
     * Asks for confirmation first; only the OK button clears anything.
     */
    private void clearCache() {


        // 是否清空缓存
        DialogUtils.showDialog(this, 0, R.string.setting_clear_cache, R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
            // Only the log and crash folders are removed here, together with the download cache.
            FileUtils2.deleteFolder(ErrorReporter.getLogPath(), true);
            FileUtils2.deleteFolder(ErrorReporter.getCrashPath(), true);

            DownloadHelper.getConfig().getCache().clear();

            // After LoginManager resets the PBX, the SDK login is run again with the current
            // network type.
            LoginManager.getInstance().resetPbx(false);
            AppSdk.cacheLogin(NetworkUtils2.getNetworkType(this));

            // Clearing and then appending rebuilds the label with a fixed "(0B)" instead of
            // measuring the folders again.
            cacheText.setText("");
            cacheText.append(getResources().getString(R.string.setting_clear_cache) + "(0B)");
            dialog.dismiss();
        }, null, true);


    }


    /**
     * 构建设置全忙模式的JSON请求体
     *
     * @param mode 全忙模式（0关闭 1打开）
     * @return JSON字符串
     */
    @NonNull
    private String buildBusyModeJson(int mode) {
        JSONObject json = new JSONObject();
        json.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
        json.put("enb_all_busy_mode", mode);
        return json.toJSONString();
    }

    //刷新全忙状态
    private void updateAllBusyState() {
        // Without an API version from LoginManager, the all-busy checkbox is left as it is.
        if (!LoginManager.getInstance().hasApiVersion()) {
            return;
        }
        PSeriesUserInfo psUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
        // No cached presence yet: refresh it off the main thread behind a progress dialog, then
        // set the box from the refreshed info.
        if (psUserInfo == null) {
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(R.string.public_loading);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    PresenceManager.getInstance().refreshPresence();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    closeProgressDialogDelay();
                    PSeriesUserInfo myInfo = PresenceManager.getInstance().getCurrentUserInfo();
                    // If the refresh still yields no info, the checkbox keeps its current state.
                    if (myInfo != null) {
                        allBusyCheck.setChecked(myInfo.getEnb_all_busy_mode() == 1);
                    }
                }
            }.executeParallel();
            return;
        }
        PSeriesUserInfo myInfo = PresenceManager.getInstance().getCurrentUserInfo();
        // Only the value 1 counts as on; any other value unticks the box.
        allBusyCheck.setChecked(myInfo.getEnb_all_busy_mode() == 1);
    }

    /**
     * Called from findView and again on every onResume, so each return to the screen re-reads
     * AutoAnswerConfig and resets these views, for example after AutoAnswerRingActivity changes
     * the ring count.
     */
    private void initAutoAnswer() {
        CardView autoAnswerCv = findViewById(R.id.cv_auto_answer);

        autoAnswerContainer = findViewById(R.id.cl_auto_answer_container);
        // The snapshot is taken before visibilities are set below. The listeners in
        // setAutoAnswerListeners edit this snapshot and apply it, so it must exist before they
        // fire.
        autoAnswerConstraints.clone(autoAnswerContainer);
        autoAnswerCheck = findViewById(R.id.cb_auto_answer);
        autoAnswerToneCheck = findViewById(R.id.cb_auto_answer_tone);
        autoAnswerRingValue = findViewById(R.id.tv_auto_answer_ring_value);

        CardView autoAnswerPagingCv = findViewById(R.id.cv_auto_answer_paging);
        autoAnswerPagingContainer = findViewById(R.id.cl_auto_answer_paging_container);
        autoAnswerPagingConstraints.clone(autoAnswerPagingContainer);
        autoAnswerPagingCheck = findViewById(R.id.cb_auto_answer_paging);
        autoAnswerPagingToneCheck = findViewById(R.id.cb_auto_answer_paging_tone);
        pagingBargeCheck = findViewById(R.id.cb_paging_barge);

        // A single support check shows or hides both auto-answer cards together.
        if (AutoAnswerConfig.getInstance().isAutoAnswerSupported()) {
            autoAnswerCv.setVisibility(View.VISIBLE);
            autoAnswerPagingCv.setVisibility(View.VISIBLE);
        } else {
            autoAnswerCv.setVisibility(View.GONE);
            autoAnswerPagingCv.setVisibility(View.GONE);
        }

        boolean autoAnswerEnable = AutoAnswerConfig.getInstance().isAutoAnswerEnabled();
        autoAnswerCheck.setChecked(autoAnswerEnable);
        // The tone and ring rows are visible only while auto answer is on. The paging tone and
        // barge rows below follow paging auto answer in the same way.
        findViewById(R.id.cl_auto_answer_tone).setVisibility(autoAnswerEnable ? View.VISIBLE : View.GONE);
        findViewById(R.id.cl_auto_answer_ring).setVisibility(autoAnswerEnable ? View.VISIBLE : View.GONE);

        boolean autoAnswerToneEnable = AutoAnswerConfig.getInstance().isAutoAnswerToneEnabled();
        autoAnswerToneCheck.setChecked(autoAnswerToneEnable);

        int autoAnswerRing = AutoAnswerConfig.getInstance().getAutoAnswerRing();
        // The ring count is shown as a bare number, so 3 becomes "3".
        autoAnswerRingValue.setText(autoAnswerRing + "");

        boolean autoAnswerPagingEnable = AutoAnswerConfig.getInstance().isAutoAnswerPagingEnabled();
        autoAnswerPagingCheck.setChecked(autoAnswerPagingEnable);
        findViewById(R.id.cl_auto_answer_paging_tone).setVisibility(autoAnswerPagingEnable ? View.VISIBLE : View.GONE);
        findViewById(R.id.cl_paging_barge).setVisibility(autoAnswerPagingEnable ? View.VISIBLE : View.GONE);

        boolean autoAnswerPagingToneEnable = AutoAnswerConfig.getInstance().isAutoAnswerPagingToneEnabled();
        autoAnswerPagingToneCheck.setChecked(autoAnswerPagingToneEnable);

        boolean pagingBargeEnable = AutoAnswerConfig.getInstance().isPagingBargeEnabled();
        pagingBargeCheck.setChecked(pagingBargeEnable);
    }

    private void initCallWaiting() {
        // The box shows the stored call-waiting setting, but is disabled and drawn at half opacity
        // when permission 14 is missing.
        callWaitingCheck.setChecked(AutoAnswerConfig.getInstance().isCallWaitingEnabled());

        boolean canCallSecond = permission.PermissionManager.getInstance().hasPermission(14);
        callWaitingCheck.setEnabled(canCallSecond);
        callWaitingCheck.setAlpha(canCallSecond ? 1f : 0.5f);
    }

    private void initEmergency() {
        // When emergency is unsupported, the row and its tip are hidden and no listener is
        // attached.
        if (ConfigSyncManager.getInstance().isEmergencySupported()) {
            findViewById(R.id.cl_setting_emergency).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_setting_emergency_tip).setVisibility(View.VISIBLE);
            CheckBox emergencyCheck = findViewById(R.id.cb_setting_emergency);
            boolean emergencySwitch = ConfigSyncManager.getInstance().isEmergencyEnabled();
            emergencyCheck.setChecked(emergencySwitch);
            emergencyCheck.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The new value is the inverse of the stored setting, not of the box, and the
                    // box is then forced to match, so the view cannot drift from
                    // ConfigSyncManager.
                    boolean enabled = !ConfigSyncManager.getInstance().isEmergencyEnabled();
                    ConfigSyncManager.getInstance().setEmergencyEnabled(enabled);
                    emergencyCheck.setChecked(enabled);
                }
            });
        } else {
            findViewById(R.id.cl_setting_emergency).setVisibility(View.GONE);
            findViewById(R.id.tv_setting_emergency_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void findView() {
        // The size label sums four folders (log, crash, report and upload) and formats the total
        // once.
        String cacheSize = FileUtils2.formatFileSize((FileUtils2.getFolderSize(ErrorReporter.getLogPath())
                + FileUtils2.getFolderSize(ErrorReporter.getCrashPath()) + FileUtils2.getFolderSize(ErrorReporter.getReportPath())
                + FileUtils2.getFolderSize(ErrorReporter.getUploadPath())));

        cacheText = findViewById(R.id.setting_cache_tv);

        // Clearing and then appending builds the label as the clear-cache text followed by
        // "(size)".
        cacheText.setText("");
        cacheText.append(getResources().getString(R.string.setting_clear_cache) + "(" + cacheSize + ")");

        callKitCheck = findViewById(R.id.cb_setting_call_kit);
        allBusyCheck = findViewById(R.id.cb_all_busy);
        // The call kit row and its divider appear only on Android 8.0 (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.divider_call_kit).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_setting_call_kit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider_call_kit).setVisibility(View.GONE);
            findViewById(R.id.rl_setting_call_kit).setVisibility(View.GONE);
        }

        ipDefenseCheck = findViewById(R.id.cb_setting_ip_define);
        // IP defense is stored as an int: 1 means on, and anything else, default 0, means off.
        int ipDefense = SpUtils.getInt("ip_defense", 0);
        ipDefenseCheck.setChecked(ipDefense == 1);
        // Checked before setListener attaches onCallKitToggled, so restoring the saved state does
        // not open the confirmation dialog.
        if (SpUtils.getBoolean(activity, "Call_kit", false)) {
            callKitCheck.setChecked(true);
        }


        ringOutLayout = findViewById(R.id.rl_ring_out);
        // Must be set before updateRingTimeout(false) below, which returns early when this is
        // true.
        ringOutDisabled = LoginManager.getInstance().isSupportedServer();
        if (ringOutDisabled) {
            ringOutLayout.setVisibility(View.GONE);
        } else {
            ringOutLayout.setVisibility(View.VISIBLE);
        }

        ringOutText = findViewById(R.id.tv_ring_out);

        callWaitingCheck = findViewById(R.id.cb_call_waiting);
        initCallWaiting();

        // The initial value comes from local configuration, not from the server.
        updateRingTimeout(false);


        autoSwitchText = findViewById(R.id.setting_auto_switch_tv);
        // Multi-call support decides whether the auto switch row is visible. Permission 15
        // separately decides whether it is clickable and shows the arrow.
        if (LoginManager.getInstance().isMultiCallSupported()) {
            autoSwitchText.setVisibility(View.VISIBLE);
        } else {
            autoSwitchText.setVisibility(View.GONE);
        }
        if (permission.PermissionManager.getInstance().hasPermission(15)) {
            autoSwitchText.setEnabled(true);
            autoSwitchText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
        } else {
            autoSwitchText.setEnabled(false);
            autoSwitchText.setCompoundDrawablesRelative(null, null, null, null);
        }


        // The views above are bound before setListener uses them. registerResultLauncher fills
        // ringTimeoutLauncher, which the ring-out click handler from setListener launches.
        updateAllBusyState();
        initEmergency();
        setListener();

        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        registerResultLauncher();
        initAutoAnswer();
        setAutoAnswerListeners();
    }

    /**
     * Delivered on the main thread, so the checkbox can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChangeEvent(PresenceChangeEvent event) {
        updateAllBusyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in findView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the auto-answer values and re-clones the constraint snapshots each time the
        // screen becomes visible.
        initAutoAnswer();
    }

    public void setListener() {
        cacheText.setOnClickListener(v -> clearCache());
        findViewById(R.id.tv_setting_outbound).setOnClickListener(v -> {
            startActivity(new Intent(activity, SettingPrefixActivity.class));
        });
        // IP defense and call kit use checked-change listeners, so they also fire on a
        // programmatic setChecked. The other controls use click listeners, which fire only on user
        // taps.
        ipDefenseCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onIpDefenseChanged(buttonView, isChecked));
        callKitCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onCallKitToggled(buttonView, isChecked));
        ringOutLayout.setOnClickListener(v1 -> {
            Intent intent = new Intent(activity, RingTimeoutActivity.class);
            // Passes the current ringTimeout; a RESULT_OK return makes the launcher callback
            // reload the value from the server.
            intent.putExtra("number", ringTimeout);
            ringTimeoutLauncher.launch(intent);
        });
        callWaitingCheck.setOnClickListener(v -> onCallWaitingClick(v));
        autoSwitchText.setOnClickListener(view -> {
            SettingAutoSwitchActivity.start(activity);
        });

        // The box has already toggled when onClick runs, so isChecked gives the requested new
        // state.
        allBusyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BackgroundTask<Void, Void, java.lang.Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(R.string.public_loading);
                    }

                    @Override
                    protected java.lang.Integer doInBackground(Void... voids) {
                        // Sends the all-busy mode through the SDK on a worker thread; a result
                        // code of 0 means success.
                        return AppSdk.updatePSeriesPersonalInfo(buildBusyModeJson(allBusyCheck.isChecked() ? 1 : 0)).getCode();
                    }

                    @Override
                    protected void onPostExecute(java.lang.Integer code) {
                        super.onPostExecute(code);
                        closeProgressDialog();
                        // Any nonzero code flips the box back. Example: the user ticks it, the
                        // call returns 1, and the box is unticked again.
                        if (code == 0) {
                            showToast(R.string.public_succeed);
                        } else {
                            boolean isChecked = allBusyCheck.isChecked();
                            // setChecked does not fire click listeners, so flipping the box here
                            // does not send another request.
                            allBusyCheck.setChecked(!isChecked);
                            showToast(R.string.public_failed);
                        }
                    }
                }.executeParallel();
            }
        });

    }

    /**
     * Saves the choice to preferences and pushes it to the native SDK, 1 for on and 0 for off.
     */
    private static void onIpDefenseChanged(CompoundButton buttonView, boolean isChecked) {
        SpUtils.putInt("ip_defense", isChecked ? 1 : 0);
        AppSdk3.setIpDefense(isChecked ? 1 : 0);
    }

    /**
     * Turning on first shows a confirmation dialog. Turning off disables call kit at once and
     * stores false.
     */
    private void onCallKitToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String tip = getString(R.string.setting_advance_tip_bluetooth, getString(com.tencent.bugly.R.string.app_name));
            builder.setTitle(ColorTextUtils.getColorText(this, getString(R.string.public_tip), R.color.text_title)).setMessage(tip).setPositiveButton(R.string.public_ok, (dialog, which) -> {
                // On Android 12 (API 31) and later, READ_PHONE_NUMBERS is requested first and
                // CallKitPermissionCallback finishes enabling. Earlier versions run the same three
                // steps directly here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionManager.getInstance().requestPermissions(activity, new CallKitPermissionCallback(this), Manifest.permission.READ_PHONE_NUMBERS);
                } else {
                    FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_enable_callkit", null);
                    com.jaltalin.linkus.callkit.CallKitHelper.enable(activity);
                    SpUtils.putValue(activity, "Call_kit", true);
                }
                dialog.dismiss();
            }).setNegativeButton(R.string.call_cancel, (dialog, which) -> {
                // Unticking re-enters this listener with false, which also disables call kit and
                // stores false.
                callKitCheck.setChecked(false);
                dialog.dismiss();
            });
            Dialog dialog = builder.create();
            dialog.show();
            // Cancelling with back or an outside tap counts as declining and unticks the box the
            // same way.
            dialog.setOnCancelListener(dialogInterface -> callKitCheck.setChecked(false));
        } else {
            com.jaltalin.linkus.callkit.CallKitHelper.disable();
            SpUtils.putValue(activity, "Call_kit", false);
        }
    }

    private void onCallWaitingClick(View v) {
        callWaitingCheck.setChecked(callWaitingCheck.isChecked() ? true : false);


        // Saves the box's state after the click into AutoAnswerConfig.
        AutoAnswerConfig.getInstance().setCallWaitingEnabled(callWaitingCheck.isChecked() ? true : false);

    }

    private void registerResultLauncher() {

        // Only RESULT_OK triggers a reload from the server; any other result keeps the value
        // shown.
        ringTimeoutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                updateRingTimeout(true);
            }
        });
    }

    private void setAutoAnswerListeners() {
        // Each auto-answer toggle follows one pattern. It captures the clicked state, saves it off
        // the main thread, then sets the box to that state if the save returned true, or to its
        // opposite if false.
        autoAnswerCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                boolean isChecked = autoAnswerCheck.isChecked();
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return AutoAnswerConfig.getInstance().setAutoAnswerEnabled(isChecked);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeProgressDialog();
                        // Example: the user ticks the box (isChecked true), the save returns
                        // false, and the box ends up unticked.
                        autoAnswerCheck.setChecked(aBoolean ? isChecked : !isChecked);

                        // Sub-row visibility follows the final box state, not the request, and is
                        // animated by applying the edited snapshot.
                        if (autoAnswerCheck.isChecked()) {
                            autoAnswerConstraints.setVisibility(R.id.cl_auto_answer_tone, View.VISIBLE);
                            autoAnswerConstraints.setVisibility(R.id.cl_auto_answer_ring, View.VISIBLE);
                        } else {
                            autoAnswerConstraints.setVisibility(R.id.cl_auto_answer_tone, View.GONE);
                            autoAnswerConstraints.setVisibility(R.id.cl_auto_answer_ring, View.GONE);
                        }
                        TransitionManager.beginDelayedTransition(autoAnswerContainer);
                        autoAnswerConstraints.applyTo(autoAnswerContainer);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.executeParallel();
            }
        });
        autoAnswerToneCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                boolean isChecked = autoAnswerToneCheck.isChecked();
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return AutoAnswerConfig.getInstance().setAutoAnswerToneEnabled(isChecked);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeProgressDialog();
                        autoAnswerToneCheck.setChecked(aBoolean ? isChecked : !isChecked);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.executeParallel();
            }
        });
        autoAnswerRingValue.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Opens AutoAnswerRingActivity with the stored ring count. The new value appears
                // when onResume reruns initAutoAnswer.
                int ringTimeout = AutoAnswerConfig.getInstance().getAutoAnswerRing();
                AutoAnswerRingActivity.start(activity, ringTimeout);
            }
        });

        autoAnswerPagingCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                boolean isChecked = autoAnswerPagingCheck.isChecked();
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return AutoAnswerConfig.getInstance().setAutoAnswerPagingEnabled(isChecked);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeProgressDialog();
                        autoAnswerPagingCheck.setChecked(aBoolean ? isChecked : !isChecked);

                        // As with auto answer, the paging tone and barge rows follow the final
                        // state of the paging box.
                        if (autoAnswerPagingCheck.isChecked()) {
                            autoAnswerPagingConstraints.setVisibility(R.id.cl_auto_answer_paging_tone, View.VISIBLE);
                            autoAnswerPagingConstraints.setVisibility(R.id.cl_paging_barge, View.VISIBLE);
                        } else {
                            autoAnswerPagingConstraints.setVisibility(R.id.cl_auto_answer_paging_tone, View.GONE);
                            autoAnswerPagingConstraints.setVisibility(R.id.cl_paging_barge, View.GONE);
                        }
                        TransitionManager.beginDelayedTransition(autoAnswerPagingContainer);
                        autoAnswerPagingConstraints.applyTo(autoAnswerPagingContainer);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.executeParallel();
            }
        });

        autoAnswerPagingToneCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                boolean isChecked = autoAnswerPagingToneCheck.isChecked();
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return AutoAnswerConfig.getInstance().setAutoAnswerPagingToneEnabled(isChecked);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeProgressDialog();
                        autoAnswerPagingToneCheck.setChecked(aBoolean ? isChecked : !isChecked);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.executeParallel();
            }
        });

        pagingBargeCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                boolean isChecked = pagingBargeCheck.isChecked();
                new BackgroundTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return AutoAnswerConfig.getInstance().setPagingBargeEnabled(isChecked);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        closeProgressDialog();
                        pagingBargeCheck.setChecked(aBoolean ? isChecked : !isChecked);
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog();
                    }
                }.executeParallel();
            }
        });
    }

    // fromServer: query the ring timeout from the server, otherwise use the locally stored value
    private void updateRingTimeout(boolean fromServer) {
        // Nothing is loaded when ring-out is hidden, so ringTimeout stays at -1.
        if (ringOutDisabled) {
            return;
        }
        if (fromServer) {
            new BackgroundTask<Void, Void, String>() {
                @Override
                protected void onCancelled(String s) {
                    super.onCancelled(s);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // Reads the ring timeout from the SDK on a worker thread.
                    String ringTimeOut = AppSdk.getRingTimeOutBlock();
                    return ringTimeOut;
                }

                @Override
                protected void onPostExecute(String ringTimeOut) {
                    Logger.info("setRingTimeout ringTimeOut ==" + ringTimeOut);
                    // An empty result keeps the old value and label. Otherwise the string is
                    // parsed as whole seconds, so "45" is shown as "45s".
                    if (!TextUtils.isEmpty(ringTimeOut)) {
                        ringTimeout = java.lang.Integer.parseInt(ringTimeOut);
                        ringOutText.setText(ringTimeout + "s");
                    }
                }
            }.executeParallel();
        } else {
            ringTimeout = SettingConfManager.getInstance().getRingTimeout();
            // A -1 from SettingConfManager means unset and becomes 30, shown as "30s".
            ringTimeout = ringTimeout == -1 ? 30 : ringTimeout;
            ringOutText.setText(ringTimeout + "s");
        }
    }

}
