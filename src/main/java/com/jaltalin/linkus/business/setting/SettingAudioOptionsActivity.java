/*
 * Builds the audio settings screen and keeps each control in step with stored preferences and the
 * native audio SDK. findView looks up the views and snapshots the bottom constraint layout into a
 * ConstraintSet. It then runs initIce, initData, initAudioDebug and initNetworkTip, and calls
 * setListener last, so checkbox states restored from storage are set before any change listener
 * exists and trigger no callbacks. After that, user changes go through the listeners, which write
 * the preference, push the value to AppSdk3 or AppSdk2, and revert the control when the SDK or a
 * sync reports failure. onResume refreshes the labels that screens opened from here can change.
 */
package com.jaltalin.linkus.business.setting;

import android.content.DialogInterface;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import app.call.FloatWindowHelper;
import app.call.LoginManager;
import app.call.RingtoneHelper;
import app.codec.CodecManager;

import cloud.aioc.defaultdialer.R;

import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;
import com.jaltalin.linkus.business.setting.codec.SettingCodecActivity;
import com.jaltalin.linkus.business.setting.quality.NetworkTipManager;
import com.jaltalin.linkus.business.setting.quality.NetworkTipsActivity;
import com.jaltalin.linkus.business.setting.ring.SettingRingtoneActivity;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import generalconfig.GeneralConfigManager;

