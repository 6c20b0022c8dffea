/*
 * Lets the user turn IM message notifications on or off and choose one of two notification
 * options. findView reads the views, then runs initNotifyState for the checkbox, initOptions to
 * build the option models, initOptionAdapter to show them and setListener to handle taps, in that
 * order because each step uses what the one before it set. When the IM service is shown and the
 * call kit is active, the initial states come from the NIM SDK and the stored preferences are
 * rewritten to match; otherwise they are derived from ConversationManager. Changes are sent back
 * through ConversationManager.
 */
package com.jaltalin.linkus.business.setting.messagenotification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.brand.RegionBrandInfo;
import app.call.ConversationManager;

import notification.MessageNotifyAdapter;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.MsgNotifyOptionModel;

import callback.NotifyCallback;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

import log.Logger;

/**
 * IM notification
 */
public class SettingMessageNotificationActivity extends ToolBarActivity implements CancelAdapt {

    /**
     * Holds two entries, "0" and "1", added by initOptions; a row's index here matches the
     * position passed to onOptionSelected.
     */
    private final ArrayList<MsgNotifyOptionModel> optionModels = new ArrayList<>();
    private CheckBox cbMsgNotify;
    private ListView lvMsgNotify;
    private MessageNotifyAdapter messageNotifyAdapter;
    private TextView msnotification_tv_msg_sound;


    public SettingMessageNotificationActivity() {
        super(R.layout.activity_setting_message_notification, R.string.setting_imnotify);
    }

    private void initOptions() {
        boolean isOpen;
        // With the IM service shown and the call kit active, the live multiport push flag from the
        // SDK decides the state.
        if (ImCache.isShowIm() && App.getInstance().isCallKitActive()) {
            isOpen = NIMClient.getService(SettingsService.class).isMultiportPushOpen();
            // The stored web-online preference is kept as the inverse of isOpen: when the two are
            // equal it is rewritten to !isOpen, so isOpen true with a stored true becomes a stored
            // false.
            if (isOpen == ConversationManager.getInstance().isMsgNotifyWebOnline()) {
                SpUtils.putBoolean("msg_notify_webonline", !isOpen);
            }
        } else {
            // Without the SDK, the state is the inverse of the stored web-online preference.
            isOpen = !ConversationManager.getInstance().isMsgNotifyWebOnline();
        }
        // Exactly one option is checked: "1" when isOpen, "0" otherwise.
        if (isOpen) {
            optionModels.add(new MsgNotifyOptionModel("0", false));
            optionModels.add(new MsgNotifyOptionModel("1", true));
        } else {
            optionModels.add(new MsgNotifyOptionModel("0", true));
            optionModels.add(new MsgNotifyOptionModel("1", false));
        }
    }

    /**
     * init option list
     */
    private void initOptionAdapter() {
        messageNotifyAdapter = new MessageNotifyAdapter(this, optionModels);
        lvMsgNotify.setAdapter(messageNotifyAdapter);
        messageNotifyAdapter.notifyDataSetChanged();
    }

    /**
     * init message notify check
     */
    private void initNotifyState() {
        boolean isChecked;


        // A saved "msg_notify" value wins; the SDK or ConversationManager is consulted only when
        // nothing has been stored yet.
        if (SpUtils.contains("msg_notify")) {
            isChecked = SpUtils.getBoolean("msg_notify", true);
        } else {
            if (ImCache.isShowIm() && App.getInstance().isCallKitActive()) {
                NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
                // A missing do-not-disturb config counts as not open.
                isChecked = config != null && config.isOpen();
                // As with the web-online flag, the stored value is rewritten to the inverse of
                // isChecked whenever the two are equal.
                if (ConversationManager.getInstance().isMsgNotify() == isChecked) {
                    SpUtils.putBoolean("msg_notify", !isChecked);
                }
            } else {
                isChecked = !ConversationManager.getInstance().isMsgNotify();
            }
        }
        cbMsgNotify.setChecked(isChecked);
    }


    private void onOptionSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 turns push on and any other position turns it off; the models are then
        // rechecked so only the tapped row shows as selected.
        ConversationManager.getInstance().setNotifyPush(position == 0);
        //update adapter
        for (int i = 0; i < optionModels.size(); i++) {
            optionModels.get(i).setChecked(position == i);
        }
        messageNotifyAdapter.setOptions(optionModels);
        messageNotifyAdapter.notifyDataSetChanged();
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, SettingMessageNotificationActivity.class);
        context.startActivity(intent);
    }

    private void setListener() {

        cbMsgNotify.setOnClickListener(v -> {
            // Without a network no request is sent; only a toast is shown.
            if (!NetworkUtils2.isNetworkConnected(activity)) {
                Logger.info("MessageNotification isNetworkConnected :false");
                showToast(R.string.nonetworktip_error);
                return;
            }
            // The CheckBox has already toggled when the click arrives, so checked is the state the
            // user asked for, and onFailure restores the opposite.
            boolean checked = cbMsgNotify.isChecked();
            showProgressDialog();
            ConversationManager.getInstance().setNotifyEnabled(checked, new NotifyCallback() {
                @Override
                public void onSuccess() {
                    closeProgressDialog();
                }

                @Override
                public void onFailure() {
                    closeProgressDialog();
                    cbMsgNotify.setChecked(!checked);
                    showToast(R.string.public_failed);
                }
            });
        });
        msnotification_tv_msg_sound.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                // Both branches open the app notification settings; API 26 and later read the
                // standard package extra, older versions get the package and uid under plain
                // string keys.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }
                // Any exception from startActivity, such as no screen handling the action, is
                // printed and the tap otherwise does nothing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lvMsgNotify.setOnItemClickListener(this::onOptionSelected);
    }

    @Override
    public void findView() {
        cbMsgNotify = findViewById(R.id.cb_msg_notification);
        msnotification_tv_msg_sound = findViewById(R.id.msnotification_tv_msg_sound);
        lvMsgNotify = findViewById(R.id.lv_msg_notification);
        TextView msnotification_tv_msg_content = findViewById(R.id.msnotification_tv_msg_content);
        CardView cvMsgNotify = findViewById(R.id.cv_msg_notification);
        // When requiresUpgrade is true the tip text and the option card are hidden; the tip text
        // is still filled in below.
        if (RegionBrandInfo.requiresUpgrade()) {
            msnotification_tv_msg_content.setVisibility(View.GONE);
            cvMsgNotify.setVisibility(View.GONE);
        }
        msnotification_tv_msg_content.setText(getString(R.string.setting_imnotify_pclogin_tip, getString(com.tencent.bugly.R.string.app_name)));
        initNotifyState();
        initOptions();
        initOptionAdapter();
        setListener();
    }

}
