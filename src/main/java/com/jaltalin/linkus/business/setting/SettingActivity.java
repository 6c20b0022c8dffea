/*
 * Settings screen that shows the current extension's avatar, a new-version dot on the About row
 * and, when allowed, the message-notification and password rows, and sends taps on six rows to
 * their sub-screens. findView looks up every view, sets up the password row, fills in avatar,
 * badge and notification visibility, and only then registers this activity as the shared click
 * listener. onClick then picks the target screen by view id. The avatar is reloaded on every
 * resume, while the badge and the row visibility are set only in findView.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.update.UpdateChecker;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.business.setting.messagenotification.SettingMessageNotificationActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.FloatWindowHelper;
import app.call.LoginManager;

import app.call.ConversationManager;

import app.extension.sync.ExtensionManager;

import app.manager.AppManager;

import log.Logger;

import permission.PermissionManager;

/**
 * 设置
 */
public class SettingActivity extends ToolBarActivity implements View.OnClickListener {
    private TextView audioOptionsView;
    private TextView advanceOptionsView;
    private TextView passwordView;
    private RelativeLayout aboutLayout;

    private TextView msgNotificationView;
    private RelativeLayout accountManagerLayout;
    private AvatarImageView avatarView;

    /**
     * Hands the layout and the toolbar title resource to the base class.
     */
    public SettingActivity() {
        super(R.layout.activity_setting, R.string.setting_setting);
    }

    /**
     * The row is shown only when chat is enabled and the system flag is clear; either condition
     * failing hides it with GONE, so it takes no space.
     */
    private void updateMsgNotificationVisibility() {
        if (!ConversationManager.getInstance().isChatEnabled() || LoginManager.getInstance().isSystemFlagSet()) {
            msgNotificationView.setVisibility(View.GONE);
        } else {
            msgNotificationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dot reflects UpdateChecker's answer at the moment this runs and is not refreshed in
     * onResume.
     */
    private void updateAboutDot() {
        BadgeView badgeView = findViewById(R.id.setting_about_new);
        badgeView.showDotView(UpdateChecker.hasNewVersion(this));
    }

    /**
     * Builds the photo source from the current extension through AppManager. avatarView must
     * already be assigned, so this can only run after the lookups in findView.
     */
    private void loadAvatar() {
        String url = AppManager.extensionPhotoJson(ExtensionManager.getInstance().getCurrentExtension());
        avatarView.loadPhoto(url);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }


    @Override
    public void findView() {
        audioOptionsView = (TextView) findViewById(R.id.setting_AudioOptions_tv);
        advanceOptionsView = (TextView) findViewById(R.id.setting_AdvanceOptions_tv);
        passwordView = (TextView) findViewById(R.id.setting_password_tv);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_rl);
        msgNotificationView = (TextView) findViewById(R.id.setting_msg_notification_tv);
        accountManagerLayout = findViewById(R.id.setting_account_manager_rl);
        avatarView = findViewById(R.id.iv_photo);

        // Password entry is only available when permission 16 is granted
        if (PermissionManager.getInstance().hasPermission(16)) {
            passwordView.setEnabled(true);
            // An enabled row gets a right arrow at its end edge, sized to the drawable's intrinsic
            // bounds.
            passwordView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.arrows_right,0);
        } else {
            passwordView.setEnabled(false);
            // A disabled row loses all compound drawables, so no arrow is drawn, and a disabled
            // view does not deliver clicks to onClick.
            passwordView.setCompoundDrawablesRelative(null,null,null,null);
        }

        loadAvatar();
        updateAboutDot();
        updateMsgNotificationVisibility();
        // Must come after the lookups above, because setListener uses every field they assign.
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Ids with no matching branch fall through and do nothing.
        int id = v.getId();
        if (id == R.id.setting_account_manager_rl) {
            AccountManagerActivity.start(activity);
        } else if (id == R.id.setting_AudioOptions_tv) {
            startActivity(new Intent(activity, SettingAudioOptionsActivity.class));
        } else if (id == R.id.setting_AdvanceOptions_tv) {
            startActivity(new Intent(activity, SettingAdvanceOptionsActivity.class));
        } else if (id == R.id.setting_msg_notification_tv) {
            SettingMessageNotificationActivity.start(activity);
        } else if (id == R.id.setting_password_tv) {
            // While the floating call window is showing, the password screen is refused with a
            // toast and a log entry instead of being opened.
            if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                ToastUtils.showToast(R.string.call_floatboard_notAllowed);
                Logger.log("悬浮窗不支持该操作");
                return;
            }

            startActivity(new Intent(activity, SettingPasswordActivity.class));
        } else if (id == R.id.setting_about_rl) {
            startActivity(new Intent(activity, AboutActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads the avatar again each time the screen returns to the foreground.
        loadAvatar();
    }

    /**
     * Every view registered here uses this activity as its listener, so each of these ids needs a
     * branch in onClick to have any effect.
     */
    public void setListener() {
        accountManagerLayout.setOnClickListener(this);
        audioOptionsView.setOnClickListener(this);
        advanceOptionsView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        msgNotificationView.setOnClickListener(this);
    }
}