import log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SettingAudioOptionsActivity extends ToolBarActivity {

    /**
     * Gain multipliers in seek-bar tick order; index i sits at progress i*20, so the six levels
     * span progress 0 to 100. gainLabels gives the tick text for the same index, e.g. index 3 is
     * gain 4f shown as 50.
     */
    private final Float[] gainLevels = {0.5f, 1f, 2f, 4f, 6f, 8f};
    private final String[] gainLabels = {"-25", "0", "25", "50", "100", "200"};
    /**
     * Cloned from bottomLayout in findView; initData and onAgcToggled change visibilities on this
     * copy and apply it back, so it must be cloned before either of them runs.
     */
    private final ConstraintSet constraints = new ConstraintSet();
    private ConstraintLayout bottomLayout;
    private CheckBox dialToneCheckBox;
    private CheckBox iceCheckBox;
    private CheckBox webrtcCheckBox;
    private CheckBox agcCheckBox;
    private TickSeekBar speakerGainSeekBar;
    private TickSeekBar microphoneGainSeekBar;
    private TextView codecText;
    private CheckBox soundQualityCheckBox;
    private LinearLayout codecLayout;
    private TextView networkTipText;

    private CheckBox vibrationCheckBox;
    private TextView ringtoneText;

    public SettingAudioOptionsActivity() {
        super(R.layout.activity_audio_options, R.string.setting_audio_option);
    }

    /**
     * The checkbox always reflects the stored config value, but the row, its description and
     * divider appear only when the login result reports lcsLogin "yes" and the server flag is
     * positive; the default -1 keeps them hidden.
     */
    private void initIce() {
        TextView iceText = findViewById(R.id.tv_name_ice);
        iceCheckBox = findViewById(R.id.cb_ice);
        int enbIceSupport = SpUtils.getGlobalInt("server_support_ice", -1);
        String enbIce = GeneralConfigManager.getInstance().getEnbIce();
        iceCheckBox.setChecked(Objects.equals(enbIce, "yes"));
        if ("yes".equals(LoginManager.getInstance().getLoginResultModel().getLcsLogin())
                && enbIceSupport > 0) {
            findViewById(R.id.tv_ice_description).setVisibility(View.VISIBLE);
            findViewById(R.id.line_divider4).setVisibility(View.VISIBLE);
            iceText.setVisibility(View.VISIBLE);
            iceCheckBox.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_ice_description).setVisibility(View.GONE);
            findViewById(R.id.line_divider4).setVisibility(View.GONE);
            iceText.setVisibility(View.GONE);
            iceCheckBox.setVisibility(View.GONE);
        }
    }

    private void initNetworkTip() {
        if (NetworkTipManager.getInstance().isShowNetworkTip()) {
            findViewById(R.id.cv_network_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_network_tip_description).setVisibility(View.VISIBLE);
            networkTipText.setText(NetworkTipManager.getInstance().getNetworkTip());
            findViewById(R.id.ll_network_tip).setOnClickListener(this::onNetworkTipClick);
        }
    }

    /**
     * Runs before setListener, so restoring the checked state from the local_record preference
     * does not open the confirmation dialog.
     */
    private void initAudioDebug() {
        TextView audioDebugText = findViewById(R.id.tv_name_audio_debug);
        View line5 = findViewById(R.id.line_divider5);
        audioDebugText.setVisibility(View.VISIBLE);
        soundQualityCheckBox.setVisibility(View.VISIBLE);
        line5.setVisibility(View.VISIBLE);
        String localRecordSwitch = SpUtils.getString(activity, "local_record", "no");
        if ("yes".equals(localRecordSwitch)) {
            soundQualityCheckBox.setChecked(true);
        }
    }

    /**
     * Fills the five track sections between the six ticks with a single divider color.
     */
    private boolean fillSpeakerTrackColors(int[] colors) {
        colors[0] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[1] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[2] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[3] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[4] = ContextCompat.getColor(activity, R.color.divider_line_color);
        return true;
    }

    /**
     * Same five-section fill as fillSpeakerTrackColors, applied to the microphone bar.
     */
    private boolean fillMicrophoneTrackColors(int[] colors) {
        colors[0] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[1] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[2] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[3] = ContextCompat.getColor(activity, R.color.divider_line_color);
        colors[4] = ContextCompat.getColor(activity, R.color.divider_line_color);
        return true;
    }

    /**
     * While the floating call window is shown, opening the ringtone screen is refused with a
     * toast.
     */
    private void onRingtoneClick(View view) {
        if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            ToastUtils.showTip(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持该操作");
            return;
        }
        SettingRingtoneActivity.launch(activity);
    }

    private void onNetworkTipClick(View view) {
        NetworkTipsActivity.launch(activity);
    }

    /**
     * Restores every control from preferences before any listener is attached, so none of these
     * setChecked calls reach the toggle handlers.
     */
    private void initData() {
        int dialTone = SpUtils.getInt(activity, "dialpadtones");
        // Only the stored value 101 means off; 100 or any other value, including whatever getInt
        // returns for a missing key, leaves the dial tone checked.
        dialToneCheckBox.setChecked(dialTone != 101);

        boolean vibration = SpUtils.getGlobalBoolean("vibration");
        vibrationCheckBox.setChecked(vibration);

        // Besides restoring the checkbox, this reapplies the stored WebRTC mode to the SDK (3 for
        // on, 0 for off); the returned result is not checked here.
        if (SpUtils.getGlobalBoolean("webrtc")) {
            webrtcCheckBox.setChecked(true);
            AppSdk3.setWebrtcValue(3, 20);
        } else {
            webrtcCheckBox.setChecked(false);
            AppSdk3.setWebrtcValue(0, 20);
        }
        // The stored agc flag is the inverse of the checkbox. True, the default, leaves the box
        // unchecked and hides both gain bars with their labels and divider; false checks the box
        // and shows them.
        boolean isAgcChecked = SpUtils.getBoolean(activity, "agc", true);
        int agcVisibility;
        if (isAgcChecked) {
            agcCheckBox.setChecked(false);
            agcVisibility = View.GONE;
        } else {
            agcCheckBox.setChecked(true);
            agcVisibility = View.VISIBLE;
        }
        constraints.setVisibility(R.id.seekbar_gain_setting, agcVisibility);
        constraints.setVisibility(R.id.seekbar_output_setting, agcVisibility);
        constraints.setVisibility(R.id.line_divider6, agcVisibility);
        constraints.setVisibility(R.id.tv_gain_desc, agcVisibility);
        constraints.setVisibility(R.id.tv_output_desc, agcVisibility);
        TransitionManager.beginDelayedTransition(bottomLayout);
        constraints.applyTo(bottomLayout);

        // Each gain level occupies 20 progress units on the seek bar
        float speakerGain = SpUtils.getFloat(activity, "speaker_gain", 1f);
        // Maps a stored gain back to its tick: 4f is found at index 3 and set as progress 60. A
        // value not in gainLevels falls back to index 0, so the bar shows 0.5f without the
        // preference being rewritten. A non-positive value leaves the bar untouched.
        if (speakerGain > 0) {
            List<Float> gainLevelList = Arrays.asList(gainLevels);
            int indexOf = gainLevelList.indexOf(speakerGain);
            indexOf = indexOf == -1 ? 0 : indexOf;
            float progress = indexOf * 20;
            speakerGainSeekBar.setProgress(progress);
        }

        // Same lookup as for the speaker gain, using the microphone_gain preference.
        float microGain = SpUtils.getFloat(activity, "microphone_gain", 1f);
        if (microGain > 0) {
            List<Float> gainLevelList = Arrays.asList(gainLevels);
            int indexOf = gainLevelList.indexOf(microGain);
            indexOf = indexOf == -1 ? 0 : indexOf;
            float progress = indexOf * 20;
            microphoneGainSeekBar.setProgress(progress);
        }
    }

    private void setListener() {
        vibrationCheckBox.setOnCheckedChangeListener(this::onVibrationToggled);
        dialToneCheckBox.setOnCheckedChangeListener(this::onDialToneToggled);
        codecLayout.setOnClickListener(this::onCodecClick);
        // This is a click listener, not a checked-change listener, so the programmatic reverts in
        // setIceSupport do not start another sync.
        iceCheckBox.setOnClickListener(view -> {
            boolean checked = iceCheckBox.isChecked();
            setIceSupport(checked);
        });
        webrtcCheckBox.setOnClickListener(this::onWebrtcClick);
        agcCheckBox.setOnCheckedChangeListener(this::onAgcToggled);
        speakerGainSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void b(TickSeekBar tickSeekBar) {
                // Map the progress back to the gain level index
                int index = (tickSeekBar.getProgress() + 20) / 20 - 1;
                // With integer division the index works out to progress/20: progress 60 gives
                // (60+20)/20-1 = 3, which is gain 4f. The gain is saved and sent to the SDK as
                // soon as the user stops dragging.
                float gain = gainLevels[index];
                SpUtils.putFloat(activity, "speaker_gain", gain);
                AppSdk3.adjustSpeakerGain(gain);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void c(TickSeekBar seekBar) {

            }
        });
        microphoneGainSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void b(TickSeekBar tickSeekBar) {
                int index = (tickSeekBar.getProgress() + 20) / 20 - 1;
                // Same progress-to-index mapping as the speaker bar, saved under microphone_gain
                // and applied with adjustMicrophoneGain.
                float gain = gainLevels[index];
                SpUtils.putFloat(activity, "microphone_gain", gain);
                AppSdk3.adjustMicrophoneGain(gain);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void c(TickSeekBar seekBar) {

            }
        });
        soundQualityCheckBox.setOnCheckedChangeListener(this::onLocalRecordToggled);
    }

    private void onVibrationToggled(CompoundButton buttonView, boolean isChecked) {
        SpUtils.putBoolean(activity, "vibration", isChecked);
    }

    /**
     * Writes 100 for on and 101 for off, the codes that initData tests against.
     */
    private void onDialToneToggled(CompoundButton buttonView, boolean isChecked) {
        int value = isChecked ? 100 : 101;
        SpUtils.putInt(activity, "dialpadtones", value);
    }

    private void onCodecClick(View view) {
        SettingCodecActivity.start(activity);
    }

    /**
     * The preference is written before the SDK result is checked. On a nonzero result both the
     * checkbox and the stored flag are flipped back: turning the option on calls setWebrtcValue(3,
     * 20) and stores true, and if that call returns nonzero the box is unchecked and false is
     * stored.
     */
    private void onWebrtcClick(View view) {
        boolean on = webrtcCheckBox.isChecked();
        int value = on ? 3 : 0;
        int result = value == 0 ? AppSdk3.setWebrtcValue(0, 20) : AppSdk3.setWebrtcValue(3, 20);
        if (value == 0) {
            SpUtils.putBoolean(activity, "webrtc", false);
        } else {
            SpUtils.putBoolean(activity, "webrtc", true);
        }
        // Revert the switch and the stored value when the SDK rejects the change
        if (result != 0) {
            webrtcCheckBox.setChecked(!webrtcCheckBox.isChecked());
            SpUtils.putBoolean(activity, "webrtc", value == 0);
        }
    }

    /**
     * Checking the box calls agcSetting(0) and reapplies the saved speaker and microphone gains.
     * Unchecking resets both gains to 1f before calling agcSetting(1). The gain bars are shown
     * only while the box is checked, and the preference stores the inverse of the box, matching
     * how initData reads it.
     */
    private void onAgcToggled(CompoundButton buttonView, boolean isChecked) {
        TransitionManager.beginDelayedTransition(bottomLayout);
        int agcVisibility;
        if (isChecked) {
            AppSdk3.agcSetting(0);
            float speakerGain = SpUtils.getFloat(activity, "speaker_gain", 1f);
            float microphoneGain = SpUtils.getFloat(activity, "microphone_gain", 1f);
            AppSdk3.adjustSpeakerGain(speakerGain);
            AppSdk3.adjustMicrophoneGain(microphoneGain);
            agcVisibility = View.VISIBLE;
        } else {
            AppSdk3.adjustSpeakerGain(1f);
            AppSdk3.adjustMicrophoneGain(1f);
            AppSdk3.agcSetting(1);
            agcVisibility = View.GONE;
        }
        constraints.setVisibility(R.id.seekbar_gain_setting, agcVisibility);
        constraints.setVisibility(R.id.seekbar_output_setting, agcVisibility);
        constraints.setVisibility(R.id.line_divider6, agcVisibility);
        constraints.setVisibility(R.id.tv_gain_desc, agcVisibility);
        constraints.setVisibility(R.id.tv_output_desc, agcVisibility);
        TransitionManager.beginDelayedTransition(bottomLayout);
        constraints.applyTo(bottomLayout);
        SpUtils.putBoolean(activity, "agc", !isChecked);
    }

    /**
     * While the floating call window is shown, the change is refused and the checkbox goes back to
     * its previous state. Otherwise the ICE setting is synced off the main thread behind a
     * progress dialog, a toast reports the outcome, and the checkbox is reverted when the sync
     * returns false.
     */
    private void setIceSupport(final boolean checked) {
        if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            iceCheckBox.setChecked(!checked);
            ToastUtils.showTip(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持该操作");
            return;
        }

        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return GeneralConfigManager.getInstance().setEnbIceAndSync(checked ? "yes" : "no");
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                closeProgressDialog();
                ToastUtils.show(aBoolean ? R.string.public_succeed : R.string.public_failed);
                if (!aBoolean) iceCheckBox.setChecked(!checked);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
        }.executeParallel();
    }

    /**
     * Checking the box opens a confirmation dialog and recording starts only on OK. Unchecking
     * stops recording with startLocalRecord(0) and stores "no" at once.
     */
    private void onLocalRecordToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(ColorTextUtils.getColoredText(this, getString(R.string.public_tip), R.color.text_title))
                    .setMessage(R.string.setting_audio_debugging_tip)
                    .setPositiveButton(R.string.public_ok, this::onLocalRecordConfirm)
                    .setNegativeButton(R.string.call_cancel, this::onLocalRecordCancel);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Dismissing the dialog by cancelling it, not through its buttons, also unchecks the
            // box.
            dialog.setOnCancelListener(this::onLocalRecordDismiss);
        } else {
            AppSdk2.startLocalRecord(0);
            SpUtils.putString(activity, "local_record", "no");
        }
    }

    private void onLocalRecordConfirm(DialogInterface dialog, int which) {
        AppSdk2.startLocalRecord(1);
        SpUtils.putString(activity, "local_record", "yes");
        dialog.dismiss();
    }

    /**
     * Unchecking here re-enters onLocalRecordToggled with false, which stops recording and stores
     * "no".
     */
    private void onLocalRecordCancel(DialogInterface dialog, int which) {
        soundQualityCheckBox.setChecked(false);
        dialog.dismiss();
    }

    private void onLocalRecordDismiss(DialogInterface dialog) {
        soundQualityCheckBox.setChecked(false);
    }

    /**
     * Track colors, tick texts and the constraint snapshot are set up before the init methods that
     * use them, and setListener runs last.
     */
    @Override
    public void findView() {
        dialToneCheckBox = findViewById(R.id.cb_setting_dial_tone);
        webrtcCheckBox = findViewById(R.id.cb_webrtc_setting);
        agcCheckBox = findViewById(R.id.cb_agc_setting);
        speakerGainSeekBar = findViewById(R.id.seekbar_gain_setting);
        microphoneGainSeekBar = findViewById(R.id.seekbar_output_setting);
        LinearLayout ringtoneLayout = findViewById(R.id.ll_ringtone);
        ringtoneText = findViewById(R.id.tv_ringtone);
        vibrationCheckBox = findViewById(R.id.cb_vibration);
        codecText = findViewById(R.id.tv_setting_codec);
        codecLayout = findViewById(R.id.ll_codec);
        soundQualityCheckBox = findViewById(R.id.cb_setting_sound_quality);

        speakerGainSeekBar.customSectionTrackColor(this::fillSpeakerTrackColors);
        microphoneGainSeekBar.customSectionTrackColor(this::fillMicrophoneTrackColors);
        ringtoneLayout.setOnClickListener(this::onRingtoneClick);
        speakerGainSeekBar.customTickTexts(gainLabels);
        microphoneGainSeekBar.customTickTexts(gainLabels);
        bottomLayout = findViewById(R.id.cl_bottom);
        constraints.clone(bottomLayout);
        networkTipText = findViewById(R.id.tv_network_tip);

        initIce();
        initData();
        initAudioDebug();
        initNetworkTip();
        setListener();
    }

    /**
     * Re-read on every resume so that labels changed in the codec, ringtone or network-tip screens
     * show on return. The codec row is shown only when multi-call is supported.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CodecManager.getInstance().isMultiCallSupported()) {
            findViewById(R.id.line_divider3).setVisibility(View.VISIBLE);
            codecLayout.setVisibility(View.VISIBLE);
            codecText.setText(CodecManager.getInstance().getSelectedCodecLabel());
        } else {
            findViewById(R.id.line_divider3).setVisibility(View.GONE);
            codecLayout.setVisibility(View.GONE);
        }

        ringtoneText.setText(RingtoneHelper.getInstance().getDefaultRingtoneName());

        if (NetworkTipManager.getInstance().isShowNetworkTip()) networkTipText.setText(NetworkTipManager.getInstance().getNetworkTip());
    }
}
